/*
 * Default band SDK command callback that only logs completion at info level and errors at error
 * level, with no retry or other handling.
 */
package com.zenmevel.listener;

import com.dalrerel.sdk.ResultCallback;
import com.zenmevel.util.LogUtil;

/**
 * 手环SDK指令的默认回调：只记录结果
 */
public class ResultCallbackX implements ResultCallback {

    @Override
    public void finished() {
        LogUtil.i("手环-->指令完成");
    }

    @Override
    public void onError(Throwable t) {
        LogUtil.e("手环-->指令失败：" + t);
    }
}
