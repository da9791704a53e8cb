/*
 * Vertical slider holding one value m_pos in 0..1. Any touch sets it from the finger's height,
 * with 0 at the bottom and 1 at the top. onDraw paints a faint background and a darker 100 px band
 * at that level.
 */
package com.example.bmpdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

class PosBar extends View {


    int canDraw;
	public Bitmap m_brusheBmp;
	public Canvas m_brusheCanvas;

    float m_pos = 0;    
    public float[] m_hsv = new float[3];
    public Bitmap m_brusheBmp_s;
	public Canvas m_brusheCanvas_s;
	
    public PosBar(Context context){
        super(context);
        
        m_brusheBmp_s = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);		
    	m_brusheCanvas_s= new Canvas(m_brusheBmp_s);			
    	
    }

    public PosBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private float getRotate(double firstX, double firstY,double endX, double endY){
		double x = endX-firstX;
		double y = endY-firstY;
		
		double z = Math.sqrt(x*x+y*y);
		
		if(x == 0 && y == 0)return 0;
		if(x == 0 && y > 0)return 90;
		if(x == 0 && y < 0)return 270;
		if(x > 0 && y == 0)return 0;
		if(x < 0 && y == 0)return 180;
		
		double ra = Math.asin(y/z)/3.1415925f*180.0;
		if(x < 0 && y > 0)ra = 180 - ra;
		if(x < 0 && y < 0)ra = 180 - ra;
		if(x > 0 && y < 0)ra = 360 + ra;
		
		return (float)ra;
	}
    
    protected void onDraw(Canvas canvas){
  		super.onDraw(canvas);
  		
  		int s = 50;
  		canvas.drawARGB(0, 50, 50, 50);
        
  		Paint paint = new Paint();
        paint.setColor(Color.argb(50, 70, 70, 70));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint); 
        paint.setColor(Color.argb(200, 70, 70, 70));
        
        // The band's centre moves from 50 px above the bottom at 0 to 50 px below the top at 1;
        // e.g. height 600 and m_pos 0.5 give y 250 and a band from 250 to 350.
        float y = (getHeight()-100) * m_pos;
        canvas.drawRect(0, getHeight()-50-y-s, getWidth(), getHeight()-50-y + s, paint);    
    }
    
    public boolean onTouchEvent(MotionEvent event) {

    	// Any touch action sets the value; e.g. height 600 and y 150 give 0.75, and touches above
    	// or below the view clamp to 1 or 0.
    	m_pos = 1-(event.getY() / (float)getHeight());

        if(m_pos < 0)m_pos = 0;
        if(m_pos > 1)m_pos = 1;
        
    	invalidate();

    	return true;
    }
}
