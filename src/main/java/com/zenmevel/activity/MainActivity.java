/*
 * Hosts the app's main screen with five bottom tabs, each mapped by its view id to a fragment tag
 * and instance, all shown in one content container by hiding and showing rather than replacing. A
 * "viewType" extra chooses the first page and hides the tab bar, and onResume reads marker strings
 * in GlobalInfo.globalType to jump to the home or report tab. switchFragment is the one path for
 * every change: it reuses a fragment already registered under the tag, hides the previous one and
 * recolors the tab labels.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.activity.fragment.FeedbackFragment;
import com.zenmevel.activity.fragment.FriendListFragment;
import com.zenmevel.activity.fragment.HealthFragment;
import com.zenmevel.activity.fragment.HomeFragment;
import com.zenmevel.activity.fragment.MyFragment;
import com.zenmevel.activity.fragment.ReportListFragment;
import com.zenmevel.activity.fragment.UserSettingFragment;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.ShortcutXN;
import com.zenmevel.service.DialogServer;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;

/**
 * 原生首页：底部标签切换各个Fragment
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public so other code can reach the home tab; switchUser and the GT_HOME branch of onResume
     * act on it.
     */
    public HomeFragment homeFragment;

    private LinearLayout llTab;
    private Fragment currentFragment;
    /**
     * 底部标签：视图id -> Fragment的tag / Fragment
     */
    private SparseArray<String> tabTags = new SparseArray<>();
    private SparseArray<Fragment> tabFragments = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        llTab = (LinearLayout) findViewById(R.id.ll_main_tab);

        // After a recreation the fragment manager still holds the home fragment under this tag, so
        // that instance is kept instead of building a second one.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("homeFragment");
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        addTab(R.id.tv_tab_home, "homeFragment", homeFragment);
        addTab(R.id.tv_tab_health, "healthFragment", new HealthFragment());
        addTab(R.id.tv_tab_report, "reportFragment", new ReportListFragment());
        addTab(R.id.tv_tab_friend, "friendListFragment", new FriendListFragment());
        addTab(R.id.tv_tab_my, "myFragment", new MyFragment());

        // 从H5页面打开的指定页面不显示底部标签
        String viewType = getIntent().getStringExtra("viewType");
        LogUtil.i("MainActivity-->viewType:" + viewType);
        if (viewType != null) {
            llTab.setVisibility(View.GONE);
        }
        // viewType names the tab or the page without a tab to show ("report" → reportFragment,
        // "feedback" → feedbackFragment); any other value shows the home tab
        int tab = tabTags.indexOfKey(R.id.tv_tab_home);
        // Both SparseArrays are kept sorted by view id, so the index is a position in that order,
        // not in addTab order; it starts on the home tab and the last tag equal to viewType +
        // "Fragment" wins, e.g. "report" finds "reportFragment".
        for (int i = 0; i < tabTags.size(); i++) {
            tab = tabTags.valueAt(i).equals(viewType + "Fragment") ? i : tab;
        }
        // These two pages have no tab, so their tags match no label and switchFragment leaves
        // every tab label black.
        Fragment page = "userSetting".equals(viewType) ? new UserSettingFragment()
                : "feedback".equals(viewType) ? new FeedbackFragment() : null;
        if (page != null) {
            switchFragment(page, viewType + "Fragment");
        } else {
            // tabTags and tabFragments hold the same keys, so one index picks the matching tag and
            // fragment.
            switchFragment(tabFragments.valueAt(tab), tabTags.valueAt(tab));
        }

        // 首次打开的蒙板介绍、后台检查强制更新
        if ((Boolean) SPUtil.get(this, "first_open_app_2", true)) {
            // The stored flag defaults to true when absent and isn't changed here, so the guide
            // opens on each create until the flag is set to false.
            startActivity(new Intent(this, GuideAlphaDialogActivity.class).putExtra("view_id", R.layout.guide_alpha_01));
        }
        startService(new Intent(this, DialogServer.class));
        // App shortcuts exist only from API 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            new ShortcutXN(this).setupShortcuts();
        }
    }

    /**
     * Registers one tab under its view id in both arrays; the id must exist in this layout for the
     * click listener to be set.
     */
    private void addTab(int viewId, String tag, Fragment fragment) {
        tabTags.put(viewId, tag);
        tabFragments.put(viewId, fragment);
        findViewById(viewId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views that aren't registered tabs get null and are ignored.
        Fragment fragment = tabFragments.get(v.getId());
        if (fragment != null) {
            switchFragment(fragment, tabTags.get(v.getId()));
        }
    }

    /**
     * 切换显示的Fragment，已添加过的（同tag）直接显示，其余隐藏
     */
    public void switchFragment(Fragment f, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment the manager already has under this tag replaces the passed one, so an
        // instance is never added twice, e.g. a new HealthFragment from onCreate after a restore.
        Fragment added = fm.findFragmentByTag(tag);
        if (added != null) {
            f = added;
        }
        if (f != currentFragment) {
            FragmentTransaction transaction = fm.beginTransaction();
            // On the first switch nothing is known to be shown, so every tab fragment the manager
            // restored, other than f, is hidden; afterwards only the previous page needs hiding.
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            } else {
                for (int i = 0; i < tabTags.size(); i++) {
                    Fragment other = fm.findFragmentByTag(tabTags.valueAt(i));
                    if (other != null && other != f) {
                        transaction.hide(other);
                    }
                }
            }
            if (added != null) {
                transaction.show(f);
            } else {
                transaction.add(R.id.fl_main_content, f, tag);
            }
            // Allows switching even after the state was saved, as from onResume or a result, at
            // the cost that such a change may be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
            currentFragment = f;
        }
        // Runs even when no transaction was needed, painting the tab whose tag equals tag blue and
        // the rest black.
        for (int i = 0; i < tabTags.size(); i++) {
            TextView tvTab = (TextView) findViewById(tabTags.keyAt(i));
            tvTab.setTextColor(ContextCompat.getColor(this,
                    tag.equals(tabTags.valueAt(i)) ? R.color.blue_text : R.color.black_txt));
        }
    }

    /**
     * 当前用户已切换：首页重新加载该用户
     */
    public void switchUser() {
        if (homeFragment != null) {
            homeFragment.initUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // globalType holds marker strings; removing each marker once handled makes the jump happen
        // only on the first resume after it was set.
        if (GlobalInfo.globalType.contains(GlobalInfo.GT_HOME)) {
            GlobalInfo.globalType = GlobalInfo.globalType.replace(GlobalInfo.GT_HOME, "");
            switchFragment(homeFragment, "homeFragment");
            switchUser();
        }
        // after an exam the report tab shows (and refreshes on #c); #d marks a new report on its label
        if (GlobalInfo.globalType.contains(GlobalInfo.GT_TESTED)) {
            GlobalInfo.globalType = GlobalInfo.globalType.replace(GlobalInfo.GT_TESTED, "");
            // The report label below is refreshed on every resume, and its new-report marker is
            // not removed here.
            switchFragment(tabFragments.get(R.id.tv_tab_report), "reportFragment");
        }
        ((TextView) findViewById(R.id.tv_tab_report)).setText(GlobalInfo.globalType.contains(GlobalInfo.GT_REPORT_NEW)
                ? getString(R.string.main_tab_report_new) : getString(R.string.report));
    }
}
