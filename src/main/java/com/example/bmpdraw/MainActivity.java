package com.example.bmpdraw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    TextView m_textView;
    CustomDrawView m_view;
    ToolClass m_tool;
    ArrayList<ToolClass> m_toolsList;
    ImageButton m_colorView;
    RelativeLayout m_frame;
    ArrayList<HashMap> m_grainList;
    ArrayList<HashMap> m_shapeList;
    View m_dlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before any setContentView call. Android rejects it
        // once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        Log.d("abc","start: abc");
        CustomDrawView view = new CustomDrawView(this);
        FrameLayout frameLayout = new FrameLayout(this);
        // This frame replaces the inflated layout. The drawing view is added first, so the tool
        // overlay drawn after it sits on top.
        setContentView(frameLayout);
        frameLayout.addView(view);
        RelativeLayout layout = new RelativeLayout(this);
        frameLayout.addView(layout);
        m_frame = layout;
        ColorPicker m_colorPicker = new ColorPicker(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.alignWithParent=true;
        params.height = 650;
        params.width = 650;
        params.leftMargin = 200;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_LEFT);
        // Adding with params and then removing at once leaves the 650x650 params, with the 200
        // left margin, attached to the picker, so the later addView(m_colorPicker) calls with no
        // params reuse them.
        layout.addView(m_colorPicker,params);
        layout.removeView(m_colorPicker);

        Context c;
        c = layout.getContext();
        LinearLayout toolLayout = new LinearLayout(c);
        toolLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params_list = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_list.alignWithParent=true;
        params_list.leftMargin = 0;
        int button_d = (int)view.dp_px(5);
        int button_h = (int)view.dp_px(35);
        int list_height;
        // This leaves room for ten square buttons, each with button_d above it and one more
        // button_d at the bottom. For example, with button_h 70 and button_d 10, the height is
        // 10*80+10 = 810. The count must follow the number of tools added below.
        list_height = 10*(button_h+button_d)+button_d;
        // The column is one button wide because each button is button_h square.
        params_list.width = button_h;
        params_list.height = list_height;
        params_list.addRule(RelativeLayout.ALIGN_LEFT);
        params_list.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(toolLayout,params_list);
        m_toolsList = new ArrayList<ToolClass>();
        ToolClass tool = new ToolClass();
        tool.button = null;
        tool.str = "clear";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.picker);
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.picker_sel);
        tool.info = "";
        m_toolsList.add(tool);

        tool = new ToolClass();
        tool.button = null;
        tool.str = "pickColor";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.picker_image);
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.picker_image_sel);
        m_toolsList.add(tool);
        File file;
        String libFile_s;
        libFile_s = getFilesDir()+"/images/";
        file = new File(libFile_s);
        if (!file.exists()){
            file.mkdir();
        }
        libFile_s = getExternalFilesDir("")+"/images/";
        file = new File(libFile_s);
        if (!file.exists()){
            file.mkdir();
        }

