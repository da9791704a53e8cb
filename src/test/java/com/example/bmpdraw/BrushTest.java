/*
 * These Robolectric tests drive the brush editor and the drawing view with synthetic touches, then
 * check the pixels that result. Each test starts a fresh TestApp. It either opens the editor from
 * the draw tool's brush list or sets the view's brush fields directly, then paints with finger
 * drags or with stylus(), which sends a down, any moves and an up at one fixed pressure. Results
 * come from composed bitmaps or from layer pixels. Every touch sequence is followed by an idle, so
 * queued work has run before any pixel is read.
 */
package com.example.bmpdraw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

    @Test
    public void editorSettingsChangeThePreviewAndSaveKeepsThem() throws Exception {
        TestApp app = TestApp.start();
        app.tool("draw"); // the selected draw tool opens the brush list
        ToolView entry = find(app.act.m_frame, "default");
        entry.performClick(); // the selected brush opens the editor
        app.idle();
        RelativeLayout dlg = app.act.m_frame.findViewById(R.id.editDlg);
        MainActivity.CustomDrawView preview = (MainActivity.CustomDrawView) ((LinearLayout) dlg.findViewById(R.id.showDraw)).getChildAt(0);
        app.surface(preview);
        Bitmap first = preview.compose();
        // Comparing against blank(), a bitmap of the background colour alone, shows that the
        // preview already paints a sample stroke when the editor opens.
        assertFalse(first.sameAs(blank(preview)));

        Spinner shapeType = null;
        LinearLayout items = dlg.findViewById(R.id.itemList);
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            // The shape-type spinner is told apart from the other spinners by having exactly two
            // entries, and the null check keeps the first such spinner. If none has two entries,
            // shapeType stays null and the setSelection call below throws.
            if (v instanceof Spinner && shapeType == null && ((Spinner) v).getCount() == 2) shapeType = (Spinner) v;
        }
        // A positive result from canScrollVertically(1) on the list's parent means the sliders are
        // taller than the visible area.
        assertTrue(((View) items.getParent()).canScrollVertically(1)); // the list scrolls to its last slider
        slide(app, dlg, "shapeScale");
        // Dragged to nine tenths of its track, the shapeScale slider must give 1.8 in the
        // preview's m_shapeScale.
        assertEquals(1.8f, preview.m_shapeScale, 0.01f);
        Bitmap second = preview.compose();
        // Each change is compared with the bitmap just before it, not with the first one, so every
        // step has to alter the preview on its own.
        assertFalse(second.sameAs(first));
        shapeType.setSelection(1);
        app.idle();
        assertEquals(1, preview.m_shapeType);
        assertFalse(preview.compose().sameAs(second));

        // a tap on a slider's pressure toggle, beside its knob, flips it and leaves the value
        InfoGroup alpha = null;
        for (int i = 0; i < items.getChildCount(); i++)
            if (items.getChildAt(i) instanceof InfoGroup && "alpha".equals(((InfoGroup) items.getChildAt(i)).m_id)) alpha = (InfoGroup) items.getChildAt(i);
        int use = alpha.m_UsePressure;
        // The tap position below is read from rects[1], so the slider is drawn once into a
        // throwaway bitmap first.
        alpha.draw(new android.graphics.Canvas(Bitmap.createBitmap(alpha.getWidth(), alpha.getHeight(), Bitmap.Config.ARGB_8888))); // as shown
        // m_pos[1] is the knob's fraction of the width, the same value slide() multiplies by the
        // width to put its down event on the knob. The tap lands 2 px inside the right edge of
        // rects[1] and a quarter of the way down.
        float value = alpha.m_pos[1], x = alpha.rects[1].right - 2, y = alpha.getHeight() / 4f;
        assertTrue(Math.abs(x / alpha.getWidth() - value) < 0.2f); // near enough to pick the knob
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) alpha.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // 1 - use turns 0 into 1 and 1 into 0, so this expects the flag to hold only 0 or 1.
        assertEquals(1 - use, alpha.m_UsePressure);
        // The tiny tolerance means the tap must not move the knob at all.
        assertEquals(value, alpha.m_pos[1], 0.0001f);

        dlg.findViewById(R.id.buttonSave).performClick();
        app.idle();
        // Save writes info.dat into the brush's own folder under lib/, here lib/default in the
        // app's files directory.
        assertTrue(new java.io.File(app.act.getFilesDir(), "lib/default/info.dat").exists());
        // The edited values also reach the main drawing view, not only the preview.
        assertEquals(1.8f, app.view.m_shapeScale, 0.01f);
        assertEquals(1, app.view.m_shapeType);
        // the closed editor's preview ends its two threads
        Thread render = preview.m_hander.getLooper().getThread();
        render.join(2000);
        preview.m_drawThread.join(2000);
        assertFalse(render.isAlive() || preview.m_drawThread.isAlive());
    }

    @Test
    public void importedColourGrainTintsTheStroke() throws Exception {
        TestApp app = TestApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 64 × 64 picture filled entirely with red, so any tint it gives raises red above green.
        File pic = TestApp.picture(new File(app.act.getCacheDir(), "red.png"), 64, 64, Color.RED);
        app.tool("draw");
        app.click(find(app.act.m_frame, "default"));
        RelativeLayout dlg = app.act.m_frame.findViewById(R.id.editDlg);
        MainActivity.CustomDrawView preview = (MainActivity.CustomDrawView) ((LinearLayout) dlg.findViewById(R.id.showDraw)).getChildAt(0);
        app.surface(preview);

        // blend tab, colour grain, New: the gallery's picture comes back to the activity (106)
        app.click(TestApp.byText(dlg, app.act.getString(R.string.blend)));
        slide(app, dlg, "colorRate");
        // The baseline is the preview's redness with the colour-grain slider moved but no picture
        // chosen yet.
        int grey = redness(preview.compose());
        app.click(dlg.findViewById(R.id.buttonBlend));
        View picker = app.act.m_frame.findViewById(R.id.imageDlg);
        app.click(picker.findViewById(R.id.button60));
        app.pick(pic);
        ViewGroup list = picker.findViewById(R.id.imageList);
        // The last child of the image list is taken to be the picture that was just picked.
        app.click(list.getChildAt(list.getChildCount() - 1));
        // The margin of 10 requires a clear red shift, not noise.
        assertTrue(redness(preview.compose()) > grey + 10);
    }

    /** Drags the knob of the editor's slider with this id to nine tenths. */
    private static void slide(TestApp app, View dlg, String id) {
        LinearLayout items = dlg.findViewById(R.id.itemList);
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            if (!(v instanceof InfoGroup) || !id.equals(((InfoGroup) v).m_id)) continue;
            long t = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                // The down event lands on the knob's current spot, m_pos[1] × width. The move and
                // the up go to 0.9 × width, all at y = 10 with one shared timestamp. Every slider
                // whose id matches gets the drag; if none matches, only the idle happens.
                MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() * (action == MotionEvent.ACTION_DOWN ? ((InfoGroup) v).m_pos[1] : 0.9f), 10, 0);
                v.dispatchTouchEvent(e);
            }
        }
        app.idle();
    }

    /** The most red stands above green anywhere in the picture. */
    private static int redness(Bitmap b) {
        // The start value is -255, the lowest red minus green can be (0 − 255), so the first pixel
        // always replaces it. A pure red pixel scores 255 and a grey one scores 0.
        int most = -255;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) most = Math.max(most, Color.red(b.getPixel(x, y)) - Color.green(b.getPixel(x, y)));
        return most;
    }

    @Test
    public void blendCarriesTheColourAlongTheStroke() throws Exception {
        TestApp app = TestApp.start();
        // This leaves a vertical green bar at x = 100 for the later strokes to cross.
        app.drag(100, 100, 100, 300); // the default green, top to bottom
        app.view.m_color = Color.BLUE;
        app.view.m_blendRate = 0;
        app.drag(40, 200, 160, 200, 250, 200);
        // With m_blendRate at 0, the blue stroke picks up no green, so past the bar at x = 230
        // green is exactly 0.
        assertEquals(0, Color.green(app.pixelAt(230, 200)));
        app.view.m_blendRate = 0.5f;
        app.drag(40, 400, 100, 400);
        app.drag(40, 250, 160, 250, 250, 250);
        // At rate 0.5, green picked up on the bar is carried on to x = 230, past the bar.
        assertTrue(Color.green(app.pixelAt(230, 250)) > 20);
        // reset colour (auto colour): the next stroke starts from the brush colour again
        app.drag(40, 60, 80, 60);
        // Auto colour is on by default, since the test turns it off only below. So this stroke,
        // far from the bar, starts pure blue again.
        assertEquals(0, Color.green(app.pixelAt(60, 60)));
        // without it the colour picked up stays with the brush
        app.view.m_autoColor = 0;
        app.drag(40, 250, 160, 250, 250, 250);
        app.drag(40, 30, 80, 30);
        // With m_autoColor at 0, the green taken up by the previous stroke is still on the brush
        // for this stroke far from the bar.
        assertTrue(Color.green(app.pixelAt(60, 30)) > 20);
    }

    @Test
    public void pressureRunsSizeAndOpacityFromStartToValue() throws Exception {
        TestApp app = TestApp.start();
        app.view.m_size = 40;
        app.view.m_sizeStart = 4;
        app.view.m_sizeUsePressure = 1;
        app.view.m_alpha = 1;
        app.view.m_alphaStart = 0.2f;
        app.view.m_alphaUsePressure = 1;
        // Pressure 0.1 goes along y = 100 and pressure 1 along y = 300. If size runs linearly from
        // m_sizeStart to m_size, the widths are 4 + 0.1 × (40 − 4) = 7.6 px and 40 px.
        stylus(app, 0.1f, 40, 100, 200, 100);
        stylus(app, 1f, 40, 300, 200, 300);
        int light = app.alphaAt(120, 100), full = app.alphaAt(120, 300);
        assertTrue(light > 0 && light < full);
        // A point 8 px off the centre line lies outside a line about 7.6 px wide.
        assertEquals(0, app.alphaAt(120, 100 + 8)); // a thin line: about 7 px across
        assertTrue(app.alphaAt(120, 300 + 15) > 0); // a wide one: 40 px
    }

    @Test
    public void tiledStrokesDoNotBuildUpWhereRepeatDoes() throws Exception {
        TestApp app = TestApp.start();
        app.view.m_renderType = 0;
        // Under type 0 this drag goes over y = 200 twice. It must come out within 2 alpha levels
        // of the single pass at y = 300.
        app.drag(50, 200, 150, 200, 50, 200, 150, 200);
        app.drag(50, 300, 150, 300);
        assertEquals(app.alphaAt(100, 300), app.alphaAt(100, 200), 2);
        app.view.m_renderType = 1;
        app.drag(50, 400, 150, 400);
        // Under type 1, even a single pass comes out more than 20 alpha levels denser than the
        // type-0 pass.
        assertTrue(app.alphaAt(100, 400) > app.alphaAt(100, 300) + 20);
    }

    @Test
    public void maskPaintTypeKeepsTransparency() throws Exception {
        TestApp app = TestApp.start();
        app.drag(100, 100, 100, 300);
        int under = app.pixelAt(100, 200);
        app.view.m_paintType = 1;
        app.view.m_color = Color.RED;
        app.drag(40, 200, 160, 200);
        int over = app.pixelAt(100, 200);
        // Paint type 1 keeps the alpha already on the layer. Red rises and green falls where the
        // stroke crosses the green bar.
        assertEquals(Color.alpha(under), Color.alpha(over));
        assertTrue(Color.red(over) > 60 && Color.green(over) < Color.green(under));
        // At x = 150, beside the bar, the layer was empty, and a paint-type-1 stroke leaves it
        // empty.
        assertEquals(0, app.alphaAt(150, 200));
    }

    @Test
    public void bundledVariantsPaintDifferently() throws Exception {
        TestApp app = TestApp.start();
        Bitmap plain = strokesWith(app, "default");
        Bitmap oil = strokesWith(app, "扩展/油画或水彩/default");
        assertFalse(oil.sameAs(plain));
        // Each bundled variant folder must differ from both the plain brush and the base variant
        // under 扩展.
        for (String v : new String[]{"油画或水彩(混色)", "油画或水彩(混色不洗笔)", "油画或水彩(双色)", "油画或水彩(通透)"}) {
            Bitmap b = strokesWith(app, "扩展/" + v + "/default");
            assertFalse(v, b.sameAs(oil));
            assertFalse(v, b.sameAs(plain));
        }
        // These two variants must also differ from each other.
        assertFalse(strokesWith(app, "扩展/油画或水彩(混色)/default").sameAs(strokesWith(app, "扩展/油画或水彩(混色不洗笔)/default")));
    }

    /** A blue bar, a half-pressure stroke across it and one more away from it, with the given brush. */
    private static Bitmap strokesWith(TestApp app, String brush) {
        app.view.m_color = Color.RED;
        // The brush is loaded by its path under lib/, after the colour is set, and then the queue
        // is idled.
        app.view.load(brush, 0);
        app.idle();
        app.layer().eraseColor(Color.TRANSPARENT);
        app.layer().eraseColor(Color.TRANSPARENT);
        // A 40-pixel-wide blue bar from x = 90 to 130 over the full height gives colour-blending
        // brushes something to pick up.
        new android.graphics.Canvas(app.layer()).drawRect(90, 0, 130, 470, paint(Color.BLUE));
        stylus(app, 0.4f, 40, 200, 160, 200, 250, 200);
        stylus(app, 0.4f, 40, 350, 100, 350);
        // A copy is returned because the next call erases and repaints this same layer.
        return app.layer().copy(Bitmap.Config.ARGB_8888, false);
    }

    private static android.graphics.Paint paint(int c) {
        android.graphics.Paint p = new android.graphics.Paint();
        p.setColor(c);
        return p;
    }

    private static void stylus(TestApp app, float pressure, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
            pp.toolType = MotionEvent.TOOL_TYPE_STYLUS;
            MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
            pc.x = xy[i];
            pc.y = xy[i + 1];
            pc.pressure = pressure;
            // The first pair becomes DOWN, the last UP and any between MOVE. With just one pair,
            // only a DOWN is sent, because i == 0 is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // A single pointer marked as a stylus carries the given pressure. All events share
            // timestamp t.
            MotionEvent e = MotionEvent.obtain(t, t, action, 1, new MotionEvent.PointerProperties[]{pp}, new MotionEvent.PointerCoords[]{pc}, 0, 0, 1, 1, 0, 0, 0, 0);
            app.view.dispatchTouchEvent(e);
        }
        app.idle();
    }

    private static Bitmap blank(MainActivity.CustomDrawView v) {
        Bitmap b = Bitmap.createBitmap((int) v.m_width, (int) v.m_height, Bitmap.Config.ARGB_8888);
        // The reference colour is pixel (0, 0) of the background bitmap when there is one, else
        // m_mapColor.
        b.eraseColor(v.m_bgBmp != null ? v.m_bgBmp.getPixel(0, 0) : v.m_mapColor);
        return b;
    }

    private static ToolView find(View root, String path) {
        // A depth-first search that returns the first ToolView whose m_path matches, in child
        // order, or null if none does.
        if (root instanceof ToolView && path.equals(((ToolView) root).m_path)) return (ToolView) root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ToolView v = find(((android.view.ViewGroup) root).getChildAt(i), path);
                if (v != null) return v;
            }
        return null;
    }
}
