package com.example.bmpdraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    CustomDrawView m_view;
    ToolClass m_tool;
    RelativeLayout m_frame;
    ArrayList<ToolClass> m_toolsList;

    /*
     * Fills c_list with one entry per folder under the library path and wires
     * each entry's tap and long-press actions. Returns the index of the entry
     * matching the current info path, or -1 if none matches.
     */
    public int showList(String m_path,RelativeLayout c_layout,LinearLayout c_list,ToolClass c_tool) {

        // Set first, because the copy and export actions read m_view.m_path later.
        m_view.m_path=m_path;

        // Paths shorter than the library root fall back to it, so listing never climbs above
        // files/lib; for example, the bare files directory is reset to files/lib.
        if(m_view.m_path.length()<(getFilesDir()+"/lib").length()){
            m_view.m_path=getFilesDir()+"/lib";
        }

        File f=new File(m_view.m_path);
        File[] files=f.listFiles();

        ArrayList<ToolClass> toolList=new ArrayList<ToolClass>();
        m_tool=c_tool;

        c_list.removeAllViews();

        // An empty or unreadable folder shows an error dialog and returns -1.
        if(files == null || files.length <=0){
            AlertDialog.Builder builder = new AlertDialog.Builder(m_view.getContext());
            builder.setTitle("Error Code: 501, Please send the code to support@mail.example");
            builder.setNegativeButton(R.string.cancel,null);
            builder.create().show();
        }

        int newAddedFileSelected=-1;
        if(files != null && files.length >0) {
            int num = 0;
            for (File file : files) {
                if (file.isDirectory()){

                    String name="";
                    String note="";
                    File info=new File(file.getPath()+"/info.dat");
                    try {

                        FileInputStream inputStream = new FileInputStream(info);
                        // Only one read of up to 6000 bytes is made, so a longer info.dat is cut
                        // off. The JSON parse then fails, and the entry falls back to the folder
                        // name.
                        byte[] laBuffer=new byte[6000];

                        for(int i=0;i<6000;i++)laBuffer[i]=0;
                        int length=inputStream.read(laBuffer);

                        inputStream.close();

                        // An empty info.dat drops the folder from the list entirely. A missing one
                        // throws, is caught, and the folder is still listed.
                        if(length<=0){
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_view.getContext());
                            builder.setTitle("Error Code: 500, Please send the code to support@mail.example");
                            builder.setNegativeButton(R.string.cancel,null);
                            builder.create().show();

                            continue;
                        }

                        // Decoded with the platform default charset.
                        String jsonStr = new String(laBuffer,0,length);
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
                    if (new File(file.getPath() + "/QuickLook/Thumbnail.png").exists()) {
                        toolB.setImageBitmap(BitmapFactory.decodeFile(file.getPath() + "/QuickLook/Thumbnail.png"));
                    } else {
                        toolB.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.folder));
                    }


                    if (new File(file.getPath() + "/QuickLook/Thumbnail.png").exists()) {
                        toolB.m_type = 0;
                    } else toolB.m_type = 1;
                    // The label prefers the stored name, then the note, then the folder name.
                    if (name.length() > 0) {
                        toolB.m_id = name;
                    } else if (note.length() > 0) {
                        toolB.m_id = note;
                    } else toolB.m_id = file.getName();
                    toolB.m_path = file.getName();

                    String libPath=file.getPath();
                    String polPath=getFilesDir().getPath()+"/lib/";

                    // libPath becomes the path relative to files/lib/; for example, files/lib/a/b
                    // gives "a/b". A folder whose path is shorter is skipped before any view is
                    // added.
                    if(libPath.length()<polPath.length())continue;
                    libPath=libPath.substring(polPath.length());

                    if (m_view.m_infoPath != null && m_view.m_infoPath.equals(libPath))
                        toolB.setBackgroundColor(Color.argb(255, 200, 200, 200));
                    else toolB.setBackgroundColor(Color.BLACK);


                    if (m_view.m_infoPath != null && m_view.m_infoPath.equals(libPath)) {
                        toolB.m_t = 1;
                    } else toolB.m_t = 0;

                    // num counts only folders actually added, so the returned index matches the
                    // child position in c_list.
                    if (m_view.m_infoPath != null && m_view.m_infoPath.equals(libPath)) {
                        newAddedFileSelected = num;
                    }

                    // A note is set only when a thumbnail exists without info.dat and Shape.png
                    // and Grain.png are not both present.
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
                            builder.setItems(new String[]{getString(R.string.copy),getString(R.string.Export),getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == 0) {
                                        String from = file.getPath();

                                        // The copy gets a random numeric folder name made by
                                        // joining two integers. After 500 collisions the last
                                        // candidate is used as it is.
                                        int p1 = (int) (Math.random() * 100000000);
                                        int p2 = (int) (Math.random() * 100000000);
                                        String to = "" + p1 + p2;

                                        for (int attempt = 0; attempt < 500; attempt++) {
                                            if (new File(m_view.m_path + "/" + to).exists()) {
                                                p1 = (int) (Math.random() * 100000000);
                                                p2 = (int) (Math.random() * 100000000);
                                                to = "" + p1 + p2;
                                            } else break;
                                        }

                                        String to_folder=m_view.m_path;
                                        String lib_path=getFilesDir().getPath()+"/lib/";
                                        // Subfolder relative to files/lib/; it is empty at the
                                        // root, which gives a path with a doubled slash.
                                        to_folder=(to_folder.length()>lib_path.length())?to_folder.substring(lib_path.length()):"";

                                        m_view.copyFolder(from,getFilesDir()+"/lib/"+to_folder+"/"+to);
                                        // The list is rebuilt in a fresh ScrollView inside
                                        // button6, so the copy appears next to its source.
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
                                        // When permission is missing, this tap only requests it
                                        // and exports nothing, so the user must choose Export
                                        // again.
                                        if (ContextCompat.checkSelfPermission(m_view.getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(m_view.m_act, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                                        } else {
                                            String result=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+file.getName();
                                            // The suffix is added only when ".brush" appears
                                            // nowhere in the path.
                                            if(result.indexOf(".brush")<0)result+=".brush";
                                            m_view.zip(file.getPath(),result);
                                        }
                                    }

                                    if (i == 2) {
                                        // The contents are removed first, since File.delete only
                                        // removes an empty directory.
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

                    ToolView finalToolB = toolB;
                    toolB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            m_view.m_toolView = (ToolView) view;

                            // The folder path relative to files/lib/, in the same form as
                            // ToolClass.info.
                            String dat_name = file.getPath().substring((getFilesDir().getPath() + "/lib/").length());

                            // A folder with neither a thumbnail nor info.dat counts as a
                            // subfolder. Tapping it replaces this list with that folder's
                            // contents.
                            if (new File(file.getPath() + "/QuickLook/Thumbnail.png").exists() == false && new File(file.getPath() + "/info.dat").exists() == false) {
                                for(ToolClass tt:toolList){
                                    c_list.removeView(tt.button);
                                }

                                showList(file.getPath(), c_layout, c_list, c_tool);
                                return;
                            }

                            // Tapping the already selected entry opens the dialog instead of
                            // reloading.
                            if (c_tool.info.equals(dat_name)) {
                                showDlg(c_layout, "", m_view.m_infoPath);
                                return;
                            } else c_tool.info = dat_name;


                            // Only the tapped button is highlighted, and every other listed entry
                            // is reset to black.
                            for(ToolClass tt:toolList){

                                boolean selected=tt.info.equals(dat_name);
                                if (selected) {
                                    finalToolB.setBackgroundColor(Color.argb(255, 200, 200, 200));
                                } else tt.button.setBackgroundColor(Color.BLACK);
                                if (selected) {
                                    finalToolB.m_t = 1;
                                } else ((ToolView)tt.button).m_t = 0;
                            }

                            // The tool is loaded before the selection is saved, so the saved file
                            // reflects the current choice.
                            m_view.load(c_tool.info,0);

                            try {
                                File file = new File(MainActivity.this.getFilesDir() + "/info.dat");
                                FileOutputStream stream = new FileOutputStream(file);
                                JSONObject obj = new JSONObject();

                                // m_toolsList must hold at least five entries, because entries 2
                                // to 4 are saved as tool0 to tool2 on every selection change.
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

        return newAddedFileSelected;
    }

}
