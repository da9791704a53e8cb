/*
 * Runs a painting app in one activity. onCreate unpacks brush archives into files/lib and builds a
 * full-screen CustomDrawView. Over the canvas it adds a tool column, two color swatches and bars
 * for size, spacing and opacity, and every control sends an integer message code. CustomDrawView
 * owns a render thread whose Looper handler m_hander does all painting: it stamps brush dabs into
 * layer bitmaps in software, composes them over a paper background and shows the result as one
 * OpenGL ES 3 texture. Results meant for widgets come back through m_ui_hander on the UI thread. A
 * brush is a folder with an info.dat JSON file, and a painting is a .image zip file holding
 * info.dat, a thumbnail and one PNG per layer.
 */
package com.example.bmpdraw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and lists that the listeners built in onCreate share. The nested CustomDrawView
 * reaches them directly, for example m_frame, m_dlg, m_colorView and m_toolsList.
 */
public class MainActivity extends Activity {
    /**
     * Label added at the end of the brush editor's tab row by showDlg. While the editor's preview
     * view (m_viewType 1) gets move events, it writes the pen pressure here.
     */
    TextView m_textView;
    /**
     * The main canvas view, assigned near the end of onCreate. showList, showDlg, showImages and
     * the picker grids read its size and send messages through its two handlers.
     */
    CustomDrawView m_view;
    /**
     * Tool entry whose brush list showList filled last. The UI handler's message 5 lists it again
     * after the editor saves a brush icon.
     */
    ToolClass m_tool;
    /**
     * Tool column in creation order: 0 clear, 1 pickColor, 2 draw, 3 daub, 4 e, 5 back, 6 next, 7
     * layers, 8 lib, 9 sys. The files folder's info.dat stores the info of entries 2 to 4 by
     * index, so those positions must not move.
     */
    ArrayList<ToolClass> m_toolsList;
    /**
     * Main color swatch. The UI handler's message 6 repaints it with the brush color, or with the
     * picked picture when m_usePicture is 1.
     */
    ImageButton m_colorView;
   /**
    * Overlay layout stacked above the canvas. Every side panel, dim layer, picker grid and editor
    * is added to it and removed from it.
    */
   RelativeLayout m_frame=null;
    /**
     * Grain entries, each a HashMap with a "path" string and an "img" drawable id. loadT matches
     * m_grainPath against "path" (ignoring case) before it tries image folders.
     */
    ArrayList<HashMap> m_grainList;
    /**
     * Shape entries in the same form. The shape picker shows one button per entry, and loadT looks
     * m_shapePath up here.
     */
    ArrayList<HashMap> m_shapeList;
    /**
     * The open side panel, either the layers panel or a brush list. Opening another one removes it
     * first, and a pen-down on the canvas closes it without drawing.
     */
    View m_dlg = null;

