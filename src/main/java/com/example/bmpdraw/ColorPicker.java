/*
 * Colour picker view that shows a hue ring around a saturation/value square, both painted in
 * onDraw from m_hsv. A gesture that starts inside the square area sets saturation and value from
 * the clamped touch position. A gesture that starts anywhere else sets the hue from the touch
 * angle around the centre. Each change repaints the view and recolours m_colorView when it is set,
 * and a picker with m_id 5 also posts the colour to m_hander. All layout maths uses getWidth for
 * both axes, so the view is laid out as a square.
 */
package com.example.bmpdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class ColorPicker extends View{
	public ImageButton m_colorView;
	
	public ColorPicker(Context context) {
		super(context);
		Log.d("abc","ColorPicker: abc"+this.getWidth());
		m_squareBmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		m_squareCanvas = new Canvas(m_squareBmp);
		
		// The start colour is hue 0 at full saturation and half value.
		m_hsv[1] = 1;
		m_hsv[2] = 0.5f;
		if(m_colorView!=null)
			m_colorView.setBackgroundColor(Color.HSVToColor(m_hsv));
		m_inSquare=0;
	}
	
	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("abc","ColorPicker");
		// a layout's picker needs the same bitmap and start colour
		m_squareBmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		m_squareCanvas = new Canvas(m_squareBmp);
		m_hsv[1] = 1;
		m_hsv[2] = 0.5f;
	}

	// Angle in degrees (0..360) of the vector from (x1,y1) to (x2,y2)
	private float getRotate(double x1,double y1,double x2,double y2){
		// Screen y grows downward, so the angle runs clockwise, the same way Canvas.drawArc
		// measures. For example, dx=-1, dy=1 gives asin 45, then 180-45 = 135; dx=1, dy=-1 gives
		// 360-45 = 315.
		double dx=x2-x1;
		double dy=y2-y1;
		double l=Math.sqrt(dx*dx+dy*dy);		
		// Axis-aligned cases return early, which also avoids dividing by a zero length.
		if(dx==0&&dy==0) return 0;
		if(dx==0&&dy>0) return 90;
		if(dx==0&&dy<0) return 270;

		if(dx>0&&dy==0) return 0;		
		if(dx<0&&dy==0) return 180;		
		
		double a=Math.asin(dy/l)/3.1415925f*180;
		if(dx<0&&dy>0) a=180-a;
		if(dx<0&&dy<0) a=180-a;
		if(dx>0&&dy<0) a=360+a;
		return (float) a;

	}
	
	public int m_pickerType=0;
	public float[] m_hsv=new float[3];

	public int m_id=0;
	
	public Handler m_hander;

	public Canvas m_ringCanvas;
	public Bitmap m_ringBmp;
	
	public Canvas m_squareCanvas;
	public Bitmap m_squareBmp;

	/**
	 * Holds 1 when the current gesture began inside the square area. It is set only on
	 * ACTION_DOWN, so later moves keep the same target.
	 */
	int m_inSquare;
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		Paint p=new Paint();
		
		float[] hsv=new float[3];
		
		hsv[0]=m_hsv[0];
		
		// Ring inset and base thickness are a tenth of the width; for example, width 500 gives
		// w=50 and a ring stroke of 35.
		int w=(int) (this.getWidth()/10.f);
		
		// The ring depends only on size, so it is built once from the size seen at the first draw.
		// Each degree gets a 3-degree arc so neighbouring arcs overlap without gaps. Hue 360-i at
		// angle i makes hue grow counter-clockwise.
		if(this.m_ringBmp==null)
		{
			this.m_ringBmp=Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
			this.m_ringCanvas=new Canvas(this.m_ringBmp);
			
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(w*0.7f);
			for(int i=0;i<360;i++)
			{
 				hsv[0]=360-i;
				hsv[1]=1;
				hsv[2]=1;
				p.setColor(Color.HSVToColor(255,hsv));
				this.m_ringCanvas.drawArc((float)w,(float)w,(float)this.getWidth()-w, this.getWidth()-w, i, 3, false,p);
			}
		}
		p.setColor(Color.argb(200, 0, 0, 0));
		canvas.drawPaint(p);


		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth((float)w+10);
		p.setColor(Color.argb(255, 220, 220, 220));
		// The hue marker is a wider light arc at the current hue's angle. It is drawn before the
		// ring bitmap, so only its edges show on either side of the ring.
		canvas.drawArc((float)w,(float)w,this.getWidth()-w, this.getWidth()-w, 360-m_hsv[0], 3, false,p);
		
		canvas.drawBitmap(this.m_ringBmp,0,0,null);
		
		hsv[0]=m_hsv[0];
		
		Paint squarePaint=new Paint();
		
		// Type 0 fills the top-left 150x150 area of m_squareBmp with 2px cells: x gives saturation
		// a/150 and y gives value, so the top row is brightest. It is redrawn on every draw
		// because the hue may have changed.
		if(this.m_pickerType==0)
		{
			for(int a=0;a<150;a+=2)
			{
				for(int b=0;b<150;b+=2)
				{
					hsv[1]=a/150.f;
					hsv[2]=((150-b)/150.f);
					squarePaint.setColor(Color.HSVToColor(255,hsv));
					this.m_squareCanvas.drawRect((float)a,(float)b,(float)a+2,(float)b+2,squarePaint);
				}
			}
		}



		// Type 1 walks the edges of each square inset by a. For each edge point it draws a short
		// 6-degree arc on that inset's oval, at the angle from the centre (75,75) to the point,
		// coloured with saturation x/150 and value 1-y/150.
		if(this.m_pickerType==1)
		{
			for(int a=0;a<150;a++)
			{
				int ii;
				for(int i=a;i<150-a;i+=3)
				{
					hsv[1]=i/150.f;
					hsv[2]=a/150.f;
					hsv[2]=1-hsv[2];
					squarePaint.setColor(Color.HSVToColor(255,hsv));
					squarePaint.setStyle(Paint.Style.STROKE);
					squarePaint.setStrokeWidth(10);
					ii=150-a;
					double dx=i-75;
					double dy=a-75;
					float j=getRotate(0,0,dx,dy);
					this.m_squareCanvas.drawArc((float)(a),(float)(a),(float)ii, ii, j, 6, false,squarePaint);

					hsv[1]=i/150.f;
					hsv[2]=ii/150.f;
					hsv[2]=1-hsv[2];
					squarePaint.setColor(Color.HSVToColor(255,hsv));
					squarePaint.setStyle(Paint.Style.STROKE);
					squarePaint.setStrokeWidth(10);
					ii=150-a;
					dx=i-75;
					dy=ii-75;
					j=getRotate(0,0,dx,dy);
					this.m_squareCanvas.drawArc((float)(a),(float)(a),(float)ii, ii, j, 6, false,squarePaint);
				}
				
				// Left edge x=a and right edge x=150-a, with y=150-i.
				for(int i=a;i<150-a;i+=3)
				{
					hsv[1]=a/150.f;
					hsv[2]=(150-i)/150.f;
					hsv[2]=1-hsv[2];
					squarePaint.setColor(Color.HSVToColor(255,hsv));
					squarePaint.setStyle(Paint.Style.STROKE);
					squarePaint.setStrokeWidth(10);
					ii=150-a;
					double dx=a-75;
					double dy=(150-i)-75;
					float j=getRotate(0,0,dx,dy);
					this.m_squareCanvas.drawArc((float)(a),(float)(a),(float)ii, ii, j, 6, false,squarePaint);

					hsv[1]=ii/150.f;
					hsv[2]=(150-i)/150.f;
					hsv[2]=1-hsv[2];
					squarePaint.setColor(Color.HSVToColor(255,hsv));
					squarePaint.setStyle(Paint.Style.STROKE);
					squarePaint.setStrokeWidth(10);
					ii=150-a;
					dx=ii-75;
					dy=(150-i)-75;
					j=getRotate(0,0,dx,dy);
					this.m_squareCanvas.drawArc((float)(a),(float)(a),(float)ii, ii, j, 6, false,squarePaint);
				}
			}
		}
		
			
		// The 150px source area is scaled into the span from 27% to 73% of the width; width 500
		// gives trim 135 and a 230px square.
		int trim=(int)(this.getWidth()/10.f*2.7);
		canvas.drawBitmap(this.m_squareBmp,new Rect(0,0,150,150),new Rect(trim,trim,this.getWidth()-trim,this.getWidth()-trim),null);
		
		squarePaint.setStyle(Paint.Style.STROKE);
		squarePaint.setStrokeWidth(10);

		squarePaint.setColor(Color.argb(255, 200, 200, 200));
		// The marker maps saturation to x and inverted value to y in the same span, so S=1, V=1 at
		// width 500 lands at (365,135). A 365-degree sweep closes the 19px circle.
		int markX=(int)
		(trim+m_hsv[1]*(this.getWidth()-2*trim));
		int markY=(int)
		(trim+(1-m_hsv[2])*(this.getWidth()-2*trim));
		canvas.drawArc(markX-19, markY-19, markX+19,markY+19,0,365, false,squarePaint);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x=event.getX();
		float y=event.getY();
		
		int trim=(int)(this.getWidth()/10.f*2.7);
		// trim2 (25%) is wider than trim, so a touch just outside the square still counts and is
		// clamped onto the edge; at width 500, x=130 becomes 135, giving saturation 0.
		int trim2=(int)(this.getWidth()/10.f*2.5);
		
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			if(x>=trim2&&x<=(this.getWidth()-trim2)&&y>=trim2&&y<=(this.getWidth()-trim2))
				m_inSquare=1;
			else
				m_inSquare=0;			
		}
		
		
		if(m_inSquare==1)
		{
			if(x<trim) x=trim;
			if(x>this.getWidth()-trim) x=this.getWidth()-trim;
			if(y<trim) y=trim;
			if(y>this.getWidth()-trim) y=this.getWidth()-trim;
			// Inverse of the marker mapping in onDraw.
			m_hsv[1]=(x-trim)/(this.getWidth()-2*trim);
			m_hsv[2]=(1-(y-trim)/(this.getWidth()-2*trim));
						
			if(m_colorView!=null)
				m_colorView.setBackgroundColor(Color.HSVToColor(m_hsv));
			if(m_colorView!=null)
				m_colorView.setImageBitmap(null);
					
			this.invalidate();
		}
		else
		{
		
			float cx=this.getWidth()/2;
			float cy=this.getWidth()/2;
			// Hue is 360 minus the clockwise screen angle about the centre, which matches the
			// ring's layout.
			m_hsv[0]=360-getRotate(cx, cy, event.getX(), event.getY());
			if(m_hsv[0]>360)m_hsv[0]=0;
			if(m_colorView!=null)
				m_colorView.setBackgroundColor(Color.HSVToColor(m_hsv));
			if(m_colorView!=null)
				m_colorView.setImageBitmap(null);
					
			this.invalidate();
		}
		// Only the picker with id 5 reports, with what=27 and the ARGB int in obj, on every touch
		// event, including moves and the release.
		if(m_id==5)
		{
			Message m=new Message();
			m.what=27;
			m.obj=Color.HSVToColor(m_hsv);
			if(m_hander!=null)
				m_hander.sendMessage(m);
		}
	
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
		}
}
