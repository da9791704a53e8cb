package com.example.bmpdraw;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/// 线程
	class thread extends Thread {
        public void run(){
            super.run();
            // prepare must come before loop. loop then blocks and serves this thread's queue until
            // it is quit.
            Looper.prepare();
            Log.d("run","run"+getName());
            Looper.loop();
        }
    }
	
	/// 自定义界面
    public class CustomDrawView extends SurfaceView implements SurfaceHolder.Callback {

    	private SurfaceHolder m_holder;
    	public String m_filePath;

        public int m_curLayer = 0;
        public int m_size = 300;
        public int m_sizeStart = 1;
        public int m_sizeUsePressure = 0;

        long m_drawS = 0; 
        long m_drawOnThread=0;

        float m_grainR = 0.0f;
        float m_drawWidth = 3.0f;
        int m_drawWidthUsePressure=0;
        float m_drawWidthStart = 0.0f;

        int m_grainType = 0; 
        float m_grainMoveScale = 0;
        float m_grainZoom = 0.25f;
        float m_grainScale = 1.0f;
        float m_grainRotate = 0.0f;
        float m_grainDeepin = 1.0f;
        public String m_grainPath = "";
        public String m_shapePath = "";
        int m_renderType = 0;

        float m_colorRotate = 0.0f; 
        float m_colorR = 0.0f;

        float m_blendRate = 0.0f;
        float m_colorRate = 0.0f;
        float m_load = 0.0f;
        float m_width = 0.0f;
        float m_height = 0.0f;

        int m_layerTag = 0;

        public int m_drawListPos = 0;
        public int m_autoColor = 0;

        public int m_tPic=0;

        public int m_viewType = 0; 
        int m_usePictureT = 0;

        public float m_alpha = 1.0f;
        public float m_alphaStart = 0.0f;
        public int m_alphaUsePressure = 0;

        public int m_PressuredShape = 0;
        public int m_PressuredGrain = 0; 
        public int m_PressuredColor = 0;

        public String m_colorGrain = ""; 
        int m_grainSize = 256;

        public String m_paperGrain = ""; 

        public int m_save_t = 0; 

        public int m_useHeightMap = 0; 

        public String m_name = ""; 
        public String m_note = ""; 

        float m_shapeRotate = 0.1f; 
        public int m_paperType = 0; 
        public float m_heightMapRate = 1; 
        public float m_useHeightMapTool = 0; 
        public float m_paperScale = 0.7f; 
        public int m_cancelDraw = 0; 
        public int m_layerRenderType = 0; 

        public int m_shapeType = 0; 

        public int m_paintType = 0; 

        public int m_backButton = 0; 

        public int m_toolsType = 0; 

        public ArrayList<LayerClass> m_layers; 

        public ArrayList<LayerClass> m_drawList;

        public Bitmap m_brusheTex;
        public Bitmap m_brusheS;
        Bitmap m_colorTemp;
        public Paint m_definePaint;
        public ArrayList<DrawPoint> m_linePoints;
        public int m_color;
        int m_mapColor;
        int canDraw;
        float[] m_mousePos;
        float[] m_mousePosBak;
        float[] m_mat;
        public double[] m_colorDouble;
        public float[] m_otherColorDouble;

    	class thread_draw extends Thread {
    		public void run(){
    			super.run();
    			// An interrupt is swallowed and the loop has no exit, so this thread runs for the
    			// life of the process.
    			while(true){
    				try {
    					Thread.sleep(200);
    				} catch (InterruptedException e) {
    				}
    			    
    			    // m_drawS counts pending draw ticks. Each 200 ms poll takes one tick and posts
    			    // one message with what = 200, so a count of 5 yields five messages over about
    			    // a second.
    			    if(m_drawS<=0)continue;
    			    
    			    m_drawS--;
    			    
    			    Message m = new Message();
    			    m.what = 200;
    				m.obj = null;
    				if(m_hander!=null)
    					m_hander.sendMessage(m);
    			}
    		}
        }

    	public CustomDrawView(Context context) 
    	{
            super(context);
            Log.d("abc", "CustomView_a: abc" + getWidth());
            // canDraw is a fresh int field, so it is 0 at this point and the constructor
            // continues.
            if(canDraw==1)return;

            m_width = 2000;
            m_height = 1700;

            m_layers = new ArrayList<LayerClass>();
            m_drawList = new ArrayList<LayerClass>();
            
            // Every brush bitmap below is m_grainSize square, 256 by default, so the pixel loops
            // can index tex and tex_s with the target's bounds.
            int buffer_size = m_grainSize;
            Resources res = getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Without this, decodeResource scales by screen density. Here the resource keeps its
            // pixel size and is then stretched into the square buffer.
            options.inScaled = false;  
            Bitmap resizeBmp = BitmapFactory.decodeResource(res, R.drawable.grain,options);
            m_brusheTex = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(m_brusheTex);
            c.drawBitmap(resizeBmp, new Rect(0, 0, resizeBmp.getWidth(), resizeBmp.getHeight()), new Rect(0, 0, buffer_size, buffer_size), null);

            Bitmap tex = m_brusheTex;
            // tex keeps the stretched grain as a read source, and the field gets a blank bitmap
            // that the pixel pass fills.
            m_brusheTex = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);
           

            resizeBmp = BitmapFactory.decodeResource(res, R.drawable.shape,options);
            m_brusheS = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);

            m_colorTemp = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);
            c = new Canvas(m_brusheS);
            c.drawBitmap(resizeBmp, new Rect(0, 0, resizeBmp.getWidth(), resizeBmp.getHeight()), new Rect(0, 0, buffer_size, buffer_size), null);

            Bitmap tex_s = m_brusheS;
            m_brusheS = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);
            
            
            m_definePaint=new Paint();
            m_linePoints = new ArrayList<DrawPoint>();
            
            int rw = 0, pw = 255;

            for (int x = 0; x < m_brusheTex.getWidth(); x++)
            {
                for (int y = 0; y < m_brusheTex.getHeight(); y++)
                {
                    int c_l = tex.getPixel(x, y);
                    if (Color.green(c_l) > rw)
                    {
                        rw = Color.green(c_l);
                    }
                    if (Color.green(c_l) < pw)
                    {
                        pw = Color.green(c_l);
                    }
                }
            }
            
            for (int x = 0; x < m_brusheTex.getWidth(); x++)
            {
                for (int y = 0; y < m_brusheTex.getHeight(); y++)
                {
                    int c_l = tex.getPixel(x, y);
                    // The grain's green channel is inverted into alpha over white, so darker grain
                    // is more opaque. Green 0 gives alpha 255, and green 200 gives alpha 55.
                    int p = (int)(255 - Color.green(c_l));
                    m_brusheTex.setPixel(x, y, Color.argb(p, 255, 255, 255));
                }
            }
            
            /// 初始颜色设置为绿色
            float[] hsvcolor=new float[]{170,1,0.5f};
            m_color = Color.HSVToColor(hsvcolor);
            
            for (int x = 0; x < m_brusheS.getWidth(); x++)
            {
                for (int y = 0; y < m_brusheS.getHeight(); y++)
                {
                    int c_l = tex_s.getPixel(x, y);
                    // Unlike the grain, the shape's green maps straight to alpha, so bright shape
                    // pixels are opaque.
                    m_brusheS.setPixel(x, y, Color.argb(Color.green(c_l), 255, 255, 255));
                }
            }

            m_mapColor = Color.WHITE;
            m_size = 300;
            m_sizeStart = 1;
            m_sizeUsePressure = 0;
            m_alpha = 0.5f;
            m_alphaStart = 0;
            m_alphaUsePressure = 0;
            m_load = 0;

            

            thread t=new thread();
            t.start();
            
            thread_draw t_d=new thread_draw();
            t_d.start();
            
            canDraw=0;
            
            m_mousePos=new float[4];
            m_mousePosBak=new float[4];
            
            JSONObject js = new JSONObject();
            try {
				js.put("abc", 6);
			} catch (JSONException e) {
			}
            Log.d("json: ",js.toString());
            m_mat = new float[16];
	       
	        // Starts from the 4x4 identity, stored as 16 floats in column-major order.
	        Matrix.setIdentityM(m_mat, 0);

	        m_colorDouble = new double[4];
	        m_otherColorDouble = new float[4];

	        hsvcolor[0]=150;
	        hsvcolor[1]=0.9f;
	        hsvcolor[2]=0.5f;
            // Channels are stored as floats from 0 to 255. HSVToColor returns an opaque color, so
            // index 3 is 255.
            m_otherColorDouble[0] = Color.red(Color.HSVToColor(hsvcolor));
            m_otherColorDouble[1] = Color.green(Color.HSVToColor(hsvcolor));
            m_otherColorDouble[2] = Color.blue(Color.HSVToColor(hsvcolor));
            m_otherColorDouble[3] = Color.alpha(Color.HSVToColor(hsvcolor));
            m_autoColor = 1;

            m_tPic = 0;

            m_filePath = "file";
            // Math.random() times 100000000 gives a suffix from 0 to 99999999, so names run from
            // "file0" to "file99999999".
            int p = (int)(Math.random() * 100000000);
            m_filePath+=p;
            int tries = 0;
            // Draws new random names until no "<name>.image" file exists. The counter caps this at
            // 101 draws, and the loop ends even if the last name is still taken.
            while(new File(m_filePath+".image").exists()==true)
            {
                tries++;
                if (tries > 100) break;
                m_filePath = "file";
                p = (int)(Math.random() * 100000000);
                m_filePath += p;
            }

            // With more than 95 collisions the constructor returns here, before the holder
            // callback is registered, so this view gets no surface callbacks.
            if (tries > 95) return;
            
            Log.d("file", m_filePath);

            m_paperGrain = "08659aec-6fe9-4930-92ef-6e3c1f9bbde9.jpg";

            m_holder = getHolder();
        	m_holder.addCallback(this);
    	}
    	public CustomDrawView(Context context, AttributeSet attrs) 
    	{
            super(context, attrs);
            Log.d("abc", "CustomView_b: abc");
        }
    }

};
