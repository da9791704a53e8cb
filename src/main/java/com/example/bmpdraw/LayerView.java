/*
 * ImageView that paints its image and then a dark frame along all four edges, with a stroke of 15
 * px when m_sel is set and 5 px otherwise.
 */
package com.example.bmpdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

class LayerView extends ImageView {


	String m_id = "";
	public boolean m_sel = false;
	
    public LayerView(Context context){
        super(context);
    }

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    protected void onDraw(Canvas canvas){
  		super.onDraw(canvas);
  		
  		Paint paint = new Paint();
        paint.setColor(Color.argb(230, 23, 23, 23));
        paint.setTextSize(50);
        if(m_sel)paint.setStrokeWidth(15);
        else paint.setStrokeWidth(5);
        
        canvas.drawLine(0, 0, 0, getHeight(), paint);
        canvas.drawLine(getWidth(), getHeight(), getWidth(), 0, paint);
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
    }
    
    /**
     * The trailing underscore means this does not override onTouchEvent, so touches still go to
     * ImageView's own handling.
     */
    public boolean onTouchEvent_(MotionEvent event) {
    	return true;
    }
}
