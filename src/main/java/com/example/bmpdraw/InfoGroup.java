/*
 * Draws and edits a horizontal slider for one brush setting, chosen by m_id, and copies the result
 * into the drawing view m_view. onDraw paints a label, a green track and one or two round handles.
 * When m_UsePressure is 0 or 1 it also paints a pressure toggle box and stores its bounds in
 * rects[1]. onTouchEvent picks a handle on ACTION_DOWN, then drags and clamps it on later events
 * and writes the value into the m_view field named by m_id. On ACTION_UP it refreshes the view's
 * icon and clears the selection. m_view must be set before drawing, because every known m_id label
 * is read through m_view's resources.
 */
package com.example.bmpdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class InfoGroup extends View {


    int canDraw;
	public Bitmap m_brusheBmp;
	public Canvas m_brusheCanvas;
    /**
     * m_start shifts the main handle's drawn x in pixels; m_end scales m_pos[1] (and, for size,
     * m_pos[0]) before it is stored in m_view for ids such as size, alpha and load.
     */
    public float m_start=0, m_end=1;
    /**
     * Index into m_pos of the handle being dragged, or -1 when none; set on ACTION_DOWN and reset
     * to -1 on ACTION_UP.
     */
    int select=1; 
    /**
     * Layout mode as the drawing and clamping code reads it: 1 draws one handle, 2 a low and a
     * high handle, 3 one handle around a centre mark with range -1 to 1, and 0 takes the one- or
     * two-handle layout from m_UsePressure being 0 or 1.
     */
    int m_type = 0;
    String m_id = "";
    /**
     * -1 hides the pressure toggle; 0 and 1 show it off and on, and 1 also enables the low handle
     * m_pos[0] and its range clamps.
     */
    int m_UsePressure = -1;
    /**
     * Only rects[1] is written and read here: the toggle box, rebuilt in each onDraw from the
     * current size and hit-tested on ACTION_DOWN.
     */
    Rect[] rects;
    /**
     * Handle positions as fractions of the width: m_pos[1] is the main value, m_pos[0] the low end
     * of a pressure range.
     */
    float[] m_pos;
    public float[] m_hsv = new float[3];
    public Bitmap m_brusheBmp_s;
	public Canvas m_brusheCanvas_s;
	
	MainActivity.CustomDrawView m_view;
	MainActivity.CustomDrawView m_drawView;
    /**
     * onDraw and onTouchEvent index rects and m_pos, which both constructors allocate.
     */
    public InfoGroup(Context context){
        super(context);
        m_brusheBmp_s = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);		
    	m_brusheCanvas_s= new Canvas(m_brusheBmp_s);			
    	select = 1;
    	rects = new Rect[2];
    	m_pos = new float[2];
    	// The defaults 0.3 and 0.5 already keep the 0.1 gap that the range clamps in onTouchEvent
    	// hold between the two handles.
    	m_pos[0] = 0.3f; m_pos[1] = 0.5f;
    }

    public InfoGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Used when inflated from a layout; it does not assign select, so the field's initial
        // value 1 stands.
        Log.d("abc","ColorPicker");
        m_brusheBmp_s = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        m_brusheCanvas_s= new Canvas(m_brusheBmp_s);
        rects = new Rect[2];
        m_pos = new float[2];
        m_pos[0] = 0.3f; m_pos[1] = 0.5f;
    }
    
    /**
     * Returns the direction from the first point to the end point in degrees within [0, 360).
     * Axis-aligned cases are answered directly; otherwise asin of y over the length gives -90..90,
     * which is moved into the right quadrant. For example, (-1, 1) gives 45, then 180-45 = 135,
     * and (1, -1) gives -45, then 360-45 = 315.
     */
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
    
    /**
     * Euclidean distance; onTouchEvent passes 0 for both y values, so it acts as the absolute
     * difference of the x values.
     */
    private float getLineLen(double x0, double y0,double x1, double y1){
		return (float)Math.sqrt( (x1-x0)*(x1-x0) + (y1-y0)*(y1-y0) );
	}
    
    protected void onDraw(Canvas canvas){
  		super.onDraw(canvas);
  		int textSize = 50;
  		// The toggle box spans roughly the middle third of the width and the top half of the
  		// height, e.g. width 600 and height 300 give left 190, right 390, top 10, bottom 130.
  		rects[1] =  new Rect(getWidth()/3-10, 10, getWidth()/3*2-10, getHeight()/2-20);
  		
  		Paint paint = new Paint();
  		paint.setColor(Color.argb(255, 50, 50, 50));
  		Paint paint2 = new Paint();
  		paint2.setColor(Color.argb(255, 170, 206, 107));
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);    

        paint.setColor(Color.argb(230, 230, 230, 230));
        paint.setTextSize(textSize);
        
        // Known ids take their label from string resources; any other id is printed as it is.
        if(m_id.equalsIgnoreCase("drawWidth")){
        	canvas.drawText(m_view.getResources().getString(R.string.width) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("size")){
        	canvas.drawText(m_view.getResources().getString(R.string.size) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("grainRotate")){
        	canvas.drawText(m_view.getResources().getString(R.string.grainRotate) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("grainZoom")){
        	canvas.drawText(m_view.getResources().getString(R.string.grainZoom) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("grainDeepin")){
        	canvas.drawText(m_view.getResources().getString(R.string.grainDeepin) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("grainMoveScale")){
        	canvas.drawText(m_view.getResources().getString(R.string.grainMoveScale) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("grainScale")){
        	canvas.drawText(m_view.getResources().getString(R.string.grainScale) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("colorRotate")){
        	canvas.drawText(m_view.getResources().getString(R.string.colorRotate) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("blendRate")){
        	canvas.drawText(m_view.getResources().getString(R.string.blendRate) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("colorRate")){
        	canvas.drawText(m_view.getResources().getString(R.string.colorRate) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("load")){
        	canvas.drawText(m_view.getResources().getString(R.string.load) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("alpha")){
        	canvas.drawText(m_view.getResources().getString(R.string.alpha) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("shapeRotate")){
        	canvas.drawText(m_view.getResources().getString(R.string.shapeRotate) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("useHeightMapTool")){
        	canvas.drawText(m_view.getResources().getString(R.string.useHeightMapTool) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("heightMapRate")){
        	canvas.drawText(m_view.getResources().getString(R.string.heightMapRate) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("shapePressuredRotate")){
        	canvas.drawText(m_view.getResources().getString(R.string.shapePressuredRotate) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("shapeLight")){
        	canvas.drawText(m_view.getResources().getString(R.string.shapeLight) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("shapeScale")){
        	canvas.drawText(m_view.getResources().getString(R.string.shapeScale) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("grainLight")){
        	canvas.drawText(m_view.getResources().getString(R.string.grainLight) + ": ", 10, 50, paint);
        }else
        if(m_id.equalsIgnoreCase("smoothPressured")){
        	canvas.drawText(m_view.getResources().getString(R.string.smoothPressured) + ": ", 10, 50, paint);
        }else
        	canvas.drawText(m_id + ": ", 10, 50, paint);
        	
        Paint paint3 = new Paint();
        paint3.setColor(Color.argb(230, 230, 230, 230));
        paint3.setTextSize(50);
        paint3.setTextAlign(Paint.Align.RIGHT);
    	int size = 50;
    	// Green track across the lower half, inset 25 px at the sides and 50 px from the middle
    	// and from the bottom.
    	canvas.drawRect(new Rect(25, getHeight()/2+50, getWidth()-25, getHeight()-50), paint2);
       	// One-handle layout: a 70 px circle whose left edge sits at m_start + (width - 50) *
       	// m_pos[1], since x-a/2+a/2 cancels to x. For example, width 550, m_start 0 and m_pos[1]
       	// 0.5 put it from 250 to 320, centred on 285 at three quarters of the height.
       	if(m_type == 1 || (m_type == 0 && m_UsePressure == 0)){
           	float x = m_start + (getWidth()-size) * m_pos[1];
           	int a = 70;
           	canvas.drawArc(x-a/2+a/2, getHeight()/4*3-a/2, x+a/2+a/2, getHeight()/4*3+a/2, 0, 360, true, paint);
           	
           	canvas.drawText(String.format("%.2f", m_pos[1]), getWidth()-10, 60, paint3);
           	size = 70;
        }
        // Range layout: a 50 px circle for m_pos[0] and a 90 px one for m_pos[1], with a readout
        // such as "0.30 - 0.50".
        if(m_type == 2 || (m_type == 0 && m_UsePressure == 1)){
           	float x = (getWidth()-size) * m_pos[0];
           	float x2 = m_start + (getWidth()-size) * m_pos[1];        	
           	
           	int a = 50;
           	canvas.drawArc(x-a/2+a/2, getHeight()/4*3-a/2, x+a/2+a/2, getHeight()/4*3+a/2, 0, 360, true, paint);
           	a = 90;
           	canvas.drawArc(x2-a/2+a/2, getHeight()/4*3-a/2, x2+a/2+a/2, getHeight()/4*3+a/2, 0, 360, true, paint);
           	
           	canvas.drawText(String.format("%.2f", m_pos[0]) + " - " + String.format("%.2f", m_pos[1]), getWidth()-10, 60, paint3);
           	size = 90;
        }
        // Centred layout: a small green dot marks the middle, and the handle moves half the usable
        // width per unit of m_pos[1]. For example, width 570 puts the handle centre at 25 for -1,
        // at 285 for 0 and at 545 for 1.
        if(m_type == 3){
        	float x = (getWidth()-size) * m_pos[1]/2;
        	canvas.drawArc((getWidth()-30)/2f-15+15, getHeight()/4*3-15, (getWidth()-30)/2f+15+15, getHeight()/4*3+15, 0, 360, true, paint2);
           	x += (getWidth()-70)/2f;
           	canvas.drawArc(x-35+35, getHeight()/4*3-35, x+35+35, getHeight()/4*3+35, 0, 360, true, paint);
           	
           	canvas.drawText(String.format("%.2f", m_pos[1]), getWidth()-10, 60, paint3);
        }
        
       	// The inner square of the toggle is green when pressure is on and grey when off, with the
       	// pressure label to its right.
       	if(m_UsePressure >= 0){
       		paint.setColor(Color.argb(255, 30, 30, 30));
       		canvas.drawRect(rects[1], paint);
       		Rect rect = new Rect(rects[1].left+10, rects[1].top+10, rects[1].left+rects[1].height()-20, rects[1].top+rects[1].height()-10);
       		if(m_UsePressure == 1){
       			paint.setColor(Color.argb(255, 50, 170, 50));
       			
       		}else
       			paint.setColor(Color.argb(255, 50, 50, 50));
       		canvas.drawRect(rect, paint);
       		
       		paint.setColor(Color.argb(255, 210, 210, 210));
       		paint.setTextSize(50);
       		canvas.drawText(getContext().getString(R.string.pressure), rects[1].left+rects[1].height()+10, rects[1].top+50, paint);
       	}
    }
    
    public boolean onTouchEvent(MotionEvent event) {
    	// Touch x as a fraction: 0..1 across the width, or -1..1 about the centre for m_type 3;
    	// e.g. width 600 and x 450 give 0.75, or 0.5 in mode 3.
    	float pos1 = event.getX() / (float)getWidth();
    	if(m_type == 3)pos1 = (event.getX() - getWidth()/2f) / (getWidth()/2f);
    	    	
    	// ACTION_DOWN only chooses a handle: the main one if within 0.2, replaced in range mode by
    	// the low one when that is nearer and also within 0.2. A touch farther than 0.2 from both
    	// selects nothing, so the moves that follow change no value.
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		select = -1;
    		if(getLineLen(pos1, 0, m_pos[1], 0) < 0.2f)select = 1;
    		if(m_UsePressure == 1 || m_type == 2)
    		if(getLineLen(pos1, 0, m_pos[0], 0) < getLineLen(pos1, 0, m_pos[1], 0) && getLineLen(pos1, 0, m_pos[0], 0) < 0.2)select = 0; 	
    		
    		// A tap inside the toggle flips 0 and 1 and moves no handle.
    		if(m_UsePressure >= 0)
           	if(event.getX() > rects[1].left && event.getY() > rects[1].top && event.getX() < rects[1].right && event.getY() < rects[1].bottom){
        		select = -1;
        		if(m_UsePressure == 0)m_UsePressure = 1;
        		else m_UsePressure = 0;
        		invalidate();
           	}
    		// Returning here leaves both handles where they were and writes nothing to m_view
    		// until the finger moves or lifts.
    		return true;
    	}
    	
    	// On move or up, the selected handle jumps to the finger before clamping.
    	if(select >= 0)
    	m_pos[select] = pos1;
    	
    	// Single-value clamps, also applied when the toggle is hidden: 0..1 normally, -1..1 for
    	// the centred layout.
    	if(m_UsePressure <= 0){
    		if(select == 1 && m_type < 3){
    			if(m_pos[1] < 0)m_pos[1] = 0;
    			if(m_pos[1] > 1)m_pos[1] = 1;
    		}
    		if(select == 1 && m_type == 3){
    			if(m_pos[1] < -1)m_pos[1] = -1;
    			if(m_pos[1] > 1)m_pos[1] = 1;
    		}
    	}
    	// Range clamps keep low in 0..0.95 and high in 0.05..1, with at least 0.1 between them;
    	// e.g. with high at 0.5, dragging low to 0.7 leaves it at 0.4.
    	if(m_UsePressure == 1 || m_type == 2){
    		if(select == 0){
    			if(m_pos[0] < 0)m_pos[0] = 0;
    			if(m_pos[0] > 0.95f)m_pos[0] = 0.95f;
    			if(m_pos[0] > m_pos[1]-0.1f)m_pos[0] = m_pos[1]-0.1f;
    		}
    		if(select == 1){
    			if(m_pos[1] < 0.05f)m_pos[1] = 0.05f;
    			if(m_pos[1] > 1)m_pos[1] = 1;
    			if(m_pos[1] < m_pos[0]+0.1f)m_pos[1] = m_pos[0]+0.1f;
    		}
    	}
		invalidate();
    	// Each block below copies the clamped values into the m_view field matching m_id; they run
    	// on every move, so the drawing view follows the drag live.
    	if(m_view != null && m_id == "drawWidth"){
    		m_view.m_drawWidth = m_pos[1];
    		m_view.m_drawWidthUsePressure = m_UsePressure;
    		m_view.m_drawWidthStart = m_pos[0];
    	}
    	if(m_view != null && m_id == "size"){
    		// Size values are scaled by m_end and truncated to int, e.g. m_end 100 and m_pos[1]
    		// 0.428 store 42.
    		m_view.m_size = (int)(m_pos[1]*m_end);
    		m_view.m_sizeUsePressure = m_UsePressure;
    		m_view.m_sizeStart = (int)(m_pos[0]*m_end);
    	}
    	if(m_view != null && m_id == "alpha"){
    		m_view.m_alpha = m_pos[1]*m_end;
    		m_view.m_alphaUsePressure = m_UsePressure;
    		m_view.m_alphaStart = m_pos[0];
    	}
    	if(m_view != null && m_id == "grainRotate"){
    		m_view.m_grainRotate = m_pos[1];
    	}
    	if(m_view != null && m_id == "grainZoom"){
    		m_view.m_grainZoom = m_pos[1]*m_end;
    	}
    	if(m_view != null && m_id == "grainDeepin"){
    		m_view.m_grainDeepin = m_pos[1]*m_end;
    	}
    	if(m_view != null && m_id == "grainMoveScale"){
    		m_view.m_grainMoveScale = m_pos[1];
    	}
    	if(m_view != null && m_id == "grainScale"){
    		m_view.m_grainScale = m_pos[1];
    	}
    	if(m_view != null && m_id == "colorRotate"){
    		m_view.m_colorRotate = m_pos[1];
    	}
    	if(m_view != null && m_id == "blendRate"){
    		m_view.m_blendRate = m_pos[1]*m_end;
    	}
    	if(m_view != null && m_id == "colorRate"){
    		m_view.m_colorRate = m_pos[1]*m_end;
    	}
    	if(m_view != null && m_id == "useHeightMapTool"){
    		m_view.m_useHeightMapTool = m_pos[1];
    	}
    	if(m_view != null && m_id == "heightMapRate"){
    		m_view.m_heightMapRate = m_pos[1]*m_end;
    	}
    	if(m_view != null && m_id == "load"){
    		m_view.m_load = m_pos[1]*m_end;
    	}
    	if(m_view != null && m_id == "shapeRotate"){
    		m_view.m_shapeRotate = m_pos[1];
    	}
    	if(m_view != null && m_id == "shapePressuredRotate"){
    		m_view.m_shapePressuredRotate = m_pos[1];
    	}
    	if(m_view != null && m_id == "shapeLight"){
    		m_view.m_shapeLight = m_pos[1];
    	}
    	if(m_view != null && m_id == "shapeScale"){
    		m_view.m_shapeScale = m_pos[1]*m_end;
    	}
    	if(m_view != null && m_id == "grainLight"){
    		m_view.m_grainLight = m_pos[1];
    	}
    	if(m_view != null && m_id == "smoothPressured"){
    		m_view.m_smoothPressured = m_pos[1];
    	}
    	// For these three ids, release sends message 170 and then message 17 through m_view's
    	// handler, each carrying m_infoPath; a null handler skips both.
    	if(m_view != null && (m_id == "grainDeepin" || m_id == "grainLight" || m_id == "shapeLight") && event.getAction() == MotionEvent.ACTION_UP) {    		
    		Message msg = new Message();
			msg.what = 170;
			msg.obj = m_view.m_infoPath;
			if(m_view.m_hander != null)m_view.m_hander.sendMessage(msg);
			msg = new Message();
			msg.what = 17;
			msg.obj = m_view.m_infoPath;
			if(m_view.m_hander != null)m_view.m_hander.sendMessage(msg);
    	}
    	    	
    	// On release, m_view redraws its icon with drawIcon(null).
    	if(m_view != null && event.getAction() == MotionEvent.ACTION_UP){
    		m_view.drawIcon(null);
    	}
    	// Clearing the selection on release means moves that arrive without a new ACTION_DOWN do
    	// not move a handle.
    	if(event.getAction() == MotionEvent.ACTION_UP){
    		select = -1;
    	}
    	return true;
    }
}
