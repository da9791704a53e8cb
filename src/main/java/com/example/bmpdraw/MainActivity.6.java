package com.example.bmpdraw;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MainActivity extends Activity {

    RelativeLayout m_frame;


    TextView m_textView;
    CustomDrawView m_view;
    View m_dlg = null;

    public class CustomDrawView
            extends SurfaceView
            implements SurfaceHolder.Callback {

        public Handler  m_hander ;


        public ArrayList<DrawPoint> m_linePoints;

        public float m_xBak;
        public float m_yBak;

        public float m_xBakDraw;
        public float m_yBakDraw;


        float[] m_mat;
        float[] m_mousePosBak;
        float[] m_mousePos;

        public int m_viewType;
        public int m_toolsType;

        public int m_cancelDraw;

        public int m_backButton;


        public int m_color;
        public float[] m_otherColorDouble;
        ColorPicker m_colorPicker;

        public PosBar m_bar_s;
        String m_infoPath;
        int m_usePicture;



        float[] m_mapRect;
        float m_width;


        /**
         * Two fingers rotate, zoom and pan the map, then post message 20. One pointer is converted
         * to map coordinates and posts 1 on down, 6 on move and 5 on up.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {

            Point screensize = new Point();

            screensize.x = this.getWidth();
            screensize.y = this.getHeight();

            int maxScreenSize = screensize.x ;
            if(screensize.y > screensize.x ) maxScreenSize = screensize.y;

            // A two-finger press starts a tap counter at 1, and every two-finger move adds 1. On
            // release with a value of 1 to 9, the gesture counts as a tap, which allows up to 8
            // moves. getAction() is compared unmasked, so the pointer-index bits must match the
            // constant.
            if(event.getPointerCount() == 2 && (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN))
            {
                m_backButton = 1;
            }

            if(event.getAction() == MotionEvent.ACTION_POINTER_UP   && event.getPointerCount() == 2)
            {
                if(m_backButton > 0 && m_backButton < 10)
                {


                        // A two-finger tap sets the cancel flag and posts message 150. Returning
                        // here skips the transform code.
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



            // Lifting a finger clears the baseline, so the next two-finger move starts fresh
            // instead of jumping.
            if(event.getAction() == MotionEvent.ACTION_POINTER_UP ||
                    event.getAction() == MotionEvent.ACTION_UP)
            {
                m_mousePosBak[0] = 0;
                m_mousePosBak[1]  = 0;
                m_mousePosBak[2]  = 0;
                m_mousePosBak[3]  = 0;

                if(event.getAction() == MotionEvent.ACTION_POINTER_UP) return false;
            }
            if(event.getPointerCount() == 2)
            {
                // A zero x in the saved positions means there is no previous two-finger sample.
                // The first event only records a baseline, so a finger exactly at x = 0 also reads
                // as no sample.
                if(m_mousePosBak[0]  == 0) {
                    m_mousePosBak[0] = (int) event.getX(0);
                    m_mousePosBak[1] = (int) event.getY(0);

                    m_mousePosBak[2] = (int) event.getX(1);
                    m_mousePosBak[3] = (int) event.getY(1);
                    return  true ;
                }


                // While both of these stay negative, the single-pointer path returns at the check
                // below, before any up or move message is posted.
                m_xBakDraw = -1;
                m_yBakDraw = -1;

                 m_mousePos[0] = (int) event.getX(0);
                m_mousePos[1] = (int) event.getY(0);

                m_mousePos[2] = (int) event.getX(1);
                m_mousePos[3] = (int) event.getY(1);

                float m_len0 = getLineLen(m_mousePosBak[0],m_mousePosBak[1],m_mousePosBak[2],m_mousePosBak[3]);
                float m_len1 = getLineLen(m_mousePos[0],m_mousePos[1],m_mousePos[2],m_mousePos[3]);

                float m_rot0 =  getRotate(m_mousePosBak[0],m_mousePosBak[1],m_mousePosBak[2],m_mousePosBak[3]);
                float m_rot1 =  getRotate(m_mousePos[0],m_mousePos[1],m_mousePos[2],m_mousePos[3]);

                // A zero starting distance falls back to the current distance, so the scale ratio
                // becomes 1 instead of dividing by zero.
                if(m_len0 <= 0) m_len0 = m_len1;

                 if(event.getAction() == MotionEvent.ACTION_MOVE ) m_backButton++;

                    // The pivot is the midpoint of the two fingers. The matrix is built by moving
                    // the pivot to the origin, rotating by the angle change, scaling by the change
                    // in finger distance, and moving back, each pre-multiplied into m_mat. The pan
                    // is post-multiplied afterwards.
                    float[] m = m_mat.clone();
                    Point mp = getLinePos(m_rot1 ,m_len1 / 2);

                    final float xx = (m_mousePos[0] + mp.x) /maxScreenSize * 2 - 1;
                    final float yy = (m_mousePos[1] + mp.y) /maxScreenSize * 2 - 1;

                    Matrix.setIdentityM(m, 0);
                    Matrix.translateM(m, 0, xx * -1, yy * -1, 0);
                    Matrix.multiplyMM(m_mat, 0, m, 0, m_mat, 0);



                    Matrix.setIdentityM(m, 0);
                    Matrix.rotateM(m, 0, (m_rot1 - m_rot0) * -1, 0, 0, 1.0f);
                      Matrix.multiplyMM(m_mat, 0, m, 0, m_mat, 0);

                     Matrix.setIdentityM(m, 0);
                      Matrix.scaleM(m, 0, (float) m_len1 / (float) m_len0,  (float) m_len1 / (float) m_len0,1 );
                     Matrix.multiplyMM(m_mat, 0, m, 0, m_mat, 0);

                     Matrix.setIdentityM(m, 0);
                     Matrix.translateM(m, 0, xx ,yy, 0);
                    Matrix.multiplyMM(m_mat, 0, m, 0, m_mat, 0);

                    Matrix.setIdentityM(m, 0);
                    Matrix.translateM(m, 0,
                            ((float)(m_mousePos[0] - m_mousePosBak[0])) / screensize.x * 2 ,
                            (  ((float)m_mousePos[1] - m_mousePosBak[1])) / screensize.y * -2 ,

                            0);
                    Matrix.multiplyMM(m_mat, 0, m_mat, 0, m, 0);



                // Apply the same rotation, scale and pan to the corners of the map rectangle
                for(int i = 0 ; i < 8; i+= 2) {
                    DrawPoint mpp = getLinePosFloat(getRotate(xx, yy,
                            m_mapRect[i + 0], m_mapRect[i + 1]) - (m_rot1 - m_rot0), getLineLen(xx, yy,
                            m_mapRect[i + 0], m_mapRect[i + 1]) * (m_len1 / m_len0));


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

                // The current positions become the baseline, so every move applies only the change
                // since the previous event.
                m_mousePosBak[0] = m_mousePos[0];
                m_mousePosBak[1] = m_mousePos[1];
                m_mousePosBak[2] = m_mousePos[2];
                m_mousePosBak[3] = m_mousePos[3];
                return false;

            }

            DrawPoint point = new DrawPoint();

            point.x = (int) event.getX();
            // Y is flipped so the origin is at the bottom-left.
            point.y = screensize.y - (int) event.getY();
            // Only non-finger tools report pressure; fingers get -1. Once such a tool is seen,
            // m_toolsType stays 1 and finger touches no longer post draw messages.
            if(event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) {
                point.p = event.getPressure() ;
            }
            else point.p = -1;

            if( event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) m_toolsType = 1;

            // Both axes are divided by the larger screen side so the aspect ratio is kept. For
            // example, with a 1080-pixel long side, x = 540 maps to 540/1080*2-1 = 0.
            point.x = (point.x / (float)maxScreenSize) * 2 - 1;
            point.y = (point.y / (float)maxScreenSize) * 2 - 1;


            // Together with the +1 inside the length and angle calls, this makes the point
            // relative to map corner 0. The rotation by -ro then undoes the map's own angle, taken
            // from its corner 0 to corner 1 edge.
            point.x -= m_mapRect[0] + 1;
            point.y -= m_mapRect[1] + 1;


            float lo = getLineLen(m_mapRect[0],m_mapRect[1],m_mapRect[2],m_mapRect[3]);
            float ro = getRotate(m_mapRect[0],m_mapRect[1],m_mapRect[2],m_mapRect[3]);
            float ptLen = getLineLen(0,0,point.x  + 1,point.y  + 1);

           float pr = getRotate(0,0,point.x  + 1,point.y  + 1) - ro;

           // The zoom factor is the map's top edge length in normalized units divided by m_width
           // in the same units. getLinePos returns whole numbers, so the length is multiplied by
           // 100000 to keep five decimal places and divided back below. For example, 0.123456
           // becomes 12345, then 0.12345.
           Point pmp = getLinePos(pr,ptLen * 100000 / ( lo / (m_width / maxScreenSize * 2)));

            point.x = ((pmp.x / 100000.0f ) -1) ;
            point.y = ((pmp.y / 100000.0f ) -1) ;

            // The -1 and +1 cancel, so the result is the unrotated, unzoomed offset from the map
            // corner, scaled by maxScreenSize/2.
            point.x = (point.x + 1) / 2 * maxScreenSize;
            point.y = (point.y + 1) / 2 * maxScreenSize;

            // A press first closes any open overlay and consumes the event. In order these are the
            // colour picker, the layers panel and m_dlg. A stroke starts only when none is open.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {


                if(m_view.m_colorPicker != null) {
                    // Picker id 0 sets the stroke colour and posts 21. Id 2 stores red, green,
                    // blue and alpha, each 0 to 255.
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
                   if(event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER || m_toolsType == 0) m_hander.sendMessage(message);
               }



                // Each press begins a new stroke list seeded with the press point.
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
            // Brush radius in pixels is drawSize*170*pressure+10. For example, 0.5 and full
            // pressure give 95.
            if(m_bar_s != null) drawSize =m_bar_s.m_pos;          int im = (int) (drawSize * 170 * event.getPressure())+ 10;
            new Rect((int) x - im, (int) y - im, (int) x + im, (int) y + im);




            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    if(this.m_viewType == 1 && m_textView != null)
                    {
                        m_textView.setText("" + event.getPressure());

                    }


                    float len = getLineLen(m_xBak,m_yBak,x,y);

                    // Moves under 2 pixels from the last accepted point are dropped. m_xBak and
                    // m_yBak track accepted points, not every event.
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
         * Returns the direction from (x,y) to (x1,y1) in degrees, 0 up to below 360,
         * counterclockwise. asin gives -90 to 90, and the quadrant fixes below unfold it. For
         * example, dx=-1, dy=1 gives 135 and dx=1, dy=-1 gives 315. A zero-length vector gives 0.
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
            else  sa = Math.asin(dy / dl) / 3.141592502593994 * 180 ;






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

        private float getLineLen(double x,double y,double x1,double y1)
        {
            double dx = x1 - x;
            double dy = y1 - y;
            double dl = Math.sqrt(dx * dx + dy * dy);

            return (float)dl ;
        }

        private float dp_px(float dp) {
            // 1.将dp转化为px
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Adding 0.5 makes a later truncation round to the nearest pixel.
            return dp * dm.density + 0.5f;

        }


        /**
         * Children are removed before their parent, because File.delete does not remove a
         * non-empty directory.
         */
        public void deleteFolder(String folderPath) {
            File file = new File(folderPath);
            if (!file.isDirectory()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        String chimp2 = file2.getPath();
                        deleteFolder(chimp2);  // Delete Child-Folder
                    } else {
                        file2.delete();
                    }
                }
                file.delete(); // Delete Parent-Folder
            }
        }

        /**
         * Subdirectories are copied recursively in 1024-byte chunks. An IOException is logged and
         * copying moves on to the next file.
         */
        public void copyFolder(String inFolder, String outFolder) {
            File file = new File(inFolder);

            File dir = new File(outFolder);
            dir.mkdir();
            final File dest = new File(outFolder);
            dest.mkdirs();
            if (!file.isDirectory()) {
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
                            String filesDir = Objects.toString(getFilesDir());

                            String data = m_view.m_infoPath;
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
         * Polar to integer offset. Each component is truncated toward zero, so callers scale
         * lengths up first.
         */
        private Point getLinePos(double angle,double len)
        {
            if(angle == 0) return  new Point((int)len,0);
            if(angle == 90)  return  new Point(0,(int)len);
            if(angle == 270) return  new  Point(0,(int)len * -1);
            if(angle == 180) return  new  Point((int)len,0);

            double asin = (angle / 180) * 3.141592502593994;
            int xx = (int) ( len *  Math.cos(asin));
            int yy =  (int) ( len *  Math.sin(asin));

            if(angle > 0 && angle < 90) return  new Point(xx,yy);
            if(angle > 90 && angle < 180) return  new Point(xx,yy);
            if(angle > 180 && angle < 270) return  new Point(xx,yy);
            if(angle > 270 && angle < 360) return  new Point(xx,yy);

            return  new Point(xx,yy);

        }

        /**
         * Same conversion as getLinePos but keeps float precision.
         */
        private DrawPoint getLinePosFloat(double angle,double len)
        {
            DrawPoint p = new DrawPoint();

            if(angle == 0) {p.x =(float) len;p.y = 0;return  p;}
            if(angle == 90)  {p.x =0;p.y = (float) len;return  p;}
            if(angle == 270) {p.x =0;p.y = (float) len * -1;return  p;}
            if(angle == 180) {p.x =(float) len;p.y = 0;return  p;}


            double asin = (angle / 180) * 3.141592502593994;
            float xx = (float) ( len *  Math.cos(asin));
            float yy =  (float) ( len *  Math.sin(asin));

            p.x =xx;p.y =yy;
            return p;

        }

        /**
         * Returns 0 when the shader cannot be created or fails to compile. A failed shader is
         * deleted after its log is written, so callers must check for 0.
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
            if (compiled[0] == 0)
            {
                String info = GLES30.glGetShaderInfoLog(shader);
                Log.e("load: ", info );
                String infoB = GLES30.glGetShaderInfoLog(shader);
                GLES30.glDeleteShader(shader);
                shader = 0;
            }
            return shader;
        }



        /**
         * Picks the first config with at least 8 bits each of depth and stencil and exactly 8 bits
         * per colour channel. Returns null if none matches.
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

    }

}