//刷新brush文件
        ArrayList<File>  fileList = new ArrayList<File>();
        String libFile_w,pathFile,str;
        pathFile = String.valueOf(getExternalFilesDir(""))+"/";
        // listFiles returns null when the directory is missing or unreadable, which the check
        // below covers.
        File[] cacheFile = new File(pathFile).listFiles();

        if (cacheFile != null && cacheFile.length > 0) {
            for(File f:cacheFile)
            fileList.add(f);
        }
        File file1,file_t;
        Iterator<File> it = fileList.iterator();

        while (it.hasNext()) {
            file1 = it.next();
            str = file1.getName();
            // The test matches ".brush" anywhere after the first character, so "a.brushset" and
            // "a.brush.bak" qualify, while a name that starts with ".brush" does not.
            if (str.indexOf(".brush")>0){
                libFile_s = getFilesDir()+"/lib/";
                // Example: "pen.brush" gives lib/pen.
                libFile_s += file1.getName().replace(".brush","").replace(".brushset","");
                file = new File(libFile_s);
                // Each brush file is extracted only once per lib directory. Deleting that
                // directory makes it extract again on the next start.
                if (file.exists()){
                    continue;
                }
                // The lib directory is created before extraction, so a brush that fails part-way
                // still counts as done on later starts.
                file.mkdir();
                file.mkdirs();
                libFile_s = getFilesDir()+"/images";
                file = new File(libFile_s);
                file.mkdir();
                libFile_s = getFilesDir()+"/images";
                file = new File(libFile_s);
                file.mkdirs();
                libFile_s = getFilesDir()+"/images/shape";
                file = new File(libFile_s);
                file.mkdirs();
                libFile_s = getFilesDir()+"/images/grain";
                file = new File(libFile_s);
                file.mkdirs();
//brush文件解压
                try {
                    pathFile = file1.getPath();
                    InputStream inputStream = new FileInputStream(pathFile);
                    ZipInputStream in = new ZipInputStream((inputStream));
                    ZipEntry entries = in.getNextEntry();
                    while (entries != null) {
                        libFile_w = getFilesDir()+"/lib/"+file1.getName().replace(".brush","").replace(".brushset","");
                        libFile_s = libFile_w+"/"+entries.getName();
                        file_t = new File(libFile_s);

                        // The canonical form resolves ".." segments and links, so the prefix test
                        // checks the directory the entry would really land in.
                        String canonicalPath = file_t.getCanonicalPath();
                        // The separator is appended so that a sibling such as lib/abc2 does not
                        // pass the prefix test for lib/abc.
                        String basePath = new File(libFile_w).getCanonicalPath() + File.separator;
                        boolean state = !canonicalPath.startsWith(basePath);
                        // entries whose canonical path lies outside the brush's lib directory are not written
                        if (state) {
                            entries = in.getNextEntry();
                            continue;
                        }

                        file_t.getParentFile().mkdir();
                        file_t.getParentFile().mkdirs();
                        byte[] buffer = new byte[6000];
                        FileOutputStream out = new FileOutputStream(libFile_s);

                        FileOutputStream out_i= null;
                        // Shape.png and Grain.png entries are written twice: once into the brush's
                        // lib folder and once into the shared shape or grain folder.
                        if (file_t.getName().equalsIgnoreCase("Shape.png")){
                            libFile_s = String.valueOf(getFilesDir())+"/images/shape/";
                            // Entries are flattened into one shared folder, named after the brush
                            // file plus the entry path with "/" turned into "_". For example,
                            // "pen.brush" with entry "tip/Shape.png" becomes
                            // "pen.brush_tip_Shape.png", so entries from different brushes do not
                            // collide.
                            libFile_s += file1.getName().replace(".zip","")+"_"+entries.getName().replace("/","_");
                            file = new File(libFile_s);
                            file.getParentFile().mkdir();
                            file.getParentFile().mkdirs();
                            out_i = new FileOutputStream(libFile_s);
                        }
                        if (file_t.getName().equalsIgnoreCase("Grain.png")){
                            libFile_s = getFilesDir()+"/images/grain/";
                            libFile_s += file1.getName().replace(".zip","")+"_"+entries.getName().replace("/","_");
                            file = new File(libFile_s);
                            file.getParentFile().mkdir();
                            file.getParentFile().mkdirs();
                            out_i = new FileOutputStream(libFile_s);
                        }
                        int allLength=0;
                        // Copying runs until the byte count stated in the entry is reached. If the
                        // archive does not record the size, getSize() is -1 and the written file
                        // stays empty.
                        while (allLength < entries.getSize()) {
                            int Length = in.read(buffer);
                            out.write(buffer, 0, Length);
                            if (out_i!=null) {
                                out_i.write(buffer, 0, Length);
                            }
                            allLength += Length;
                        }
                        out.flush();
                        out.close();
                        if (out_i != null) {
                            out_i.flush();
                        }
                        if (out_i != null) {
                            out_i.close();
                        }
                        entries = in.getNextEntry();
                    }
                } catch (IOException e) {
                    try {
                        String test = String.valueOf(getExternalFilesDir(""))+"/out.txt";
                        File ff = new File(test);
                        FileOutputStream outt = new FileOutputStream(ff);
                        JSONObject j_array = new JSONObject();
                        j_array.put("debug",e.toString());
                        byte[] bytes;
                        bytes = j_array.toString().getBytes(StandardCharsets.UTF_8);
                        outt.write(bytes);
                        outt.flush();
                        outt.close();
                    } catch (IOException | JSONException e1) {
                    }
                }
            }
        }
//brush文件解压 位置2
        try {
            AssetManager assetManager = this.getAssets();
            String[] all_file = assetManager.list("lib");

            for(String str_n: all_file){
                // Every bundled asset under "lib" is unpacked six times, into a plain folder and
                // five extension folders. The last argument differs for each target and is null
                // for the plain one.
                view.unzip("lib/"+str_n,str_n.replace(".brush","").replace(".zip","")+"/",null);
                view.unzip("lib/"+str_n,"扩展/油画或水彩/"+str_n.replace(".brush","").replace(".zip","")+"/","oil");
                view.unzip("lib/"+str_n,"扩展/油画或水彩(混色)/"+str_n.replace(".brush","").replace(".zip","")+"/","oilBlend");
                view.unzip("lib/"+str_n,"扩展/油画或水彩(混色不洗笔)/"+str_n.replace(".brush","").replace(".zip","")+"/","oilBlendSaveColor");
                view.unzip("lib/"+str_n,"扩展/油画或水彩(双色)/"+str_n.replace(".brush","").replace(".zip","")+"/","oilOtherColor");
                view.unzip("lib/"+str_n,"扩展/油画或水彩(通透)/"+str_n.replace(".brush","").replace(".zip","")+"/","oilTransparent");
            }
        } catch (IOException e) {
            Log.d("zip: ", e.toString());
        }


        tool = new ToolClass();
        tool.str = "draw";
        tool.button = null;
        tool.info = "default";
        view.m_infoPath = tool.info;
        // The draw tool starts selected, so its selected icon shows first and the first tap on it
        // opens the list.
        tool.t = 1;
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.brushes_sel);
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.brushes);
        m_toolsList.add(tool);
        tool = new ToolClass();
        tool.str = "daub";
        tool.button = null;
        tool.info = "default";
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.daub_sel);
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.daub);
        m_toolsList.add(tool);
        tool = new ToolClass();
        tool.str = "e";
        tool.button = null;
        tool.info = "default";
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.e_sel);
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.e);
        m_toolsList.add(tool);
        tool = new ToolClass();
        tool.button = null;
        tool.str = "back";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.back);
        m_toolsList.add(tool);

        tool = new ToolClass();
        tool.button = null;
        tool.str = "next";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.next);
        m_toolsList.add(tool);

        tool = new ToolClass();
        tool.button = null;
        tool.str = "layers";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.layers);
        m_toolsList.add(tool);
        tool = new ToolClass();
        tool.button = null;
        tool.str = "lib";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.folder);
        m_toolsList.add(tool);
        tool = new ToolClass();
        tool.button = null;
        tool.str = "sys";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.system);
        m_toolsList.add(tool);
