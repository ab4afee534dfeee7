/*
 * Runs the questionnaire step of a multi-step examination, one question at a time from
 * AskConstant.ASK, and adds each chosen option's score to a running total for its question group.
 * When every group is done, requestNetworkResultAsk converts the totals, posts them with the
 * report ids and, on success, marks the step complete in the ReportParam that came with the
 * Intent. toActivity then opens the next unfinished step or asks the server for the final report.
 * The cursor fields and scoreOld are shared state, changed only by initUiData and the Next
 * handler.
 */
package com.zenmevel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.constant.AskConstant;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.listener.NoDoubleClickListener;
import com.zenmevel.model.ReportParam;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊
 */
public class AskNewActivity extends SiZhenBaseActivity implements View.OnClickListener {

	private CustomTitleLayout titleLayout;

	/**
	 * Read from the launching Intent's "reportParam" extra. initTopTitle dereferences it, so the
	 * extra is required. It holds which steps are shown (isShowX) and which are completed (isX),
	 * and it is passed on to every step activity started from here.
	 */
	private ReportParam reportParam;

	private TextView tvFace;
	private TextView tvTongue;
	private TextView tvSmell;
	private TextView tvHeartRate;
	private TextView tvAsk;
	private LinearLayout llFace;
	private LinearLayout llTongue;
	private LinearLayout llSmell;
	private LinearLayout llHeartRate;
	private LinearLayout llAsk;

	private TextView tvQuestion;
	private LinearLayout llContainer;
	private Button btnNext;

	/**
	 * currentQuestionType indexes ASK's groups and also scoreOld and CHR. currentQuestionPosition
	 * indexes a question within that group. currentOption is the last tapped index into ANSWER and
	 * into the question's comma-separated score list.
	 */
	private int currentQuestionType = 0;
	private int currentQuestionPosition = 0;
	private int currentOption = 0;
	// 每种体质的原始分与换算后的分数
	private int[] scoreOld = new int[9];
	/**
	 * Filled only by requestNetworkResultAsk, just before posting.
	 */
	private int[] scoreNew = new int[9];
	/**
	 * Order must match scoreOld and scoreNew, because index i of each becomes one name/value pair.
	 */
	public final String[] CHR = {"平和质", "气虚质", "阳虚质", "阴虚质",
			"痰湿质", "湿热质", "血瘀质", "气郁质",
			"特禀质"};
	/**
	 * Created by playVoice and released in both onPause and onDestroy. Setting it to null
	 * afterwards lets the second release check skip it.
	 */
	MediaPlayer mediaPlayer01;
	/**
	 * Back-confirmation dialog, built once by outFinish and reused. outListener and cancelListener
	 * both dismiss it through this field.
	 */
	Dialog dialog;


	/**
	 * Option views for the question on screen, rebuilt by initUiData, so switchOption restyles
	 * only the current choices.
	 */
	private List<TextView> optionViews;

	/**
	 * Holds only the latest dialog from showProgress, which finishNetData and onDestroy dismiss.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// initView must run before initUiData, because initUiData writes to tvQuestion and
		// btnNext.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		AppUtil.setLight(this,255);
		reportParam = (ReportParam) getIntent().getSerializableExtra("reportParam");

		initView();
		initTitleView();
		initTopTitle();
		playVoice();
		initUiData();
	}

	private void initView() {
		tvQuestion = (TextView) findViewById(R.id.tv_question);
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		btnNext = (Button) findViewById(R.id.btn_next);
		// Next stays disabled until an option is tapped. switchOption enables it, and initUiData
		// disables it again for each new question.
		btnNext.setEnabled(false);
		btnNext.setOnClickListener(listener);
	}

	private void initTitleView() {
		titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
		titleLayout.setTitle("问诊");

		titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow goes through the same confirmation dialog as the hardware back
				// key.
				outFinish();
			}
		});
	}

	private void initTopTitle() {
		tvFace = (TextView) findViewById(R.id.tv_face);
		tvTongue = (TextView) findViewById(R.id.tv_tongue);
		tvSmell = (TextView) findViewById(R.id.tv_smell);
		tvHeartRate = (TextView) findViewById(R.id.tv_heart);
		tvAsk = (TextView) findViewById(R.id.tv_ask);
		llFace = (LinearLayout) findViewById(R.id.ll_face);
		llTongue = (LinearLayout) findViewById(R.id.ll_tongue);
		llSmell = (LinearLayout) findViewById(R.id.ll_smell);
		llHeartRate = (LinearLayout) findViewById(R.id.ll_heart);
		llAsk = (LinearLayout) findViewById(R.id.ll_ask);
		// Each of the five tabs is hidden if its step is not part of this report. Otherwise its
		// selected state shows completion and a tap jumps to that step.
		if (reportParam.isShowFace()) {
			llFace.setVisibility(View.VISIBLE);
			tvFace.setSelected(reportParam.isFace());
			tvFace.setOnClickListener(doubleClickListener);
		} else {
			llFace.setVisibility(View.GONE);
		}
		if (reportParam.isShowTongue()) {
			llTongue.setVisibility(View.VISIBLE);
			tvTongue.setSelected(reportParam.isTongue());
			tvTongue.setOnClickListener(doubleClickListener);
		} else {
			llTongue.setVisibility(View.GONE);
		}
		if (reportParam.isShowVoice()) {
			llSmell.setVisibility(View.VISIBLE);
			tvSmell.setSelected(reportParam.isVoice());
			tvSmell.setOnClickListener(doubleClickListener);
		} else {
			llSmell.setVisibility(View.GONE);
		}
		if (reportParam.isShowHeart()) {
			llHeartRate.setVisibility(View.VISIBLE);
			tvHeartRate.setSelected(reportParam.isHeart());
			tvHeartRate.setOnClickListener(doubleClickListener);
		} else {
			llHeartRate.setVisibility(View.GONE);
		}
		if (reportParam.isShowAsk()) {
			llAsk.setVisibility(View.VISIBLE);
			tvAsk.setSelected(reportParam.isAsk());
			// doubleClickListener has no tv_ask case, so tapping this tab falls through its switch
			// and does nothing.
			tvAsk.setOnClickListener(doubleClickListener);
		} else {
			llAsk.setVisibility(View.GONE);
		}
		tvAsk.setFocusable(true);
		tvAsk.setFocusableInTouchMode(true);
	}

	/**
	 * No view in this class is registered with this handler. Clicks go through listener and
	 * doubleClickListener.
	 */
	@Override
	public void onClick(View v) {

	}

