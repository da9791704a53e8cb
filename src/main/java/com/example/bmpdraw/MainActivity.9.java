package com.example.bmpdraw;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity  {
	ArrayList<HashMap> m_grainList;
	ArrayList<HashMap> m_shapeList;
	class thread extends Thread{
		
		@Override
			public void run() {
			super.run();
			Looper.prepare();
			Log.d("run","run"+getName());
			Looper.loop();
			}
		}

	public class CustomDrawView extends SurfaceView  implements SurfaceHolder.Callback{
		 public String m_grainPath;
		 public String m_shapePath;
		 int m_renderType;
		 public int m_shapeType;
		 int m_usePicture;
		 public int m_size;
		 int m_grainType;
		 long m_drawS;
		 float m_drawWidthStart;
		 float m_width;
		 float m_height;
		 public float m_alpha;
		 public float m_alphaStart;
		 float m_drawWidth;
		 int m_grainSize;
		 float m_blendRate;
		 float m_colorRate;
		 float m_load;
		 float m_colorRotate;
		 float m_grainRotate;
		 float m_grainScale;
		 float m_grainMoveScale;
		 float m_grainZoom ;
		 public int m_PressuredShape ;
		 public int m_PressuredGrain ;
		 public int m_PressuredColor ;
		 float m_grainDeepin ;
		 float m_shapeRotate ;
		 public float m_shapeScale;
		 public float m_useHeightMapTool;
		 public float m_heightMapRate;
		 public int m_sizeStart;
		 public int m_useHeightMap;
		 public int m_autoColor;
		 int m_pickColor;
		 public int m_sizeUsePressure;
		 int m_drawWidthUsePressure;
		 public int m_alphaUsePressure;
		 
		 
		 public int m_tPic;
		 String m_infoPath;
		 public String m_name;
		 public String m_note;
		 
		 public Bitmap m_brusheS;
		 
		 public Bitmap m_brusheTex;
		 Bitmap m_colorTemp;
		 public Handler m_hander;
		 public float m_grainLight;
		 public float m_shapeLight;
		 public float m_shapePressuredRotate;
		 public float m_smoothPressured;
		 public String m_colorGrain;
		 public int m_layerRenderType;
		 public int m_paintType;
		 /**
		  * Maps a pixel centre and size to normalised coordinates in -1..1 and returns two
		  * triangles (18 floats) covering the square. Example: width 800, xpos 600 and Mx 80 give
		  * x 0.5 and half-extent 0.1, so the quad spans 0.4 to 0.6.
		  */
		 public FloatBuffer getRange(float xpos, float ypos, float zpos, float Mx, float My){
			   float z=zpos;
 
			   float x=((xpos-m_width/2)/(m_width/2));
			   float y=((ypos-m_height/2)/(m_height/2));
			   float mx=(Mx/(m_width/2))/2;
			   float my=(My/(m_height/2))/2;
 
			   float vers[]={
			         x-mx,y-my,z,
			         x-mx,y+my,z,
			         x+mx,y+my,z,
			         
			         x+mx,y-my,z,
			         x+mx,y+my,z,
			         x-mx,y-my,z
			         }; 

			   // Direct, native-order buffer of 4 bytes per float (72 bytes here). Position goes
			   // back to 0 after put, so a reader starts at the first vertex.
			   FloatBuffer m_fBfrVer = ByteBuffer.allocateDirect(vers.length * 4)
               .order(ByteOrder.nativeOrder())
               .asFloatBuffer();
			   m_fBfrVer.put(vers).position(0);
			   return m_fBfrVer;
			}
		 public void load(String fileName,int mode){
			reset();
			 
			 try {
					File file = new File(getFilesDir() + "/lib/" + fileName,"info.dat");
					try {
						FileInputStream fin = new FileInputStream(file);
				    byte buffer[] = new byte[6000];  
				    for(int i=0;i<6000;i++)  
						{
						buffer[i]=0;
						}  
			        
			        // Only one read of at most 6000 bytes is parsed. A longer file yields cut-off
			        // JSON, which throws JSONException.
			        int ll = fin.read(buffer); 
			        
			        fin.close();  
			        String res = new String(buffer,0,ll);  
			        Log.d("read: ", res);
			        JSONObject json = new JSONObject(res);
			        
			        // Keys read with get() and no has() check are required: shape, grainRotate,
			        // grainScale, grainZoom, grainMoveScale, colorRotate, blendRate, size,
			        // sizeStart, sizeUsePressure, autoColor, grainRenderType and renderType. A
			        // missing one throws JSONException, and every field after it keeps its earlier
			        // value. Integer fields must be JSON whole numbers. A value such as 1.0 makes
			        // the (Integer) cast throw ClassCastException, which neither catch handles.
			        if (json.has("grainType")){
			        	m_grainType = (Integer) json.get("grainType");
			        }
			        if (json.has("grain")){
			        m_grainPath = (String)json.get("grain");
			        }
			        m_shapePath = (String)json.get("shape");
			        if (json.has("useHeightMapDraw")){
			        m_useHeightMapTool =(float) json.getDouble("useHeightMapDraw");
			        }else{
			        	m_useHeightMapTool =0;
			        }
			        m_colorGrain = "";
			        if (json.has("colorGrain")){
			        m_colorGrain =(String) json.get("colorGrain");
			        }
			        if (json.has("spacing")){
			        	m_drawWidth = (float) json.getDouble("spacing");
			        }
			        if (json.has("spacingStart")){
			        	m_drawWidthStart = (float) json.getDouble("spacingStart");
			        }
			        if (json.has("spacingUsePressure")){
			        	m_drawWidthUsePressure = (Integer) json.get("spacingUsePressure");
			        }
			        m_grainRotate =(float) json.getDouble("grainRotate");
			        m_grainScale =(float) json.getDouble("grainScale");
			        m_grainZoom =(float) json.getDouble("grainZoom");
			        m_grainMoveScale =(float) json.getDouble("grainMoveScale");
			        if (json.has("grainDeepin")){
			        m_grainDeepin = (float) json.getDouble("grainDeepin");
			        }
			        m_grainLight = 1.0f;
			        if (json.has("grainLight")){
			        	m_grainLight = (float) json.getDouble("grainLight");
			        }
			        m_shapeRotate = 0.1f;
			        if (json.has("shapeRotate")){
			        m_shapeRotate = (float) json.getDouble("shapeRotate");
			        }
			        m_shapeLight = 1.0f;
			        if (json.has("shapeLight")){
			        m_shapeLight = (float) json.getDouble("shapeLight");
			        }
			        m_shapePressuredRotate= 0.0f;
			        if (json.has("shapePressuredRotate")){
			        m_shapePressuredRotate = (float) json.getDouble("shapePressuredRotate");
			        }
			        m_shapeScale = 1.0f;
			        if (json.has("shapeScale")){
			        	m_shapeScale =(float) json.getDouble("shapeScale");
			        }
			        m_smoothPressured = 0.5f;
			        if (json.has("smoothPressured")){
			        	m_smoothPressured =(float) json.getDouble("smoothPressured");
			        }
			        m_colorRotate =(float) json.getDouble("colorRotate");
			        m_blendRate =(float) json.getDouble("blendRate");
			        if (json.has("colorRate")){
			        	m_colorRate =(float) json.getDouble("colorRate");
			        }else{
			        	m_colorRate = 0.02f;
			        }
			        if (json.has("spend")){
			        m_load =(float) json.getDouble("spend");
			        }
			        // This runs even without "spend", so a previous m_load above 0.5 is also
			        // clamped.
			        if (m_load > 0.5f){
			        	m_load = 0.5f;
			        }
			        if (json.has("heightMapRate")){
			        m_heightMapRate =(float) json.getDouble("heightMapRate");
			        }else{
			        	m_heightMapRate = 1;
			        }
			        m_size =(Integer) json.get("size");
			        m_sizeStart= (Integer) json.get("sizeStart");
			        m_sizeUsePressure= (Integer) json.get("sizeUsePressure");
			        // size and sizeStart are capped at 500; no lower bound is applied.
			        if (m_size > 500){
			        	m_size = 500;
			        }
			        if (m_sizeStart > 500){
			        	m_sizeStart = 500;
			        }
			        if (json.has("alpha")){
			        	m_alpha =(float) json.getDouble("alpha");
			        }
			        if (json.has("alphaStart")){
			        	m_alphaStart = (float) json.getDouble("alphaStart");
			        }
			        if (json.has("alphaUsePressure")){
			        	m_alphaUsePressure = (Integer) json.get("alphaUsePressure");
			        }
			        if (json.has("pressuredShape")){
			        	m_PressuredShape = (Integer) json.get("pressuredShape");
			        }
			        if (json.has("pressuredGrain")){
			        	m_PressuredGrain = (Integer) json.get("pressuredGrain");
			        }
			        if (json.has("pressuredColor")){
			        	m_PressuredColor = (Integer) json.get("pressuredColor");
			        }
			        m_useHeightMap = 0;
			        if (json.has("useHeightMap")){
			        	m_useHeightMap = (Integer) json.get("useHeightMap");
			        }
			        m_autoColor = (Integer) json.get("autoColor");
			        m_usePicture=0;
			        m_tPic = 0;
			        m_tPic = (Integer) json.get("grainRenderType");
			        m_renderType =(Integer) json.get("renderType");
			        m_pickColor = 0;
			        if (json.has("name")){
			        m_name =(String)json.get("name");
			        }
			        if (json.has("note")){
			        m_note = (String)json.get("note");
			        }
			        m_layerRenderType = 0;
			        if (json.has("layerRenderType")){
			        m_layerRenderType = (Integer) json.get("layerRenderType");
			        }
			        // layerRenderType is capped at 2; negative values pass through.
			        if (m_layerRenderType > 2){
			        	m_layerRenderType = 2;
			        }
			        m_shapeType = 0;
			        if (json.has("shapeType")){
			        m_shapeType= (Integer) json.get("shapeType");
			        }
			        m_paintType = 0;
			        if (json.has("paintType")){
			        m_paintType= (Integer) json.get("paintType");
			        }
			        } catch (IOException e) {
						// keep the values read so far
			        }
				} catch (JSONException e) {
					// keep the values read so far
				}
			 // Textures are built only in mode 1; mode 0 just parses and notifies.
			 if(mode==1){
				 loadT(fileName);
			 }


		        // Messages are sent even when parsing failed. Each send uses a new Message because
		        // a queued Message cannot be sent again. 170 goes only in mode 0 and 17 always. 21
		        // goes only while m_usePicture is 0, which load() sets unless parsing stopped
		        // earlier.
		        Message msg = new Message();
				msg.what=170;
				msg.obj = fileName;
				if (m_hander != null && mode==0){
					m_hander.sendMessage(msg);
				}
				
				msg = new Message();
				msg.what = 17;
				msg.obj =fileName;
				if (m_hander != null){
					m_hander.sendMessage(msg);
				}
				
				msg = new Message();
				msg.what = 21;
				if (m_hander != null && m_usePicture==0){
					m_hander.sendMessage(msg);
				}
		}
		 
		 
		 public void loadT(String fileName){
			 m_infoPath = fileName;
			 ToolClass tc = new ToolClass();
			 tc.str = fileName;
			 // m_grainSize must be positive when this runs. Nothing in load() reads it from the
			 // file, and every bitmap here is grainSize by grainSize, which Bitmap.createBitmap
			 // rejects for 0.
			 int grainSize = m_grainSize;
			 String path = this.m_grainPath;
			 String path2 = this.m_shapePath;
			 Resources resT;
			 resT = this.getResources();
			 BitmapFactory.Options options = new  BitmapFactory.Options();
			 // inScaled false keeps resource bitmaps at their pixel size instead of scaling them
			 // for screen density.
			 options.inScaled = false;
			 
			 if (new File(getFilesDir() + "/lib/" + tc.str ,"Grain.png").exists() || path != null){
			 
			 HashMap gData = null;
			 // The loop does not break, so when several entries match (case-insensitively) the
			 // last one wins.
			 for (HashMap data : m_grainList)       
			 {	
				  
				 String p = (String)data.get("path");
				 
				if (this.m_grainPath.equalsIgnoreCase(p)){
				  gData = data;
				}
			 }
			 
			 
			  
			   Bitmap bm=null;
			   try {
		            // Grain lookup order: assets grain/, the matching list entry's drawable, files
		            // images/, files images/grain/, external images/, the brush's
		            // lib/<name>/Grain.png, then R.drawable.grain.
		            bm = BitmapFactory.decodeStream(getAssets().open("grain/"+this.m_grainPath));
		        } catch (IOException e) {
		            Log.d("zip: ", e.toString());
		            bm = null;
		        }  

		        if (bm == null){
		        	
		        	if (gData != null){
		        		int mBrushePicure =  (Integer)gData.get("img");
		        		bm = BitmapFactory.decodeResource(resT,mBrushePicure,options);
		        	}else{
		        		if (this.m_grainPath.length() >0 && new File(getFilesDir() + "/images/" ,this.m_grainPath).exists() == true){
		        			bm = BitmapFactory.decodeFile(getFilesDir() +"/images/" + this.m_grainPath);
			        	}else if (this.m_grainPath.length() >0 && new File(getFilesDir() + "/images/grain/" ,this.m_grainPath).exists() == true){
		        			bm = BitmapFactory.decodeFile(getFilesDir() +"/images/grain/" + this.m_grainPath);
			        	}else if (this.m_grainPath.length() >0 && new File(getExternalFilesDir("") + "/images/" ,this.m_grainPath).exists() == true){
			        			bm = BitmapFactory.decodeFile(getExternalFilesDir("") + "/images/" + this.m_grainPath);
		        				}else if (new File(getFilesDir() + "/lib/" + tc.str ,"Grain.png").exists() == true){
			        			bm = BitmapFactory.decodeFile(getFilesDir() + "/lib/" + tc.str + "/Grain.png");
			        	}else{
			        	bm = BitmapFactory.decodeResource(resT,R.drawable.grain,options);
			        	}
		        	}
			        
		        }
		        
            	m_brusheTex = Bitmap.createBitmap(grainSize,grainSize,Bitmap.Config.ARGB_8888 );
        	
        	  	
            	Canvas canvasT = new Canvas(m_brusheTex);
            	if (bm != null){
            		// The source is stretched to a grainSize square, ignoring its aspect ratio.
            		// With no bitmap the square stays transparent.
            		canvasT.drawBitmap(bm,
       	                     new Rect(0, 0, bm.getWidth(), bm.getHeight()),	 
       	                     new Rect(0, 0,
       	                    	 grainSize, grainSize), null);
            	}

		   	 bm = m_brusheTex;
		   	 Bitmap texTemp = bm;
		   	 // texTemp keeps the scaled image while a fresh bitmap of the same size receives the
		   	 // processed pixels.
		   	 m_brusheTex =  Bitmap.createBitmap(grainSize,grainSize,Bitmap.Config.ARGB_8888 );
		   	 if (m_brusheTex != null){
			   	 // green range of the scaled grain; not used further
			   	 int min = 255;
			   	 int max = 0;
		
			     for(int x = 0; x < m_brusheTex.getWidth(); x++)
			     {
			       for(int y = 0; y < m_brusheTex.getHeight(); y++)
			       {
			    	   int col  = texTemp.getPixel(x, y);
			    	   
			    	   if (Color.green(col) > max){
			    		   max = Color.green(col);
			    	   }
			    	   if (Color.green(col) < min){
			    		   min = Color.green(col);
			    	   }
			       }
			     }
			     
		   	 }
			     	 
			     // The grain texture is filled only when m_brusheS is non-null here. The shape
			     // bitmap is rebuilt further down, so this test sees whatever m_brusheS held on
			     // entry. Otherwise m_brusheTex stays a blank transparent bitmap.
			     if (m_brusheS != null){
				     for(int x = 0; x < m_brusheTex.getWidth(); x++)
				     {
				       for(int y = 0; y < m_brusheTex.getHeight(); y++)
				       {
				    	   int col  = texTemp.getPixel(x, y);
				    	   float setColG = Color.green(col);
				    	   
				    	   if (setColG > 255){
				    		   setColG = 255;
				    	   }
				    	   
				    	   // Only green is read, and the output is opaque gray. The steps run in
				    	   // this order: invert when m_tPic is 1, turn an exact zero into 255,
				    	   // then cut everything below 255*(1-m_grainLight) to 0. With
				    	   // m_grainLight 0.8 the cut is at 51, so green 30 becomes 0 and green
				    	   // 100 stays 100. With 1.0 nothing is cut.
				    	   if (m_tPic ==1){
				    	   setColG = 255-setColG;
				    	   }
				    	   if (setColG < 1){
				    		   setColG = 255;
				    	   }
				    	   if (setColG < 255*(1-m_grainLight)){
				    		   setColG = 0;
				    	   }
				    	 
				    	   m_brusheTex.setPixel(x, y, Color.argb(255,(int)setColG,(int)setColG,(int)setColG));
				       }
			       

			     }
			     
		        
		   }
			 } else {
			   m_brusheTex = null;  
			 }
			 
			 if (!new File(getFilesDir() + "/lib/" + tc.str ,"Shape.png").exists() && path2 == null){
				    m_brusheS = null;
			 }else{
			  Bitmap bm = null;
			  
			  HashMap sData = null;
			  // As for the grain, the last matching entry wins.
			  for (HashMap data : m_shapeList)       
			   { 

			       
			       String p = (String)data.get("path");
			    	  
			    if (this.m_shapePath.equalsIgnoreCase(p))
			       {	
			    	  
			    sData = data;
			       }
			   }
			   
			  try
			   {
			      // Shape lookup follows the grain order, using shape/ and images/shape/ and
			      // ending with R.drawable.shape.
			      bm = BitmapFactory.decodeStream(getAssets().open("shape/"+this.m_shapePath));
			   } catch (IOException e)
			   {       
			     Log.d("zip: ", e.toString());
			     bm = null;
			   }  
			      if (bm == null){
			        	
			         if (sData != null){
			         int mBrushePicure =  (Integer)sData.get("img");
			         bm = BitmapFactory.decodeResource(resT,mBrushePicure,options);
			         }else{

			        	 if (this.m_shapePath.length() >0 && new File(getFilesDir() + "/images/" ,this.m_shapePath).exists() == true){
			        			bm = BitmapFactory.decodeFile(getFilesDir() +"/images/" + this.m_shapePath);
				        	}else if (this.m_shapePath.length() >0 && new File(getFilesDir() + "/images/shape/" ,this.m_shapePath).exists() == true){
			        			bm = BitmapFactory.decodeFile(getFilesDir() +"/images/shape/" + this.m_shapePath);
				        	}else if (this.m_shapePath.length() >0 && new File(getExternalFilesDir("") + "/images/" ,this.m_shapePath).exists() == true){
				        			bm = BitmapFactory.decodeFile(getExternalFilesDir("") + "/images/" + this.m_shapePath);
			        				}else if (new File(getFilesDir() + "/lib/" + tc.str ,"Shape.png").exists() == true){
			        			bm = BitmapFactory.decodeFile(getFilesDir() + "/lib/" + tc.str + "/Shape.png");
			        	}else{
			        	bm = BitmapFactory.decodeResource(resT,R.drawable.shape,options);
			         }
			         }
			        }

			   m_brusheS = Bitmap.createBitmap(grainSize,grainSize,Bitmap.Config.ARGB_8888 );
			   // m_colorTemp is sized to match the shape.
			   m_colorTemp = Bitmap.createBitmap(grainSize,grainSize,Bitmap.Config.ARGB_8888 );
			   
			   Canvas canvasS = new Canvas(m_brusheS);
			   canvasS.drawBitmap(bm,
			          new Rect(0, 0, bm.getWidth(), bm.getHeight()),  
			                     new Rect(0, 0,
			                      grainSize, grainSize), null);

			   bm = m_brusheS;
			   Bitmap texTemp = bm;
			   m_brusheS = Bitmap.createBitmap(grainSize,grainSize,Bitmap.Config.ARGB_8888 );
			   
			   if (m_brusheS != null){
			     for(int x = 0; x < m_brusheS.getWidth(); x++)
			     {
			       for(int y = 0; y < m_brusheS.getHeight(); y++)
			       {
			         int col  = texTemp.getPixel(x, y);
			         float setColG = Color.green(col);
			         float setColR = Color.red(col);
			         float setColB = Color.blue(col);
			         // a light top-left pixel means a light background: invert
			         if (Color.green(texTemp.getPixel(0, 0)) > 0){
			          setColG = 255-setColG;
			         }
			         if (Color.green(texTemp.getPixel(0, 0)) > 0){
			          setColR = 255-setColR;
			         }
			         if (Color.green(texTemp.getPixel(0, 0)) > 0){
			          setColB = 255-setColB;
			         }

			         // Only green is cut by m_shapeLight; red and blue keep their values. With
			         // m_shapeLight 0.5, greens below 127.5 become 0.
			         if (setColG < 255*(1-m_shapeLight)){
			       	  setColG = 0;
			         }
			         
			         m_brusheS.setPixel(x, y, Color.argb(255,(int)setColR,(int)setColG,(int)setColB)); 
			       }
			     }
			   }else{
				   m_brusheS = texTemp;
			   }
			 }
			
			 
		 }
		



	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back is reported as unhandled (false). Every other key is reported handled and does
	  // nothing here.
	  boolean flag = true;
	  switch (keyCode){ 
	   case KeyEvent.KEYCODE_BACK:
	    flag = false;
	     break;
	  }
	  
	  return flag;
	 }

		
public void surfaceChanged(SurfaceHolder holder, int format, int width,
int height) {

}

public void surfaceDestroyed(SurfaceHolder holder) {

}
class thread_draw extends Thread{
		
		@Override
			public void run() {
			super.run();
			// Every 200 ms, while m_drawS is positive, it is decremented and message 200 is
			// posted. m_drawS = 3 gives three messages over about 600 ms. An interrupt only ends
			// the current sleep; the loop has no exit.
			while(true){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				if (m_drawS > 0){
					m_drawS = m_drawS -1;
				}else{
					continue;
				}
				Message msg = new Message();
				msg.what=200;
				msg.obj = null;
				if (m_hander != null){
					m_hander.sendMessage(msg);
				}
			}
			}
		}
	 class thread extends Thread{
		 float xbak = 0;
		 float ybak = 0;
		
		 }
	 
	
}


  
  
 
}
