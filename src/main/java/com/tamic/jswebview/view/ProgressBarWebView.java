// Written here because the JS-bridge web view library (com.tamic.jswebview) that the app uses is not
// served by any registry.
package com.tamic.jswebview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tamic.jswebview.browse.CallBackFunction;
import com.tamic.jswebview.browse.JsWeb.CustomWebChromeClient;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.browse.JsWeb.JsHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 顶部带加载进度条的 WebView。
 * JS 桥：页面调用 window.JsBridge.callHandler(handlerName, data, callbackId)，由 registerHandlers
 * 注册的 JsHandler 在主线程处理；处理者通过 CallBackFunction 回传结果时，页面的
 * JsBridgeCallback(callbackId, data) 被调用。
 */
public class ProgressBarWebView extends FrameLayout {
    /**
     * Name under which the bridge object is exposed to page JavaScript; it is also the prefix of
     * the page callback, giving JsBridgeCallback.
     */
    private static final String BRIDGE_NAME = "JsBridge";

    private WebView webView;
    private NumberProgressBar progressBar;
    private CustomWebChromeClient chromeClient;
    /**
     * Maps handler names to handlers; it is filled by registerHandlers and read inside runnables
     * posted to the main thread.
     */
    private Map<String, JsHandler> handlers = new HashMap<>();
    /**
     * Bound to the main looper, so bridge calls arriving on the WebView's JavaScript thread run on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgressBarWebView(Context context) {
        this(context, null);
    }

    public ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new NumberProgressBar(context);
        // The progress bar is added after the web view, so it is drawn on top of it and pinned to
        // the top edge at its wrapped height.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        chromeClient = new CustomWebChromeClient(progressBar);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // Only methods marked @JavascriptInterface, here callHandler, can be called by the page on
        // current API levels; JavaScript must be enabled first for the page to reach it.
        webView.addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
    }

    public WebView getWebView() {
        return webView;
    }

    public CustomWebChromeClient getChromeClient() {
        return chromeClient;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Takes a CustomWebViewClient, so its error-page and header hooks apply to this web view.
     */
    public void setWebViewClient(CustomWebViewClient client) {
        webView.setWebViewClient(client);
    }

    /**
     * 为这些名字注册同一个处理者
     */
    public void registerHandlers(ArrayList<String> handlerNames, JsHandler handler) {
        // Each name maps to the same handler; registering a name again replaces its earlier
        // handler, and an empty list registers nothing.
        for (String name : handlerNames) {
            handlers.put(name, handler);
        }
    }

    /**
     * 注入给页面的对象。JS 的调用在 WebView 的后台线程上，转到主线程再交给处理者
     */
    public class JsBridge {

        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            // The handler lookup happens when the runnable runs, so a name registered before the
            // post is executed is still found.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsHandler handler = handlers.get(handlerName);
                    // For an unknown name the call is only logged; the page's callback is never
                    // invoked.
                    if (handler == null) {
                        Log.i("", "webview-->no handler:" + handlerName);
                        return;
                    }
                    handler.OnHandler(handlerName, data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String result) {
                            // Both values are JSON-quoted, so quotes or backslashes in them stay
                            // inside JavaScript string literals; with callbackId "7" and result ok
                            // this loads javascript:JsBridgeCallback("7","ok"). A null is first
                            // turned into the text "null".
                            webView.loadUrl("javascript:" + BRIDGE_NAME + "Callback("
                                    + JSONObject.quote(String.valueOf(callbackId)) + ","
                                    + JSONObject.quote(String.valueOf(result)) + ")");
                        }
                    });
                }
            });
        }
    }
}
