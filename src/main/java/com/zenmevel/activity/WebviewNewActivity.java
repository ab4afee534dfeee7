package com.zenmevel.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.tamic.jswebview.view.ProgressBarWebView;
import com.zenmevel.R;
import com.zenmevel.util.LogUtil;

import org.json.JSONObject;

/**
 * H5首页容器：页面、用户注入、js桥（app / ramPad）和返回键走网页历史都与WebviewActivity相同，
 * 另外把扫码结果交回页面
 */
public class WebviewNewActivity extends WebviewActivity {
    // WebviewActivity中eqcode()打开扫码界面的请求码
    private static final int EQCODE_REQUEST = 4099;

    private WebView getWeb() {
        return ((ProgressBarWebView) findViewById(R.id.webview)).getWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EQCODE_REQUEST && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra("result");
            LogUtil.i("webview-->eqcode-->" + code);
            // 扫描结果作为JS字符串字面量传入，需转义
            getWeb().loadUrl("javascript:callQECodeBack(" + JSONObject.quote(String.valueOf(code)) + ")");
        }
    }
}