//all tools added
        //read info
        try {
            pathFile = String.valueOf(getFilesDir())+"/info.dat";
            file = new File(pathFile);

            FileInputStream fin;
            try{
                fin = new FileInputStream(file);
                // A single read of at most 3000 bytes is done. A longer file is cut off, fails to
                // parse and is dropped by the JSONException catch, so the defaults stay.
                byte[] buffer = new byte[3000];
                for(int i_a=0;i_a<3000;i_a++){ buffer[i_a] = 0;}
                // read returns -1 for an empty file, which the l>0 test skips. A missing file
                // throws FileNotFoundException, which the IOException catch swallows.
                int l = fin.read(buffer);
                fin.close();
                if (l>0){
                    // The bytes are decoded with the platform default charset.
                    String str_a = new String(buffer,0,l);
                    JSONObject jo = new JSONObject(str_a);
                    if (jo.has("tool0")) {
                        // The indices are fixed by the order the tools are added above: 2 is draw,
                        // 3 is daub and 4 is e. Inserting a tool before them shifts which tool
                        // receives each saved path.
                        m_toolsList.get(2).info = jo.getString("tool0");
                    }
                    m_toolsList.get(2).t =1;
                    if (jo.has("tool0")) {
                        view.m_infoPath = m_toolsList.get(2).info;
                    }
                    // getString throws JSONException when "tool1" is absent. The outer catch then
                    // leaves tool2 unread, but tool0 has already been applied.
                    m_toolsList.get(3).info = jo.getString("tool1");
                    if (jo.has("tool0")) {
                        m_toolsList.get(4).info = jo.getString("tool2");
                    }
                    Log.d("read info", str_a);
                }
            }catch (IOException e) {

            }
        }catch (JSONException e){
        }
