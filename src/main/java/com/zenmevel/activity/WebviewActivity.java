/*
 * Hosts a web page in a WebView and links it to native features. On the first finished page load
 * it pushes the push registration id and the main user's profile into the page's appCallJs. It
 * exposes two script objects: "app" for navigation, logout, payment, QR scanning and the device
 * token, and "ramPad" for recording and uploading audio. Recording state (mediaRecorder,
 * audioFile, isReocrd, recordTimeout) is shared by bridge calls, a main-thread timeout and
 * onDestroy, and is guarded by locking on the activity. Upload results come back through
 * uploadFileListener, which passes the returned file URL to the page's callAudioUploadBack.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tamic.jswebview.browse.CallBackFunction;
import com.tamic.jswebview.browse.JsWeb.CustomWebChromeClient;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.browse.JsWeb.JsHandler;
import com.tamic.jswebview.view.ProgressBarWebView;
import com.umeng.message.PushAgent;
import com.zenmevel.R;
import com.zenmevel.patient.wxapi.WXPay;
import com.zenmevel.activity.zhikong.AudioRecordUtil;
import com.zenmevel.activity.zhikong.UploadFileListener;
import com.zenmevel.activity.zhikong.UploadFileUtil;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.model.User;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.webview.AndroidJs;
import com.zenmevel.widget.CustomTitleLayout;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webview展示界面
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {
	private ProgressBarWebView webview;

	private CustomTitleLayout titleLayout;

	/**
	 * Intent extra key for the page to open; when it is absent, url stays null and initZn loads
	 * the default home page instead.
	 */
	public static final String DATA_URL = "data_url";

	/**
	 * Set after the first page finishes loading, so the user profile is injected once per
	 * activity, not on every later navigation.
	 */
	private boolean isFirst = false;

	/**
	 * Intent extra key for title bar visibility; a missing extra reads as true, so the bar shows
	 * by default.
	 */
	public static final String IS_TITLE = "is_tilte";
	private boolean isTitle;

	private String url;
	private final static int FILECHOOSER_RESULTCODE = 2;// 表单的结果回调
	private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
	public ValueCallback<Uri[]> uploadMessage;
	public static final int REQUEST_SELECT_FILE = 100;
	private String web_type = null;
	/**
	 * Recorder for non-"ai" recordings; it is created lazily in startRecordAudio and set back to
	 * null on stop, timeout, failure or destroy, each time under the activity lock.
	 */
	private MediaRecorder mediaRecorder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Order matters: initIntent fills url and isTitle, initView reads isTitle and sets
		// webview, and the later steps configure and load that webview.
		initIntent();
		initView();
		initWebView();
		initZn();
	}

	private void initWebView() {

      if(url!=null){
          webview.getWebView().clearCache(true);
          webview.loadUrl(url);
      }

		// Page load errors are sent to the bundled error page in the app assets.
		webview.setWebViewClient(new CustomWebViewClient(webview.getWebView()) {

			@Override
			public String onPageError(String url) {
				return "file:///android_asset/error.html";
			}

			@Override
			public Map<String, String> onPageHeaders(String url) {
				return null;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!isFirst) {
					isFirst = true;
					User user = GlobalInfo.getMainUser();
					JSONObject jsonObject = new JSONObject();
					try {
						// A JSONException skips only the remaining puts; whatever fields were
						// already added are still sent to the page.
						jsonObject.put("deviceToken", PushAgent.getInstance(WebviewActivity.this).getRegistrationId());
						jsonObject.put("id", user.getId());
						jsonObject.put("phone", user.getTelephone());
						jsonObject.put("sex", user.getGender());
						jsonObject.put("weight", user.getWeight());
						jsonObject.put("nick", user.getNick());
						jsonObject.put("idcard", user.getIdcard());
						jsonObject.put("birthday", user.getBirthday());
						jsonObject.put("name", user.getName());
						jsonObject.put("photo", user.getPhoto());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					jsonObject.toString().replace("\"", "'");
					LogUtil.i("webview-->jsonObject:"+jsonObject.toString());
					// The JSON text is placed directly into a javascript: URL, so the page
					// receives it as an object literal argument to appCallJs.
					webview.getWebView().loadUrl(
							"javascript:appCallJs(" + jsonObject + ")");

				}
			}
		});

		// Titles reported by the page are copied into the native title bar; both file chooser
		// callbacks do nothing.
		webview.getChromeClient().setOnCallListener(
				new CustomWebChromeClient.CallListener() {
					@Override
					public void openFileChooserCallBack(
							ValueCallback<Uri> uploadMsg, String acceptType) {

					}

					@Override
					public void showTitle(String title) {
						titleLayout.setTitle(title);
					}

					@Override
					public void showFileChooserCallBack(
							ValueCallback<Uri[]> filePathCallback,
							WebChromeClient.FileChooserParams fileChooserParams) {

					}
				});

		ArrayList<String> mHandlerNames = new ArrayList<String>();
		mHandlerNames.add("close");
		// Only the "close" handler name is registered; when the page calls it, the activity
		// finishes, and any other name is ignored.
		webview.registerHandlers(mHandlerNames, new JsHandler() {

			@Override
			public void OnHandler(String handlerUrl, String data,
					CallBackFunction function) {

				if (handlerUrl.equals("close")) {
					WebviewActivity.this.finish();
				}

			}

		});
		AndroidJs androidJs = new AndroidJs();
		// Page scripts reach this object under the global name app; its listener routes each call
		// to the activity below.
		webview.getWebView().addJavascriptInterface(androidJs, "app");
		androidJs.setListener(new AndroidJs.OnCallListener() {

			@Override
			public void toMain() {
				Intent intentW = new Intent(WebviewActivity.this, MainActivity.class);
				startActivity(intentW);
			}

			@Override
			public void toMmse() {
				WebviewActivity.this.toMmse();
			}

			@Override
			public void toMainNoBar(String type) {
				Intent intentW = new Intent(WebviewActivity.this, MainActivity.class);
				intentW.putExtra("viewType", type);
				startActivity(intentW);
			}

			@Override
			public void anyChatPlay(JSONObject obj) {
				WebviewActivity.this.anyChatPlay(obj);
			}

			@Override
			public void onCallBackFunction() {
				String deviceToken = PushAgent.getInstance(WebviewActivity.this).getRegistrationId(); // 获取友盟推送的设备号id
				// 调用js中的函数，传递token给h5页面
				webview.getWebView().loadUrl("javascript:appCallJsDevice('" + deviceToken + "')");
			}

			@Override
			public void eqcode() {
				Intent intent = new Intent(WebviewActivity.this, CaptureActivity.class);
				// Opens the QR scanner with request code 4099; any result returns through
				// onActivityResult.
				startActivityForResult(intent, 4099);
			}

			@Override
			public void logoff() {
				// 退出登录
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZenmevelUtil.outUser();
						Intent intentW = new Intent(WebviewActivity.this, LoginActivity.class);
						startActivity(intentW);
						WebviewActivity.this.finish();
					}
				});

			}

			@Override
			public void outApp() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WebviewActivity.this.finish();
					}
				});
			}

			@Override
			public void wxPay(JSONObject jsonObject) {
				// Starts the payment order on the UI thread with the page's commodity_id;
				// optString gives an empty string if the key is missing.
				runOnUiThread(() -> new WXPay(WebviewActivity.this, jsonObject.optString("commodity_id")).getOrder());
			}

			@Override
			public void playAudio(String audio) {
				WebviewActivity.this.playAudio(audio);
			}
		});
		webview.getWebView().setOnKeyListener(new View.OnKeyListener() {   //webview can go back
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back first walks the page history; with no history left it returns false, so the
				// activity handles back and closes.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)
						&& webview.getWebView().canGoBack()) {
					webview.getWebView().goBack();
					return true;
				}
				return false;
			}
		});
		webview.getWebView().setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Log.i("WebviewActivity", "WebviewActivity-->onDownloadStart+"+url+"--"+userAgent+"--"+contentDisposition+"--"+mimetype+"--"+contentLength);
					// Downloads are not saved here; the URL is handed to any app that handles
					// ACTION_VIEW for it.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
			}
		});

	}

	// 问卷、视频问诊、语音播放：本页不处理，H5首页（WebviewNewActivity）处理
	protected void toMmse() {
	}

	protected void anyChatPlay(JSONObject obj) {
	}

	protected void playAudio(String audio) {
	}

	private void initIntent() {
		Intent intent = getIntent();
		url = intent.getStringExtra(DATA_URL);
		isTitle = intent.getBooleanExtra(IS_TITLE, true);
		System.out.println("url-->" + url);
	}

	private void initView() {
		initTitleView();
		webview = (ProgressBarWebView) findViewById(R.id.webview);
	}

	private void initTitleView() {
		titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
		titleLayout.setTitle("");
		titleLayout.setIvLeft(R.drawable.ic_back_white,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebviewActivity.this.finish();

					}
				});

		// GONE also frees the bar's space, so the web content fills the screen.
		if (isTitle) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initZn() {
		webview.getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);
		webview.getWebView().getSettings().setJavaScriptEnabled(true);// 设置支持js
		// Page scripts reach the recording methods of AndroidtoJs under the global name ramPad.
		webview.getWebView().addJavascriptInterface(new AndroidtoJs(), "ramPad");// 设置是webveiw和js互相调用。AndroidtoJs类对象映射到js的ramPad对象
		// 将会改变WebView显示时Html文字的排布。
		// NARROW_COLUMNS把所有内容放入一个单列显示。 NORMAL正常的Html排版
		// SINGLE_COLUM把所有内容放入一个单列显示，并外加文字缩放
		webview.getWebView().getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
		webview.getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getWebView().getSettings().setLoadWithOverviewMode(true);
		webview.getWebView().getSettings().setDefaultTextEncodingName("UTF-8");//设置默认的文本编码，可以防止网页文字乱码
		// A null url, meaning no DATA_URL extra, loads the default home page through
		// RequestUrl.local; otherwise the given url loads.
		if (url == null) {
			webview.loadUrl(RequestUrl.local("http://health.example/hsb/AiMainController.do?main&source_type=android&source_version=2.3.2"));
		} else {
			webview.loadUrl(url);
		}
	}

	/**
	 * Page scripts call these methods on the WebView bridge thread. Type "ai" records WAV to a
	 * fixed file through AudioRecordUtil; any other type records AAC into a new temp file through
	 * MediaRecorder.
	 */
	public class AndroidtoJs {
		private AudioRecordUtil audioRecordUtil;

		// 开始录制，参数为录音的类型
		@JavascriptInterface
		public void startRecordAudio(String type) {
			// Prefixing "" turns a null type into "null", so equals cannot throw.
			if (("" + type).equals("ai")) {
				File folderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/ramAndriod/recordAudio/");
				if (!folderFile.exists()) {
					folderFile.mkdirs();
				}
				// The "ai" path always targets the same test.wav path.
				audioRecordUtil = AudioRecordUtil.getInstance(Environment
						.getExternalStorageDirectory().getAbsolutePath() + "/ramAndriod/recordAudio/test.wav");
				audioRecordUtil.startRecord();
			} else synchronized (WebviewActivity.this) {
				// If a recording is already running, the call returns and leaves it running.
				if (null != mediaRecorder && isReocrd) {
					return;
				}
				// Settings are microphone, MPEG-4 container, 44100 Hz and AAC at 96000 bit/s. They
				// apply only to a new recorder, and every teardown nulls the field, so the next
				// start rebuilds it.
				if (mediaRecorder == null) {
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mediaRecorder.setAudioSamplingRate(44100);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					mediaRecorder.setAudioEncodingBitRate(96000);
				}
				File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ramAndriod/recordAudio");
				path.mkdirs();
				try {
					// createTempFile gives each recording a unique name such as recording plus
					// digits plus .aac inside the folder.
					audioFile = File.createTempFile("recording", ".aac", path);
					mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
					// 准备录制
					mediaRecorder.prepare();
					// 开始录制
					mediaRecorder.start();
					isReocrd = true;
					// 最长录制60秒后自动停止
					recordTimeout = new Runnable() {
						@Override
						public void run() {
							synchronized (WebviewActivity.this) {
								// The identity check makes a timeout left over from an earlier
								// recording do nothing to a newer one.
								if (recordTimeout == this && null != mediaRecorder && isReocrd) {
									mediaRecorder.stop();
									mediaRecorder.reset();
									mediaRecorder.release();
									mediaRecorder = null;
								}
							}

						}
					};
					// The handler runs on the main looper, so the timeout runs on the main thread;
					// the shared lock orders it with bridge calls.
					handler.postDelayed(recordTimeout, 60000);
				} catch (IOException exception) {
					exception.printStackTrace();
					mediaRecorder.reset();
					mediaRecorder.release();
					mediaRecorder = null;
					audioFile = null;
					isReocrd = false;
				}
			}
		}

		@JavascriptInterface
		public String stopRecordAudio(String serviceId, String type, String
				fileUploadUrl) {
			// Returns the local path of the recorded file to the page, or null when there is none.
			String storagePath = null;
			if ("ai".equals(type)) {
				if (audioRecordUtil != null) {
					// Stops the WAV recorder only if this object started one.
					audioRecordUtil.stopRecord();
				}
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/ramAndriod/recordAudio/test.wav");
				// The upload goes to the page's fileUploadUrl with serviceId and type appended.
				// For example, "u?" with serviceId 7 becomes "u?serviceId=7&type=ai".
				String fileUploadUrlStr = serverIp + FILE_UPLOAD + "?";
				if(fileUploadUrlStr != null && !"".equals(fileUploadUrlStr)){
					fileUploadUrlStr = fileUploadUrl;
				}
				UploadFileUtil.uploadFile(WebviewActivity.this,
						fileUploadUrlStr + "serviceId=" + serviceId + "&type=" + type, "data", file.getAbsolutePath(),
						uploadFileListener);
				storagePath = file.getAbsolutePath();
			} else synchronized (WebviewActivity.this) {
				// Only a running recording is stopped and uploaded; otherwise the method just
				// reports the last audioFile path, which may be null.
				if (isReocrd) {
					isReocrd = false;
					// Cancelling the pending timeout stops it from firing after this stop.
					handler.removeCallbacks(recordTimeout);
					recordTimeout = null;
					if (null != mediaRecorder) {
						mediaRecorder.stop();
						mediaRecorder.reset();
						mediaRecorder.release();
						mediaRecorder = null;
					}
					String fileUploadUrlStr = serverIp + FILE_UPLOAD + "?";
					if(fileUploadUrlStr != null && !"".equals(fileUploadUrlStr)){
						fileUploadUrlStr = fileUploadUrl;
					}
					UploadFileUtil.uploadFile(WebviewActivity.this,
							fileUploadUrlStr + "serviceId=" + serviceId + "&type=" + type, "data", audioFile.getAbsolutePath(),
							uploadFileListener);
				}
				// For example, after a timeout this still returns the temp file path, because
				// audioFile is kept.
				storagePath = null != audioFile ? audioFile.getAbsolutePath() : null;
			}

			return storagePath;
		}

	}

	@Override
	protected void onDestroy() {
		AppUtil.closeKeyboard(WebviewActivity.this);
		// The activity lock keeps teardown from overlapping a bridge call or a timeout that is
		// running at the same moment.
		synchronized (this) {
			handler.removeCallbacks(recordTimeout);
			recordTimeout = null;
			if (null != mediaRecorder) {
				// Only reset and release are called here, with no stop, and isReocrd is cleared so
				// no later call treats a recording as active.
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			isReocrd = false;
		}

		super.onDestroy();
	}

	public static final String FILE_UPLOAD = "/file/moblieUploadFilePublic";
	private final int ZXING_REQUEST = 5;//扫二维码返回标识
	private File audioFile = null;
	/**
	 * Used only to post and cancel the 60 s recording timeout.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean isReocrd = false;
	private Runnable recordTimeout = null;
	private String serverIp = null;
	private UploadFileListener uploadFileListener = new UploadFileListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onFailure(int statusCode, final String content, String uploadmsg, ArrayList<String> filePaths) {
			// On failure the user sees a short toast and the page receives no callback.
			ToastUtil.showShort(WebviewActivity.this, "上传失败");
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {

		}

		@Override
		public void onSuccess(int statusCode, final String content, String uploadmsg, ArrayList<String> filePaths) {
			// Posting to the WebView runs the javascript: call on the UI thread, where WebView
			// calls must be made.
			webview.getWebView().post(new Runnable() {
				@Override
				public void run() {
					try {
						// The response must be JSON with a "url" string; otherwise the
						// JSONException is printed and the page gets no callback.
						JSONObject returncode = new JSONObject(content);
						webview.getWebView().loadUrl("javascript:callAudioUploadBack('" + returncode.getString("url") + "')");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

}
