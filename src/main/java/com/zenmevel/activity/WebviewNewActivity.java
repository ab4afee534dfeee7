/*
 * Extends the base web container with handling for a QR scan result, the MMSE test list, video
 * consultation and audio playback requested by the page. Scan results return through
 * onActivityResult and are handed to the page's callQECodeBack function. Audio goes through one
 * lazily created player that onDestroy releases.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.tamic.jswebview.view.ProgressBarWebView;
import com.zenmevel.R;
import com.zenmevel.manager.PlayerVoiceManager;
import com.zenmevel.test.MmseListActivity;
import com.zenmevel.util.LogUtil;

import org.json.JSONObject;

/**
 * H5首页容器：页面、用户注入、js桥（app / ramPad）和返回键走网页历史都与WebviewActivity相同，
 * 另外把扫码结果交回页面
 */
public class WebviewNewActivity extends WebviewActivity {
    // WebviewActivity中eqcode()打开扫码界面的请求码
    private static final int EQCODE_REQUEST = 4099;
    /**
     * Created on the first playAudio call and reused for later ones.
     */
    private PlayerVoiceManager player;

    private WebView getWeb() {
        return ((ProgressBarWebView) findViewById(R.id.webview)).getWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so the base activity still sees every result; only a successful scan
        // that carries data reaches the page.
        if (requestCode == EQCODE_REQUEST && resultCode == RESULT_OK && data != null) {
            // A missing "result" becomes the text "null" through String.valueOf, and
            // JSONObject.quote wraps and escapes it, so a code such as a"b is passed as "a\"b" and
            // cannot end the javascript: call early.
            String code = data.getStringExtra("result");
            LogUtil.i("webview-->eqcode-->" + code);
            // 扫描结果作为JS字符串字面量传入，需转义
            getWeb().loadUrl("javascript:callQECodeBack(" + JSONObject.quote(String.valueOf(code)) + ")");
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void toMmse() {
        startActivity(new Intent(this, MmseListActivity.class));
    }

    /**
     * 视频问诊：页面给出房间（serviceId）、用户和AnyChat服务器
     */
    @Override
    protected void anyChatPlay(JSONObject obj) {
        Intent intent = new Intent(this, VideoActivity.class);
        // Only keys the page sent are copied, each as a string; absent keys leave that extra
        // unset.
        for (String key : new String[]{"serviceId", "userId", "userName", "serverIp", "serverPort"}) {
            if (obj.has(key)) {
                intent.putExtra(key, obj.optString(key));
            }
        }
        if (obj.has("needReconnetion")) {
            intent.putExtra("needReconnetion", obj.optBoolean("needReconnetion"));
        }
        startActivity(intent);
    }

    @Override
    protected void playAudio(final String audio) {
        // Page bridge calls can arrive off the main thread, so creating and using the player is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    // The SeekBar passed in is not added to any layout here.
                    player = new PlayerVoiceManager(new SeekBar(WebviewNewActivity.this));
                }
                player.playUrl(audio);
            }
        });
    }

}
