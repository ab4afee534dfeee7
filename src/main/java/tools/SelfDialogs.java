/*
 * Confirmation dialog whose style, layout and view ids are looked up by resource name at
 * construction, so it works in whatever package supplies those resources. Message, button labels
 * and listeners must be set before the dialog is first created: onCreate copies them into the
 * views once, and later calls only update fields. The buttons only call the registered listeners
 * and do not close the dialog themselves. Outside touches and the back key are both kept from
 * dismissing it.
 */
package tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SelfDialogs extends Dialog {

	private Button yes;
	private Button no;
    private TextView messageTv;
	private String titleStr;
	private String messageStr;
	private String yesStr, noStr;
	private onNoOnclickListener noOnclickListener;
	private onYesOnclickListener yesOnclickListener;
	//取消按钮是否显示
	private boolean mNoButtonVisible;

	private int mWrDialogLayout;
	private int mWrBtnCommit;
	private int mWrBtnCancel;
	private int mWrMessage;

	public SelfDialogs(Context context, boolean noButtonVisible) {

		// getIdentifier returns 0 when no resource has that name, and that 0 is then passed on as
		// the theme id.
		super(context, context.getResources().getIdentifier("Wr_MyDialog", "style", context.getPackageName()));

		mWrDialogLayout = context.getResources().getIdentifier("wr_dialog_layout", "layout", context.getPackageName());
		mWrBtnCommit = context.getResources().getIdentifier("wr_btn_commit", "id", context.getPackageName());
		mWrBtnCancel = context.getResources().getIdentifier("wr_btn_cancel", "id", context.getPackageName());
		mWrMessage = context.getResources().getIdentifier("wr_message", "id", context.getPackageName());

		mNoButtonVisible = noButtonVisible;
	}

	public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
		if (str != null) {
			// A null label keeps whatever text was set earlier or the layout's own text; the
			// listener is replaced even when it is null.
			noStr = str;
		}
		this.noOnclickListener = onNoOnclickListener;
	}

	public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
		if (str != null) {
			yesStr = str;
		}
		this.yesOnclickListener = onYesOnclickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mWrDialogLayout);

		//点击对话框外部是否使对话框消失，false不会,true会
		setCanceledOnTouchOutside(false);
		// initView must run first because initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();
    }

	private void initEvent(){
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SelfDialogs.this.yesOnclickListener != null) {
                    SelfDialogs.this.yesOnclickListener.onYesClick();
				}
			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SelfDialogs.this.noOnclickListener != null) {
                    SelfDialogs.this.noOnclickListener.onNoClick();
				}
			}
		});
	}

	/**
	 * 将设置的文字显示到界面
	 */
	private void initData() {
		//如果用户自定了message
		if (messageStr != null) {
			messageTv.setText(messageStr);
		}
		//如果设置按钮的文字
		if (yesStr != null) {
			yes.setText(yesStr);
		}
		if (noStr != null) {
			no.setText(noStr);
		}
	}

	private void initView(){
		yes = (Button) findViewById(mWrBtnCommit);
		no = (Button) findViewById(mWrBtnCancel);

		// GONE hides the cancel button so it takes no space in the layout; its click listener is
		// still attached by initEvent.
		if (mNoButtonVisible) {
			no.setVisibility(View.VISIBLE);
		} else {
			no.setVisibility(View.GONE);
		}

		messageTv = (TextView) findViewById(mWrMessage);
	}

	public interface onYesOnclickListener {
		public void onYesClick();
	}

	public interface onNoOnclickListener {
		public void onNoClick();
	}

	public void setTitle(String str) {
		this.titleStr = str;
	}

	public void setMessage(String message) {
		this.messageStr = message;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcess = false;    //false，说明还没处理

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true without calling super swallows the back key, so it cannot close the
			// dialog; other keys get the default handling.
			isProcess = true;    //消费掉事件
			Log.i("blb", "-----key event back");
		} else {
			isProcess = super.onKeyDown(keyCode, event);
		}

		return isProcess;
	}
}
