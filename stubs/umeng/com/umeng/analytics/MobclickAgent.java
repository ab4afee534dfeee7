// Stand-in for the Umeng analytics SDK (not served by any registry): counts the sessions and keeps
// the pages the app reports, so a run can see them.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static int resumeCount;
    private static int pauseCount;
    private static String resumedContext;
    private static String currentPage;
    private static String lastPage;

    public static synchronized void onResume(Context context) {
        resumeCount++;
        resumedContext = context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        pauseCount++;
        if (context.getClass().getName().equals(resumedContext)) {
            resumedContext = null;
        }
    }

    public static synchronized void onPageStart(String page) {
        currentPage = page;
        lastPage = page;
    }

    public static synchronized void onPageEnd(String page) {
        if (page.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static synchronized int getResumeCount() {
        return resumeCount;
    }

    public static synchronized int getPauseCount() {
        return pauseCount;
    }

    /** Class name of the activity between onResume and onPause, or null. */
    public static synchronized String getResumedContext() {
        return resumedContext;
    }

    /** Page between onPageStart and onPageEnd, or null. */
    public static synchronized String getCurrentPage() {
        return currentPage;
    }

    public static synchronized String getLastPage() {
        return lastPage;
    }
}
