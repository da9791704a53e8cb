package com.example.bmpdraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MainActivity extends Activity
{
	RelativeLayout m_frame;
	CustomDrawView m_view;
	/**
	 * Lists every non-directory whose name contains "image" in internal and then external app
	 * storage, and shows each as a square button one fifth of the view's width.
	 */
	public void showImages(RelativeLayout frame)
	{
		ArrayList<File> fs=new ArrayList<>();
		
		GridLayout lineLayout=(GridLayout)frame.findViewById(R.id.imageList);
		lineLayout.removeAllViews();
		{
			File tf=new File(getFilesDir()+"/");
			if(tf.exists()==false)
			{
				tf.mkdir();
			}
			// listFiles returns null if the folder cannot be read, so that folder then adds
			// nothing.
			File[] files=tf.listFiles();
			if(files!=null)
			{
				for(File file:files)
				{
					if(file.isDirectory() == false)
					{
						if(file.getName().indexOf("image")>=0)
						{
							fs.add(file);
						}
					}
				}
			}
		}
		{
			File tf=new File(getExternalFilesDir("")+"/");
			if(tf.exists()==false)
			{
				tf.mkdir();
			}
			File[] files=tf.listFiles();
			if(files!=null)
			{
				for(File file:files)
				{
					if(file.isDirectory() == false)
					{
						if(file.getName().indexOf("image")>=0)
						{
							fs.add(file);
						}
					}
				}
			}
		}
		for(final File f:fs)
		{
			final ImageButton imageButton=new ImageButton(lineLayout.getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.width=m_view.getWidth()/5;
			param.height=m_view.getWidth()/5;
			imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageButton.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
			lineLayout.addView(imageButton,param);
			imageButton.setBackgroundColor(0);
			{
				// Hands the file and its button to the view's handler under code 37, with the keys
				// "file" and "button".
				Message msg = new Message();
				msg.what = 37;
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("file", f);
				data.put("button",imageButton);
				msg.obj = data;
				if (m_view.m_hander != null)
					m_view.m_hander.sendMessage(msg);
			}
			// A confirmed long press deletes the file and removes its button at once.
			imageButton.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					AlertDialog.Builder builder=new AlertDialog.Builder(m_view.getContext());
					builder.setTitle(R.string.deleteTitle);
					builder.setNegativeButton(R.string.cancel,null);
					builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							Log.d("file",which+f.getName());
							f.delete();
							lineLayout.removeView(imageButton);
						}
					});
					AlertDialog dlg=builder.create();
					dlg.show();
					return true;
				}
			});
			imageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.d("open file", f.getName());
					// replace removes every ".image" in the name, not only a suffix.
					m_view.m_filePath = f.getName().replace(".image", "");
					{
						// Codes 167, 35 and 21 are sent in this order before the list frame is
						// closed.
						Message msg = new Message();
						msg.what = 167;
						msg.obj = null;
						if (m_view.m_hander != null)
							m_view.m_hander.sendMessage(msg);
					}
				{
					Message msg = new Message();
					msg.what = 35;
					msg.obj = null;
					if (m_view.m_hander != null)
						m_view.m_hander.sendMessage(msg);
				}
				{
					Message msg = new Message();
					msg.what = 21;
					msg.obj = null;
					if (m_view.m_hander != null)
						m_view.m_hander.sendMessage(msg);
				}
					m_frame.removeView(frame);
				}
			});
		}
		Log.d("abc",".");
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		// Each request code chooses a storage folder: 100 shape, 101 grain, 105 paper, 106 paint,
		// 109 load. Below KitKat, or on a cancelled result, nothing happens.
		if(requestCode==100&&resultCode==RESULT_OK)
		{
			if(data!=null)
			{
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
				{
					handleImageOnKitKat(data,"shape");
				}
			}
		}
		if(requestCode==101&&resultCode==RESULT_OK)
		{
			if(data!=null)
			{
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
				{
					handleImageOnKitKat(data,"grain");
				}
			}
		}
		if(requestCode==105&&resultCode==RESULT_OK)
		{
			if(data!=null)
			{
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
				{
					handleImageOnKitKat(data,"paper");
				}
			}
		}
		if(requestCode==106&&resultCode==RESULT_OK)
		{
			if(data!=null)
			{
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
				{
					handleImageOnKitKat(data,"paint");
				}
			}
		}
		if(requestCode==109&&resultCode==RESULT_OK)
		{
			if(data!=null)
			{
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
				{
					handleImageOnKitKat(data,"load");
				}
			}
		}
	}
	private void handleImageOnKitKat(Intent data,final String c_floder)
	{
		String imagePath="";
		Uri uri=data.getData();
		if(DocumentsContract.isDocumentUri(this,uri))
		{
			String docId=DocumentsContract.getDocumentId(uri);
			if("com.android.providers.media.documents".equals(uri.getAuthority()))
			{
				// Media document IDs have the form "type:id"; only the part after the colon is
				// used in the _ID selection.
				String id=docId.split(":")[1];
				String selection= MediaStore.Images.Media._ID+"="+id;
				imagePath=getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection);
			}else if("com.android.providers.downloads.documents".equals(uri.getAuthority()))
			{
				// The downloads document ID is parsed as a long, so a non-numeric ID throws
				// NumberFormatException.
				Uri contentUri= ContentUris.withAppendedId(Uri.parse("content://downloads/public downloads"),Long.valueOf(docId));
				imagePath=getImagePath(contentUri,null);
			}
		}else if("content".equalsIgnoreCase(uri.getScheme()))
		{
			imagePath=getImagePath(uri,null);
		}else if("file".equalsIgnoreCase(uri.getScheme()))
		{
			imagePath=uri.getPath();
		}
		Log.d("bitmap: ",imagePath);
		final Bitmap bitmap=BitmapFactory.decodeFile(imagePath);
		// For "load" only the path is kept; nothing is copied into app storage, and the decoded
		// bitmap is dropped.
		if(c_floder.equalsIgnoreCase("load"))
		{
			//open file
			m_view.m_filePath=imagePath;
			return ;
		}
		if(bitmap!=null)
		{
			FileOutputStream out=null;
			try
			{
				// The images folder is made before its subfolder because mkdir does not create
				// missing parents.
				new File(getFilesDir()+"/images/").mkdir();
				new File(getFilesDir()+"/images/"+c_floder+"/").mkdir();
				// Names are drawn from 0 to 999,999,999; an equal draw replaces the earlier file
				// of that folder.
				final File file=new File(getFilesDir()+"/images/"+c_floder+"/"+(int)(Math.random()*1000000000)+".png");
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				{
					View layout=m_frame.findViewById(R.id.imageDlg);
					GridLayout lineLayout=(GridLayout)layout.findViewById(R.id.imageList);
					ImageButton imageView=new ImageButton(lineLayout.getContext());
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
					param.width=m_view.getWidth()/5;
					param.height=param.width;
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					lineLayout.addView(imageView,param);
					{
						// Registers the new button and its file with the view's handler under code
						// 337, using the keys "file" and "button".
						Message msg = new Message();
						msg.what = 337;
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("file", file);
						map.put("button",imageView);
						msg.obj = map;
						if (m_view.m_hander != null)
							m_view.m_hander.sendMessage(msg);
					}

					imageView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							{
								if(c_floder.equalsIgnoreCase("shape")||c_floder.equalsIgnoreCase("grain")||c_floder.equalsIgnoreCase("paint"))
								{
									// The chained lookups assume editDlg and showDraw are present
									// in m_frame; buttonCopy must be a CustomDrawView.
									CustomDrawView view=(CustomDrawView)(m_frame.findViewById(R.id.editDlg).findViewById(R.id.showDraw).findViewById(R.id.buttonCopy));
									if(c_floder.equalsIgnoreCase("shape"))
										view.m_shapePath=file.getName();
									if(c_floder.equalsIgnoreCase("grain"))
										view.m_shapePath=file.getName();
									if(c_floder.equalsIgnoreCase("paint"))
										view.m_colorGrain=file.getName();
									{
										Message msg = new Message();
										msg.what = 170;
										msg.obj = m_view.m_infoPath;
										if (view.m_hander != null)
											view.m_hander.sendMessage(msg);
									}
									{
										Message msg = new Message();
										msg.what = 17;
										msg.obj = m_view.m_infoPath;
										if (view.m_hander != null)
											view.m_hander.sendMessage(msg);
									}
									view.drawIcon(null);
									// buttonBlend may be absent from the edit dialog, so its
									// preview is set only when found.
									if(m_frame.findViewById(R.id.editDlg).findViewById(R.id.buttonBlend) != null)
									((ImageButton)m_frame.findViewById(R.id.editDlg).findViewById(R.id.buttonBlend)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
								}
								if(c_floder.equalsIgnoreCase("paper"))
								{
									// Paper choice updates m_view, then sends 167, 27 and 20 in
									// that order.
									m_view.m_paperGrain=file.getName();
									{
										Message msg = new Message();
										msg.what = 167;
										msg.obj = null;
										if (m_view.m_hander != null)
											m_view.m_hander.sendMessage(msg);
									}
									{
										Message msg = new Message();
										msg.what = 27;
										msg.obj = null;
										if (m_view.m_hander != null)
											m_view.m_hander.sendMessage(msg);
									}
									{
										Message msg = new Message();
										msg.what = 20;
										msg.obj = null;
										if (m_view.m_hander != null)
											m_view.m_hander.sendMessage(msg);
									}
								}
							}
							// Any choice closes the image dialog.
							m_frame.removeView(m_frame.findViewById(R.id.imageDlg));
						}
					});
				}
			}catch (IOException e)
			{
			}
		}
	}
	private String getImagePath(Uri uri,String selection){
		String path=null;
		// Returns null when the query gives no cursor or no row; the cursor is always closed once
		// obtained.
		Cursor cursor=getContentResolver().query(uri,null,selection,null,null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Point point=new Point();
		getDisplay().getSize(point);
		float w=point.x,h=point.y;
		CustomDrawView view=m_view;
		// fit the drawing quad into the normalized screen coordinates
		if(point.x>=point.y)
		{
			float ry = h/w*2;
			// m_width and m_height are floats, so this is a true ratio; a zero m_width gives an
			// infinite or NaN value, not an exception.
			float tbr = view.m_height/view.m_width*2;
			if (view.m_width >= view.m_height)
			{
				// m_mapRect holds four x,y corners in order: (-1,low), (right,low), (right,high),
				// (-1,high).
				view.m_mapRect[0] = -1;
				view.m_mapRect[1] = (ry - tbr) / 2 - 1 + 0;
				view.m_mapRect[2] = 1;
				view.m_mapRect[3] = (ry - tbr) / 2 - 1 + 0;

				view.m_mapRect[4] = 1;
				view.m_mapRect[5] = (ry - tbr) / 2 - 1 + tbr - 0;
				view.m_mapRect[6] = -1;
				view.m_mapRect[7] = (ry - tbr) / 2 - 1 + tbr - 0;
			} else
			{
				view.m_mapRect[0] = -1;
				view.m_mapRect[1] = (ry - tbr) / 2 - 1 + 0;
				view.m_mapRect[2] = 1;
				view.m_mapRect[3] = (ry - tbr) / 2 - 1 + 0;

				view.m_mapRect[4] = 1;
				view.m_mapRect[5] = (ry - tbr) / 2 - 1 + tbr - 0;
				view.m_mapRect[6] = -1;
				view.m_mapRect[7] = (ry - tbr) / 2 - 1 + tbr - 0;
			}
		}
		else
		{
			float rx = w/h * 2;
			float tbr = view.m_height / view.m_width * rx;
			if (view.m_width >= view.m_height)
			{
				view.m_mapRect[0] = -1;
				view.m_mapRect[1] = (2.f - tbr) / 2 - 1 + 0;
				view.m_mapRect[2] = rx - 1 - 0;
				view.m_mapRect[3] = (2.f - tbr )/ 2 - 1 + 0;

				view.m_mapRect[4] = rx - 1 - 0;
				view.m_mapRect[5] = (2.f - tbr) / 2 - 1 + tbr - 0;
				view.m_mapRect[6] = -1;
				view.m_mapRect[7] = (2.f - tbr) / 2 - 1 + tbr - 0;
			} else
			{
				view.m_mapRect[0] = -1;
				view.m_mapRect[1] = (2.f - tbr )/ 2 - 1 + 0;
				view.m_mapRect[2] = rx - 1 - 0;
				view.m_mapRect[3] = (2.f - tbr) / 2 - 1 + 0;

				view.m_mapRect[4] = rx - 1 - 0;
				view.m_mapRect[5] = (2.f - tbr) / 2 - 1 + tbr - 0;
				view.m_mapRect[6] = -1;
				view.m_mapRect[7] = (2.f - tbr )/ 2 - 1 + tbr - 0;
			}
		}
		{
			// Each send builds a fresh Message because a Message already queued must not be sent
			// again; code 20 goes out six times in a row.
			Message msg = new Message();
			msg.what = 20;
			msg.obj = null;
			if (m_view.m_hander != null)
				m_view.m_hander.sendMessage(msg);
		}
		{
			Message msg = new Message();
			msg.what = 20;
			msg.obj = null;
			if (m_view.m_hander != null)
				m_view.m_hander.sendMessage(msg);
		}
		{
			Message msg = new Message();
			msg.what = 20;
			msg.obj = null;
			if (m_view.m_hander != null)
				m_view.m_hander.sendMessage(msg);
		}
		{
			Message msg = new Message();
			msg.what = 20;
			msg.obj = null;
			if (m_view.m_hander != null)
				m_view.m_hander.sendMessage(msg);
		}
		{
			Message msg = new Message();
			msg.what = 20;
			msg.obj = null;
			if (m_view.m_hander != null)
				m_view.m_hander.sendMessage(msg);
		}
		{
			Message msg = new Message();
			msg.what = 20;
			msg.obj = null;
			if (m_view.m_hander != null)
				m_view.m_hander.sendMessage(msg);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back is returned as unhandled; every other key is reported as handled and goes no
		// further.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return true;
	}
	class thread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			// prepare must run once on this thread before loop; loop then blocks until the looper
			// quits.
			Looper.prepare();
			Log.d("run","run"+getName());
			Looper.loop();
		}
	}
	public class CustomDrawView extends SurfaceView implements SurfaceHolder.Callback
	{
		EGL10 mEgl;
		EGLDisplay mEglDisplay;
		EGLSurface mEglSurface;
		Activity m_act;
		public Bitmap m_brusheTex;
		public String m_shapePath;
		public String m_grainPath;
		public String m_colorGrain;
		public float m_xBak;
		public float m_yBak;
		float m_width;
		float m_height;
		float[] m_mousePos;
		float[] m_mousePosBak;

		public ArrayList<DrawPoint> m_linePoints;

		public float m_xBakDraw=0;
		public float m_yBakDraw=0;

		public int m_PressuredShape;
		public int m_PressuredColor;
		public int m_PressuredGrain;
		public int m_sizeUsePressure;
		public float m_smoothPressured=0;
		public int m_alphaUsePressure;
		float m_blendRate;
		float m_colorRate;
		public float m_shapePressuredRotate;
		float m_load;

		public int m_cancelDraw;
		public int m_save_t;
		public int m_autoColor;

		public Handler m_ui_hander;
		/**
		 * Senders check m_hander for null before each send, so messages are dropped while it is
		 * unset.
		 */
		public Handler m_hander;
		String m_infoPath;
		float m_colorRotate;
		float m_colorR;
		float[] m_mat;

		public String m_note;
		int m_drawWidthUsePressure;
		float m_drawWidthStart=0,m_drawWidth;
		public int m_sizeStart;
		public int m_size;
		public float m_alpha;
		int m_usePicture;
		int m_pickColor;
		public int m_color;
		int m_mapColor;
		int m_grainSize;
		float m_grainDeepin;
		float m_grainRotate;
		float m_grainScale;
		float m_grainMoveScale;
		public int m_paintType;
		int m_renderType;
		public double[] m_colorDouble;

		public float m_alphaStart;
		float m_grainZoom;
		public int m_tPic;

		public int m_curLayer;
		private SurfaceHolder m_holder;

		Bitmap m_colorTemp;
		int m_layerTag;
		public int m_layerRenderType;
		public LinearLayout m_layersLayout;

		int m_usePictureT;
		public Paint m_definePaint;
		public LayerView m_layerView;
		/**
		 * Eight floats: four x,y corners of the drawing quad, set in onConfigurationChanged.
		 */
		float[] m_mapRect;
		public ArrayList<LayerClass> m_layers;
		public ArrayList<LayerClass> m_drawList;
		public int m_viewType;
		public int m_toolsType;
		public int m_paperType;
		public String m_paperGrain;
		ColorPicker m_colorPicker;
		public int m_drawListPos;
		public Rect m_drawRect;
		public ToolView m_toolView;
		int canDraw;


		public Rect m_drawRect_a;
		public PosBar m_bar_a;
		public PosBar m_bar_s;
		public PosBar m_bar_w;

		public Bitmap m_brusheS;
		public float m_heightMapRate;
		public int m_useHeightMap;
		public float m_useHeightMapTool;
		int m_grainType;

		public float m_grainLight;

		public float m_texMove;
		public float m_shapeScale;
		public float m_shapeLight;
		float m_shapeRotate;
		public int m_shapeType;
		float m_grainR;
		public float m_paperScale;
		public int m_backButton;
		public int m_drawType;
		public String m_name;
		long m_drawS=0;
		long m_drawOnThread=0;
		public String m_path;
		public String m_filePath;

		public float[] m_otherColorDouble;
	}
}
