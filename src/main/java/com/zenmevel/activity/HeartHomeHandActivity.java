/*
 * A form where the user types a heart rate, tags it as resting or exercise, and posts it to the
 * heart-rate URL together with the current user's id and an optional check id. The two tab views
 * set `type`, which decides whether the value is sent as `staticRate` or `dynamicRate`. The submit
 * button runs `requestNetwork`, and a progress dialog stays up until one of the callbacks
 * dismisses it. On success a message dialog closes the screen. The title's right action opens the
 * trend screen, and the device area switches to `HeartHomeActivity`, passing the same check id.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 手动输入心率
 */
public class HeartHomeHandActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog progressDialog;
	private CustomTitleLayout titleLayout;
	private TextView tvModerate, tvSport;
	private Button btnSubmit;
	private EditText etHeart;
	private LinearLayout llDeviceCheck;

	/**
	 * Filled from the "checkid" extra and, when non-empty, sent as `checkId` and forwarded to
	 * `HeartHomeActivity`.
	 */
	private String checkid = "";
	/**
	 * 0 means resting (sent as `staticRate`) and 1 means exercise (sent as `dynamicRate`); it
	 * starts at 0 to match the moderate tab being preselected.
	 */
	private int type = 0;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_hand);
		initView();
		initTitleView();
		// `getStringExtra` returns null when the extra is absent, replacing the "" initializer,
		// which is why `requestNetwork` checks for null as well as empty.
		checkid = getIntent().getStringExtra("checkid");
	}

	private void initView() {
		tvModerate = (TextView) findViewById(R.id.tv_moderate);
		tvSport = (TextView) findViewById(R.id.tv_sport);
		etHeart = (EditText) findViewById(R.id.et_heart);
		llDeviceCheck = (LinearLayout) findViewById(R.id.ll_device_check);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		llDeviceCheck.setOnClickListener(this);
		tvModerate.setOnClickListener(this);
		tvSport.setOnClickListener(this);
		// Preselecting the moderate tab keeps the UI consistent with the initial `type` of 0.
		tvModerate.setSelected(true);
	}

	private void initTitleView() {
		titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
		titleLayout.setTitle(getString(R.string.blood_pressure_hand));
		titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLayout.setTvRight(getString(R.string.health_tendency),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HeartHomeHandActivity.this,
								HeartMapActivity.class);
						startActivity(intent);
					}
				});
	}

	private void initData() {
	}

	/**
	 * Clearing both tabs before selecting one keeps exactly one tab selected.
	 */
	private void typeTimeChange(TextView textView) {
		tvModerate.setSelected(false);
		tvSport.setSelected(false);
		textView.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_moderate:
			type = 0;
			typeTimeChange(tvModerate);
			break;
		case R.id.tv_sport:
			type = 1;
			typeTimeChange(tvSport);
			break;
		case R.id.btn_submit:
			requestNetwork();
			break;
		// The activity finishes after starting the device screen, so only one of the two entry
		// screens stays on the back stack.
		case R.id.ll_device_check:
			Intent intent = new Intent(this,HeartHomeActivity.class);
			intent.putExtra("checkid",checkid);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks only for non-empty input; the non-negative check follows in `requestNetwork`.
	 */
	private boolean isConfirm(String heart) {
		return !TextUtils.isEmpty(heart);
	}

	private void requestNetwork() {
		String heart = etHeart.getText().toString();
		if (!AppUtil.checkNetworkConnection(this)) {
			ToastUtil.showShort(this, getString(R.string.network_error));
			finishNetData();
		} else if (isConfirm(heart) && Integer.parseInt(heart) >= 0) {
			showProgress();

			Map<String, String> maps = new HashMap<String, String>();
			maps.put("memberId", GlobalInfo.getCurrentUser().getId());
			// Each submission carries exactly one rate key, chosen by the currently selected tab.
			if (type == 0) {
				maps.put("staticRate", "" + heart);
			} else {
				maps.put("dynamicRate", "" + heart);
			}
			
			if(checkid!=null&&!TextUtils.isEmpty(checkid)){
				maps.put("checkId", checkid);
			}
			
			OkHttpManager.postAsync(
					GetRequestUrl.makeHealthHeartUrl(null),
					maps, new OkHttpManager.DataCallBack() {
						@Override
						public void requestFailure(Request request, IOException e) {
							finishNetData();
							LogUtil.i("e-->" + e);
							ToastUtil.showShort(HeartHomeHandActivity.this,
									getString(R.string.network_error));
						}

						@Override
						public void requestSuccess(boolean success,String data) throws Exception {
							// The progress dialog is dismissed before the result is inspected, on
							// both the failure and the success paths.
							finishNetData();
							System.out.println("result-->" + data);
							if (!success) {
								ToastUtil.showShort(HeartHomeHandActivity.this, data);
							} else if (!isFinishing()) {
								// An empty success body gets a default message ("submitted
								// successfully") so the dialog always has text.
								if (data == null || TextUtils.isEmpty(data)) {
									data = "提交成功";
								}
								Dialog dialog = CustomDialog
										.createMessageDialog(
												HeartHomeHandActivity.this,
												data,
												getString(R.string.ok),
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														((Dialog) v.getTag())
																.dismiss();
														// The button's listener takes the dialog from the
														// view's tag, dismisses it, then closes this screen.
														finish();
													}
												});
								dialog.show();
							}

						}
					});

		} else {
			ToastUtil.showShort(this, "请正确填写心率");
			finishNetData();
		}
	}

	/**
	 * Back can cancel the dialog but outside touches cannot; the cancel listener is empty, so the
	 * request keeps running and its callback still calls `finishNetData`.
	 */
	private void showProgress() {
		progressDialog = ProgressDialog.show(HeartHomeHandActivity.this, null,
				"正在提交。。。");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	/**
	 * A null check is needed because the error and invalid-input paths call this before any
	 * progress dialog has been created.
	 */
	private void finishNetData() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed here so a dialog still open from a pending request is not left attached to a
		// destroyed window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
