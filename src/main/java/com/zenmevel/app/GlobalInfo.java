/*
 * Holds process-wide static state: the latest band connection string and two cached users. The
 * main user and the current user are loaded lazily from UserDBManager. The current user's id is
 * persisted through SPUtil under "current_id", so getCurrentUser can reload that user after the
 * cache is lost, and it falls back to the main user when no id is stored.
 */
package com.zenmevel.app;

import android.text.TextUtils;

import com.zenmevel.bd.UserDBManager;
import com.zenmevel.model.City;
import com.zenmevel.model.User;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.SPUtil;

public class GlobalInfo {

    //手环链接状态
    public static String BONG_CONNECTED = "CONNECTED";
    public static String BONG_CONNECTING = "CONNECTING";
    public static String BONG_CONNECTION_BREAK = "CONNECTION_BREAK";

    //手环链接状态
    public static String state;
    // 当前账号
    private static User currentUser = null;
    // 主账号
    private static User mainUser = null;

    /**************************************************************
     * 测试界面用变量<br>
     * <b>1、</b>GT_TESTED 测试结束<br>
     * <b>2、</b>GT_HOME 首页<br>
     * <b>3、</b>GT_REPORTLIST_REFRESH 健康评估页刷新<br>
     * <b>4、</b>GT_REPORT_NEW 体检详情页<br>
     */
    public static String GT_TESTED = "#a";
    public static String GT_HOME = "#b";
    public static String GT_REPORTLIST_REFRESH = "#c";
    public static String GT_REPORT_NEW = "#d";
    public static String globalType = "";
    public static String wxPayMsg = "";
    public static City city;

    public GlobalInfo() {
    }

    public static void initCurrentUser(User user) {
        if (user != null && user.getId() != null) {
            LogUtil.i("保存当前账号id-->" + user.getId());
            SPUtil.put(MyApplication.getApplication(), "current_id", user.getId());
            // A nonzero sport score from the user being replaced carries over. For example, a
            // cached score of 80 and a freshly queried user with 0 gives the new user 80.
            if (currentUser != null && currentUser.getSport_score() != 0)
                user.setSport_score(currentUser.getSport_score());
        }
        // A null or id-less user still replaces the cache but leaves the stored id unchanged.
        currentUser = user;
    }

    public static void initMainUser(User user) {
        mainUser = user;
    }

    public static User getCurrentUser() {
        String current_id = (String) SPUtil.get(MyApplication.getApplication(), "current_id", "");
        if (current_id == null || TextUtils.isEmpty(current_id)) {
            return getMainUser();
        }
        if (currentUser == null || currentUser.getId() == null || TextUtils.isEmpty(currentUser.getId())) {
            // If the query finds nothing, currentUser stays null and null is returned.
            initCurrentUser(UserDBManager.queryUser(current_id));
        }
        return currentUser;
    }

    public static boolean isMainUser() {
        // A current user without an id counts as not the main user.
        return (getCurrentUser().getId() != null) && (getCurrentUser().getId().equals(getMainUser().getId()));
    }

    public static User getMainUser() {
        if (mainUser == null || mainUser.getId() == null || TextUtils.isEmpty(mainUser.getId())) {
            initMainUser(UserDBManager.queryMainUser());
        }
        return mainUser;
    }
}
