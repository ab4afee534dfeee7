/*
 * Applies the same one-second filter as NoDoubleClickListener to list item clicks.
 */
package com.zenmevel.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * 防止列表项重复点击：距上次有效点击不到1秒的点击被忽略
 */
public abstract class NoDoubleItemClickListener implements AdapterView.OnItemClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // The listener keeps one lastClickTime for the whole list, not one per position, so a
        // quick click on a different item is also dropped.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleItemClick(parent, view, position, id);
        }
    }

    public abstract void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id);
}
