package com.example.bmpdraw;

import static org.junit.Assert.*;

import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintTest {

    @Test
    public void strokePaintsAlongThePathOnly() throws Exception {
        TestApp app = TestApp.start();
        assertEquals(1, app.view.m_layers.size());
        System.out.println("size " + app.view.getWidth() + "x" + app.view.getHeight() + " doc " + app.view.m_width + "x" + app.view.m_height + " brush " + app.view.m_size + " alpha " + app.view.m_alpha + " sp " + app.view.m_drawWidth);
        app.drag(50, 200, 100, 200, 150, 200, 200, 200);
        int c = app.pixelAt(120, 200);
        System.out.println(Integer.toHexString(c) + " color " + Integer.toHexString(app.view.m_color));
        assertTrue(Color.alpha(c) > 0);
        assertEquals(Color.red(app.view.m_color), Color.red(c), 2);
        assertEquals(Color.green(app.view.m_color), Color.green(c), 2);
        assertEquals(0, app.alphaAt(120, 120));
    }
}
