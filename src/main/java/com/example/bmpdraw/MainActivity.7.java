package com.example.bmpdraw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MainActivity extends Activity {

    /**
     * A SurfaceView that holds EGL handles and drives its drawing by posting numbered messages to
     * m_hander.
     */
    public class CustomDrawView extends SurfaceView implements SurfaceHolder.Callback
    {

        /**
         * Opens an overlay of the m_view size over m_frame for picking an image for c_button. Grid
         * order: assets in c_folder, then a blank "none" button, then stored files. Every pick
         * removes the overlay.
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
                    // Without write permission this only asks for it and returns. The user has to
                    // tap again once it is granted.
                    if(permission !=  PackageManager.PERMISSION_GRANTED) {
                        // 没有写的权限，去申请写的权限，会弹出对话框
                        ActivityCompat.requestPermissions(c_act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        return;
                    }

                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    // 105 is the request code the picked image comes back with.
                    startActivityForResult(i, 105);
                }
            });

            ArrayList<File> files = new ArrayList();

            final GridLayout lineLayout;
            lineLayout = (GridLayout)l_t.findViewById(R.id.imageList);
            // Cells are m_view.getWidth()/5 wide and square, to fill these 5 columns: 1080 px
            // gives 216 px cells. If m_view has no width yet, cells are 0.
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
                    imagebutton.setImageBitmap(bm);
                    lineLayout.addView(imagebutton, llp);
                    Log.d("files ", filepath);
                    // Consuming the long press means asset images cannot be deleted.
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
                            // The grain name is stored before 167, 27 and 20 are posted, and the
                            // handler delivers them in that order.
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
                                // The preview is always read from the paper asset folder,
                                // whichever folder listed the image. On failure bm stays null and
                                // c_button is cleared.
                                InputStream in = getAssets().open("paper/" + filepath);
                                bm = BitmapFactory.decodeStream(in);
                            }
                            catch(IOException e) {
                                Log.d("zip: ", e.toString());
                            }

                            c_button.setImageBitmap(bm);
                            // Only the paper button uses CENTER; picking a stored file or "none"
                            // sets FIT_CENTER instead.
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


            // images/ is made first so the mkdir for images/<c_folder>/ has a parent.
            File dir = new File(getFilesDir() + "/images/");
            if (!dir.exists()) {
                dir.mkdir();
            }
            // listFiles gives null when the directory is absent or can't be read, so that case
            // adds nothing.
            File[] paperList = dir.listFiles();
            if(paperList != null) {
                for (File file : paperList) {
                    if (!file.isDirectory()) {
                        // A name matches if it contains png, PNG, jpeg or JPEG anywhere, not only
                        // as its extension. A name with only jpg is left out.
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

            // The external images/ folder is listed too. Its files go into the same list as the
            // internal ones.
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

            // Choosing this button clears the grain name and c_button's image.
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

                // Stored-file buttons start empty. The 337 handler of m_view gets the file and the
                // button to fill in, so this depends on m_view.m_hander being set.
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
                        // Confirming deletes the file from storage and removes only this button.
                        // The overlay stays open.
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
                        // For stored files the grain name is the bare file name, not its path.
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
                        // The full file is decoded here on the UI thread. A decode failure gives
                        // null and clears c_button.
                        c_button.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
                        m_frame.removeView(l_t);
                    }
                });
            }

        }

        /**
         * Throws if mEgl was never set. Otherwise it returns what eglSwapBuffers reports, so false
         * means the swap failed.
         */
        public boolean swapBuffers() {
            if (mEgl == null) {
                throw new RuntimeException("egl is null");
            }
            boolean sucess = mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);

            return sucess;
        }

        EGL10 mEgl;
        EGLDisplay mEglDisplay;
        EGLSurface mEglSurface;

        /**
         * Falls back to defaultValue when the attribute query fails.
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

        int canDraw = 0;
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            this.m_holder = holder;
            holder.addCallback(CustomDrawView.this);

            // canDraw is 0 only before the first surfaceCreated. A recreated surface only sends
            // 260 and 20 and keeps the m_mapRect computed the first time.
            if(canDraw == 1) {
                Message msg;
                msg = new Message();
                msg.what = 260;
                Object dp = new DrawPoint();
                ((DrawPoint)dp).x = 0;
                ((DrawPoint)dp).y = 0;
                ((DrawPoint)dp).p = 0;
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

                // m_mapRect holds four (x, y) corners in order: bottom-left, bottom-right,
                // top-right, top-left. The longer side spans -1..1 and the shorter side starts at
                // -1, so one pixel gets the same size on both axes.
                m_mapRect = new float[8];
                if(getWidth() >= getHeight()) {
                    // The cast to float comes first so the ratio isn't cut to 0 by integer
                    // division. In landscape both axes share the scale 2/width: at 1920x1080, rt =
                    // 1080/1920*2 = 1.125.
                    float rt = (float)getHeight() / getWidth() * 2;
                    // m_width and m_height were just set from getWidth/getHeight, so newHeight
                    // always equals rt here. The quad then runs from y = -1 to rt - 1, which is
                    // 0.125 at 1920x1080.
                    float newHeight = m_height / m_width * 2;
                    // This test always holds inside the landscape branch, and both arms write the
                    // same values.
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
                    // In portrait both axes share the scale 2/height: at 1080x1920, rt = 1.125, so
                    // x runs from -1 to 0.125.
                    float rt = (float)getWidth() / (float)getHeight() * 2;
                    // This product is (h/w)*(w/h)*2, so newWidth is always 2 and y spans the full
                    // -1..1.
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

                // The start-up messages go to one handler, which delivers them in the order sent:
                // 7, 26, 30, 167, 27, 20, 21, 17. load and drawIcon run on this thread right after
                // they are queued, not after they are handled.
                Message msg;
                msg = new Message();
                msg.what = 7;
                Object dp = new DrawPoint();
                ((DrawPoint)dp).x = 0;
                ((DrawPoint)dp).y = 0;
                ((DrawPoint)dp).p = 0;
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

                // The UI handler is made only once, so a later pass never replaces it.
                if(m_ui_hander == null)
                    m_ui_hander = new uihandler();
                load(m_infoPath, 0);
                if(m_viewType == 1)
                    drawIcon(null);
            }
        }

        public String m_paperGrain;

        float m_width;
        float m_height;
        float[] m_mapRect;

        private SurfaceHolder m_holder;

        public Handler m_hander;
        public Handler m_ui_hander;
        String m_infoPath;

        public int m_viewType; //1, app 里的icon缩略图显示

        /**
         * Writes a zip with two STORED entries, info.dat and QuickLook/Thumbnail.png. Each source
         * file is read whole into memory first.
         */
        public void zip(String folderPath, String srcPath){
            try {
                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(srcPath));
                byte[] buffer = new byte[3000];
                ByteArrayOutputStream baos;
                InputStream is;
                ZipEntry entry;

                entry = new ZipEntry("info.dat");
                baos = new ByteArrayOutputStream();
                // If info.dat is missing or unreadable, the error is logged and an empty info.dat
                // entry is still written.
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
                    e.toString();
                    Log.d("zip: ", e.toString());
                }
                catch (IOException e){
                    e.toString();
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
                // A missing thumbnail is ignored silently and gives a zero-length entry.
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

                // Same rule as for info.dat: size, method and CRC must all be set before
                // putNextEntry.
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
    }

    CustomDrawView m_view;

    RelativeLayout m_frame;

}