    /**
     * Sets up storage, the brush library, the tool column, the swatches and the bars, then shows a
     * paper-type chooser above the canvas. Everything here runs before the canvas surface exists,
     * so messages to view.m_hander only take effect once the render thread is running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, since requestWindowFeature throws once
        // content has been added to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        Log.d("abc","start: abc");
        // The canvas view is created before any widget that refers to it. Its constructor starts
        // the render and timer threads, and its surface callback finishes the setup once the view
        // is laid out.
        CustomDrawView view = new CustomDrawView(this);
        FrameLayout frameLayout = new FrameLayout(this);
        // The FrameLayout replaces the inflated layout as the content and stacks the canvas under
        // the RelativeLayout overlay, so everything later added to m_frame draws above the
        // painting.
        setContentView(frameLayout);
        frameLayout.addView(view);
        RelativeLayout layout = new RelativeLayout(this);
        frameLayout.addView(layout);
        m_frame = layout;
        // One picker instance serves the main swatch, the second swatch and the map-color button.
        // m_id tells which target it edits, and a non-null view.m_colorPicker means it is on
        // screen.
        ColorPicker colorPicker = new ColorPicker(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.alignWithParent=true;
        params.height = 650;
        params.width = 650;
        params.leftMargin = 200;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_LEFT);
        // Adding with params and then removing at once leaves the 650x650 params, with the 200
        // left margin, attached to the picker, so the later addView(colorPicker) calls with no
        // params reuse them.
        layout.addView(colorPicker,params);
        layout.removeView(colorPicker);

        LinearLayout toolLayout = new LinearLayout(layout.getContext());
        toolLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params_list = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_list.alignWithParent=true;
        params_list.leftMargin = 0;
        // Example at density 2: dp_px adds 0.5 before the int cast, so 5 dp gives 10 px and 35 dp
        // gives 70 px. list_height below is then 10 x (70 + 10) + 10 = 810 px.
        int button_d = (int)view.dp_px(5);
        int button_h = (int)view.dp_px(35);
        int list_height;
        // The factor 10 equals the number of entries added to m_toolsList. Each button adds its
        // own height plus one top gap, and one extra gap closes the column.
        list_height = 10*(button_h+button_d)+button_d;
        // The column is exactly one button wide. Its fixed height means a tool added without
        // raising the factor above would fall outside it.
        params_list.width = button_h;
        params_list.height = list_height;
        params_list.addRule(RelativeLayout.ALIGN_LEFT);
        params_list.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(toolLayout,params_list);
        m_toolsList = new ArrayList<ToolClass>();
        // The click on this entry sets m_pickColor to 1 with m_usePicture 0, so the next pen-down
        // samples one color from the composed canvas instead of drawing.
        ToolClass tool = new ToolClass();
        tool.button = null;
        tool.str = "clear";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.picker);
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.picker_sel);
        tool.info = "";
        m_toolsList.add(tool);

        // This entry also arms the eyedropper but sets m_usePicture to 1. The next pen-down copies
        // the area around it into m_colorTemp, and later dabs paint with that picture.
        tool = new ToolClass();
        tool.button = null;
        tool.str = "pickColor";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.picker_image);
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.picker_image_sel);
        m_toolsList.add(tool);
        File file;
        String libFile_s;
        // The files images folder and the external images folder hold imported pictures. The
        // picker grids and loadT search both, so they are created before any listing. mkdir only
        // makes the last level, and the parent folders already exist.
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
        // Archives are taken only from the top level of the app's external files folder;
        // subfolders are not searched.
        pathFile = String.valueOf(getExternalFilesDir(""))+"/";
        File[] externalFiles = new File(pathFile).listFiles();

        if (externalFiles != null && externalFiles.length > 0) {
            for(File f:externalFiles)
            fileList.add(f);
        }
        File file1,file_t;
        Iterator<File> it = fileList.iterator();

        while (it.hasNext()) {
            file1 = it.next();
            str = file1.getName();
            // indexOf greater than 0 needs at least one character before ".brush". A file named
            // just ".brush" is skipped, while "pen.brush", "pen.brushset" and "pen.brush.zip" all
            // match.
            if (str.indexOf(".brush")>0){
                libFile_s = getFilesDir()+"/lib/";
                // Example: "pen.brush" gives lib/pen, "pen.brushset" lib/pen.
                libFile_s += file1.getName().replace(".brushset","").replace(".brush","");
                file = new File(libFile_s);
                // An existing lib folder means this archive was unpacked on an earlier start. It
                // is then skipped even if the archive has changed since.
                if (file.exists()){
                    continue;
                }
                // The lib directory is created before extraction; a brush that fails part-way
                // loses it again (see the catch), so the next start extracts it anew.
                file.mkdir();
                file.mkdirs();
                // images/shape and images/grain receive copies of each brush's Shape.png and
                // Grain.png further down, so the shape and grain pickers can offer them.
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
                pathFile = file1.getPath();
                try (InputStream inputStream = new FileInputStream(pathFile);
                     ZipInputStream in = new ZipInputStream(inputStream)) {
                    // The target folder name is rebuilt for each entry from the archive's file
                    // name, with ".brushset" and then ".brush" removed.
                    ZipEntry entry = in.getNextEntry();
                    while (entry != null) {
                        libFile_w = getFilesDir()+"/lib/"+file1.getName().replace(".brushset","").replace(".brush","");
                        libFile_s = libFile_w+"/"+entry.getName();
                        file_t = new File(libFile_s);

                        String canonicalPath = file_t.getCanonicalPath();
                        // The separator appended to the base makes a sibling folder fail the
                        // prefix test. For example, ".../lib/pen2/x" does not start with
                        // ".../lib/pen/".
                        String basePath = new File(libFile_w).getCanonicalPath() + File.separator;
                        // entries whose canonical path lies outside the brush's lib directory are not written
                        if (!canonicalPath.startsWith(basePath)) {
                            entry = in.getNextEntry();
                            continue;
                        }

                        // a directory entry only makes its folder
                        if (entry.isDirectory()) {
                            file_t.mkdirs();
                            entry = in.getNextEntry();
                            continue;
                        }
                        // Parent folders are created here for nested entries whose directory entry
                        // is missing or comes later in the archive.
                        file_t.getParentFile().mkdir();
                        file_t.getParentFile().mkdirs();
                        byte[] buffer = new byte[6000];
                        FileOutputStream out = new FileOutputStream(libFile_s);

                        FileOutputStream out_i= null;
                        // A Shape.png anywhere in the archive is also copied flat into
                        // images/shape. Example: entry "Shape.png" of pen.brush becomes
                        // images/shape/pen.brush_Shape.png. Only ".zip" is removed from the
                        // archive name, and each "/" in the entry path becomes "_".
                        if (file_t.getName().equalsIgnoreCase("Shape.png")){
                            libFile_s = String.valueOf(getFilesDir())+"/images/shape/";
                            libFile_s += file1.getName().replace(".zip","")+"_"+entry.getName().replace("/","_");
                            file = new File(libFile_s);
                            file.getParentFile().mkdir();
                            file.getParentFile().mkdirs();
                            out_i = new FileOutputStream(libFile_s);
                        }
                        // A Grain.png gets the same second copy in images/grain, named the same
                        // way, so the grain picker lists it.
                        if (file_t.getName().equalsIgnoreCase("Grain.png")){
                            libFile_s = getFilesDir()+"/images/grain/";
                            libFile_s += file1.getName().replace(".zip","")+"_"+entry.getName().replace("/","_");
                            file = new File(libFile_s);
                            file.getParentFile().mkdir();
                            file.getParentFile().mkdirs();
                            out_i = new FileOutputStream(libFile_s);
                        }
                        // Copying runs to the entry's end, so an archive that records no size
                        // (getSize() is -1) is copied whole too.
                        int length;
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                            if (out_i!=null) {
                                out_i.write(buffer, 0, length);
                            }
                        }
                        // Both outputs are closed before the next getNextEntry, so each entry's
                        // files are complete on disk. out_i is set only for Shape.png or Grain.png
                        // entries.
                        out.flush();
                        out.close();
                        if (out_i != null) {
                            out_i.flush();
                        }
                        if (out_i != null) {
                            out_i.close();
                        }
                        entry = in.getNextEntry();
                    }
                } catch (IOException e) {
                    view.deleteFolder(getFilesDir()+"/lib/"+file1.getName().replace(".brushset","").replace(".brush",""));
                    try {
                        // The exception text is saved as a one-key JSON object in out.txt in the
                        // external files folder, overwriting any earlier content. Any failure to
                        // write it is ignored.
                        String debugFilePath = String.valueOf(getExternalFilesDir(""))+"/out.txt";
                        File ff = new File(debugFilePath);
                        FileOutputStream outt = new FileOutputStream(ff);
                        JSONObject debugJson = new JSONObject();
                        debugJson.put("debug",e.toString());
                        outt.write(debugJson.toString().getBytes(StandardCharsets.UTF_8));
                        outt.flush();
                        outt.close();
                    } catch (IOException | JSONException e1) {
                    }
                }
            }
        }
//brush文件解压 位置2
        try {
            // Each bundled archive under assets/lib is unpacked six times: once plainly and once
            // under each of five extra folders. Each extra copy gets a preset that rewrites keys
            // of its info.dat. Example: assets/lib/pen.brush gives lib/pen/ plus five copies whose
            // info.dat sets useHeightMap 1 and alpha 1, with the blend, auto color, second color
            // and pressure keys varying by preset.
            AssetManager assetManager = this.getAssets();
            String[] all_file = assetManager.list("lib");

            for(String str_n: all_file){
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


        // The draw tool starts selected (t is 1) with the brush "default". m_infoPath follows it,
        // so surfaceCreated loads that brush into the canvas.
        tool = new ToolClass();
        tool.str = "draw";
        tool.button = null;
        tool.info = "default";
        view.m_infoPath = tool.info;
        tool.t = 1;
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.brushes_sel);
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.brushes);
        m_toolsList.add(tool);
        // daub puts dab into smear mode (m_drawType 3). It keeps its own brush path in info, which
        // the files folder's info.dat stores as tool1.
        tool = new ToolClass();
        tool.str = "daub";
        tool.button = null;
        tool.info = "default";
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.daub_sel);
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.daub);
        m_toolsList.add(tool);
        // e puts dab into erase mode (m_drawType 5). Its brush path is stored as tool2.
        tool = new ToolClass();
        tool.str = "e";
        tool.button = null;
        tool.info = "default";
        tool.icon_sel = BitmapFactory.decodeResource(getResources(), R.drawable.e_sel);
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.e);
        m_toolsList.add(tool);
        tool = new ToolClass();
        tool.button = null;
        // back and next send 150 and 152. The render thread turns them into undo and redo over the
        // snapshot list, then presents.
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
        // lib opens the painting library, first offering to save if the canvas has strokes that
        // are not saved.
        tool.str = "lib";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.folder);
        m_toolsList.add(tool);
        tool = new ToolClass();
        tool.button = null;
        // sys opens a panel with save, save as, export, web page and clear.
        tool.str = "sys";
        tool.icon = BitmapFactory.decodeResource(getResources(), R.drawable.system);
        m_toolsList.add(tool);
//all tools added
        //read info
        try {
            // The files folder's info.dat holds the brush paths of the draw, daub and e tools
            // under tool0, tool1 and tool2. showList rewrites it each time a brush is chosen. Only
            // the first 3000 bytes are read, in a single call.
            pathFile = String.valueOf(getFilesDir())+"/info.dat";
            file = new File(pathFile);

            FileInputStream fin;
            try{
                fin = new FileInputStream(file);
                byte[] buffer = new byte[3000];
                for(int i_a=0;i_a<3000;i_a++){ buffer[i_a] = 0;}
                int l = fin.read(buffer);
                fin.close();
                // An empty file makes read return -1, which leaves the defaults. A missing file
                // throws FileNotFoundException, which the inner catch takes.
                if (l>0){
                    String str_a = new String(buffer,0,l);
                    JSONObject jo = new JSONObject(str_a);
                    if (jo.has("tool0")) {
                        m_toolsList.get(2).info = jo.getString("tool0");
                    }
                    // The draw tool is marked selected whatever the file holds, which matches the
                    // icons the buttons get next.
                    m_toolsList.get(2).t =1;
                    if (jo.has("tool0")) {
                        view.m_infoPath = m_toolsList.get(2).info;
                    }
                    // tool1 is read with getString and no has() check. If the key is missing,
                    // JSONException ends reading here, the outer catch ignores it, and tool2 is
                    // not read either.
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
            button.setBackgroundColor(Color.TRANSPARENT);
            m_toolsList.get(i).button = button;
            button.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Activity act = this;
            // Scans m_toolsList for the entry whose button is v. The str tests use ==, which
            // compares references; they match because every str was assigned one of these same
            // literals, and Java interns string literals.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int per = 0; per < m_toolsList.size(); per++) {
                        ToolClass s_tool = m_toolsList.get(per);
                        if (s_tool.button == v) {
                            // clear and pickColor both arm the eyedropper. The render thread's
                            // pick() clears m_pickColor and sends UI message 6, which puts both
                            // icons back to normal.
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
                                // 150 is undo on the render thread. Redo (152) can work because
                                // undo swaps bitmaps with the snapshot instead of copying them.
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

                                // Layers panel: any open side panel is removed first, so only one
                                // is on screen at a time.
                                if (m_dlg!=null){
                                    m_frame.removeView(m_dlg);
                                    m_dlg = null;
                                }
                                 Point p = new Point();
                                getDisplay().getSize(p);
                                RelativeLayout m_layout = new RelativeLayout(view.getContext());
                                RelativeLayout.LayoutParams m_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                m_params.alignWithParent=true;
                                m_params.leftMargin = 250;
                                m_params.width = 350;
                                // The panel is 70 percent of the display height. For a 1080 px
                                // display it is 756 px, and the layer list below gets 756 - 260 -
                                // 120 - 90 = 286 px.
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
                                        // 30 adds an empty layer above the current one and selects
                                        // it. The render thread then sends UI 15, which rebuilds
                                        // this panel's list.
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
                                        // The first tap opens the shared picker on the map color,
                                        // with m_id 5 and the UI handler as its handler. The
                                        // second tap applies the picked color: 27 rebuilds the
                                        // background with it and 20 redraws.
                                        if(view.m_colorPicker == null) {
                                            Color.colorToHSV(view.m_mapColor, colorPicker.m_hsv);
                                            colorPicker.m_id = 5;
                                            colorPicker.m_colorView = (ImageButton)v;
                                            colorPicker.m_hander = view.m_ui_hander;
                                            layout.addView(colorPicker);
                                            view.m_colorPicker = colorPicker;
                                        }else {
                                            view.m_mapColor = Color.HSVToColor(colorPicker.m_hsv);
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
                                            layout.removeView(colorPicker);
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
                                        // Opens the paper picker grid. A choice there sets
                                        // m_paperGrain, reloads the paper and background, and
                                        // shows the picked image on this button.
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
                                seekBar.setMin(0);
                                // Progress 0 to 200 maps to m_paperScale 0 to 2, so 70 gives the
                                // default 0.7. loadPaper scales the paper image by this value and
                                // keeps each side at least 1 px.
                                seekBar.setMax(200);
                                seekBar.setProgress((int)(view.m_paperScale*100));
                                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                        // The three messages run in order on the render thread:
                                        // 167 rescales the paper, 27 rebuilds the background from
                                        // it, and 20 presents. In any other order the screen would
                                        // show the old paper.
                                        view.m_paperScale = (float)i/100.0f;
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
                                scroll_p.topMargin = 10 + 120 + 10;
                                scroll_p.rightMargin = 0;
                                scroll_p.width = 350;
                                scroll_p.height = (int)(p.y*0.7f)-260-120-90;
                                scroll_p.addRule(RelativeLayout.ALIGN_TOP);
                                scroll_p.addRule(RelativeLayout.ALIGN_RIGHT);
                                m_layout.addView(m_scroll, scroll_p);
                                LinearLayout m_box = new LinearLayout(m_layout.getContext());
                                m_scroll.addView(m_box);
                                // m_layersLayout is where the UI handler's message 15 puts one row
                                // per layer. Message 23 makes the render thread send that 15 after
                                // any layer changes already queued.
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
                                // Setting m_drawS to 0 cancels a pending layer-thumbnail refresh
                                // from the timer thread while the library opens.
                                view.m_drawS = 0;
                                // m_save_t becomes 1 at each stroke end and 0 after a successful
                                // save, so it marks unsaved work.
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

                                    // No: opens the library directly through the UI handler,
                                    // without saving.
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
                                    // Save sends 31 to the render thread with obj "lib". After
                                    // saving, the render thread sends UI 31 itself, so the library
                                    // opens only after the file is written.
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
                                        // m_l is a 6000 x 6000 dim layer behind the panel. A tap
                                        // on it removes both views, so it acts as a modal
                                        // background.
                                        LinearLayout m_l = new LinearLayout(layout.getContext());
                                        RelativeLayout.LayoutParams m_params_s = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        m_params_s.alignWithParent = true;
                                        m_params_s.leftMargin = 0;
                                        m_params_s.width = 6000;
                                        m_params_s.height = 6000;
                                 m_params_s.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                 m_params_s.addRule(RelativeLayout.CENTER_VERTICAL);
                                        // The dim layer is added before the panel, so the panel
                                        // stays on top and receives its own taps.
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

                                        Context ctx = sys_l.getContext();
                                        Button ic = new Button(ctx);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.save));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Save writes the current canvas to m_filePath.image
                                                // in the files folder through render message 31.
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
                                        ic = new Button(ctx);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.save_as));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Save as picks a new name, "file" plus up to eight
                                                // random digits, and retries while a .image of that
                                                // name exists. It then saves under the new name and
                                                // leaves the old file in place.
                                                view.m_filePath = "file"+(int)(Math.random()*100000000);
                                                int t_d=0;
                                                while (new File(getFilesDir(), view.m_filePath+".image").exists()){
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
                                        ic = new Button(ctx);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.export));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Export needs the write permission; without it,
                                                // this tap only requests it. With the permission,
                                                // message 310 writes the composed canvas as
                                                // m_filePath.png at the external storage root.
                                                if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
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
                                        ic = new Button(ctx);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.webPage));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // resolveActivity returns null when no app can view
                                                // the link, and then nothing is started;
                                                // startActivity would otherwise throw
                                                // ActivityNotFoundException.
                                                Uri uri = Uri.parse("http://www.painter-home.example");
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                if (intent.resolveActivity(getPackageManager()) != null) {
                                                    startActivity(intent);
                                                }
                                                m_frame.removeView(m_l);
                                                m_frame.removeView(sys_l);
                                            }
                                        });

                                        ic = new Button(ctx);
                                        ic.setWidth(650);
                                        ic.setHeight(200);
                                        ic.setText(getString(R.string.clear));
                                        sys_l.addView(ic);
                                        ic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Clear empties the picked picture in m_colorTemp
                                                // and removes the swatch image. Message 15 erases
                                                // every layer to transparent and refreshes the layer
                                                // list.
                                                Canvas canvas = new Canvas(view.m_colorTemp);
                                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                m_colorView.setImageBitmap(null);

                                                Message message = new Message();
                                                message.what = 15;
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
                                // The three brush tools share this branch. m_drawType selects
                                // normal painting (0), smear (3) or erase (5) in dab.
                                if (s_tool.str == "draw") view.m_drawType = 0;
                                if (s_tool.str == "daub") view.m_drawType = 3;
                                if (s_tool.str == "e") view.m_drawType = 5;
                                // A tap on the tool that is already selected opens its brush list.
                                // A tap on any other brush tool loads that tool's saved brush at
                                // once and selects it.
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
                                    // button5 in the list goes up one folder, or closes the list
                                    // when it is already at the lib root.
                                    ImageButton button = layout.findViewById(R.id.button5);
                                    button.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    File file_t =  new File(s_tool.info);
                                    Log.d("str_a: ",file_t.getParent()+"   "+s_tool.info);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Example: m_path files/lib/oil/pen becomes
                                            // files/lib/oil, and that folder is listed. At
                                            // files/lib itself the length test fails and the panel
                                            // closes.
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
                                    // A brush path without "/" sits at the lib root. Otherwise its
                                    // parent folder is listed, so the current brush is in view.
                                    if (s_tool.info.indexOf("/")<0) {
                                        count = showList(getFilesDir()+"/lib", m_frame, list_for_next, s_tool);
                                    }else{
                                        count = showList(getFilesDir()+"/lib/"+file_t.getParent(), m_frame, list_for_next, s_tool);
                                    }
                            // showList returns the selected entry's index, and every entry is 300
                            // px tall, so index 3 scrolls to 900. A result of -1 (no match) or 0
                            // gives no scroll. post waits for layout so the scroll range exists.
                            final int posTemp = 300*count;
                            if(count > 0){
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
                                            // New brush: the folder name is two random numbers
                                            // joined together, retried up to 500 times while that
                                            // name exists in the listed folder.
                                            String path_t = String.valueOf((int)(Math.random()*100000000)) + String.valueOf((int)(Math.random()*100000000));
                                            int count_t=0;
                                            while(count_t < 500 && (new File(view.m_path+"/"+path_t)).exists()){
                                                path_t = String.valueOf((int)(Math.random()*100000000)) + String.valueOf((int)(Math.random()*100000000)) ;
                                                count_t++;
                                            }
                                            String lib_pt = getFilesDir().getPath()+"/lib/";
                                            String r_pt ="";
                                            // r_pt is the listed folder relative to files/lib, for
                                            // example "oil" for files/lib/oil, or "" at the root.
                                            // The editor saves the new brush to r_pt/<name>.
                                            if (view.m_path.length() > lib_pt.length()){
                                                r_pt = view.m_path.substring(lib_pt.length());
                                            }
                                            // reset brings back the default brush settings, so the
                                            // editor starts from them. Setting m_toolView to null
                                            // stops the UI handler from replacing a list thumbnail
                                            // after the save.
                                            view.reset();
                                            view.m_toolView = null;
                                            showDlg(m_frame,"", r_pt+"/"+path_t);
                                        }
                                    });

                                    }else{
                                        // For an unselected tool the brush loads straight away.
                                        // Mode 0 leaves loadT to the render thread.
                                        view.load(s_tool.info,0);    // 直接打开
                                    }

                                    // Exactly one tool ends with t 1, the one tapped. Icons are
                                    // then updated so only that tool shows its selected image.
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
        // The bar column sits to the right of the tool column (left margin button_h) and is
        // exactly as tall.
        bar_a.leftMargin = button_h;
        bar_a.width = 70;
        bar_a.height = list_height;
        bar_a.addRule(RelativeLayout.ALIGN_LEFT);
        bar_a.addRule(RelativeLayout.CENTER_VERTICAL);
        toolLayout.setBackgroundColor(Color.argb(200,0,0,0));

        LinearLayout m_l1 = new LinearLayout(layout.getContext());
        layout.addView(m_l1,bar_a);
        m_l1.setOrientation(LinearLayout.VERTICAL);

        // m_bar_s scales the dab size: dabSize multiplies by m_pos x 2, so the starting 0.5 leaves
        // the brush size unchanged.
        view.m_bar_s = new PosBar(this);
        view.m_bar_s.m_pos = 0.5f;
        RelativeLayout.LayoutParams layout_param_bar_s = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The size and opacity bars share the height left after the two swatches (175 and 75 px).
        // Example: list_height 810 gives (810 - 75 - 175) / 2 = 280 px each.
        int pos_t = (list_height-75-175)/2;
        layout_param_bar_s.leftMargin = 0;
        layout_param_bar_s.width = 50;
        layout_param_bar_s.height = pos_t;
        m_l1.addView(view.m_bar_s, layout_param_bar_s);


        // m_bar_w scales dab spacing the same way (m_pos x 2) and sits at the right edge of the
        // overlay, not in the column.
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
        colorV.setBackgroundColor(Color.rgb(255,255,255));
        // The first tap opens the shared picker on the brush color with m_id 0; the second tap
        // applies it. A pen-down on the canvas while the picker is open also applies it (see
        // onTouchEvent).
        colorV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(view.m_colorPicker == null) {
                        Color.colorToHSV(view.m_color, colorPicker.m_hsv);
                        colorPicker.m_id = 0;
                        colorPicker.m_colorView = (ImageButton)v;
                layout.addView(colorPicker);
                        view.m_colorPicker = colorPicker;
                    }else {
                        view.m_color = Color.HSVToColor(colorPicker.m_hsv);
                        view.m_usePicture = 0;
                Message msg = new Message();
                // 21 copies m_color into m_colorDouble on the render thread and sends UI 6 to
                // repaint the swatch.
                msg.what = 21;
                if(view.m_hander!=null){
                    view.m_hander.sendMessage(msg);
                }
                        layout.removeView(colorPicker);
                        view.m_colorPicker = null;
                    }

            }
        });
        float[] color = new float[3];
        color[0] = 170;
        color[1] = 1.0f;
        color[2] = 0.5f;
        // Hue 170, full saturation and value 0.5 is the same start color the view's constructor
        // uses, so the swatch and the brush agree.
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
                        // m_otherColorDouble holds floats from 0 to 255. They are cast to ints to
                        // build a color the picker can convert to HSV.
                        Color.colorToHSV(Color.rgb((int)view.m_otherColorDouble[0], (int)view.m_otherColorDouble[1],(int)view.m_otherColorDouble[2]), colorPicker.m_hsv);
                        colorPicker.m_id = 2;
                        colorPicker.m_colorView = (ImageButton)v;
                layout.addView(colorPicker);
                        view.m_colorPicker = colorPicker;
                    }else {
                        ((ImageButton)v).setBackgroundColor(Color.HSVToColor(colorPicker.m_hsv));
                        // The second color feeds dab's two-color mode (m_PressuredColor 1 or 2).
                        // 21 is sent so the render thread also refreshes m_colorDouble.
                        view.m_usePicture = 0;
                        int col = Color.HSVToColor(colorPicker.m_hsv);
                        view.m_otherColorDouble[0] = Color.red(col);
                        view.m_otherColorDouble[1] = Color.green(col);
                        view.m_otherColorDouble[2] = Color.blue(col);
                Message msg = new Message();
                msg.what = 21;
                if(view.m_hander!=null){
                    view.m_hander.sendMessage(msg);
                }
                        layout.removeView(colorPicker);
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


        // m_bar_a multiplies the dab alpha directly, with no factor of 2, so it starts at 1 for
        // full opacity.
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
        Context ctx = layout.getContext();
        // Paper chooser shown at start: a dim full-screen layer plus a panel of five choices. Each
        // choice sets m_paperType and closes both views.
        LinearLayout sys_l = new LinearLayout(ctx);

        ctx = layout.getContext();
        LinearLayout m_l = new LinearLayout(ctx);
        RelativeLayout.LayoutParams m_params_s = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_params_s.alignWithParent = true;
        m_params_s.leftMargin = 0;
        m_params_s.width = 6000;
        m_params_s.height = 6000;
        m_params_s.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_params_s.addRule(RelativeLayout.CENTER_VERTICAL);
        m_frame.addView(m_l, m_params_s);
        m_l.setBackgroundColor(Color.argb(0.9f,0.0f,0.0f,0.0f));
        m_l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping outside the panel picks type 3, the same value set at the end of
                // onCreate.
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

        ctx = sys_l.getContext();
        Button ic = new Button(ctx);
        ic.setWidth(650);
        ic.setHeight(200);
        ic.setText("普通");
        sys_l.addView(ic);
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 0 draws without paper texture in dab. Types 1 to 4 multiply each dab
                // pixel's coverage by the green channel of the paper image.
                view.m_paperType = 0;
                m_frame.removeView(m_l);
                m_frame.removeView(sys_l);
            }
        });

        ctx = sys_l.getContext();
        ic = new Button(ctx);
        ic.setWidth(650);
        ic.setHeight(200);
        ic.setText("普通(测试)");
        sys_l.addView(ic);
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choices that change the paper send 167, 27 and 20, so the paper bitmap, the
                // background and the screen are rebuilt in that order.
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

        ctx = sys_l.getContext();
        ic = new Button(ctx);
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
                // Besides the paper, this choice loads the brush folder of that name under
                // files/lib into the canvas.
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

        ctx = sys_l.getContext();
        ic = new Button(ctx);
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
        ctx = sys_l.getContext();
        ic = new Button(ctx);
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
                // Type 4 names its own paper image. paperFile looks it up in assets/paper first
                // and then in the image folders.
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

        // Created empty when missing. loadT and the shape picker iterate over them, so they must
        // not be null.
        if (m_shapeList==null) m_shapeList = new ArrayList<HashMap>();
        if (m_grainList==null) m_grainList = new ArrayList<HashMap>();

        // Compares the current year and month with fixed limits. Past them, a notice dialog
        // appears with a close button and a button that opens the site in a browser, if one is
        // installed.
        LocalDate localDate = LocalDate.now();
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
        // Type 3 stays in force until the chooser above is used.
        m_view.m_paperType = 3;
    }

    /*
     * Fills c_list with one entry per folder under the library path and wires
     * each entry's tap and long-press actions. Returns the index of the entry
     * matching the current info path, or -1 if none matches.
     */
    public int showList(String path,RelativeLayout c_layout,LinearLayout c_list,ToolClass c_tool) {

        // m_path is the folder being listed. The back button and the UI handler's re-list both
        // read it, so it is set first.
        m_view.m_path=path;

        // Any path shorter than files/lib, such as "", is raised to the lib root.
        if(m_view.m_path.length()<(getFilesDir()+"/lib").length()){
            m_view.m_path=getFilesDir()+"/lib";
        }

        File f=new File(m_view.m_path);
        File[] files=f.listFiles();

        ArrayList<ToolClass> toolList=new ArrayList<ToolClass>();
        m_tool=c_tool;

        // Earlier entries are removed here, so calling again with the same list refreshes it.
        c_list.removeAllViews();

        // A folder that cannot be read or has no entries shows an error dialog. The list stays
        // empty and selectedIndex stays -1.
        if(files == null || files.length <=0){
            AlertDialog.Builder builder = new AlertDialog.Builder(m_view.getContext());
            builder.setTitle("Error Code: 501, Please send the code to support@mail.example");
            builder.setNegativeButton(R.string.cancel,null);
            builder.create().show();
        }

        int selectedIndex=-1;
        if(files != null && files.length >0) {
            int num = 0;
            for (File file : files) {
                // Only folders are listed; loose files in the folder are ignored.
                if (file.isDirectory()){

                    String name="";
                    String note="";
                    File info=new File(file.getPath()+"/info.dat");
                    try {

                        // info.dat supplies the entry's name and note. A missing or malformed file
                        // is ignored, and the folder name is used as the label.
                        FileInputStream inputStream = new FileInputStream(info);
                        byte[] infoBuffer=new byte[6000];

                        for(int i=0;i<6000;i++)infoBuffer[i]=0;
                        int length=inputStream.read(infoBuffer);

                        inputStream.close();

                        // An info.dat that exists but reads no bytes shows an error and skips this
                        // folder entirely, with no button.
                        if(length<=0){
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_view.getContext());
                            builder.setTitle("Error Code: 500, Please send the code to support@mail.example");
                            builder.setNegativeButton(R.string.cancel,null);
                            builder.create().show();

                            continue;
                        }

                        String jsonStr = new String(infoBuffer,0,length);
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if(jsonObject.has("name"))name=(String)jsonObject.get("name");
                        if(jsonObject.has("note"))note=(String)jsonObject.get("note");


                    }
                    catch (IOException | JSONException e) { }

                    ToolView toolB = new ToolView(MainActivity.this);

                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.width = 600;
                    ll.height = 300;

                    toolB.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // A folder with QuickLook/Thumbnail.png is shown as a brush (m_type 0) with
                    // its thumbnail. Any other folder is shown as a sub-folder (m_type 1) with the
                    // folder icon.
                    if (new File(file.getPath() + "/QuickLook/Thumbnail.png").exists()) {
                        toolB.setImageBitmap(BitmapFactory.decodeFile(file.getPath() + "/QuickLook/Thumbnail.png"));
                    } else {
                        toolB.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.folder));
                    }


                    if (new File(file.getPath() + "/QuickLook/Thumbnail.png").exists()) {
                        toolB.m_type = 0;
                    } else toolB.m_type = 1;
                    // Label order: the name from info.dat, then the note, then the folder name.
                    if (name.length() > 0) {
                        toolB.m_id = name;
                    } else if (note.length() > 0) {
                        toolB.m_id = note;
                    } else toolB.m_id = file.getName();
                    toolB.m_path = file.getName();

                    // libPath is the folder relative to files/lib, for example "oil/pen" for
                    // files/lib/oil/pen. Tool info and m_infoPath store paths in this same form.
                    String libPath=file.getPath();
                    String libRootPath=getFilesDir().getPath()+"/lib/";

                    if(libPath.length()<libRootPath.length())continue;
                    libPath=libPath.substring(libRootPath.length());

                    // The entry whose relative path equals the loaded brush path gets a light
                    // background and m_t 1, and its index is returned.
                    if (m_view.m_infoPath != null && m_view.m_infoPath.equals(libPath))
                        toolB.setBackgroundColor(Color.argb(255, 200, 200, 200));
                    else toolB.setBackgroundColor(Color.BLACK);


                    if (m_view.m_infoPath != null && m_view.m_infoPath.equals(libPath)) {
                        toolB.m_t = 1;
                    } else toolB.m_t = 0;

                    if (m_view.m_infoPath != null && m_view.m_infoPath.equals(libPath)) {
                        selectedIndex = num;
                    }

                    // A folder with a thumbnail but no info.dat, and without both Shape.png and
                    // Grain.png, gets one of two notes depending on whether either image exists.
                    if (new File(file.getPath() + "/QuickLook/Thumbnail.png").exists() || new File(file.getPath() + "/info.dat").exists()) {
                        if (new File(file.getPath() + "/Shape.png").exists() && new File(file.getPath() + "/Grain.png").exists()) {
                        } else if (new File(file.getPath() + "/info.dat").exists()) {
                        } else {
                            if (new File(file.getPath() + "/Shape.png").exists() || new File(file.getPath() + "/Grain.png").exists()) {
                                toolB.m_note = "不兼容";
                            } else {
                                toolB.m_note = "不兼容,素材已导入";
                            }
                        }
                    }

                    c_list.addView(toolB, ll);
                    // num counts only entries that were added, so it matches the child index in
                    // c_list and the scroll offset the caller computes.
                    num++;
                    ToolClass toolC = new ToolClass();
                    toolC.info =libPath;
                    toolC.button=toolB;
                    toolList.add(toolC);

                    toolB.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_view.getContext());
                            builder.setTitle(R.string.deleteTitle);
                            builder.setNegativeButton(R.string.cancel,null);
                            // A long press offers copy (0), export (1) and delete (2).
                            builder.setItems(new String[]{getString(R.string.copy),getString(R.string.Export),getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == 0) {
                                        String from = file.getPath();

                                        int p1 = (int) (Math.random() * 100000000);
                                        int p2 = (int) (Math.random() * 100000000);
                                        String to = "" + p1 + p2;

                                        // The copy gets a fresh name made of two random numbers,
                                        // retried up to 500 times while that name exists in the
                                        // listed folder.
                                        for (int attempt = 0; attempt < 500; attempt++) {
                                            if (new File(m_view.m_path + "/" + to).exists()) {
                                                p1 = (int) (Math.random() * 100000000);
                                                p2 = (int) (Math.random() * 100000000);
                                                to = "" + p1 + p2;
                                            } else break;
                                        }

                                        String to_folder=m_view.m_path;
                                        String lib_path=getFilesDir().getPath()+"/lib/";
                                        // to_folder is m_path relative to files/lib. At the root
                                        // it is "", which gives files/lib//<name>; java.io.File
                                        // collapses the doubled separator.
                                        to_folder=(to_folder.length()>lib_path.length())?to_folder.substring(lib_path.length()):"";

                                        m_view.copyFolder(from,getFilesDir()+"/lib/"+to_folder+"/"+to);
                                        // The list is rebuilt in the toolList panel found in
                                        // m_frame, inside a new ScrollView. showList reads the
                                        // folder again, so the copy appears.
                                        View ll = m_frame.findViewById(R.id.toolList);
                                        LinearLayout toolList = (LinearLayout) ll.findViewById(R.id.button6);
                                        toolList.removeAllViews();
                                        ScrollView scrollView = new ScrollView(toolList.getContext());
                                        toolList.addView(scrollView);

                                        LinearLayout layout0 = new LinearLayout(scrollView.getContext());
                                        layout0.setOrientation(LinearLayout.VERTICAL);
                                        scrollView.addView(layout0);
                                        showList(m_view.m_path, m_frame, layout0, m_tool);
                                    }

                                    if (i == 1) {
                                        if (ContextCompat.checkSelfPermission(m_view.getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(m_view.m_act, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                                        } else {
                                            // Export writes a zip of info.dat and the thumbnail to
                                            // the external storage root, adding ".brush" when the
                                            // folder name does not contain it. Without the
                                            // permission it only requests it.
                                            String result=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+file.getName();
                                            if(result.indexOf(".brush")<0)result+=".brush";
                                            m_view.zip(file.getPath(),result);
                                        }
                                    }

                                    if (i == 2) {
                                        // deleteFolder removes the contents and the folder. The
                                        // button is then removed from the list without listing the
                                        // folder again.
                                        m_view.deleteFolder(file.getPath());
                                        //删除目录
                                        file.delete();
                                        c_list.removeView(toolB);
                                    }
                                }
                            });
                            builder.create().show();
                            return true;
                        }
                    });

                    toolB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tapped view is kept so the UI handler can refresh its thumbnail
                            // after the editor saves.
                            m_view.m_toolView = (ToolView) view;

                            String dat_name = file.getPath().substring((getFilesDir().getPath() + "/lib/").length());

                            // With neither a thumbnail nor info.dat, the entry is a plain folder.
                            // Its contents replace this list and nothing is loaded.
                            if (new File(file.getPath() + "/QuickLook/Thumbnail.png").exists() == false && new File(file.getPath() + "/info.dat").exists() == false) {
                                for(ToolClass tt:toolList){
                                    c_list.removeView(tt.button);
                                }

                                showList(file.getPath(), c_layout, c_list, c_tool);
                                return;
                            }

                            // A second tap on the selected brush opens the editor on the loaded
                            // brush path.
                            if (c_tool.info.equals(dat_name)) {
                                showDlg(c_layout, "", m_view.m_infoPath);
                                return;
                            } else c_tool.info = dat_name;


                            // Only the tapped entry keeps the light background and m_t 1; every
                            // other entry is reset to black and 0.
                            for(ToolClass tt:toolList){

                                boolean selected=tt.info.equals(dat_name);
                                if (selected) {
                                    toolB.setBackgroundColor(Color.argb(255, 200, 200, 200));
                                } else tt.button.setBackgroundColor(Color.BLACK);
                                if (selected) {
                                    toolB.m_t = 1;
                                } else ((ToolView)tt.button).m_t = 0;
                            }

                            // Loading with mode 0 resets the view's brush settings, reads
                            // info.dat, and queues 170, 17 and 21 for the render thread.
                            m_view.load(c_tool.info,0);

                            try {
                                // Saves the three tool brush paths so the next start restores
                                // them. The layout matches the reader in onCreate.
                                File file = new File(MainActivity.this.getFilesDir() + "/info.dat");
                                FileOutputStream stream = new FileOutputStream(file);
                                JSONObject obj = new JSONObject();

                                obj.put("tool0", m_toolsList.get(2).info);
                                obj.put("tool1", m_toolsList.get(3).info);
                                obj.put("tool2", m_toolsList.get(4).info);

                                stream.write(obj.toString().getBytes(StandardCharsets.UTF_8));
                                stream.flush();
                                stream.close();
                                Log.d("save info: ", obj.toString());
                            } catch (IOException | JSONException e) {
                            }
                        }
                    });


                }
            }
        }

        return selectedIndex;
    }

  /**
   * Opens the brush editor over c_layout: a preview of the brush stored at pathName,
   * a name field, cancel/save buttons and tabs with the shape, grain, blend and render settings.
   */
  public void showDlg(RelativeLayout c_layout, String s, String pathName)
  {
    // The layout is inflated without a parent, so its root's XML layout params are ignored and the
    // params below set its size. It takes the full width (MATCH_PARENT) and m_view's height,
    // which replaces the WRAP_CONTENT given to the constructor.
    final RelativeLayout l_t = (RelativeLayout)getLayoutInflater().inflate(R.layout.dlglayout, null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.alignWithParent = true;
    params.leftMargin = 0;
    params.topMargin = 0;
    params.rightMargin = 0;
    params.height=m_view.getHeight();
    params.addRule(RelativeLayout.ALIGN_TOP);
    c_layout.addView(l_t,params);
    new File(getFilesDir()+"/lib/").listFiles();

    // A second CustomDrawView is the brush preview. m_viewType 1 makes its stroke end send UI 5
    // and makes its surfaceCreated paint the sample stroke.
    final CustomDrawView drawView = new CustomDrawView(this);
    drawView.m_viewType = 1;
    drawView.m_paperGrain = "water0.jpeg";
    drawView.m_paperType = 0;
    // The id lets handleImageOnKitKat find this preview inside the editor after an image import.
    drawView.setId(R.id.buttonCopy);

    LinearLayout layoutDraw = (LinearLayout)l_t.findViewById(R.id.showDraw); 
    l_t.setBackgroundColor(Color.rgb(178, 178, 178));

    // Mode 1 runs loadT right here on this thread, so m_brusheS and m_brusheTex are ready for the
    // picker buttons built below.
    drawView.load(pathName,1);
    LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    param1.height=512;
    // The preview is 1536 x 512 px. drawIcon fits the sample stroke into its middle band.
    param1.width=1536;
    layoutDraw.setGravity(Gravity.CENTER_HORIZONTAL);
    drawView.m_mapColor = Color.BLACK;

    layoutDraw.addView(drawView,param1);
    final EditText edit = (EditText)l_t.findViewById(R.id.textView2);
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
        c_layout.removeView(l_t);
      }
    });

    // Save disables both buttons. The UI handler's message 5, sent after the thumbnail is written,
    // enables them again and closes the editor.
    Button button=(Button)l_t.findViewById(R.id.buttonSave);
    button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Button btn_cancel = (Button)l_t.findViewById(R.id.button5);
        Button btn_save = (Button)l_t.findViewById(R.id.buttonSave);
        btn_cancel.setEnabled(false);
        btn_save.setEnabled(false);
        drawView.m_infoPath = pathName;
        drawView.m_name = edit.getText().toString();
        // saveIcon queues message 60 on the preview's render thread, which writes
        // QuickLook/Thumbnail.png from the preview canvas. save writes info.dat right here on the
        // UI thread.
        drawView.saveIcon(l_t);
        drawView.save();
        // The main canvas then loads the saved brush, so drawing uses the edited settings.
        m_view.load(pathName,0);
      }
    });
    LinearLayout buttonList = (LinearLayout)l_t.findViewById(R.id.buttonList);
    // list holds one ButtonInfo per tab, and infoList holds each tab's controls at the same index.
    // The tab listener relies on the two indexes matching.
    final ArrayList<ButtonInfo> list = new ArrayList<ButtonInfo>();
    ButtonInfo info = new ButtonInfo();
    info.str = getString(R.string.shape);
    info.t = 1;
    list.add(info);
    final ArrayList<ArrayList<ButtonInfo>> infoList = new ArrayList<ArrayList<ButtonInfo>>();

    // shape tab
    ArrayList<ButtonInfo> list3 = new ArrayList<ButtonInfo>();
    ButtonInfo info3 = new ButtonInfo();

    // Shows the shape in use. A tap opens a grid with every shape source to choose from.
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
        final RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.imageslayout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        Button buttonNew = (Button)layout.findViewById(R.id.button60);
        buttonNew.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            if (ContextCompat.checkSelfPermission(m_view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) 
            {
              ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } 
            else
            {
              Intent intent = new Intent(Intent.ACTION_PICK);
              intent.setType("image/*");
              // Request code 100 sends the picked image to the shape folder in onActivityResult.
              startActivityForResult(intent, 100);
            }
          }
        });
        ArrayList<File> fileList = new ArrayList<File>();
        final GridLayout lineLayout = (GridLayout)layout.findViewById(R.id.imageList);
        // The grid has five columns, and each cell is one fifth of the canvas view's width.
        lineLayout.setColumnCount(5);
        lineLayout.setOrientation(GridLayout.HORIZONTAL);
        try
        {
          // Sources in this order: assets/shape, m_shapeList, then the images/, images/shape/ and
          // external images/ folders.
          String[] files = getAssets().list("shape");
          for(final String filepath:files)
          {
            ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.width = m_view.getWidth()/5;
            params1.height=params1.width;
            imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            InputStream is =getAssets().open("shape/"+filepath);
            final Bitmap bmp=BitmapFactory.decodeStream(is);
            is.close();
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
                // A choice stores the name. Then 170 rebuilds the preview's shape and grain
                // bitmaps, 17 refreshes their pixel arrays, and drawIcon repaints the sample
                // stroke.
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

        for(final HashMap dict:m_shapeList)
        {
          ImageButton imgButton_1 = new ImageButton(lineLayout.getContext());
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                // Names are matched by substring: "a.png" and "b.JPEG" are listed, "c.jpg" is not.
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
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          params1.width = m_view.getWidth()/5;
          params1.height=params1.width;
          imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          lineLayout.addView(imgButton_1, params1);

          // The button starts empty. Message 337 decodes the file on the main canvas's render
          // thread at the button width, and UI 37 sets the image, so large images do not hold up
          // the grid.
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
              // A long press deletes the file itself after confirmation and removes its button.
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
              // Only the file name is stored. loadT finds the file again by searching images/,
              // images/shape/ and the external images folder.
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
      // Slider positions are fractions of m_end, so size 300 shows at 0.6 and a start of 1 at
      // 0.002.
      final InfoGroup ig = new InfoGroup(this);
      info = new ButtonInfo();
      ig.m_id = "size";
      ig.m_view = drawView;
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
      ig.m_pos[0] = drawView.m_alphaStart;
      ig.m_pos[1] = drawView.m_alpha;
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
      // Spacing above 1 is shown at the end of the slider. Only the display value is clamped, not
      // m_drawWidth.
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
      // shapeScale is shown over a range of 0 to 2, so the default 1.0 sits in the middle.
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
      // The selection is the stored index, as dab reads m_PressuredShape: 0 fixed, 1 cut by
      // pressure, 2 cut by pressure with a soft round fade.
      spinner_1.setSelection(drawView.m_PressuredShape);
      spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
          // drawIcon runs only when the value changes. The first setSelection also triggers this
          // listener, but then the value is unchanged.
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
      // m_shapeType 1 (mask) makes dab treat shape values of 0.5 or more as full and the rest as
      // none.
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
      // m_paintType 1 (mask) makes dab keep each pixel's existing alpha and change only its color,
      // so paint stays inside what is already drawn.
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
    // Shows the grain texture in use. A tap opens the same kind of grid as the shape tab, filled
    // from assets/grain, a default entry, images/, images/grain/ and external images/.
    imgButton_grain.setImageBitmap(drawView.m_brusheTex);
    info4.button = imgButton_grain;
    info4.type = 1;
    imgButton_grain.setId(R.id.buttonBlend); 
    imgButton_grain.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        final RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.imageslayout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        Button buttonNew = (Button)layout.findViewById(R.id.button60);
        buttonNew.setOnClickListener(new View.OnClickListener()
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
              // Request code 101 stores the imported image in images/grain.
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
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.width = m_view.getWidth()/5;
            params1.height=params1.width;
            imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            InputStream is =getAssets().open("grain/"+filepath);
            final Bitmap bmp=BitmapFactory.decodeStream(is);
            is.close();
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
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
              // "default" matches no asset or file. loadT then falls back to the brush folder's
              // Grain.png if present, otherwise to the built-in grain drawable.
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
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
      // Zoom is shown over 0 to 4. dab divides canvas pixels by twice this value, so 0.5 samples
      // the grain at one texel per pixel.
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
      // grainDeepin is shown over 0 to 2 and clamped to 1 on the slider. Only this slider also
      // receives the main canvas, as m_drawView.
      ig.m_drawView = m_view;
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
      // Fixed grain (m_grainType 1) sets m_texMove to 0 in dab, so the grain stays put instead of
      // shifting with the dab position.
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
      // When m_tPic is 1, loadT inverts the grain's green values, so light and dark texels swap
      // roles.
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
      // m_PressuredGrain 1 deepens the grain at light pressure: dab uses m_grainDeepin x (2 - p),
      // so p 0.5 gives 1.5 times the depth.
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
      // The preview image is found in the same order brushPixels uses for the color grain, so the
      // button shows what dab samples.
      InputStream is = getAssets().open("grain/"+drawView.m_colorGrain);
      b_color = BitmapFactory.decodeStream(is);
      is.close();
    }
    catch (IOException e) 
    {
      Log.d("zip: ",e.toString());
    }

    Resources res = getResources();
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inScaled = false;

    // not an asset: look in the local image folders, then the brush folder, then the built-in grain
    if(b_color==null)
    {
      if(drawView.m_colorGrain.length()>0&&new File(
          getFilesDir()+"/images/"+drawView.m_colorGrain).exists())
      {
        b_color = BitmapFactory.decodeFile(
            getFilesDir()+"/images/"+drawView.m_colorGrain);
      }
      else
        if(drawView.m_colorGrain.length()>0&&new File(
            getFilesDir()+"/images/paint/"+drawView.m_colorGrain).exists())
        {
          b_color = BitmapFactory.decodeFile(
              getFilesDir()+"/images/paint/"+drawView.m_colorGrain);
        }
        else
          if(drawView.m_colorGrain.length()>0&&new File(
              getExternalFilesDir("")+"/images/"+drawView.m_colorGrain).exists())
          {
            b_color = BitmapFactory.decodeFile(
                getExternalFilesDir("")+"/images/"+drawView.m_colorGrain);
          }
          else
            if(new File(getFilesDir()+"/lib/"+drawView.m_infoPath+"/ColorGrain.png").exists())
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

    imgButton_color.setId(R.id.buttonBlend); 
    imgButton_color.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        final RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.imageslayout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        Button buttonNew = (Button)layout.findViewById(R.id.button60);
        buttonNew.setOnClickListener(new View.OnClickListener()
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
              // Request code 106 stores imports in images/paint, which this grid and brushPixels
              // both search.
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
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.width = m_view.getWidth()/5;
            params1.height=params1.width;
            imgButton_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            InputStream is =getAssets().open("grain/"+filepath);
            final Bitmap bmp=BitmapFactory.decodeStream(is);
            is.close();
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
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
              drawView.m_colorGrain = "default";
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
          File p = new File(getFilesDir()+"/images/paint/");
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
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
      // blendRate is the fraction by which each dab pulls the working color toward the
      // alpha-weighted average color under it. The slider covers 0 to 0.2.
      ig.m_id = "blendRate";
      ig.m_view = drawView;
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
      // dab tints toward the color grain by colorRate / 0.2, clamped to 1, so 0.1 tints halfway.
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
      // The load value, saved as "spend", is subtracted from the paint amount at every dab. load
      // caps it at 0.5.
      ig1.m_pos[1] = drawView.m_load;
      ig1.m_type = 3;
      info.button = ig1;
      list5.add(info);
    }

    {
      info = new ButtonInfo();
      final Switch sw = new Switch(this);
      sw.setText(getString(R.string.resetColor));
      // autoColor 1 resets the working color from m_color at each pen-down, so color picked up by
      // blending does not carry into the next stroke.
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
      // Nine entries in the same order as the source array in dab's height step: 0 none, 1 canvas
      // brightness, 2 and 3 coverage with opposite light direction, 4 color grain, 5 grain, 6
      // shape, 7 shape x grain, 8 shape x color grain.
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
      // heightMapRate (0 to 2 on the slider) scales the lighting slope in dab: lit = 1 + slope x
      // rate.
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
      // 0 is one color. 1 is soft: the second color mixes in by 1 - p. 2 is hard: below half
      // pressure the second color replaces the first.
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
      // 0 (tiled): within one stroke a pixel's coverage never exceeds the strongest single dab it
      // received. 1 (repeat): overlapping dabs keep adding.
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
      // Index 0 paints normally. 1 and 2 multiply the paint by the layer color under it, 1 halfway
      // and 2 fully; load caps stored values above 2.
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
      // Tab buttons are built from list in order. The listener finds the tab's controls in
      // infoList by that same index.
      final Button b_1 = new Button(this);
      b_1.setBackgroundColor(Color.rgb(193, 193, 193));
      // Only the shape tab starts with t == 1. This matches the initial fill of itemList with
      // infoList.get(0) below. If the two disagree, the tab marked active shows nothing, and a
      // click on it returns early without filling the list.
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
      l.button = b_1;
      b_1.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // Tapping the active tab does nothing. Otherwise the tapped tab is marked active, its
          // controls are added, every other group's controls are removed, and the other tabs are
          // reset.
          for(int i = 0;i<list.size();i++)
          {
            ButtonInfo tab = list.get(i);
            if(tab.button==b_1)
            {
              if(tab.t==1)
              {
                return;
              }
              else
              {
                // A tab made active by a tap turns dark gray, unlike the teal the shape tab gets
                // at creation.
                tab.button.setBackgroundColor(Color.argb(0xff , 51, 51, 51));
                ((Button)tab.button).setTextColor(Color.argb(0xff , 193, 193, 193));
                tab.t = 1;
                LinearLayout itemList = (LinearLayout)l_t.findViewById(R.id.itemList);
                for(int j = 0;j<infoList.size();j++)
                {
                  ArrayList<ButtonInfo> items = infoList.get(j);
                  if(j==i)
                  {
                    for(ButtonInfo b_l:items)
                    {	
                      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                      params.height=230;
                      // Image pickers (type 1) get a square 230 x 230 cell. Sliders, spinners and
                      // switches fill the width (MATCH_PARENT) with a 5 px right margin.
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
    // m_textView goes at the end of the tab row, where the preview shows pen pressure during a
    // move.
    m_textView= new TextView(getBaseContext());//首先创建TextView对象
    m_textView.setText("");          //设置文本内容
    buttonList.addView(m_textView);      //将TextView添加到LinearLayout控件中
    LinearLayout itemList = (LinearLayout)l_t.findViewById(R.id.itemList);
    itemList.setBackgroundColor(Color.GRAY);
    // The shape tab (index 0) is filled at once to match its starting t of 1.
    for(ButtonInfo b_l:infoList.get(0))
    {	
      LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
	/**
	 * Fills the library grid with saved paintings: files whose names contain "image", taken from
	 * the top level of the files folder and the external files folder.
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
			File[] files=tf.listFiles();
			if(files!=null)
			{
				for(File file:files)
				{
					if(file.isDirectory() == false)
					{
						// Substring match: "file123.image" is listed, and so would be any other
						// file whose name contains "image".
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
			imageButton.setBackgroundColor(Color.TRANSPARENT);
			{
				// 37 reads QuickLook/Thumbnail.png out of the saved zip on the render thread. UI
				// 37 then sets it, but only if the button is still attached.
				Message msg = new Message();
				msg.what = 37;
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("file", f);
				data.put("button",imageButton);
				msg.obj = data;
				if (m_view.m_hander != null)
					m_view.m_hander.sendMessage(msg);
			}
			// A long press deletes the saved painting file after confirmation and removes its
			// button.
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
					builder.create().show();
					return true;
				}
			});
			imageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.d("open file", f.getName());
					// m_filePath drops the ".image" suffix, 35 reads the file and rebuilds the
					// document, and 21 refreshes the brush color. The panel closes at once, and
					// the canvas updates when the render thread reaches these messages.
					m_view.m_filePath = f.getName().replace(".image", "");
					{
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
	/**
	 * Routes picked images by request code: 100 shape, 101 grain, 105 paper, 106 paint (color
	 * grain), 109 load (the image for a new canvas). Cancelled picks and null data are ignored,
	 * and nothing runs below KitKat.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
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
	/**
	 * Turns the picked URI into a file path. For "load" it keeps the path for the new-canvas
	 * dialog; otherwise it copies the image into images/<folder> and adds it to the open picker
	 * grid.
	 */
	private void handleImageOnKitKat(Intent data,final String folder)
	{
		String imagePath="";
		Uri uri=data.getData();
		if(DocumentsContract.isDocumentUri(this,uri))
		{
			// Media document ids take the form "image:42". The part after the colon is the
			// MediaStore row id, so the selection becomes _id=42.
			String docId=DocumentsContract.getDocumentId(uri);
			if("com.android.providers.media.documents".equals(uri.getAuthority()))
			{
				String id=docId.split(":")[1];
				String selection= MediaStore.Images.Media._ID+"="+id;
				imagePath=getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection);
			}else if("com.android.providers.downloads.documents".equals(uri.getAuthority()))
			{
				// Download documents carry a numeric id appended to the public downloads URI.
				// Long.valueOf throws NumberFormatException if the id is not numeric.
				Uri contentUri= ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(docId));
				imagePath=getImagePath(contentUri,null);
			}
		}else if("content".equalsIgnoreCase(uri.getScheme()))
		{
			imagePath=getImagePath(uri,null);
		}else if("file".equalsIgnoreCase(uri.getScheme()))
		{
			imagePath=uri.getPath();
		}
		Log.d("bitmap: ",String.valueOf(imagePath));
		final Bitmap bitmap=BitmapFactory.decodeFile(imagePath);
		// For "load" only the path is kept. The new-canvas button in the library dialog decodes
		// m_filePath later.
		if(folder.equalsIgnoreCase("load"))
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
				new File(getFilesDir()+"/images/").mkdir();
				new File(getFilesDir()+"/images/"+folder+"/").mkdir();
				// A random number of up to nine digits names the copy. It is always saved as PNG
				// at full quality, whatever the source format.
				final File file=new File(getFilesDir()+"/images/"+folder+"/"+(int)(Math.random()*1000000000)+".png");
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				{
					// The new thumbnail is appended to the picker grid that is still open (id
					// imageDlg). It gets the same deferred 337 decode as the other file entries.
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
								// Shape, grain and paint imports set the matching field on the
								// editor's preview view and reload it. Paper imports change the
								// main canvas's paper and rebuild its background.
								if(folder.equalsIgnoreCase("shape")||folder.equalsIgnoreCase("grain")||folder.equalsIgnoreCase("paint"))
								{
									CustomDrawView view=(CustomDrawView)(m_frame.findViewById(R.id.editDlg).findViewById(R.id.showDraw).findViewById(R.id.buttonCopy));
									if(folder.equalsIgnoreCase("shape"))
										view.m_shapePath=file.getName();
									if(folder.equalsIgnoreCase("grain"))
										view.m_grainPath=file.getName();
									if(folder.equalsIgnoreCase("paint"))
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
									if(m_frame.findViewById(R.id.editDlg).findViewById(R.id.buttonBlend) != null)
									((ImageButton)m_frame.findViewById(R.id.editDlg).findViewById(R.id.buttonBlend)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
								}
								if(folder.equalsIgnoreCase("paper"))
								{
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
							m_frame.removeView(m_frame.findViewById(R.id.imageDlg));
						}
					});
				}
			}catch (IOException e)
			{
				try { if (out != null) out.close(); } catch (IOException e1) { }
			}
		}
	}
	private String getImagePath(Uri uri,String selection){
		String path=null;
		// Returns null when the query gives no cursor, no row or no DATA column; the cursor is
		// always closed once obtained.
		Cursor cursor=getContentResolver().query(uri,null,selection,null,null);
		if(cursor!=null){
			int column=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if(cursor.moveToFirst()&&column>=0){
				path=cursor.getString(column);
			}
			cursor.close();
		}
		return path;
	}
	/**
	 * Refits the canvas quad after a rotation or size change. newDocument also calls it on the UI
	 * thread when a document's size changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Point point=new Point();
		getDisplay().getSize(point);
		// m_mapRect holds the four corners (bottom-left, bottom-right, top-right, top-left) in
		// units where the longer screen side spans -1 to 1. The shader's uScale maps them onto the
		// screen.
		float w=point.x,h=point.y;
		CustomDrawView view=m_view;
		// fit the drawing quad into the normalized screen coordinates
		if(point.x>=point.y)
		{
			// Landscape: the canvas spans the full width and is centred in a height of ry = h / w
			// x 2. Example: a 2000 x 1000 screen and a 2000 x 1000 canvas give ry 1 and tbr 1, so
			// y runs from -1 to 0. The shader's uScale of 2 then stretches that to -1 to 1.
			float ry = h/w*2;
			float tbr = view.m_height/view.m_width*2;
			if (view.m_width >= view.m_height)
			{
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
			// Portrait: x runs from -1 to rx - 1, and the canvas is centred in a height of 2.
			// Example: a 1000 x 2000 screen and canvas give rx 1 and tbr 2, so x spans -1 to 0 and
			// y spans -1 to 1.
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
			// Each 20 composes and presents again with the new corners.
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
	/**
	 * Back returns false without calling super. Every other key returns true, so this activity
	 * consumes it.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return true;
	}

	/// 线程
	class thread extends Thread {
        /**
         * Prepares a Looper for this thread and blocks in loop(); no handler is attached to it in
         * this method.
         */
        public void run(){
            super.run();
            Looper.prepare();
            Log.d("run","run"+getName());
            Looper.loop();
        }
    }
	
	/// 自定义界面
    public class CustomDrawView extends SurfaceView implements SurfaceHolder.Callback {

    	/**
    	 * Surface holder. initEgl and message 260 create the EGL window surface on it.
    	 */
    	private SurfaceHolder m_holder;
    	/**
    	 * Base name of the painting: saves go to files/<name>.image and exports to <name>.png.
    	 * After an import with code 109 it holds an image path until the new canvas is made.
    	 */
    	public String m_filePath;

        /**
         * Index into m_layers of the layer strokes paint on; the bottom layer is 0.
         */
        public int m_curLayer = 0;
        /**
         * Brush size in canvas pixels before the size bar is applied. load caps it at 500.
         */
        public int m_size = 300;
        public int m_sizeStart = 1;
        public int m_sizeUsePressure = 0;

        /**
         * Timer counter: thread_draw decrements it every 200 ms and sends message 200 (refresh the
         * current layer's thumbnail) for each decrement. stroke sets it to 1 on every move.
         */
        long m_drawS = 0; 
        long m_drawOnThread=0;

        float m_grainR = 0.0f;
        /**
         * Dab spacing as a multiple of the dab size. stroke steps by max(1, spacing x size x bar).
         */
        float m_drawWidth = 3.0f;
        int m_drawWidthUsePressure=0;
        float m_drawWidthStart = 0.0f;

        int m_grainType = 0; 
        float m_grainMoveScale = 0;
        /**
         * Grain zoom: dab samples the grain at canvas pixel / (2 x zoom).
         */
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
        /**
         * Canvas size in pixels. The constructor's 2000 x 1700 is replaced by the view size in
         * surfaceCreated, and by the saved size when a painting is opened.
         */
        float m_width = 0.0f;
        float m_height = 0.0f;

        int m_layerTag = 0;

        /**
         * Undo cursor: entries below it in m_drawList can be undone, entries at or above it can be
         * redone.
         */
        public int m_drawListPos = 0;
        public int m_autoColor = 0;

        public int m_tPic=0;

        /**
         * 0 for the main canvas, 1 for the brush editor's preview. It changes what surfaceCreated
         * and the end of a stroke do.
         */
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

        /**
         * 1 after a stroke ends, 0 after a successful save. The lib tool offers to save while it
         * is 1.
         */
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

        /**
         * Layers from bottom to top. Each has a bitmap, a canvas, an opacity t, and a unique tag
         * that undo uses.
         */
        public ArrayList<LayerClass> m_layers; 

        /**
         * Undo snapshots: copies of a layer's bitmap taken before a stroke, at most 10 of them.
         */
        public ArrayList<LayerClass> m_drawList;

        /**
         * Grain and shape textures, m_grainSize pixels square. loadT rebuilds them, and
         * brushPixels turns their green channels into arrays for dab.
         */
        public Bitmap m_brusheTex;
        public Bitmap m_brusheS;
        /**
         * The picture sampled by pickColor. With m_usePicture 1, dab paints its pixels mapped onto
         * the dab square.
         */
        Bitmap m_colorTemp;
        public Paint m_definePaint;
        public ArrayList<DrawPoint> m_linePoints;
        public int m_color;
        int m_mapColor;

        int canDraw = 0;
        /**
         * Last two-finger positions (x0, y0, x1, y1). A value of 0 in m_mousePosBak[0] marks the
         * first event of a gesture.
         */
        float[] m_mousePos;
        float[] m_mousePosBak;
        float[] m_mat;
        /**
         * Working brush color as doubles from 0 to 255. Blending changes it during a stroke, while
         * m_color keeps the chosen color.
         */
        public double[] m_colorDouble;
        public float[] m_otherColorDouble;

    	thread_draw m_drawThread;

    	/**
    	 * Timer thread: sleeps 200 ms per turn and turns pending m_drawS counts into 200 messages.
    	 */
    	class thread_draw extends Thread {
    		public void run(){
    			super.run();
    			// An interrupt (the view leaving its window) ends this thread.
    			while(true){
    				try {
    					Thread.sleep(200);
    				} catch (InterruptedException e) {
    					return;
    				}
    			    
    			    // Nothing pending means no message; the thread goes back to sleep.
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

    	/**
    	 * Sets defaults, builds the default grain and shape textures, starts the render and timer
    	 * threads, and picks a free file name. EGL and the first layer are set up later, in
    	 * surfaceCreated.
    	 */
    	public CustomDrawView(Context context) 
    	{
            super(context);
            Log.d("abc", "CustomView_a: abc" + getWidth());
            if(canDraw==1)return;

            m_width = 2000;
            m_height = 1700;

            m_layers = new ArrayList<LayerClass>();
            m_drawList = new ArrayList<LayerClass>();
            
            int buffer_size = m_grainSize;
            Resources res = getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;  
            Bitmap resizeBmp = BitmapFactory.decodeResource(res, R.drawable.grain,options);
            // The grain drawable is first scaled into a 256 x 256 square, then converted: each
            // texel becomes white with alpha 255 - green, so dark grain becomes opaque.
            m_brusheTex = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(m_brusheTex);
            c.drawBitmap(resizeBmp, new Rect(0, 0, resizeBmp.getWidth(), resizeBmp.getHeight()), new Rect(0, 0, buffer_size, buffer_size), null);

            Bitmap tex = m_brusheTex;
            m_brusheTex = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);
           

            // The shape drawable is scaled the same way and converted to white, with alpha equal
            // to its green channel.
            resizeBmp = BitmapFactory.decodeResource(res, R.drawable.shape,options);
            m_brusheS = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);

            m_colorTemp = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);
            c = new Canvas(m_brusheS);
            c.drawBitmap(resizeBmp, new Rect(0, 0, resizeBmp.getWidth(), resizeBmp.getHeight()), new Rect(0, 0, buffer_size, buffer_size), null);

            Bitmap tex_s = m_brusheS;
            m_brusheS = Bitmap.createBitmap(buffer_size, buffer_size, Bitmap.Config.ARGB_8888);
            
            
            m_definePaint=new Paint();
            m_linePoints = new ArrayList<DrawPoint>();
            
            int maxGreen = 0, minGreen = 255;

            for (int x = 0; x < m_brusheTex.getWidth(); x++)
            {
                for (int y = 0; y < m_brusheTex.getHeight(); y++)
                {
                    int c_l = tex.getPixel(x, y);
                    if (Color.green(c_l) > maxGreen)
                    {
                        maxGreen = Color.green(c_l);
                    }
                    if (Color.green(c_l) < minGreen)
                    {
                        minGreen = Color.green(c_l);
                    }
                }
            }
            
            for (int x = 0; x < m_brusheTex.getWidth(); x++)
            {
                for (int y = 0; y < m_brusheTex.getHeight(); y++)
                {
                    int c_l = tex.getPixel(x, y);
                    int p = 255 - Color.green(c_l);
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

            

            // The name thread resolves to the nested render thread class below, which creates
            // m_hander on its own Looper. m_hander stays null until that thread runs, and the null
            // checks skip any send made before then.
            thread t=new thread();
            t.start();
            
            m_drawThread=new thread_draw();
            m_drawThread.start();
            
            canDraw=0;
            
            m_mousePos=new float[4];
            m_mousePosBak=new float[4];
            
            JSONObject js = new JSONObject();
            try {
				js.put("abc", 6);
			} catch (JSONException e) {
			}
            Log.d("json: ",js.toString());
            // m_mat collects the pinch transforms in onTouchEvent; it starts as the identity
            // matrix.
            m_mat = new float[16];
	       
	        Matrix.setIdentityM(m_mat, 0);

	        m_colorDouble = new double[4];
	        m_otherColorDouble = new float[4];

	        hsvcolor[0]=150;
	        hsvcolor[1]=0.9f;
	        hsvcolor[2]=0.5f;
            m_otherColorDouble[0] = Color.red(Color.HSVToColor(hsvcolor));
            m_otherColorDouble[1] = Color.green(Color.HSVToColor(hsvcolor));
            m_otherColorDouble[2] = Color.blue(Color.HSVToColor(hsvcolor));
            m_otherColorDouble[3] = Color.alpha(Color.HSVToColor(hsvcolor));
            m_autoColor = 1;

            m_tPic = 0;

            // Picks "file" plus up to eight random digits, retrying while files/<name>.image
            // exists.
            m_filePath = "file";
            int p = (int)(Math.random() * 100000000);
            m_filePath+=p;
            int tries = 0;
            while(new File(getFilesDir(), m_filePath+".image").exists())
            {
                tries++;
                if (tries > 100) break;
                m_filePath = "file";
                p = (int)(Math.random() * 100000000);
                m_filePath += p;
            }

            if (tries > 95) return;
            
            Log.d("file", m_filePath);

            m_paperGrain = "08659aec-6fe9-4930-92ef-6e3c1f9bbde9.jpg";

            // The callback is registered last, so surfaceCreated runs only after all of the setup
            // above.
            m_holder = getHolder();
        	m_holder.addCallback(this);
    	}
    	/**
    	 * The XML constructor only calls super. It sets no fields, starts no threads and registers
    	 * no callback.
    	 */
    	public CustomDrawView(Context context, AttributeSet attrs) 
    	{
            super(context, attrs);
            Log.d("abc", "CustomView_b: abc");
        }
		EGL10 mEgl;
		EGLDisplay mEglDisplay;
		EGLSurface mEglSurface;
		Activity m_act;
		public float m_xBak;
		public float m_yBak;

		public float m_xBakDraw=0;
		public float m_yBakDraw=0;
		public float m_smoothPressured=0;
		public float m_shapePressuredRotate;

		/**
		 * m_ui_hander runs on the UI thread (it is created in surfaceCreated), and m_hander runs
		 * on the render thread. Widgets are changed only through the first.
		 */
		public Handler m_ui_hander;
		public Handler m_hander;
		/**
		 * Brush folder path relative to files/lib, for example "default" or "oil/pen". loadT sets
		 * it.
		 */
		String m_infoPath;
		/**
		 * 1 when dabs take their color from m_colorTemp instead of the brush color.
		 */
		int m_usePicture;
		/**
		 * 1 arms the eyedropper: the next pen-down picks instead of drawing.
		 */
		int m_pickColor;
		public LinearLayout m_layersLayout;
		public LayerView m_layerView;
		/**
		 * Canvas corners on screen (see onConfigurationChanged). It is null until surfaceCreated,
		 * and present waits for it.
		 */
		float[] m_mapRect;
		/**
		 * The open color picker, or null. A pen-down on the canvas applies it and closes it.
		 */
		ColorPicker m_colorPicker;
		public Rect m_drawRect;
		public ToolView m_toolView;


		public Rect m_drawRect_a;
		public PosBar m_bar_a;
		public PosBar m_bar_s;
		public PosBar m_bar_w;

		public float m_grainLight;

		public float m_texMove;
		public float m_shapeScale;
		public float m_shapeLight;
		/**
		 * 0 paint, 3 smear, 5 erase, set by the tool buttons.
		 */
		public int m_drawType;
		/**
		 * The folder shown in the brush list, as an absolute path.
		 */
		public String m_path;
		 /**
		  * Maps a pixel centre and size to normalised coordinates in -1..1 and returns two
		  * triangles (18 floats) covering the square. Example: width 800, xpos 600 and sizeX 80 give
		  * x 0.5 and half-extent 0.1, so the quad spans 0.4 to 0.6.
		  */
		 public FloatBuffer getRange(float xpos, float ypos, float zpos, float sizeX, float sizeY){
			   float z=zpos;
 
			   float x=((xpos-m_width/2)/(m_width/2));
			   float y=((ypos-m_height/2)/(m_height/2));
			   float mx=(sizeX/(m_width/2))/2;
			   float my=(sizeY/(m_height/2))/2;
 
			   // Two triangles for GL_TRIANGLES: bottom-left, top-left, top-right, then
			   // bottom-right, top-right, bottom-left.
			   float vers[]={
			         x-mx,y-my,z,
			         x-mx,y+my,z,
			         x+mx,y+my,z,
			         
			         x+mx,y-my,z,
			         x+mx,y+my,z,
			         x-mx,y-my,z
			         }; 

			   FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vers.length * Float.BYTES)
               .order(ByteOrder.nativeOrder())
               .asFloatBuffer();
			   vertexBuffer.put(vers).position(0);
			   return vertexBuffer;
			}
		 /**
		  * Resets the brush and reads lib/<fileName>/info.dat into fields, then rebuilds the
		  * textures. Mode 1 calls loadT at once on this thread; mode 0 queues 170 instead. 17 and
		  * 21 follow on the render thread.
		  */
		 public void load(String fileName,int mode){
			reset();
			 
			 try {
					// A missing file leaves all the defaults from reset. Up to 6000 bytes are read
					// in a single call.
					File file = new File(getFilesDir() + "/lib/" + fileName,"info.dat");
					try {
						FileInputStream fin = new FileInputStream(file);
				    byte buffer[] = new byte[6000];  
				    for(int i=0;i<6000;i++)  
						{
						buffer[i]=0;
						}  
			        
			        int bytesRead = fin.read(buffer); 
			        
			        fin.close();  
			        String res = new String(buffer,0,Math.max(bytesRead,0));  
			        Log.d("read: ", res);
			        JSONObject json = new JSONObject(res);
			        
			        if (json.has("grainType")){
			        	m_grainType = (Integer) json.get("grainType");
			        }
			        if (json.has("grain")){
			        m_grainPath = (String)json.get("grain");
			        }
			        // shape, grainRotate, grainScale, grainZoom, grainMoveScale, colorRotate,
			        // blendRate, size, sizeStart, sizeUsePressure, autoColor, grainRenderType and
			        // renderType are read without has(). A file missing one of them stops parsing
			        // at that key.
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
			        // The paint load is capped at 0.5, so each dab takes at most half of the full
			        // paint amount.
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
			        // Sizes above 500 are capped, matching the range of the editor's slider.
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
			        // grainRenderType is stored in m_tPic, the grain inversion switch.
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
			 if(mode==1){
				 loadT(fileName);
			 }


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
		 
		 
		 /**
		  * Builds the grain texture m_brusheTex and the shape texture m_brusheS for the brush at
		  * fileName, from the current m_grainPath and m_shapePath, and records fileName as
		  * m_infoPath.
		  */
		 public void loadT(String fileName){
			 m_infoPath = fileName;
			 ToolClass tc = new ToolClass();
			 tc.str = fileName;
			 int grainSize = m_grainSize;
			 String path = this.m_grainPath;
			 String path2 = this.m_shapePath;
			 Resources resT;
			 resT = this.getResources();
			 BitmapFactory.Options options = new  BitmapFactory.Options();
			 options.inScaled = false;
			 
			 if (new File(getFilesDir() + "/lib/" + tc.str ,"Grain.png").exists() || path != null){
			 
			 HashMap gData = null;
			 // Entries of m_grainList match the grain name ignoring case; a match supplies a
			 // drawable id.
			 for (HashMap data : m_grainList)       
			 {	
				  
				 String p = (String)data.get("path");
				 
				if (this.m_grainPath.equalsIgnoreCase(p)){
				  gData = data;
				}
			 }
			 
			 
			  
			   // Lookup order: assets/grain, m_grainList, images/, images/grain/, external
			   // images/, the brush's own Grain.png, then the built-in grain. An empty name skips
			   // the folder lookups.
			   Bitmap bm=null;
			   try {
		            bm = BitmapFactory.decodeStream(getAssets().open("grain/"+this.m_grainPath));
		        } catch (IOException e) {
		            Log.d("zip: ", e.toString());
		            bm = null;
		        }  

		        if (bm == null){
		        	
		        	if (gData != null){
		        		int imgId =  (Integer)gData.get("img");
		        		bm = BitmapFactory.decodeResource(resT,imgId,options);
		        	}else{
		        		if (this.m_grainPath.length() >0 && new File(getFilesDir() + "/images/" ,this.m_grainPath).exists()){
		        			bm = BitmapFactory.decodeFile(getFilesDir() +"/images/" + this.m_grainPath);
			        	}else if (this.m_grainPath.length() >0 && new File(getFilesDir() + "/images/grain/" ,this.m_grainPath).exists()){
		        			bm = BitmapFactory.decodeFile(getFilesDir() +"/images/grain/" + this.m_grainPath);
			        	}else if (this.m_grainPath.length() >0 && new File(getExternalFilesDir("") + "/images/" ,this.m_grainPath).exists()){
			        			bm = BitmapFactory.decodeFile(getExternalFilesDir("") + "/images/" + this.m_grainPath);
		        				}else if (new File(getFilesDir() + "/lib/" + tc.str ,"Grain.png").exists()){
			        			bm = BitmapFactory.decodeFile(getFilesDir() + "/lib/" + tc.str + "/Grain.png");
			        	}else{
			        	bm = BitmapFactory.decodeResource(resT,R.drawable.grain,options);
			        	}
		        	}
			        
		        }
		        
            	// The source is scaled into a 256 x 256 square. If no source can be decoded, the
            	// square stays transparent.
            	m_brusheTex = Bitmap.createBitmap(grainSize,grainSize,Bitmap.Config.ARGB_8888 );
        	
        	  	
            	Canvas canvasT = new Canvas(m_brusheTex);
            	if (bm != null){
            		canvasT.drawBitmap(bm,
       	                     new Rect(0, 0, bm.getWidth(), bm.getHeight()),	 
       	                     new Rect(0, 0,
       	                    	 grainSize, grainSize), null);
            	}

		   	 Bitmap texTemp = m_brusheTex;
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
			     	 
			     // The grain texture is filled from the scaled grain kept in texTemp.
			     if (m_brusheTex != null){
				     for(int x = 0; x < m_brusheTex.getWidth(); x++)
				     {
				       for(int y = 0; y < m_brusheTex.getHeight(); y++)
				       {
				    	   // Each texel becomes a gray from its green value. Example with
				    	   // m_grainLight 0.8 (threshold 51): green 40 becomes 0, green 200 stays
				    	   // 200, and green 0 becomes 255 because values below 1 are raised to
				    	   // full.
				    	   int col  = texTemp.getPixel(x, y);
				    	   float setColG = Color.green(col);
				    	   
				    	   if (setColG > 255){
				    		   setColG = 255;
				    	   }
				    	   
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
			  // The shape lookup mirrors the grain one, using assets/shape, m_shapeList,
			  // images/shape/ and Shape.png.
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
			      bm = BitmapFactory.decodeStream(getAssets().open("shape/"+this.m_shapePath));
			   } catch (IOException e)
			   {       
			     Log.d("zip: ", e.toString());
			     bm = null;
			   }  
			      if (bm == null){
			        	
			         if (sData != null){
			         int imgId =  (Integer)sData.get("img");
			         bm = BitmapFactory.decodeResource(resT,imgId,options);
			         }else{

			        	 if (this.m_shapePath.length() >0 && new File(getFilesDir() + "/images/" ,this.m_shapePath).exists()){
			        			bm = BitmapFactory.decodeFile(getFilesDir() +"/images/" + this.m_shapePath);
				        	}else if (this.m_shapePath.length() >0 && new File(getFilesDir() + "/images/shape/" ,this.m_shapePath).exists()){
			        			bm = BitmapFactory.decodeFile(getFilesDir() +"/images/shape/" + this.m_shapePath);
				        	}else if (this.m_shapePath.length() >0 && new File(getExternalFilesDir("") + "/images/" ,this.m_shapePath).exists()){
				        			bm = BitmapFactory.decodeFile(getExternalFilesDir("") + "/images/" + this.m_shapePath);
			        				}else if (new File(getFilesDir() + "/lib/" + tc.str ,"Shape.png").exists()){
			        			bm = BitmapFactory.decodeFile(getFilesDir() + "/lib/" + tc.str + "/Shape.png");
			        	}else{
			        	bm = BitmapFactory.decodeResource(resT,R.drawable.shape,options);
			         }
			         }
			        }

			   // m_colorTemp is also recreated empty here, which drops any picture picked for
			   // painting.
			   m_brusheS = Bitmap.createBitmap(grainSize,grainSize,Bitmap.Config.ARGB_8888 );
			   m_colorTemp = Bitmap.createBitmap(grainSize,grainSize,Bitmap.Config.ARGB_8888 );
			   
			   Canvas canvasS = new Canvas(m_brusheS);
			   // an undecodable shape leaves the square transparent, as for the grain
			   if (bm != null)
			   canvasS.drawBitmap(bm,
			          new Rect(0, 0, bm.getWidth(), bm.getHeight()),  
			                     new Rect(0, 0,
			                      grainSize, grainSize), null);

			   Bitmap texTemp = m_brusheS;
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

			         // Shape light works like grain light, on the green channel only. With
			         // m_shapeLight 1 the threshold is 0 and nothing is cut.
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
		



	 /**
	  * Back reports the key as not handled; every other key reports it as handled.
	  */
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

		 // 离开窗口 (编辑框关闭, Activity 结束): 渲染线程与计时线程结束
		 @Override
		 protected void onDetachedFromWindow() {
			 super.onDetachedFromWindow();
			 // quitSafely lets messages already due run and then stops the render Looper. Later
			 // sendMessage calls return false.
			 if (m_hander != null) m_hander.getLooper().quitSafely();
			 m_drawThread.interrupt();
		 }
	 class thread extends Thread{
		 /**
		  * Position of the last dab laid in the current stroke. Spacing continues from here, so a
		  * remainder shorter than one step carries over to the next move.
		  */
		 float xbak = 0;
		 float ybak = 0;
		

		 // 渲染线程: Looper 上建 m_hander, 所有绘画消息在此处理
		 @Override
		 public void run() {
			 super.run();
			 Looper.prepare();
			 m_hander = new Handler(Looper.myLooper()) {
				 @Override
				 public void handleMessage(Message msg) {
					 // Every message goes through render on this one thread, so all painting and
					 // GL calls happen in the order they were sent.
					 render(msg, thread.this);
				 }
			 };
			 Looper.loop();
		 }
	 }

		// 画面: 背景 (27), 纸纹 (167), 当前笔的形状/纹理 (17), 一笔内的覆盖度 (tiled)
		Bitmap m_bgBmp;
		Bitmap m_paperBmp;
		int[] m_paperPix;	// m_paperBmp 的绿色通道, 纸纹类型 1..4 的笔触用
		int[] m_shapePix;
		int[] m_grainPix;
		float[] m_strokeA;
		int[] m_picPix;
		int[] m_colorGrainPix;
		float m_lastP;
		float m_loadNow;
		javax.microedition.khronos.egl.EGLContext mEglContext;
		EGLConfig mEglConfig;
		int m_program;

		/**
		 * Posts to the UI handler, or drops the message when that handler does not exist yet.
		 */
		void sendUi(int what, Object obj)
		{
			Message m = new Message();
			m.what = what;
			m.obj = obj;
			if (m_ui_hander != null)
				m_ui_hander.sendMessage(m);
		}

		/// 渲染线程的消息处理
		void render(Message msg, thread t)
		{
			// Some codes touch both threads. For example, 15 here erases all layers and then sends
			// the UI handler its own 15 to rebuild the layer list.
			switch (msg.what) {
			case 7: initEgl(); break;
			case 260:
				if (mEgl == null) break;
				// 260 rebuilds only the window surface for a new SurfaceView surface; the context
				// and program stay.
				mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, m_holder, null);
				mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
				break;
			case 20: present(); break;
			case 26: newDocument(); break;
			case 30: addLayer((Bitmap) msg.obj); sendUi(15, null); break;
			case 15:
				for (LayerClass l : m_layers) l.bmp.eraseColor(Color.TRANSPARENT);
				sendUi(15, null);
				break;
			case 23: sendUi(15, null); break;
			case 170: loadT((String) msg.obj); break;
			case 17: brushPixels(); break;
			case 21:
				brushColor();
				if (m_viewType == 0) sendUi(6, null);
				break;
			// 1 is pen-down, 6 is a move and 5 is pen-up, each with a DrawPoint in canvas pixels.
			case 1: case 6: case 5: stroke(msg.what, (DrawPoint) msg.obj, t); break;
			case 150: case 152: undo(msg.what == 150); present(); break;
			// Timer tick: refreshes the current layer's thumbnail on the UI thread.
			case 200:
				if (m_curLayer < m_layers.size()) sendUi(7, m_layers.get(m_curLayer));
				break;
			case 70: case 71: case 72: case 74: layerEdit(msg.what); break;
			case 167: loadPaper(); break;
			case 27: background(); break;
			case 31: case 35: case 37: case 337: case 310: case 60: files(msg); break;
			}
		}

		/// 26 (和打开): m_width x m_height 的新画, 没有图层和撤销记录
		void newDocument()
		{
			// Layers and snapshots are cleared together, so no undo entry outlives its layer.
			// Callers add the first layer (message 30) afterwards.
			m_layers.clear();
			m_drawList.clear();
			m_drawListPos = 0;
			m_curLayer = 0;
			// 新尺寸: 画布在屏幕上的位置重新适配
			if (m_viewType == 0) m_act.runOnUiThread(() -> m_act.onConfigurationChanged(getResources().getConfiguration()));
		}

		/// 70 复制 / 71 清除 / 72 向下合并 / 74 删除 当前图层
		void layerEdit(int what)
		{
			// m_curLayer must be a valid index. Every case then drops orphaned snapshots and
			// presents.
			LayerClass l = m_layers.get(m_curLayer);
			switch (what) {
			case 70:
				// Duplicate: addLayer copies the bitmap into a new layer above the current one and
				// selects it, and the copy takes the original's opacity.
				addLayer(l.bmp);
				m_layers.get(m_curLayer).t = l.t;
				break;
			case 71: l.bmp.eraseColor(Color.TRANSPARENT); break;
			case 72:
				// 最底层没有下面的层
				if (m_curLayer <= 0) break;
				Paint p = new Paint();
				// Merge draws the current layer onto the one below at its opacity; for example, t
				// 0.5 gives alpha 127. The current layer is then removed and the one below is
				// selected.
				p.setAlpha((int) (l.t * 255));
				new Canvas(m_layers.get(m_curLayer - 1).bmp).drawBitmap(l.bmp, 0, 0, p);
				m_layers.remove(m_curLayer);
				m_curLayer--;
				break;
			case 74:
				// 最后一层保留; 删除后选中下面的层 (最底层时选中上面的)
				if (m_layers.size() <= 1) break;
				m_layers.remove(m_curLayer);
				if (m_curLayer > 0) m_curLayer--;
				break;
			}
			dropSnapshots();
			present();
		}

		/// 撤销记录中已删除图层的副本去掉, m_drawListPos 跟着移
		void dropSnapshots()
		{
			// Walks from the end so removals do not shift entries not yet visited. Example: tags
			// [3, 5, 3] with the cursor at 3 and layer 5 deleted: index 1 goes and the cursor
			// moves to 2.
			for (int i = m_drawList.size() - 1; i >= 0; i--) {
				boolean found = false;
				for (LayerClass l : m_layers)
					if (l.tag == m_drawList.get(i).tag) found = true;
				if (found) continue;
				m_drawList.remove(i);
				if (i < m_drawListPos) m_drawListPos--;
			}
		}

		/// 167: 纸纹 m_paperGrain, 按 m_paperScale
		void loadPaper()
		{
			// Example: a 512 x 512 paper at scale 0.7 becomes 358 x 358 (358.4 rounded), and each
			// side stays at least 1 px. An empty name or a missing file gives no paper, and dab
			// and background then skip it.
			Bitmap b = m_paperGrain.length() > 0 ? paperFile(m_paperGrain) : null;
			if (b != null)
				b = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * m_paperScale)), Math.max(1, Math.round(b.getHeight() * m_paperScale)), true);
			m_paperBmp = b;
			m_paperPix = greens(m_paperBmp);
		}

		/// assets paper/, 然后 files/images/, files/images/paper/, 外部 images/
		Bitmap paperFile(String name)
		{
			try {
				InputStream in = getAssets().open("paper/" + name);
				Bitmap b = BitmapFactory.decodeStream(in);
				in.close();
				// If the asset cannot be decoded, the search moves on to the folders.
				if (b != null) return b;
			} catch (IOException e) {
			}
			String[] paths = {getFilesDir() + "/images/" + name, getFilesDir() + "/images/paper/" + name, getExternalFilesDir("") + "/images/" + name};
			for (String path : paths) {
				Bitmap b = BitmapFactory.decodeFile(path);
				if (b != null) return b;
			}
			return null;
		}

		/// 27: 背景 = m_mapColor 加纸纹
		void background()
		{
			// Rebuilt at canvas size on every 27. compose draws it under the layers.
			m_bgBmp = Bitmap.createBitmap((int) m_width, (int) m_height, Bitmap.Config.ARGB_8888);
			m_bgBmp.eraseColor(m_mapColor);
			if (m_paperBmp != null) {
				// 纸纹平铺, 与底色相乘
				Paint p = new Paint();
				p.setShader(new android.graphics.BitmapShader(m_paperBmp, android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT));
				// MULTIPLY darkens the base color by the tiled paper: a white base under paper
				// gray 200 becomes 200, and a gray 128 base becomes about 100.
				p.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
				new Canvas(m_bgBmp).drawPaint(p);
			}
			present();
		}

		/// 31 保存 / 35 打开 / 37, 337 缩略图 / 310 导出 PNG / 60 笔刷图标
		void files(Message msg)
		{
			switch (msg.what) {
			case 31:
				// m_save_t is cleared only when the save worked. obj "lib" comes from the save
				// choice of the library button.
				if (saveImage()) m_save_t = 0;
				if ("lib".equals(msg.obj)) sendUi(31, null);
				break;
			case 35: openImage(); break;
			case 37: case 337: {
				HashMap data = (HashMap) msg.obj;
				File f = (File) data.get("file");
				ImageButton button = (ImageButton) data.get("button");
				HashMap<String, Object> out = new HashMap<String, Object>();
				// 37 takes the thumbnail stored inside a .image file; 337 decodes an image file
				// shrunk toward the button width. The bitmap and the button go back together in
				// one map to UI 37.
				out.put("bmp", msg.what == 37 ? thumbnail(f) : decodeSmall(f, button.getLayoutParams().width));
				out.put("button", button);
				sendUi(37, out);
				break;
			}
			// Export writes the composed canvas, background included, to the external storage
			// root.
			case 310: writePng(compose(), new File(Environment.getExternalStorageDirectory(), m_filePath + ".png")); break;
			case 60: {
				// 预览的画面作为笔刷图标
				File f = new File(getFilesDir() + "/lib/" + m_infoPath + "/QuickLook/Thumbnail.png");
				f.getParentFile().mkdirs();
				writePng(compose(), f);
				sendUi(5, msg.obj);
				break;
			}
			}
		}

		/// 31: 与 .brush 一样的 zip (STORED): info.dat, QuickLook/Thumbnail.png, 图层 layer0.png.. 自下而上
		boolean saveImage()
		{
			try {
				JSONObject js = new JSONObject();
				js.put("width", (int) m_width);
				js.put("height", (int) m_height);
				js.put("paperType", m_paperType);
				js.put("paperGrain", m_paperGrain);
				js.put("paperScale", m_paperScale);
				js.put("mapColor", m_mapColor);
				JSONArray t = new JSONArray();
				for (LayerClass l : m_layers) t.put(l.t);
				js.put("layers", t);
				// The thumbnail fits 300 px on its longer side: a 1000 x 500 canvas gives s 0.3
				// and a 300 x 150 thumbnail.
				float s = 300 / Math.max(m_width, m_height);
				Bitmap thumb = Bitmap.createScaledBitmap(compose(), Math.max(1, (int) (m_width * s)), Math.max(1, (int) (m_height * s)), true);
				ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(getFilesDir(), m_filePath + ".image")));
				putStored(zos, "info.dat", js.toString().getBytes(StandardCharsets.UTF_8));
				putStored(zos, "QuickLook/Thumbnail.png", png(thumb));
				// Layers are stored bottom first as layer0.png, layer1.png and so on, with their
				// opacities in the same order under "layers".
				for (int i = 0; i < m_layers.size(); i++)
					putStored(zos, "layer" + i + ".png", png(m_layers.get(i).bmp));
				zos.close();
				return true;
			} catch (IOException | JSONException e) {
				Log.d("save image: ", e.toString());
				return false;
			}
		}

		/**
		 * STORED entries must carry their size and CRC before putNextEntry; otherwise
		 * ZipOutputStream throws ZipException.
		 */
		static void putStored(ZipOutputStream zos, String name, byte[] bytes) throws IOException
		{
			ZipEntry entry = new ZipEntry(name);
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(bytes.length);
			CRC32 crc = new CRC32();
			crc.update(bytes);
			entry.setCrc(crc.getValue());
			zos.putNextEntry(entry);
			zos.write(bytes);
			zos.closeEntry();
		}

		/**
		 * PNG bytes at full quality, held in memory.
		 */
		byte[] png(Bitmap bmp)
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bo);
			return bo.toByteArray();
		}

		/**
		 * Failures are only logged.
		 */
		void writePng(Bitmap bmp, File f)
		{
			try {
				FileOutputStream fo = new FileOutputStream(f);
				fo.write(png(bmp));
				fo.close();
			} catch (IOException e) {
				Log.d("png: ", e.toString());
			}
		}

		/// .image 的各项 (only 不为 null 时只读这一项)
		HashMap<String, byte[]> readImage(File f, String only)
		{
			HashMap<String, byte[]> en = new HashMap<String, byte[]>();
			try {
				// Entries are read until read returns -1, so recorded sizes are not needed. When
				// only is set, the loop stops after the first matching entry. A missing or broken
				// file gives an empty map.
				ZipInputStream zin = new ZipInputStream(new FileInputStream(f));
				ZipEntry ze;
				byte[] buf = new byte[6000];
				while ((ze = zin.getNextEntry()) != null) {
					if (only != null && !only.equals(ze.getName())) continue;
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					int c;
					while ((c = zin.read(buf)) > 0) bo.write(buf, 0, c);
					en.put(ze.getName(), bo.toByteArray());
					if (only != null) break;
				}
				zin.close();
			} catch (IOException e) {
				Log.d("zip: ", e.toString());
			}
			return en;
		}

		/// 35: 尺寸, 图层, 不透明度, 纸张设置
		void openImage()
		{
			HashMap<String, byte[]> en = readImage(new File(getFilesDir(), m_filePath + ".image"), null);
			// Without info.dat nothing changes.
			if (en.get("info.dat") == null) return;
			try {
				JSONObject js = new JSONObject(new String(en.get("info.dat"), StandardCharsets.UTF_8));
				m_width = js.getInt("width");
				m_height = js.getInt("height");
				m_paperType = js.getInt("paperType");
				m_paperGrain = js.getString("paperGrain");
				m_paperScale = (float) js.getDouble("paperScale");
				m_mapColor = js.getInt("mapColor");
				JSONArray t = js.getJSONArray("layers");
				// newDocument clears the layers. Each addLayer then inserts above the previous one
				// and selects it, so layer i of the file lands at index i. A missing layer PNG
				// gives a blank layer.
				newDocument();
				for (int i = 0; i < t.length(); i++) {
					byte[] b = en.get("layer" + i + ".png");
					addLayer(b == null ? null : BitmapFactory.decodeByteArray(b, 0, b.length));
					m_layers.get(m_curLayer).t = (float) t.getDouble(i);
				}
			} catch (JSONException e) {
				Log.d("open image: ", e.toString());
			}
			// 纸纹与背景在本线程排队重建, 然后显示
			m_hander.sendEmptyMessage(167);
			m_hander.sendEmptyMessage(27);
			sendUi(15, null);
			m_hander.sendEmptyMessage(20);
		}

		/// 37: 保存的画的 QuickLook/Thumbnail.png
		Bitmap thumbnail(File f)
		{
			byte[] b = readImage(f, "QuickLook/Thumbnail.png").get("QuickLook/Thumbnail.png");
			return b == null ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
		}

		/// 337: 按按钮大小缩小解码
		Bitmap decodeSmall(File f, int size)
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), o);
			o.inJustDecodeBounds = false;
			o.inSampleSize = 1;
			// Doubles the sample size while both sides stay at least size. Example: a 1024 x 1024
			// image for a 200 px button: 2 gives 512, 4 gives 256, 8 would give 128, so 4 is used
			// and the image decodes at 256 x 256.
			while (o.outWidth / (o.inSampleSize * 2) >= Math.max(size, 1) && o.outHeight / (o.inSampleSize * 2) >= Math.max(size, 1))
				o.inSampleSize *= 2;
			return BitmapFactory.decodeFile(f.getPath(), o);
		}

		void initEgl()
		{
			mEgl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
			mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			mEgl.eglInitialize(mEglDisplay, new int[2]);
			int[] attr = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
					EGL10.EGL_DEPTH_SIZE, 8, EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR, EGL10.EGL_NONE};
			int[] num = new int[1];
			// The first call counts the matching configs and the second fetches them. The array
			// always has at least one slot, even when none match.
			mEgl.eglChooseConfig(mEglDisplay, attr, null, 0, num);
			EGLConfig[] configs = new EGLConfig[Math.max(num[0], 1)];
			mEgl.eglChooseConfig(mEglDisplay, attr, configs, configs.length, num);
			mEglConfig = chooseConfig(mEgl, mEglDisplay, configs);
			// An OpenGL ES 3 context, which the #version 300 es shaders below need.
			mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE});
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, m_holder, null);
			mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
			// 画布四角 (m_mapRect) 由 uRect 给出, uScale 换成屏幕坐标
			int vs = loadShader(GLES30.GL_VERTEX_SHADER, "#version 300 es\nin vec3 aPos; uniform vec2 uRect[4]; uniform vec2 uScale; out vec2 vUv;\n"
					+ "void main(){ vUv = aPos.xy * 0.5 + 0.5; vec2 p = mix(mix(uRect[0], uRect[1], vUv.x), mix(uRect[3], uRect[2], vUv.x), vUv.y);\n"
					+ " gl_Position = vec4((p + 1.0) * uScale - 1.0, 0.0, 1.0); vUv.y = 1.0 - vUv.y; }");
			int fs = loadShader(GLES30.GL_FRAGMENT_SHADER, "#version 300 es\nprecision mediump float; in vec2 vUv; uniform sampler2D uTex; out vec4 o;\n"
					+ "void main(){ o = texture(uTex, vUv); }");
			m_program = GLES30.glCreateProgram();
			GLES30.glAttachShader(m_program, vs);
			GLES30.glAttachShader(m_program, fs);
			GLES30.glLinkProgram(m_program);
		}

		/// 合成: 背景, 然后按不透明度 t 画各图层
		Bitmap compose()
		{
			// Returns a new canvas-sized bitmap on each call, so callers can keep it or scale it.
			Bitmap out = Bitmap.createBitmap((int) m_width, (int) m_height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(out);
			if (m_bgBmp != null) c.drawBitmap(m_bgBmp, 0, 0, null);
			else c.drawColor(m_mapColor);
			Paint p = new Paint();
			for (LayerClass l : m_layers) {
				p.setAlpha((int) (l.t * 255));
				c.drawBitmap(l.bmp, 0, 0, p);
			}
			return out;
		}

		void present()
		{
			// Does nothing until EGL and the corners exist, so messages 20 sent before then have
			// no effect.
			if (mEgl == null || m_mapRect == null) return;
			Bitmap bmp = compose();
			int[] tex = new int[1];
			// Each call makes a texture from the composed bitmap and deletes it after drawing.
			GLES30.glGenTextures(1, tex, 0);
			GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, tex[0]);
			GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
			android.opengl.GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bmp, 0);
			GLES30.glViewport(0, 0, getWidth(), getHeight());
			GLES30.glClearColor(0.3f, 0.3f, 0.3f, 1);
			GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
			GLES30.glUseProgram(m_program);
			float maxS = Math.max(getWidth(), getHeight());
			GLES30.glUniform2fv(GLES30.glGetUniformLocation(m_program, "uRect"), 4, m_mapRect, 0);
			// uScale stretches the shorter screen axis: for a 2000 x 1000 view it is (1, 2). This
			// turns corner units based on the longer side into clip space.
			GLES30.glUniform2f(GLES30.glGetUniformLocation(m_program, "uScale"), maxS / Math.max(getWidth(), 1), maxS / Math.max(getHeight(), 1));
			int pos = GLES30.glGetAttribLocation(m_program, "aPos");
			GLES30.glEnableVertexAttribArray(pos);
			// getRange with centre (w/2, h/2) and size (w, h) gives a quad from -1 to 1 on both
			// axes, which the shader maps onto the corners.
			GLES30.glVertexAttribPointer(pos, 3, GLES30.GL_FLOAT, false, 0, getRange(m_width / 2, m_height / 2, 0, m_width, m_height));
			GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 6);
			GLES30.glDeleteTextures(1, tex, 0);
			swapBuffers();
		}

		/// 新图层放在当前层之上并选中; bmp 缩放填入
		void addLayer(Bitmap bmp)
		{
			LayerClass l = new LayerClass();
			l.bmp = Bitmap.createBitmap((int) m_width, (int) m_height, Bitmap.Config.ARGB_8888);
			l.canvas = new Canvas(l.bmp);
			l.t = 1;
			// Tags only increase, so snapshots still find their layer after layers are reordered.
			l.tag = m_layerTag++;
			if (bmp != null)
				l.canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, (int) m_width, (int) m_height), new Paint(Paint.FILTER_BITMAP_FLAG));
			// Example: with layers [A, B] and current 0, the new layer goes to index 1 and is
			// selected. An empty list gives index 0.
			m_curLayer = m_layers.isEmpty() ? 0 : Math.min(m_curLayer + 1, m_layers.size());
			m_layers.add(m_curLayer, l);
		}

		/// 17: 形状与纹理的绿色通道
		void brushPixels()
		{
			m_shapePix = greens(m_brusheS);
			m_grainPix = greens(m_brusheTex);
			// 色纹: 资源, images/, images/paint/ (导入的), 外部 images/, 笔刷目录
			Bitmap bm = null;
			try {
				bm = BitmapFactory.decodeStream(getAssets().open("grain/" + m_colorGrain));
			} catch (IOException e) {
			}
			for (String dir : new String[]{getFilesDir() + "/images/", getFilesDir() + "/images/paint/", getExternalFilesDir("") + "/images/"})
				if (bm == null && m_colorGrain.length() > 0 && new File(dir, m_colorGrain).exists()) bm = BitmapFactory.decodeFile(dir + m_colorGrain);
			if (bm == null && new File(getFilesDir() + "/lib/" + m_infoPath, "ColorGrain.png").exists())
				bm = BitmapFactory.decodeFile(getFilesDir() + "/lib/" + m_infoPath + "/ColorGrain.png");
			if (bm == null) bm = BitmapFactory.decodeResource(getResources(), R.drawable.grain);
			// The color grain keeps its full ARGB, resampled to 256 x 256. dab uses its color for
			// tinting and its green for height.
			m_colorGrainPix = new int[m_grainSize * m_grainSize];
			Bitmap.createScaledBitmap(bm, m_grainSize, m_grainSize, true).getPixels(m_colorGrainPix, 0, m_grainSize, 0, 0, m_grainSize, m_grainSize);
		}

		/**
		 * Turns a bitmap into an array of its green values, 0 to 255, row by row. A null bitmap
		 * gives null.
		 */
		int[] greens(Bitmap b)
		{
			if (b == null) return null;
			int[] px = new int[b.getWidth() * b.getHeight()];
			b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			for (int i = 0; i < px.length; i++) px[i] = Color.green(px[i]);
			return px;
		}

		/// m_colorDouble 取 m_color
		void brushColor()
		{
			m_colorDouble[0] = Color.red(m_color);
			m_colorDouble[1] = Color.green(m_color);
			m_colorDouble[2] = Color.blue(m_color);
			m_colorDouble[3] = Color.alpha(m_color);
		}

		/// 压力 p 时从 start 到 value
		float byPressure(float value, float start, int use, float p)
		{
			// Example: value 300, start 1 and p 0.5 give 150.5. With use 0 the pressure is
			// ignored.
			return use != 0 ? start + (value - start) * p : value;
		}

		float dabSize(float p)
		{
			// Example: size 300 with the size bar at 0.5 gives 300; with the bar at 1.0 it gives
			// 600.
			return byPressure(m_size, m_sizeStart, m_sizeUsePressure, p) * (m_bar_s != null ? m_bar_s.m_pos * 2 : 1);
		}

		/// 1 落笔 / 6 移动 / 5 抬笔
		void stroke(int what, DrawPoint d, thread t)
		{
			// With no layer at m_curLayer, the event is dropped.
			if (m_curLayer >= m_layers.size()) return;
			// Finger input sends p -1, which counts as full pressure.
			float p = d.p < 0 ? 1 : d.p;
			if (what == 1) {
				// In pick mode the pen-down picks a color or picture and cancels the rest of this
				// stroke.
				if (m_pickColor == 1) {
					pick(d);
					m_cancelDraw = 1;
					return;
				}
				m_cancelDraw = 0;
				m_xBakDraw = d.x;
				m_yBakDraw = d.y;
				// 撤销记录和第一点等到 6/5 (双指轻点时不画)
				m_strokeA = null;
				m_lastP = p;
				// The paint amount starts full unless load is negative. dab subtracts m_load from
				// it at every dab.
				m_loadNow = m_load < 0 ? 0 : 1;
				// 洗笔: 每笔从笔的颜色开始
				if (m_autoColor == 1) brushColor();
				t.xbak = d.x;
				t.ybak = d.y;
				return;
			}
			if (m_cancelDraw == 1) return;
			if (m_strokeA == null) {
				snapshot();
				// m_strokeA holds the strongest alpha each canvas pixel has received in this
				// stroke, for tiled rendering. It covers the whole canvas, so a 2000 x 1700 canvas
				// needs 3.4 million floats.
				m_strokeA = new float[(int) m_width * (int) m_height];
				// 笔的图片 (m_usePicture 1) 一笔只读一次
				m_picPix = null;
				if (m_usePicture == 1 && m_colorTemp != null) {
					m_picPix = new int[m_colorTemp.getWidth() * m_colorTemp.getHeight()];
					m_colorTemp.getPixels(m_picPix, 0, m_colorTemp.getWidth(), 0, 0, m_colorTemp.getWidth(), m_colorTemp.getHeight());
				}
				dab(t.xbak, t.ybak, m_lastP, t.xbak, t.ybak);
			}
			// Pressure is smoothed: with m_smoothPressured 0.5, a previous value of 0.8 and a new
			// 0.4 give 0.6.
			p = m_lastP * m_smoothPressured + p * (1 - m_smoothPressured);
			m_lastP = p;
			// Example: spacing 0.1, dab size 300 and the spacing bar at 0.5 give a step of 30 px.
			// A 95 px move lays dabs at 30, 60 and 90 and carries 5 px to the next move.
			float sp = Math.max(1, byPressure(m_drawWidth, m_drawWidthStart, m_drawWidthUsePressure, p) * dabSize(p) * (m_bar_w != null ? m_bar_w.m_pos * 2 : 1));
			float len = getLineLen(t.xbak, t.ybak, d.x, d.y);
			while (len >= sp) {
				float px = t.xbak, py = t.ybak;
				t.xbak += (d.x - t.xbak) / len * sp;
				t.ybak += (d.y - t.ybak) / len * sp;
				dab(t.xbak, t.ybak, p, px, py);
				len -= sp;
			}
			// Pen-up marks the canvas unsaved, refreshes the layer thumbnail and presents. The
			// preview also reports to the UI, so the editor buttons come back.
			if (what == 5) {
				m_save_t = 1;
				sendUi(7, m_layers.get(m_curLayer));
				present();
				if (m_viewType == 1) sendUi(5, null);
			} else {
				// During a stroke the screen is not presented on each move; the timer sends one
				// thumbnail refresh instead.
				m_drawS = 1;
			}
		}

		/// 一个笔触点 (画布坐标, 原点左下); px,py 为上一点 (涂抹取色处)
		void dab(float x, float y, float p, float px, float py)
		{
			// Works only on the box around the dab: reads those layer pixels, computes coverage
			// and color per pixel, then writes the box back once.
			LayerClass l = m_layers.get(m_curLayer);
			int w = (int) m_width, h = (int) m_height;
			// The side of the shape square is the dab size times shapeScale.
			float size = Math.max(1, dabSize(p) * m_shapeScale);
			// Paint runs out: for example, m_load 0.05 empties the amount after 20 dabs, and alpha
			// is 0 from then on.
			m_loadNow = Math.min(1, Math.max(0, m_loadNow - m_load));
			float alpha = byPressure(m_alpha, m_alphaStart, m_alphaUsePressure, p) * (m_bar_a != null ? m_bar_a.m_pos : 1) * m_loadNow;
			float cy = h - y;
			// r covers the rotated square, whose half diagonal is 0.707 x size. Example: size 100
			// gives r 72 and a box 144 px wide, clipped to the canvas.
			int r = (int) Math.ceil(size * 0.71f) + 1;
			int bx = Math.max(0, (int) x - r), by = Math.max(0, (int) cy - r), bw = Math.min(w, (int) x + r) - bx, bh = Math.min(h, (int) cy + r) - by;
			if (bw <= 0 || bh <= 0) return;
			int[] dst = new int[bw * bh];
			l.bmp.getPixels(dst, 0, bw, bx, by, bw, bh);
			// 笔尖旋转, 纹理缩放/旋转/移动
			double ang = Math.toRadians((m_shapeRotate + m_shapePressuredRotate * p) * 180);
			float cs = (float) Math.cos(ang), sn = (float) Math.sin(ang);
			float gz = Math.max(0.05f, m_grainZoom * 2);
			m_grainR = m_grainRotate * 180;
			float gcs = (float) Math.cos(Math.toRadians(m_grainR)), gsn = (float) Math.sin(Math.toRadians(m_grainR));
			m_texMove = m_grainType == 0 ? m_grainMoveScale : 0;
			float gox = x * m_texMove, goy = cy * m_texMove;
			float deep = m_grainDeepin * (m_PressuredGrain == 1 ? 2 - p : 1);
			// m_colorR grows by colorRotate x 180 degrees with every dab, so the color grain turns
			// along the stroke.
			m_colorR += m_colorRotate * 180;
			float ccs = (float) Math.cos(Math.toRadians(m_colorR)), csn = (float) Math.sin(Math.toRadians(m_colorR));
			float tint = Math.min(1, Math.max(0, m_colorRate / 0.2f));
			// 混色: 笔的颜色向笔下画面的颜色靠近, 并随笔带走
			if (m_blendRate > 0) {
				float sr = 0, sg = 0, sb = 0, sa = 0;
				// Alpha-weighted average of the box. For example, two opaque pixels with red 200
				// and 100 give 150, and transparent pixels count for nothing.
				for (int c : dst) {
					float ca = Color.alpha(c);
					sr += Color.red(c) * ca;
					sg += Color.green(c) * ca;
					sb += Color.blue(c) * ca;
					sa += ca;
				}
				if (sa > 0) {
					float br = Math.min(1, m_blendRate);
					m_colorDouble[0] += (sr / sa - m_colorDouble[0]) * br;
					m_colorDouble[1] += (sg / sa - m_colorDouble[1]) * br;
					m_colorDouble[2] += (sb / sa - m_colorDouble[2]) * br;
				}
			}
			// col starts from the working color, so blending above already shows in this dab.
			float[] col = {(float) m_colorDouble[0], (float) m_colorDouble[1], (float) m_colorDouble[2]};
			// 双色: 1 软 (压力小时混入第二色), 2 硬 (半压以下换成第二色)
			float mixOther = m_PressuredColor == 1 ? 1 - p : m_PressuredColor == 2 && p < 0.5f ? 1 : 0;
			for (int c = 0; c < 3; c++) col[c] += (m_otherColorDouble[c] - col[c]) * mixOther;
			int[] smear = m_drawType == 3 ? new int[bw * bh] : null;
			// Offset from this dab back to the previous one, with y flipped for bitmap rows. Smear
			// reads the layer at that offset.
			int sdx = (int) (px - x), sdy = (int) (y - py);
			int[] pic = m_picPix;
			int picW = pic != null ? m_colorTemp.getWidth() : 0;
			int sw = m_brusheS != null ? m_brusheS.getWidth() : 0;
			int gw = m_brusheTex != null ? m_brusheTex.getWidth() : 0;
			// Buffers for the box: coverage, raw shape value, grain, color-grain green and shape
			// uv. The height step reads several of them after the first pass.
			float[] cov = new float[bw * bh], tip = new float[bw * bh], grain = new float[bw * bh], cg = new float[bw * bh], uv = new float[bw * bh * 2];
			int[] cgc = new int[bw * bh];
			for (int j = 0; j < bh; j++) {
				for (int i = 0; i < bw; i++) {
					int k = j * bw + i, X = bx + i, Y = by + j;
					float dx = X + 0.5f - x, dy = Y + 0.5f - cy;
					// u and v give the pixel's place in the rotated shape square, 0 to 1. Pixels
					// outside it still get grain values, which the height step uses.
					float u = (cs * dx + sn * dy) / size + 0.5f, v = (-sn * dx + cs * dy) / size + 0.5f;
					uv[k * 2] = u;
					uv[k * 2 + 1] = v;
					if (smear != null) {
						int sx = X + sdx, sy = Y + sdy;
						smear[k] = sx >= 0 && sy >= 0 && sx < w && sy < h ? l.bmp.getPixel(sx, sy) : 0;
					}
					if (m_colorGrainPix != null) {
						float rx = (ccs * X + csn * Y) / gz, ry = (-csn * X + ccs * Y) / gz;
						// floorMod wraps negative coordinates into the 256-texel tile.
						cgc[k] = m_colorGrainPix[Math.floorMod((int) ry, m_grainSize) * m_grainSize + Math.floorMod((int) rx, m_grainSize)];
						cg[k] = Color.green(cgc[k]) / 255f;
					}
					float g = 1;
					if (m_grainPix != null && gw > 0) {
						float gx = (X - gox) / gz, gy = (Y - goy) / gz;
						g = m_grainPix[Math.floorMod((int) (-gsn * gx + gcs * gy), gw) * gw + Math.floorMod((int) (gcs * gx + gsn * gy), gw)] / 255f;
						// grainScale sets the contrast around mid gray: with scale 2, 0.7 becomes
						// 0.9 and 0.2 becomes 0.
						g = Math.min(1, Math.max(0, 0.5f + (g - 0.5f) * m_grainScale));
					}
					grain[k] = g;
					if (u < 0 || v < 0 || u >= 1 || v >= 1) continue;
					float c = m_shapePix != null && sw > 0 ? m_shapePix[(int) (v * sw) * sw + (int) (u * sw)] / 255f : 1;
					if (m_shapeType == 1) c = c >= 0.5f ? 1 : 0;
					// Pressure cut: at p 0.3, shape values below 0.7 vanish, so light pressure
					// keeps only the core of the shape.
					if (m_PressuredShape >= 1 && c < 1 - p) c = 0;
					if (m_PressuredShape == 2) c *= Math.max(0, 1 - 2 * getLineLen(u, v, 0.5f, 0.5f));
					tip[k] = c;
					// Grain depth: deep 1 and g 0.3 leave 30 percent coverage, and deep 0 ignores
					// the grain.
					c *= Math.max(0, 1 - deep * (1 - g));
					// 纸张类型 1-4: 纸纹影响每点的不透明度
					if (m_paperType >= 1 && m_paperPix != null)
						c *= m_paperPix[(Y % m_paperBmp.getHeight()) * m_paperBmp.getWidth() + X % m_paperBmp.getWidth()] / 255f;
					cov[k] = c;
				}
			}
			// 厚度 (光照): 按下拉框顺序的来源
			float[] ht = null;
			if (m_useHeightMap > 0 || m_useHeightMapTool > 0) {
				ht = new float[bw * bh];
				for (int k = 0; k < ht.length; k++) {
					int d = dst[k];
					// Index 1 is the brightness of the canvas under the dab times its alpha. The
					// array order must match the useHeightMap spinner.
					float[] src = {0, (Color.red(d) + Color.green(d) + Color.blue(d)) / 765f * Color.alpha(d) / 255f, cov[k], cov[k], cg[k], grain[k], tip[k], tip[k] * grain[k], tip[k] * cg[k]};
					ht[k] = (m_useHeightMap < src.length ? src[m_useHeightMap] : 0) + grain[k] * m_useHeightMapTool;
				}
			}
			for (int j = 0; j < bh; j++) {
				for (int i = 0; i < bw; i++) {
					int k = j * bw + i;
					// The final alpha is coverage times the dab alpha from pressure, the opacity
					// bar and the remaining paint.
					float a = cov[k] * alpha;
					if (a <= 0) continue;
					int src;
					if (smear != null) {
						// 涂抹: 与上一点下的颜色 (含透明度) 混合
						dst[k] = smudge(dst[k], smear[k], a);
						continue;
					} else if (pic != null) {
						src = pic[Math.min(picW - 1, (int) (uv[k * 2 + 1] * picW)) * picW + Math.min(picW - 1, (int) (uv[k * 2] * picW))];
						a *= Color.alpha(src) / 255f;
					} else {
						float lit = 1;
						if (ht != null && i > 0 && j > 0 && i < bw - 1 && j < bh - 1) {
							// The slope is the neighbour one row and one column ahead minus the
							// one behind, and index 3 flips it. Edge pixels of the box stay unlit.
							float s = ht[k + bw + 1] - ht[k - bw - 1];
							lit = 1 + (m_useHeightMap == 3 ? -s : s) * m_heightMapRate;
						}
						// Shifts of 16, 8 and 0 pick the red, green and blue of the color grain.
						// tint moves the color toward it, lit brightens or darkens it, and each
						// channel is clamped to 0..255.
						float[] c = new float[3];
						for (int n = 0; n < 3; n++)
							c[n] = Math.min(255, Math.max(0, (col[n] + ((cgc[k] >> (16 - 8 * n) & 0xff) - col[n]) * tint) * lit));
						src = Color.rgb((int) c[0], (int) c[1], (int) c[2]);
					}
					// 通透: 与下面的颜色相乘, 2 更强
					int d = dst[k];
					if (m_layerRenderType > 0 && Color.alpha(d) > 0) {
						// f is 0.5 or 1 times the destination alpha, so transparent pixels are
						// left as they are.
						float f = (m_layerRenderType == 2 ? 1 : 0.5f) * Color.alpha(d) / 255f;
						src = Color.argb(Color.alpha(src), mul(Color.red(src), Color.red(d), f), mul(Color.green(src), Color.green(d), f), mul(Color.blue(src), Color.blue(d), f));
					}
					// tiled: 一笔内重叠不超过这一笔的不透明度
					if (m_renderType == 0 && m_strokeA != null) {
						int si = (by + j) * w + bx + i;
						float prev = m_strokeA[si];
						if (a <= prev) continue;
						m_strokeA[si] = a;
						// Only the excess over what this stroke already gave the pixel is applied.
						// prev 0.5 and a 0.8 give 0.6, and source-over of 0.6 onto 0.5 coverage
						// makes 0.8.
						a = prev >= 1 ? 0 : (a - prev) / (1 - prev);
					}
					if (a <= 0) continue;
					// Erase lowers only alpha. paintType 1 paints as if the pixel were opaque and
					// then restores the old alpha, so transparent pixels stay transparent.
					if (m_drawType == 5) dst[k] = erase(d, a);
					else if (m_paintType == 1) dst[k] = (over(d | 0xff000000, src, a) & 0xffffff) | (d & 0xff000000);
					else dst[k] = over(d, src, a);
				}
			}
			l.bmp.setPixels(dst, 0, bw, bx, by, bw, bh);
		}

		/**
		 * Mixes the destination toward the smeared color by a, weighting colors by alpha. Example:
		 * opaque white d and transparent s at a 0.5 give alpha 128, still white, so smearing into
		 * empty canvas thins the paint.
		 */
		int smudge(int d, int s, float a)
		{
			float da = Color.alpha(d) / 255f, sa = Color.alpha(s) / 255f, oa = da + (sa - da) * a;
			if (oa <= 0) return 0;
			return Color.argb(Math.round(oa * 255), Math.round((Color.red(d) * da * (1 - a) + Color.red(s) * sa * a) / oa),
					Math.round((Color.green(d) * da * (1 - a) + Color.green(s) * sa * a) / oa), Math.round((Color.blue(d) * da * (1 - a) + Color.blue(s) * sa * a) / oa));
		}

		/**
		 * Moves s toward s x d / 255 by f. Example: s 200 and d 100 give 78 at f 1 and 139 at f
		 * 0.5.
		 */
		int mul(int s, int d, float f)
		{
			return Math.round(s + (s * d / 255f - s) * f);
		}

		/**
		 * Source-over on straight alpha. Example: opaque white d under black s at a 0.5 keeps
		 * alpha 255, and each channel becomes 255 x 0.5 = 127.5, rounded to 128.
		 */
		int over(int d, int s, float a)
		{
			float da = Color.alpha(d) / 255f, oa = a + da * (1 - a);
			if (oa <= 0) return 0;
			float f = da * (1 - a);
			return Color.argb(Math.round(oa * 255), Math.round((Color.red(s) * a + Color.red(d) * f) / oa),
					Math.round((Color.green(s) * a + Color.green(d) * f) / oa), Math.round((Color.blue(s) * a + Color.blue(d) * f) / oa));
		}

		/**
		 * Scales alpha by 1 - a and keeps the color bits: alpha 200 at a 0.25 becomes 150.
		 */
		int erase(int d, float a)
		{
			return (d & 0xffffff) | (Math.round(Color.alpha(d) * (1 - a)) << 24);
		}

		/// 吸管: 取色, 或取周围画面作为笔的图片 (m_colorTemp)
		void pick(DrawPoint d)
		{
			// Samples the composed image, background included, at the pen point. y is flipped, and
			// both coordinates are clamped into the canvas.
			Bitmap all = compose();
			int x = Math.min(Math.max((int) d.x, 0), all.getWidth() - 1), y = Math.min(Math.max((int) (m_height - d.y), 0), all.getHeight() - 1);
			if (m_usePicture == 0) {
				m_color = all.getPixel(x, y) | 0xff000000;
				brushColor();
			} else {
				// Picture mode copies a square around the point, half the full-pressure dab size
				// each way, into the 256 x 256 m_colorTemp. Example: dab size 300 gives a 300 x
				// 300 source.
				int r = (int) Math.max(1, dabSize(1) / 2);
				new Canvas(m_colorTemp).drawBitmap(all, new Rect(x - r, y - r, x + r, y + r), new Rect(0, 0, m_colorTemp.getWidth(), m_colorTemp.getHeight()), null);
			}
			m_pickColor = 0;
			// UI 6 repaints the swatch and puts the two eyedropper icons back to normal.
			sendUi(6, null);
		}

		/// 撤销记录: 落笔前当前图层的副本
		void snapshot()
		{
			// Taking a snapshot drops redo entries above the cursor. Only the last 10 are kept, so
			// the oldest falls out.
			LayerClass l = m_layers.get(m_curLayer);
			while (m_drawList.size() > m_drawListPos) m_drawList.remove(m_drawList.size() - 1);
			LayerClass s = new LayerClass();
			s.tag = l.tag;
			s.bmp = l.bmp.copy(Bitmap.Config.ARGB_8888, true);
			m_drawList.add(s);
			if (m_drawList.size() > 10) m_drawList.remove(0);
			m_drawListPos = m_drawList.size();
		}

		/// 150 撤销 / 152 重做: 与对应图层交换位图
		void undo(boolean back)
		{
			// Swapping instead of copying keeps the redo state: undo puts the snapshot bitmap into
			// the layer and the current bitmap into the snapshot, and redo swaps them back.
			// Example: cursor 2 undoes entry 1 and ends at 1.
			if (back ? m_drawListPos <= 0 : m_drawListPos >= m_drawList.size()) return;
			if (back) m_drawListPos--;
			LayerClass s = m_drawList.get(m_drawListPos);
			if (!back) m_drawListPos++;
			for (LayerClass l : m_layers) {
				if (l.tag != s.tag) continue;
				Bitmap b = l.bmp;
				l.bmp = s.bmp;
				l.canvas = new Canvas(l.bmp);
				s.bmp = b;
				// Every swap refreshes that layer's thumbnail.
				sendUi(7, l);
			}
		}


        @Override
        public boolean onTouchEvent(MotionEvent event)
        {

            // Turns touches into drawing messages, or into pinch-and-rotate of the canvas quad.
            // Coordinates are normalised by the longer view side, the same units m_mapRect uses.
            Point screensize = new Point();

            screensize.x = this.getWidth();
            screensize.y = this.getHeight();

            int maxScreenSize = screensize.x ;
            if(screensize.y > screensize.x ) maxScreenSize = screensize.y;

            // A two-finger press starts a tap counter at 1, and every two-finger move adds 1. On
            // release with a value of 1 to 9, the gesture counts as a tap, which allows up to 8
            // moves. A release is compared masked, whichever finger lifts first.
            if(event.getPointerCount() == 2 && (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN))
            {
                m_backButton = 1;
            }

            if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP   && event.getPointerCount() == 2)
            {
                if(m_backButton > 0 && m_backButton < 10)
                {


                        // The stroke begun by the first finger is cancelled, so later moves draw
                        // nothing, and undo (150) is sent.
                        m_view.m_cancelDraw = 1;
                        // ...创建消息


                    Message message = new Message();
                    message.what = 150;
                    message.obj = null;

                    // ...传递消息
                   if(m_view.m_hander != null) m_view.m_hander.sendMessage(message);

                    m_backButton = 0;

                    return false;

                }
            }



            if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ||
                    event.getAction() == MotionEvent.ACTION_UP)
            {
                // Lifting any finger clears the two-finger baseline, so the next pinch starts
                // fresh.
                m_mousePosBak[0] = 0;
                m_mousePosBak[1]  = 0;
                m_mousePosBak[2]  = 0;
                m_mousePosBak[3]  = 0;

                if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) return false;
            }
            if(event.getPointerCount() == 2)
            {
                // The first two-finger event only records the baseline.
                if(m_mousePosBak[0]  == 0) {
                    m_mousePosBak[0] = (int) event.getX(0);
                    m_mousePosBak[1] = (int) event.getY(0);

                    m_mousePosBak[2] = (int) event.getX(1);
                    m_mousePosBak[3] = (int) event.getY(1);
                    return  true ;
                }


                // Negative values mark a gesture in progress. Single-pointer events stop at the
                // check further down until the render thread's next pen-down (1) stores real
                // positions.
                m_xBakDraw = -1;
                m_yBakDraw = -1;

                 m_mousePos[0] = (int) event.getX(0);
                m_mousePos[1] = (int) event.getY(0);

                m_mousePos[2] = (int) event.getX(1);
                m_mousePos[3] = (int) event.getY(1);

                float len0 = getLineLen(m_mousePosBak[0],m_mousePosBak[1],m_mousePosBak[2],m_mousePosBak[3]);
                float len1 = getLineLen(m_mousePos[0],m_mousePos[1],m_mousePos[2],m_mousePos[3]);

                float rot0 =  getRotate(m_mousePosBak[0],m_mousePosBak[1],m_mousePosBak[2],m_mousePosBak[3]);
                float rot1 =  getRotate(m_mousePos[0],m_mousePos[1],m_mousePos[2],m_mousePos[3]);

                if(len0 <= 0) len0 = len1;

                 // Two-finger moves count up, so a gesture with more than 8 moves is not taken as
                 // a tap.
                 if(event.getAction() == MotionEvent.ACTION_MOVE ) m_backButton++;

                    // m_mat gets the same rotation and scale about the finger midpoint, followed
                    // by the pan.
                    float[] m = m_mat.clone();
                    Point mp = getLinePos(rot1 ,len1 / 2);

                    final float xx = (m_mousePos[0] + mp.x) /maxScreenSize * 2 - 1;
                    final float yy = (screensize.y - m_mousePos[1] - mp.y) /maxScreenSize * 2 - 1;

                    Matrix.setIdentityM(m, 0);
                    Matrix.translateM(m, 0, xx * -1, yy * -1, 0);
                    Matrix.multiplyMM(m_mat, 0, m, 0, m_mat, 0);



                    Matrix.setIdentityM(m, 0);
                    Matrix.rotateM(m, 0, (rot1 - rot0) * -1, 0, 0, 1.0f);
                      Matrix.multiplyMM(m_mat, 0, m, 0, m_mat, 0);

                     Matrix.setIdentityM(m, 0);
                      Matrix.scaleM(m, 0, len1 / len0,  len1 / len0,1 );
                     Matrix.multiplyMM(m_mat, 0, m, 0, m_mat, 0);

                     Matrix.setIdentityM(m, 0);
                     Matrix.translateM(m, 0, xx ,yy, 0);
                    Matrix.multiplyMM(m_mat, 0, m, 0, m_mat, 0);

                    Matrix.setIdentityM(m, 0);
                    Matrix.translateM(m, 0,
                            (m_mousePos[0] - m_mousePosBak[0]) / screensize.x * 2 ,
                            (m_mousePos[1] - m_mousePosBak[1]) / screensize.y * -2 ,

                            0);
                    Matrix.multiplyMM(m_mat, 0, m_mat, 0, m, 0);



                // Apply the same rotation, scale and pan to the corners of the map rectangle
                for(int i = 0 ; i < 8; i+= 2) {
                    // Each corner is rotated about the midpoint (xx, yy) by the change in finger
                    // angle, its distance is scaled by the change in finger spread, and it is then
                    // moved by the first finger's travel.
                    DrawPoint mpp = getLinePosFloat(getRotate(xx, yy,
                            m_mapRect[i + 0], m_mapRect[i + 1]) - (rot1 - rot0), getLineLen(xx, yy,
                            m_mapRect[i + 0], m_mapRect[i + 1]) * (len1 / len0));


                    m_mapRect[i + 0] = mpp.x + xx;
                    m_mapRect[i + 1] = mpp.y + yy;

                    m_mapRect[i + 0] += ((float) (m_mousePos[0] - m_mousePosBak[0]))/ maxScreenSize * 2 ;
                    m_mapRect[i + 1] += ((float) (m_mousePos[1] - m_mousePosBak[1]))/ maxScreenSize * -2 ;

                    }

                    Message message = new Message();
                    message.what = 20;
                    message.obj = null;

                    // ...传递消息
                    if(m_hander != null) {
                        m_hander.sendMessage(message);
                    }

                m_mousePosBak[0] = m_mousePos[0];
                m_mousePosBak[1] = m_mousePos[1];
                m_mousePosBak[2] = m_mousePos[2];
                m_mousePosBak[3] = m_mousePos[3];
                return false;

            }

            DrawPoint point = new DrawPoint();

            point.x = (int) event.getX();
            point.y = screensize.y - (int) event.getY();
            if(event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) {
                // A stylus or other tool reports pressure. Fingers send -1, which stroke treats as
                // 1.
                point.p = event.getPressure() ;
            }
            else point.p = -1;

            // Once a non-finger tool has been seen, finger events no longer draw (see the sends
            // below).
            if( event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) m_toolsType = 1;

            // Screen pixels become units of the longer side, -1 to 1, with y already pointing up.
            point.x = (point.x / (float)maxScreenSize) * 2 - 1;
            point.y = (point.y / (float)maxScreenSize) * 2 - 1;


            // The point is taken relative to the canvas's first corner, rotated back by the canvas
            // angle ro, and scaled by the zoom (lo against the unzoomed width). The factor 100000
            // keeps precision through getLinePos, which returns integer points. With the canvas
            // unrotated and filling the width, the point passes through unchanged.
            point.x -= m_mapRect[0] + 1;
            point.y -= m_mapRect[1] + 1;


            float lo = getLineLen(m_mapRect[0],m_mapRect[1],m_mapRect[2],m_mapRect[3]);
            float ro = getRotate(m_mapRect[0],m_mapRect[1],m_mapRect[2],m_mapRect[3]);
            float ptLen = getLineLen(0,0,point.x  + 1,point.y  + 1);

           float pr = getRotate(0,0,point.x  + 1,point.y  + 1) - ro;

           Point pmp = getLinePos(pr,ptLen * 100000 / ( lo / (m_width / maxScreenSize * 2)));

            point.x = ((pmp.x / 100000.0f ) -1) ;
            point.y = ((pmp.y / 100000.0f ) -1) ;

            // Back to canvas pixels: units from -1 to 1 map to 0 to maxScreenSize.
            point.x = (point.x + 1) / 2 * maxScreenSize;
            point.y = (point.y + 1) / 2 * maxScreenSize;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {


                // A pen-down while a picker is open applies it (m_id 0 for the brush color, 2 for
                // the second color) and closes it without drawing; other ids just close it.
                if(m_view.m_colorPicker != null) {
                    if(m_view.m_colorPicker.m_id == 0) {
                        m_view.m_color = Color.HSVToColor(m_view.m_colorPicker.m_hsv);
                        m_usePicture = 0;

                        Message message = new Message();
                        message.what = 21;
                        if(m_hander != null) {
                            m_hander.sendMessage(message);
                        }
                    }
                    if(m_view.m_colorPicker.m_id == 2) {
                        m_view.m_otherColorDouble[0] =Color.red(Color.HSVToColor(m_view.m_colorPicker.m_hsv));
                        m_view.m_otherColorDouble[1] =Color.green(Color.HSVToColor(m_view.m_colorPicker.m_hsv));
                        m_view.m_otherColorDouble[2] =Color.blue(Color.HSVToColor(m_view.m_colorPicker.m_hsv));
                        m_view.m_otherColorDouble[3] =Color.alpha(Color.HSVToColor(m_view.m_colorPicker.m_hsv));
                    }
                    m_frame.removeView(m_view.m_colorPicker);
                    m_view.m_colorPicker = null;
                    return  false;
                }


                RelativeLayout _rl;
                // An open layer edit panel or side panel also takes the pen-down and closes.
                _rl = (RelativeLayout) m_frame.findViewById(R.id.LayersEdit);
                if(_rl != null)
                {
                    m_frame.removeView(_rl);

                    return  false;
                }

                if(m_dlg != null)
                {
                    m_frame.removeView(m_dlg);
                    m_dlg = null;

                    return  false;
                }



                Message message = new Message();
                message.what = 1 ;
                message.obj = point; // ...创建消息


                // ...传递消息
               if(m_hander != null) {
                   // Fingers draw only while no stylus has been seen.
                   if(event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER || m_toolsType == 0) m_hander.sendMessage(message);
               }



                // m_linePoints, m_xBak and m_yBak track points on the UI side; moves shorter than
                // 2 px are dropped below.
                m_linePoints.clear();

                m_xBak = (int) point.x;
                m_yBak = (int) point.y;

                m_linePoints.add(point);

            }



            if(m_xBakDraw < 0 && m_yBakDraw < 0) {

                return true;
            }
            if(event.getAction() == MotionEvent.ACTION_UP) {
                m_linePoints.add(point);

                Message message = new Message();
                message.what = 5;

                message.obj = point ; // ...创建消息


                // ...传递消息
               if(m_hander != null) {
                   if(event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER || m_toolsType == 0) {
                       m_hander.sendMessage(message);
                   }
               }
                return true;
            }


            float x = point.x;
            float y = point.y;
            float drawSize = 0.5f ;
            if(m_bar_s != null) drawSize =m_bar_s.m_pos;          int im = (int) (drawSize * 170 * event.getPressure())+ 10;
            new Rect((int) x - im, (int) y - im, (int) x + im, (int) y + im);




            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    // The preview's editor shows the live pen pressure.
                    if(this.m_viewType == 1 && m_textView != null)
                    {
                        m_textView.setText("" + event.getPressure());

                    }


                    float len = getLineLen(m_xBak,m_yBak,x,y);

                    // Moves of less than 2 px from the last sent point are not sent.
                    if(len < 2.0f) return true;

                    m_linePoints.add(point);

                            Message message = new Message();
                    message.what = 6;
                    message.obj = point; // ...创建消息


                    // ...传递消息
                    if(m_hander != null) {
                        if(event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER || m_toolsType == 0) {
                            m_hander.sendMessage(message);



                        }
                    }

                    m_xBak = x;
                    m_yBak = y;

                    break;




            }
            return true;
        }



        /**
         * Angle of the vector from (x, y) to (x1, y1) in degrees, 0 to 360, counterclockwise with
         * y up. Example: (-1, 1) gives asin(0.707) = 45, which becomes 135; (1, -1) gives -45 +
         * 360 = 315.
         */
        private float getRotate(double x,double y,double x1,double y1)
        {
            double dx = x1 - x;
            double dy = y1 - y;
            double dl = Math.sqrt(dx * dx + dy * dy);





            double sa = 0;

            if(dx == 0 && dy == 0) sa = 0;
            else if(dx == 0 && dy > 0) sa = 90;
            else if(dx == 0 && dy < 0) sa = 270;
            else if(dx > 0 && dy == 0) sa = 0;
            else if(dx < 0 && dy == 0) sa = 180;
            else  sa = Math.asin(dy / dl) / 3.1415925f * 180 ;






            if(dx < 0 && dy > 0) {
                sa = sa * -1 + 180;
            }

            if(dx < 0 && dy < 0) {
                sa = sa * -1 + 180;
            }

            //顺时针：271 - 360度
            if(dx > 0 && dy < 0) {
                sa = (sa + 360);

            }

            return (float)sa ;
        }

        /**
         * Euclidean distance, returned as a float.
         */
        private float getLineLen(double x,double y,double x1,double y1)
        {
            double dx = x1 - x;
            double dy = y1 - y;
            double dl = Math.sqrt(dx * dx + dy * dy);

            return (float)dl ;
        }

        /**
         * Converts dp to pixels, adding 0.5 so the caller's int cast rounds: 35 dp at density 2.75
         * is 96.25 + 0.5, cast to 96.
         */
        private float dp_px(float dp) {
            // 1.将dp转化为px
            DisplayMetrics dm = getResources().getDisplayMetrics();
            return dp * dm.density + 0.5f;

        }


        /**
         * Deletes a file, or a folder and everything in it depth first. Children go first because
         * File.delete fails on a folder that is not empty.
         */
        public void deleteFolder(String folderPath) {
            File file = new File(folderPath);
            if (!file.isDirectory()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        deleteFolder(file2.getPath());  // Delete Child-Folder
                    } else {
                        file2.delete();
                    }
                }
                file.delete(); // Delete Parent-Folder
            }
        }

        /**
         * Copies a folder tree file by file in 1 KB chunks. An error on one file is logged, and
         * the copy carries on with the rest.
         */
        public void copyFolder(String inFolder, String outFolder) {
            File file = new File(inFolder);

            File dir = new File(outFolder);
            dir.mkdir();
            final File dest = new File(outFolder);
            dest.mkdirs();
            if (!file.isDirectory()) {
                // a plain file is copied to outFolder itself, made a folder above
                dest.delete();
                try {
                    FileInputStream fis = new FileInputStream(new File(inFolder));
                    int length;
                    byte[] buf = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(new File(outFolder));
                    while ((length = fis.read(buf)) != -1) {
                        fos.write(buf, 0, length);
                    }
                    fis.close();
                    fos.close();
                } catch (IOException e) {
                    Log.d("zip: ", e.toString());
                }
            } else {
                File[] files = file.listFiles();
                for (File file1 : files) {
                    if (file1.isDirectory()) {
                        copyFolder(inFolder + "/" + file1.getName(), outFolder + "/" + file1.getName());
                    } else {
                        try {
                            FileInputStream fis = new FileInputStream(new File(inFolder + "/" + file1.getName()));
                            int length;
                            byte[] buf = new byte[1024];
                            FileOutputStream fos = new FileOutputStream(new File(outFolder + "/" + file1.getName()));
                            while ((length = fis.read(buf)) != -1) {
                                fos.write(buf, 0, length);
                            }
                            fis.close();
                            fos.close();
                        } catch (IOException e) {
                            Log.d("zip: ", e.toString());
                        }
                    }
                }
                file.delete(); // Delete Parent-Folder
            }
        }


        /**
         * Converts polar form to an integer point. Angles on the axes return exact values; others
         * are rounded toward zero by the int cast, which is why onTouchEvent scales lengths by
         * 100000 first.
         */
        private Point getLinePos(double angle,double len)
        {
            if(angle == 0) return  new Point((int)len,0);
            if(angle == 90)  return  new Point(0,(int)len);
            if(angle == 270) return  new  Point(0,(int)len * -1);
            if(angle == 180) return  new  Point((int)len * -1,0);

            double radians = (angle / 180) * 3.1415925f;
            int xx = (int) ( len *  Math.cos(radians));
            int yy =  (int) ( len *  Math.sin(radians));

            if(angle > 0 && angle < 90) return  new Point(xx,yy);
            if(angle > 90 && angle < 180) return  new Point(xx,yy);
            if(angle > 180 && angle < 270) return  new Point(xx,yy);
            if(angle > 270 && angle < 360) return  new Point(xx,yy);

            return  new Point(xx,yy);

        }

        /**
         * Same as getLinePos but keeps floats; the pinch code uses it to turn the corners.
         */
        private DrawPoint getLinePosFloat(double angle,double len)
        {
            DrawPoint p = new DrawPoint();

            if(angle == 0) {p.x =(float) len;p.y = 0;return  p;}
            if(angle == 90)  {p.x =0;p.y = (float) len;return  p;}
            if(angle == 270) {p.x =0;p.y = (float) len * -1;return  p;}
            if(angle == 180) {p.x =(float) len * -1;p.y = 0;return  p;}


            double radians = (angle / 180) * 3.1415925f;
            float xx = (float) ( len *  Math.cos(radians));
            float yy =  (float) ( len *  Math.sin(radians));

            p.x =xx;p.y =yy;
            return p;

        }

        /**
         * Returns 0 and logs the info log when compilation fails.
         */
        private int loadShader(int type, String shaderCode)
        {
            // 根据type，创建顶点着色器或者片元着色器
            int shader = GLES30.glCreateShader(type);
            if ( shader == 0 )
                return 0;

            // 添加着色器代码并编译它
            GLES30.glShaderSource(shader, shaderCode);
            GLES30.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == GLES30.GL_FALSE)
            {
                Log.e("load: ", GLES30.glGetShaderInfoLog(shader));
                GLES30.glDeleteShader(shader);
                shader = 0;
            }
            return shader;
        }



        /**
         * Returns the first config with at least 8 depth and 8 stencil bits and exactly 8 bits per
         * color channel, or null if none has them.
         */
        private EGLConfig chooseConfig(EGL10 egl10, EGLDisplay display, EGLConfig[] configs)
        {
            for (EGLConfig config : configs) {
                int d = findConfigAttrib(egl10, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl10, display, config, EGL10.EGL_STENCIL_SIZE, 0);

                if ((d >= 8) && (s >= 8)) {
                    int r = findConfigAttrib(egl10, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl10, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl10, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl10, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                    if ((r == 8) && (g == 8) && (b == 8) && (a == 8))
                        return config;

                }
            }

            return null;
        }

        /**
         * Opens a paper picker grid over m_frame: assets of c_folder, a "none" entry, then
         * images/, images/<c_folder>/ and external images/. Any choice sets m_paperGrain, queues
         * 167, 27 and 20, and shows the choice on c_button.
         */
        public void getImages(Activity c_act, final ImageButton c_button,final String c_folder)
        {
            final RelativeLayout l_t = (RelativeLayout)getLayoutInflater().inflate(R.layout.imageslayout, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = m_view.getWidth();
            lp.height = m_view.getHeight();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            m_frame.addView(l_t, lp);
            Button bt;
            bt = (Button)l_t.findViewById(R.id.button50);
            bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_frame.removeView(l_t);
                }
            });
            bt = (Button)l_t.findViewById(R.id.button60);
            bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int permission = ContextCompat.checkSelfPermission(m_view.getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(permission !=  PackageManager.PERMISSION_GRANTED) {
                        // 没有写的权限，去申请写的权限，会弹出对话框
                        ActivityCompat.requestPermissions(c_act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        return;
                    }

                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    // Code 105 makes handleImageOnKitKat save the import in images/paper.
                    c_act.startActivityForResult(i, 105);
                }
            });

            ArrayList<File> files = new ArrayList();

            final GridLayout lineLayout;
            lineLayout = (GridLayout)l_t.findViewById(R.id.imageList);
            lineLayout.setColumnCount(5);
            lineLayout.setOrientation(GridLayout.HORIZONTAL);

            try {
                final String[] images = getAssets().list(c_folder);
                for (final String filepath : images)
                {
                    final ImageButton imagebutton = new ImageButton(lineLayout.getContext());
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    llp.width = m_view.getWidth()/5;
                    llp.height = llp.width;
                    imagebutton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    InputStream in = getAssets().open(c_folder + "/" + filepath);
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    in.close();
                    imagebutton.setImageBitmap(bm);
                    lineLayout.addView(imagebutton, llp);
                    Log.d("files ", filepath);
                    imagebutton.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });

                    imagebutton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            m_paperGrain = filepath;

                            Message msg;
                            msg = new Message();
                            msg.what =167;
                            msg.obj = null;
                            if(m_hander!= null)
                                m_hander.sendMessage(msg);

                            msg = new Message();
                            msg.what =27;
                            msg.obj = null;
                            if(m_hander!= null)
                                m_hander.sendMessage(msg);

                            msg = new Message();
                            msg.what =20;
                            msg.obj = null;
                            if(m_hander!= null)
                                m_hander.sendMessage(msg);

                            Bitmap bm = null;
                            try {
                                InputStream in = getAssets().open("paper/" + filepath);
                                bm = BitmapFactory.decodeStream(in);
                                in.close();
                            }
                            catch(IOException e) {
                                Log.d("zip: ", e.toString());
                            }

                            c_button.setImageBitmap(bm);
                            if(c_folder.equalsIgnoreCase("paper"))
                                c_button.setScaleType(ImageView.ScaleType.CENTER);
                            m_frame.removeView(l_t);
                        }
                    });
                }

            }
            catch(IOException e) {
                Log.d("zip: ", e.toString());
            }


            File dir = new File(getFilesDir() + "/images/");
            if (!dir.exists()) {
                dir.mkdir();
            }
            File[] paperList = dir.listFiles();
            if(paperList != null) {
                for (File file : paperList) {
                    if (!file.isDirectory()) {
                        if(file.getName().indexOf("png") >= 0 || file.getName().indexOf("PNG") >= 0 || file.getName().indexOf("jpeg") >= 0 || file.getName().indexOf("JPEG") >= 0)
                            files.add(file);
                    }
                }
            }

            dir = new File(getFilesDir() + "/images/" + c_folder + "/");
            if (!dir.exists()) {
                dir.mkdir();
            }
            paperList = dir.listFiles();
            if(paperList != null) {
                for (File file : paperList) {
                    if (!file.isDirectory()) {
                        if(file.getName().indexOf("png") >= 0 || file.getName().indexOf("PNG") >= 0 || file.getName().indexOf("jpeg") >= 0 || file.getName().indexOf("JPEG") >= 0)
                            files.add(file);
                    }
                }
            }

            dir = new File(getExternalFilesDir("") + "/images/");
            if (!dir.exists()) {
                dir.mkdir();
            }
            paperList = dir.listFiles();
            if(paperList != null) {
                for (File file : paperList) {
                    if (!file.isDirectory()) {
                        if(file.getName().indexOf("png") >= 0 || file.getName().indexOf("PNG") >= 0 || file.getName().indexOf("jpeg") >= 0 || file.getName().indexOf("JPEG") >= 0)
                            files.add(file);
                    }
                }
            }

            final ImageButton imagebuttonNo = new ImageButton(lineLayout.getContext());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.width = m_view.getWidth()/5;
            llp.height = llp.width;
            imagebuttonNo.setBackgroundColor(Color.WHITE);
            imagebuttonNo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            lineLayout.addView(imagebuttonNo, llp);
            imagebuttonNo.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    // An empty name makes loadPaper clear the paper, so the background is the
                    // plain map color.
                    m_paperGrain = "";

                    Message msg;
                    msg = new Message();
                    msg.what =167;
                    msg.obj = null;
                    if(m_hander!= null)
                        m_hander.sendMessage(msg);

                    msg = new Message();
                    msg.what =27;
                    msg.obj = null;
                    if(m_hander!= null)
                        m_hander.sendMessage(msg);

                    msg = new Message();
                    msg.what =20;
                    msg.obj = null;
                    if(m_hander!= null)
                        m_hander.sendMessage(msg);

                    if(c_folder.equalsIgnoreCase("paper"))
                        c_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    c_button.setImageBitmap(null);

                    m_frame.removeView(l_t);
                }
            });

            for (final File f : files){

                final ImageButton imagebutton = new ImageButton(lineLayout.getContext());
                LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp2.width = m_view.getWidth()/5;
                llp2.height = llp2.width;
                imagebutton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                lineLayout.addView(imagebutton, llp2);

                Message message = new Message();
                message.what = 337;
                HashMap map = new HashMap();
                map.put("file", f);
                map.put("button", imagebutton);
                message.obj = map;
                if(m_view.m_hander != null)
                    m_view.m_hander.sendMessage(message);

                imagebutton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(m_view.getContext());
                        dlg.setTitle(R.string.deleteTitle)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("file", which + f.getName());
                                        f.delete();
                                        lineLayout.removeView(imagebutton);
                                    }
                                });
                        dlg.create().show();
                        return true;
                    }
                });
                imagebutton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        m_paperGrain = f.getName();

                        Message msg;
                        msg = new Message();
                        msg.what =167;
                        msg.obj = null;
                        if(m_hander!= null)
                            m_hander.sendMessage(msg);
                        msg = new Message();
                        msg.what =27;
                        msg.obj = null;
                        if(m_hander!= null)
                            m_hander.sendMessage(msg);
                        msg = new Message();
                        msg.what =20;
                        msg.obj = null;
                        if(m_hander!= null)
                            m_hander.sendMessage(msg);

                        if(c_folder.equalsIgnoreCase("paper"))
                            c_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        c_button.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
                        m_frame.removeView(l_t);
                    }
                });
            }

        }

        /**
         * Called from present on the render thread; EGL must be set up first.
         */
        public boolean swapBuffers() {
            if (mEgl == null) {
                throw new RuntimeException("egl is null");
            }
            return mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
        }

        /**
         * Reads one config attribute, or returns defaultValue if the query fails.
         */
        private int findConfigAttrib(EGL10 egl,
                                     EGLDisplay eglDisplay, EGLConfig eglConfig, int attribute, int defaultValue)
        {

            int[] value = new int[1];
            if (egl.eglGetConfigAttrib(eglDisplay, eglConfig, attribute, value)) {
                return value[0];
            }
            return defaultValue;
        }
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            this.m_holder = holder;
            holder.addCallback(CustomDrawView.this);

            if(canDraw == 1) {
                Message msg;
                msg = new Message();
                msg.what = 260;
                DrawPoint dp = new DrawPoint();
                dp.x = 0;
                dp.y = 0;
                dp.p = 0;
                msg.obj = this;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);

                msg = new Message();
                msg.what = 20;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);
            }
            else{
                canDraw = 1;
                Log.d("surfaceCreated", ".");

                m_width = getWidth();
                m_height = getHeight();

                m_mapRect = new float[8];
                if(getWidth() >= getHeight()) {
                    float rt = (float)getHeight() / getWidth() * 2;
                    float newHeight = m_height / m_width * 2;
                    if (m_width >= m_height) {
                        Log.d("set", m_width + " , " + m_height);
                        m_mapRect[0] = -1;
                        m_mapRect[1] = (rt - newHeight) / 2 - 1 + 0;
                        m_mapRect[2] = 1;
                        m_mapRect[3] = m_mapRect[1];
                        m_mapRect[4] = 1;
                        m_mapRect[5] = (rt - newHeight) / 2 + newHeight - 1 - 0;
                        m_mapRect[6] = -1;
                        m_mapRect[7] = m_mapRect[5];
                    } else {
                        m_mapRect[0] = -1;
                        m_mapRect[1] = (rt - newHeight) / 2 - 1 + 0;
                        m_mapRect[2] = 1;
                        m_mapRect[3] = m_mapRect[1];
                        m_mapRect[4] = 1;
                        m_mapRect[5] = (rt - newHeight) / 2 + newHeight - 1 - 0;
                        m_mapRect[6] = -1;
                        m_mapRect[7] = m_mapRect[5];
                    }
                }
                else{
                    float rt = (float)getWidth() / (float)getHeight() * 2;
                    float newWidth = m_height / m_width * rt;
                    if (m_width >= m_height) {
                        Log.d("set", m_width + " , " + m_height);
                        m_mapRect[0] = -1;
                        m_mapRect[1] = (2 - newWidth) / 2 - 1 + 0;
                        m_mapRect[2] = rt - 1 - 0;
                        m_mapRect[3] = m_mapRect[1];
                        m_mapRect[4] = m_mapRect[2];
                        m_mapRect[5] = (2 - newWidth) / 2 + newWidth - 1 - 0;
                        m_mapRect[6] = -1;
                        m_mapRect[7] = m_mapRect[5];
                    } else {
                        m_mapRect[0] = -1;
                        m_mapRect[1] = (2 - newWidth) / 2 - 1 + 0;
                        m_mapRect[2] = rt - 1 - 0;
                        m_mapRect[3] = m_mapRect[1];
                        m_mapRect[4] = m_mapRect[2];
                        m_mapRect[5] = (2 - newWidth) / 2 + newWidth - 1 - 0;
                        m_mapRect[6] = -1;
                        m_mapRect[7] = m_mapRect[5];
                    }
                }

                Message msg;
                msg = new Message();
                msg.what = 7;
                DrawPoint dp = new DrawPoint();
                dp.x = 0;
                dp.y = 0;
                dp.p = 0;
                msg.obj = this;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);

                msg = new Message();
                msg.what = 26;
                msg.obj = this;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);
                msg = new Message();
                msg.what =30;
                msg.obj = null;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);

                msg = new Message();
                msg.what =167;
                msg.obj = null;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);

                msg = new Message();
                msg.what =27;
                msg.obj = null;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);

                msg = new Message();
                msg.what =20;
                msg.obj = this;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);

                msg = new Message();
                msg.what =21;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);

                msg = new Message();
                msg.what =17;
                msg.obj = null;
                if(m_hander!= null)
                    m_hander.sendMessage(msg);

                if(m_ui_hander == null)
                    m_ui_hander = new uihandler();
                load(m_infoPath, 0);
                if(m_viewType == 1)
                    drawIcon(null);
            }
        } //1, app 里的icon缩略图显示

        public void zip(String folderPath, String zipPath){
            try {
                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
                byte[] buffer = new byte[3000];
                ByteArrayOutputStream baos;
                InputStream is;
                ZipEntry entry;

                entry = new ZipEntry("info.dat");
                baos = new ByteArrayOutputStream();
                try {
                    File file = new File(folderPath + "/info.dat");
                    is = new FileInputStream(file);
                    for(int i = 0;i < 3000; i++)
                        buffer[i] = 0;
                    int len = 0;
                    while ((len = is.read(buffer)) > 0) {
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                } catch (FileNotFoundException e) {
                    Log.d("zip: ", e.toString());
                }
                catch (IOException e){
                    Log.d("zip: ", e.toString());
                }

                // stored entries need size and CRC before they are written
                byte[] bytes = baos.toByteArray();
                entry.setSize(bytes.length);
                entry.setMethod(ZipEntry.STORED);
                CRC32 crc32a = new CRC32();
                crc32a.reset();
                crc32a.update(bytes);
                entry.setCrc(crc32a.getValue());
                zos.putNextEntry(entry);
                zos.write(bytes);
                zos.closeEntry();

                entry = new ZipEntry("QuickLook/Thumbnail.png");
                baos = new ByteArrayOutputStream();
                try {
                    File file = new File(folderPath + "/QuickLook/Thumbnail.png");
                    is = new FileInputStream(file);
                    for(int i = 0;i < 3000; i++)
                        buffer[i] = 0;
                    int len = 0;
                    while ((len = is.read(buffer)) > 0) {
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                } catch (FileNotFoundException e) {
                }
                catch (IOException e){
                }

                bytes = baos.toByteArray();
                entry.setSize(bytes.length);
                entry.setMethod(ZipEntry.STORED);
                CRC32 crc32b = new CRC32();
                crc32b.reset();
                crc32b.update(bytes);
                entry.setCrc(crc32b.getValue());
                zos.putNextEntry(entry);
                zos.write(bytes);
                zos.closeEntry();

                zos.flush();
                zos.close();
                Log.d("save info: ", ".");
            } catch (FileNotFoundException e) {
                Log.d("abc", e.toString());

            } catch (IOException e) {
                Log.d("abc", e.toString());
            }
        }
		
		
		
		public void unzip(String assetPath,String targetDir,String preset)
		{
			// Extraction runs only when this target is absent, so a preset is applied only on
			// the first extraction.
			if(new File(getFilesDir()+"/lib/"+targetDir).exists())return;
			
			try (ZipInputStream zin = new ZipInputStream(getAssets().open(assetPath)))
			{
				ZipEntry ze;
				while((ze = zin.getNextEntry())!=null)
				{					
					File file=new File(getFilesDir()+"/lib/"+targetDir+ze.getName());
					// skip entries that would land outside the app's files directory
			        if (!file.getCanonicalPath().startsWith(getFilesDir().getCanonicalPath())) {
			            continue;
			        }
					// a directory entry only makes its folder
					if(ze.isDirectory())
					{
						file.mkdirs();
						continue;
					}
					
					file.getParentFile().mkdir();
					file.getParentFile().mkdirs();
					FileOutputStream foS=new FileOutputStream(file);
					
					byte buffer[]=new byte[6000];
					// the whole entry, also kept for the preset below; it is read to its end, as
					// getSize() is -1 where the archive records no size
					ByteArrayOutputStream all=new ByteArrayOutputStream();
					int c;
					while((c=zin.read(buffer)) > 0)
					{
						foS.write(buffer, 0, c);
						all.write(buffer, 0, c);
					}
					foS.flush();
					foS.close();
					
					if(preset!=null&&preset.length()>0)
					{
						if(ze.getName().equalsIgnoreCase("info.dat"))
						{
							try
							{
								String json=all.toString("UTF-8");
								Log.d("read group: ",json);					
								JSONObject obj = new JSONObject(json);
								foS=new FileOutputStream(file);

								if(preset.equalsIgnoreCase("oil"))
								{
									obj.put("useHeightMap",1);
									obj.put("blendRate",0.0f);
									obj.put("autoColor",1);
									obj.put("alpha",1.0f);
									obj.put("alphaStart",0.0f);
									obj.put("alphaUsePressure",0);
									obj.put("pressuredColor",0);
								}
								
								if(preset.equalsIgnoreCase("oilBlend"))
								{
									obj.put("useHeightMap",1);
									obj.put("blendRate",0.65f);
									obj.put("autoColor",1);
									obj.put("alpha",1.0f);
									obj.put("alphaStart",0.0f);
									obj.put("alphaUsePressure",0);
									obj.put("pressuredColor",0);
								}
								
								if(preset.equalsIgnoreCase("oilBlendSaveColor"))
								{
									obj.put("useHeightMap",1);
									obj.put("blendRate",0.65f);
									obj.put("autoColor",0);
									obj.put("alpha",1.0f);
									obj.put("alphaStart",0.0f);
									obj.put("alphaUsePressure",0);
									obj.put("pressuredColor",0);
								}
								
								if(preset.equalsIgnoreCase("oilOtherColor"))
								{
									obj.put("useHeightMap",1);
									obj.put("blendRate",0.0f);
									obj.put("autoColor",1);
									obj.put("alpha",1.0f);
									obj.put("alphaStart",0.0f);
									obj.put("alphaUsePressure",0);
									obj.put("pressuredColor",1);
								}
								
								if(preset.equalsIgnoreCase("oilTransparent"))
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
		
			int k=m_grainSize;
			Resources res = getResources();
			BitmapFactory.Options o;
		    o = new BitmapFactory.Options();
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
			m_width=1700;
			m_height=500;
			Message msg = new Message();
			msg.what=15;
			msg.obj=null;
			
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
			m_mapColor=Color.WHITE;
			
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
				d.x=pl.get(i).x*(m_width*0.80f/x)+m_width*0.10f;
				d.y=pl.get(i).y*(m_height*0.30f/y)+m_height*0.35f;

				// pressure rises up to 26% of the stroke width, then falls off
				if(pl.get(i).x/x<=0.26f)
					d.p=pl.get(i).x/x/0.26f*0.8f+0.2f;
				else
					d.p=(1.0f-(pl.get(i).x/x-0.26f)/0.74f)*0.8f+0.2f;
				
				if(d.p<0.1)d.p=0.1f;
				if(d.p>1.0f)d.p=1.0f;
				msg = new Message();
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
			if(m_hander!=null&&p!=null)
				m_hander.sendMessage(msg);
		}
		/// 图层变化处理后重建图层面板 (23)
		public void relistLayer()
		{
			Message msg = new Message();
			msg.what=23;
			if(m_hander!=null)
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

					if((m_sizeStart+m_size)/2+m_sizeStart<200)
						m_note="[S]";
					else
						if((m_size+m_sizeStart)/2+m_sizeStart<400)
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
        class uihandler extends Handler {
            @Override
            public void handleMessage(Message msg) {

                if( msg.what == 15 )
                {
                    if( m_layersLayout != null ) m_layersLayout.removeAllViews();
                    for( int i = 0; i < m_layers.size(); i++ )
                    {
                        if( m_layersLayout == null ) return;
                        FrameLayout fm = new FrameLayout( m_layersLayout.getContext() );
                        fm.setBackgroundColor(Color.WHITE);
                        LayerView lo = new LayerView( m_layersLayout.getContext() );
                        if( m_layers.size() - i - 1 == m_curLayer )
                            lo.m_sel = true;
                        else
                            lo.m_sel = false;
                        LinearLayout.LayoutParams cf = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                        cf.width = 350;
                        cf.height = (int)( 350 * (m_height / m_width) );
                        m_layers.get(m_layers.size() - i - 1).button = lo;
                        lo.setImageBitmap( m_layers.get(m_layers.size() - i - 1).bmp );
                        fm.addView( lo, cf );
                        m_layersLayout.addView( fm, cf );
                        lo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("button", "layer " + m_curLayer);
                                for( int i = 0; i < m_layers.size(); i++ )
                                {
                                    LayerClass layer = m_layers.get(i);
                                    if( m_layers.get(i).button == v )
                                    {
                                        LayerView lo = (LayerView) v;
                                        if( lo.m_sel )
                                        {
                                            RelativeLayout td = (RelativeLayout)m_frame.findViewById(R.id.LayersEdit);
                                            if( td != null )
                                            {
                                                m_frame.removeView(td);
                                                return;
                                            }
                                            else
                                            {
                                                RelativeLayout ll = (RelativeLayout)getLayoutInflater().inflate(R.layout.layereditlayout, null);
                                                RelativeLayout.LayoutParams ftp = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                                                ftp.width = (int)dp_px( 200 );
                                                ftp.height = (int)dp_px( 230 );
                                                ftp.leftMargin = 650;
                                                ftp.addRule(RelativeLayout.CENTER_VERTICAL);
                                                ll.setBackgroundColor(Color.rgb(20, 20, 20));
                                                m_frame.addView( ll, ftp );
                                                ImageButton btn4 = (ImageButton)ll.findViewById(R.id.button50);
                                                btn4.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                btn4.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        m_frame.removeView( ll );
                                                    }
                                                });
                                                ImageButton btn = (ImageButton)ll.findViewById(R.id.buttonDelete);
                                                btn.setBackgroundColor(Color.TRANSPARENT);
                                                btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                btn.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Message msg = new Message();
                                                        msg.what = 74;
                                                        msg.obj = null;
                                                        if (m_hander != null) m_hander.sendMessage(msg);

                                                        relistLayer();
                                                        m_frame.removeView( ll );
                                                    }
                                                });
                                                ImageButton btn1 = (ImageButton)ll.findViewById(R.id.buttonDown);
                                                btn1.setBackgroundColor(Color.TRANSPARENT);
                                                btn1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                btn1.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        if( m_curLayer <= 0 ) return;
                                                        LayerClass lc = m_layers.get(m_curLayer - 1);
                                                        m_layers.set( m_curLayer - 1, m_layers.get(m_curLayer) );
                                                        m_layers.set( m_curLayer, lc );
                                                        m_curLayer -= 1;
                                                        relistLayer();
                                                    }
                                                });
                                                ImageButton btn2 = (ImageButton)ll.findViewById(R.id.buttonUp);
                                                btn2.setBackgroundColor(Color.TRANSPARENT);
                                                btn2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                btn2.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        if( m_curLayer > m_layers.size() - 2 ) return;
                                                        LayerClass lc = m_layers.get(m_curLayer + 1);
                                                        m_layers.set( m_curLayer + 1, m_layers.get(m_curLayer) );
                                                        m_layers.set( m_curLayer, lc );
                                                        m_curLayer += 1;
                                                        relistLayer();
                                                    }
                                                });
                                                ImageButton btn5 = (ImageButton)ll.findViewById(R.id.buttonCopy);
                                                btn5.setBackgroundColor(Color.TRANSPARENT);
                                                btn5.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                btn5.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        Message msg = new Message();
                                                        msg.what = 70;
                                                        msg.obj = null;
                                                        if (m_hander != null) m_hander.sendMessage(msg);

                                                        relistLayer();
                                                    }
                                                });
                                                ImageButton btn6 = (ImageButton)ll.findViewById(R.id.buttonBlend);
                                                btn6.setBackgroundColor(Color.TRANSPARENT);
                                                btn6.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                btn6.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        Message msg = new Message();
                                                        msg.what = 72;
                                                        msg.obj = null;
                                                        if (m_hander != null) m_hander.sendMessage(msg);

                                                        relistLayer();
                                                        m_frame.removeView( ll );
                                                    }
                                                });
                                                ImageButton btn7 = (ImageButton)ll.findViewById(R.id.buttonClear);
                                                btn7.setBackgroundColor(Color.TRANSPARENT);
                                                btn7.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                btn7.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        Message msg = new Message();
                                                        msg.what = 71;
                                                        msg.obj = null;
                                                        if (m_hander != null) m_hander.sendMessage(msg);

                                                        relistLayer();
                                                    }
                                                });
                                                SeekBar sb = (SeekBar)ll.findViewById(R.id.seekBar2);
                                                sb.setMin(0);
                                                sb.setMax(100);
                                                sb.setProgress((int)(layer.t*100));
                                                sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                    @Override
                                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                        layer.t = (float)progress / 100;
                                                        Message msg = new Message();
                                                        msg.what = 27;
                                                        msg.obj = null;
                                                        if (m_hander != null) m_hander.sendMessage(msg);
                                                        msg = new Message();
                                                        msg.what = 20;
                                                        msg.obj = null;
                                                        if (m_hander != null) m_hander.sendMessage(msg);
                                                    }

                                                    @Override
                                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                                    }

                                                    @Override
                                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                                    }
                                                });
                                            }

                                        }
                                        if( m_layerView != null )
                                        {
                                            m_layerView.m_sel = false;
                                            m_layerView.invalidate();
                                        }
                                        m_curLayer = i;
                                        m_layerView = lo;
                                        m_layerView.m_sel = true;
                                        m_layerView.invalidate();
                                    }
                                }
                                Log.d("button", "layer " + m_curLayer);
                            }
                        });
                    }
                    m_layerView = (LayerView)m_layers.get(m_curLayer).button;
                }
                if( msg.what == 7 )
                {
                    LayerClass lc = (LayerClass) msg.obj;
                    if( lc.button != null ) lc.button.setImageBitmap(lc.bmp);
                }
                if( msg.what == 27 )
                {


                    m_mapColor = (Integer)msg.obj;

                    Message msg_t = new Message();
                    msg_t.what = 27;
                    msg_t.obj = null;
                    if( m_view.m_hander != null ) m_view.m_hander.sendMessage( msg_t );
                    msg_t = new Message();
                    msg_t.what = 20;
                    msg_t.obj = null;
                    if( m_view.m_hander != null ) m_view.m_hander.sendMessage( msg_t );
                }
                if( msg.what == 6 )
                {
                    if( m_usePicture == 0 ) m_colorView.setImageBitmap(null);
                    if( m_usePicture == 0 )
                        m_colorView.setBackgroundColor(Color.WHITE);
                    else
                        m_colorView.setBackgroundColor(Color.GRAY);
                    if( m_usePicture == 1 )
                        m_colorView.setImageBitmap(m_colorTemp);
                    else
                        m_colorView.setBackgroundColor(m_color);
                    ToolClass tc = m_toolsList.get(0);
                    tc.button.setImageBitmap(tc.icon);
                    tc = m_toolsList.get(1);
                    tc.button.setImageBitmap(tc.icon);
                }
                if( msg.what == 5 )
                {
                    RelativeLayout ll = (RelativeLayout)m_frame.findViewById(R.id.editDlg);
                    if( ll != null && ll.findViewById(R.id.button5) != null ) {
                        ((Button) ll.findViewById(R.id.button5)).setEnabled(true);
                        ((Button) ll.findViewById(R.id.buttonSave)).setEnabled(true);
                    }
                    if( msg.obj == null ) return;
                    RelativeLayout td = (RelativeLayout)msg.obj;
                    if( td.getParent() == null ) return;
                    m_frame.removeView( td );
                    if( m_view.m_toolView != null ) {
                        m_view.m_toolView.setImageBitmap(BitmapFactory.decodeFile(m_view.m_path + "/" + m_view.m_toolView.m_path + "/QuickLook/Thumbnail.png"));
                    }

                    if( m_frame.findViewById(R.id.toolList) == null ) return;
                    LinearLayout ll_t = (LinearLayout)m_frame.findViewById(R.id.toolList).findViewById(R.id.button6);
                    ll_t.removeAllViews();
                    ScrollView sv = new ScrollView( ll_t.getContext() );
                    ll_t.addView(sv);
                    LinearLayout ll1 = new LinearLayout( sv.getContext() );
                    ll1.setOrientation(LinearLayout.VERTICAL);
                    sv.addView( ll1 );
                    showList(m_view.m_path, m_frame, ll1, m_tool);
                }
                if( msg.what == 37 )
                {
                    HashMap<String, Object> data_t = (HashMap<String, Object>)msg.obj;
                    Bitmap bmp = (Bitmap)data_t.get("bmp");
                    ImageButton button = (ImageButton)data_t.get("button");
                    if( button.getParent() != null )
                        button.setImageBitmap(bmp);
                }
                if( msg.what == 31 )
                {
                    RelativeLayout l_t = (RelativeLayout)getLayoutInflater().inflate(R.layout.imageslayout, null);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.width = m_view.getWidth();
                    lp.height = m_view.getHeight();
                    lp.addRule( RelativeLayout.CENTER_HORIZONTAL );
                    lp.addRule( RelativeLayout.CENTER_VERTICAL );
                    m_frame.addView( l_t, lp );
                    m_view.m_paperGrain = "";
                    Button btn1 = (Button)l_t.findViewById(R.id.button50);
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_frame.removeView( l_t );
                        }
                    });
                    Button btn2 = (Button)l_t.findViewById(R.id.button60);
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RelativeLayout mask = new RelativeLayout( l_t.getContext() );
                            mask.setBackgroundColor(Color.argb(150, 0, 0, 0));
                            mask.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    l_t.removeView( mask );
                                }
                            });
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.width = m_view.getWidth();
                            lp.height = m_view.getHeight();
                            lp.addRule( RelativeLayout.CENTER_HORIZONTAL );
                            lp.addRule( RelativeLayout.CENTER_VERTICAL );
                            l_t.addView( mask, lp );

                            RelativeLayout dlg = (RelativeLayout)getLayoutInflater().inflate(R.layout.editlayout, null);
                            RelativeLayout.LayoutParams ftp = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                            ftp.width = (int)m_view.dp_px( 200 );
                            ftp.height = (int)m_view.dp_px( 290 );
                            ftp.addRule( RelativeLayout.CENTER_HORIZONTAL );
                            ftp.addRule( RelativeLayout.CENTER_VERTICAL );
                            dlg.setBackgroundColor(Color.rgb(70, 70, 70));
                            mask.addView( dlg, ftp );
                            Button btn3 = (Button)dlg.findViewById(R.id.button50);
                            btn3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    l_t.removeView( mask );
                                }
                            });
                            Spinner spinner = (Spinner)dlg.findViewById(R.id.spinner);
                            String[] list = {getString(R.string.screenSize), getString(R.string.loadImage)};
                            ArrayAdapter<String> sprAdapter = new ArrayAdapter<String>(CustomDrawView.this.getContext(), R.layout.support_simple_spinner_dropdown_item, list);
                            spinner.setAdapter(sprAdapter);
                            spinner.setSelection(0);
                            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                                    if( i == 0 )
                                    {
                                        Point size = new Point();
                                        android.view.Display display = CustomDrawView.this.getDisplay();
                                        display.getSize( size );
                                        EditText editView = (EditText)dlg.findViewById(R.id.textView_width);
                                        editView.setText( "" + size.x );
                                        EditText editView_t = (EditText)dlg.findViewById(R.id.textView_height);
                                        editView_t.setText( "" + size.y );
                                    }
                                    if( i == 1 )
                                    {

                                        if (ContextCompat.checkSelfPermission(m_view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            // 권한이 없는 경우
                                            ActivityCompat.requestPermissions(m_act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        }
                                        else {
                                            Intent intent = new Intent(Intent.ACTION_PICK);
                                            intent.setType("image/*");
                                            m_act.startActivityForResult(intent, 109);
                                        }
                                    }
                                }
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            Spinner spinner1 = (Spinner)dlg.findViewById(R.id.spinnerPaperType);
                            String[] list1 = {getString(R.string.standard), getString(R.string.WaterOil), getString(R.string.water), "\u6cb9\u753b\u68d2", "\u6cb9\u753b\u68d2\uff08\u6d4b\u8bd5)"};
                            ArrayAdapter<String> sprAdapter1 = new ArrayAdapter<String>(CustomDrawView.this.getContext(), R.layout.support_simple_spinner_dropdown_item, list1);
                            spinner1.setAdapter(sprAdapter1);
                            spinner1.setSelection(0);
                            spinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                                    m_paperType = i;
                                }
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            ImageButton btn4 = (ImageButton)dlg.findViewById(R.id.buttonPaper);
                            btn4.setScaleType(ImageView.ScaleType.CENTER);
                            btn4.setBackgroundColor(Color.WHITE);
                            btn4.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    m_view.getImages( m_view.m_act, btn4, "paper");
                                }
                            });

                            Button btn5 = (Button)dlg.findViewById(R.id.buttonCopy);
                            btn5.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bitmap bmp = BitmapFactory.decodeFile(m_view.m_filePath);
                                    int n = 0;
                                    m_view.m_filePath = "file" + (int)(Math.random()*100000000);
                                    while( true )
                                    {
                                        File file_t = new File(getFilesDir(), m_view.m_filePath + ".image");
                                        n++;
                                        if( file_t.exists() )
                                        {
                                            m_view.m_filePath = "file" + (int)(Math.random()*100000000);
                                        }
                                        else
                                            break;
                                        if( n >= 100 ) break;
                                    }
                                    if( n > 195 ) return;
                                    Log.d("file", "" + m_view.m_filePath );
                                    EditText edit = (EditText)dlg.findViewById(R.id.textView_width);
                                    // An empty or non-numeric field keeps the current size.
                                    try {
                                        m_view.m_width = (float)Integer.parseInt(edit.getText().toString());
                                        edit = (EditText)dlg.findViewById(R.id.textView_height);
                                        m_view.m_height = (float)Integer.parseInt(edit.getText().toString());
                                    } catch (NumberFormatException e) {
                                    }
                                    if( m_view.m_paperGrain.length() <= 0 ) m_view.m_paperGrain = "water0.jpeg";
                                    if( bmp != null ) m_view.m_width = bmp.getWidth();
                                    if( bmp != null ) m_view.m_height = bmp.getHeight();

                                    Message msg = new Message();
                                    msg.what = 15;
                                    msg.obj = null;
                                    if (m_view.m_hander != null) m_view.m_hander.sendMessage(msg);
                                    msg = new Message();
                                    msg.what = 26;
                                    msg.obj = null;
                                    if (m_view.m_hander != null) m_view.m_hander.sendMessage(msg);
                                    msg = new Message();
                                    msg.what = 167;
                                    msg.obj = null;
                                    if (m_view.m_hander != null) m_view.m_hander.sendMessage(msg);
                                    msg = new Message();
                                    msg.what = 30;
                                    msg.obj = bmp;
                                    if (m_view.m_hander != null) m_view.m_hander.sendMessage(msg);
                                    msg = new Message();
                                    msg.what = 27;
                                    msg.obj = null;
                                    if (m_view.m_hander != null) m_view.m_hander.sendMessage(msg);
                                    msg = new Message();
                                    msg.what = 20;
                                    msg.obj = null;
                                    if (m_view.m_hander != null) m_view.m_hander.sendMessage(msg);
                                    m_frame.removeView( l_t );
                                }
                            });
                        }
                    });

                    GridLayout il = (GridLayout)l_t.findViewById(R.id.imageList);
                    il.setColumnCount(5);
                    il.setOrientation(GridLayout.HORIZONTAL);
                    showImages(l_t);
                }
            }
        }
    }
}
