/*
 * Runs the app from its launcher intent, following each started activity screen by screen while
 * the fake server answers. For up to ten screens it builds the activity, lets the clock run,
 * prints the visible texts, saves a PNG, then moves to the next started intent.
 */
package com.zenmevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): the replacement server on loopback, the launcher intent, and the
 * host letting the app run. Each screen it reaches is printed with its visible texts and drawn to
 * target/screens/. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void run() throws Exception {
        // The server has to be started before the first screen makes a request.
        server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // Stops after ten screens or as soon as a screen starts no other activity.
        for (int n = 1; intent != null && n <= 10; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            advance(100);
            String name = n + "-" + activity.getClass().getSimpleName();
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + name);
            printTexts(root);
            // Bitmap.createBitmap rejects a width or height of 0, so each is raised to at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Five seconds of clock time let delayed starts run before the next intent is read.
            advance(5000);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("== the app waits for its user on the last screen");
    }

    private static void printTexts(View view) {
        // A view that isn't visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are printed depth first in child order, and empty ones are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
