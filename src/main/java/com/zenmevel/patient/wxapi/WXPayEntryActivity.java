/*
 * Receives payment results from the WeChat SDK and shows them on a dialog-style screen. onCreate
 * and onNewIntent pass the launching intent to api.handleIntent, which calls onResp. onResp maps
 * the error code to a message, stores it in GlobalInfo.wxPayMsg and posts it to handler, which
 * writes it into tvMsg. The back button and the Back key both finish the screen with RESULT_OK.
 */
package com.zenmevel.patient.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenmevel.R;
import com.zenmevel.activity.BaseDialogActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.util.LogUtil;

public class WXPayEntryActivity extends BaseDialogActivity implements IWXAPIEventHandler, View.OnClickListener{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private TextView tvMsg;
    private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		// Stops a touch outside the dialog from closing it before the result has been read.
		setFinishOnTouchOutside(false);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent runs before tvMsg is looked up; this works because onResp only posts a
        // message, which the main-thread handler processes after onCreate returns.
        api.handleIntent(getIntent(), this);

        tvMsg = (TextView)findViewById(R.id.tv_msg);
		btnBack = (Button)findViewById(R.id.btn_back);
		
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest result when this activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int code = resp.errCode;
		LogUtil.i("微信-->patient-->onResp01:"+code+"--"+resp.errStr);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {


			LogUtil.i("微信-->onResp02:"+code);
			String msg = "";
			if(code == BaseResp.ErrCode.ERR_OK){
				msg = "支付成功";
				GlobalInfo.wxPayMsg ="支付成功";
			}else if(-1 == code){
				msg = "错误";
				GlobalInfo.wxPayMsg ="错误";
			}else if(-2 == code){
				msg = "您已取消了支付";
				GlobalInfo.wxPayMsg = "您已取消了支付";
			}
			Message message = new Message();
			message.what = 0;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	private Handler handler = new Handler(){
		@SuppressLint("StringFormatMatches")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//显示支付结果
				case 0:
					tvMsg.setText(msg.obj.toString());
					break;
				default:break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_back:
				back();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back(){
		Intent intent =new Intent();
		// The result is RESULT_OK with an empty intent whatever the payment outcome; the outcome
		// itself is kept only in GlobalInfo.wxPayMsg.
		setResult(RESULT_OK, intent);
		this.finish();
	}
}
