/*
 * An ImageButton that paints its own face: a dark or light background, its drawable's bitmap
 * scaled into a box, an id label at the top left and an optional note at the bottom right. The
 * public fields m_t and m_type pick the color scheme and the image layout, and onDraw reads them
 * on every redraw.
 */
package com.example.bmpdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

class  ToolView extends ImageButton
{
	 public ToolView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	 public ToolView(Context context) {
	        super(context);
	    }
	String m_id="";
	String m_path="";
	public String m_note="";
	public int m_t=0;
	public int m_type=0;
	protected void onDraw(Canvas cs)
    {
		// Either flag gives a dark background with light label text; otherwise the colors invert.
		if(m_t==1 || m_type==1)
		{
			cs.drawARGB(255, 20, 20,20);
		}
		else
		{
			cs.drawARGB(255, 200, 200, 200);
		}
	    // The drawable must be a BitmapDrawable for this cast to succeed.
	    Bitmap bmp= ((BitmapDrawable)(this.getDrawable())).getBitmap();
	    // Type 0 stretches the image under the label, from y 80 to 5 px above the bottom. Other
	    // types use a box as wide as the view is tall, centered horizontally: width 300 and height
	    // 100 give x 100 to 200.
	    if( m_type==0)
	       cs.drawBitmap(bmp,  new Rect(0,0,bmp.getWidth(),bmp.getHeight()), new Rect(5,80,this.getWidth()-5,this.getHeight()-5),null);
	    else
		   cs.drawBitmap(bmp,  new Rect(0,0,bmp.getWidth(),bmp.getHeight()), new Rect((this.getWidth()-this.getHeight())/2,5,(this.getWidth()-this.getHeight())/2+this.getHeight(),this.getHeight()-5),null);
	    
	    Paint  paint=new Paint();
		if(m_t==1 || m_type==1)
		{
			paint.setColor(Color.argb(255, 200, 200,200));
		}
		else
		{
			paint.setColor(Color.argb(255, 20,20,20));
		}
        paint.setTextSize(50);
        cs.drawText(m_id, 10, 50, paint);
    	paint.setTextSize(50);
        paint.setColor(Color.rgb(150,150,50));
        paint.setTextAlign(Paint.Align.RIGHT);
        // The note is right-aligned, so it ends 10 px from the right edge.
        if(m_note.length()>0)
        {
        	 cs.drawText(m_note, this.getWidth()-10,this.getHeight()-10, paint);
        }
    }
	
	  public  boolean onTouchEvent_(MotionEvent event) 
	  {
	   return true;
	}
}
