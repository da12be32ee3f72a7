/*
 * Drives the launch path as a single JUnit test under a custom Robolectric runner. The main looper
 * is idled by hand in polling rounds: first until SplashActivity records a started activity, then
 * for a fixed settling period on the screen built from that intent. The agreement is confirmed
 * only if a dialog is showing when the splash setup ends. The runner picks native graphics before
 * the sandbox is set up, and the PNG step runs only in that mode.
 */
package com.pelrevia.hpay.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrevia.hpay.R;
import com.pelrevia.hpay.activity.SplashActivity;
import com.pelrevia.hpay.server.HpayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The start (mvn -Pstart test): the host's part only. Starts the backend stand-in, launches
 * SplashActivity as the launcher would, accepts the first-start agreement, lets the app open its next
 * screen and prints that screen's visible texts; saves target/start.png where native graphics exists.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static class Runner extends RobolectricTestRunner {
        static {
            // The property is set in a static block so that it is in place before any test of this
            // runner starts.
            if (nativeGraphics()) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    static boolean nativeGraphics() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        // This maps the JVM's architecture names to the folder names the lookup uses: amd64
        // becomes x86_64, arm64 becomes aarch64, and others pass through unchanged.
        arch = arch.equals("amd64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch;
        // Native graphics is used only on Linux, and only when the library is found as a resource,
        // for example native/linux/x86_64/librobolectric-nativeruntime.so.
        return os.contains("linux") && StartApp.class.getClassLoader()
                .getResource("native/linux/" + arch + "/librobolectric-nativeruntime.so") != null;
    }

    @Test
    public void start() throws Exception {
        HpayServer server = HpayServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() runs create, start, post-create, resume and visible, so any dialog shown in
            // those callbacks already exists afterwards.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            // The result is null when no dialog was shown, and a dismissed dialog fails isShowing.
            Dialog agreement = ShadowDialog.getLatestDialog();
            if (agreement != null && agreement.isShowing()) {
                print("SplashActivity: agreement dialog", agreement.getWindow().getDecorView());
                // Clicking confirm runs ServiceDialog's handler, which dismisses the dialog and
                // then calls its listener.
                agreement.findViewById(R.id.service_confirm).performClick();
            }
            Intent next = null;
            // Polls for up to 100 rounds. Each round runs the main looper's queued work and then
            // sleeps 20 ms, which gives work on other threads time to post back. That is about 2 s
            // of sleeping at most.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity removes the intent it returns, so it is read once per
                // round until one appears.
                next = shadowOf(splash).getNextStartedActivity();
                Thread.sleep(20);
            }
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // 25 more rounds of idling and 20 ms sleeps, about 0.5 s, let the new screen finish
            // its posted and asynchronous loading before its texts are read.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = screen.getWindow().getDecorView();
            print(screen.getClass().getSimpleName(), root);
            if (nativeGraphics()) {
                // The decor view has a real size because setup() made it visible; the configured
                // 360 × 640 dp at xhdpi (2×) gives a 720 × 1280 px screen.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The path is relative, so the file lands under the working directory's target
                // folder.
                File png = new File("target/start.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + png.getAbsolutePath());
            }
        } finally {
            // The server is stopped even when a step throws.
            server.stop();
        }
    }

    private static void print(String title, View root) {
        System.out.println("=== " + title + " ===");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown checks this view and all its ancestors, so hidden subtrees are skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text is printed indented. An empty EditText prints its hint in brackets
            // instead, and other empty TextViews print nothing.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        // Children are visited depth-first in child order, so the lines come out in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