//create buttons
        for(int i=0; i<m_toolsList.size();i++){
            ImageButton button = new ImageButton(this);
            // The starting icon follows each tool's t: the selected bitmap when t is 1.
            if(m_toolsList.get(i).t==1){
                button.setImageBitmap(m_toolsList.get(i).icon_sel);
            }else{
                button.setImageBitmap(m_toolsList.get(i).icon);
            }

            LinearLayout.LayoutParams params_button = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_button.height = button_h;
            params_button.width = button_h;
            params_button.topMargin = button_d;
            toolLayout.addView(button,params_button);
            button.setBackgroundColor(0);
            m_toolsList.get(i).button = button;
            button.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The activity is kept in a local so the permission request inside the nested listener
            // can reach it.
            Activity act = this;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tapped tool is found by comparing its button with the clicked view.
                    for (int per = 0; per < m_toolsList.size(); per++) {
                        ToolClass s_tool = m_toolsList.get(per);
                        if (s_tool.button == v) {
                            // The tool names are compared by reference. This matches only because
                            // every str is assigned from a string literal in this class, so a name
                            // built at runtime would match no branch.
                            if (s_tool.str == "clear") {
                                view.m_pickColor =1;
                                view.m_usePicture = 0;
                                s_tool.button.setImageBitmap(s_tool.icon_sel);
                                Log.d("size","set");
                            }else if (s_tool.str == "pickColor") {
                                view.m_pickColor =1;
                                view.m_usePicture = 1;
                                s_tool.button.setImageBitmap(s_tool.icon_sel);
                                Log.d("pick","color");
                            }else if (s_tool.str == "back") {
                                Message msg = new Message();
                                msg.what = 150;
                                msg.obj = null;
                                if (view.m_hander!=null) {
                                    view.m_hander.sendMessage(msg);
                                }
                            }else if (s_tool.str == "next") {
                                Message msg = new Message();
                                msg.what = 152;
                                msg.obj = null;
                                if (view.m_hander!=null) {
                                    view.m_hander.sendMessage(msg);
                                }
                                }else if (s_tool.str == "layers") {

                                // Any open panel is removed first, so only one panel is showing at
                                // a time.
                                if (m_dlg!=null){
                                    m_frame.removeView(m_dlg);
                                    m_dlg = null;
                                }
                                 Point p = new Point();
                                // Context.getDisplay() needs API level 30.
                                getDisplay().getSize(p);
                                RelativeLayout m_layout = new RelativeLayout(view.getContext());
                                RelativeLayout.LayoutParams m_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                m_params.alignWithParent=true;
                                m_params.leftMargin = 250;
                                m_params.width = 350;
                                // The panel is 70% of the display height. For example, a height of
                                // 2000 gives 1400.
                                m_params.height = (int)(p.y*0.7f);
                                m_params.addRule(RelativeLayout.ALIGN_LEFT);
                                m_params.addRule(RelativeLayout.CENTER_VERTICAL);
                                layout.addView(m_layout, m_params);
                             Button button = new Button(m_layout.getContext());
                                RelativeLayout.LayoutParams button_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                button_p.alignWithParent = true;
                                button_p.leftMargin = 10;
                                button_p.rightMargin = 10;
                                button_p.topMargin = 10;
                                button_p.width = 350;
                                button_p.height = 110;
                                button_p.addRule(RelativeLayout.ALIGN_TOP);
                                button_p.addRule(RelativeLayout.ALIGN_RIGHT);
                                button.setTextSize(10);
                                button.setText("New");
                                button.setBackgroundColor(Color.rgb(200,200,200));
                                m_layout.addView(button, button_p);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("new","layer");
                                        Message message;
                                        message = new Message();
                                        message.what = 30;
                                        message.obj = null;
                                        if(view.m_hander != null) {
                                            view.m_hander.sendMessage(message);
                                        }
                                    }
                                });
                              ImageButton imgButton_m = new ImageButton(m_layout.getContext());
                                RelativeLayout.LayoutParams imgButton_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imgButton_p.alignWithParent = true;
                                imgButton_p.leftMargin = 10;
                                imgButton_p.bottomMargin = 10;
                                imgButton_p.width = 165;
                                imgButton_p.height = 110;
                                m_layout.setBackgroundColor(Color.argb(255,30,30,30));
                                imgButton_p.addRule(RelativeLayout.ALIGN_BOTTOM);
                                imgButton_p.addRule(RelativeLayout.ALIGN_LEFT);
                                imgButton_m.setBackgroundColor(view.m_mapColor);
                                m_layout.addView(imgButton_m, imgButton_p);
                                imgButton_m.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A non-null view.m_colorPicker means the single shared
                                        // picker is showing. The first tap opens it with this
                                        // button's color, and the next tap commits it.
                                        if(view.m_colorPicker == null) {
                                            Color.colorToHSV(view.m_mapColor, m_colorPicker.m_hsv);
                                            m_colorPicker.m_id = 5;
                                            m_colorPicker.m_colorView = (ImageButton)v;
                                            // Only the map color picker gets the ui handler, and
                                            // its id 5 is different from the ids of the two brush
                                            // color pickers.
                                            m_colorPicker.m_hander = view.m_ui_hander;
                                            layout.addView(m_colorPicker);
                                            view.m_colorPicker = m_colorPicker;
                                        }else {
                                            // The new color is applied before messages 27 and 20
                                            // are sent, in that order.
                                            view.m_mapColor = Color.HSVToColor(m_colorPicker.m_hsv);
                                            ((ImageButton)v).setBackgroundColor(view.m_mapColor);
                                            view.m_usePicture = 0;
                                            Message msg = new Message();
                                            msg.what = 27;
                                            if(view.m_hander!=null){
                                                view.m_hander.sendMessage(msg);
                                            }
                                            msg = new Message();
                                            msg.what = 20;
                                            if(view.m_hander!=null){
                                                view.m_hander.sendMessage(msg);
                                            }
                                            layout.removeView(m_colorPicker);
                                            view.m_colorPicker = null;
                                        }
                                    }
                                });
                                ImageButton imgButton_paper = new ImageButton(m_layout.getContext());
                                RelativeLayout.LayoutParams imgButton_p_paper = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imgButton_p_paper.alignWithParent = true;
                                imgButton_p_paper.rightMargin = 10;
                                imgButton_p_paper.bottomMargin = 10;
                                imgButton_p_paper.width = 165;
                                imgButton_p_paper.height = 110;
                                imgButton_p_paper.addRule(RelativeLayout.ALIGN_BOTTOM);
                                imgButton_p_paper.addRule(RelativeLayout.ALIGN_RIGHT);
                                imgButton_paper.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imgButton_paper.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.imagebutton));

                                m_layout.addView(imgButton_paper, imgButton_p_paper);
                                imgButton_paper.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        view.getImages(view.m_act,imgButton_paper,"paper");
                                    }
                                });

                                SeekBar seekBar = new SeekBar(m_layout.getContext());
                                RelativeLayout.LayoutParams seekBar_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                seekBar_p.alignWithParent = true;
                                seekBar_p.rightMargin = 0;
                                seekBar_p.bottomMargin = 120+10;
                                seekBar_p.width = 350;
                                seekBar_p.height = 90;
                                seekBar_p.addRule(RelativeLayout.ALIGN_BOTTOM);
                                seekBar_p.addRule(RelativeLayout.ALIGN_RIGHT);
                                m_layout.addView(seekBar, seekBar_p);
                                // SeekBar.setMin needs API level 26.
                                seekBar.setMin(0);
                                // Progress 0-200 maps to m_paperScale 0.0-2.0. The starting value
                                // truncates, so a scale of 0.755 shows 75.
                                seekBar.setMax(200);
                                seekBar.setProgress((int)(view.m_paperScale*100));
                                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                        view.m_paperScale = (float)i/100.0f;
                                        Message msg;
                                        msg = new Message();
                                        msg.what = 167;
                                        // Messages 167, 27 and 20 are sent in this order. The
                                        // paper-type buttons use the same sequence.
                                        if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                                        msg = new Message();
                                        msg.what = 27;
                                        if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                                        msg = new Message();
                                        msg.what = 20;
                                        if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                    }
                                });


                                ScrollView m_scroll = new ScrollView(m_layout.getContext());
                                m_scroll.setBackgroundColor(Color.argb(255,100,100,100));
                                RelativeLayout.LayoutParams scroll_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                scroll_p.alignWithParent=true;
                                // This starts below the New button, which is 110 tall with a 10
                                // margin.
                                scroll_p.topMargin = 10 + 120 + 10;
                                scroll_p.rightMargin = 0;
                                scroll_p.width = 350;
                                // The list takes what the panel leaves after the New button at the
                                // top and the seek bar and the two image buttons at the bottom.
                                // For example, 1400-260-120-90 = 930.
                                scroll_p.height = (int)(p.y*0.7f)-260-120-90;
                                scroll_p.addRule(RelativeLayout.ALIGN_TOP);
                                scroll_p.addRule(RelativeLayout.ALIGN_RIGHT);
                                m_layout.addView(m_scroll, scroll_p);
                                LinearLayout m_box = new LinearLayout(m_layout.getContext());
                                m_scroll.addView(m_box);
                                // The box is handed to the view before message 23 is sent.
                                view.m_layersLayout = m_box;
                                m_dlg = m_layout;
                                m_box.setOrientation(LinearLayout.VERTICAL);
                                Message msg = new Message();
                                msg.what = 23;
                                msg.obj = null;
                                if(view.m_hander!=null){
                                    view.m_hander.sendMessage(msg);
                                }

                                Log.d("layers",".");
                            }else if (s_tool.str == "lib") {
                                view.m_drawS = 0;
                                // With m_save_t at 0, message 31 goes straight to the ui handler.
                                // Otherwise the user chooses first: "no" sends 31 to the ui
                                // handler, and "save" sends 31 to m_hander with obj "lib".
                                if (view.m_save_t==0){
                                    Message message;
                                    message = new Message();
                                    message.what = 31;
                                    message.obj = null;
                                    if(view.m_ui_hander != null) {
                                        view.m_ui_hander.sendMessage(message);
                                    }
                                }else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                    builder.setTitle(getString(R.string.saveTitle));

                                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Message message;
                                            message = new Message();
                                            message.what = 31;
                                            message.obj = null;
                                            if (view.m_ui_hander != null) {
                                                view.m_ui_hander.sendMessage(message);
                                            }
                                        }
                                    });
                                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Message message;
                                            message = new Message();
                                            message.what = 31;
                                            message.obj = "lib";
                                            if(view.m_hander != null) {
                                                view.m_hander.sendMessage(message);
                                            }
                                        }
                                    });
                                    builder.create().show();
                                }
                            }else if (s_tool.str == "sys") {
 //系统

                                        LinearLayout sys_l = new LinearLayout(layout.getContext());
                                        LinearLayout m_l = new LinearLayout(layout.getContext());
                                        RelativeLayout.LayoutParams m_params_s = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        m_params_s.alignWithParent = true;
                                        m_params_s.leftMargin = 0;
                                        m_params_s.width = 6000;
                                        m_params_s.height = 6000;
                                 m_params_s.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                 m_params_s.addRule(RelativeLayout.CENTER_VERTICAL);
                                        // The full-screen backdrop is added before the menu, so it
                                        // sits underneath and catches taps outside the menu to
                                        // close both.
                                        m_frame.addView(m_l, m_params_s);
                                        m_l.setBackgroundColor(Color.argb(0.9f,0.0f,0.0f,0.0f));
                                        m_l.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                m_frame.removeView(m_l);
                                                m_frame.removeView(sys_l);
                                            }
                                        });

                                        sys_l.setOrientation(LinearLayout.VERTICAL);
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.alignWithParent=true;
                                        params.leftMargin = 0;
                                        params.width = 650;
                                        params.height = 1060;
                                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                                        m_frame.addView(sys_l, params);
                                        sys_l.setBackgroundColor(Color.argb(0.9f,0.0f,0.0f,0.0f));

                                        Context str_r = sys_l.getContext();
                                        Button ic = new Button(str_r);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.save));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Message message;
                                                message = new Message();
                                                message.what = 31;
                                                message.obj = null;
                                                if (view.m_hander != null) {
                                                    view.m_hander.sendMessage(message);
                                                }
                                                m_frame.removeView(m_l);
                                                m_frame.removeView(sys_l);
                                            }
                                        });
                                        ic = new Button(str_r);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.save_as));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                view.m_filePath = "file"+(int)(Math.random()*100000000);
                                                int t_d=0;
                                                // At most 101 names are tried. After that, the last
                                                // name is kept even if it exists.
                                                while (new File(view.m_filePath+".image").exists()){
                                                    t_d++;
                                                    if (t_d>100) break;
                                                    view.m_filePath = "file"+(int)(Math.random()*100000000);
                                                }
                                                if (t_d >195) return;
                                                Message message;
                                                message = new Message();
                                                message.what = 31;
                                                message.obj = null;
                                                if (view.m_hander != null) {
                                                    view.m_hander.sendMessage(message);
                                                }
                                                m_frame.removeView(m_l);
                                                m_frame.removeView(sys_l);
                                            }
                                        });
                                        ic = new Button(str_r);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.export));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // When the permission still has to be requested,
                                                // this tap only asks for it and closes the menu, and
                                                // message 310 is not sent.
                                                if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                    // Request code 1 identifies this request in the
                                                    // permission result.
                                                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            1);
                                                } else {
                                                    Message message;
                                                    message = new Message();
                                                    message.what = 310;
                                                    message.obj = null;
                                                    if (view.m_hander != null) {
                                                        view.m_hander.sendMessage(message);
                                                    }
                                                }

                                                m_frame.removeView(m_l);
                                                m_frame.removeView(sys_l);
                                            }
                                        });
                                        ic = new Button(str_r);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.webPage));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Uri uri = Uri.parse("http://www.painter-home.example");
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                // The page opens only if some app can handle
                                                // ACTION_VIEW for it. Otherwise nothing happens
                                                // apart from closing the menu.
                                                if (intent.resolveActivity(getPackageManager()) != null) {
                                                    startActivity(intent);
                                                }
                                                m_frame.removeView(m_l);
                                                m_frame.removeView(sys_l);
                                            }
                                        });

                                        ic = new Button(str_r);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.clear));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                    Message message;
                                                message = new Message();
                                                Canvas canvas = new Canvas(view.m_colorTemp);
                                                // The temporary color bitmap is cleared to fully
                                                // transparent before message 15 is sent.
                                                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                                m_colorView.setImageBitmap(null);

                                                message = new Message();
                                                message.what = 15;
                                                // The message carries this listener as its obj.
                                                message.obj = this;
                                                if (view.m_hander != null) {
                                                    view.m_hander.sendMessage(message);
                                                }
                                                m_frame.removeView(m_l);
                                                m_frame.removeView(sys_l);
                                            }
                                        });
                            }else if (s_tool.str == "clear") {
                            }else {
                                Log.d("list: ",s_tool.info+" "+s_tool.t);
                                // Draw, daub and e set m_drawType to 0, 3 and 5.
                                if (s_tool.str == "draw") view.m_drawType = 0;
                                if (s_tool.str == "daub") view.m_drawType = 3;
                                if (s_tool.str == "e") view.m_drawType = 5;
                                // The first tap on draw, daub or e only selects that tool and
                                // loads its saved path. Tapping the tool that is already selected
                                // opens the brush list instead.
                                if (s_tool.t == 1) {

                                    if (m_dlg!=null){
                                        m_frame.removeView(m_dlg);
                                        m_dlg = null;
                                    }
                                    RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.listlayout, null);
                                    RelativeLayout.LayoutParams params_list = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params_list.alignWithParent=true;
                                    params_list.leftMargin = 250;
                                    params_list.width = 600;
                                    params_list.height = 1500;
                                    params_list.addRule(RelativeLayout.ALIGN_LEFT);
                                    params_list.addRule(RelativeLayout.CENTER_VERTICAL);
                                    m_frame.addView(layout, params_list);
                                    m_dlg = layout;
                                    ImageButton button = layout.findViewById(R.id.button5);
                                    button.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    File file_t =  new File(s_tool.info);
                                    Log.d("str_a: ",file_t.getParent()+"   "+s_tool.info);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Back climbs one folder per tap while m_path is still
                                            // below lib/. For example, ".../lib/a/b" becomes
                                            // ".../lib/a". At lib/ itself, the panel is closed.
                                            if (view.m_path.length()>(getFilesDir()+"/lib/").length()){
                                                File file = new File(view.m_path);
                                                view.m_path = file.getPath();
                                                view.m_path = view.m_path.substring(0,view.m_path.length()-file.getName().length()-1);
                                                LinearLayout list = layout.findViewById(R.id.button6);
                                                list.removeAllViews();
                                                ScrollView scroll = new ScrollView(list.getContext());
                                                list.addView(scroll);
                                                LinearLayout list_for_next = new LinearLayout(scroll.getContext());
                                                list_for_next.setOrientation(LinearLayout.VERTICAL);
                                                scroll.addView(list_for_next);
                                                showList(view.m_path, m_frame, list_for_next,s_tool);
                                            }else {
                                                m_frame.removeView(layout);
                                            }
                                        }
                                    });

                            LinearLayout list = layout.findViewById(R.id.button6);
                                    ScrollView scroll = new ScrollView(list.getContext());
                                    list.addView(scroll);
                                    LinearLayout list_for_next = new LinearLayout(scroll.getContext());
                                    list_for_next.setOrientation(LinearLayout.VERTICAL);
                                    scroll.addView(list_for_next);
                                    int count = 0;
                                    // A stored path with no "/" lists the lib root. Otherwise its
                                    // parent is listed, so "a/b" opens lib/a.
                                    if (s_tool.info.indexOf("/")<0) {
                                        count = showList(getFilesDir()+"/lib", m_frame, list_for_next, s_tool);
                                    }else{
                                        count = showList(getFilesDir()+"/lib/"+file_t.getParent(), m_frame, list_for_next, s_tool);
                                    }
                            // The scroll moves 300 px for each unit of the count that showList
                            // returns.
                            final int posTemp = 300*count;
                            if(count > 0){
                            // The scroll is posted so it runs after the list has been laid out.
                            // Scrolling before layout has no content height to move through.
                            scroll.post(new Runnable() {
    @Override
    public void run() {
        scroll.scrollTo(0, posTemp);
    }
});
                            }

                                    Button button2 = layout.findViewById(R.id.buttonNew);


                                    button2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The name is two random numbers below 100000000,
                                            // joined as text. Up to 500 retries are made while a
                                            // file with that name exists under m_path.
                                            String path_t = String.valueOf((int)(Math.random()*100000000)) + String.valueOf((int)(Math.random()*100000000));
                                            int count_t=0;
                                            while(count_t < 500 && (new File(view.m_path+"/"+path_t)).exists()){
                                                path_t = String.valueOf((int)(Math.random()*100000000)) + String.valueOf((int)(Math.random()*100000000)) ;
                                                count_t++;
                                            }
                                            String lib_pt = getFilesDir().getPath()+"/lib/";
                                            String r_pt ="";
                                            // r_pt is m_path relative to lib/. At the top level it
                                            // stays empty, so the new path is "/" plus the random
                                            // name.
                                            if (view.m_path.length() > lib_pt.length()){
                                                r_pt = view.m_path.substring(lib_pt.length());
                                            }
                                            view.reset();
                                            view.m_toolView = null;
                                            showDlg(m_frame,"", r_pt+"/"+path_t);
                                        }
                                    });

                                    }else{
                                        view.load(s_tool.info,0);    // 直接打开
                                    }

                                    // Exactly one tool ends up with t==1: the one whose button was
                                    // tapped. Its icon is then switched to the selected bitmap.
                                    for(ToolClass t:m_toolsList){
                                        t.t = 0;
                                        if(t.button == s_tool.button) {
                                            t.t = 1;
                                        }
                                    }
                                    for(ToolClass t:m_toolsList){
                                        if(t.t==1){
                                            t.button.setImageBitmap(t.icon_sel);
                                        }else{
                                            t.button.setImageBitmap(t.icon);
                                        }
                                    }
                            }
                    }
                    }
            }
        });
        }
        RelativeLayout.LayoutParams bar_a = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bar_a.alignWithParent=true;
        int h_t;
        h_t = 70;
        bar_a.leftMargin = button_h;
        bar_a.width = h_t;
        bar_a.height = list_height;
        bar_a.addRule(RelativeLayout.ALIGN_LEFT);
        bar_a.addRule(RelativeLayout.CENTER_VERTICAL);
        toolLayout.setBackgroundColor(Color.argb(200,0,0,0));

        Context c1;
        c1 = layout.getContext();
        LinearLayout m_l1 = new LinearLayout(c1);
        layout.addView(m_l1,bar_a);
        m_l1.setOrientation(LinearLayout.VERTICAL);

        view.m_bar_s = new PosBar(this);
        view.m_bar_s.m_pos = 0.5f;
        RelativeLayout.LayoutParams layout_param_bar_s = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The column m_l1 stacks bar_s, colorV (175), colorV2 (75) and bar_a, so the two bars
        // share what is left of list_height. With a list_height of 810, each gets (810-250)/2 =
        // 280.
        int pos_t = (list_height-75-175)/2;
        layout_param_bar_s.leftMargin = 0;
        layout_param_bar_s.width = 50;
        layout_param_bar_s.height = pos_t;
        m_l1.addView(view.m_bar_s, layout_param_bar_s);


        view.m_bar_w = new PosBar(this);
        view.m_bar_w.m_pos = 0.5f;
        RelativeLayout.LayoutParams layout_param_bar_w = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_param_bar_w.alignWithParent = true;
        layout_param_bar_w.rightMargin = 0;
        layout_param_bar_w.width = 50;
        layout_param_bar_w.height = pos_t;
        layout_param_bar_w.addRule(RelativeLayout.ALIGN_RIGHT);
        layout_param_bar_w.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(view.m_bar_w, layout_param_bar_w);

        ImageButton colorV = new ImageButton(this);
        m_colorView = colorV;
        ColorPicker finalM_colorPicker = m_colorPicker;
        colorV.setBackgroundColor(Color.rgb(255,255,255));
        colorV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // colorV, colorV2 and the map button all share one picker and one open flag. A
                    // tap on a different color button while the picker is open commits the
                    // picker's color to that button.
                    if(view.m_colorPicker == null) {
                        Color.colorToHSV(view.m_color, finalM_colorPicker.m_hsv);
                        finalM_colorPicker.m_id = 0;
                        finalM_colorPicker.m_colorView = (ImageButton)v;
                layout.addView(finalM_colorPicker);
                        view.m_colorPicker = finalM_colorPicker;
                    }else {
                        view.m_color = Color.HSVToColor(finalM_colorPicker.m_hsv);
                        view.m_usePicture = 0;
                Message msg = new Message();
                msg.what = 21;
                if(view.m_hander!=null){
                    view.m_hander.sendMessage(msg);
                }
                        layout.removeView(finalM_colorPicker);
                        view.m_colorPicker = null;
                    }

            }
        });
        // The default brush color is hue 170, full saturation and value 0.5. It is set on both the
        // view and its swatch.
        float[] color = new float[3];
        color[0] = 170;
        color[1] = 1.0f;
        color[2] = 0.5f;
        view.m_color = Color.HSVToColor(color);
        colorV.setBackgroundColor(Color.HSVToColor(color));
        RelativeLayout.LayoutParams colorV_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        colorV_p.alignWithParent = true;
        colorV_p.leftMargin = 0;
        colorV_p.height = 175;

        colorV_p.width = 175;
        colorV_p.addRule(RelativeLayout.ALIGN_LEFT);
        colorV_p.addRule(RelativeLayout.CENTER_VERTICAL);
        m_l1.addView(colorV, colorV_p);

        ImageButton colorV2 = new ImageButton(this);

        colorV2.setBackgroundColor(Color.rgb(255,255,255));
        colorV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(view.m_colorPicker == null) {
                        Color.colorToHSV(Color.rgb((int)view.m_otherColorDouble[0], (int)view.m_otherColorDouble[1],(int)view.m_otherColorDouble[2]), finalM_colorPicker.m_hsv);
                        finalM_colorPicker.m_id = 2;
                        finalM_colorPicker.m_colorView = (ImageButton)v;
                layout.addView(finalM_colorPicker);
                        view.m_colorPicker = finalM_colorPicker;
                    }else {
                        ((ImageButton)v).setBackgroundColor(Color.HSVToColor(finalM_colorPicker.m_hsv));
                        view.m_usePicture = 0;
                        int col = Color.HSVToColor(finalM_colorPicker.m_hsv);
                        // The second color is kept as separate red, green and blue values in the
                        // 0-255 range.
                        view.m_otherColorDouble[0] = Color.red(col);
                        view.m_otherColorDouble[1] = Color.green(col);
                        view.m_otherColorDouble[2] = Color.blue(col);
                Message msg = new Message();
                msg.what = 21;
                if(view.m_hander!=null){
                    view.m_hander.sendMessage(msg);
                }
                        layout.removeView(finalM_colorPicker);
                        view.m_colorPicker = null;
                    }

            }
        });
        color = new float[3];
        color[0] = 150;
        color[1] = 0.9f;
        color[2] = 0.5f;
        colorV2.setBackgroundColor(Color.HSVToColor(color));
        RelativeLayout.LayoutParams colorV2_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        colorV2_p.alignWithParent = true;
        colorV2_p.leftMargin = 0;
        colorV2_p.height = 75;

        colorV2_p.width = 175;
        colorV2_p.addRule(RelativeLayout.ALIGN_LEFT);
        colorV2_p.addRule(RelativeLayout.CENTER_VERTICAL);
        m_l1.addView(colorV2, colorV2_p);


        view.m_bar_a = new PosBar(this);
        view.m_bar_a.m_pos = 1.0f;
        RelativeLayout.LayoutParams layout_param_bar_a = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_param_bar_a.leftMargin = 0;
        layout_param_bar_a.width = 50;
        layout_param_bar_a.height = pos_t;
        m_l1.addView(view.m_bar_a, layout_param_bar_a);
        /////////////////绘画区域设置   到此结束
        m_view = view;
        view.m_act = this;
        Context str_r = layout.getContext();
        LinearLayout sys_l = new LinearLayout(str_r);

        str_r = layout.getContext();
        LinearLayout m_l = new LinearLayout(str_r);
        RelativeLayout.LayoutParams m_params_s = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_params_s.alignWithParent = true;
        m_params_s.leftMargin = 0;
        m_params_s.width = 6000;
        m_params_s.height = 6000;
        m_params_s.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_params_s.addRule(RelativeLayout.CENTER_VERTICAL);
        // The paper-type menu is shown at every start. Tapping the backdrop outside it picks type
        // 3, the same as the recommended button.
        m_frame.addView(m_l, m_params_s);
        m_l.setBackgroundColor(Color.argb(0.9f,0.0f,0.0f,0.0f));
        m_l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                view.m_paperType = 3;
                m_frame.removeView(m_l);
                m_frame.removeView(sys_l);
            }
        });

        sys_l.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params_dlg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_dlg.alignWithParent=true;
        params_dlg.leftMargin = 0;
        params_dlg.width = 650;
        params_dlg.height = 1060;
        params_dlg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_dlg.addRule(RelativeLayout.CENTER_VERTICAL);
        m_frame.addView(sys_l, params_dlg);
        sys_l.setBackgroundColor(Color.argb(0.9f,0.0f,0.0f,0.0f));

        str_r = sys_l.getContext();
        Button ic = new Button(str_r);
        ic.setWidth(650);
        ic.setHeight(200);
        ic.setText("普通");
        sys_l.addView(ic);
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Types 0 and 3 only set the type. Types 1, 2 and 4 also send 167, 27 and 20.
                view.m_paperType = 0;
                m_frame.removeView(m_l);
                m_frame.removeView(sys_l);
            }
        });

        str_r = sys_l.getContext();
        ic = new Button(str_r);
        ic.setWidth(650);
        ic.setHeight(200);
        ic.setText("普通(测试)");
        sys_l.addView(ic);
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view.m_paperType = 1;
                m_frame.removeView(m_l);
                m_frame.removeView(sys_l);
                Message msg;
                msg = new Message();
                msg.what = 167;
                if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                msg = new Message();
                msg.what = 27;
                if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                msg = new Message();
                msg.what = 20;
                if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
            }
        });

        str_r = sys_l.getContext();
        ic = new Button(str_r);
        ic.setWidth(650);
        ic.setHeight(200);
        ic.setText(R.string.water);
        sys_l.addView(ic);
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view.m_paperType = 2;
                m_frame.removeView(m_l);
                m_frame.removeView(sys_l);
                // The grain name is set before the messages are sent and before the entry is
                // loaded.
                view.m_paperGrain = "water0.jpeg";
                Message msg;
                msg = new Message();
                msg.what = 167;
                if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                msg = new Message();
                msg.what = 27;
                if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                msg = new Message();
                msg.what = 20;
                if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                view.load("4196144040921338",0);

            }
        });

        str_r = sys_l.getContext();
        ic = new Button(str_r);
        ic.setWidth(650);
        ic.setHeight(200);
        ic.setText("油画或油画棒(推荐)");
        sys_l.addView(ic);
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view.m_paperType = 3;
                m_frame.removeView(m_l);
                m_frame.removeView(sys_l);
            }
        });
        str_r = sys_l.getContext();
        ic = new Button(str_r);
        ic.setWidth(650);
        ic.setHeight(200);
        ic.setText("油画或油画棒(测试)");
        sys_l.addView(ic);
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view.m_paperType = 4;
                m_frame.removeView(m_l);
                m_frame.removeView(sys_l);
                view.m_paperGrain = "ed3fda99-f719-4d8c-8f4a-3a09683b6714.jpg";
                Message msg;
                msg = new Message();
                msg.what = 167;
                if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                msg = new Message();
                msg.what = 27;
                if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
                msg = new Message();
                msg.what = 20;
                if(view.m_hander!=null){ msg.obj = null; view.m_hander.sendMessage(msg); }
            }
        });

        // The two lists are created only when null.
        if (m_shapeList==null) m_shapeList = new ArrayList<HashMap>();
        if (m_grainList==null) m_grainList = new ArrayList<HashMap>();

        LocalDate localDate = LocalDate.now();
        // && binds tighter than ||, so the month test applies only together with the first year
        // test. The second year test alone is also enough.
        if (localDate.getYear()>2023 && localDate.getMonthValue()>6 || localDate.getYear()>2024){
            Context context = m_view.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle("测试版已过期，请通过之前的渠道得到新的免费测试版，或者访问官网购买付费版");

                                    builder.setNegativeButton(R.string.close, null);
                                    builder.setPositiveButton("官网", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Uri uri = Uri.parse("http://www.painter-home.example");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }}});
                                    builder.create().show();}
        // Type 3 is the value in effect until a menu choice or a backdrop tap changes it.
        m_view.m_paperType = 3;
    }
}
