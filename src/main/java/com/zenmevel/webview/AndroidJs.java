/*
 * Bridges JavaScript calls from a web page to a native listener: each JavascriptInterface method
 * forwards to the matching OnCallListener method and does nothing while no listener is set. The
 * string forms of wxPay and anyChatPlay parse the page's JSON text into a JSONObject before
 * forwarding it; text that fails to parse is printed and dropped. onDevice forwards to
 * onCallBackFunction.
 */
package com.zenmevel.webview;

import com.zenmevel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidJs {
	/**
	 * Set through setListener; while it is null, every bridged call does nothing.
	 */
	private OnCallListener listener;

	public void setListener(OnCallListener listener) {
		this.listener = listener;
	}

	@android.webkit.JavascriptInterface
	public void toMain() {
		if (listener != null)
			listener.toMain();
	}

	@android.webkit.JavascriptInterface
	public void toMainNoBar(String type) {
		if (listener != null)
			listener.toMainNoBar(type);
	}

	@android.webkit.JavascriptInterface
	public void onDevice() {
		LogUtil.i("webview-->onDevice");
		if (listener != null)
			listener.onCallBackFunction();
	}

	@android.webkit.JavascriptInterface
	public void logoff() {
		if (listener != null)
			listener.logoff();
	}

	@android.webkit.JavascriptInterface
	public void outApp() {
		if (listener != null)
			listener.outApp();
	}

	@android.webkit.JavascriptInterface
	public void eqcode() {
		if (listener != null)
			listener.eqcode();
	}

	/**
	 * Has no JavascriptInterface annotation, so the page cannot reach this overload; native code
	 * can pass an already parsed object.
	 */
	public void wxPay(JSONObject object) {
		LogUtil.i("webview-->wxPay1-->" + object);
		if (listener != null) {
			listener.wxPay(object);
		}
	}

	@android.webkit.JavascriptInterface
	public void anyChatPlay(String object) {
		LogUtil.i("webview-->anyChatPlay-->" + object);
		if (listener != null) {
			try {
				// Parsing happens before the call, so the listener never receives malformed input.
				listener.anyChatPlay(new JSONObject(object));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void anyChatPlay(JSONObject object) {
		LogUtil.i("webview-->anyChatPlay-->" + object);
		if (listener != null) {
			listener.anyChatPlay(object);
		}
	}

	@android.webkit.JavascriptInterface
	public void wxPay(String object) {
		LogUtil.i("webview-->wxPay2-->" + object);
		if (listener != null) {
			try {
				listener.wxPay(new JSONObject(object));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@android.webkit.JavascriptInterface
	public void playAudio(String text) {
		LogUtil.i("webview-->textPlay-->" + text);
		if (listener != null) {
			listener.playAudio(text);
		}
	}

	@android.webkit.JavascriptInterface
	public void toMmse() {
		LogUtil.i("webview-->toMmse-->");
		if (listener != null) {
			listener.toMmse();
		}
	}

	// 方法回調接口 實現
	public interface OnCallListener {

		// 跳转主页
		void toMain();

		// 点击跳转主页
		void toMainNoBar(String type);

		// 设备绑定完成
		void onCallBackFunction();

		// 注销
		void logoff();

		// 关闭
		void outApp();

		// 二维码
		void eqcode();

		// 微信支付
		void wxPay(JSONObject object);

		// 语音播放
		void playAudio(String text);

		// 问卷
		void toMmse();

		// 视频播放
		void anyChatPlay(JSONObject object);
	}
}
