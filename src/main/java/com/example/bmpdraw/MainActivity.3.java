package com.example.bmpdraw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

// The dialog that edits a brush: it builds the option groups, spinners, switches and
// image pickers, and wires them to a CustomDrawView.
public class MainActivity extends Activity 
{
  /**
   * Each map holds "img" (an Integer drawable id) and "path" (a String). The shape picker reads
   * both, so this list must be set before that picker opens.
   */
  ArrayList<HashMap> m_shapeList;
  TextView m_textView;
  /**
   * This is the main drawing view. showDlg reads its size, handler and fields, so it must be set
   * and laid out before showDlg runs.
   */
  CustomDrawView m_view;

  /**
   * Opens the brush editor over c_layout: a preview of the brush stored at pathName,
   * a name field, cancel/save buttons and tabs with the shape, grain, blend and render settings.
   */
  public void showDlg(RelativeLayout c_layout, String s, String pathName)
  {
    // The layout is inflated without a parent, so its root's XML layout params are ignored and the
    // params below set its size. It takes the full width (-1 is MATCH_PARENT) and m_view's height,
    // which replaces the WRAP_CONTENT (-2) given to the constructor.
    final RelativeLayout l_t = (RelativeLayout)getLayoutInflater().inflate(R.layout.dlglayout, null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
    params.alignWithParent = true;
    params.leftMargin = 0;
    params.topMargin = 0;
    params.rightMargin = 0;
    params.height=m_view.getHeight();
    params.addRule(RelativeLayout.ALIGN_TOP);
    c_layout.addView(l_t,params);
    new File(getFilesDir()+"/lib/").listFiles();

    final CustomDrawView drawView = new CustomDrawView(this);
    drawView.m_viewType = 1;
    drawView.m_paperGrain = "water0.jpeg";
    drawView.m_paperType = 0;
    drawView.setId(R.id.buttonCopy);

    LinearLayout layoutDraw = (LinearLayout)l_t.findViewById(R.id.showDraw); 
    l_t.setBackgroundColor(Color.rgb(178, 178, 178));

    drawView.load(pathName,1);
    LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(-1, -2);
    // The preview is fixed at 1536 x 512 px, a 3:1 strip, whatever the screen size. The -1/-2
    // passed to the constructor are overwritten.
    param1.height=512;
    param1.width=1536;
    layoutDraw.setGravity(Gravity.CENTER_HORIZONTAL);
    // This is set after load, so the colour replaces whatever load left in m_mapColor.
    drawView.m_mapColor = 0xff000000;

    layoutDraw.addView(drawView,param1);
    final EditText edit = (EditText)l_t.findViewById(R.id.textView2);
    // A null or empty stored name leaves the field empty so the hint shows.
    if(drawView.m_name!=null&&drawView.m_name.length()>0)
    {
      edit.setText(drawView.m_name);
    }
    else
      edit.setText("");
    edit.setHint("Name");
    Button buttonCancel = (Button)l_t.findViewById(R.id.button5);
    buttonCancel.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Cancel drops the whole editor. Only Save writes drawView's settings, so unsaved edits
        // are discarded.
        c_layout.removeView(l_t);
      }
    });

    Button button=(Button)l_t.findViewById(R.id.buttonSave);
    button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Both buttons are disabled before saving, so further taps cannot start a second save or
        // cancel mid-way. They stay disabled afterwards.
        Button btn_ok = (Button)l_t.findViewById(R.id.button5);
        Button btn_save = (Button)l_t.findViewById(R.id.buttonSave);
        btn_ok.setEnabled(false);
        btn_save.setEnabled(false);
        // m_infoPath and the typed name are set before saveIcon and save run. After that, the main
        // view reloads pathName so it draws with what was just saved.
        drawView.m_infoPath = pathName;
        drawView.m_name = edit.getText().toString();
        drawView.saveIcon(l_t);
        drawView.save();
        m_view.load(pathName,0);
      }
    });
    LinearLayout buttonList = (LinearLayout)l_t.findViewById(R.id.buttonList);
    final ArrayList<ButtonInfo> list = new ArrayList<ButtonInfo>();
    ButtonInfo info = new ButtonInfo();
    info.str = getString(R.string.shape);
    info.t = 1;
    list.add(info);
    final ArrayList<ArrayList<ButtonInfo>> infoList = new ArrayList<ArrayList<ButtonInfo>>();

    // shape tab
    ArrayList<ButtonInfo> list3 = new ArrayList<ButtonInfo>();
    ButtonInfo info3 = new ButtonInfo();

    final ImageButton imgButton = new ImageButton(this);
    imgButton.setBackgroundColor(Color.BLACK);
    imgButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    imgButton.setImageBitmap(drawView.m_brusheS);
    info3.button = imgButton;
    info3.type = 1;
    imgButton.setId(R.id.buttonBlend);
    final MainActivity act = this;
    imgButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Each tap inflates a fresh overlay and rescans every source, so files added or deleted
        // since the last open show up. The overlay takes m_view's full size and sits on top of the
        // editor.
        final RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.imageslayout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.width=m_view.getWidth();
        params.height=m_view.getHeight();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        c_layout.addView(layout, params);

        Button buttonCancel = (Button)layout.findViewById(R.id.button50);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // Closing the overlay this way leaves the brush unchanged.
            c_layout.removeView(layout);
          }
        });
        buttonCancel = (Button)layout.findViewById(R.id.button60);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // Without the storage permission, this tap only asks for it. The gallery opens on a
            // later tap once the permission is granted.
            if (ContextCompat.checkSelfPermission(m_view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) 
            {
              ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } 
            else
            {
              Intent intent = new Intent(Intent.ACTION_PICK);
              intent.setType("image/*");
              // Each picker uses its own request code (100 shape, 101 grain, 106 colour grain), so
              // the returned image can be told apart.
              startActivityForResult(intent, 100);
            }
          }
        });
        ArrayList<File> fileList = new ArrayList<File>();
        final GridLayout lineLayout = (GridLayout)layout.findViewById(R.id.imageList);
        lineLayout.setColumnCount(5);
        lineLayout.setOrientation(GridLayout.HORIZONTAL);
        try
        {
          // An IOException here stops listing the remaining assets, but the entries after the
          // catch are still added.
          String[] files = getAssets().list("shape");
          for(final String filepath:files)
          {
            ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
            // The grid has five columns, each a fifth of m_view's width and as tall as it is wide:
            // on a 1080 px wide view every cell is 216 x 216. m_view must already be laid out,
            // because a width of 0 gives zero-size cells.
            params1.width = m_view.getWidth()/5;
            params1.height=params1.width;
            imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            InputStream is =getAssets().open("shape/"+filepath);
            final Bitmap bmp=BitmapFactory.decodeStream(is);
            imgButton_1.setImageBitmap(bmp);
            lineLayout.addView(imgButton_1, params1);
            Log.d("files ",filepath);

            // Built-in shapes consume the long press and do nothing, so they cannot be deleted.
            // Only user files below get the delete prompt.
            imgButton_1.setOnLongClickListener(new View.OnLongClickListener()
            {
              public boolean onLongClick(View v) 
              {
                return true;
              }
            });
            imgButton_1.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
                // The new name goes into the field before the messages are sent, so whatever
                // handles them sees it. Each message is skipped when drawView has no handler.
                // drawIcon then redraws the preview directly either way, and the picker button
                // takes the chosen image before the overlay closes.
                drawView.m_shapePath = filepath;
                Message mesg = new Message();
                mesg.what = 170;
                mesg.obj = pathName;
                if(drawView.m_hander!=null)
                {
                  drawView.m_hander.sendMessage(mesg);
                }
                mesg = new Message();
                mesg.what = 17;
                mesg.obj = pathName;
                if(drawView.m_hander!=null)
                {
                  drawView.m_hander.sendMessage(mesg);
                }
                drawView.drawIcon(null);
                imgButton.setImageBitmap(bmp);
                c_layout.removeView(layout);
              }
            });
          }
        }
        catch(IOException ex)
        {
          Log.d("zip: ",ex.toString());
        }

        // Each map must hold an Integer drawable id under "img" and a String under "path". Other
        // types fail the casts when the grid is built or an item is chosen.
        for(final HashMap dict:m_shapeList)
        {
          ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
          params1.width = m_view.getWidth()/5;
          params1.height=params1.width;
          imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          imgButton_1.setImageBitmap(BitmapFactory.decodeResource(getResources(), (Integer)dict.get("img")));
          lineLayout.addView(imgButton_1, params1);
          imgButton_1.setOnLongClickListener(new View.OnLongClickListener()
          {
            public boolean onLongClick(View v) 
            {
              return true;
            }
          });
          imgButton_1.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              drawView.m_shapePath = (String)dict.get("path");
              Message mesg = new Message();
              mesg.what = 170;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              mesg = new Message();
              mesg.what = 17;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              drawView.drawIcon(null);
              imgButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), (Integer)dict.get("img")));
              c_layout.removeView(layout);
            }
          });
        }

        {
          // Sources are scanned in this order: internal images, internal images/shape, then
          // external images. The grid lists them in that order after the built-in entries. Files
          // placed directly in images appear in every picker.
          File p = new File(getFilesDir()+"/images/");
          if(!p.exists())
          {
            p.mkdir();
          }
          File[] dirFiles = p.listFiles();
          // listFiles returns null when the folder is missing or unreadable, so such a folder adds
          // nothing.
          if(dirFiles!=null)
          {
            for(File f:dirFiles)
            {
              if(f.isDirectory()==false)
              {
                // The test is a substring match, not a suffix match. 'a.png' and 'a.JPEG' pass,
                // and so does any name merely containing 'png'. '.jpg', '.Png' and '.webp' do not
                // pass.
                if(f.getName().indexOf("png")>=0||f.getName().indexOf("PNG")>=0
                    ||f.getName().indexOf("jpeg")>=0||f.getName().indexOf("JPEG")>=0)
                {
                  fileList.add(f);
                }
              }
            }
          }
        }
        {
          // mkdir creates only the last level, so this relies on the block above having created
          // images first.
          File p = new File(getFilesDir()+"/images/shape/");
          if(!p.exists())
          {
            p.mkdir();
          }
          File[] dirFiles = p.listFiles();
          if(dirFiles!=null)
          {
            for(File f:dirFiles)
            {
              if(f.isDirectory()==false)
              {
                if(f.getName().indexOf("png")>=0||f.getName().indexOf("PNG")>=0
                    ||f.getName().indexOf("jpeg")>=0||f.getName().indexOf("JPEG")>=0)
                {
                  fileList.add(f);
                }
              }
            }
          }
        }
        {
          File p = new File(getExternalFilesDir("")+"/images/");
          if(!p.exists())
          {
            p.mkdir();
          }
          File[] dirFiles = p.listFiles();
          if(dirFiles!=null)
          {
            for(File f:dirFiles)
            {
              if(f.isDirectory()==false)
              {
                if(f.getName().indexOf("png")>=0||f.getName().indexOf("PNG")>=0
                    ||f.getName().indexOf("jpeg")>=0||f.getName().indexOf("JPEG")>=0)
                {
                  fileList.add(f);
                }
              }
            }
          }
        }
        for(final File f:fileList)
        {
          final ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
          params1.width = m_view.getWidth()/5;
          params1.height=params1.width;
          imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          lineLayout.addView(imgButton_1, params1);

          // The button is added empty. The file and the button go to m_view's handler in one map,
          // and setting the image is left to whatever handles that message. With no handler on
          // m_view, the button stays blank but still works.
          Message mesg = new Message();
          mesg.what = 337;
          HashMap map_info = new HashMap();
          map_info.put("file", f);
          map_info.put("button", imgButton_1);
          mesg.obj = map_info;
          if(m_view.m_hander!=null)
          {
            m_view.m_hander.sendMessage(mesg);
          }
          imgButton_1.setOnLongClickListener(new View.OnLongClickListener()
          {
            public boolean onLongClick(View v) 
            {
              // Deleting removes the file from disk and its button from the grid. The brush's
              // current choice is not touched, even if it names this file.
              AlertDialog.Builder builder=new AlertDialog.Builder(m_view.getContext());
              builder.setTitle(R.string.deleteTitle);
              builder.setNegativeButton(R.string.cancel, null);
              builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Log.d("file", which + f.getName());
                  f.delete();
                  lineLayout.removeView(imgButton_1);
                }});
              builder.create().show();
              return true;
            }
          });

          imgButton_1.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              // Only the file name is stored, not its folder. The same name can exist in more than
              // one of the scanned folders.
              drawView.m_shapePath = f.getName();
              Message mesg = new Message();
              mesg.what = 170;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              mesg = new Message();
              mesg.what = 17;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              drawView.drawIcon(null);
              imgButton.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
              c_layout.removeView(layout);
            }
          });
        }
      }
    });

    list3.add(info3);

    {
      final InfoGroup ig = new InfoGroup(this);
      info = new ButtonInfo();
      ig.m_id = "size";
      ig.m_view = drawView;
      // m_pos holds each value as a fraction of m_end: a size of 250 becomes 250 / 500 = 0.5. The
      // cast keeps the division in floating point; for an integral field, 250 / 500 would be 0.
      ig.m_pos[0] = (float)drawView.m_sizeStart/500;
      ig.m_pos[1] = (float)drawView.m_size/500;
      ig.m_end = 500;
      ig.m_type = 2;
      ig.m_UsePressure = drawView.m_sizeUsePressure;
      info.button = ig;
      list3.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "alpha";
      ig.m_view = drawView;
      ig.m_pos[0] = (float)drawView.m_alphaStart/1;
      // With m_end 1 the alpha is stored unchanged, so it must already lie in 0..1.
      ig.m_pos[1] = (float)drawView.m_alpha/1;
      ig.m_end = 1;
      ig.m_type = 2;
      ig.m_UsePressure = drawView.m_alphaUsePressure;
      info.button = ig;
      list3.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "drawWidth";
      ig.m_view = drawView;
      ig.m_pos[0] = drawView.m_drawWidthStart;
      ig.m_pos[1] = drawView.m_drawWidth;
      // No m_end is set for drawWidth, so the stored width itself is the position. Any width from
      // 1 up shows as the full slider.
      if(ig.m_pos[1]>=1)
        ig.m_pos[1] = 1;
      ig.m_type = 0;
      ig.m_UsePressure = drawView.m_drawWidthUsePressure;
      info.button = ig;
      list3.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "shapeRotate";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_shapeRotate;
      ig.m_type = 3;
      info.button = ig;
      list3.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "shapePressuredRotate";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_shapePressuredRotate;
      ig.m_type = 3;
      info.button = ig;
      list3.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "shapeLight";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_shapeLight;
      ig.m_type = 1;
      info.button = ig;
      list3.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "shapeScale";
      ig.m_view = drawView;
      // A scale of 1.0 with m_end 2 shows at 0.5.
      ig.m_pos[1] = drawView.m_shapeScale/2;
      ig.m_end = 2;
      ig.m_type = 1;
      info.button = ig;
      list3.add(info);
    }

    {
      info = new ButtonInfo();
      final Spinner spinner_1 = new Spinner(this);
      info.button = spinner_1;
      info.type = 2;
      String[] items=new String[]
          {
          getString(R.string.fixedShape),
          getString(R.string.pressuredShape),
          getString(R.string.soft)};
      ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,items);
      spinner_1.setAdapter(adapter);
      // m_PressuredShape is the item position (0..2). Reordering these items changes what every
      // stored brush means.
      spinner_1.setSelection(drawView.m_PressuredShape);
      spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
          // A spinner reports its selection once it is laid out, and that first call repeats the
          // stored index. Comparing with the old value keeps that call from redrawing the preview,
          // so only a real change calls drawIcon.
          int t = drawView.m_PressuredShape;

          drawView.m_PressuredShape = position;
          if(t!=drawView.m_PressuredShape)
          {
            drawView.drawIcon(null);
          }
        }
        public void onNothingSelected(AdapterView<?> parent) 
        {
        }
      });
      list3.add(info);                    
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "smoothPressured";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_smoothPressured;
      ig.m_type = 1;
      info.button = ig;
      list3.add(info);
    }

    {
      info = new ButtonInfo();
      final Spinner spinner_1 = new Spinner(this);
      info.button = spinner_1;
      info.type = 2;
      String[] items=new String[]
          {
          getString(R.string.standard),
          getString(R.string.mask)
          };
      ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,items);
      spinner_1.setAdapter(adapter);
      spinner_1.setSelection(drawView.m_shapeType);
      spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
          int t = drawView.m_shapeType;

          drawView.m_shapeType = position;
          if(t!=drawView.m_shapeType)
          {
            drawView.drawIcon(null);
          }
        }
        public void onNothingSelected(AdapterView<?> parent) 
        {
        }
      });
      list3.add(info);                    
    }

    {
      info = new ButtonInfo();
      final Spinner spinner_1 = new Spinner(this);
      info.button = spinner_1;
      info.type = 2;
      String[] items=new String[]
          {
          getString(R.string.standard),
          getString(R.string.mask)
          };
      ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,items);
      spinner_1.setAdapter(adapter);
      spinner_1.setSelection(drawView.m_paintType);
      spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
          int t = drawView.m_paintType;

          drawView.m_paintType = position;
          if(t!=drawView.m_paintType)
          {
            drawView.drawIcon(null);
          }
        }
        public void onNothingSelected(AdapterView<?> parent) 
        {
        }
      });
      list3.add(info); 
    }
    infoList.add(list3);

    // grain tab
    info = new ButtonInfo();
    info.str = getString(R.string.grain);
    info.t = 0;
    list.add(info);
    ArrayList<ButtonInfo> list4 = new ArrayList<ButtonInfo>();
    ButtonInfo info4 = new ButtonInfo();

    final ImageButton imgButton_grain = new ImageButton(this);
    imgButton_grain.setBackgroundColor(Color.BLACK);
    imgButton_grain.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    imgButton_grain.setImageBitmap(drawView.m_brusheTex);
    info4.button = imgButton_grain;
    info4.type = 1;
    imgButton_grain.setId(R.id.buttonBlend); 
    imgButton_grain.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        final RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.imageslayout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.width=m_view.getWidth();
        params.height=m_view.getHeight();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        c_layout.addView(layout, params);

        Button buttonCancel = (Button)layout.findViewById(R.id.button50);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            c_layout.removeView(layout);
          }
        });
        buttonCancel = (Button)layout.findViewById(R.id.button60);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            if (ContextCompat.checkSelfPermission(m_view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) 
            {
              ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else
            {
              Intent intent = new Intent(Intent.ACTION_PICK);
              intent.setType("image/*");
              startActivityForResult(intent, 101);
            }
          }
        });  
        ArrayList<File> fileList = new ArrayList<File>();
        final GridLayout lineLayout = (GridLayout)layout.findViewById(R.id.imageList);
        lineLayout.setColumnCount(5);
        lineLayout.setOrientation(GridLayout.HORIZONTAL);
        try
        {
          String[] files = getAssets().list("grain");
          for(final String filepath:files)
          {
            ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
            params1.width = m_view.getWidth()/5;
            params1.height=params1.width;
            imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            InputStream is =getAssets().open("grain/"+filepath);
            final Bitmap bmp=BitmapFactory.decodeStream(is);
            imgButton_1.setImageBitmap(bmp);
            lineLayout.addView(imgButton_1, params1);
            Log.d("files ",filepath);
            imgButton_1.setOnLongClickListener(new View.OnLongClickListener()
            {
              public boolean onLongClick(View v) 
              {
                return true;
              }
            });
            imgButton_1.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
                drawView.m_grainPath = filepath;
                Message mesg = new Message();
                mesg.what = 170;
                mesg.obj = pathName;
                if(drawView.m_hander!=null)
                {
                  drawView.m_hander.sendMessage(mesg);
                }
                mesg = new Message();
                mesg.what = 17;
                mesg.obj = pathName;
                if(drawView.m_hander!=null)
                {
                  drawView.m_hander.sendMessage(mesg);
                }
                drawView.drawIcon(null);
                imgButton_grain.setImageBitmap(bmp);
                c_layout.removeView(layout);
              }
            });
          }
        }
        catch(IOException ex)
        {
          Log.d("zip: ",ex.toString());
        }

        {
          ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
          params1.width = m_view.getWidth()/5;
          params1.height=params1.width;
          imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          imgButton_1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.grain));
          lineLayout.addView(imgButton_1, params1);
          imgButton_1.setOnLongClickListener(new View.OnLongClickListener()
          {
            public boolean onLongClick(View v) 
            {
              return true;
            }
          });

          imgButton_1.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              drawView.m_grainPath = "default";
              Message mesg = new Message();
              mesg.what = 170;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              mesg = new Message();
              mesg.what = 17;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              drawView.drawIcon(null);
              imgButton_grain.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.grain));
              c_layout.removeView(layout);
            }
          });
        }

        {
          File p = new File(getFilesDir()+"/images/");
          if(!p.exists())
          {
            p.mkdir();
          }
          File[] dirFiles = p.listFiles();
          if(dirFiles!=null)
          {
            for(File f:dirFiles)
            {
              if(f.isDirectory()==false)
              {
                if(f.getName().indexOf("png")>=0||f.getName().indexOf("PNG")>=0
                    ||f.getName().indexOf("jpeg")>=0||f.getName().indexOf("JPEG")>=0)
                {
                  fileList.add(f);
                }
              }
            }
          }
        }
        {
          File p = new File(getFilesDir()+"/images/grain/");
          if(!p.exists())
          {
            p.mkdir();
          }
          File[] dirFiles = p.listFiles();
          if(dirFiles!=null)
          {
            for(File f:dirFiles)
            {
              if(f.isDirectory()==false)
              {
                if(f.getName().indexOf("png")>=0||f.getName().indexOf("PNG")>=0
                    ||f.getName().indexOf("jpeg")>=0||f.getName().indexOf("JPEG")>=0)
                {
                  fileList.add(f);
                }
              }
            }
          }
        }
        {
          File p = new File(getExternalFilesDir("")+"/images/");
          if(!p.exists())
          {
            p.mkdir();
          }
          File[] dirFiles = p.listFiles();
          if(dirFiles!=null)
          {
            for(File f:dirFiles)
            {
              if(f.isDirectory()==false)
              {
                if(f.getName().indexOf("png")>=0||f.getName().indexOf("PNG")>=0
                    ||f.getName().indexOf("jpeg")>=0||f.getName().indexOf("JPEG")>=0)
                {
                  fileList.add(f);
                }
              }
            }
          }
        }
        for(final File f:fileList)
        {
          final ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
          params1.width = m_view.getWidth()/5;
          params1.height=params1.width;
          imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          lineLayout.addView(imgButton_1, params1);

          Message mesg = new Message();
          mesg.what = 337;
          HashMap map_info = new HashMap();
          map_info.put("file", f);
          map_info.put("button", imgButton_1);
          mesg.obj = map_info;
          if(m_view.m_hander!=null)
          {
            m_view.m_hander.sendMessage(mesg);
          }

          imgButton_1.setOnLongClickListener(new View.OnLongClickListener()
          {
            public boolean onLongClick(View v) 
            {
              AlertDialog.Builder builder=new AlertDialog.Builder(m_view.getContext());
              builder.setTitle(R.string.deleteTitle);
              builder.setNegativeButton(R.string.cancel, null);
              builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Log.d("file", which + f.getName());
                  f.delete();
                  lineLayout.removeView(imgButton_1);
                }});
              builder.create().show();
              return true;
            }
          });

          imgButton_1.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              drawView.m_grainPath = f.getName();
              Message mesg = new Message();
              mesg.what = 170;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              mesg = new Message();
              mesg.what = 17;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              drawView.drawIcon(null);
              imgButton_grain.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
              c_layout.removeView(layout);
            }
          });
        }
      }
    }); 
    list4.add(info4);

    {
      final InfoGroup ig = new InfoGroup(this);
      info = new ButtonInfo();
      ig.m_id = "grainRotate";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_grainRotate;
      ig.m_type = 3;
      info.button = ig;
      list4.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "grainZoom";
      ig.m_view = drawView;
      ig.m_end = 4;
      // m_end is assigned before this line because the division reads it. A zoom of 2 with m_end 4
      // shows at 0.5.
      ig.m_pos[1] = drawView.m_grainZoom/ig.m_end;
      ig.m_type = 1;
      info.button = ig;
      list4.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "grainDeepin";
      ig.m_end = 2;
      ig.m_view = drawView;
      // Only this group is also handed the main view.
      ig.m_drawView = m_view;
      // A depth above 2 would give a position past 1, for example 3 / 2 = 1.5, so the position is
      // clamped to the slider's end.
      ig.m_pos[1] = drawView.m_grainDeepin/ig.m_end;
      if(ig.m_pos[1]>1) 
      {
        ig.m_pos[1] = 1;
      }
      ig.m_type = 1;
      info.button = ig;
      list4.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "grainScale";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_grainScale;
      ig.m_type = 1;
      info.button = ig;
      list4.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "grainMoveScale";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_grainMoveScale;
      ig.m_type = 1;
      info.button = ig;
      list4.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "grainLight";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_grainLight;
      ig.m_type = 1;
      info.button = ig;
      list4.add(info);
    }                    

    {
      info = new ButtonInfo();
      final Switch sw = new Switch(this);
      sw.setText(getString(R.string.fixed));
      // The switch is checked only when m_grainType is exactly 1. Any other stored value shows
      // unchecked, and toggling writes back only 0 or 1.
      if(drawView.m_grainType==1)
      {
        sw.setChecked(true);
      }
      else
      {
        sw.setChecked(false);
      }
      info.button = sw;
      info.type = 0;
      sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
          if(isChecked)
          {
            drawView.m_grainType = 1;
          }
          else
          {
            drawView.m_grainType = 0;
          }
          // Every toggle redraws, whereas the spinners redraw only when the index changes.
          drawView.drawIcon(null);
        }
      });
      list4.add(info);                    
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "useHeightMapTool";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_useHeightMapTool;
      ig.m_type = 1;
      info.button = ig;
      list4.add(info);
    }                               

    {
      info = new ButtonInfo();
      final Switch sw = new Switch(this);
      sw.setText(getString(R.string.picString));
      // As with the grain switch, only 1 shows checked, and toggling stores 0 or 1.
      if(drawView.m_tPic==1)
      {
        sw.setChecked(true);
      }
      else
      {
        sw.setChecked(false);
      }
      info.button = sw;
      info.type = 0;
      sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
          if(isChecked)
          {
            drawView.m_tPic = 1;
          }
          else
          {
            drawView.m_tPic = 0;
          }
          drawView.drawIcon(null);
        }
      });
      list4.add(info);                    
    }                               

    {
      info = new ButtonInfo();
      final Spinner spinner_1 = new Spinner(this);
      info.button = spinner_1;
      info.type = 2;
      String[] items=new String[]
          {
          getString(R.string.fixedGrain),
          getString(R.string.pressuredGrain)};
      ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,items);
      spinner_1.setAdapter(adapter);
      spinner_1.setSelection(drawView.m_PressuredGrain);
      spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
          int t = drawView.m_PressuredGrain;
          drawView.m_PressuredGrain = position;
          if(t!=drawView.m_PressuredGrain)
          {
            drawView.drawIcon(null);
          }
        }
        public void onNothingSelected(AdapterView<?> parent) 
        {
        }
      });
      list4.add(info);                    
    }
    infoList.add(list4);

    // blend tab
    info = new ButtonInfo();
    info.str = getString(R.string.blend);
    info.t = 0;
    list.add(info);
    ArrayList<ButtonInfo> list5 = new ArrayList<ButtonInfo>();
    ButtonInfo info5 = new ButtonInfo();

    Bitmap b_color = null;
    Log.d("m_drawView.m_colorGrain",m_view.m_colorGrain);
    try 
    {
      // A name not found among the grain assets throws IOException. That leaves b_color null, and
      // the folder lookup below takes over.
      InputStream is = getAssets().open("grain/"+drawView.m_colorGrain);
      b_color = BitmapFactory.decodeStream(is);
    }
    catch (IOException e) 
    {
      Log.d("zip: ",e.toString());
    }

    Resources res = getResources();
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // Decodes the built-in grain at its stored pixel size, without scaling for screen density.
    opt.inScaled = false;

    // not an asset: look in the local image folders, then the brush folder, then the built-in grain
    if(b_color==null)
    {
      // The first existing file wins, so a name present in several folders resolves to the
      // internal images folder.
      if(m_view.m_colorGrain.length()>0&&new File(
          getFilesDir()+"/images/"+drawView.m_colorGrain).exists())
      {
        b_color = BitmapFactory.decodeFile(
            getFilesDir()+"/images/"+drawView.m_colorGrain);
      }
      else
        if(m_view.m_colorGrain.length()>0&&new File(
            getFilesDir()+"/images/grain/"+drawView.m_colorGrain).exists())
        {
          b_color = BitmapFactory.decodeFile(
              getFilesDir()+"/images/grain/"+drawView.m_colorGrain);
        }
        else
          if(m_view.m_colorGrain.length()>0&&new File(
              getExternalFilesDir("")+"/images/"+drawView.m_colorGrain).exists())
          {
            b_color = BitmapFactory.decodeFile(
                getExternalFilesDir("")+"/images/"+drawView.m_colorGrain);
          }
          else
            if(new File(getFilesDir()+"/lib/"+m_view.m_infoPath+"/ColorGrain.png").exists())
            {
              b_color = BitmapFactory.decodeFile(
                  getFilesDir()+"/lib/"+drawView.m_infoPath+"/ColorGrain.png");
            }
            else
            {
              b_color = BitmapFactory.decodeResource(res, R.drawable.grain, opt);
            }
    }
    final ImageButton imgButton_color = new ImageButton(this);
    imgButton_color.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    imgButton_color.setBackgroundColor(Color.BLACK);
    imgButton_color.setImageBitmap(b_color);
    info5.button = imgButton_color;
    info5.type = 1;

    imgButton.setId(R.id.buttonBlend); 
    imgButton_color.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        final RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.imageslayout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.width=m_view.getWidth();
        params.height=m_view.getHeight();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        c_layout.addView(layout, params);

        Button buttonCancel = (Button)layout.findViewById(R.id.button50);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            c_layout.removeView(layout);
          }
        });
        buttonCancel = (Button)layout.findViewById(R.id.button60);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            if (ContextCompat.checkSelfPermission(m_view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) 
            {
              ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else
            {
              Intent intent = new Intent(Intent.ACTION_PICK);
              intent.setType("image/*");
              startActivityForResult(intent, 106);
            }
          }
        });  
        ArrayList<File> fileList = new ArrayList<File>();
        final GridLayout lineLayout = (GridLayout)layout.findViewById(R.id.imageList);
        lineLayout.setColumnCount(5);
        lineLayout.setOrientation(GridLayout.HORIZONTAL);
        try
        {
          String[] files = getAssets().list("grain");
          for(final String filepath:files)
          {
            ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
            params1.width = m_view.getWidth()/5;
            params1.height=params1.width;
            imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            InputStream is =getAssets().open("grain/"+filepath);
            final Bitmap bmp=BitmapFactory.decodeStream(is);
            imgButton_1.setImageBitmap(bmp);
            lineLayout.addView(imgButton_1, params1);
            Log.d("files ",filepath);
            imgButton_1.setOnLongClickListener(new View.OnLongClickListener()
            {
              public boolean onLongClick(View v) 
              {
                return true;
              }
            });
            imgButton_1.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
                drawView.m_colorGrain = filepath;
                Message mesg = new Message();
                mesg.what = 170;
                mesg.obj = pathName;
                if(drawView.m_hander!=null)
                {
                  drawView.m_hander.sendMessage(mesg);
                }
                mesg = new Message();
                mesg.what = 17;
                mesg.obj = pathName;
                if(drawView.m_hander!=null)
                {
                  drawView.m_hander.sendMessage(mesg);
                }
                drawView.drawIcon(null);
                imgButton_color.setImageBitmap(bmp);
                c_layout.removeView(layout);
              }
            });
          }
        }
        catch(IOException ex)
        {
          Log.d("zip: ",ex.toString());
        }

        {
          ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
          params1.width = m_view.getWidth()/5;
          params1.height=params1.width;
          imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          imgButton_1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.grain));
          lineLayout.addView(imgButton_1, params1);
          imgButton_1.setOnLongClickListener(new View.OnLongClickListener()
          {
            public boolean onLongClick(View v) 
            {
              return true;
            }
          });
          imgButton_1.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              drawView.m_grainPath = "default";
              Message mesg = new Message();
              mesg.what = 170;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              mesg = new Message();
              mesg.what = 17;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              drawView.drawIcon(null);
              imgButton_color.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.grain));

              c_layout.removeView(layout);
            }
          });
        }

        {
          File p = new File(getFilesDir()+"/images/");
          if(!p.exists())
          {
            p.mkdir();
          }
          File[] dirFiles = p.listFiles();
          if(dirFiles!=null)
          {
            for(File f:dirFiles)
            {
              if(f.isDirectory()==false)
              {
                if(f.getName().indexOf("png")>=0||f.getName().indexOf("PNG")>=0
                    ||f.getName().indexOf("jpeg")>=0||f.getName().indexOf("JPEG")>=0)
                {
                  fileList.add(f);
                }
              }
            }
          }
        }
        {
          File p = new File(getFilesDir()+"/images/grain/");
          if(!p.exists())
          {
            p.mkdir();
          }
          File[] dirFiles = p.listFiles();
          if(dirFiles!=null)
          {
            for(File f:dirFiles)
            {
              if(f.isDirectory()==false)
              {
                if(f.getName().indexOf("png")>=0||f.getName().indexOf("PNG")>=0
                    ||f.getName().indexOf("jpeg")>=0||f.getName().indexOf("JPEG")>=0)
                {
                  fileList.add(f);
                }
              }
            }
          }
        }
        {
          File p = new File(getExternalFilesDir("")+"/images/");
          if(!p.exists())
          {
            p.mkdir();
          }
          File[] dirFiles = p.listFiles();
          if(dirFiles!=null)
          {
            for(File f:dirFiles)
            {
              if(f.isDirectory()==false)
              {
                if(f.getName().indexOf("png")>=0||f.getName().indexOf("PNG")>=0
                    ||f.getName().indexOf("jpeg")>=0||f.getName().indexOf("JPEG")>=0)
                {
                  fileList.add(f);
                }
              }
            }
          }
        }
        for(final File f:fileList)
        {
          final ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
          params1.width = m_view.getWidth()/5;
          params1.height=params1.width;
          imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          lineLayout.addView(imgButton_1, params1);
          Message mesg = new Message();
          mesg.what = 337;
          HashMap map_info = new HashMap();
          map_info.put("file", f);
          map_info.put("button", imgButton_1);
          mesg.obj = map_info;
          if(m_view.m_hander!=null)
          {
            m_view.m_hander.sendMessage(mesg);
          }
          imgButton_1.setOnLongClickListener(new View.OnLongClickListener()
          {
            public boolean onLongClick(View v) 
            {
              AlertDialog.Builder builder=new AlertDialog.Builder(m_view.getContext());
              builder.setTitle(R.string.deleteTitle);
              builder.setNegativeButton(R.string.cancel, null);
              builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Log.d("file", which + f.getName());
                  f.delete();
                  lineLayout.removeView(imgButton_1);
                }});
              builder.create().show();
              return true;
            }
          });

          imgButton_1.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              // Only the name is stored. The colour grain shown when the editor opens is found by
              // trying the assets first, then each image folder in turn.
              drawView.m_colorGrain = f.getName();
              Message mesg = new Message();
              mesg.what = 170;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              mesg = new Message();
              mesg.what = 17;
              mesg.obj = pathName;
              if(drawView.m_hander!=null)
              {
                drawView.m_hander.sendMessage(mesg);
              }
              drawView.drawIcon(null);
              imgButton_color.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
              c_layout.removeView(layout);
            }
          });
        }
      }
    }); 
    list5.add(info5);

    {
      final InfoGroup ig0 = new InfoGroup(this);
      info = new ButtonInfo();
      ig0.m_id = "colorRotate";
      ig0.m_view = drawView;
      ig0.m_pos[1] = drawView.m_colorRotate;
      ig0.m_type = 3;
      info.button = ig0;
      list5.add(info);
    }

    {
      final InfoGroup ig = new InfoGroup(this);
      info = new ButtonInfo();
      ig.m_id = "blendRate";
      ig.m_view = drawView;
      // A rate of 0.1 with m_end 0.2 shows at 0.5. Rates above 0.2 give positions above 1, which
      // this line leaves as they are.
      ig.m_pos[1] = drawView.m_blendRate/0.2f;
      ig.m_end = 0.2f;
      ig.m_type = 1;
      info.button = ig;
      list5.add(info);
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "colorRate";
      ig.m_view = drawView;
      ig.m_pos[1] = drawView.m_colorRate/0.2f;
      ig.m_end = 0.2f;
      ig.m_type = 1;
      info.button = ig;
      list5.add(info);
    }

    {
      final InfoGroup ig1 = new InfoGroup(this);
      info = new ButtonInfo();
      ig1.m_id = "load";
      ig1.m_view = drawView;
      ig1.m_pos[1] = drawView.m_load;
      ig1.m_type = 3;
      info.button = ig1;
      list5.add(info);
    }

    {
      info = new ButtonInfo();
      final Switch sw = new Switch(this);
      sw.setText(getString(R.string.resetColor));
      if(drawView.m_autoColor==1)
      {
        sw.setChecked(true);
      }
      else
      {
        sw.setChecked(false);
      }
      info.button = sw;
      info.type = 0;
      sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
          if(isChecked)
          {
            drawView.m_autoColor = 1;
          }
          else
          {
            drawView.m_autoColor = 0;
          }
          drawView.drawIcon(null);
        }
      });
      list5.add(info);                    
    }            

    {
      info = new ButtonInfo();
      final Spinner spinner_1 = new Spinner(this);
      info.button = spinner_1;
      info.type = 2;
      String[] items=new String[]
          {
          getString(R.string.donotuseThickness),
          getString(R.string.thicknessBlend),
          getString(R.string.thickness_a),
          getString(R.string.thickness_b),
          getString(R.string.thicknessColorGrain),
          getString(R.string.grain),
          getString(R.string.shape),
          getString(R.string.shape)+"."+getString(R.string.grain),
          getString(R.string.shape)+"."+getString(R.string.thicknessColorGrain)};
      ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,items);
      spinner_1.setAdapter(adapter);
      // m_useHeightMap is the position in this nine-item list, so stored values must stay within
      // 0..8 and the items must keep this order.
      spinner_1.setSelection(drawView.m_useHeightMap);
      spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
          int t = drawView.m_useHeightMap;
          drawView.m_useHeightMap = position;
          if(t!=drawView.m_useHeightMap)
          {
            drawView.drawIcon(null);
          }
        }
        public void onNothingSelected(AdapterView<?> parent) 
        {
        }
      });
      list5.add(info);                    
    }

    {
      info = new ButtonInfo();
      final InfoGroup ig = new InfoGroup(this);
      ig.m_id = "heightMapRate";
      ig.m_view = drawView;
      // A rate of 1.0 with m_end 2 shows at 0.5.
      ig.m_pos[1] = drawView.m_heightMapRate/2f;
      ig.m_end = 2f;
      ig.m_type = 1;
      info.button = ig;
      list5.add(info);
    }

    {
      info = new ButtonInfo();
      final Spinner spinner_1 = new Spinner(this);
      info.button = spinner_1;
      info.type = 2;
      String[] items=new String[]
          { 
          getString(R.string.donotusemask),
          getString(R.string.soft),
          getString(R.string.hard)
          };
      ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,items);
      spinner_1.setAdapter(adapter);
      spinner_1.setSelection(drawView.m_PressuredColor);
      spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
          int t = drawView.m_PressuredColor;

          drawView.m_PressuredColor = position;

          if(t!=drawView.m_PressuredColor)
          {
            drawView.drawIcon(null);
          }
        }
        public void onNothingSelected(AdapterView<?> parent) 
        {
        }
      });
      list5.add(info);                    
    }              
    infoList.add(list5);

    // render tab
    info = new ButtonInfo();
    info.str = getString(R.string.render);
    info.t = 0;
    list.add(info);
    ArrayList<ButtonInfo> list6 = new ArrayList<ButtonInfo>();

    {
      info = new ButtonInfo();
      final Spinner spinner_1 = new Spinner(this);
      info.button = spinner_1;
      info.type = 2;
      String[] items=new String[]
          {
          getString(R.string.tiled),
          getString(R.string.repeat)
      };
      ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,items);
      spinner_1.setAdapter(adapter);
      spinner_1.setSelection(drawView.m_renderType);
      spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
          int t = drawView.m_renderType;

          drawView.m_renderType = position;

          if(t!=drawView.m_renderType)
          {
            drawView.drawIcon(null);
          }
        }
        public void onNothingSelected(AdapterView<?> parent) 
        {
        }
      });
      list6.add(info);                    
    }

    {
      info = new ButtonInfo();

      final Spinner spinner_2 = new Spinner(this);

      info.button = spinner_2;
      info.type = 2;

      String[] items_1=new String[]
          {
          getString(R.string.putong),
          getString(R.string.tongtou),
          getString(R.string.tongtou)};
      ArrayAdapter<String> adapter_1=new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,items_1);
      spinner_2.setAdapter(adapter_1);
      // The stored index selects by position, so it must stay within 0..2.
      spinner_2.setSelection(drawView.m_layerRenderType);
      spinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
          int t = drawView.m_layerRenderType;

          drawView.m_layerRenderType = position;
          if(t!=drawView.m_layerRenderType)
          {
            drawView.drawIcon(null);
          }
        }
        public void onNothingSelected(AdapterView<?> parent) 
        {
        }
      });
      list6.add(info);                    
    }                  
    infoList.add(list6);

    // one tab button per group; a click shows that group's controls and hides the others
    for(ButtonInfo l:list)
    {
      final Button b_1 = new Button(this);
      b_1.setBackgroundColor(Color.rgb(193, 193, 193));
      // Only the shape tab starts with t == 1. This matches the initial fill of itemList with
      // infoList.get(0) below. If the two disagree, a click on the displayed tab's neighbour-free
      // state breaks: the tab marked active returns early while showing nothing.
      if(l.t==1)
      {
        b_1.setBackgroundColor(Color.argb(0xff , 51, 178, 178));
        b_1.setTextColor(Color.argb(0xff , 193, 193, 193));
      }
      else
      {
        b_1.setBackgroundColor(Color.argb(0xff , 25, 25, 25));
        b_1.setTextColor(Color.argb(0xff , 193, 193, 193));
      }
      buttonList.addView(b_1);
      b_1.setText(l.str);
      // The tab keeps its Button here, and the click handler finds its own tab by comparing
      // against it.
      l.button = b_1;
      b_1.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // Tab i shows the controls in infoList.get(i). Both lists are filled in the same order
          // (shape, grain, blend, render), so adding, removing or reordering a tab must change
          // both lists together.
          for(int i = 0;i<list.size();i++)
          {
            ButtonInfo tab = list.get(i);
            if(tab.button==b_1)
            {
              // Clicking the tab already shown does nothing. Going on would add views that already
              // sit in itemList, and addView throws IllegalStateException for a child that already
              // has a parent.
              if(tab.t==1)
              {
                return;
              }
              else
              {
                tab.button.setBackgroundColor(Color.argb(0xff , 51, 51, 51));
                ((Button)tab.button).setTextColor(Color.argb(0xff , 193, 193, 193));
                tab.t = 1;
                LinearLayout itemList = (LinearLayout)l_t.findViewById(R.id.itemList);
                // One pass adds the chosen group and removes all others. removeView ignores views
                // that are not in itemList, so groups that were never shown cost nothing.
                for(int j = 0;j<infoList.size();j++)
                {
                  ArrayList<ButtonInfo> items = infoList.get(j);
                  if(j==i)
                  {
                    for(ButtonInfo b_l:items)
                    {	
                      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                      params.height=230;
                      // Image pickers (type 1) get a square 230 x 230 cell. Sliders, spinners and
                      // switches fill the width (-1 is MATCH_PARENT) with a 5 px right margin.
                      if(b_l.type==1)
                      {
                        params.width = params.height;
                      }
                      else
                      {
                        params.rightMargin=5;
                      }
                      params.leftMargin=5;
                      params.bottomMargin=5;
                      itemList.addView(b_l.button,params);
                    }
                  }
                  else
                  {
                    for(ButtonInfo b_l:items)
                    {
                      itemList.removeView(b_l.button);
                    }
                  }
                }
              }
            }
            else
            {
              tab.button.setBackgroundColor(Color.argb(0xff , 25, 25, 25));
              ((Button)tab.button).setTextColor(Color.argb(0xff , 193, 193, 193));
              tab.t = 0;                    		  
            }
          }
        }
      });
    }
    // Each call creates a new TextView after the tab buttons and replaces the field's earlier
    // reference.
    m_textView= new TextView(getBaseContext());//首先创建TextView对象
    m_textView.setText("");          //设置文本内容
    buttonList.addView(m_textView);      //将TextView添加到LinearLayout控件中
    LinearLayout itemList = (LinearLayout)l_t.findViewById(R.id.itemList);
    itemList.setBackgroundColor(Color.GRAY);
    // Shows the shape group at start. This must be the group whose tab button was marked with t ==
    // 1 above.
    for(ButtonInfo b_l:infoList.get(0))
    {	
      LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, -2);
      params2.height=230;
      if(b_l.type==1)
      {
        params2.width = params2.height;
      }
      else
      {
        params2.rightMargin=5;
      }
      params2.leftMargin=5;
      params2.bottomMargin=5;
      itemList.addView(b_l.button,params2);
    }
  }
}
