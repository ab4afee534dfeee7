package com.zenmevel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.MyApplication;
import com.zenmevel.service.BandServer;
import com.zenmevel.stub.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the replacement server on the port that the build's setting names, and
 * the host's part of running the app (binding its services, idling the main looper, following
 * started activities).
 */
public abstract class AppTestSupport {
    private static ReplacementServer server;
    private ServiceController<BandServer> bandServer;

    /** The system's part: the band service that Splash binds, and a clean slate of static users. */
    @Before
    public void hostApp() {
        GlobalInfo.initMainUser(null);
        GlobalInfo.initCurrentUser(null);
        bandServer = Robolectric.buildService(BandServer.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BandServer.class),
                bandServer.get().onBind(null));
    }

    @After
    public void stopServices() {
        bandServer.destroy();
        freshLocalBroadcasts();
    }

    /**
     * A fresh process per test: the support library keeps the first application that it saw, and the
     * receivers registered with it (a screen's that was never destroyed), in its LocalBroadcastManager.
     */
    static void freshLocalBroadcasts() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Binds the band service as the start does, so that the app holds it as MyApplication.bandServer. */
    public static void bindBandServer() {
        RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), BandServer.class),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        MyApplication.getApplication().bandServer = ((BandServer.MyBinder) service).getService();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, 0);
        waitUntil(() -> MyApplication.getApplication().bandServer != null);
    }

    /** The one replacement server of this JVM, on the address that the setting zenmevel.server names. */
    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.start(Integer.parseInt(
                        System.getProperty("zenmevel.server").replaceAll(".*:(\\d+)/$", "$1")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds; OkHttp answers arrive from other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's delayed work run, as the clock would. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The screen that the given one started, brought up as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** A finger drags across the view from one height to another in 16 px steps and lets go. */
    public static void drag(View view, float x, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        float y = fromY;
        while (y != toY) {
            y = fromY < toY ? Math.min(y + 16, toY) : Math.max(y - 16, toY);
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, toY, 0));
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
