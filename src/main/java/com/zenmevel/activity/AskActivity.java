/*
 * Runs the questionnaire step of a multi-step exam, one question per server round trip. onCreate
 * reads the shared ReportParam from the intent, shows tabs for the enabled steps, asks the server
 * for the first question and plays an audio prompt. Each press of Next posts the current question
 * ids and chosen answers, and the parsed reply replaces askYueRen and is drawn as option views. A
 * reply with no pb_alternative ends the questionnaire: the step is marked done and toActivity
 * opens the first unfinished step or, if none is left, posts the summary request and shows a
 * completion dialog.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.http.OkHttpManager.DataCallBack;
import com.zenmevel.http.OkHttpManager.DataCallBackDefault;
import com.zenmevel.listener.NoDoubleClickListener;
import com.zenmevel.model.AskYueRen;
import com.zenmevel.model.CodeYuerenJson;
import com.zenmevel.model.ExclusionChoice;
import com.zenmevel.model.ReportParam;
import com.zenmevel.parser.json.AskYueRenParser;
import com.zenmevel.parser.json.CodeJsonYueRenParser;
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

/**
 * 问卷Activity
 */
public class AskActivity extends SiZhenBaseActivity implements OnClickListener {

	private CustomTitleLayout titleLayout;// 标题栏
	private ProgressDialog progressDialog;// 网络请求对话框

	private TextView tvFace, tvTongue, tvSmell, tvHeartRate, tvAsk;
	private LinearLayout llFace, llTongue, llSmell, llHeartRate, llAsk;
	private TextView tvQuestion;
	private LinearLayout llContainer;
	private Button btnNext;
	private ReportParam reportParam;
	/**
	 * Starts empty and is replaced by each parsed server reply; it holds the current question ids,
	 * its options and the user's chosen options, which the next request sends back.
	 */
	private AskYueRen askYueRen = new AskYueRen();
	/**
	 * 问答数据是否获取． 　-1,数值没有返回 ,0 数据完成,1没有问速数据　,2网络异常
	 */
	int askFinish = -1;
	/**
	 * Handles Next; NoDoubleClickListener is used so a rapid second tap does not send a second
	 * request.
	 */
	private NoDoubleClickListener listener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				// States 1 and 2 skip the network call and move straight to the next step with
				// this step marked done; any other state submits the current answer and fetches
				// the next question.
				if (askFinish == 1) {
					reportParam.setAsk(true);
					toActivity();
				} else if (askFinish == 2) {
					reportParam.setAsk(true);
					toActivity();
				} else {
					requestNetworkYueren();
				}

				break;

