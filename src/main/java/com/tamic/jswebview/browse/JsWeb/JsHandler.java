// Written here because the JS-bridge web view library (com.tamic.jswebview) that the app uses is not
// served by any registry.
package com.tamic.jswebview.browse.JsWeb;

import com.tamic.jswebview.browse.CallBackFunction;

/**
 * 页面通过 JsBridge.callHandler(name, data, callbackId) 调用原生时的处理者，
 * 在 ProgressBarWebView.registerHandlers 中按名字注册，在主线程回调
 */
public interface JsHandler {

    void OnHandler(String handlerName, String data, CallBackFunction function);
}
