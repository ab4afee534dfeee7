/*
 * Collects an ID-card number and a name, validates them locally, and posts them with the main
 * user's id to the ID-card URL. A successful reply is parsed into a `User` that replaces every
 * stored user and becomes both the main and the current user. The app then moves to first-time
 * setup when height or weight is missing, or to armband connection otherwise. Both the title's
 * back arrow and the hardware back key log the user out and return to login instead of simply
 * closing this screen.
 */
package com.zenmevel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.model.User;
import com.zenmevel.parser.json.UserParser;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.IdCardUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;

public class IDCardActivity extends BaseActivity implements View.OnClickListener {

	private EditText etIdcard, etName;
	private Button btnSubmit;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idcard);
		initView();
		initTitleView();
	}

	private void initView() {
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		etIdcard = (EditText) findViewById(R.id.et_idcard);
		etName = (EditText) findViewById(R.id.et_name);
		btnSubmit.setOnClickListener(this);
	}

	private void initTitleView() {
		CustomTitleLayout titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
		titleLayout.setTitle(getString(R.string.idcard_verify),
				Color.parseColor("#4b4b4b"));
		titleLayout.setBackgroundResource(R.color.white);
		titleLayout.setIvLeft(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through `outToLogin`, like the back key in `onKeyDown`, so leaving this
				// screen always ends the session.
				outToLogin();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			getNetData();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出用户，回到登录界面
	 */
	private void outToLogin() {
		ZenmevelUtil.outUser();
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		// Finishing removes this screen, leaving the login screen on top.
		finish();
	}

	private void getNetData() {
		// The network and field checks return before `showProgress`, so these early exits leave no
		// dialog to dismiss.
		if (!AppUtil.checkNetworkConnection(this)) {
			ToastUtil.showShort(this, getString(R.string.network_error));
		} else {
			String idCard = etIdcard.getText().toString().trim();
			String name = etName.getText().toString().trim();
			// Input is trimmed, and the empty check runs before the format validator.
			if (TextUtils.isEmpty(idCard) || !IdCardUtil.isValidatedAllIdcard(idCard)) {
				ToastUtil.showShort(this, getString(R.string.idcard_error));
			} else if (TextUtils.isEmpty(name)) {
				ToastUtil.showShort(this, getString(R.string.name_error));
			} else {
				showProgress();

				final StringHashMap hashMap = new StringHashMap();
				hashMap.put("memberId", GlobalInfo.getMainUser().getId());
				hashMap.put("idcard", idCard);
				hashMap.put("name", name);
				// The entered name is sent both as the real name and as the nickname.
				hashMap.put("nick", name);
				OkHttpManager.postAsync(GetRequestUrl.makeIdcardUrl(null),
						hashMap, new OkHttpManager.DataCallBack() {

							@Override
							public void requestFailure(Request request, IOException e) {
								finishNetData();
								LogUtil.i("e-->" + e);
								ToastUtil.showShort(
										IDCardActivity.this,
										getString(R.string.network_error));

							}

							@Override
							public void requestSuccess(boolean success,String data) {
								finishNetData();
								if (!success) {
									ToastUtil.showShort(
											IDCardActivity.this,
											data);
								} else {

									UserParser userParser = new UserParser();
									try {
										User user = userParser.parseUser(data);
										user.setMain(1);
										// The delete must run before the add, so the user store
										// ends up holding only the verified user.
										UserDBManager.deletAllUser();
										UserDBManager.addUser(user);
										// Both globals point to this user, so screens that read
										// the current user's id (such as the heart screens) use
										// this account.
										GlobalInfo.initMainUser(user);
										GlobalInfo.initCurrentUser(user);
										
										// A missing height or weight sends the user to
										// `UserFirstSettingActivity`; otherwise they go to
										// `ConnectArmbandActivity`.
										if (GlobalInfo.getMainUser().getHeight()==null||GlobalInfo.getMainUser().getWeight()==null) {
											Intent intent = new Intent(IDCardActivity.this,UserFirstSettingActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent(IDCardActivity.this,ConnectArmbandActivity.class);
											startActivity(intent);
										}
										
										// Closing after starting the next screen prevents back
										// navigation from returning to verification.
										finish();
										
									} catch (JSONException e) {
										// When `parseUser` throws, the lines after it are skipped:
										// stored users and globals stay as they were, and the user
										// remains on this screen.
										ToastUtil.showShort(
												IDCardActivity.this,
												getString(R.string.network_data_error));
										e.printStackTrace();
									}
								}
							}
						});
			}
		}
	}

	/**
	 * A null check is needed because the dialog exists only after `showProgress` has run at least
	 * once.
	 */
	private void finishNetData() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showProgress() {
		progressDialog = ProgressDialog.show(IDCardActivity.this, null, "正在验证。。。");
		// Back can cancel the dialog but outside touches cannot; the empty cancel listener leaves
		// the request running, so its callback still arrives.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the down action of the back key is intercepted, and returning true consumes it so
		// the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			outToLogin();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
