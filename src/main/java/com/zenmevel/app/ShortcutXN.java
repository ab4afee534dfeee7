/*
 * Publishes and manages launcher app shortcuts on API 25 and later. setupShortcuts must run before
 * removeItem or updItem, because it assigns the ShortcutManager that both of them use.
 */
package com.zenmevel.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.zenmevel.R;
import com.zenmevel.activity.SplashActivity;
import com.zenmevel.activity.TestSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.N_MR1)
public class ShortcutXN {
    private Context context;

    public ShortcutXN(Context context) {
        this.context = context;
    }

    private ShortcutManager mShortcutManager;

    public void setupShortcuts() {
        mShortcutManager = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> infos = new ArrayList<ShortcutInfo>();
        // The loop is bounded by the per-activity limit, but only index 0 builds a shortcut, so at
        // most one is published; with a limit of 0 the list stays empty.
        for (int i = 0; i < mShortcutManager.getMaxShortcutCountPerActivity(); i++) {
            if (i == 0) {
                //动态面板显示设置
                Intent intent = new Intent(context, SplashActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                // Opens through SplashActivity, which receives the target activity's class name as
                // an extra. The exam starts at its selection screen, which sets up the test that
                // FaceActivity and the other steps read.
                intent.putExtra("shortcut_to", "com.zenmevel.activity.TestSelectActivity");
                // removeItem and updItem must be passed the id "FaceActivity" to act on this
                // shortcut.
                ShortcutInfo info = new ShortcutInfo.Builder(context, "FaceActivity")
                        .setShortLabel("体检")
                        .setLongLabel("一键体检")
                        .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                        .setIntent(intent)
                        .build();
                infos.add(info);
            }
        }
        // setDynamicShortcuts replaces the whole dynamic set, so calling this again leaves just
        // the new list.
        mShortcutManager.setDynamicShortcuts(infos);
    }

    public void removeItem(String id) {
        // The app cannot remove a pinned shortcut, only disable it with a message. The dynamic
        // copy is then removed, and an unknown id changes nothing.
        List<ShortcutInfo> infos = mShortcutManager.getPinnedShortcuts();
        for (ShortcutInfo info : infos) {
            if (info.getId().equals(id)) {
                mShortcutManager.disableShortcuts(Arrays.asList(info.getId()), ("此功能暂时无法使用"));
            }
        }
        mShortcutManager.removeDynamicShortcuts(Arrays.asList(id));
    }

    public void updItem(String id) {

        Intent intent = new Intent(context, TestSelectActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("msg", "信息");
        ShortcutInfo info = new ShortcutInfo.Builder(context, id)
                .setShortLabel("一键体检")
                .setLongLabel("一键体检")
                .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build();
        // updateShortcuts changes only shortcuts that already exist with this id. The updated
        // shortcut opens TestSelectActivity directly with a "msg" extra instead of going through
        // SplashActivity.
        mShortcutManager.updateShortcuts(Arrays.asList(info));
    }
}
