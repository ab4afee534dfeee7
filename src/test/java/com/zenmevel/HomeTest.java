/*
 * Covers the start-up gesture lock, the H5 home page with its JavaScript bridge, and the native
 * home's message panel. Each test stores or logs in a main user first, because every screen here
 * reads that user. draw turns a list of lock points into one touch gesture and is reused by
 * MyTest. The H5 test stands in for the page by calling the web view client and the "app" bridge
 * object directly; advance(0) then runs the work those calls post to the main thread.
 */
package com.zenmevel;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tamic.jswebview.view.ProgressBarWebView;
import com.umeng.message.PushAgent;
import com.zenmevel.activity.GestureVerifyActivity;
import com.zenmevel.activity.LoginActivity;
import com.zenmevel.activity.MainActivity;
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.model.User;
import com.zenmevel.webview.AndroidJs;
import com.zenmevel.widget.gestureLock.GestureStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static com.zenmevel.AppTestSupport.advance;
import static com.zenmevel.AppTestSupport.next;
import static com.zenmevel.AppTestSupport.server;
import static com.zenmevel.AppTestSupport.start;
import static com.zenmevel.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gesture lock at start and the H5 home with its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /**
     * Writes a user flagged as the main user straight into the local user database, with no server
     * login, because the gesture lock and the H5 home both read the user from there.
     */
    private void storeMainUser() {
        User user = new User();
        user.setId("20001");
        user.setTelephone("13900139000");
        user.setIdcard("11010519491231002X");
        user.setMain(1);
        UserDBManager.addUser(user);
    }

    /** Draws a pattern over the 3x3 points (numbered 1..9) as a finger would. */
    static void draw(Activity activity, int... points) {
        // The lock view is the container's first child, and its children are the nine points in
        // order, so point n is child n - 1.
        ViewGroup container = activity.findViewById(R.id.gesture_container);
        ViewGroup lock = (ViewGroup) container.getChildAt(0);
        // Every event in the gesture shares one timestamp, since the lock reads where the finger
        // passes and not how fast it moves.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            View point = lock.getChildAt(points[i] - 1);
            // Touches each point at its centre, in the lock's own coordinates, so the hit always
            // lands inside the point. A point at left 0 and width 100 is touched at x = 50.
            float x = point.getLeft() + point.getWidth() / 2f;
            float y = point.getTop() + point.getHeight() / 2f;
            // The first point opens the gesture with ACTION_DOWN and every later point continues
            // it with ACTION_MOVE. An empty points array sends no events at all.
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // ACTION_UP is sent at the last point's position, which ends the gesture and makes the
            // lock check the pattern.
            if (i == points.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void gestureUnlockOpensHomeOnlyWithTheSavedPattern() {
        storeMainUser();
        // The saved pattern 1-2-3-6-9 runs along the top row and then down the right column.
        GestureStorage.saveGesturePassword(RuntimeEnvironment.getApplication(), "12369");
        GestureVerifyActivity lock = start(GestureVerifyActivity.class);

        // 1-2-3-5 is wrong, so the lock shows its error tip, stays open and starts nothing.
        draw(lock, 1, 2, 3, 5);
        assertEquals(lock.getString(R.string.gesture_verify_error),
                ((TextView) lock.findViewById(R.id.text_tip)).getText().toString());
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());

        // Lets 1.3 s of the lock's scheduled work run after the failed try before the next draw,
        // so the second pattern is not drawn over the error state.
        advance(1300);
        draw(lock, 1, 2, 3, 6, 9);
        next(lock, WebviewNewActivity.class);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void h5HomeLoadsTheLocalPageInjectsTheUserAndAnswersTheBridge() {
        storeMainUser();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), WebviewNewActivity.class);
        // The URL comes from the zenmevel.server system property set for the test run, and the
        // page route follows the '#'.
        home.putExtra("data_url", System.getProperty("zenmevel.server") + "app/#/patient/patient_home");
        // With is_tilte false, the screen hides its native title bar, which the assertion on
        // rl_title checks.
        home.putExtra("is_tilte", false);
        WebviewNewActivity activity = Robolectric.buildActivity(WebviewNewActivity.class, home).setup().get();
        WebView web = ((ProgressBarWebView) activity.findViewById(R.id.webview)).getWebView();
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(System.getProperty("zenmevel.server") + "app/#/patient/patient_home", shadowWeb.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_title).getVisibility());

        // The shadow web view never loads pages, so the page-finished callback is called by hand;
        // it answers by loading a javascript: URL that passes the stored user's JSON to appCallJs.
        shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
        assertTrue(shadowWeb.getLastLoadedUrl().startsWith("javascript:appCallJs("));
        assertTrue(shadowWeb.getLastLoadedUrl().contains("\"id\":\"20001\""));

        // The bridge object registered under the name "app" is called directly here, as the page's
        // script would call it.
        AndroidJs app = (AndroidJs) shadowWeb.getJavascriptInterface("app");
        // onDevice answers the page by loading a javascript: call carrying the push service's
        // registration id; advance(0) runs the posted task that loads it.
        app.onDevice();
        advance(0);
        assertEquals("javascript:appCallJsDevice('" + PushAgent.getInstance(activity).getRegistrationId() + "')",
                shadowWeb.getLastLoadedUrl());
        app.toMain();
        advance(0);
        next(activity, MainActivity.class);

        // Logging off clears the main user both in memory and in the local database, opens the
        // login screen and finishes the H5 home.
        app.logoff();
        advance(0);
        assertNull(GlobalInfo.getMainUser().getId());
        assertNull(UserDBManager.queryMainUser().getId());
        next(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeHomeShowsTheCurrentUserAndTheDoctorsLatestMessage() {
        AccountTest.login("13900139001");
        String id = GlobalInfo.getMainUser().getId();
        // Adds a server message from a doctor to this user; the home fetches it in the background,
        // so its text is waited for before the title is checked.
        server().addMessage(id, "王医生", "血压偏高，请复查", 0, "");
        MainActivity main = start(MainActivity.class);
        TextView message = main.findViewById(R.id.tv_home_msg_content);
        waitUntil(() -> "血压偏高，请复查".equals(message.getText().toString()));
        assertEquals("王医生", ((TextView) main.findViewById(R.id.tv_home_msg_title)).getText().toString());
    }
}
