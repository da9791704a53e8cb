package com.example.bmpdraw;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsToolsNoticeAndPaperMenu() throws Exception {
        TestApp app = TestApp.start();
        // ten tools in one column, each with its button
        assertEquals(10, app.act.m_toolsList.size());
        LinearLayout column = (LinearLayout) app.act.m_toolsList.get(0).button.getParent();
        assertEquals(10, column.getChildCount());
        // the expiry notice stays in force; the run begins behind it
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(3, app.view.m_paperType);
        // the water paper: type 2, its paper and its brush
        TestApp.byText(app.act.m_frame, app.act.getString(R.string.water)).performClick();
        app.idle();
        assertEquals(2, app.view.m_paperType);
        assertEquals("water0.jpeg", app.view.m_paperGrain);
        assertEquals("4196144040921338", app.view.m_infoPath);
        assertEquals("Water", app.view.m_name);
        assertNull(TestApp.byText(app.act.m_frame, "普通"));
    }
}
