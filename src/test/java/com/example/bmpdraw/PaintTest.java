/*
 * Paints on MainActivity's view with synthetic touch events and checks the current layer's pixels,
 * the undo position, the map rectangle and the view's mode fields. Single-finger strokes go
 * through TestApp.drag, which dispatches the whole path before letting the threads run. The
 * two-finger gestures go through touch, which idles after every event so the render thread handles
 * each one in turn. Pixels are read back with pixelAt and alphaAt, which map a screen point to the
 * layer bitmap from its bottom edge.
 */
package com.example.bmpdraw;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintTest {

    @Test
    public void strokePaintsAlongThePathOnly() throws Exception {
        TestApp app = TestApp.start();
        assertEquals(1, app.view.m_layers.size());
        app.drag(50, 200, 100, 200, 150, 200, 200, 200);
        // The stroke runs along screen row 200 from x 50 to x 200, so x 120 lies on it. Its colour
        // must match m_color within 2 per channel.
        int c = app.pixelAt(120, 200);
        assertTrue(Color.alpha(c) > 0);
        assertEquals(Color.red(app.view.m_color), Color.red(c), 2);
        assertEquals(Color.green(app.view.m_color), Color.green(c), 2);
        assertEquals(Color.blue(app.view.m_color), Color.blue(c), 2);
        assertTrue(app.alphaAt(50, 200) > 0);
        assertTrue(app.alphaAt(200, 200) > 0);
        // A point 80 rows off the path and one 60 px past its end stay transparent, so paint stays
        // near the path.
        assertEquals(0, app.alphaAt(120, 120));
        assertEquals(0, app.alphaAt(260, 200));
        assertEquals(1, app.view.m_save_t);
    }

    @Test
    public void backUndoesAndNextRedoes() throws Exception {
        TestApp app = TestApp.start();
        app.drag(50, 200, 150, 200, 200, 200);
        app.drag(50, 300, 150, 300, 200, 300);
        // Each back removes the latest stroke still applied, and next re-applies the most recently
        // undone one.
        app.tool("back");
        assertTrue(app.alphaAt(120, 200) > 0);
        assertEquals(0, app.alphaAt(120, 300));
        app.tool("back");
        assertEquals(0, app.alphaAt(120, 200));
        app.tool("next");
        assertTrue(app.alphaAt(120, 200) > 0);
        assertEquals(0, app.alphaAt(120, 300));
        // a new stroke drops what could still be redone
        app.drag(50, 100, 150, 100);
        app.tool("next");
        assertEquals(0, app.alphaAt(120, 300));
    }

    @Test
    public void eyedropperTakesTheColourAndPicturePickTheImage() throws Exception {
        TestApp app = TestApp.start();
        app.drag(50, 200, 150, 200, 200, 200);
        int before = app.pixelAt(100, 200);
        app.tool("clear");
        // After the tool named clear, m_pickColor is 1, so the next tap reads a colour instead of
        // painting.
        assertEquals(1, app.view.m_pickColor);
        app.drag(100, 200);
        // The eyedropper reads the composed image, not the layer, at the bitmap row for screen y
        // 200, and stores the colour with alpha forced to 255. Picking happens once: m_pickColor
        // returns to 0 and the layer pixel is left unchanged.
        int painted = app.view.compose().getPixel(100, (int) app.view.m_height - (app.view.getHeight() - 200));
        assertEquals(painted | 0xff000000, app.view.m_color);
        assertEquals(0, app.view.m_pickColor);
        assertEquals(before, app.pixelAt(100, 200));
        // the swatch shows the picked colour
        assertEquals(app.view.m_color, ((android.graphics.drawable.ColorDrawable) app.act.m_colorView.getBackground()).getColor());

        // pickColor takes an image sample instead: after a tap, m_usePicture is 1 and
        // m_colorTemp's centre pixel matches the painted colour.
        app.tool("pickColor");
        app.drag(100, 200);
        assertEquals(1, app.view.m_usePicture);
        int mid = app.view.m_colorTemp.getPixel(app.view.m_colorTemp.getWidth() / 2, app.view.m_colorTemp.getHeight() / 2);
        assertEquals(painted | 0xff000000, mid, 0x030303);
        app.drag(50, 400, 150, 400);
        // The next stroke paints with that sampled colour; its red and blue are checked within 3.
        assertEquals(Color.red(mid), Color.red(app.pixelAt(100, 400)), 3);
        assertEquals(Color.blue(mid), Color.blue(app.pixelAt(100, 400)), 3);
    }

    @Test
    public void daubSmearsAndEErases() throws Exception {
        TestApp app = TestApp.start();
        app.drag(50, 200, 150, 200, 200, 200);
        app.tool("daub");
        // daub sets m_drawType 3. The point 40 rows below the stroke starts empty, so any colour
        // found there later came from the smear. Its green must stay within 15 of m_color's, red
        // below 15 and blue below green.
        assertEquals(3, app.view.m_drawType);
        assertEquals(0, app.alphaAt(130, 240));
        app.drag(130, 200, 130, 240, 130, 280, 130, 300);
        int smeared = app.pixelAt(130, 240);
        assertTrue(Color.alpha(smeared) > 0);
        assertEquals(Color.green(app.view.m_color), Color.green(smeared), 15);
        assertTrue(Color.red(smeared) < 15 && Color.blue(smeared) < Color.green(smeared));
        app.tool("e");
        // e sets m_drawType 5 and lowers the alpha of existing paint it is dragged over.
        assertEquals(5, app.view.m_drawType);
        int a = app.alphaAt(80, 200);
        app.drag(60, 200, 100, 200, 110, 200);
        assertTrue(app.alphaAt(80, 200) < a);
    }

    @Test
    public void twoFingersMoveTheCanvasAndATapUndoes() throws Exception {
        TestApp app = TestApp.start();
        app.drag(50, 200, 150, 200, 200, 200);
        // m_mapRect is copied before the gesture so the pan can be measured against it.
        float[] rect = app.view.m_mapRect.clone();
        long t = SystemClock.uptimeMillis();
        touch(app, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(app, t, MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 200, 100);
        // Both fingers move 5 px right and 3 px down per step over ten steps, 50 px and 30 px in
        // total, keeping their 100 px spacing.
        for (int i = 0; i <= 10; i++) touch(app, t, MotionEvent.ACTION_MOVE, 100 + 5 * i, 100 + 3 * i, 200 + 5 * i, 100 + 3 * i);
        // ACTION_POINTER_UP carries pointer index 0, so the first finger lifts first, and
        // ACTION_UP then reports the second finger at its final place.
        touch(app, t, MotionEvent.ACTION_POINTER_UP, 150, 130, 250, 130);
        touch(app, t, MotionEvent.ACTION_UP, 250, 130);
        app.idle();
        // panned right by 50 px and up the screen by 30 px, neither turned nor zoomed
        float scale = 2f / Math.max(app.view.getWidth(), app.view.getHeight());
        assertEquals(rect[0] + 50 * scale, app.view.m_mapRect[0], 0.01);
        assertEquals(rect[1] - 30 * scale, app.view.m_mapRect[1], 0.01);
        assertEquals(rect[2] - rect[0], app.view.m_mapRect[2] - app.view.m_mapRect[0], 0.01);
        // The pan changes m_mapRect, not the layer's pixels, so the stroke is still at its old
        // bitmap place.
        assertTrue(app.alphaAt(120, 200) > 0);
        // a two-finger tap undoes the last stroke
        touch(app, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(app, t, MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 200, 100);
        // No ACTION_MOVE comes between the second finger's down and the lifts, and this sequence
        // removes the stroke.
        touch(app, t, MotionEvent.ACTION_POINTER_UP, 100, 100, 200, 100);
        touch(app, t, MotionEvent.ACTION_UP, 200, 100);
        app.idle();
        assertEquals(0, app.alphaAt(120, 200));
        // also when the second finger lifts first
        Bitmap blank = Bitmap.createBitmap(app.layer().getWidth(), app.layer().getHeight(), Bitmap.Config.ARGB_8888);
        assertTrue(app.layer().sameAs(blank));
        for (int i = 0; i < 4; i++) { // at a hand's pace: the render thread takes each point before the next
            // One pointer on screen row 200, from x 50 to x 200 in steps of 50, with t used for
            // both the down time and the event time.
            app.view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50 + 50 * i, 200, 0));
            app.idle();
        }
        assertFalse(app.layer().sameAs(blank));
        touch(app, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(app, t, MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 200, 100);
        // ACTION_POINTER_2_UP lifts pointer index 1 first, the reverse of the tap above.
        touch(app, t, MotionEvent.ACTION_POINTER_2_UP, 100, 100, 200, 100);
        touch(app, t, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(app.layer().sameAs(blank));
    }

    @Test
    public void pinchKeepsThePointUnderTheFingers() throws Exception {
        TestApp app = TestApp.start();
        // w is the map width before the pinch. The fingers start 80 px apart around x, a quarter
        // of the way down the view.
        float w = app.view.m_mapRect[2] - app.view.m_mapRect[0];
        float x = app.view.getWidth() / 2f, y = app.view.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        // the first finger on the right, level with the second
        touch(app, t, MotionEvent.ACTION_DOWN, x + 40, y);
        touch(app, t, MotionEvent.ACTION_POINTER_2_DOWN, x + 40, y, x - 40, y);
        // Each step moves both fingers 5 px outward, so they end 160 px apart, twice their start,
        // and the map width doubles.
        for (int i = 0; i <= 8; i++) touch(app, t, MotionEvent.ACTION_MOVE, x + 40 + 5 * i, y, x - 40 - 5 * i, y);
        touch(app, t, MotionEvent.ACTION_POINTER_UP, x + 80, y, x - 80, y);
        touch(app, t, MotionEvent.ACTION_UP, x + 80, y);
        app.idle();
        assertEquals(2 * w, app.view.m_mapRect[2] - app.view.m_mapRect[0], 0.01);
        // A press and release with no move in between leaves one dab at that point.
        touch(app, t, MotionEvent.ACTION_DOWN, x, y);
        touch(app, t, MotionEvent.ACTION_UP, x, y);
        // a dab there lands on the row that was under the fingers; sideways the painting went
        // right with the first finger, by up to its 40 px (the pan follows that finger)
        Bitmap layer = app.layer();
        // The dab's centroid is averaged over every layer pixel with alpha above zero.
        float n = 0, sx = 0, sy = 0;
        for (int j = 0; j < layer.getHeight(); j++)
            for (int i = 0; i < layer.getWidth(); i++)
                if (Color.alpha(layer.getPixel(i, j)) > 0) { n++; sx += i; sy += j; }
        // Its row is compared with the bitmap row for screen y, measured from the bottom, within
        // 3.
        assertEquals(layer.getHeight() - (app.view.getHeight() - y), sy / n, 3);
        assertEquals(x - 20, sx / n, 20);
    }

    /**
     * Builds one MotionEvent with a pointer for each coordinate pair, ids counting up from 0, each
     * a finger at pressure 1. A trailing odd value is dropped by the integer division.
     */
    private static void touch(TestApp app, long t, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Down time and event time are both t; x and y precision are 1; meta state, button state,
        // device, edge flags, source and flags are all 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        app.view.dispatchTouchEvent(e);
        // The event goes back to the pool after dispatch, and idle then runs what it queued before
        // the next event is built.
        e.recycle();
        app.idle();
    }
}
