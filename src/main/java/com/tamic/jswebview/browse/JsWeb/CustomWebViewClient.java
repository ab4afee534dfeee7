// Written here because the JS-bridge web view library (com.tamic.jswebview) that the app uses is not
// served by any registry.
package com.tamic.jswebview.browse.JsWeb;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * 页面加载出错时改为加载 onPageError 给出的地址；页面内跳转时带上 onPageHeaders 给出的请求头
 */
public abstract class CustomWebViewClient extends WebViewClient {

    private WebView webView;

    public CustomWebViewClient(WebView webView) {
        this.webView = webView;
    }

    /**
     * 加载 url 出错时要改为加载的地址（如本地错误页），null 表示不处理
     */
    public abstract String onPageError(String url);

    /**
     * 加载 url 时附加的请求头，null 表示不附加
     */
    public abstract Map<String, String> onPageHeaders(String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Map<String, String> headers = onPageHeaders(url);
        if (headers == null || headers.isEmpty()) {
            return false;
        }
        view.loadUrl(url, headers);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.i("", "webview-->onReceivedError:" + errorCode + "--" + description + "--" + failingUrl);
        String errorUrl = onPageError(failingUrl);
        // 错误页本身加载失败时不再重复加载
        if (errorUrl != null && !errorUrl.equals(failingUrl)) {
            webView.loadUrl(errorUrl);
        }
    }
}
