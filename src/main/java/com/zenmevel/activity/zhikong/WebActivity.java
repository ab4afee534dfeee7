/*
 * Hosts a web page in a WebView and lets that page record audio and upload it through a JavaScript
 * bridge named ramPad. onCreate runs initIntent, initView, initViewData and initTitleView in that
 * order, because initViewData needs the url from initIntent and the webView from initView.
 * startRecordAudio starts a recording capped by a delayed timeout, and stopRecordAudio stops it
 * and uploads the file. uploadFileListener then passes the server's URL back to the page through
 * callAudioUploadBack. The recorder, its flag, its timeout and its file are shared between the
 * bridge thread, the handler and onDestroy, so each of them changes them only while holding the
 * activity's lock.
 */
package com.zenmevel.activity.zhikong;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.tamic.jswebview.browse.JsWeb.CustomWebChromeClient;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.view.ProgressBarWebView;
import com.zenmevel.R;
import com.zenmevel.activity.BaseActivity;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

	/**
	 * Intent extra key for the URL to load.
	 */
	public static final String DATA_URL = "data_url";

	private Context context;

	private CustomTitleLayout titleLayout;
	private ProgressBarWebView progressBarWebView;
	private WebView webView;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;

	private int notifyid = 0;
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;

	private ProgressDialog progressDialog;
	
	
	/**
	 * Pending multi-file chooser callback for API 21 and later. onActivityResult answers it once
	 * and then clears it, so a later result cannot be delivered to the same callback.
	 */
	public ValueCallback<Uri[]> uploadMessage;

	private ValueCallback<Uri> mUploadMessage;
	private static final int FILECHOOSER_RESULTCODE = 2;  
	private String url;
	/**
	 * The back key steps through page history only when this equals "MOBILE". While it is null,
	 * back falls through to the default handling.
	 */
	private String web_type = null;

	private MediaRecorder mediaRecorder = null; // 录音
	// 条形码
	private final int ZXING_REQUEST = 5;
	/**
	 * The Constant TAG.
	 */
	private final static String TAG = WebActivity.class.getSimpleName();

	
	private File audioFile = null;// 录音

	private Handler handler = null;

	/**
	 * The constant FILE_UPLOAD.
	 */
	public final static String FILE_UPLOAD = "/file/moblieUploadFilePublic";

	/**
	 * The constant REQUEST_SELECT_FILE.
	 */
	public final static int REQUEST_SELECT_FILE = 100;


	/**
	 * True from a successful MediaRecorder start until stopRecordAudio or onDestroy. The timeout
	 * runnable leaves it set, so a later stop still uploads the file.
	 */
	private boolean isReocrd = false;
	private Runnable recordTimeout = null;
	private String serverIp = null;

	/**
	 * Chooses between loadUrl and evaluateJavascript, because evaluateJavascript exists only from
	 * API 19.
	 */
	final int version = Build.VERSION.SDK_INT;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		context = this;
		handler = new Handler();
		// initViewData loads the url read here, so this order must stay.
		initIntent();// 初始化intent
		initView();// 初始化控件
		initViewData();// 初始化控件的数据
		initTitleView();
	}

	/**
	 * 初始化intent，参数等
	 */
	private void initIntent() {
		// Null when the extra is absent, in which case initViewData loads its fixed fallback
		// address.
		url = getIntent().getStringExtra(DATA_URL);
		System.out.println("url-->" + url);
	}

	/**
	 * 初始化标题
	 */
	private void initTitleView() {
		titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
		titleLayout.setTitle("消-息");
		titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		progressBarWebView = (ProgressBarWebView) findViewById(R.id.webview);
		webView = progressBarWebView.getWebView();
	}

	/**
	 * 初始化控件的数据
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initViewData() {
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		WebSettings webSettings = webView.getSettings();
		// You should call mWebView.getSettings().setJavaScriptEnabled(true)
		// explicitly to allow JavaScript to run:
		webSettings.setJavaScriptEnabled(true);
		// The page reaches AndroidtoJs as window.ramPad and can call only its @JavascriptInterface
		// methods.
		webView.addJavascriptInterface(new AndroidtoJs(), "ramPad");
		
		// 设置可以访问文件
		webView.getSettings().setAllowFileAccess(true);
		// 设置自适应屏幕，两者合用
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置布局使用所有的宽度
		// 设置是否加载本地meta标签中的适配值
		webView.getSettings().setLoadWithOverviewMode(true);
		// 设置编码格式
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The client is given a bundled asset page as the error URL.
		progressBarWebView.setWebViewClient(new CustomWebViewClient(
				progressBarWebView.getWebView()) {

			@Override
			public Map<String, String> onPageHeaders(String url) {
				return null;
			}

			@Override
			public String onPageError(String errorUrl) {

				return "file:///android_asset/error.html";
			}

		});

		progressBarWebView.getChromeClient().setOnCallListener(
				new CustomWebChromeClient.CallListener() {
					@Override
					public void showTitle(String title) {
						// The page title replaces the fixed title that initTitleView sets.
						LogUtil.i("zhikong" + "-->title-->" + title);
						titleLayout.setTitle(title);
					}

					@Override
					public void openFileChooserCallBack(
							ValueCallback<Uri> uploadMsg, String s) {
					}

					@Override
					public void showFileChooserCallBack(
							ValueCallback<Uri[]> filePathCallback,
							WebChromeClient.FileChooserParams fileChooserParams) {
					}

				});

		// With no extra, loads a fixed app address passed through RequestUrl.local, with source
		// type and version as query parameters.
		if (url == null)
			webView.loadUrl(RequestUrl.local("http://webapp.example/hsb/AiMainController.do?main"
					+ "&source_type=android&source_version=2.3.2"));
		else
			webView.loadUrl(url);
	}



	/**
	 * 初始化控件的事件
	 */
	public void initEvent() {
	}
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Log.e(TAG, "requestCode :" + requestCode + "  resultCode:"
				+ resultCode);

		// A scan that is not RESULT_OK falls into the later branches instead of this one.
		if (requestCode == ZXING_REQUEST && resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String code = bundle.getString("result");
			Log.e(TAG, "requestCode :" + requestCode + "  resultCode:"
					+ resultCode + " code" + code);
			ToastUtil.showShort(context, code);
			// 扫描结果作为JS字符串字面量传入，需转义
			String quotedCode = JSONObject.quote(String.valueOf(code));
			if(version<19){
				webView.loadUrl("javascript:callQECodeBack(" + quotedCode + ")");
			}else{
				webView.evaluateJavascript("javascript:callQECodeBack(" + quotedCode + ")", null);
			}
			
		}
		else if (Build.VERSION.SDK_INT >= 21) {
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage == null) {
					return;
				}
				// parseResult gives null for a cancelled pick, which tells the page that no file
				// was chosen. Clearing the callback lets the page open the chooser again.
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				uploadMessage = null;
			}
		}
		else if (requestCode == FILECHOOSER_RESULTCODE) {

			if (null == mUploadMessage) {
				return;
			}
			// Below API 21 a single Uri is returned, or null when the pick was cancelled or
			// carried no data.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else
			Toast.makeText(getBaseContext(), "Failed to Upload Image",
				Toast.LENGTH_LONG).show();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()
				&& "MOBILE".equals(web_type)) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void startGame() {
	}

	/**
	 * js调用android方法类
	 */
	public class AndroidtoJs {
		private AudioRecordUtil audioRecordUtil;

		/**
		 * JS bridge methods run on a WebView background thread, not the UI thread, so the
		 * MediaRecorder branch locks the activity.
		 */
		@JavascriptInterface
		public void startRecordAudio(String type) {
			// 语音录制
			if (("" + type).equals("ai")) {
				File folderFile = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/ramAndriod/recordAudio/");
				if (!folderFile.exists()) {
					folderFile.mkdirs();
				}
				audioRecordUtil = AudioRecordUtil.getInstance(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/ramAndriod/recordAudio/test.wav");
				audioRecordUtil.startRecord();
			} else synchronized (WebActivity.this) {
				// A second start while recording is ignored. A recorder still configured from an
				// earlier call is reused rather than rebuilt.
				if (mediaRecorder != null && isReocrd) {
					return;
				}
				if (mediaRecorder == null) {
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					// 44.1 kHz AAC at 96 kbit/s in an MPEG-4 container, though the file is named
					// .aac.
					mediaRecorder.setAudioSamplingRate(44100);
					mediaRecorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					mediaRecorder.setAudioEncodingBitRate(96000);
				}
				File path = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/ramAndriod/recordAudio");
				path.mkdirs();
				try {
					// createTempFile gives each recording a unique name, such as recording123.aac,
					// in the folder made above.
					audioFile = File.createTempFile("recording", ".aac", path);
					mediaRecorder
							.setOutputFile(audioFile.getAbsolutePath());
					mediaRecorder.prepare();
					mediaRecorder.start();
					isReocrd = true;

					// 在最大时间后，停止录音
					recordTimeout = new Runnable() {
						public void run() {
							synchronized (WebActivity.this) {
								if (recordTimeout == this && mediaRecorder != null && isReocrd) {
									// 停止录音
									mediaRecorder.stop();
									mediaRecorder.reset();
									mediaRecorder.release();
									mediaRecorder = null;
								}
							}
						}
					};
					// Caps a recording at 60000 ms, that is 60 seconds.
					handler.postDelayed(recordTimeout, 60000);

				} catch (IOException e) {

					// Releasing the recorder and clearing the state makes the next start build a
					// fresh recorder instead of reusing a failed one.
					e.printStackTrace();
					mediaRecorder.reset();
					mediaRecorder.release();
					mediaRecorder = null;
					audioFile = null;
					isReocrd = false;
				}

			}
		}

		@JavascriptInterface
		public String stopRecordAudio(String serviceId, String type,
									  String fileUploadUrl) {
			// The "ai" branch uses the recorder made by startRecordAudio("ai") and touches none of
			// the locked fields, so it takes no lock.
			if ("ai".equals(type)) {
				audioRecordUtil.stopRecord();
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/ramAndriod/recordAudio/test.wav");
				// The built default is never null or empty, so the page's fileUploadUrl always
				// replaces it. serviceId and type are appended directly after whatever the page
				// passed.
				String fileUploadUrlStr = serverIp + FILE_UPLOAD + "?";
				if (fileUploadUrlStr != null && !"".equals(fileUploadUrlStr)) {
					fileUploadUrlStr = fileUploadUrl;
				}
				UploadFileUtil.uploadFile(context, fileUploadUrlStr
								+"serviceId=" + serviceId + "&type=" + type, "data",
						file.getAbsolutePath(), uploadFileListener);
				return file.getAbsolutePath();
			} else synchronized (WebActivity.this) {
				// When nothing is recording, no upload happens and only the last file path, or
				// null, is returned.
				if (isReocrd) {
					isReocrd = false;
					handler.removeCallbacks(recordTimeout);
					recordTimeout = null;
					// The recorder is null here if the 60-second timeout already released it. In
					// that case only the upload runs.
					if (mediaRecorder != null) {
						// 停止录音
						mediaRecorder.stop();
						mediaRecorder.reset();
						mediaRecorder.release();
						mediaRecorder = null;
					}
					String fileUploadUrlStr = serverIp + FILE_UPLOAD + "?";
					if (fileUploadUrlStr != null && !"".equals(fileUploadUrlStr)) {
						fileUploadUrlStr = fileUploadUrl;
					}
					UploadFileUtil.uploadFile(context, fileUploadUrlStr
									+ "serviceId=" + serviceId + "&type=" + type,
							"data", audioFile.getAbsolutePath(), uploadFileListener);
				}
				// Returns the local path right away; the upload result reaches the page later
				// through uploadFileListener.
				return audioFile != null ? audioFile.getAbsolutePath() : null;
			}

		}

	}
	
	/** 上传文件监听 */
	private UploadFileListener uploadFileListener = new UploadFileListener() {

		@Override
		public void onStart() {


		}

		@Override
		public void onSuccess(int statusCode, final String content, String uploadmsg,
							  ArrayList<String> filePaths) {
			Log.e(TAG, content);

			// WebView calls must run on the UI thread, hence the post. The response must be JSON
			// with a "url" field; otherwise the JSONException is logged and the page is not called
			// back.
			webView.post(new Runnable() {
					   @Override
					   public void run() {

							   try {
								   JSONObject returncode=new JSONObject(content);
							   webView.loadUrl("javascript:callAudioUploadBack(" + JSONObject.quote(returncode.getString("url")) + ")");
								   
								   
							   } catch (JSONException e) {
									   e.printStackTrace();
								   }
					   }
				   }
			);
		}

		@Override
		public void onFailure(int statusCode, String content, String uploadmsg,
							  ArrayList<String> filePaths) {
			// Only a toast is shown on failure; the page gets no callback.
			ToastUtil.showShort(context, "上传失败");
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}


	};
	@Override
	protected void onDestroy() {
		// 系统退出是关闭键盘
		AppUtil.closeKeyboard(this);
		// Takes the same lock as the bridge methods, so a recording cannot start or stop while it
		// is torn down. Removing the timeout keeps it from running after the recorder is released.
		synchronized (this) {
			handler.removeCallbacks(recordTimeout);
			recordTimeout = null;
			if (mediaRecorder != null) {
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			isReocrd = false;
		}
		super.onDestroy();
	}

}
