package com.example.bmpdraw;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.Robolectric;

/** Test helper: starts the app as its launcher does and drives the painting view as a user would. */
class TestApp {
    org.robolectric.android.controller.ActivityController<MainActivity> ctl;
    MainActivity act;
    MainActivity.CustomDrawView view;
    /** Other painting views (the brush editor's preview) whose render threads idle() runs too. */
    java.util.List<MainActivity.CustomDrawView> others = new java.util.ArrayList<>();

    /** MainActivity started behind the expiry notice, with the surface created. */
    static TestApp start() throws InterruptedException {
        TestApp app = new TestApp();
        app.ctl = Robolectric.buildActivity(MainActivity.class).setup();
        app.act = app.ctl.get();
        app.view = app.act.m_view;
        app.surface(app.view);
        return app;
    }

    /** What Android does once a painting view's surface exists. */
    void surface(MainActivity.CustomDrawView v) throws InterruptedException {
        for (int i = 0; i < 200 && v.m_hander == null; i++) Thread.sleep(10);
        if (v != view) others.add(v);
        v.surfaceCreated(v.getHolder());
        idle();
    }

    /** Runs what the main thread and the render threads have queued, until both are quiet. */
    void idle() {
        for (int i = 0; i < 6; i++) {
            if (view.m_hander != null) shadowOf(view.m_hander.getLooper()).idle();
            // a closed editor's preview has ended its render thread
            for (MainActivity.CustomDrawView v : others) if (v.isAttachedToWindow()) shadowOf(v.m_hander.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** One finger press, moves and release along the given screen points (x0, y0, x1, y1, ...). */
    void drag(float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    Bitmap layer() {
        return view.m_layers.get(view.m_curLayer).bmp;
    }

    /** Alpha of the current layer at a screen point (the painting starts unmoved, 1:1 at the bottom-left). */
    int alphaAt(float sx, float sy) {
        return Color.alpha(pixelAt(sx, sy));
    }

    int pixelAt(float sx, float sy) {
        Bitmap b = layer();
        int x = (int) sx, y = (int) (b.getHeight() - (view.getHeight() - sy));
        return b.getPixel(x, y);
    }

    /** The first view under root showing this text (a button's caption). */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps a tool of the tool column by its name (ToolClass.str). */
    void tool(String name) {
        for (ToolClass t : act.m_toolsList) if (t.str.equals(name)) t.button.performClick();
        idle();
    }

    /** Taps a view as a user would and lets the app answer. */
    void click(View b) {
        org.junit.Assert.assertTrue(b.performClick());
        idle();
    }

    /** Writes a one-colour PNG of this size, as a picture in the phone's gallery. */
    static java.io.File picture(java.io.File f, int w, int h, int color) throws java.io.IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The gallery the app started answers with this picture; returns the request code. */
    int pick(java.io.File pic) {
        return pick(android.net.Uri.fromFile(pic));
    }

    int pick(android.net.Uri picked) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(r.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(picked));
        return r.requestCode;
    }

    /** The system menu's button with the given text. */
    android.widget.Button sysButton(int text) {
        tool("sys");
        View b = byText(act.m_frame, act.getString(text));
        org.junit.Assert.assertTrue(b instanceof android.widget.Button);
        return (android.widget.Button) b;
    }
}
