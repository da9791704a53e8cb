package com.example.bmpdraw;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {

    CustomDrawView m_view;
    ToolClass m_tool;
    ArrayList<ToolClass> m_toolsList;
    ImageButton m_colorView;
    RelativeLayout m_frame;

    public class CustomDrawView extends SurfaceView implements SurfaceHolder.Callback {

        int m_mapColor;
        public int m_color;
        Bitmap m_colorTemp;
        int m_usePicture;
        float m_width;
        float m_height;
        public ArrayList<LayerClass> m_layers;
        public int m_curLayer;
        public LinearLayout m_layersLayout;
        public Handler m_hander;
        public LayerView m_layerView;
        public String m_paperGrain;
        public int m_paperType;
        public String m_path;
        public String m_filePath;
        public ToolView m_toolView;
        Activity m_act;
        /**
         * Dispatches on msg.what. Each value is checked independently, and a return inside one
         * case ends handling of the whole message.
         */
        class uihandler extends Handler {
            @Override
            public void handleMessage(Message msg) {

                if( msg.what == 15 )
                {
                    // Old rows are cleared first so a rebuild does not append duplicates.
                    if( m_layersLayout != null ) m_layersLayout.removeAllViews();
                    for( int i = 0; i < m_layers.size(); i++ )
                    {
                        // This return leaves the whole handler, so the m_layerView reassignment
                        // below is skipped as well.
                        if( m_layersLayout == null ) return;
                        FrameLayout fm = new FrameLayout( m_layersLayout.getContext() );
                        fm.setBackgroundColor(Color.WHITE);
                        LayerView lo = new LayerView( m_layersLayout.getContext() );
                        // Rows are added top-down but layers are stored bottom-up, so display row
                        // i shows layer size - i - 1. With 3 layers, row 0 shows layer 2 and row 2
                        // shows layer 0. The selected flag uses the same mapping.
                        if( m_layers.size() - i - 1 == m_curLayer )
                            lo.m_sel = true;
                        else
                            lo.m_sel = false;
                        LinearLayout.LayoutParams cf = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                        cf.width = 350;
                        // The thumbnail keeps the canvas aspect ratio at a fixed width of 350 px.
                        // For a 1080 x 1920 canvas: 350 * (1920 / 1080) ≈ 622 px high.
                        cf.height = (int)( 350 * (m_height / m_width) );
                        // The layer keeps its row view so that click handling and later bitmap
                        // updates (message 7) can find it.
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
                                    // Layers are matched to the clicked view by reference, through
                                    // the view stored in each layer during the rebuild. Here i
                                    // indexes m_layers directly, not the display row, so
                                    // m_curLayer ends up as a storage index.
                                    if( m_layers.get(i).button == v )
                                    {
                                        LayerView lo = (LayerView) v;
                                        // Clicking a row that is already selected toggles the edit
                                        // panel: it is removed if shown, otherwise inflated.
                                        // Either way, selection is not changed on the removal path
                                        // because of the return.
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
                                                // The margin is in raw pixels, while the width and
                                                // height above are converted from dp.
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
                                                btn.setBackgroundColor(0);
                                                btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                btn.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Delete sends 74, then the list is rebuilt and the
                                                        // panel closed. Copy (70) and clear (71) keep the
                                                        // panel open; blend (72) closes it.
                                                        Message msg = new Message();
                                                        msg.what = 74;
                                                        msg.obj = null;
                                                        if (m_hander != null) m_hander.sendMessage(msg);

                                                        relistLayer();
                                                        m_frame.removeView( ll );
                                                    }
                                                });
                                                ImageButton btn1 = (ImageButton)ll.findViewById(R.id.buttonDown);
                                                btn1.setBackgroundColor(0);
                                                btn1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                btn1.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        // Swaps the current layer with the one below it.
                                                        // Layer 0 has nothing below, so it is left alone.
                                                        // m_curLayer follows the moved layer so the
                                                        // selection stays on it.
                                                        if( m_curLayer <= 0 ) return;
                                                        LayerClass lc = m_layers.get(m_curLayer - 1);
                                                        m_layers.set( m_curLayer - 1, m_layers.get(m_curLayer) );
                                                        m_layers.set( m_curLayer, lc );
                                                        m_curLayer -= 1;
                                                        relistLayer();
                                                    }
                                                });
                                                ImageButton btn2 = (ImageButton)ll.findViewById(R.id.buttonUp);
                                                btn2.setBackgroundColor(0);
                                                btn2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                btn2.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        // The top layer (index size - 1) cannot move up.
                                                        // With fewer than two layers this always returns.
                                                        if( m_curLayer > m_layers.size() - 2 ) return;
                                                        LayerClass lc = m_layers.get(m_curLayer + 1);
                                                        m_layers.set( m_curLayer + 1, m_layers.get(m_curLayer) );
                                                        m_layers.set( m_curLayer, lc );
                                                        m_curLayer += 1;
                                                        relistLayer();
                                                    }
                                                });
                                                ImageButton btn5 = (ImageButton)ll.findViewById(R.id.buttonCopy);
                                                btn5.setBackgroundColor(0);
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
                                                btn6.setBackgroundColor(0);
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
                                                btn7.setBackgroundColor(0);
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
                                                // Layer opacity t (0..1) maps onto progress 0..100,
                                                // e.g. t = 0.35 gives 35. The progress is set before
                                                // the listener is attached, so this initial value
                                                // sends no messages.
                                                sb.setProgress((int)(layer.t*100));
                                                sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                    @Override
                                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                        // The reverse mapping: progress 35 gives t = 0.35.
                                                        // Message 27 is sent before 20 every time the bar
                                                        // moves.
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
                                        // The selection highlight moves from the previous view to
                                        // the clicked one. The previous view is redrawn so its
                                        // highlight clears.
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
                    // m_curLayer must index an existing layer here. After a rebuild, m_layerView
                    // is pointed at the newly created view of the selected layer, because the old
                    // views are gone.
                    m_layerView = (LayerView)m_layers.get(m_curLayer).button;
                }
                if( msg.what == 7 )
                {
                    LayerClass lc = (LayerClass) msg.obj;
                    // The layer may not have a row view yet if the list was never built, so only
                    // an existing button is updated.
                    if( lc.button != null ) lc.button.setImageBitmap(lc.bmp);
                }
                if( msg.what == 27 )
                {


                    // msg.obj must be an Integer here; a null obj would fail on unboxing. The
                    // colour is stored, then 27 and 20 are forwarded with a null obj to the
                    // drawing view's handler.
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
                    // Net result by m_usePicture: 0 gives no image and an m_color background,
                    // because the white background is overwritten below. 1 gives a gray background
                    // showing m_colorTemp. Any other value gives an m_color background with the
                    // image left as it was.
                    if( m_usePicture == 0 ) m_colorView.setImageBitmap(null);
                    if( m_usePicture == 0 )
                        m_colorView.setBackgroundColor(Color.WHITE);
                    else
                        m_colorView.setBackgroundColor(Color.GRAY);
                    if( m_usePicture == 1 )
                        m_colorView.setImageBitmap(m_colorTemp);
                    else
                        m_colorView.setBackgroundColor(m_color);
                    // Requires at least two entries in m_toolsList. Their icons are reset to the
                    // stored default.
                    ToolClass tc = m_toolsList.get(0);
                    tc.button.setImageBitmap(tc.icon);
                    tc = m_toolsList.get(1);
                    tc.button.setImageBitmap(tc.icon);
                }
                if( msg.what == 5 )
                {
                    // The edit dialog's buttons are re-enabled before the obj checks, so this
                    // happens even when the message carries no view.
                    RelativeLayout ll = (RelativeLayout)m_frame.findViewById(R.id.editDlg);
                    if( ll != null && ll.findViewById(R.id.button5) != null ) {
                        ((Button) ll.findViewById(R.id.button5)).setEnabled(true);
                        ((Button) ll.findViewById(R.id.buttonSave)).setEnabled(true);
                    }
                    if( msg.obj == null ) return;
                    RelativeLayout td = (RelativeLayout)msg.obj;
                    // If the passed view is already detached, the thumbnail reload and tool list
                    // rebuild are skipped too.
                    if( td.getParent() == null ) return;
                    m_frame.removeView( td );
                    if( m_view.m_toolView != null ) {
                        // Thumbnail path is m_path/<tool path>/QuickLook/Thumbnail.png.
                        // BitmapFactory.decodeFile returns null for a missing or unreadable file,
                        // which clears the image.
                        m_view.m_toolView.setImageBitmap(BitmapFactory.decodeFile(m_view.m_path + "/" + m_view.m_toolView.m_path + "/QuickLook/Thumbnail.png"));
                    }

                    if( m_frame.findViewById(R.id.toolList) == null ) return;
                    // The tool list is rebuilt from scratch inside a fresh ScrollView each time.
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
                    // A button that has been removed from its layout is not updated, so late
                    // results for a discarded list are dropped.
                    if( button.getParent() != null )
                        button.setImageBitmap(bmp);
                }
                if( msg.what == 31 )
                {
                    RelativeLayout l_t = (RelativeLayout)getLayoutInflater().inflate(R.layout.imageslayout, null);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The overlay is sized to cover exactly the drawing view.
                    lp.width = m_view.getWidth();
                    lp.height = m_view.getHeight();
                    lp.addRule( RelativeLayout.CENTER_HORIZONTAL );
                    lp.addRule( RelativeLayout.CENTER_VERTICAL );
                    m_frame.addView( l_t, lp );
                    // Paper grain starts empty each time this screen opens. It falls back to
                    // "water0.jpeg" at creation if nothing was picked.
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
                            // Alpha 150 of 255 dims the screen behind the dialog. Tapping the mask
                            // outside the dialog closes it.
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
                                    // Item 0 fills the size fields with the display size. Item 1
                                    // needs the storage permission before opening the image
                                    // picker.
                                    if( i == 0 )
                                    {
                                        Point size = new Point();
                                        android.view.Display display = CustomDrawView.this.getDisplay();
                                        display.getSize( size );
                                        EditText editView = (EditText)dlg.findViewById(R.id.textView_width);
                                        editView.setText( "" + (int)size.x );
                                        EditText editView_t = (EditText)dlg.findViewById(R.id.textView_height);
                                        editView_t.setText( "" + (int)size.y );
                                    }
                                    if( i == 1 )
                                    {

                                        // When the permission is missing, only the request is made
                                        // and the picker is not opened on this selection.
                                        if (ContextCompat.checkSelfPermission(m_view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            // 권한이 없는 경우
                                            ActivityCompat.requestPermissions(m_act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        }
                                        else {
                                            Intent intent = new Intent(Intent.ACTION_PICK);
                                            intent.setType("image/*");
                                            // Request code 109 identifies this pick when the
                                            // result comes back to the activity.
                                            startActivityForResult(intent, 109);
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
                                    // The paper type is the position in list1, so the order of
                                    // that array defines the stored values.
                                    m_paperType = i;
                                }
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            ImageButton btn4 = (ImageButton)dlg.findViewById(R.id.buttonPaper);
                            btn4.setScaleType(ImageView.ScaleType.CENTER);
                            // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
                            btn4.setBackgroundColor(-1);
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
                                    // The current m_filePath is decoded before it is replaced with
                                    // a new name. A null result means the typed width and height
                                    // are used instead.
                                    Bitmap bmp = BitmapFactory.decodeFile(m_view.m_filePath);
                                    int n = 0;
                                    // Names are "file" plus 0..99,999,999. A new random name is
                                    // drawn while "<name>.image" exists, giving up after 100
                                    // tries.
                                    m_view.m_filePath = "file" + (int)(Math.random()*100000000);
                                    while( true )
                                    {
                                        File file_t = new File(m_view.m_filePath + ".image");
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
                                    // Integer.parseInt throws NumberFormatException on empty or
                                    // non-numeric text in either field.
                                    m_view.m_width = (float)Integer.parseInt(edit.getText().toString());
                                    edit = (EditText)dlg.findViewById(R.id.textView_height);
                                    m_view.m_height = (float)Integer.parseInt(edit.getText().toString());
                                    if( m_view.m_paperGrain.length() <= 0 ) m_view.m_paperGrain = "water0.jpeg";
                                    // A loaded picture's size overrides the typed dimensions.
                                    if( bmp != null ) m_view.m_width = bmp.getWidth();
                                    if( bmp != null ) m_view.m_height = bmp.getHeight();

                                    // These messages are queued in this order (15, 26, 167, 30
                                    // with the bitmap, 27, 20). A Handler runs messages sent with
                                    // sendMessage in the order they were sent.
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

                    ArrayList<String> images = new ArrayList<>();
                    GridLayout il = (GridLayout)l_t.findViewById(R.id.imageList);
                    // Images fill the grid row by row, five per row.
                    il.setColumnCount(5);
                    il.setOrientation(GridLayout.HORIZONTAL);
                    showImages(l_t);
                }
            }
        }
    }

}
