package com.example.bmpdraw;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{
   RelativeLayout m_frame=null;

   
   

	  
	  
	/**
	 * Brush settings are public fields; drawing happens by posting Messages to m_hander.
	 */
	public class CustomDrawView extends SurfaceView implements SurfaceHolder.Callback{

		public int m_color;
		public int m_PressuredColor;
		public int m_sizeStart;
		public int m_size;
		public float m_alphaStart;
		public float m_alpha;
		public int m_alphaUsePressure;
		public int m_PressuredShape;
		public int m_PressuredGrain;
		public int m_useHeightMap;

		public float m_texMove;
		int m_renderType;
		public Handler m_hander;
		public int m_layerRenderType;
		public int m_tPic;
		int m_usePictureT;
		float m_grainZoom;
		float m_grainMoveScale;
		float m_shapeRotate;
		public float m_shapePressuredRotate;
		public float m_shapeScale;

		float m_colorRotate;
		float m_colorR;
		float m_blendRate;
		
		float m_colorRate;
		public float m_heightMapRate;

		float m_load;
		public float m_grainLight;
		float m_width;
		float m_height;
		float m_grainR;
		int m_usePicture;

		float m_drawWidth;
		int m_drawWidthUsePressure;
		float m_drawWidthStart;
		
		public float m_shapeLight;

		float m_grainScale;
		public int m_sizeUsePressure;
		public double []m_colorDouble;
		public float []m_otherColorDouble;
		public int m_cancelDraw;
		float m_grainRotate;
		int m_pickColor;
		int m_grainType;
		float m_grainDeepin;
		int m_mapColor;
		public int m_autoColor;
		public float m_smoothPressured;
		public int m_paintType;
		
		 
		public String m_grainPath;
		public String m_shapePath;
		public String m_colorGrain;
		String m_infoPath;
		
		public String m_name;
		public String m_note;
		public int m_shapeType;
		
		public float m_useHeightMapTool;

		int m_grainSize;
		public Bitmap m_brusheTex;
		public Bitmap m_brusheS;
		
		
		
		public void unzip(String s,String n,String ddd)
		{
			// Extraction runs only when this target is absent, so a ddd preset is applied only on
			// the first extraction.
			boolean b=new File(getFilesDir()+"/lib/"+n).exists();
			if(b)return;
			
			ZipInputStream zin;
			try
			{
				zin = new ZipInputStream(getAssets().open(s));
				ZipEntry ze;
				while((ze = zin.getNextEntry())!=null)
				{					
					File file=new File(getFilesDir()+"/lib/"+n+ze.getName());
					// skip entries that would land outside the app's files directory
			        if (!file.getCanonicalPath().startsWith(getFilesDir().getCanonicalPath())) {
			            continue;
			        }
					
			        
					file.getParentFile().mkdir();
					file.getParentFile().mkdirs();
					FileOutputStream foS=new FileOutputStream(file);
					
					byte buffer[]=new byte[6000];
					int p=0;
					while(p < ze.getSize())
					{
						int c=zin.read(buffer);
						foS.write(buffer, 0, c);
						p+=c;
					}
					foS.flush();
					foS.close();
					
					// Rewrites the extracted info.dat with a named preset; keys the preset does
					// not set keep their extracted values.
					if(ddd!=null&&ddd.length()>0)
					{
						if(ze.getName().equalsIgnoreCase("info.dat"))
						{
							try
							{
								String k=new String(buffer,0,p);
								Log.d("read group: ",k);					
								JSONObject obj = new JSONObject(k);
								foS=new FileOutputStream(file);

								// Preset names match case-insensitively; an unknown name still
								// rewrites the file, just with no keys changed.
								if(ddd.equalsIgnoreCase("oil"))
								{
									// These keys must match the names save() writes, or the preset
									// will not be read back as those settings.
									obj.put("useHeightMap",1);
									obj.put("blendRate",0.0f);
									obj.put("autoColor",1);
									obj.put("alpha",1.0f);
									obj.put("alphaStart",0.0f);
									obj.put("alphaUsePressure",0);
									obj.put("pressuredColor",0);
								}
								
								if(ddd.equalsIgnoreCase("oilBlend"))
								{
									obj.put("useHeightMap",1);
									obj.put("blendRate",0.65f);
									obj.put("autoColor",1);
									obj.put("alpha",1.0f);
									obj.put("alphaStart",0.0f);
									obj.put("alphaUsePressure",0);
									obj.put("pressuredColor",0);
								}
								
								if(ddd.equalsIgnoreCase("oilBlendSaveColor"))
								{
									obj.put("useHeightMap",1);
									obj.put("blendRate",0.65f);
									obj.put("autoColor",0);
									obj.put("alpha",1.0f);
									obj.put("alphaStart",0.0f);
									obj.put("alphaUsePressure",0);
									obj.put("pressuredColor",0);
								}
								
								if(ddd.equalsIgnoreCase("oilOtherColor"))
								{
									obj.put("useHeightMap",1);
									obj.put("blendRate",0.0f);
									obj.put("autoColor",1);
									obj.put("alpha",1.0f);
									obj.put("alphaStart",0.0f);
									obj.put("alphaUsePressure",0);
									obj.put("pressuredColor",1);
								}
								
								if(ddd.equalsIgnoreCase("oilTransparent"))
								{
									obj.put("useHeightMap",1);
									obj.put("blendRate",0.0f);
									obj.put("autoColor",1);
									obj.put("alpha",1.0f);
									obj.put("alphaStart",0.0f);
									obj.put("alphaUsePressure",1);
									obj.put("pressuredColor",0);
									obj.put("pressuredShape",2);
									obj.put("renderType",0);
								}
								
								Log.d("save unzip: ",obj.toString()); 
								foS.write(obj.toString().getBytes(StandardCharsets.UTF_8)); 
								foS.flush();
								foS.close();
							}catch(JSONException e){}
							catch(IOException w){}
						}
					}
				}
			}catch(IOException e)
			{
				Log.d("zip: ",e.toString());
			}
		}
		
		public void reset()
		{

			m_size=300;
			m_sizeStart=1;
			m_sizeUsePressure=0;
			m_alpha=0.5f;
			m_alphaStart=0.0f;
			m_alphaUsePressure=0;
			m_texMove=0.0f;
			m_grainR=0.0f;
			m_usePicture=0;
			m_drawWidth=3.0f;
			m_drawWidthUsePressure=0;
			m_drawWidthStart=0;
			m_grainType=0;
			m_grainMoveScale=0.0f;
			m_grainZoom=0.5f;
			m_grainScale=1.0f;
			m_grainRotate=0;
			m_grainDeepin=1.0f;
			m_grainPath="";
			m_shapePath="";
			m_colorGrain="";
			m_pickColor=0;
			m_renderType=0;
			m_layerRenderType=0;

			m_colorRotate=0.0f;
			m_colorR=0;
			m_blendRate=0;
			
			m_colorRate=0.0f;

			m_load=0;
			m_autoColor=1;
			
			m_tPic = 0;
			m_usePictureT=0;
			m_PressuredShape=0;
			m_PressuredGrain=0;
			m_PressuredColor=0;
			m_shapeType=0;
			m_paintType=0;
			
			m_useHeightMap=0;
			m_name="";
			m_note="";
			m_shapeRotate=0.1f;
			m_shapePressuredRotate=0;
			m_shapeLight=1f;
			m_shapeScale=1.0f;
			m_smoothPressured=0.5f;
			m_grainLight=1.0f;
		
			// Both brush textures are stretched to m_grainSize square, so it must be positive for
			// createBitmap to succeed.
			int k=m_grainSize;
			Resources res = getResources();
			BitmapFactory.Options o;
		    o = new BitmapFactory.Options();
		    // inScaled false keeps the resource at its stored pixel size rather than the
		    // screen-density size before stretching.
		    o.inScaled = false; 
			Bitmap bmp=BitmapFactory.decodeResource(res, R.drawable.grain,o);

			m_brusheTex = Bitmap.createBitmap(k, k,Bitmap.Config.ARGB_8888);
	    	Canvas g=new Canvas(m_brusheTex );     
	    	g.drawBitmap(bmp, new Rect(0,0,bmp.getWidth(),bmp.getHeight()), new Rect(0,0,k,k), null);
	        Bitmap bmp1=BitmapFactory.decodeResource(res, R.drawable.shape,o);

	    	m_brusheS = Bitmap.createBitmap(k, k,Bitmap.Config.ARGB_8888);
	    	g=new Canvas(m_brusheS );     
	    	g.drawBitmap(bmp1, new Rect(0,0,bmp1.getWidth(),bmp1.getHeight()), new Rect(0,0,k,k), null);
		}
		
		public void setSize(int w,int h)
		{
			// The w and h arguments are not used; the drawing area is always 1700 by 500.
			m_width=1700;
			m_height=500;
			Message msg = new Message();
			msg.what=15;
			msg.obj=null;
			
			// Each message is sent only when a handler is set; the four codes are sent in this
			// fixed order.
			if(m_hander!=null)
				m_hander.sendMessage(msg);
			
			
			
			msg = new Message();
			msg.what=26;
			msg.obj=null;
			
			if(m_hander!=null)
				m_hander.sendMessage(msg);
				
			msg = new Message();
			msg.what=30;
			msg.obj=null;
			
			if(m_hander!=null)
				m_hander.sendMessage(msg);
			
			msg = new Message();
			msg.what=20;
			msg.obj=null;
			
			if(m_hander!=null)
				m_hander.sendMessage(msg);
			
			Log.d("set size",".");
		}
		
		
		public void drawIcon(RelativeLayout p)
		{
			// The edit dialog's buttons are disabled before the preview stroke is posted.
			RelativeLayout p1= (RelativeLayout)m_frame.findViewById(R.id.editDlg);
			if(p1!=null)
			{
				if(p1.findViewById(R.id.button5)!=null)
				{
					p1.findViewById(R.id.button5).setEnabled(false);
					p1.findViewById(R.id.buttonSave).setEnabled(false);
				
				}
			}
				
			
			m_cancelDraw=1;
			m_mapColor=0xffffffff;
			
			// m_colorDouble and m_otherColorDouble must already hold at least four elements.
			if(m_PressuredColor>0)
				m_color=Color.rgb(240,240,240);
			else
				m_color=Color.rgb(90,90,90);
			{
				m_colorDouble[0] =Color.red(m_color);
				m_colorDouble[1] =Color.green(m_color);
				m_colorDouble[2] =Color.blue(m_color);
				m_colorDouble[3]=255.0;
				
				m_otherColorDouble[0]=0;
				m_otherColorDouble[1]=150;
				m_otherColorDouble[2]=220;
				m_otherColorDouble[3]=255;
			}
			Message msg = new Message();
			msg.what=15;
			if(m_hander!=null)
				m_hander.sendMessage(msg);
			
			msg = new Message();
			msg.what=21;
			if(m_hander!=null)
				m_hander.sendMessage(msg);
			
			
			
			List<DrawPoint> pl=new ArrayList<DrawPoint>();
			float x=0.0f,y=0.0f;
			try
			{	
				InputStream is=getAssets().open("pointlist.dat");

				int k=1;
				
	    		// Each record in pointlist.dat is 12 bytes, read as three ints x, y and p in
	    		// native byte order.
	    		ByteBuffer buf = ByteBuffer.allocateDirect(4 * 3).order(ByteOrder.nativeOrder());
	    		byte arr[]=new byte[4*3];
				while(k>=0)
				{
					DrawPoint d=new DrawPoint();
					k=is.read(arr);
					if(k<0)break;
					buf.position(0);
					buf.put(arr);		
					buf.position(0);
					d.x=buf.getInt();
					d.y=buf.getInt();
					d.p=buf.getInt();
					pl.add(d);
					// The largest x and y scale every point below; they start at 0, so negative
					// coordinates never lower them.
					if(d.x>x)x=d.x;
					if(d.y>y)y=d.y;
				}
				
				is.close();
			}catch(IOException e)
			{
				Log.d("abc",e.toString());
			}
			

			for(int i=0;i<pl.size();i++)
			{
				DrawPoint d=new DrawPoint();
				// Points are fitted to 10%–90% of the width and 35%–65% of the height; with
				// m_width 1700, the point at the largest x lands at 1700*0.8+170 = 1530.
				d.x=pl.get(i).x*(m_width*0.80f/x)+m_width*0.10f;
				d.y=pl.get(i).y*(m_height*0.30f/y)+m_height*0.35f;

				// pressure rises up to 26% of the stroke width, then falls off
				if(pl.get(i).x/x<=0.26f)
					d.p=pl.get(i).x/x/0.26f*0.8f+0.2f;
				else
					d.p=(1.0f-(pl.get(i).x/x-0.26f)/0.74f)*0.8f+0.2f;
				
				// Keeps pressure within 0.1 to 1.0.
				if(d.p<0.1)d.p=0.1f;
				if(d.p>1.0f)d.p=1.0f;
				msg = new Message();
				// The first point gets code 1, the last gets 5 and the ones between get 6; a
				// single point sends only code 1.
				if(i==0)
					msg.what=1;
				else
					if(i==pl.size()-1)
						msg.what=5;
					else 
						msg.what=6;
				
				
				msg.obj=d;
				if(m_hander!=null)
					m_hander.sendMessage(msg);
			}
			
		}
		
		public void saveIcon(RelativeLayout p)
		{
			Message msg = new Message();
			msg.what=60;
			msg.obj=p;
			// Nothing is sent unless both the handler and the layout are present.
			if(m_hander!=null&&p!=null)
				m_hander.sendMessage(msg);
		}
		
		public void save()
		{
			try
			{
				new File(getFilesDir()+"/lib").mkdir();
				
				try
				{
					new File(getFilesDir()+"/lib/"+m_infoPath).mkdir();
					// Settings are stored as JSON in lib/<m_infoPath>/info.dat, replacing any
					// earlier file.
					File f=new File(getFilesDir()+"/lib/"+m_infoPath+"/info.dat");
					FileOutputStream fo=new FileOutputStream(f);
					JSONObject obj = new JSONObject();
					obj.put("spacing",m_drawWidth);					
					obj.put("spacingStart",m_drawWidthStart);	
					obj.put("spacingUsePressure",m_drawWidthUsePressure);

					obj.put("grainType",m_grainType);
					obj.put("grain", m_grainPath);
					obj.put("shape", m_shapePath);
					
					obj.put("useHeightMapDraw", m_useHeightMapTool);
					
					obj.put("grainRotate", m_grainRotate);					
					// Start and UsePressure for grain, color and blend are always written as 0.
					obj.put("grainRotateStart",0);	
					obj.put("grainRotateUsePressure",0);
					
					obj.put("grainScale", m_grainScale);					
					obj.put("grainScaleStart",0);	
					obj.put("grainScaleUsePressure",0);
					
					obj.put("grainZoom", m_grainZoom);					
					obj.put("grainZoomStart",0);	
					obj.put("grainZoomUsePressure",0);
					
					obj.put("grainDeepin", m_grainDeepin);					
					
					obj.put("grainMoveScale", m_grainMoveScale);					
					obj.put("grainMoveStart",0);	
					obj.put("grainMoveUsePressure",0);
					
					obj.put("colorRotate", m_colorRotate);			
					obj.put("colorRotateStart",0);	
					obj.put("colorRotateUsePressure",0);
					
					obj.put("colorRate", m_colorRate);					
					obj.put("colorRateStart",0);	
					obj.put("colorRateUsePressure",0);
					
					obj.put("heightMapRate", m_heightMapRate);					
					
					
					obj.put("spend", m_load);
				
					obj.put("blendRate", m_blendRate);	
					obj.put("blendRateStart",0);
					obj.put("blendRateUsePressure",0);
					
					obj.put("size",m_size);
					obj.put("sizeStart", m_sizeStart);
					obj.put("sizeUsePressure",m_sizeUsePressure);
					
					obj.put("alpha",m_alpha);
					obj.put("alphaStart",m_alphaStart);
					obj.put("alphaUsePressure",m_alphaUsePressure);

					obj.put("autoColor",m_autoColor);
					obj.put("grainRenderType",m_tPic);
					// shapeRenderType is always written as -1.
					obj.put("shapeRenderType",-1);
					obj.put("pressuredShape",m_PressuredShape);
					obj.put("pressuredGrain",m_PressuredGrain);
					obj.put("pressuredColor",m_PressuredColor);
					obj.put("colorGrain",m_colorGrain);
					obj.put("useHeightMap",m_useHeightMap);
					obj.put("renderType",m_renderType);
					
					

					obj.put("shapeRotate",m_shapeRotate);
					obj.put("shapePressuredRotate",m_shapePressuredRotate);
					obj.put("shapeLight",m_shapeLight);
					
					obj.put("shapeScale",m_shapeScale);
					
					obj.put("grainLight",m_grainLight);
					
					obj.put("smoothPressured",m_smoothPressured);

					obj.put("layerRenderType",m_layerRenderType);
					
					obj.put("shapeType",m_shapeType);
					obj.put("paintType",m_paintType);

					// Size class comes from integer arithmetic; with the reset values (1+300)/2+1
					// = 151 gives [S].
					if((int)((m_sizeStart+m_size)/2+m_sizeStart)<200)
						m_note="[S]";
					else
						if((int)((m_size+m_sizeStart)/2+m_sizeStart)<400)
							m_note="[M]";
						else
							m_note="[L]";
					
					if(m_renderType==0)
						m_note+="["+getString(R.string.tiled)+"]";
					else
						m_note+="["+getString(R.string.repeat)+"]";
					
					if(m_blendRate>0)
					{
						m_note+="["+getString(R.string.blend)+"]";
					}
					
					if(m_PressuredColor>0)
					{
						m_note+="["+getString(R.string.auxiliaryColor)+"]";
					}
					
					if(m_useHeightMap>0)
					{
						m_note+="["+getString(R.string.thickness)+"]";
					}
					
					
					obj.put("name", m_name);	
					obj.put("note", m_note);
					Log.d("save: ",obj.toString()); 
					
					fo.write(obj.toString().getBytes(StandardCharsets.UTF_8)); 
					fo.flush();
					fo.close();
				}catch(IOException e)
				{
					
				}
					
			}catch(JSONException e)
			{
				
			}
			return;
		}
	}

}
