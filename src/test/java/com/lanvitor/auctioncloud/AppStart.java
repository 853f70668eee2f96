/*
 * Manual run that reports where the app lands on launch and makes no assertions, so it fails only
 * on exceptions. It builds the manifest's launcher activity, then advances the looper in 100 ms
 * steps until that activity starts another, for at most 15 seconds of wall time. That next screen
 * is built, its visible texts are printed depth-first, and its decor view is drawn in native
 * graphics mode into target/start.png.
 */
package com.lanvitor.auctioncloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): boots CloudApplication with the stand-in backend, opens the launcher activity from the manifest,
 * lets the splash's delay pass, prints the screen it reached with its visible texts and writes a PNG of it.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppTest.App.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(activityOf(launch), launch).setup().get();
        // The deadline is real time, while idleFor advances only the looper clock; if nothing
        // starts in time, the splash itself is reported.
        long deadline = System.currentTimeMillis() + 15000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(screen).getNextStartedActivity();
        }
        if (next != null) {
            // Only one hop is followed; a screen that in turn starts another is not chased.
            screen = Robolectric.buildActivity(activityOf(next), next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // The qualifiers give 360x640 dp at xhdpi's 2x density, a 720 by 1280 px screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolved against the working directory; the target folder must already
        // exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, and a null hint becomes "null", which the next
            // line filters out.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.isEmpty() && !"null".equals(shown)) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The activity class an intent names. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; an intent without one throws NullPointerException here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
