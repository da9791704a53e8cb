/*
 * Groups a tool's two icon bitmaps, its strings, an int and its button.
 */
package com.example.bmpdraw;

import android.graphics.Bitmap;
import android.widget.ImageButton;

class ToolClass {
    String info;
    Bitmap icon;
    Bitmap icon_sel;
    String str;
    int t;
    ImageButton button;
}
