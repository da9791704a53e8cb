package com.example.bmpdraw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Brush colours, brush library, system menu (clear, save as), brush import and rotation, each from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /** The two swatches open the ColorPicker; a drag on it picks, a second tap on the swatch commits. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone, so the picker gets its 650 x 650
    public void swatchesPickBrushAndSecondColour() throws Exception {
        TestApp app = TestApp.start();
        MainActivity.CustomDrawView v = app.view;
        ImageButton swatch = app.act.m_colorView;
        ViewGroup column = (ViewGroup) swatch.getParent();
        ImageButton swatch2 = (ImageButton) column.getChildAt(column.indexOfChild(swatch) + 1);
        int start = v.m_color;
        float[] other = v.m_otherColorDouble.clone();

        app.click(swatch);
        ColorPicker picker = v.m_colorPicker;
        assertNotNull(picker);
        assertSame(app.act.m_frame, picker.getParent());
        float[] hsv = new float[3];
        Color.colorToHSV(v.m_color, hsv);
        assertArrayEquals(hsv, picker.m_hsv, 0.01f);
        pick(app, picker, 0, 1); // straight below the ring's centre: hue 360 - 90
        int picked = Color.HSVToColor(new float[]{270, 0.75f, 0.75f});
        assertNotEquals(start, picked);
        assertEquals(picked, Color.HSVToColor(picker.m_hsv));
        app.click(swatch);
        assertNull(v.m_colorPicker);
        assertNull(picker.getParent());
        assertEquals(picked, v.m_color);
        // message 21: the render thread's colour follows, and the swatch shows it
        assertArrayEquals(new double[]{Color.red(picked), Color.green(picked), Color.blue(picked), 255}, v.m_colorDouble, 0.001);
        assertEquals(picked, ((ColorDrawable) swatch.getBackground()).getColor());
        assertArrayEquals(other, v.m_otherColorDouble, 0);

        // the second swatch: the same picker, its colour goes to m_otherColorDouble only
        app.click(swatch2);
        assertSame(picker, v.m_colorPicker);
        int shown = Color.HSVToColor(picker.m_hsv); // opens on the second colour
        assertEquals(other[0], Color.red(shown), 1);
        assertEquals(other[1], Color.green(shown), 1);
        assertEquals(other[2], Color.blue(shown), 1);
        pick(app, picker, -1, 0); // left of the centre: hue 180
        int picked2 = Color.HSVToColor(new float[]{180, 0.75f, 0.75f});
        app.click(swatch2);
        assertNull(v.m_colorPicker);
        assertEquals(Color.red(picked2), v.m_otherColorDouble[0], 0);
        assertEquals(Color.green(picked2), v.m_otherColorDouble[1], 0);
        assertEquals(Color.blue(picked2), v.m_otherColorDouble[2], 0);
        assertEquals(picked2, ((ColorDrawable) swatch2.getBackground()).getColor());
        assertEquals(picked, v.m_color);
        assertEquals(picked, ((ColorDrawable) swatch.getBackground()).getColor());

        // a press on the canvas also closes the open picker and takes its colour, without painting
        app.click(swatch);
        pick(app, picker, 0, -1); // above the centre: hue 90
        app.drag(100, 200);
        assertNull(v.m_colorPicker);
        assertEquals(Color.HSVToColor(new float[]{90, 0.75f, 0.75f}), v.m_color);
        assertEquals(0, app.alphaAt(100, 200));
    }

    /** The brush list's folders, back, selection saved to info.dat and restored, copy and delete. */
    @Test
    public void brushLibraryFoldersSelectRestoreCopyDelete() throws Exception {
        TestApp app = TestApp.start();
        String[] variants = {"油画或水彩", "油画或水彩(混色)", "油画或水彩(混色不洗笔)", "油画或水彩(双色)", "油画或水彩(通透)"};
        app.tool("draw"); // the selected draw tool opens the list at lib/
        View list = app.act.m_frame.findViewById(R.id.toolList);
        assertNotNull(list);
        assertEquals(set("default", "4196144040921338", "扩展"), paths(app));
        assertEquals(1, entry(app, "default").m_t);
        app.click(entry(app, "扩展"));
        assertEquals(set(variants), paths(app));
        app.click(entry(app, "油画或水彩(混色)"));
        assertEquals(set("default", "4196144040921338"), paths(app));
        app.click(list.findViewById(R.id.button5)); // back climbs one folder at a time
        assertEquals(set(variants), paths(app));
        app.click(list.findViewById(R.id.button5));
        assertEquals(set("default", "4196144040921338", "扩展"), paths(app));
        app.click(list.findViewById(R.id.button5)); // at lib/ it closes the list
        assertNull(app.act.m_frame.findViewById(R.id.toolList));

        String brush = "扩展/油画或水彩(混色)/default";
        app.tool("draw");
        app.click(entry(app, "扩展"));
        app.click(entry(app, "油画或水彩(混色)"));
        app.click(entry(app, "default"));
        assertEquals(brush, app.view.m_infoPath);
        assertEquals(0.65f, app.view.m_blendRate, 0.001f);
        assertEquals(1, entry(app, "default").m_t);
        assertEquals(0, entry(app, "4196144040921338").m_t);
        JSONObject saved = new JSONObject(read(new File(app.act.getFilesDir(), "info.dat")));
        assertEquals(brush, saved.getString("tool0"));

        // the next start restores the brush and opens its folder
        TestApp again = TestApp.start();
        assertEquals(brush, again.act.m_toolsList.get(2).info);
        assertEquals(brush, again.view.m_infoPath);
        assertEquals(0.65f, again.view.m_blendRate, 0.001f);
        again.tool("draw");
        assertEquals(set("default", "4196144040921338"), paths(again));
        assertEquals(1, entry(again, "default").m_t);

        // long press: copy (a new folder beside it), then delete the copy
        File folder = new File(again.act.getFilesDir(), "lib/扩展/油画或水彩(混色)");
        longPressItem(again, entry(again, "default"), 0);
        Set<String> now = paths(again);
        assertEquals(3, now.size());
        now.removeAll(set("default", "4196144040921338"));
        String copy = now.iterator().next();
        assertEquals(read(new File(folder, "default/info.dat")), read(new File(folder, copy + "/info.dat")));
        longPressItem(again, entry(again, copy), 2);
        assertFalse(new File(folder, copy).exists());
        assertEquals(set("default", "4196144040921338"), paths(again));
        assertTrue(new File(folder, "default/info.dat").exists());
    }

    /** A .brush in the external files folder and the bundled ones (with five variants) are unpacked at start. */
    @Test
    public void brushFilesAreUnpackedAtStart() throws Exception {
        File ext = RuntimeEnvironment.getApplication().getExternalFilesDir("");
        JSONObject info = new JSONObject(new String(asset("lib/default.brush", "info.dat"), StandardCharsets.UTF_8));
        info.put("name", "Imported").put("size", 77);
        byte[] infoBytes = info.toString().getBytes(StandardCharsets.UTF_8);
        Bitmap shape = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shape.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shape.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(ext, "imported.brush")))) {
            MainActivity.CustomDrawView.putStored(zip, "info.dat", infoBytes);
            MainActivity.CustomDrawView.putStored(zip, "Shape.png", png.toByteArray());
            MainActivity.CustomDrawView.putStored(zip, "../escape.dat", new byte[]{1, 2, 3}); // outside the brush's folder: skipped
        }
        // a streamed archive (sizes only after each entry's data) that holds a folder entry
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(ext, "streamed.brush")))) {
            zip.putNextEntry(new ZipEntry("QuickLook/"));
            zip.putNextEntry(new ZipEntry("QuickLook/Thumbnail.png"));
            zip.write(png.toByteArray());
            zip.putNextEntry(new ZipEntry("info.dat"));
            zip.write(infoBytes);
        }

        TestApp app = TestApp.start();
        File files = app.act.getFilesDir();
        assertArrayEquals(infoBytes, Files.readAllBytes(new File(files, "lib/imported/info.dat").toPath()));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(files, "lib/imported/Shape.png").toPath()));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(files, "images/shape/imported.brush_Shape.png").toPath()));
        assertFalse(new File(files, "lib/escape.dat").exists());
        assertArrayEquals(infoBytes, Files.readAllBytes(new File(files, "lib/streamed/info.dat").toPath()));
        // the imported brush is in the library and paints with its settings
        app.tool("draw");
        ToolView imported = entry(app, "imported");
        assertEquals("Imported", imported.m_id);
        app.click(imported);
        assertEquals("imported", app.view.m_infoPath);
        assertEquals(77, app.view.m_size, 0);

        // bundled brushes: as shipped, and five variants with their presets
        byte[] bundled = asset("lib/default.brush", "info.dat");
        assertArrayEquals(bundled, Files.readAllBytes(new File(files, "lib/default/info.dat").toPath()));
        assertTrue(new File(files, "lib/4196144040921338/info.dat").exists());
        // each with its icon, shown in the library
        byte[] icon = asset("lib/default.brush", "QuickLook/Thumbnail.png");
        assertArrayEquals(icon, Files.readAllBytes(new File(files, "lib/default/QuickLook/Thumbnail.png").toPath()));
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) entry(app, "default").getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeByteArray(icon, 0, icon.length).getPixel(32, 32), shown.getPixel(32, 32));
        // variant: blendRate, autoColor, pressuredColor, alphaUsePressure, pressuredShape
        Object[][] presets = {
                {"油画或水彩", 0.0, 1, 0, 0, 0},
                {"油画或水彩(混色)", 0.65, 1, 0, 0, 0},
                {"油画或水彩(混色不洗笔)", 0.65, 0, 0, 0, 0},
                {"油画或水彩(双色)", 0.0, 1, 1, 0, 0},
                {"油画或水彩(通透)", 0.0, 1, 0, 1, 2}};
        for (Object[] p : presets) {
            for (String b : new String[]{"default", "4196144040921338"}) {
                JSONObject js = new JSONObject(read(new File(files, "lib/扩展/" + p[0] + "/" + b + "/info.dat")));
                String at = p[0] + "/" + b;
                assertEquals(at, (double) p[1], js.getDouble("blendRate"), 0.001);
                assertEquals(at, p[2], js.getInt("autoColor"));
                assertEquals(at, p[3], js.getInt("pressuredColor"));
                assertEquals(at, p[4], js.getInt("alphaUsePressure"));
                assertEquals(at, p[5], js.getInt("pressuredShape"));
                assertEquals(at, 1, js.getInt("useHeightMap"));
                assertArrayEquals(at, asset("lib/" + b + ".brush", "QuickLook/Thumbnail.png"), Files.readAllBytes(new File(files, "lib/扩展/" + p[0] + "/" + b + "/QuickLook/Thumbnail.png").toPath()));
                assertEquals(at, 1.0, js.getDouble("alpha"), 0.001);
                assertEquals(at, new JSONObject(new String(asset("lib/" + b + ".brush", "info.dat"), StandardCharsets.UTF_8)).getString("name"), js.getString("name"));
            }
        }
    }

    /** Rotation refits m_mapRect to the display; the back key passes through, others are taken. */
    @Test
    public void rotationRefitsTheCanvasAndBackPassesThrough() throws Exception {
        TestApp app = TestApp.start();
        MainActivity.CustomDrawView v = app.view;
        float[] portrait = v.m_mapRect.clone();
        float w = v.m_width, h = v.m_height;

        RuntimeEnvironment.setQualifiers("+land");
        app.ctl.configurationChange(); // the activity handles rotation itself (configChanges)
        assertSame(app.act, app.ctl.get());
        app.idle();
        Point d = new Point();
        app.act.getDisplay().getSize(d);
        assertTrue(d.x > d.y);
        float[] r = v.m_mapRect;
        // landscape: 2 units span the display's width; the painting keeps its proportions, centred on the height
        assertEquals(-1, r[0], 1e-4);
        assertEquals(1, r[2], 1e-4);
        assertEquals(r[0], r[6], 1e-4);
        assertEquals(r[2], r[4], 1e-4);
        assertEquals(r[1], r[3], 1e-4);
        assertEquals(r[5], r[7], 1e-4);
        assertEquals(h / w, (r[5] - r[1]) / (r[2] - r[0]), 1e-4);
        assertEquals((float) d.y / d.x - 1, (r[1] + r[5]) / 2, 1e-4); // the screen runs from -1 to 2 * d.y / d.x - 1
        assertFalse(Arrays.equals(portrait, r));

        RuntimeEnvironment.setQualifiers("+port");
        app.ctl.configurationChange();
        app.idle();
        assertArrayEquals(portrait, v.m_mapRect, 1e-4f);

        assertFalse(app.act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(app.act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /** The system menu's Clear empties the painting; Save as writes a second painting file. */
    @Test
    public void systemMenuClearAndSaveAs() throws Exception {
        TestApp app = TestApp.start();
        MainActivity.CustomDrawView v = app.view;
        File files = app.act.getFilesDir();
        app.drag(50, 200, 150, 200, 200, 200);
        assertTrue(app.alphaAt(120, 200) > 0);
        app.click(app.sysButton(R.string.clear));
        assertNull(TestApp.byText(app.act.m_frame, app.act.getString(R.string.clear)));
        assertEquals(1, v.m_layers.size());
        int[] px = new int[app.layer().getWidth() * app.layer().getHeight()];
        app.layer().getPixels(px, 0, app.layer().getWidth(), 0, 0, app.layer().getWidth(), app.layer().getHeight());
        for (int c : px) assertEquals(0, Color.alpha(c));

        app.drag(50, 300, 150, 300);
        app.click(app.sysButton(R.string.save));
        String first = v.m_filePath;
        File firstFile = new File(files, first + ".image");
        assertTrue(firstFile.exists());
        byte[] firstBytes = Files.readAllBytes(firstFile.toPath());
        app.drag(50, 100, 150, 100);
        assertEquals(1, v.m_save_t);
        app.click(app.sysButton(R.string.save_as));
        assertNotEquals(first, v.m_filePath);
        assertTrue(v.m_filePath.matches("file\\d+"));
        File second = new File(files, v.m_filePath + ".image");
        assertTrue(second.exists());
        assertEquals(0, v.m_save_t);
        assertArrayEquals(firstBytes, Files.readAllBytes(firstFile.toPath()));
        assertFalse(Arrays.equals(firstBytes, Files.readAllBytes(second.toPath())));
    }

    // ---- helpers ----

    /** A user's drag on the picker: along the hue ring to the side (dx, dy) of its centre, then in the square to (0.75, 0.75). */
    private static void pick(TestApp app, ColorPicker p, float dx, float dy) {
        float w = p.getWidth(), c = w / 2, trim = (int) (w / 10 * 2.7f), side = w - 2 * trim;
        assertTrue(w > 0);
        long t = SystemClock.uptimeMillis();
        touch(p, t, MotionEvent.ACTION_DOWN, c + c * 0.85f, c);
        touch(p, t, MotionEvent.ACTION_MOVE, c + c * 0.6f, c + c * 0.6f);
        touch(p, t, MotionEvent.ACTION_UP, c + c * 0.85f * dx, c + c * 0.85f * dy);
        touch(p, t, MotionEvent.ACTION_DOWN, c, c);
        touch(p, t, MotionEvent.ACTION_UP, trim + 0.75f * side, trim + 0.25f * side);
        app.idle();
    }

    private static void touch(View v, long t, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Long press on a brush entry and the dialog's item (0 copy, 1 export, 2 delete). */
    private static void longPressItem(TestApp app, View entry, int item) {
        assertTrue(entry.performLongClick());
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(dlg).getItems().length);
        shadowOf(dlg).clickOnItem(item);
        app.idle();
    }

    /** The entries of the open brush list. */
    private static List<ToolView> entries(TestApp app) {
        List<ToolView> out = new ArrayList<>();
        collect(app.act.m_frame.findViewById(R.id.toolList), out);
        return out;
    }

    private static void collect(View v, List<ToolView> out) {
        if (v instanceof ToolView) out.add((ToolView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static Set<String> paths(TestApp app) {
        Set<String> s = new HashSet<>();
        for (ToolView t : entries(app)) assertTrue(t.m_path, s.add(t.m_path));
        return s;
    }

    private static ToolView entry(TestApp app, String path) {
        for (ToolView t : entries(app)) if (path.equals(t.m_path)) return t;
        throw new AssertionError("no entry " + path + " in " + paths(app));
    }

    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** One entry of a bundled zip asset. */
    private static byte[] asset(String zip, String name) throws Exception {
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if (e.getName().equals(name)) return in.readAllBytes();
        }
        throw new AssertionError(zip + " has no " + name);
    }
}
