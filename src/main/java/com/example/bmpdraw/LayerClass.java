/*
 * Holds one layer's bitmap, its canvas, its button and per-layer int and float settings.
 */
package com.example.bmpdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

class LayerClass {
    Bitmap bmp;
    Canvas canvas;
    String type;
    int texture;
    int heightMap;
    int tag;
    float t;
    ImageView button;
}