			default:
				break;
			}

		}
	};
	/**
	 * One TextView per option of the current question, in the same order as
	 * askYueRen.getOptions(); the exclusion logic scans it to enable or disable options by their
	 * text.
	 */
	private List<TextView> optionViews;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		AppUtil.setLight(this, 255);
		// The same ReportParam is passed on unchanged to whichever step or tab is opened next, so
		// the done flags set here carry through the flow.
		reportParam = (ReportParam) getIntent().getSerializableExtra(
				"reportParam");
		initView();
		initTitleView();
		initTopTitle();
		// -1 means no reply has arrived yet, which is the only state in which a failed request
		// shows the retry dialog.
		askFinish = -1;
		// 请求网络--获取问诊题目
		requestNetworkYueren();
		playVoice();
	}

	/** 初始化视图 */
	private void initView() {
		tvQuestion = (TextView) findViewById(R.id.tv_question);
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		btnNext = (Button) findViewById(R.id.btn_next);
		// Next stays disabled until an option is tapped; switchOption enables it.
		btnNext.setEnabled(false);
		btnNext.setOnClickListener(listener);
	}

	/** 初始化标题栏 */
	private void initTitleView() {
		titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
		titleLayout.setTitle("问诊");
		titleLayout.setIvLeft(R.drawable.ic_back_white,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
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

		// Each of the five tabs follows the same pattern: hidden when its step is not part of this
		// exam, otherwise marked selected when that step is done and wired to doubleClickListener.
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
			tvAsk.setOnClickListener(doubleClickListener);
		} else {
			llAsk.setVisibility(View.GONE);
		}

		tvAsk.setFocusable(true);
		tvAsk.setFocusableInTouchMode(true);
	}

	/**
	 * Tapping the face, tongue, voice or heart tab opens that step with the current ReportParam
	 * and closes this screen; tv_ask falls through to default, so tapping the current step's own
	 * tab does nothing.
	 */
	private NoDoubleClickListener doubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.tv_face:
				Intent intent4 = new Intent(AskActivity.this,
						FaceActivity.class);
				intent4.putExtra("reportParam", reportParam);
				startActivity(intent4);
				AskActivity.this.finish();
				break;
			case R.id.tv_tongue:
				Intent intent2 = new Intent(AskActivity.this,
						TongueActivity.class);
				intent2.putExtra("reportParam", reportParam);
				startActivity(intent2);
				AskActivity.this.finish();
				break;
			case R.id.tv_smell:
				Intent intent3 = new Intent(AskActivity.this,
						VoiceOtherActivity.class);
				intent3.putExtra("reportParam", reportParam);
				startActivity(intent3);
				AskActivity.this.finish();
				break;
			case R.id.tv_heart:
				Intent intent1 = new Intent(AskActivity.this,
						HeartActivity.class);
				intent1.putExtra("reportParam", reportParam);
				startActivity(intent1);
				AskActivity.this.finish();
				break;

			default:
				break;
			}

		}
	};

	int i = 0;

	@Override
	public void onClick(View v) {
	}

	/** 联网获取问诊题目 */
	private void requestNetworkYueren() {

		// With no connection the request is not sent; the user only sees a toast and stays on the
		// current question.
		if (!AppUtil.checkNetworkConnection(this)) {
			ToastUtil.showShort(this, getString(R.string.network_error));
			finishNetData();
		} else {

			showProgress();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("tp_id", askYueRen.getTp_id());
			maps.put("pb_id", askYueRen.getPb_id());
			// When no option is chosen, the request is blocked only if the current question
			// actually has options, so a question without options (or a missing option list) is
			// sent without dc_answer.
			if (askYueRen.getOptionChoice() == null
					|| askYueRen.getOptionChoice().size() == 0) {
				if (askYueRen.getOptions() != null
						&& askYueRen.getOptions().size() != 0
						&& askYueRen.getOptionChoice() != null
						&& askYueRen.getOptionChoice().size() == 0) {
					ToastUtil.showShort(this, "请选择答案");
					finishNetData();
					return;
				}

			} else {
				// The chosen options are sent as a JSON array of their display texts, e.g. two
				// choices "A" and "B" become ["A","B"].
				Object[] dc_answer = askYueRen.getOptionChoice().toArray();
				String answer = new Gson().toJson(dc_answer);
				LogUtil.i("http-->answer-->" + answer);
				maps.put("dc_answer", answer);
			}
			maps.put("ct_id", reportParam.getTest_id());
			// This call uses the default callback, which hands back the raw body;
			// CodeJsonYueRenParser then supplies the status and the record set.
			OkHttpManager.postAsyncDefault(GetRequestUrl.makeAskYuerenUrl(null),
					maps, new DataCallBackDefault() {

						@Override
						public void requestFailure(Request request, IOException e) {
							finishNetData();
							LogUtil.i("e-->" + e);
							// After any reply has arrived (askFinish is no longer -1), later
							// failures only dismiss the progress dialog and log, without offering
							// a retry.
							if (askFinish == -1) {
								showRefreshDialog();
							}
						}

						@Override
						public void requestSuccess(String data) throws Exception {
							finishNetData();
							// Set before the status check, so even a non-200 reply counts as a
							// reply for the retry rule above.
							askFinish = 0;
							CodeJsonYueRenParser codeParser = new CodeJsonYueRenParser();
							CodeYuerenJson code = codeParser.parse(data);
							if (code.getStatus() != 200) {
								ToastUtil.showShort(AskActivity.this,
										code.getException());
							} else {
								AskYueRenParser askParser = new AskYueRenParser();
								// Replacing the whole object drops the previous question's
								// choices, so each question starts with whatever choice list the
								// parser builds.
								askYueRen = askParser.parse(code.getRecordset());
								initUiData();
							}
						}
					});
		}
	}

	/**
	 * Picks the first step that is enabled but not yet done, in the fixed order face, tongue,
	 * voice, heart, ask. Example: showFace and face both true, showTongue true and tongue false
	 * gives TongueActivity. When every enabled step is done, the summary result is requested
	 * instead of opening an activity.
	 */
	private void toActivity() {
		Class activityClass = null;
		if (reportParam.isShowFace() && reportParam.isFace() == false) {
			activityClass = FaceActivity.class;
		} else if (reportParam.isShowTongue() && reportParam.isTongue() == false) {
			activityClass = TongueActivity.class;
		} else if (reportParam.isShowVoice() && reportParam.isVoice() == false) {
			activityClass = VoiceOtherActivity.class;
		} else if (reportParam.isShowHeart() && reportParam.isHeart() == false) {
			activityClass = HeartActivity.class;
		} else if (reportParam.isShowAsk() && reportParam.isAsk() == false) {
			activityClass = AskActivity.class;
		}
		LogUtil.i("askActivity-->" + reportParam.isShowFace()
				+ !reportParam.isFace() + "---" + reportParam.isShowTongue()
				+ !reportParam.isTongue() + "---" + reportParam.isShowHeart()
				+ !reportParam.isHeart() + "---" + reportParam.isShowAsk()
				+ !reportParam.isAsk());
		if (activityClass == null) {
			requestNetworkResult();
		} else {
			Intent intent = new Intent(AskActivity.this, activityClass);
			intent.putExtra("reportParam", reportParam);
			startActivity(intent);
			this.finish();
		}
	}

	/** 体检---网络请求总结果 */
	private void requestNetworkResult() {

		// Same connection guard as the question request; without a network the summary is not sent
		// and the screen stays open.
		if (!AppUtil.checkNetworkConnection(this)) {
			ToastUtil.showShort(this, getString(R.string.network_error));
			finishNetData();
		} else {
			// 网络加载数据
			showProgress();
			final Map<String, String> map = new HashMap<String, String>();
			if (reportParam.getTest_id() != null
					&& !TextUtils.isEmpty(reportParam.getTest_id())) {
				map.put("testId", reportParam.getTest_id());
			}
			// reportType is "1" only when all five done flags are true, regardless of which steps
			// were shown; otherwise "0".
			if (reportParam.isFace() && reportParam.isTongue()
					&& reportParam.isVoice() && reportParam.isHeart()
					&& reportParam.isAsk()) {
				map.put("reportType", "1");
			} else {
				map.put("reportType", "0");
			}

			map.put("memberId", GlobalInfo.getCurrentUser().getId());
			map.put("reportId", reportParam.getReport_id());

			OkHttpManager.postAsync(GetRequestUrl.makeSizhenUrl(null), map,
					new DataCallBack() {

						@Override
						public void requestFailure(Request request, IOException e) {
							finishNetData();
							ToastUtil.showShort(AskActivity.this,
									getString(R.string.network_error));
						}

						@Override
						public void requestSuccess(boolean requestState,
								String data) throws Exception {
							finishNetData();
							if (!requestState) {
								ToastUtil.showShort(AskActivity.this, data);
							} else {
								// globalType is changed by addition, adding the tested and
								// report-list-refresh values so other screens can react after this
								// one closes.
								GlobalInfo.globalType = GlobalInfo.globalType
										+ GlobalInfo.GT_TESTED;
								GlobalInfo.globalType = GlobalInfo.globalType
										+ GlobalInfo.GT_REPORTLIST_REFRESH;
								String message = "体检完成";
								// The server's text replaces the default "体检完成" message only when
								// it is non-empty.
								if (data != null && !TextUtils.isEmpty(data)) {
									message = data;
								}
								showFinishDialog(message);
							}
						}
					});
		}
	}

	/**
	 * The dialog cannot be dismissed by Back or an outside touch, so the only way out is the
	 * button, which also closes this screen. The button's tag holds the dialog it dismisses.
	 */
	private void showFinishDialog(String content) {
		// 保存成功并提示
		Dialog dialog = CustomDialog.createMessageDialog(AskActivity.this,
				content, "确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
						AskActivity.this.finish();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Also modal; its button retries the question request, so a user without a connection can keep
	 * retrying but can only leave through the title or Back.
	 */
	private void showRefreshDialog() {
		Dialog dialog = CustomDialog.createMessageDialog(this,
				"连接异常，请确保网络顺畅", "确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
						requestNetworkYueren();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void initUiData() {
		// An empty or null pb_alternative is treated as "no further question": the step is marked
		// done (askFinish 1) and the flow moves on without drawing anything.
		if (askYueRen.getPb_alternative() == null
				|| TextUtils.isEmpty(askYueRen.getPb_alternative())) {
			askFinish = 1;
			reportParam.setAsk(true);
			toActivity();
			return;
		}
		// i_multiselect equal to 2 means multiple choice; every other value is handled as single
		// choice, both here and in the click handler.
		if (askYueRen.getI_multiselect() == 2) {
			tvQuestion.setText(askYueRen.getPb_title() + "(多选)");
		} else {
			tvQuestion.setText(askYueRen.getPb_title());
		}
		if (optionViews == null) {
			optionViews = new ArrayList<TextView>();
		} else {
			optionViews.clear();
		}
		// The container and optionViews are both emptied before refilling, so they stay in step
		// with the new question's options.
		llContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < askYueRen.getOptions().size(); i++) {
			final String option = askYueRen.getOptions().get(i);
			View view = inflater.inflate(R.layout.item_ask, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_option);
			tv.setText(option);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single choice: the tapped option is highlighted and becomes the only entry
					// in the choice list; tapping the already chosen option changes nothing.
					if (askYueRen.getI_multiselect() != 2) {
						switchOption((TextView) v);
						if (!askYueRen.getOptionChoice().contains(option)) {
							askYueRen.clearOptionChoice();
							askYueRen.addOptionChoice(option);
						}
					} else {
						// Multiple choice toggles the option. The choice list is updated before
						// switchOption runs, so exclusionChoose already sees the new selection.
						if (!askYueRen.getOptionChoice().contains(option)) {
							askYueRen.addOptionChoice(option);
							switchOption((TextView) v, true);
						} else {
							askYueRen.remveOptionChoice(option);
							switchOption((TextView) v, false);
						}
					}

				}
			});
			optionViews.add(tv);
			llContainer.addView(view);
		}
	}

	/** 是否有互斥选项 */
	private void exclusionChoose(TextView textView, boolean isChoose) {
		String choose = textView.getText().toString();
		LogUtil.i("问答-->互斥选项-->" + choose + "-" + isChoose);
		List<ExclusionChoice> exChooses = askYueRen.getExclusionChoice();
		if (exChooses == null || exChooses.size() == 0) {
			return;
		}
		List<ExclusionChoice> exclusionChoices = getContainExclusionChoice(
				exChooses, choose);
		if (isChoose) {
			LogUtil.i("问答-->选中");
			if (exclusionChoices == null || exclusionChoices.size() == 0) {
				return;
			} else {
				LogUtil.i("问答-->包含");
				for (ExclusionChoice exclusionChoice : exclusionChoices) {
					for (TextView tv : optionViews) {
						if (exclusionChoice.getNochoose()
								.contains(tv.getText().toString())) {
							tv.setEnabled(false);
						}
					}
				}
			}
		} else {
			LogUtil.i("问答-->取消选中");
			if (exclusionChoices == null || exclusionChoices.size() == 0) {
				return;
			} else {
				LogUtil.i("问答-->包含");
				for (ExclusionChoice exclusionChoice : exclusionChoices) {
					if (!isContains(askYueRen.getOptionChoice(),
							exclusionChoice.getCondition())) {
						for (TextView tv : optionViews) {
							String tvStr = tv.getText().toString();
							if (exclusionChoice.getNochoose().contains(tvStr)) {
								if (!isContainExclusionChoice(exChooses, tvStr)) {
									tv.setEnabled(true);
								}
							}
						}
					}
				}

			}
		}

	}

	/** 返回包含本项的的所有互斥项 */
	private List<ExclusionChoice> getContainExclusionChoice(
			List<ExclusionChoice> exChooses, String choose) {
		List<ExclusionChoice> exclusionChoices = new ArrayList<ExclusionChoice>();
		for (ExclusionChoice exclusionChoice : exChooses) {
			if (exclusionChoice.getCondition().contains(choose)) {
				exclusionChoices.add(exclusionChoice);
			}
		}
		return exclusionChoices;
	}

	/**
	 * 是否又相应的互斥选项
	 */
	private boolean isContainExclusionChoice(List<ExclusionChoice> exChooses,
			String option) {
		for (ExclusionChoice exclusionChoice : exChooses) {
			if (exclusionChoice.getCondition().contains(option)) {
				if (isContains(askYueRen.getOptionChoice(),
						exclusionChoice.getNochoose())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any element of the first list is in the second; an empty first list gives false.
	 */
	private boolean isContains(List<String> exChooses1,
			List<String> exChooses2) {
		for (String choose : exChooses1) {
			if (exChooses2.contains(choose)) {
				return true;
			}
		}
		return false;
	}

	/** 单选，其他不被选 */
	private void switchOption(TextView textView) {
		// Enables Next, resets every option to the unselected look, then highlights only the
		// tapped one; exclusion rules are not applied in single-choice mode.
		btnNext.setEnabled(true);
		for (TextView tv : optionViews) {
			tv.setBackgroundResource(R.drawable.shap_circle_border_black);
			tv.setTextColor(Color.parseColor("#5c5c5c"));
		}
		textView.setBackgroundResource(R.drawable.blue_button01);
		textView.setTextColor(Color.parseColor("#ffffff"));
	}

	/** 多选，其他不变 */
	private void switchOption(TextView textView, boolean isChoise) {
		// Next is enabled once at least one option is chosen; this method never disables it.
		if (askYueRen.getOptionChoice().size() != 0) {
			btnNext.setEnabled(true);
		}
		if (isChoise) {
			textView.setSelected(true);
		} else {
			textView.setSelected(false);
		}
		exclusionChoose(textView, isChoise);
	}

	private void showProgress() {
		// Each call creates a new dialog and overwrites the field; it cannot be cancelled by the
		// user, so only finishNetData or onDestroy closes it.
		progressDialog = ProgressDialog.show(this, null, "提交中...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	/** 关闭网络加载对话框 */
	private void finishNetData() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// 关闭加载对话框
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Releases the player here as well, because onPause may not have released it if the screen
		// is destroyed without pausing first.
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

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is released on pause and only created again by playVoice, which runs from
		// onCreate alone, so the prompt does not replay after returning to the screen.
		if (mediaPlayer01 != null) {
			mediaPlayer01.stop();
			mediaPlayer01.reset();
			mediaPlayer01.release();
			mediaPlayer01 = null;
		}
	}

	Dialog dialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by the exit confirmation dialog, so the activity is never
		// closed straight from the key press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 表示按返回键 时的操作
			System.out.println("按下了back键   onBackPressed()");
			outFinish();
			// 已处理
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 退出提示 */
	private OnClickListener outListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			AskActivity.this.finish();
		}
	};

	private OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	private void outFinish() {
		// The exit dialog is built once and reused; onDestroy dismisses it and clears the field.
		if (dialog == null) {
			dialog = CustomDialog.createTestBackDialog(AskActivity.this,
					outListener, cancelListener);
		}
		dialog.show();
	}

	MediaPlayer mediaPlayer01;

	private void playVoice() {
		if (mediaPlayer01 == null) {
			mediaPlayer01 = MediaPlayer.create(this, R.raw.ask_voice);
		}
		mediaPlayer01.start();
	}
}
