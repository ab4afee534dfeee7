/*
 * Settings page showing the user agreement: a WebView built in code loads a fixed agreement URL
 * and is the fragment's whole view.
 */
package com.zenmevel.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmevel.constant.RequestUrl;

/**
 * 设置-用户协议
 */
public class UserSettingProtocolFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is made on each onCreateView, so the agreement reloads whenever the view
        // is recreated.
        WebView webView = new WebView(getContext());
        // 协议里的链接也在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(RequestUrl.URL_API_USER_PROTOCOL);
        return webView;
    }
}
