/*
 * Drives the layers panel and the background controls of MainActivity's painting view through
 * TestApp. Each test clicks real buttons, then checks the view's layer list, its current-layer
 * index, its undo list and the composed bitmap. Each test starts its own app and works through one
 * sequence, and later steps rely on the state earlier clicks left behind. After each change to the
 * layer list, the panel rows are checked against m_layers, which lists layers bottom-up while the
 * panel shows them top-down.
 */
package com.example.bmpdraw;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    @Test
    public void panelEditsTheLayers() throws Exception {
        TestApp app = TestApp.start();
        MainActivity.CustomDrawView v = app.view;
        app.drag(50, 200, 100, 200, 150, 200, 200, 200);
        // The layer bitmap is aligned to the bottom of the view, so a screen row becomes a bitmap
        // row by its distance from the view's bottom edge. For the stroke at screen y 200, py =
        // m_height - (viewHeight - 200).
        int px = 120, py = (int) (v.m_height - (app.view.getHeight() - 200));
        LayerClass l0 = v.m_layers.get(0);
        int a0 = Color.alpha(l0.bmp.getPixel(px, py));
        // A partly transparent stroke pixel is needed so the later merge shows a measurable rise
        // in alpha.
        assertTrue(a0 > 0 && a0 < 255);

        tool(app, "layers");
        assertRows(app);
        app.click(TestApp.byText(app.act.m_frame, "New"));
        assertEquals(2, v.m_layers.size());
        assertEquals(1, v.m_curLayer);
        LayerClass l1 = v.m_layers.get(1);
        assertRows(app);

        // 选中底层, 再点一次打开编辑面板, 复制
        clickLayer(app, 0);
        clickLayer(app, 0);
        editButton(app, R.id.buttonCopy);
        // The copy is inserted directly above its source and made current, with its own tag but
        // identical pixels.
        assertEquals(3, v.m_layers.size());
        assertEquals(1, v.m_curLayer);
        LayerClass copy = v.m_layers.get(1);
        assertNotSame(l0, copy);
        assertNotEquals(l0.tag, copy.tag);
        assertTrue(copy.bmp.sameAs(l0.bmp));
        assertRows(app);

        // Up swaps the current layer with the one above it and the current index follows; Down
        // reverses that.
        editButton(app, R.id.buttonUp);
        assertEquals(Arrays.asList(l0, l1, copy), v.m_layers);
        assertEquals(2, v.m_curLayer);
        editButton(app, R.id.buttonDown);
        assertEquals(Arrays.asList(l0, copy, l1), v.m_layers);
        assertEquals(1, v.m_curLayer);
        assertRows(app);

        // 复制层的面板: 不透明度 0.5, 向下合并
        clickLayer(app, 1);
        clickLayer(app, 1);
        ((SeekBar) app.act.m_frame.findViewById(R.id.seekBar2)).setProgress(50);
        app.idle();
        // Progress 50 on the opacity bar becomes t = 0.5 on the copied layer.
        assertEquals(0.5f, copy.t, 0.001f);
        editButton(app, R.id.buttonBlend);
        assertEquals(Arrays.asList(l0, l1), v.m_layers);
        assertEquals(0, v.m_curLayer);
        // Merging down draws the copy over l0 at its opacity, source-over. For a0 = 128: a ≈ 0.502
        // and merged ≈ 0.502 + 0.251 × 0.498 ≈ 0.627, about 160 in alpha, with 3 allowed either
        // way.
        float a = a0 / 255f, merged = a + a * 0.5f * (1 - a);
        assertEquals(merged * 255, Color.alpha(l0.bmp.getPixel(px, py)), 3);
        // Sixty rows away from the stroke the pixel stays empty, so the merge adds nothing outside
        // the painted area.
        assertEquals(0, Color.alpha(l0.bmp.getPixel(px, py - 60)));
        assertRows(app);

        // 清除, 删除 (撤销记录一起去掉), 最后一层保留
        clickLayer(app, 0);
        editButton(app, R.id.buttonClear);
        assertEquals(0, Color.alpha(l0.bmp.getPixel(px, py)));
        assertEquals(1, v.m_drawList.size());
        editButton(app, R.id.buttonDelete);
        assertEquals(Arrays.asList(l1), v.m_layers);
        assertEquals(0, v.m_curLayer);
        assertEquals(0, v.m_drawList.size());
        assertEquals(0, v.m_drawListPos);
        clickLayer(app, 0);
        editButton(app, R.id.buttonDelete);
        assertEquals(Arrays.asList(l1), v.m_layers);
        assertRows(app);
    }

    @Test
    public void mapColourAndPaperMakeTheBackground() throws Exception {
        TestApp app = TestApp.start();
        MainActivity.CustomDrawView v = app.view;
        // 启动菜单 "普通(测试)": 纸纹类型 1, 载入默认纸纹
        app.click(TestApp.byText(app.act.m_frame, "普通(测试)"));
        assertEquals(1, v.m_paperType);
        assertNotNull(v.m_paperPix);
        // m_paperPix holds one int per pixel of the paper bitmap.
        assertEquals(v.m_paperBmp.getWidth() * v.m_paperBmp.getHeight(), v.m_paperPix.length);
        assertFalse(plain(v.compose(), Color.WHITE));

        // 底色按钮: 打开取色器, 选色, 再点确认
        tool(app, "layers");
        List<View> panel = children((ViewGroup) app.act.m_dlg);
        // The panel m_dlg keeps its controls in a fixed order: child 1 is the background-colour
        // button, child 2 the paper button and child 3 the paper-scale bar.
        ImageButton map = (ImageButton) panel.get(1), paper = (ImageButton) panel.get(2);
        app.click(map);
        float[] hsv = {210, 0.6f, 0.7f};
        // The colour is written straight into the picker's m_hsv rather than by touching the
        // picker. The second click on the same button then applies it to m_mapColor.
        System.arraycopy(hsv, 0, v.m_colorPicker.m_hsv, 0, 3);
        app.click(map);
        int mapColor = Color.HSVToColor(hsv);
        assertEquals(mapColor, v.m_mapColor);

        // 纸纹 water0.jpeg (getImages), 平铺并与底色相乘
        app.click(paper);
        List<String> assets = Arrays.asList(app.act.getAssets().list("paper"));
        // The image grid holds one cell per asset, in the order getAssets().list returns them, so
        // an asset's index is also its cell.
        app.click(imageList(app).getChildAt(assets.indexOf("water0.jpeg")));
        assertEquals("water0.jpeg", v.m_paperGrain);
        Bitmap pap = v.m_paperBmp;
        // The paper bitmap's width is 64 px times m_paperScale, rounded.
        assertEquals(Math.round(64 * v.m_paperScale), pap.getWidth());
        Bitmap all = v.compose();
        assertFalse(plain(all, mapColor));
        for (int y = 0; y < 100; y += 7)
            for (int x = 0; x < 100; x += 5) {
                // The paper tiles from the origin, so its pixel is found modulo its size. Each
                // channel of the composite should be map × paper / 255: for example, red 180 over
                // paper red 200 gives about 141, within 2.
                int c = all.getPixel(x, y), p = pap.getPixel(x % pap.getWidth(), y % pap.getHeight());
                assertEquals(Color.red(mapColor) * Color.red(p) / 255f, Color.red(c), 2);
                assertEquals(Color.blue(mapColor) * Color.blue(p) / 255f, Color.blue(c), 2);
            }

        // 纸纹缩放条 140 -> 1.4 倍
        ((SeekBar) panel.get(3)).setProgress(140);
        app.idle();
        // Progress 140 gives scale 1.4, so the width is round(89.6) = 90.
        assertEquals(Math.round(64 * 1.4f), v.m_paperBmp.getWidth());

        // 无纸纹: 只剩底色
        app.click(paper);
        // The cell just after the last asset is the no-paper choice. It empties the grain name and
        // both paper buffers.
        app.click(imageList(app).getChildAt(assets.size()));
        assertEquals("", v.m_paperGrain);
        assertNull(v.m_paperBmp);
        assertNull(v.m_paperPix);
        assertTrue(plain(v.compose(), mapColor));
    }

    /**
     * Clicks every tool whose str matches. It goes through TestApp.click, which fails when
     * performClick reports no click listener.
     */
    private static void tool(TestApp app, String str) {
        for (ToolClass t : app.act.m_toolsList)
            if (str.equals(t.str)) app.click(t.button);
    }

    /** Clicks the panel row showing layer k (rows run top-down). */
    private static void clickLayer(TestApp app, int k) {
        // m_layersLayout holds one row per layer with the top layer first, so layer k is row
        // count-1-k, and its button is that row's first child.
        ViewGroup box = app.view.m_layersLayout;
        app.click(((ViewGroup) box.getChildAt(box.getChildCount() - 1 - k)).getChildAt(0));
    }

    private static void editButton(TestApp app, int id) {
        app.click(app.act.m_frame.findViewById(id));
    }

    private static void assertRows(TestApp app) {
        ViewGroup box = app.view.m_layersLayout;
        assertEquals(app.view.m_layers.size(), box.getChildCount());
        // Row i must hold, as its first child, the very button object of layer size-1-i. This
        // checks both the row count and the top-down order.
        for (int i = 0; i < box.getChildCount(); i++)
            assertSame(app.view.m_layers.get(box.getChildCount() - 1 - i).button, ((ViewGroup) box.getChildAt(i)).getChildAt(0));
    }

    private static GridLayout imageList(TestApp app) {
        return (GridLayout) app.act.m_frame.findViewById(R.id.imageList);
    }

    /**
     * Reads every pixel in one getPixels call and returns false at the first pixel that differs
     * from color, alpha included.
     */
    private static boolean plain(Bitmap b, int color) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int c : px)
            if (c != color) return false;
        return true;
    }

    /**
     * Copies the children into a fixed-size list so panel controls can be picked by index.
     */
    private static List<View> children(ViewGroup g) {
        View[] out = new View[g.getChildCount()];
        for (int i = 0; i < out.length; i++) out[i] = g.getChildAt(i);
        return Arrays.asList(out);
    }
}
