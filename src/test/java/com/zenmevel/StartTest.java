/*
 * Runs the app's launch screen under Robolectric and checks which screen it opens next, depending
 * on what is stored before it starts. The first-run test reads the splash's version and name
 * labels, collects the services the splash started, then pages through the guide to login. Every
 * other test first seeds the user database or the gesture storage, then calls splashAfterGuide,
 * which stores the version and first-open flags and starts the splash. The seeded state alone
 * decides the screen that next() expects.
 */
package com.zenmevel;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.zenmevel.activity.GestureVerifyActivity;
import com.zenmevel.activity.GuideActivity;
import com.zenmevel.activity.IDCardActivity;
import com.zenmevel.activity.LoginActivity;
import com.zenmevel.activity.SplashActivity;
import com.zenmevel.activity.WebviewNewActivity;
import com.zenmevel.bd.UserDBManager;
import com.zenmevel.model.User;
import com.zenmevel.service.BandProtectService;
import com.zenmevel.service.BandServer;
import com.zenmevel.util.SPUtil;
import com.zenmevel.widget.gestureLock.GestureStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

import static com.zenmevel.AppTestSupport.advance;
import static com.zenmevel.AppTestSupport.next;
import static com.zenmevel.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * Every preference, push and shadow call in this class goes through this one application, so
     * values written by one step are seen by the next.
     */
    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunShowsVersionStartsTheBandServicesAndGoesThroughTheGuideToLogin() {
        SplashActivity splash = start(SplashActivity.class);
        assertEquals("V2.3.2", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("智慧杏林", ((TextView) splash.findViewById(R.id.tv_app_name)).getText().toString());
        Set<String> services = new HashSet<>();
        ShadowApplication shadowApp = shadowOf(app());
        // getNextStartedService removes each intent it returns and gives null once none are left,
        // so the loop empties the queue. The set ignores start order and merges repeated starts.
        for (Intent i = shadowApp.getNextStartedService(); i != null; i = shadowApp.getNextStartedService()) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.contains(BandServer.class.getName()));
        assertTrue(services.contains(BandProtectService.class.getName()));

        advance(2000);
        assertFalse(PushAgent.getInstance(app()).getRegistrationId().isEmpty());
        GuideActivity guide = next(splash, GuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.vp_guide);
        // Passing false jumps straight to the last guide page, with no scroll animation to wait
        // for.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        advance(0);
        // The pager can hold several page views as children, and each one is searched. Only a
        // button that is visible gets clicked.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.btn_experience);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        // The default of true is returned while the key is unset, so this passes only once the
        // guide has stored false.
        assertFalse((Boolean) SPUtil.get(app(), "first_open_app", true));
        next(guide, LoginActivity.class);
    }

    /**
     * Setting first_open_app to false, with version 26, is what the tests below need for the
     * splash to skip the guide.
     */
    private SplashActivity splashAfterGuide() {
        SPUtil.put(app(), "version", 26);
        SPUtil.put(app(), "first_open_app", false);
        SplashActivity splash = start(SplashActivity.class);
        advance(2000);
        return splash;
    }

    /**
     * Setting main to 1 marks the stored user as the main user. Passing a null idcard is the case
     * that leads to IDCardActivity.
     */
    private void storeMainUser(String idcard) {
        User user = new User();
        user.setId("10001");
        user.setIdcard(idcard);
        user.setMain(1);
        UserDBManager.addUser(user);
    }

    @Test
    public void loggedOutGoesToLogin() {
        next(splashAfterGuide(), LoginActivity.class);
    }

    @Test
    public void loggedInWithoutIdCardGoesToTheIdCardCheck() {
        storeMainUser(null);
        next(splashAfterGuide(), IDCardActivity.class);
    }

    @Test
    public void savedGestureAsksForItBeforeHome() {
        storeMainUser("110101199003077777");
        GestureStorage.saveGesturePassword(app(), "12369");
        next(splashAfterGuide(), GestureVerifyActivity.class);
    }

    @Test
    public void loggedInWithIdCardAndNoGestureOpensTheH5Home() {
        storeMainUser("110101199003077777");
        next(splashAfterGuide(), WebviewNewActivity.class);
    }
}
