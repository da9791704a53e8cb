/*
 * These tests cover paintings on disk, the new-painting dialog, PNG export, the paper picker's
 * thumbnails and the brush editor's save. The gallery is reached through the lib tool, which shows
 * a save prompt only while m_save_t is non-zero. gallery() answers No to it, while the first test
 * answers Yes once to check that the painting is written first. send() posts messages straight to
 * the view's handler. idle() alternates between the editor preview's looper and the main looper,
 * so that work passed between the two has run before anything is checked.
 */
package com.example.bmpdraw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Paintings on disk (31 / 35 / 37), export (310), picker thumbnails (337) and the brush icon (60). */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void saveThenOpenFromTheGallery() throws Exception {
        TestApp app = TestApp.start();
        MainActivity.CustomDrawView v = app.view;
        app.drag(50, 200, 100, 200, 150, 200);
        // Message 30 adds a layer; the next drag paints on it.
        send(app, 30); // a second layer, as the layers panel's New does
        app.drag(100, 120, 100, 300);
        // The field is set to 0.4 before saving so that the reload can be checked to restore it.
        v.m_layers.get(1).t = 0.4f;
        // The layers are snapshotted before saving and compared pixel by pixel with sameAs after
        // the painting is reopened.
        Bitmap l0 = v.m_layers.get(0).bmp.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap l1 = v.m_layers.get(1).bmp.copy(Bitmap.Config.ARGB_8888, false);
        float w = v.m_width, h = v.m_height;
        String saved = v.m_filePath, grain = v.m_paperGrain;

        app.sysButton(R.string.save).performClick();
        app.idle();
        assertTrue(new File(app.act.getFilesDir(), saved + ".image").exists());
        // A finished save resets m_save_t to 0; the drag below makes it non-zero again.
        assertEquals(0, v.m_save_t);

        // new painting from the gallery's dialog, then open the saved one again
        gallery(app).findViewById(R.id.button60).performClick();
        View edit = app.act.m_frame;
        ((EditText) edit.findViewById(R.id.textView_width)).setText("200");
        ((EditText) edit.findViewById(R.id.textView_height)).setText("150");
        // buttonCopy creates the new 200 × 150 painting from the dialog's fields, replacing the
        // current one, which leaves a single layer.
        edit.findViewById(R.id.buttonCopy).performClick();
        app.idle();
        new File(saved).delete(); // the dialog decodes m_filePath; Robolectric's decodeFile leaves an empty file there
        assertEquals(200, v.m_width, 0);
        assertEquals(1, v.m_layers.size());

        // Child 0 of the gallery list is the saved painting, and its thumbnail is scaled so that
        // its longer side is 300 px.
        ImageButton b = (ImageButton) ((ViewGroup) gallery(app).findViewById(R.id.imageList)).getChildAt(0);
        Bitmap thumb = ((BitmapDrawable) b.getDrawable()).getBitmap();
        assertEquals(300, Math.max(thumb.getWidth(), thumb.getHeight()));
        b.performClick();
        app.idle();
        assertEquals(saved, v.m_filePath);
        assertEquals(w, v.m_width, 0);
        assertEquals(h, v.m_height, 0);
        // Opening restores the file path, size, paper grain, layer count and layer pixels from the
        // .image file.
        assertEquals(grain, v.m_paperGrain);
        assertEquals(2, v.m_layers.size());
        assertEquals(0.4f, v.m_layers.get(1).t, 0.001);
        assertTrue(l0.sameAs(v.m_layers.get(0).bmp));
        assertTrue(l1.sameAs(v.m_layers.get(1).bmp));

        // unsaved work: the lib tool asks first; Save writes it, then the gallery opens
        app.drag(20, 20, 60, 20);
        // The file's length before the prompt is kept, so a changed length afterwards shows the
        // file was rewritten.
        long before = new File(app.act.getFilesDir(), saved + ".image").length();
        int views = app.act.m_frame.getChildCount();
        tool(app, "lib").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(0, v.m_save_t);
        assertNotEquals(before, new File(app.act.getFilesDir(), saved + ".image").length());
        // After Yes, the gallery dialog is added as one more child of the frame, in the last
        // place.
        assertEquals(views + 1, app.act.m_frame.getChildCount());
        assertEquals(R.id.imageDlg, app.act.m_frame.getChildAt(views).getId());
    }

    @Test
    public void newPaintingFromAPickedPicture() throws Exception {
        TestApp app = TestApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pic = TestApp.picture(new File(app.act.getCacheDir(), "pick.png"), 120, 90, 0xff2a8f4c);

        app.click(gallery(app).findViewById(R.id.button60));
        View edit = app.act.m_frame;
        Spinner spinner = edit.findViewById(R.id.spinner);
        spinner.setSelection(1); // "load image" opens the gallery
        app.idle();
        // a picture whose provider gives no file path (no DATA column) loads nothing
        android.net.Uri noPath = android.net.Uri.parse("content://pictures.example/1");
        android.database.MatrixCursor row = new android.database.MatrixCursor(new String[]{"_display_name"});
        row.addRow(new Object[]{"a.png"});
        shadowOf(app.act.getContentResolver()).setCursor(noPath, new org.robolectric.fakes.BaseCursor() {
            public int getColumnIndex(String c) { return row.getColumnIndex(c); }
            public boolean moveToFirst() { return row.moveToFirst(); }
            public String getString(int i) { return row.getString(i); }
            public void close() { row.close(); }
        });
        assertEquals(109, app.pick(noPath));
        // A Spinner fires its listener only when the selection changes, so it is set back to 0 and
        // then to 1 again to open the gallery a second time.
        spinner.setSelection(0);
        app.idle();
        spinner.setSelection(1);
        app.idle();
        assertEquals(109, app.pick(pic));
        ((EditText) edit.findViewById(R.id.textView_width)).setText(""); // the picture gives the size
        edit.findViewById(R.id.buttonCopy).performClick();
        app.idle();
        // With the width field emptied, the painting takes the picture's 120 × 90 size.
        assertEquals(120, app.view.m_width, 0);
        assertEquals(90, app.view.m_height, 0);
        // The centre pixel (60, 45) must keep the picture's exact colour.
        assertEquals(0xff2a8f4c, app.layer().getPixel(60, 45));
    }

    @Test
    public void exportAndPickerThumbnail() throws Exception {
        TestApp app = TestApp.start();
        MainActivity.CustomDrawView v = app.view;
        app.drag(50, 200, 100, 200, 150, 200);
        Application a = RuntimeEnvironment.getApplication();
        shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.sysButton(R.string.export).performClick();
        app.idle();
        // Export writes m_filePath + ".png" at the root of external storage, which needed the
        // permission granted above.
        Bitmap png = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), v.m_filePath + ".png").getPath());
        Bitmap painting = v.compose();
        assertEquals(painting.getWidth(), png.getWidth());
        // View row 200 is converted to a painting row counted up from the bottom. For example, a
        // view 800 px high and a painting 700 px high give y = 700 − 600 = 100.
        int y = painting.getHeight() - (v.getHeight() - 200);
        assertEquals(painting.getPixel(100, y), png.getPixel(100, y));
        assertEquals(painting.getPixel(100, 10), png.getPixel(100, 10));
        // Row 10 was never painted, so it must differ from the stroke's pixel.
        assertNotEquals(png.getPixel(100, 10), png.getPixel(100, y));

        // a stored paper image in the new painting dialog's paper picker
        File dir = new File(a.getFilesDir(), "images/paper");
        dir.mkdirs();
        // A 1000 × 800 single-colour image placed in images/paper shows up in the paper picker.
        TestApp.picture(new File(dir, "p.png"), 1000, 800, 0xff3366cc);
        gallery(app).findViewById(R.id.button60).performClick();
        app.act.m_frame.findViewById(R.id.buttonPaper).performClick();
        app.idle();
        // The paper picker is the last child of the frame, and its stored images come at the end
        // of its list.
        ViewGroup picker = app.act.m_frame.getChildAt(app.act.m_frame.getChildCount() - 1).findViewById(R.id.imageList);
        ImageView stored = (ImageView) picker.getChildAt(picker.getChildCount() - 1);
        Bitmap shown = ((BitmapDrawable) stored.getDrawable()).getBitmap();
        int size = v.getWidth() / 5;
        // The thumbnail's width must be at least a fifth of the view's width and less than two
        // fifths. A 1080 px view gives 216 to 431.
        assertTrue(shown.getWidth() >= size && shown.getWidth() < 2 * size);
        assertEquals(0xff3366cc, shown.getPixel(1, 1));
    }

    @Test
    public void brushEditorSaveWritesIconAndListsTheBrush() throws Exception {
        TestApp app = TestApp.start();
        MainActivity act = app.act;
        tool(app, "draw").performClick();
        app.idle();
        // New in the brush list opens the editor for a brush not yet saved.
        act.m_frame.findViewById(R.id.buttonNew).performClick();
        app.idle();
        View dlg = act.m_frame.findViewById(R.id.editDlg);
        MainActivity.CustomDrawView preview = dlg.findViewById(R.id.showDraw).findViewById(R.id.buttonCopy);
        app.surface(preview);
        // The preview's looper is idled too, so its first render finishes before the name is
        // typed.
        idle(app, preview);
        ((EditText) dlg.findViewById(R.id.textView2)).setText("Wet round");
        dlg.findViewById(R.id.buttonSave).performClick();
        idle(app, preview);

        // The brush folder is lib/ plus the preview's m_infoPath, which holds the path of the
        // newly saved brush.
        File lib = new File(act.getFilesDir(), "lib/" + preview.m_infoPath);
        assertTrue(new File(lib, "info.dat").exists());
        Bitmap icon = BitmapFactory.decodeFile(new File(lib, "QuickLook/Thumbnail.png").getPath());
        // The icon is as wide as the preview view.
        assertEquals(preview.getWidth(), icon.getWidth());
        assertNull(act.m_frame.findViewById(R.id.editDlg));
        // The list entry is found by m_id, which holds the name typed into the editor.
        assertNotNull(findTool(act.m_frame.findViewById(R.id.toolList), "Wet round"));
    }

    private static void send(TestApp app, int what) {
        // The message has no target of its own and is sent through the view's handler, then the
        // main looper is idled.
        app.view.m_hander.sendMessage(Message.obtain(null, what));
        app.idle();
    }

    private static void idle(TestApp app, MainActivity.CustomDrawView other) {
        // Four rounds give messages passed back and forth between the two loopers time to settle.
        // Once the preview is detached, only the main looper is idled.
        for (int i = 0; i < 4; i++) {
            if (other.isAttachedToWindow()) shadowOf(other.m_hander.getLooper()).idle();
            app.idle();
        }
    }

    private static View tool(TestApp app, String str) {
        // Returns the button of the entry in m_toolsList whose str matches, and fails the test
        // with that name if there is none.
        for (ToolClass t : app.act.m_toolsList) if (str.equals(t.str)) return t.button;
        throw new AssertionError(str);
    }

    private static ToolView findTool(View v, String id) {
        // Unlike BrushTest's find, this search matches on m_id, the shown name, not on m_path.
        if (v instanceof ToolView && id.equals(((ToolView) v).m_id)) return (ToolView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ToolView t = findTool(((ViewGroup) v).getChildAt(i), id);
                if (t != null) return t;
            }
        return null;
    }

    /** The lib tool opens the gallery of paintings (answering "no" to its save prompt). */
    private static View gallery(TestApp app) {
        // m_save_t is read before the click, because the prompt appears only while it is non-zero.
        boolean prompt = app.view.m_save_t != 0;
        tool(app, "lib").performClick();
        if (prompt) ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle();
        View g = app.act.m_frame.getChildAt(app.act.m_frame.getChildCount() - 1);
        // The gallery is the last child of the frame, and its id is checked so that a wrong dialog
        // fails here.
        assertEquals(R.id.imageDlg, g.getId());
        return g;
    }
}