	private NoDoubleClickListener listener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {

				case R.id.btn_next:
					// Every type is already answered, so Next only submits the answers again.
					if (AskConstant.ASK.length <= currentQuestionType) {
						requestNetworkResultAsk();
						break;
					}
					// Each question entry holds the text at [0], one comma-separated score per
					// option at [1] and a gender flag at [2]. For example, if [1] were "1,2,3,4,5"
					// and option index 2 were chosen, 3 would be added to this group's total.
					scoreOld[currentQuestionType] += Integer.parseInt(AskConstant.ASK[currentQuestionType][currentQuestionPosition][1].split(",")[currentOption]);
					LogUtil.i("AskNewActivity-->next-->" + scoreOld[currentQuestionType]+"--"+currentQuestionType+"--"+currentQuestionPosition+"--"+currentOption);
					// initUiData handles the overflow: it may roll over into the next group or
					// submit the answers.
					currentQuestionPosition++;
					initUiData();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Picks the first step, in the fixed order face, tongue, voice, heart, ask, that is shown but
	 * not yet completed. With none left, it requests the final report instead.
	 */
	private void toActivity() {
		Class<?> cls = null;
		if (reportParam.isShowFace() && !reportParam.isFace()) {
			cls = FaceActivity.class;
		} else if (reportParam.isShowTongue() && !reportParam.isTongue()) {
			cls = TongueActivity.class;
		} else if (reportParam.isShowVoice() && !reportParam.isVoice()) {
			cls = VoiceOtherActivity.class;
		} else if (reportParam.isShowHeart() && !reportParam.isHeart()) {
			cls = HeartActivity.class;
		} else if (reportParam.isShowAsk() && !reportParam.isAsk()) {
			cls = AskNewActivity.class;
		}

		LogUtil.i("askActivity-->" + reportParam.isShowFace() + (!reportParam.isFace()) + "---" + reportParam.isShowTongue() + (!reportParam.isTongue()) +
				"---" + reportParam.isShowHeart() + (!reportParam.isHeart()) +
				"---" + reportParam.isShowAsk() + (!reportParam.isAsk()));

		if (cls == null) {
			requestNetworkResult();
		} else {
			Intent intent = new Intent(this, cls);
			intent.putExtra("reportParam", reportParam);
			startActivity(intent);
			// Finishing means the steps never stack, and Back from the next step does not return
			// here.
			finish();
		}
	}

	private void requestNetworkResult() {
		if (!AppUtil.checkNetworkConnection(this)) {
			ToastUtil.showShort(this, getString(R.string.network_error));
			// finishNetData checks for null, so it can run here before any progress dialog exists.
			finishNetData();
		} else {
			showProgress();

			Map<String, String> maps = new HashMap<>();
			if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
				maps.put("testId", reportParam.getTest_id());
			}
			// reportType is "1" only when all five steps are completed, and "0" otherwise.
			if (reportParam.isFace() && reportParam.isTongue() && reportParam.isVoice() && reportParam.isHeart() && reportParam.isAsk()) {
				maps.put("reportType", "1");
			} else {
				maps.put("reportType", "0");
			}
			maps.put("memberId", GlobalInfo.getCurrentUser().getId());
			maps.put("reportId", reportParam.getReport_id());
			OkHttpManager.postAsync(GetRequestUrl.makeSizhenUrl(null), maps, new OkHttpManager.DataCallBack() {
				@Override
				public void requestFailure(Request request, IOException e) {
					finishNetData();
					ToastUtil.showShort(AskNewActivity.this, getString(R.string.network_error));
				}

				@Override
				public void requestSuccess(boolean success, String result) throws Exception {
					finishNetData();
					if (!success) {
						ToastUtil.showShort(AskNewActivity.this, result);
					} else {
						// Both flag values are added to the static GlobalInfo.globalType by plain
						// addition.
						GlobalInfo.globalType = GlobalInfo.globalType + GlobalInfo.GT_TESTED;
						GlobalInfo.globalType = GlobalInfo.globalType + GlobalInfo.GT_REPORTLIST_REFRESH;
						String str = "体检完成";
						// Falls back to the default text when the server's success result is
						// empty.
						if (result != null && !TextUtils.isEmpty(result)) {
							str = result;
						}
						showFinishDialog(str);
					}
				}
			});
		}
	}

