/*
 * Chrome client for a WebView that drives a NumberProgressBar and hands page titles and
 * file-chooser requests to an optional CallListener. Progress below 95 shows the bar and sets its
 * value, and progress of 95 or more hides it. The three openFileChooser overloads all end in the
 * two-argument one, while onShowFileChooser passes its multi-file callback to the listener.
 * Console messages are only logged.
 */
package com.tamic.jswebview.browse.JsWeb;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tamic.jswebview.view.NumberProgressBar;

public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Progress value, on WebView's 0 to 100 scale, at which the bar is treated as finished.
     */
    private static final int DEF = 95;

    private CallListener listener;
    private NumberProgressBar mProgressBar;


    public CustomWebChromeClient(NumberProgressBar mProgressBar) {
        this.mProgressBar = mProgressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        if (newProgress >= DEF) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            // Shows the bar again when a later load reports progress below the threshold after an
            // earlier load hid it.
            if (mProgressBar.getVisibility() == View.GONE)
                mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if(listener != null){
            listener.showTitle(title);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i("", "webview-->consoleMessage:" + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Delegates with an empty accept type, so every overload reaches the same listener call.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        Log.i("", "webview-->openFileChooser1:" + uploadMsg);
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.i("", "webview-->openFileChooser2:" + uploadMsg +"--" + acceptType);
        // Without a listener, uploadMsg is never answered here.
        if (listener != null) {
            listener.openFileChooserCallBack(uploadMsg, acceptType);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Log.i("", "webview-->openFileChooser3:" + uploadMsg +"--" + acceptType+ "--" + capture);
       openFileChooser(uploadMsg, acceptType);

    }

    // Android 5.0
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.i("", "webview-->onShowFileChooser");
        if (listener != null) {
            listener.showFileChooserCallBack(filePathCallback, fileChooserParams);
        } else {
            filePathCallback.onReceiveValue(null);
        }
        // Returning true claims the request, so the callback must be answered; the else branch
        // answers with null when no listener is set.
        return true;
    }


    /**
     * Passing null turns the title and file-chooser callbacks into no-ops; onShowFileChooser then
     * answers the page with no file.
     */
    public void setOnCallListener(CallListener listener) {
        this.listener = listener;
    }


    /**
     * Implemented by the host; both chooser methods receive the callback that the page waits on.
     */
    public interface CallListener {

        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
        void showTitle(String title);
    }

}
