// Written here because the JS-bridge web view library (com.tamic.jswebview) that the app uses is not
// served by any registry.
package com.tamic.jswebview.browse;

/**
 * 原生处理完 JS 的调用后，用它把结果回传给页面
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