	/**
	 * The dialog cannot be cancelled, so its button is the only way out. The button finds the
	 * dialog through the view's tag, then dismisses it and finishes the activity.
	 */
	private void showFinishDialog(String msg) {
		Dialog dialog = CustomDialog.createMessageDialog(this, msg, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Dialog) v.getTag()).dismiss();
				finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void initUiData() {
		// Checks only once per call whether the group is exhausted. When it is, the cursor moves
		// to the start of the next group, and past the last group the answers are submitted.
		if (AskConstant.ASK[currentQuestionType].length <= currentQuestionPosition) {
			currentQuestionPosition = 0;
			currentQuestionType++;
			if (AskConstant.ASK.length <= currentQuestionType) {
				requestNetworkResultAsk();
				return;
			}
		}
		String question;
		// 第三项标记只针对某一性别的问题，不符合当前用户性别时跳过
		if ("1".equals(AskConstant.ASK[currentQuestionType][currentQuestionPosition][2])) {
			if (GlobalInfo.getCurrentUser().getGender() == 1) {
				question = AskConstant.ASK[currentQuestionType][currentQuestionPosition][0];
			} else {
				currentQuestionPosition++;
				initUiData();
				return;
			}
		} else if ("0".equals(AskConstant.ASK[currentQuestionType][currentQuestionPosition][2])) {
			if (GlobalInfo.getCurrentUser().getGender() == 0) {
				question = AskConstant.ASK[currentQuestionType][currentQuestionPosition][0];
			} else {
				currentQuestionPosition++;
				initUiData();
				return;
			}
		} else {
			question = AskConstant.ASK[currentQuestionType][currentQuestionPosition][0];
		}
		tvQuestion.setText(question);
		btnNext.setEnabled(false);

		if (optionViews == null) {
			optionViews = new ArrayList<>();
		} else {
			optionViews.clear();
		}
		llContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every question offers the same ANSWER options. Each view's tag is its option index,
		// which is later used to pick the score.
		for (int i = 0; i < AskConstant.ANSWER.length; i++) {
			String option = AskConstant.ANSWER[i];
			View view = inflater.inflate(R.layout.item_ask, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_option);
			tv.setText(option);
			tv.setTag(i);
			// Stores the index before restyling, so Next reads the option the user last tapped.
			tv.setOnClickListener((v)->{
				currentOption = (Integer) v.getTag();
				switchOption((TextView) v);
			});
			optionViews.add(tv);
			llContainer.addView(view);
		}
	}

