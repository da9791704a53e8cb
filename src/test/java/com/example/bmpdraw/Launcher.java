package com.example.bmpdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric (its host here): does the host's part and no more. It builds
 * MainActivity, calls the painting view's surfaceCreated as Android would once the surface exists,
 * lets the main and render threads run, and writes the window to target/screen.png.
 * Not a test: surefire's default includes skip it; run it with
 * mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080 x 1920 phone
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.CustomDrawView view = activity.m_view;
        // The render thread creates m_hander on its own Looper; give it a moment to get there.
        for (int i = 0; i < 100 && view.m_hander == null; i++) Thread.sleep(20);
        view.surfaceCreated(view.getHolder());
        idle(view);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        decor.draw(canvas);

        // An open dialog (the trial-expiry notice) sits on top, centred over a dimmed window.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            d.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h * 9 / 10, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            canvas.drawColor(Color.argb(64, 0, 0, 0));
            canvas.save();
            canvas.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }

        File out = new File(System.getProperty("basedir", "."), "target/screen.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Launcher: wrote " + out.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    /** Runs what the main thread and the render thread have queued, a few rounds as they answer each other. */
    private static void idle(MainActivity.CustomDrawView view) {
        for (int i = 0; i < 5; i++) {
            if (view.m_hander != null) shadowOf(view.m_hander.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