	private void requestNetworkResultAsk() {
		if (!AppUtil.checkNetworkConnection(this)) {
			ToastUtil.showShort(this, getString(R.string.network_error));
			finishNetData();
		} else {
			showProgress();

			Map<String, String> maps = new HashMap<>();
			if (reportParam.getTest_id() != null && !TextUtils.isEmpty(reportParam.getTest_id())) {
				maps.put("testId", reportParam.getTest_id());
			}
			maps.put("memberId", GlobalInfo.getCurrentUser().getId());
			maps.put("reportId", reportParam.getReport_id());
			// 原始分换算为百分制：(原始分 - 题数) / (题数 * 4) * 100
			scoreNew[0] = (int) ((scoreOld[0] - 8) / 32.0F * 100.0F);
			scoreNew[1] = (int) ((scoreOld[1] - 8) / 32.0F * 100.0F);
			scoreNew[2] = (int) ((scoreOld[2] - 7) / 28.0F * 100.0F);
			scoreNew[3] = (int) ((scoreOld[3] - 8) / 32.0F * 100.0F);
			scoreNew[4] = (int) ((scoreOld[4] - 8) / 32.0F * 100.0F);
			scoreNew[5] = (int) ((scoreOld[5] - 6) / 24.0F * 100.0F);
			scoreNew[6] = (int) ((scoreOld[6] - 7) / 28.0F * 100.0F);
			scoreNew[7] = (int) ((scoreOld[7] - 7) / 28.0F * 100.0F);
			scoreNew[8] = (int) ((scoreOld[8] - 7) / 28.0F * 100.0F);
			JSONArray nineArray = new JSONArray();
			try {
				for (int i = 0; i < CHR.length; i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", CHR[i]);
					jsonObject.put("value", scoreNew[i]);
					nineArray.put(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.i("AskNewActivity-->JSON-->" + scoreNew[0] + "--" + nineArray.toString());
			// Posted as a JSON array string of {name, value} objects in CHR order.
			maps.put("nineElementsConstitution", nineArray.toString());
			OkHttpManager.postAsync(GetRequestUrl.makeAskUrl(null), maps, new OkHttpManager.DataCallBack() {
				@Override
				public void requestFailure(Request request, IOException e) {
					finishNetData();
					ToastUtil.showShort(AskNewActivity.this, getString(R.string.network_error));
				}

				@Override
				public void requestSuccess(boolean success, String result) throws Exception {
					finishNetData();
					if (!success) {
						ToastUtil.showShort(AskNewActivity.this, result);
					} else {
						// The step is marked complete first, so toActivity will not choose
						// AskNewActivity again.
						reportParam.setAsk(true);
						toActivity();
					}
				}
			});
		}
	}

	private void switchOption(TextView tv) {
		// Resets every option to the unselected style, then highlights only the tapped one, so
		// exactly one option looks chosen.
		btnNext.setEnabled(true);
		for (TextView textView : optionViews) {
			textView.setBackgroundResource(R.drawable.shap_circle_border_black);
			textView.setTextColor(Color.parseColor("#5c5c5c"));
		}
		tv.setBackgroundResource(R.drawable.blue_button01);
		tv.setTextColor(Color.parseColor("#ffffff"));
	}

	private void showProgress() {
		// Each call creates a new dialog and overwrites the field. The dialog cannot be cancelled,
		// so only finishNetData or onDestroy closes it.
		progressDialog = ProgressDialog.show(this, null, "提交中...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
	}

	private void finishNetData() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses any dialogs still showing before the window goes away, and releases the player
		// if onPause has not already done so.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (mediaPlayer01 != null) {
			mediaPlayer01.stop();
			mediaPlayer01.reset();
			mediaPlayer01.release();
			mediaPlayer01 = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Jumps straight to the tapped step with the shared reportParam and finishes this screen.
	 * Answers in progress are lost, because the scores live only in this instance.
	 */
	private NoDoubleClickListener doubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {

				case R.id.tv_heart:
					Intent heartIntent = new Intent(AskNewActivity.this, HeartActivity.class);
					heartIntent.putExtra("reportParam", reportParam);
					startActivity(heartIntent);
					finish();
					break;
				case R.id.tv_face:
					Intent intent = new Intent(AskNewActivity.this, FaceActivity.class);
					intent.putExtra("reportParam", reportParam);
					startActivity(intent);
					finish();
					break;
				case R.id.tv_tongue:
					Intent tongueIntent = new Intent(AskNewActivity.this, TongueActivity.class);
					tongueIntent.putExtra("reportParam", reportParam);
					startActivity(tongueIntent);
					finish();
					break;
				case R.id.tv_smell:
					Intent smellIntent = new Intent(AskNewActivity.this, VoiceOtherActivity.class);
					smellIntent.putExtra("reportParam", reportParam);
					startActivity(smellIntent);
					finish();
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume does not call playVoice, so once the screen is paused the prompt does not play
		// again.
		if (mediaPlayer01 != null) {
			mediaPlayer01.stop();
			mediaPlayer01.reset();
			mediaPlayer01.release();
			mediaPlayer01 = null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					System.out.println("按下了back键   onBackPressed()");
					outFinish();
					flag=true;
				}
				break;
		}
		if(!flag) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void outFinish() {
		// The dialog is built on first use and the same instance is shown on later calls.
		if (dialog == null) {
			dialog = CustomDialog.createTestBackDialog(this, outListener, cancelListener);
		}
		dialog.show();
	}

	/**
	 * Confirming leaves the screen without submitting anything.
	 */
	private View.OnClickListener outListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			finish();
		}
	};
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	private void playVoice() {
		// onCreate is the only caller, so the prompt plays once when the screen opens.
		if (mediaPlayer01 == null) {
			mediaPlayer01 = MediaPlayer.create(this, R.raw.ask_voice);
		}
		mediaPlayer01.start();
	}
}
