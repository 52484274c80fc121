/*
 * Runs a full-screen camera screen that opens the camera chosen by the stored KAM index on a
 * SurfaceView. It uses the camera's face detection to place up to three frames (ramis, ramis1,
 * ramis2) over faces, and lets the user drag up to three target squares (lauks, lauks1, lauks2). A
 * Handler drives repeating Runnables: Dara runs every 70 ms, compares frames with squares, sets
 * the beep spacing and direction that Navi plays, and counts ticks in a row with a frame fully
 * inside a square until Capture fires the shot; Sensors refreshes the tilt reading each second,
 * and Save polls for the written JPEG. Settings live in SharedPreferences, read in onCreate and
 * written back by the Cl click handlers. Before closing, the code writes APGR (0, 1, 2 or 4) to
 * the same preferences, and onResume must run to start the loops that onCreate clears.
 */
package calvetra.bogdanovs.selfiefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Foto extends Activity implements View.OnTouchListener
{
    ImageView iV;
    Button bRes, reklamas;
    ImageView iwOrient, iwAF,
    iwFaces, iwSound, iwVoice, iwZib, iwgaisma, iwVibra, iwSActiv, iwActiv,
    iwHome, iwMenu, change, iwFoto;
    private SurfaceView cameraSurface;
    private SurfaceHolder cameraSurfaceHolder;
    RelativeLayout.LayoutParams params;
    File photoFile;
    Context mContext;
    Handler handler;
    public static int apgr = 0;
    ImageView ramis, ramis1, ramis2, lauks, lauks1, lauks2;
    /**
     * ramisw and lauksw are the side lengths in pixels of the face frames and target squares;
     * onCreate replaces these starting values with screenWidth/7 and screenWidth/4. lauksX/lauksY
     * and the lauks1/lauks2 pairs are the squares' top-left margins, kept in step with the views
     * and saved when a drag ends. Kam is the camera index passed to Camera.open and also indexes
     * flash. Bilde counts the Dara ticks in a row in which a frame sat inside a square, and Virz
     * holds the direction code 1 to 4 used for the voice cue.
     */
    public int ramisw = 150, lauksw = 300, lauksX, lauksY, lauks1X, lauks1Y, lauks2X,
    lauks2Y, Kam = 0, orientacija, Bilde = 0, pagX, pagY;
    /**
     * dist is the Navi beep interval in ms, reset to dist0 (140) in onResume and recomputed by
     * Dara. M and M1 divide the screen size for button sizes. sk (50) caps how many stored size
     * entries are read per camera, and flash[Kam] is nonzero when that camera has a flash, as read
     * from FLASH1/FLASH2. face, face1 and face2 are set by face detection; bildejam becomes 1 once
     * a shot is under way, so Dara stops calling Capture.
     */
    int left, up, left1, up1, left2, up2, pw, ph, face, face1, face2, sejas, vibra, home, skana, voice = 1, T, navi = 0, dist0 = 140, dist = dist0, redzams = 0, ziba, orient, lampa,
    M = 15, M1 = 6, kustx, kusty, Cameras, bildejam, Change = 0, AF, Rw0,Rh0, ID, sAct, yes, wi0, c0,c1, hi0, wi1, hi1, Res1, Res2, sk = 50, flash[] = new int[2];
    /**
     * SVW×SVH is the size given to the preview SurfaceView and used to map face coordinates onto
     * it; SVW1×SVH1 is the camera preview size chosen in onCreate and applied in surfaceCreated.
     */
    private int SVW, SVH, SVW1, SVH1;
    float x, y, x1, y1, Displejs;
    private int screenHeight, screenWidth;
    /**
     * Preference key names for the stored preview sizes, built in onCreate as prefix plus index
     * (for example PW07). PW0/PH0 serve camera 0 and PW1/PH1 camera 1; the int arrays below hold
     * the values read, 0 where a key is missing.
     */
    final String[] PW0 = new String[sk], PW1= new String[sk], PH0= new String[sk], PH1= new String[sk];
    int[] pw0 = new int[sk], pw1= new int[sk], ph0= new int[sk], ph1= new int[sk];
    /**
     * The same scheme for the stored picture sizes (W0, H0 for camera 0 and W1, H1 for camera 1)
     * that ClRes lists in its popup.
     */
    final String[] W0 = new String[sk], W1= new String[sk], H0= new String[sk], H1= new String[sk];
    int[] w0 = new int[sk], w1= new int[sk], h0= new int[sk], h1= new int[sk];
    /**
     * runa and runa1 are one-shot gates: set false when a direction cue or the smile cue plays and
     * set true again by Runa or Runa1 2 s later, so each cue plays at most once per 2 s. auto asks
     * tryAutoFocus to play the focus cue for an automatic shot.
     */
    boolean runa = true, runa1 = true, auto = false;
    public int  Virz = 0;
    Camera.Parameters p;
    Runnable Runa, Runa1;
    int fotoSound, focusSound, smileSound, upSound, downSound, leftSound, rightSound, piSound;
    int atslegaSound,foto;
    private Camera mCamera;
    SharedPreferences sPref;
    SensorManager sensorManager;
    SensorEventListener orientListener;
    Context context = this;
    SoundPool mSoundPool;
    AssetManager assets;
    /**
     * Runnables posted on handler; those that loop repost themselves, so every stop path (Shoot,
     * Aptur, onPause) removes them by reference.
     */
    Runnable Navi, Sensors, OFF, Dara, Poga, Save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.foto);
        final Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // Sizes follow the screen width: a 1080-pixel-wide screen gives target squares of 270
        // pixels and face frames of 154 pixels.
        lauksw = screenWidth/4; ramisw = screenWidth/7;
        iV = findViewById(R.id.iV);
        bRes = findViewById(R.id.bRes);
        // The hidden menu buttons are also disabled.
        bRes.setVisibility(View.INVISIBLE);
        bRes.setEnabled(false);
        iwgaisma = findViewById(R.id.iwgaisma);
        iwgaisma.setScaleType(ImageView.ScaleType.FIT_XY);
        reklamas = findViewById(R.id.reklamas);
        reklamas.bringToFront(); 
        iwFaces = findViewById(R.id.iwFaces);
        params = (RelativeLayout.LayoutParams) iwFaces.getLayoutParams();		
        // M/2 is integer division, 15/2 = 7, so these buttons are screenWidth/7 wide and
        // screenWidth/15 high, about 154×72 on a 1080-wide screen.
        params.width = screenWidth/(M/2);
        params.height = screenWidth/M;
        iwFaces.setLayoutParams(params);
        iwFaces.setVisibility(View.INVISIBLE);
        iwFaces.setEnabled(false);
        iwOrient = findViewById(R.id.iwOrient);				
        params = (RelativeLayout.LayoutParams) iwOrient.getLayoutParams();		
        params.width = screenWidth/(M/2);
        params.height = screenWidth/M;
        iwOrient.setLayoutParams(params);
        iwOrient.setVisibility(View.INVISIBLE);
        iwOrient.setEnabled(false);
        iwFoto = findViewById(R.id.Foto);				
        params = (RelativeLayout.LayoutParams) iwFoto.getLayoutParams();		
        // The shutter view is a square one fifth of the screen height; the M1 buttons below are a
        // sixth of the height, 180 pixels on a 1080-high screen.
        params.width = screenHeight/5;
        params.height = screenHeight/5;
        iwFoto.setLayoutParams(params);
        iwActiv = findViewById(R.id.iwActiv);				
        params = (RelativeLayout.LayoutParams) iwActiv.getLayoutParams();		
        params.width = screenHeight/M1;
        params.height = screenHeight/M1;
        iwActiv.setLayoutParams(params);
        iwAF = findViewById(R.id.iwAF);				
        params = (RelativeLayout.LayoutParams) iwAF.getLayoutParams();		
        params.width = screenWidth/M;
        params.height = screenWidth/M;
        iwAF.setLayoutParams(params);
        iwAF.setVisibility(View.INVISIBLE);
        iwAF.setEnabled(false);
        iwSound = findViewById(R.id.iwSound);				
        params = (RelativeLayout.LayoutParams) iwSound.getLayoutParams();		
        params.width = screenWidth/M;
        params.height = screenWidth/M;
        iwSound.setLayoutParams(params);
        iwSound.setVisibility(View.INVISIBLE);
        iwSound.setEnabled(false);
        iwVoice = findViewById(R.id.iwVoice);				
        params = (RelativeLayout.LayoutParams) iwVoice.getLayoutParams();		
        params.width = screenWidth/M;
        params.height = screenWidth/M;
        iwVoice.setLayoutParams(params);
        iwVoice.setVisibility(View.INVISIBLE);
        iwVoice.setEnabled(false);
        iwVibra = findViewById(R.id.iwVibra);				
        params = (RelativeLayout.LayoutParams) iwVibra.getLayoutParams();		
        params.width = screenWidth/M;
        params.height = screenWidth/M;
        iwVibra.setLayoutParams(params);
        iwVibra.setVisibility(View.INVISIBLE);
        iwVibra.setEnabled(false);
        iwSActiv = findViewById(R.id.iwSActiv);				
        params = (RelativeLayout.LayoutParams) iwSActiv.getLayoutParams();		
        params.width = screenWidth/M;
        params.height = screenWidth/M;
        iwSActiv.setLayoutParams(params);
        iwSActiv.setVisibility(View.INVISIBLE);
        iwSActiv.setEnabled(false);
        iwHome = findViewById(R.id.iwHome);				
        params = (RelativeLayout.LayoutParams) iwHome.getLayoutParams();		
        params.width = screenWidth/M;
        params.height = screenWidth/M;
        iwHome.setLayoutParams(params);
        iwHome.setVisibility(View.INVISIBLE);
        iwHome.setEnabled(false);
        iwMenu= findViewById(R.id.iwMenu);				
        params = (RelativeLayout.LayoutParams) iwMenu.getLayoutParams();		
        params.width = screenHeight/M1;
        params.height = screenHeight/M1;
        iwMenu.setLayoutParams(params);
        iwZib= findViewById(R.id.iwZib);				
        params = (RelativeLayout.LayoutParams) iwZib.getLayoutParams();		
        params.width = screenHeight/M1;
        params.height = screenHeight/M1;
        iwZib.setLayoutParams(params);
        ramis = findViewById(R.id.ramis);				
        params = (RelativeLayout.LayoutParams) ramis.getLayoutParams();
        ramis.setVisibility(View.INVISIBLE);
        params.width = ramisw;
        params.height = ramisw;
        ramis.setLayoutParams(params);
        ramis1 = findViewById(R.id.ramis1);				
        params = (RelativeLayout.LayoutParams) ramis1.getLayoutParams();		
        ramis1.setVisibility(View.INVISIBLE);
        params.width = ramisw;
        params.height = ramisw;
        ramis1.setLayoutParams(params);
        ramis2 = findViewById(R.id.ramis2);				
        params = (RelativeLayout.LayoutParams) ramis2.getLayoutParams();		
        ramis2.setVisibility(View.INVISIBLE);
        params.width = ramisw;
        params.height = ramisw;
        ramis2.setLayoutParams(params);
        change = findViewById(R.id.change);				
        params = (RelativeLayout.LayoutParams) change.getLayoutParams();		
        params.width = screenHeight/M1;
        params.height = screenHeight/M1;
        change.setLayoutParams(params);
        sPref = getSharedPreferences((String) null, MODE_PRIVATE);
        // sejas is how many extra squares are in use (0, 1 or 2); flash[0] and flash[1] are
        // per-camera flash flags, indexed later by Kam.
        sejas = sPref.getInt("FACES", 0);
        home = sPref.getInt("HOME", 0);
        flash[0] = sPref.getInt("FLASH1", 0);
        flash[1] = sPref.getInt("FLASH2", 0);
        // Each try/catch below guards a key that may hold a non-int value: getInt then throws
        // ClassCastException, the key is overwritten with an int (1 here, 0 for AF) and read
        // again, so for the LAUKS keys the square lands at margin 1 instead of its default. YES
        // defaults to 0; YES 2 enables face detection and auto shooting, and below 2 the main
        // square is hidden.
        try
        {yes = sPref.getInt("YES", 0);}
        catch (ClassCastException e) {
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("YES", 1);
        	editor.commit();
        	yes = sPref.getInt("YES", 0);}
        try
        {sPref.getInt("LAUKSX", 0);}
        catch (ClassCastException e) {
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("LAUKSX", 1);
        	editor.commit();
        	sPref.getInt("LAUKSX", 0);
        }
        // The default centres the square: with width 1080 and side 270 it is 540 − 135 = 405.
        lauksX = sPref.getInt("LAUKSX", screenWidth /2 - lauksw/2);
        try
        {sPref.getInt("LAUKSY", 0);}
        catch (ClassCastException e) {
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("LAUKSY", 1);
        	editor.commit();
        	sPref.getInt("LAUKSY", 0);}
        lauksY = sPref.getInt("LAUKSY", screenHeight /2 - lauksw/2);
        try
        {sPref.getInt("KAM", 0);}
        catch (ClassCastException e) {
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("KAM", 1);
        	editor.commit();
        	sPref.getInt("KAM", 0);}
        Kam = sPref.getInt("KAM", 0);

        try
        {sPref.getInt("AF", 0);}
        catch (ClassCastException e) {
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("AF", 0);
        	editor.commit();
        	sPref.getInt("AF", 0);}
        AF = sPref.getInt("AF", 0);
        if(AF == 0){iwAF.setImageResource(R.drawable.afoffl);}

        try
        {voice= sPref.getInt("VOICE", 1);}
        catch (ClassCastException e) {	
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("VOICE", 1);
        	editor.commit();
        	voice = sPref.getInt("VOICE", 1);
        }
        try
        {sAct = sPref.getInt("SACT", 1);}
        catch (ClassCastException e) {	
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("SACT", 1);
        	editor.commit();
        	sAct = sPref.getInt("SACT", 1);}
        if (sAct == 0){iwSActiv.setImageResource(R.drawable.cameraoffl);}
        else {iwSActiv.setImageResource(R.drawable.cameraonl);}
        try
        {sPref.getInt("LAUKS1X", 0);}
        catch (ClassCastException e) {	
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("LAUKS1X", 1);
        	editor.commit();
        	sPref.getInt("LAUKS1X", 0);
        }
        // The default puts lauks1 one side length left of the centred square, 540 − 405 = 135 with
        // the same numbers; lauks2 defaults one side length to the right, 540 + 135 = 675.
        lauks1X = sPref.getInt("LAUKS1X", screenWidth /2 - (lauksw + lauksw/2));
        try
        {sPref.getInt("LAUKS1Y", 0);}
        catch (ClassCastException e) {	
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("LAUKS1Y", 1);
        	editor.commit();
        	sPref.getInt("LAUKS1Y", 0);}
        lauks1Y = sPref.getInt("LAUKS1Y", screenHeight /2 - lauksw/2);
        try
        {sPref.getInt("LAUKS2X", 0);}
        catch (ClassCastException e) {	
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("LAUKS2X", 1);
        	editor.commit();
        	sPref.getInt("LAUKS2X", 0);
        }
        lauks2X = sPref.getInt("LAUKS2X",screenWidth /2 + lauksw/2);
        try
        {sPref.getInt("LAUKS2Y", 0);}
        catch (ClassCastException e) {	
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("LAUKS2Y", 1);
        	editor.commit();
        	sPref.getInt("LAUKS2Y", 0);}
        lauks2Y = sPref.getInt("LAUKS2Y", screenHeight /2 - lauksw/2);

        // ORIENT 0 means follow the accelerometer; 1 to 4 fix orientacija to that value, as
        // ClOrient sets it.
        orient = sPref.getInt("ORIENT",0);
        SharedPreferences.Editor editor = sPref.edit();
        // APGR is reset to 0 at start; Shoot, SetRes, CH, ClHome and onBackPressed overwrite it
        // before the activity closes.
        editor.putInt("APGR", 0);
        editor.commit();
        lauks = findViewById(R.id.lauks);				
        params = (RelativeLayout.LayoutParams) lauks.getLayoutParams();		
        params.leftMargin = lauksX;
        params.topMargin = lauksY;
        params.width = lauksw;
        params.height = lauksw;
        lauks.setLayoutParams(params);
        lauks1 = findViewById(R.id.lauks1);				
        params = (RelativeLayout.LayoutParams) lauks1.getLayoutParams();		
        params.leftMargin = lauks1X;
        params.topMargin = lauks1Y;
        params.width = lauksw;
        params.height = lauksw;
        lauks1.setLayoutParams(params);
        // With sejas 0 only lauks is shown, 1 adds lauks1, and 2 adds lauks2 as well.
        if (sejas <1) 	{lauks1.setVisibility(View.INVISIBLE);}
        lauks2 = findViewById(R.id.lauks2);				
        params = (RelativeLayout.LayoutParams) lauks2.getLayoutParams();		
        params.leftMargin = lauks2X;
        params.topMargin = lauks2Y;
        params.width = lauksw;
        params.height = lauksw;
        lauks2.setLayoutParams(params);
        if (sejas <2) 	{lauks2.setVisibility(View.INVISIBLE);}
        lauks.setOnTouchListener(this);
        lauks1.setOnTouchListener(this);
        lauks2.setOnTouchListener(this);
        skana =sPref.getInt("SKAN", 1);
        vibra =sPref.getInt("VIBR", 1);
        ziba =sPref.getInt("ZIB",1);
        if(ziba == 0){iwZib.setImageResource(R.drawable.ziboff);}
        lampa =sPref.getInt("LAMP",0);
        Cameras =sPref.getInt("CAMERAS",0);

        wi0 = sPref.getInt("WI0", 0);
        hi0 = sPref.getInt("HI0", 0);
        wi1 = sPref.getInt("WI1", 0);
        hi1 = sPref.getInt("HI1", 0);
        Res1 = sPref.getInt("RES1", 0);
        Res2 = sPref.getInt("RES2", 0);

        // Below YES 2 the main square is hidden too, so the user has no square to aim at.
        if (yes <2) 	{lauks.setVisibility(View.INVISIBLE);}

        // c0 and c1 are aspect ratios times ten, truncated: 4000×3000 gives 13 and 1920×1080 gives
        // 17. With one camera, c1 is set to 1. The division needs HI0, and HI1 with two cameras,
        // stored nonzero.
        c0 = wi0 * 10/hi0;
        if (Cameras > 1)
        {c1 = wi1 * 10/hi1;}
        else
        {c1 = 1;}
        // The surface takes the full screen height. Ratios of 15 or more fill the screen width,
        // smaller ones keep the picture ratio, so a 1080-high screen with c0 = 13 gives SVW =
        // 1080·13/10 = 1404.
        SVH = screenHeight;
        if (Kam ==1)
        {if (c1 >14){SVW = screenWidth;}
        else
        {SVW = SVH * c1/10;}}
        else
        {if (c0 >14){SVW = screenWidth;}
        else
        {SVW = SVH * c0/10;}}
        cameraSurface = findViewById(R.id.surfaceView);
        params = (RelativeLayout.LayoutParams) cameraSurface.getLayoutParams();			
        params.width = SVW;
        params.height = SVH;
        cameraSurface.setLayoutParams(params);
        // Builds the key names and loads up to sk stored picture sizes per camera; keys not stored
        // read as 0.
        for (int x = 0; x<sk;x++)
        {
            W0[x] = "W0"+x;
            W1[x] = "W1"+x; H0[x] = "H0" + x; H1[x] = "H1" + x;}
        for (int w = 0; w<sk;w++)
        {
            w0[w] =sPref.getInt( W0[w], 0);
            w1[w] = sPref.getInt(W1[w], 0);
            h0[w] = sPref.getInt(H0[w], 0);
            h1[w] = sPref.getInt(H1[w], 0);
        }
        // Same loading for the stored preview sizes, which the search below picks from.
        for (int x = 0; x<sk;x++)
        {
            PW0[x] = "PW0"+x;
            PW1[x] = "PW1"+x; PH0[x] = "PH0" + x; PH1[x] = "PH1" + x;}
        for (int w = 0; w<sk;w++)
        {
            pw0[w] =sPref.getInt( PW0[w], 0);
            pw1[w] = sPref.getInt(PW1[w], 0);
            ph0[w] = sPref.getInt(PH0[w], 0);
            ph1[w] = sPref.getInt(PH1[w], 0);
        }
        // Pick a preview size whose aspect ratio matches the chosen picture size
        int x = 0;
        // Linear search. The first pass re-reads entry 0 because x starts at 0. For camera 0 a
        // ratio one above c0 is also accepted; camera 1 needs an exact match. Example: c0 = 13
        // with entries 1920×1080 (17) then 1280×960 (13): entry 0 is read twice, then entry 1
        // matches and 1280×960 is chosen. The loop ends only on a match, so the stored list must
        // contain one.
        if (Kam == 0) {
            pw = pw0[0];
            ph = ph0[0];
            while (pw * 10 / ph != c0) {
                if (pw * 10 / ph == c0 + 1) { break; }
                pw = pw0[x];
                ph = ph0[x];
                x++;
            }
        }else {
            pw = pw1[0];
            ph = ph1[0];
            while (pw * 10 / ph != c1) {
                pw = pw1[x];
                ph = ph1[x];
                x++;
            }
        }
        // The chosen size is kept in fields for surfaceCreated and also stored as SVW1/SVH1.
        SVW1 = pw;
        SVH1 = ph;
        editor = sPref.edit();
        editor.putInt("SVW1", SVW1);
        editor.commit();
        editor = sPref.edit();
        editor.putInt("SVH1", SVH1);
        editor.commit();
        // Camera opening, preview and release follow the surface lifecycle through
        // cameraSurfaceHolderCallbacks. The surface also gets onTouch, where its id matches no
        // square, so nothing is moved.
        cameraSurfaceHolder = cameraSurface.getHolder();
        cameraSurfaceHolder
                .addCallback(cameraSurfaceHolderCallbacks);
        cameraSurface.setOnTouchListener(this);
        handler = new Handler();
        // Beeps piSound every dist ms while Dara has navi on, no countdown is running, no shot is
        // under way and auto shooting (foto 1) is on. The spoken direction from VirzRuna is gated
        // by runa, so it repeats at most every 2 s. Navi reposts itself whatever the state,
        // removing the pending copy first so only one stays queued, and runs until removed.
        Navi = new Runnable() {
            public void run() {
                if (navi != 0 && Bilde == 0
                        && bildejam == 0 && foto == 1) {
                        playSound(piSound);
                    if (runa == true) {
                        runa = false;
                        VirzRuna();
                        if (Runa != null) {
                        	handler.removeCallbacks(Runa);}
                        handler.postDelayed(Runa, 2000);
                    }
                }
                if (Navi != null) {handler.removeCallbacks(Navi);}
                handler.postDelayed(Navi, dist);
            }
        };
        // Posted 300 ms after Capture1 lights the torch, so the light is already on when Shoot
        // takes the picture.
        OFF = new Runnable() {
        	public void run() {
        		Shoot();
        	}};
        	// Polls every 200 ms for the file named in BILDE inside the public Pictures folder.
        	// Once it exists, the file is passed to the media scanner and the flash turned off.
        	// With home 0, onBackPressed then takes its last branch and closes the screen, leaving
        	// APGR at the 2 that Shoot wrote.
        	Save = new Runnable() {
        		public void run() {
        			String bilde =sPref.getString("BILDE", " ");
        			File imgFile = new  File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), bilde);
        			if(imgFile.exists()){
        				galleryAddPic();
                    p = mCamera.getParameters();
                    p.setFlashMode(Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(p);
        				home = 0;
                    onBackPressed();
        			}
        			else{
        				if (Save != null) {handler.removeCallbacks(Save);}
        				handler.postDelayed(Save, 200);	
        			}
        		}};
        		// Every second Orient replaces the accelerometer listener and Fpoga redraws the
        		// icons for the current orientacija. It is posted only while ORIENT is 0.
        		Sensors = new Runnable() {
        			public void run() {
        				Orient();
        				Fpoga();
        				handler.postDelayed(Sensors, 1000);
        			}};
        			// Arms auto shooting: sets foto to 1 with a click and redraws the icon. It is
        			// posted 2 s after start, or after the menu closes, when SACT is on and YES is
        			// 2.
        			Poga = new Runnable() {
        				public void run() {
        					playSound(atslegaSound);
        					foto = 1; Fpoga();
       				}};

        			// Reopens the gates for the direction cue and, below, the smile cue.
        			Runa = new Runnable() {
        				public void run() {
      					runa = true;
      				}};
      				Runa1 = new Runnable() {
        				public void run() {
        					runa1 = true;
        				}};

        				// Runs every 70 ms. Squares and frames are compared by their centres, each
        				// the top-left margin plus half the side.
        				Dara = new Runnable() {
        					public void run() {
        						int lauksDx = lauksX + lauksw/2,
        								lauksDy = lauksY + lauksw/2;
        						int ramisx = left + ramisw/2,
        								ramisy = up + ramisw/2;
        						int lauks1Dx = lauks1X + lauksw/2,
        								lauks1Dy = lauks1Y + lauksw/2;
        						int ramis1x = left1 + ramisw/2,
        								ramis1y = up1 + ramisw/2;
        						int lauks2Dx = lauks2X + lauksw/2,
        								lauks2Dy = lauks2Y + lauksw/2;
        						int ramis2x = left2 + ramisw/2,
        								ramis2y = up2 + ramisw/2;
        						int disty1;
        						int distx1;
        						// Navigation runs only while a face is seen and no countdown is
        						// running; otherwise navi is cleared, so Navi stays quiet.
        						if (face != 0 && Bilde ==0) {
        							if (sejas == 0 && Bilde == 0) {
        								navi = 1;

        								// With one square, the direction is the axis with the
        								// larger gap: 1 if the square is right of the frame, 3 if
        								// left, 4 if below, 2 if above, in screen coordinates. A
        								// tie goes to the x axis.
        								if (lauksDx > ramisx) {
        									distx1 = lauksDx - ramisx;
        									pagX = 1;
        								} else {
        									distx1 = ramisx - lauksDx;
        									pagX = 3;
        								}
        								if (lauksDy > ramisy) {
        									disty1 = lauksDy - ramisy;
        									pagY = 4;
        								} else {
        									disty1 = ramisy - lauksDy;
        									pagY = 2;
        								}
        								// Beep interval = 500 / (4·lauksw / ((gap + ramisw)/2)) in
        								// integer maths. With lauksw 270, ramisw 154 and a gap of
        								// 200: 354/2 = 177, 1080/177 = 6, 500/6 = 83 ms. A gap of
        								// 0 gives 500/14 = 35 ms and a gap of 1000 gives 500 ms,
        								// so beeps come faster as the face nears the square.
        								dist = 500
        										/ ((lauksw * 2 + lauksw * 2) / ((distx1 + disty1 + ramisw) / 2));
        								if (distx1 >= disty1)
        									Virz = pagX;
        								else
        									Virz = pagY;
        							} else if (sejas==1 && face1 == 0 || Bilde !=0) {
        								navi = 0;
        							} else if (sejas == 1 && face1 != 0 && Bilde == 0) {
        								// Two squares: the gap is measured for all four
        								// frame/square pairings, straight and crossed, and the
        								// smallest sum sets dist. Virz is not updated in this
        								// branch and keeps its last value.
        								navi = 1;

        								if (lauksDx > ramisx)
        									distx1 = lauksDx - ramisx;
        								else
        									distx1 = ramisx - lauksDx;
        								if (lauksDy > ramisy)
        									disty1 = lauksDy - ramisy;
        								else
        									disty1 = ramisy - lauksDy;
        								int distx2;
        								if (lauks1Dx > ramis1x)
        									distx2 = lauks1Dx - ramis1x;
        								else
        									distx2 = ramis1x - lauks1Dx;
        								int disty2;
        								if (lauks1Dy > ramis1y)
        									disty2 = lauks1Dy - ramis1y;
        								else
        									disty2 = ramis1y - lauks1Dy;
        								int distx3;

        								if (lauks1Dx > ramisx)
        									distx3 = lauks1Dx - ramisx;
        								else
        									distx3 = ramisx - lauks1Dx;
        								int disty3;

        								if (lauks1Dy > ramisy)
        									disty3 = lauks1Dy - ramisy;
        								else
        									disty3 = ramisy - lauks1Dy;
        								int distx4;

        								if (lauksDx > ramis1x)
        									distx4 = lauksDx - ramis1x;
        								else
        									distx4 = ramis1x - lauksDx;
        								int disty4;

        								if (lauksDy > ramis1y)
        									disty4 = lauksDy - ramis1y;
        								else
        									disty4 = ramis1y - lauksDy;

        								// The first pairing no larger than the other three wins,
        								// so ties go to the earlier one.
        								if (distx1 + disty1 <= distx2 + disty2
        										&& distx1 + disty1 <= distx3 + disty3
        										&& distx1 + disty1 <= distx4 + disty4) {
        									dist = 500
        											/ ((lauksw * 2 + lauksw * 2) / ((distx1 + disty1 + ramisw) / 2));
        								} else if (distx2 + disty2 <= distx1 + disty1
        										&& distx2 + disty2 <= distx3 + disty3
        										&& distx2 + disty2 <= distx4 + disty4) {
        									dist = 500
        											/ ((lauksw * 2 + lauksw * 2) / ((distx2 + disty2 + ramisw) / 2));
        								} else if (distx3 + disty3 <= distx1 + disty1
        										&& distx3 + disty3 <= distx2 + disty2
        										&& distx3 + disty3 <= distx4 + disty4) {
        									dist = 500
        											/ ((lauksw * 2 + lauksw * 2) / ((distx3 + disty3 + ramisw) / 2));
        								} else if (distx4 + disty4 <= distx1 + disty1
        										&& distx4 + disty4 <= distx2 + disty2
        										&& distx4 + disty4 <= distx3 + disty3) {
        									dist = 500
        											/ ((lauksw * 2 + lauksw * 2) / ((distx4 + disty4 + ramisw) / 2));
        								}
        							} else if (sejas == 2 && face2 ==0 || Bilde != 0) {
        								navi = 0;
        							} else if (sejas == 2 && face2 != 0 && Bilde == 0) {
        								// Three squares: nine pairings, each of ramis, ramis1 and
        								// ramis2 against each square. The smallest sum again
        								// drives dist, and Virz is left as it was.
        								navi = 1;

        								if (lauksDx > ramisx)
        									distx1 = lauksDx - ramisx;
        								else
        									distx1 = ramisx - lauksDx;
        								if (lauksDy > ramisy)
        									disty1 = lauksDy - ramisy;
        								else
        									disty1 = ramisy - lauksDy;
        								int distx2;
        								if (lauks1Dx > ramis1x)
        									distx2 = lauks1Dx - ramis1x;
        								else
        									distx2 = ramis1x - lauks1Dx;
        								int disty2;
        								if (lauks1Dy > ramis1y)
        									disty2 = lauks1Dy - ramis1y;
        								else
        									disty2 = ramis1y - lauks1Dy;
        								int distx4;

        								if (lauks1Dx > ramisx)
        									distx4 = lauks1Dx - ramisx;
        								else
        									distx4 = ramisx - lauks1Dx;
        								int disty4;

        								if (lauks1Dy > ramisy)
        									disty4 = lauks1Dy - ramisy;
        								else
        									disty4 = ramisy - lauks1Dy;
        								int distx5;

        								if (lauksDx > ramis1x)
        									distx5 = lauksDx - ramis1x;
        								else
        									distx5 = ramis1x - lauksDx;
        								int disty5;

        								if (lauksDy > ramis1y)
        									disty5 = lauksDy - ramis1y;
        								else
        									disty5 = ramis1y - lauksDy;
        								int distx3;
        								if (lauks2Dx > ramis2x)
        									distx3 = lauks2Dx - ramis2x;
        								else
        									distx3 = ramis2x - lauks2Dx;
        								int disty3;
        								if (lauks2Dy > ramis2y)
        									disty3 = lauks2Dy - ramis2y;
        								else
        									disty3 = ramis2y - lauks2Dy;
        								int distx8;

        								if (lauksDx > ramis2x)
        									distx8 = lauksDx - ramis2x;
        								else
        									distx8 = ramis2x - lauksDx;
        								int disty8;

        								if (lauksDy > ramis2y)
        									disty8 = lauksDy - ramis2y;
        								else
        									disty8 = ramis2y - lauksDy;
        								int distx9;

        								if (lauks1Dx > ramis2x)
        									distx9 = lauks1Dx - ramis2x;
        								else
        									distx9 = ramis2x - lauks1Dx;
        								int disty9;

        								if (lauks1Dy > ramis2y)
        									disty9 = lauks1Dy - ramis2y;
        								else
        									disty9 = ramis2y - lauks1Dy;
        								int distx6;

        								if (lauks2Dx > ramisx)
        									distx6 = lauks2Dx - ramisx;
        								else
        									distx6 = ramisx - lauks2Dx;
        								int disty6;

        								if (lauks2Dy > ramisy)
        									disty6 = lauks2Dy - ramisy;
        								else
        									disty6 = ramisy - lauks2Dy;
        								int distx7;

        								if (lauks2Dx > ramis1x)
        									distx7 = lauks2Dx - ramis1x;
        								else
        									distx7 = ramis1x - lauks2Dx;
        								int disty7;

        								if (lauks2Dy > ramis1y)
        									disty7 = lauks2Dy - ramis1y;
        								else
        									disty7 = ramis1y - lauks2Dy;
        								if (distx1+disty1 <= distx2+disty2 && distx1+disty1 <= distx4+disty4 &&
        										distx1+disty1 <= distx5+disty5 && distx1+disty1 <= distx3+disty3 &&
        										distx1+disty1 <= distx8+disty8 && distx1+disty1 <= distx6+disty6 &&
        										distx1+disty1 <= distx7+disty7 && distx1+disty1 <= distx9+disty9)
        									dist = 500/((lauksw*2 +lauksw*2)/((distx1+disty1+ramisw)/2));

        								else if (distx2+disty2 <= distx3+disty3 && distx2+disty2 <= distx4+disty4 &&
        										distx2+disty2 <= distx5+disty5 && distx2+disty2 <= distx3+disty3 &&
        										distx2+disty2 <= distx8+disty8 && distx2+disty2 <= distx6+disty6 &&
        										distx2+disty2 <= distx7+disty7 && distx2+disty2 <= distx9+disty9)
        									dist = 500/((lauksw*2 +lauksw*2)/((distx2+disty2+ramisw)/2));

        								else if (distx3+disty3 <= distx2+disty2 && distx3+disty3 <= distx4+disty4 &&
        										distx3+disty3 <= distx5+disty5 && distx3+disty3 <= distx8+disty8 &&
        										distx3+disty3 <= distx1+disty1 && distx3+disty3 <= distx6+disty6 &&
        										distx3+disty3 <= distx7+disty7 && distx3+disty3 <= distx9+disty9)
        									dist = 500/((lauksw*2 +lauksw*2)/((distx3+disty3+ramisw)/2));

        								else if (distx4+disty4 <= distx2+disty2 && distx4+disty4 <= distx1+disty1 &&
        										distx4+disty4 <= distx5+disty5 && distx4+disty4 <= distx3+disty3 &&
        										distx4+disty4 <= distx8+disty8 && distx4+disty4 <= distx6+disty6 &&
        										distx4+disty4 <= distx7+disty7 && distx4+disty4 <= distx9+disty9)
        									dist = 500/((lauksw*2 +lauksw*2)/((distx4+disty4+ramisw)/2));

        								else if (distx5+disty5 <= distx2+disty2 && distx5+disty5 <= distx4+disty4 &&
        										distx5+disty5 <= distx1+disty1 && distx5+disty5 <= distx3+disty3 &&
        										distx5+disty5 <= distx8+disty8 && distx5+disty5 <= distx6+disty6 &&
        										distx5+disty5 <= distx7+disty7 && distx5+disty5 <= distx9+disty9)
        									dist = 500/((lauksw*2 +lauksw*2)/((distx5+disty5+ramisw)/2));

        								else if (distx6+disty6 <= distx2+disty2 && distx6+disty6 <= distx4+disty4 &&
        										distx6+disty6 <= distx5+disty5 && distx6+disty6 <= distx3+disty3 &&
        										distx6+disty6 <= distx8+disty8 && distx6+disty6 <= distx1+disty1 &&
        										distx6+disty6 <= distx7+disty7 && distx6+disty6 <= distx9+disty9)
        									dist = 500/((lauksw*2 +lauksw*2)/((distx6+disty6+ramisw)/2));

        								else if (distx8+disty8 <= distx2+disty2 && distx8+disty8 <= distx4+disty4 &&
        										distx8+disty8 <= distx5+disty5 && distx8+disty8 <= distx3+disty3 &&
        										distx8+disty8 <= distx1+disty1 && distx8+disty8 <= distx6+disty6 &&
        										distx8+disty8 <= distx7+disty7 && distx8+disty8 <= distx9+disty9)
        									dist = 500/((lauksw*2 +lauksw*2)/((distx8+disty8+ramisw)/2));

        								else if (distx9+disty9 <= distx2+disty2 && distx9+disty9 <= distx4+disty4 &&
        										distx9+disty9 <= distx5+disty5 && distx9+disty9 <= distx3+disty3 &&
        										distx9+disty9 <= distx8+disty8 && distx9+disty9 <= distx6+disty6 &&
        										distx9+disty9 <= distx7+disty7 && distx9+disty9 <= distx1+disty1)
        									dist = 500/((lauksw*2 +lauksw*2)/((distx9+disty9+ramisw)/2));

        								else if (distx7+disty7 <= distx2+disty2 && distx7+disty7 <= distx4+disty4 &&
        										distx7+disty7 <= distx5+disty5 && distx7+disty7 <= distx3+disty3 &&
        										distx7+disty7 <= distx8+disty8 && distx7+disty7 <= distx6+disty6 &&
        										distx7+disty7 <= distx1+disty1 && distx7+disty7 <= distx9+disty9)
        									dist = 500/((lauksw*2 +lauksw*2)/((distx7+disty7+ramisw)/2));
        							}
        						} else navi = 0;
        						// Frame visibility follows the latest detection flags on every
        						// tick.
        						if (face != 0) {
        							ramis.setVisibility(View.VISIBLE);
        						}
        						else {ramis.setVisibility(View.INVISIBLE);}
        						if (face1 != 0) {
        							ramis1.setVisibility(View.VISIBLE);
        						}
        						else {ramis1.setVisibility(View.INVISIBLE);}
        						if (face2 != 0) {
        							ramis2.setVisibility(View.VISIBLE);
        						}
        						else {ramis2.setVisibility(View.INVISIBLE);}
        						// Dara reposts itself before checking for a match, so the loop
        						// continues until Shoot, Aptur or onPause removes it.
        						handler.postDelayed(Dara, 70);
        						// A match needs a frame fully inside a square: square left ≤ frame
        						// left and square right ≥ frame right, likewise vertically. Auto
        						// shooting (foto) must be on and no shot under way. With no extra
        						// squares, only ramis inside lauks counts. Each matching tick
        						// calls Capture, which raises Bilde; a tick without a match resets
        						// Bilde to 0, so the face must stay in place over consecutive
        						// ticks.
        						if (sejas == 0 && face != 0 && bildejam == 0
        								&& lauksX <= left
        								&& foto != 0
        								&& lauksX + lauksw >= left + ramisw
        								&& lauksY <= up
        								&& lauksY + lauksw >= up + ramisw) {
        							Capture();
        						} else if (sejas == 1 && face1 != 0
        								&& bildejam == 0
        								&& lauksX <= left
        								&& foto != 0
        								&& lauksX + lauksw >= left+ ramisw
        								&& lauksY <= up
        								&& lauksY + lauksw >= up + ramisw ||
        								sejas == 1 && face1 != 0   && bildejam == 0
        								&& lauks1X <= left1
        								&& foto != 0
        								&& lauks1X + lauksw >= left1 + ramisw
        								&& lauks1Y <= up1
        								&& lauks1Y + lauksw >= up1 + ramisw||
        								sejas == 1 && face1 != 0   && bildejam == 0
        								&& lauks1X <= left
        								&& foto != 0
        								&& lauks1X + lauksw >= left + ramisw
        								&& lauks1Y <= up
        								&& lauks1Y + lauksw >= up + ramisw||
        								sejas == 1 && face1 != 0   && bildejam == 0
        								&& lauksX <= left1
        								&& foto != 0
        								&& lauksX + lauksw >= left1 + ramisw
        								&& lauksY <= up1
        								&& lauksY + lauksw >= up1 + ramisw) {
        							// Reached when, with one extra square and a second face
        							// detected, ramis or ramis1 lies inside lauks or lauks1.
        							Capture();
        						} else if (sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauksX <= left
        								&& foto != 0
        								&& lauksX + lauksw >= left + ramisw
        								&& lauksY <= up
        								&& lauksY + lauksw >= up + ramisw ||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauks1X <= left1
        								&& foto != 0
        								&& lauks1X + lauksw >= left1 + ramisw
        								&& lauks1Y <= up1
        								&& lauks1Y + lauksw >= up1 + ramisw||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauks2X <= left2
        								&& foto != 0
        								&& lauks2X + lauksw >= left2 + ramisw
        								&& lauks2Y <= up2
        								&& lauks2Y + lauksw >= up2 + ramisw||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauks1X <= left
        								&& foto != 0
        								&& lauks1X + lauksw >= left + ramisw
        								&& lauks1Y <= up
        								&& lauks1Y + lauksw >= up + ramisw||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauksX <= left1
        								&& foto != 0
        								&& lauksX + lauksw >= left1 + ramisw
        								&& lauksY <= up1
        								&& lauksY + lauksw >= up1 + ramisw||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauks2X <= left2
        								&& foto != 0
        								&& lauks2X + lauksw >= left2 + ramisw
        								&& lauks2Y <= up2
        								&& lauks2Y + lauksw >= up2 + ramisw ||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauks2X <= left
        								&& foto != 0
        								&& lauks2X + lauksw >= left + ramisw
        								&& lauks2Y <= up
        								&& lauks2Y + lauksw >= up + ramisw||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauks1X <= left1
        								&& foto != 0
        								&& lauks1X + lauksw >= left1 + ramisw
        								&& lauks1Y <= up1
        								&& lauks1Y + lauksw >= up1 + ramisw||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauksX <= left2
        								&& foto != 0
        								&& lauksX + lauksw >= left2 + ramisw
        								&& lauksY <= up2
        								&& lauksY + lauksw >= up2 + ramisw || 
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauksX <= left
        								&& foto != 0
        								&& lauksX + lauksw >= left + ramisw
        								&& lauksY <= up
        								&& lauksY + lauksw >= up + ramisw||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauks2X <= left1
        								&& foto != 0
        								&& lauks2X + lauksw >= left1 + ramisw
        								&& lauks2Y <= up1
        								&& lauks2Y + lauksw >= up1 + ramisw ||
        								sejas == 2 && bildejam == 0 && face2 !=0
        								&& lauks1X <= left2
        								&& foto != 0
        								&& lauks1X + lauksw >= left2 + ramisw
        								&& lauks1Y <= up2
        								&& lauks1Y + lauksw >= up2 + ramisw)
        						{
        							// Reached when, with two extra squares and a third face
        							// detected, any of the three frames lies inside any of the
        							// three squares; the conditions cover all nine pairs.
        							Capture();
        						}
        						else 
        						{
        							// No match on this tick, so the countdown starts over.
        							Bilde = 0;
        						}
        					}} ;
        					// Clears any pending loop copies. onResume posts Dara, Navi and, with
        					// ORIENT 0, Sensors, so the loops start only once the activity is
        					// resumed.
        					if (Dara != null) {handler.removeCallbacks(Dara);}
        					if (Sensors != null) {handler.removeCallbacks(Sensors);}
        					if (Poga != null) {handler.removeCallbacks(Poga);}
        					if (Save != null) {handler.removeCallbacks(Save);}
        					// A long press on the flash button turns lamp mode on through Lampa.
        					iwZib.setOnLongClickListener(new View.OnLongClickListener() {
        						public boolean onLongClick(View v) {
                    Lampa();
        							return true;
        						}
        					});
        					// Up to 8 sounds can play at once on the music stream.
        					mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        					assets = this.getAssets();
        					// The first character of the val string resource picks the cue set: 2
        					// loads the files ending in ru, anything else the plain set. Click,
        					// shutter and beep sounds are shared. A first character that is not a
        					// digit makes parseInt throw.
        					if (Integer.parseInt(this.getBaseContext().
        							getString(R.string.val).substring(0,1)) == 2){
        						atslegaSound = loadSound("sauj.mp3");	
            fotoSound = loadSound("lade.mp3");
        						piSound = loadSound("pi.mp3");
        						upSound = loadSound("upru.mp3");
        						downSound = loadSound("downru.mp3");
        						leftSound = loadSound("leftru.mp3");
        						rightSound = loadSound("rightru.mp3");
        						smileSound = loadSound("smileru.mp3");
        						focusSound = loadSound("focusru.mp3");}
        					else{
        						atslegaSound = loadSound("sauj.mp3");	
            fotoSound = loadSound("lade.mp3");
        						piSound = loadSound("pi.mp3");
        						upSound = loadSound("up.mp3");
        						downSound = loadSound("down.mp3");
        						leftSound = loadSound("left.mp3");
        						rightSound = loadSound("right.mp3");
        						smileSound = loadSound("smile.mp3");
        						focusSound = loadSound("focus.mp3");}
        					// Auto shooting is armed 2 s after start only when SACT is on and YES
        					// is 2; otherwise foto stays 0 until ClAct sets it.
        					if (sAct!= 0 && yes ==2){ handler.postDelayed(Poga, 2000);}
        					Fpoga();
        					// T is the pixel count of the current camera's chosen picture size,
        					// for example 4000×3000 = 12,000,000.
        					if (Kam ==0)
        					{T = wi0 * hi0;}
        					else
        					{T = wi1 * hi1;}
        }


        /**
         * Torch mode is stored as LAMP=1 and applied at once. Without a camera flash, the screen
         * goes to full brightness and white instead.
         */
        public void Lampa(){
        	playSound(atslegaSound);
        	lampa = 1;
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("LAMP", lampa);
        	editor.commit();
        	Fpoga();
        	// flash[Kam] decides per camera: the torch on a camera that has a flash, or the white
        	// full-brightness screen on one that has none. The torch branch needs mCamera open.
        	if (flash[Kam] != 0) {
        		p = mCamera.getParameters();
        		p.setFlashMode(Parameters.FLASH_MODE_TORCH);
        		mCamera.setParameters(p);}
        	if (flash[Kam] == 0) {
        		Spilgts();
        		iwgaisma.setImageResource(R.drawable.balts2);
        	}
        }

       public void Capture(){
    	   // Each call is one matching Dara tick. It silences navigation, speaks the smile cue at
    	   // most once per 2 s and counts Bilde up, to at most 21.
    	   navi = 0;
        	if (runa1 == true) {
        		runa1 = false;
                playSound1(smileSound);
        		if (Runa1 != null) {handler.removeCallbacks(Runa1);}
        		handler.postDelayed(Runa1, 2000);}
        	if (Bilde <= 20){
        		Bilde = Bilde + 1;
        		// Clicks on ticks 1 to 18; Bilde reaches 19 after about 19 × 70 ms ≈ 1.3 s of
        		// steady matching.
        		if(Bilde < 19)
                playSound(atslegaSound);
        	}	
        	// Short 50 ms buzzes on ticks 1, 5, 10 and 15 mark progress when vibration is on.
        	if ((vibra != 0 && Bilde == 1) || (vibra != 0 && Bilde == 10)
                    || (vibra != 0 && Bilde == 5) || (vibra != 0 && Bilde == 15)){
        		Vibrator v =  (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        		v.vibrate(50);}
        	// At 19 the shot starts. bildejam blocks further Capture calls from Dara, a 300 ms
        	// buzz marks it, and the picture goes through autofocus or straight to Capture1;
        	// setting auto makes tryAutoFocus play the focus cue.
        	if (Bilde >= 19)
        	{bildejam = 1;
            playSound(atslegaSound);
        		if (vibra != 0){
        			Vibrator v =  (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        			v.vibrate(300);}
        		if (AF != 0) {
        			auto = true;	
        			tryAutoFocus();
        		}
        		else
        				Capture1();
        			}
        }

        public void Capture1(){
        	// Shared path for automatic and manual shots; griez sets the picture size and rotation
        	// before any light is switched on.
        	navi = 0;
        	 griez();
          	// Flash mode (ziba) on a camera without a flash whitens and brightens the screen
          	// instead.
          	if (flash[Kam] == 0 && ziba != 0)
          		Spilgts();
          	// With flash mode on, the torch is lit and Shoot follows 300 ms later through OFF; if
          	// setting the torch throws, the picture is taken at once. With flash mode off, Shoot
          	// runs straight away.
          	if (ziba != 0) 
          	{try{
          		p = mCamera.getParameters();
          		p.setFlashMode(Parameters.FLASH_MODE_TORCH);
          		mCamera.setParameters(p);
          		handler.postDelayed(OFF, 300);}
          	catch(Exception e){Shoot();}}
          	else {Shoot();}
        }
        public void Fpoga(){
        	// Redraws every toolbar icon from the current state. orientacija 0, 3 and 4 select the
        	// p drawable variants, 1 and 2 the others. The lamp icon is set after the flash icon,
        	// so lamp mode wins on iwZib.
        	OR();
        	// AF is reloaded from preferences so the icon matches what ClAF stored.
        	AF = sPref.getInt("AF", 0);
        	if ( AF != 0){
        		if (orientacija == 0 || orientacija == 3 || orientacija == 4) {
        			iwAF.setImageResource(R.drawable.afonp);
        		}
        		else{
        			iwAF.setImageResource(R.drawable.afonl); 
        		}
        	}
        	else {
        		if (orientacija == 0 || orientacija == 3 || orientacija == 4)
        		{
        			iwAF.setImageResource(R.drawable.afoffp);
        		}
        		else
        			iwAF.setImageResource(R.drawable.afoffl);
        	}
        	if (ziba != 0){
        		if (orientacija == 0 || orientacija == 3 || orientacija == 4)
        		{
        			iwZib.setImageResource(R.drawable.zibonp);}
        		else{
        			iwZib.setImageResource(R.drawable.zibon);}
        	}
        	else {
        		if (orientacija == 0 || orientacija == 3 || orientacija == 4)
        		{
        			iwZib.setImageResource(R.drawable.ziblampp);
        		}
        		else
        			iwZib.setImageResource(R.drawable.ziblamp);
        	}
        	if (foto == 1) {
        		if (orientacija == 0 || orientacija == 3 || orientacija == 4)
        		{iwActiv.setImageResource(R.drawable.cameraonp);}
        		else{iwActiv.setImageResource(R.drawable.cameraonl);}
        	}
        	else {
        		if (orientacija == 0 || orientacija == 3 || orientacija == 4)
        		{
        			iwActiv.setImageResource(R.drawable.cameraoffp);}
        		else
        		iwActiv.setImageResource(R.drawable.cameraoffl);
        	}
        	if (lampa != 0){
        		if (orientacija == 0 || orientacija == 3 || orientacija == 4)
        		{iwZib.setImageResource(R.drawable.ziblamponp);}
        		else{iwZib.setImageResource(R.drawable.ziblampon);}
        	}
        	if (skana != 0){iwSound.setImageResource(R.drawable.soundonpoga);}
        	else{iwSound.setImageResource(R.drawable.soundoffpoga);}
            if (voice != 0){iwVoice.setImageResource(R.drawable.voicon);}
        	else{iwVoice.setImageResource(R.drawable.voicoff);}
        	if (orientacija == 0 || orientacija == 3 || orientacija == 4)
        	{change.setImageResource(R.drawable.changep);
        	iwMenu.setImageResource(R.drawable.menup);}
        	else{change.setImageResource(R.drawable.change);
        	iwMenu.setImageResource(R.drawable.menul);}

        }
        public void ClAF(View v){
        	playSound(atslegaSound);

        	// Flips autofocus between 0 and 1 and stores it; Capture and Clfoto read AF to decide
        	// whether tryAutoFocus runs before the shot.
        	if (AF != 0)
        		AF = 0;
        	else 
        		AF = 1;
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("AF", AF);
        	editor.commit();
        	Fpoga();
        	OR();}

        public void ClSAct(View v){
        	// Only stores and shows the auto-start choice; it takes effect the next time Poga is
        	// scheduled, at start or when the menu closes.
        	if (sAct != 0)
        		sAct = 0;
        	else
        		sAct = 1;
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("SACT", sAct);
        	editor.commit();
        	if (sAct == 0){iwSActiv.setImageResource(R.drawable.cameraoffl);}
        	else {iwSActiv.setImageResource(R.drawable.cameraonl);}
        }

        public void ClMenu(View v){Menu();
        }

        public void Menu(){
        	playSound(atslegaSound);
        	Fpoga();
        	OR();
        	// Toggles the settings panel: redzams 1 shows and enables the buttons and raises them
        	// above the preview; redzams 0 hides and disables them.
        	if (redzams == 0)
        	{redzams = 1;
        	bRes.setVisibility(View.VISIBLE);
        	bRes.setEnabled(true);
        	bRes.bringToFront();	
        	iwOrient.setVisibility(View.VISIBLE);
        	iwOrient.setEnabled(true);
        	iwOrient.bringToFront();
        	iwAF.setVisibility(View.VISIBLE);
        	iwAF.setEnabled(true);
        	iwAF.bringToFront();
        	iwFaces.setVisibility(View.VISIBLE);
        	iwFaces.setEnabled(true);
        	iwFaces.bringToFront();
        	iwSound.setVisibility(View.VISIBLE);
        	iwSound.setEnabled(true);
        	iwSound.bringToFront();
        	iwVoice.setVisibility(View.VISIBLE);
        	iwVoice.setEnabled(true);
        	iwVoice.bringToFront();
        	iwVibra.setVisibility(View.VISIBLE);
        	iwVibra.setEnabled(true);
        	iwVibra.bringToFront();
        	iwSActiv.setVisibility(View.VISIBLE);
        	iwSActiv.setEnabled(true);
        	iwSActiv.bringToFront();
        	iwHome.setVisibility(View.VISIBLE);
        	iwHome.setEnabled(true);
        	iwHome.bringToFront();}
        	else 
        	{redzams = 0;
        	bRes.setVisibility(View.INVISIBLE);
        	bRes.setEnabled(false);
        	iwOrient.setVisibility(View.INVISIBLE);
        	iwOrient.setEnabled(false);
        	iwAF.setVisibility(View.INVISIBLE);
        	iwAF.setEnabled(false);
        	iwFaces.setVisibility(View.INVISIBLE);
        	iwFaces.setEnabled(false);
        	iwSound.setVisibility(View.INVISIBLE);
        	iwSound.setEnabled(false);
        	iwVoice.setVisibility(View.INVISIBLE);
        	iwVoice.setEnabled(false);
        	iwVibra.setVisibility(View.INVISIBLE);
        	iwVibra.setEnabled(false);
        	iwSActiv.setVisibility(View.INVISIBLE);
        	iwSActiv.setEnabled(false);
        	iwHome.setVisibility(View.INVISIBLE);
        	iwHome.setEnabled(false); if(Poga != null){handler.removeCallbacks(Poga);}
        	// Closing the menu rearms auto shooting after 2 s under the same SACT and YES rule as
        	// onCreate; the pending copy is removed first so only one is queued.
        	if (sAct!= 0 && yes ==2){ handler.postDelayed(Poga, 2000);}
        	}
        	// The resolution button shows the current camera's stored picture size, such as
        	// 4000*3000.
        	if (Kam ==0)
        	{bRes.setText(wi0+"*"+hi0);}
        	else
        	{bRes.setText(wi1+"*"+hi1);}

        	// FacIcon also refreshes square visibility for the current sejas.
        	FacIcon();
        }			
        public void VirzRuna(){
        	// Turns the direction code Virz into a spoken cue. A fixed orient takes precedence;
        	// with orient 0 the sensor value orientacija is used (&& binds tighter than ||). The
        	// tables differ per camera because camera 1's face positions are mirrored in x: with
        	// orientacija 2, Virz 1 speaks right for camera 1 but left for camera 0.
        	if (Kam == 1) {
        		if (orient == 2 || orient == 0 && orientacija == 2) {
        			if (Virz == 1)
        				playSound1(rightSound);
        			if (Virz == 4)
        				playSound1(downSound);
        			if (Virz == 3)
        				playSound1(leftSound);
        			if (Virz == 2)
        				playSound1(upSound);

        		} else if (orient == 1 || orient == 0 && orientacija == 1) {
        			if (Virz == 3)
        				playSound1(rightSound);
        			if (Virz == 2)
        				playSound1(downSound);
        			if (Virz == 1)
        				playSound1(leftSound);
        			if (Virz == 4)
        				playSound1(upSound);
        		} else if (orient == 3 || orient == 0 && orientacija == 3) {
        			if (Virz == 1)
        				playSound1(upSound);
        			if (Virz == 2)
        				playSound1(leftSound);
        			if (Virz == 3)
        				playSound1(downSound);
        			if (Virz == 4)
        				playSound1(rightSound);
        		} else if (orient == 4 || orient == 0 && orientacija == 4) {
        			if (Virz == 1)
        				playSound1(downSound);
        			if (Virz == 2)
        				playSound1(rightSound);
        			if (Virz == 3)
        				playSound1(upSound);
        			if (Virz == 4)
        				playSound1(leftSound);
        		}
        	}
        	if (Kam == 0) {
        		if (orient == 2 || orient == 0 && orientacija == 2) {
        			if (Virz == 1)
        				playSound1(leftSound);
        			if (Virz == 4)
        				playSound1(downSound);
        			if (Virz == 3)
        				playSound1(rightSound);
        			if (Virz == 2)
        				playSound1(upSound);

        		} else if (orient == 1 || orient == 0 && orientacija == 1) {
        			if (Virz == 1)
        				playSound1(rightSound);
        			if (Virz == 2)
        				playSound1(downSound);
        			if (Virz == 3)
        				playSound1(leftSound);
        			if (Virz == 4)
        				playSound1(upSound);
        		} else if (orient == 3 || orient == 0 && orientacija == 3) {
        			if (Virz == 1)
        				playSound1(upSound);
        			if (Virz == 4)
        				playSound1(leftSound);
        			if (Virz == 3)
        				playSound1(downSound);
        			if (Virz == 2)
        				playSound1(rightSound);
        		} else if (orient == 4 || orient == 0 && orientacija == 4) {
        			if (Virz == 3)
        				playSound1(upSound);
        			if (Virz == 4)
        				playSound1(rightSound);
        			if (Virz == 1)
        				playSound1(downSound);
        			if (Virz == 2)
        				playSound1(leftSound);
        		}
        	}
        }

        public void ClSound(View v){
        	playSound(atslegaSound);
        	// Toggles and stores SKAN. playSound uses skana as its volume, so 0 mutes clicks and
        	// beeps; the click at entry plays at the old setting.
        	if (skana != 0){
        		skana = 0;
        		iwSound.setImageResource(R.drawable.soundoffpoga);
        	}
        	else
        	{
        		skana = 1;
        		iwSound.setImageResource(R.drawable.soundonpoga);
        	}
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("SKAN", skana);
        	editor.commit();
        }
        public void ClVoice(View v){
            playSound(atslegaSound);
            // VOICE is the volume playSound1 uses, so 0 silences the spoken cues.
            if (voice != 0){
                voice = 0;
                iwVoice.setImageResource(R.drawable.voicoff);
            }
            else
            {
                voice = 1;
                iwVoice.setImageResource(R.drawable.voicon);
            }
            SharedPreferences.Editor editor = sPref.edit();
            editor.putInt("VOICE", voice);
            editor.commit();
        }

        public void ClVibra(View v){
        	playSound(atslegaSound);
        	// The 50 ms buzz plays as feedback before the toggle, so it also plays when vibration
        	// is being turned off.
        	Vibrator v1 =  (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    		v1.vibrate(50);
        	if (vibra != 0){
        		vibra = 0;
        		iwVibra.setImageResource(R.drawable.vibroffpoga);
        	}
        	else
        	{
        		vibra = 1;
        		iwVibra.setImageResource(R.drawable.vibronpoga);
        	}
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("VIBR", vibra);
        	editor.commit();
        }
        public void ClHome(View v){
        	playSound(atslegaSound);
        	// With home 0 and the menu closed, onBackPressed takes its last branch, which stops
        	// everything and closes with APGR 0.
        	home = 0;
        	redzams = 0;
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("APGR", 0);
        	editor.commit();
        	onBackPressed();
        }

        public void ClOrient(View v){
        	playSound(atslegaSound);
        	// Cycles 0 → 1 → 3 → 4 → 2 → 0 and stores ORIENT. Returning to 0 restarts the Sensors
        	// loop; a fixed value stops it and is copied into orientacija at once.
        	if (orient == 0){
        		orient = 1;}
        	else if (orient == 1) {
        		orient = 3;
        	}
        	else if (orient == 3) {
        		orient = 4;
        	}
        			else if (orient == 4) {
        				orient = 2;
        			}
        			else if (orient == 2) {
        				orient = 0;
        			}
        			SharedPreferences.Editor editor = sPref.edit();
        			editor.putInt("ORIENT", orient);
        			editor.commit();
        			if (Sensors != null) {handler.removeCallbacks(Sensors);}
        			if(orient == 0){handler.post(Sensors);}
        			else{orientacija = orient;}
        			OR();
        			Fpoga();
        }

        public void OR(){
        	// Shows the ORIENT setting; any value outside 0 to 3 gets orientp180, which covers 4.
        	if (orient == 0){
        		iwOrient.setImageResource(R.drawable.orienta);
        	}
        	else if (orient == 1) { 
        		iwOrient.setImageResource(R.drawable.orientl);
        	}
        	else if (orient == 2) {
        		iwOrient.setImageResource(R.drawable.orientl180);
        	}
        	else if (orient == 3) {
        		iwOrient.setImageResource(R.drawable.orientp);
        	}
        	else {
        		iwOrient.setImageResource(R.drawable.orientp180);
        	}
        }


        public void ClZib(View v){
        	 playSound(atslegaSound);
        	// The flash is switched off first, so no torch stays lit whatever the new state.
        	p = mCamera.getParameters();
        	p.setFlashMode(Parameters.FLASH_MODE_OFF);
        	mCamera.setParameters(p);
        	// Leaving lamp mode on a camera without a flash restores the saved screen brightness
        	// and the normal overlay.
        	if (flash[Kam] == 0 && lampa != 0) {	
        		Normals();	
        		iwgaisma.setImageResource(R.drawable.lauks);}
        	// Lamp mode is left first; only with the lamp off does a press flip flash mode, so
        	// from lamp mode one press returns to the flash setting already in place.
        	if (lampa != 0){
        	lampa = 0;}
        	else if (ziba != 0){ziba = 0;}
        	else{ziba = 1;}
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("LAMP", lampa);
        	editor.commit();
        	editor = sPref.edit();
        	editor.putInt("ZIB", ziba);
        	editor.commit();
        	Fpoga();
        }

        public void ClRekl(View v){
        	// Asks for confirmation: yes opens a store page through ACTION_VIEW and closes this
        	// screen with RESULT_OK; no only closes the dialog.
        	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        	alt_bld.setMessage(R.string.sure1)
        	.setCancelable(false)
        	.setPositiveButton(R.string.newYes,
        			new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			setResult(RESULT_OK, null);
        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
        					"https://play.google.com/store/apps/details?id=com.example.selfie"));
        			startActivity(browserIntent);
        			finish();
        		}
        	})
        	.setNegativeButton(R.string.newNO,
        			new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
        		}
        	});
        	AlertDialog alert = alt_bld.create();
        	alert.setTitle(R.string.app_name);
        	alert.show();}

        public void ClRes(View v){
        	// Lists the first Res1 stored picture sizes for camera 0, or Res2 for camera 1, in a
        	// popup. The index is the item id, so the choice maps back to w0/h0 or w1/h1.
        	if (Kam == 0)
        	{PopupMenu popup = new PopupMenu(this, bRes);
        	popup.getMenuInflater().inflate(R.menu.res0menu, popup.getMenu());
        	for (int i=0;i<Res1;i++) {	   
        		popup.getMenu().add(0,i,0,w0[i]+"*"+h0[i]);}
        	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        		public boolean onMenuItemClick(MenuItem item) {
        			int a = item.getItemId();
        			bRes.setText(""+item.getTitle());
        			// The choice is stored as WI0/HI0, and SetRes closes the screen with APGR 1;
        			// onCreate reads the new size the next time it runs.
        			SharedPreferences.Editor editor = sPref.edit(); editor.putInt("WI0",w0[a]);
        			editor.commit(); editor.putInt("HI0",h0[a]);
        			editor.commit(); Rw0 = w0[a]; Rh0 = h0[a]; SetRes();
        			return true;
        		}
        	});
        	popup.show();}
        	else
        	{PopupMenu popup = new PopupMenu(this, bRes);
        	popup.getMenuInflater().inflate(R.menu.res0menu, popup.getMenu());
        	for (int i=0;i<Res2;i++) {	   
        		popup.getMenu().add(0,i,0,w1[i]+"*"+h1[i]);}
        	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        		public boolean onMenuItemClick(MenuItem item) {
        			int a = item.getItemId();
        			bRes.setText(""+item.getTitle());
        			// Same for camera 1, stored as WI1/HI1.
        			SharedPreferences.Editor editor = sPref.edit(); editor.putInt("WI1",w1[a]);
        			editor.commit(); editor.putInt("HI1",h1[a]);
        			editor.commit(); Rw0 = w1[a]; Rh0 = h1[a]; SetRes();
        			return true;
        		}
        	});
        	popup.show();}
        }

        public void SetRes(){
        	// home and redzams are cleared so onBackPressed takes its last branch and finishes
        	// after Aptur, with APGR 1 as on a save failure.
        	home = 0;
        	redzams = 0;
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("APGR", 1);
        	editor.commit();
        	onBackPressed();
        }
        public void CH(View v){    	
        	playSound(atslegaSound);
        	redzams = 0;
        	// Switches to camera 1 only when more than one camera is recorded; otherwise it goes
        	// back to 0. KAM and APGR 1 are stored and the screen closes; Change 1 keeps
        	// onBackPressed out of its first branch.
        	if (Kam == 0 && Cameras > 1)
        		Kam = 1;
        	else 
        		Kam = 0;
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("KAM", Kam);
        	editor.commit();
        	editor.putInt("APGR", 1);
        	editor.commit();
        	Change = 1;
        	onBackPressed();
        }
        public void Clfoto(View v){
        	playSound(atslegaSound);
        	// Manual shot: it skips the Dara countdown and leaves auto unset, so no focus cue
        	// plays.
        	if (AF != 0) {
        		tryAutoFocus();
        	}
        	else
        		Capture1();
        }

        public void ClAct(View v){
        	playSound(atslegaSound);
        	// A pending Poga is cancelled so it cannot turn auto shooting back on after the user's
        	// choice. Below YES 2, foto is forced to 0 with a notice; at 2 it toggles.
        	if (Poga != null) {handler.removeCallbacks(Poga);}
        	if (yes < 2) {
        		foto = 0;
        		Toast.makeText(getApplicationContext(), R.string.sorry2, Toast.LENGTH_SHORT)
        		.show();
        	} else {
        		if (foto == 0) {
        			foto = 1;
        		}
        		else
        			foto = 0;		
        	}
        	Fpoga();
        }

        public void ClFaces(View v){
        	// Cycles sejas 0 → 1 → 2 → 0 when YES is 2; otherwise it stays 0 and a notice is
        	// shown. The value is stored as FACES.
        	if (sejas < 2 && yes ==2)
        		sejas = sejas + 1;
        	else
        		sejas = 0;
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("FACES", sejas);
        	editor.commit();
        	if (yes < 2) {
        		foto = 0;
        		Toast.makeText(getApplicationContext(), R.string.sorry2, Toast.LENGTH_SHORT)
        		.show();
        	}
        	if (yes == 2) {
        		FacIcon();
        	}
        }
        public void FacIcon(){
        	// Shows the extra squares for the current count and sets face1/face2 to 1; the next
        	// face detection callback overwrites those flags from the real face count.
        	if (sejas < 1){lauks1.setVisibility(View.INVISIBLE);}
        	else if (sejas >=1) 	{lauks1.setVisibility(View.VISIBLE); face1 = 1;}
        	if (sejas < 2) 	{lauks2.setVisibility(View.INVISIBLE); }
        	else if (sejas >=2){lauks2.setVisibility(View.VISIBLE); face2 = 1; }
        	if (sejas == 0){iwFaces.setImageResource(R.drawable.facesb1);}
        	else if (sejas == 1){iwFaces.setImageResource(R.drawable.facesb2);}
        	else {iwFaces.setImageResource(R.drawable.facesb3);}
        }
        private int loadSound(String fileName) {
            AssetFileDescriptor afd;
            // A missing asset gives -1 and a short notice; playSound skips ids of 0 or below,
            // while playSound1 passes the id on unchecked.
            try {
                afd = assets.openFd(fileName);
            } catch (IOException e) {
              e.printStackTrace();
                Toast.makeText(this, "Couldn't load file '" + fileName + "'", Toast.LENGTH_SHORT).show();
                return -1;
            }
            int id = mSoundPool.load(afd, 1);
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return id;
        }

        protected void playSound(int sound) {
            // While navigation beeps are active and sound is on, a sound plays at volume 0.2;
            // otherwise skana, 0 or 1, is the volume, so sound off mutes it.
            if(sound > 0){
                if(navi != 0 && Bilde == 0 && bildejam == 0 && skana != 0)
                    mSoundPool.play(sound, 0.2f, 0.2f, 1, 0, 1f);
                else
                    mSoundPool.play(sound, skana, skana, 1, 0, 1f);}

        }

        protected void playSound1(int sound) {
            // Spoken cues use voice (0 or 1) as their volume, independent of skana.
            mSoundPool.play(sound, voice, voice, 1, 0, 1f);
        }



        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Detaches the camera's listeners and releases it; it expects mCamera to be open. The
            // holder callback below has its own surfaceDestroyed.
            mCamera.setPreviewCallback(null);
            if(yes == 2)
                mCamera.setFaceDetectionListener(null);
            mCamera.setErrorCallback(null);
            mCamera.release();
            mCamera = null;
        }




        public void griez() {
            // Sets the chosen picture size and JPEG rotation for the current camera. Camera 1 uses
            // 270 for orientacija 0 and 3 and 90 for 4; camera 0 the reverse. 1 gives 0 and 2
            // gives 180 on both. Any other value leaves the rotation as it was.
            p = mCamera.getParameters();
            if(Kam == 1) {
                p.setPictureSize(wi1, hi1);
                if (orientacija == 0 || orientacija == 3)
                {p.setRotation(270);}
                else if (orientacija == 1)
                {p.setRotation(0);}
                else if (orientacija == 2)
                {p.setRotation(180);}
                else if (orientacija == 4)
                {p.setRotation(90);}
            }
            else
            {
                p.setPictureSize(wi0, hi0);
                if (orientacija == 0 || orientacija == 3)
                {p.setRotation(90);}
                else if (orientacija == 1)
                {p.setRotation(0);}
                else if (orientacija == 2)
                {p.setRotation(180);}
                else if (orientacija == 4)
                {p.setRotation(270);}
            }
            mCamera.setParameters(p);
        }

        /**
         * Stops the Dara, Sensors and Poga loops, names the file, starts Save polling and takes
         * the picture. The JPEG is written in the callback; a write failure stops Save and leaves
         * with APGR 1, so that the camera starts again.
         */
        public void Shoot(){
        	redzams = 0;
        	// Shutter sound at the click volume, or at the voice volume when clicks are muted and
        	// voice is on.
        	if (skana != 0){
            playSound(fotoSound);}
            if (skana == 0 && voice != 0){
                playSound1(fotoSound);}
        	// APGR 0 is written, then 2 once the file name is stored; ORIENTACIJA keeps the
        	// orientation at the moment of the shot.
        	SharedPreferences.Editor editor = sPref.edit();
        	editor.putInt("APGR", 0);
        	editor.commit();
        	editor.putInt("ORIENTACIJA", orientacija);
        	editor.commit();
        	if (Dara != null) {handler.removeCallbacks(Dara);}
        	if (Sensors != null) {handler.removeCallbacks(Sensors);}
        	if (Poga != null) {handler.removeCallbacks(Poga);}
        	// The name is selfie, then a 14-digit time stamp, then .jpg; hh is the 12-hour clock.
        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
        	String date = dateFormat.format(new Date());
        	String nosaukums = "selfie"+date+".jpg";
        	editor = sPref.edit();
        	editor.putString("BILDE", nosaukums);
        	editor.commit();
        	editor.putInt("APGR", 2);
        	editor.commit();
        	if (Save != null) {handler.removeCallbacks(Save);}
        	handler.postDelayed(Save, 200); 
        	// mkdirs creates the public Pictures folder when needed; Save looks for the same name
        	// there.
        	File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        	pictures.mkdirs();
        	photoFile = new File(pictures, nosaukums);
        	p = mCamera.getParameters();	
        	// Scene mode and white balance are set to auto just before the capture.
        	p.setSceneMode(Parameters.SCENE_MODE_AUTO);
        	p.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
        	mCamera.setParameters(p);  		
        	 mCamera.takePicture(null, null, new PictureCallback() {
          public void onPictureTaken(byte[] data, Camera camera) {
            try (FileOutputStream fos = new FileOutputStream(photoFile)) {
                fos.write(data);
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing to wait for: Save stops, and the camera starts again through Main.
                handler.removeCallbacks(Save);
                Toast.makeText(Foto.this, "Couldn't save '" + photoFile.getName() + "'", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = sPref.edit();
                editor.putInt("APGR", 1);
                editor.commit();
                home = 0;
                onBackPressed();
               }
        }});}
     private   void galleryAddPic() {
            // Asks the media scanner to index photoFile so galleries list the new picture.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(photoFile);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        }



        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Releases a camera still held; the surface callback and Aptur null mCamera after
            // their own release, which this check relies on.
            if (mCamera != null) {
                mCamera.release();
            }
        }

        private SurfaceHolder.Callback cameraSurfaceHolderCallbacks = new SurfaceHolder.Callback() {
            public void autoFocus(AutoFocusCallback callback) {
                // Forwards to mCamera.autoFocus.
                mCamera.autoFocus(callback);
            }

            public void surfaceCreated(SurfaceHolder holder) {
                // In lamp mode on a camera without a flash, the screen is lit before the camera
                // opens.
                if (flash[Kam] == 0 && lampa != 0) {
                    Spilgts();
                    iwgaisma.setImageResource(R.drawable.balts2);
                }
                try {
                    // Opens camera Kam and applies the preview size picked in onCreate. Any
                    // failure is logged and the camera released, leaving mCamera null, which
                    // surfaceChanged checks.
                    mCamera = Camera.open(Kam);
                    mCamera.setPreviewDisplay(holder);
                    p = mCamera.getParameters();
                    p.setPreviewSize(SVW1, SVH1);
                    mCamera.setParameters(p);


                    // keep the torch on while lamp mode is active, where the camera has a flash
                    if (lampa != 0 && flash[Kam] != 0) {
                        p = mCamera.getParameters();
                        p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(p);
                    }

                } catch (Exception exception) {
                    Log.e("TrackingFlow", "Surface Created Exception", exception);
                    if (mCamera != null) {
                        mCamera.release();
                        mCamera = null;
                    }
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The listener is attached before the preview starts. startFaceDetection has to
                // follow startPreview, which is why the order here matters. A camera that failed
                // to open is null, and there is nothing to start.
                if (mCamera == null) {return;}
                if (yes == 2)
                    mCamera.setFaceDetectionListener(faceDetectionListener);
                mCamera.startPreview();
                if (yes == 2) {
                    mCamera.startFaceDetection();
                }
            }


            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops preview and face detection in the reverse order of surfaceChanged, then
                // releases and nulls mCamera so later release calls are skipped.
                if (mCamera != null) {
                    mCamera.stopPreview();
                    if (yes == 2) {
                        mCamera.stopFaceDetection();
                    }
                    mCamera.release();
                    mCamera = null;
                }
            }

        };

        private Camera.FaceDetectionListener faceDetectionListener = new Camera.FaceDetectionListener() {

            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                // face is set for any face; face1 needs a second face and sejas ≥ 1, face2 a third
                // face and sejas ≥ 2. So face1 implies faces[1] exists and face2 implies faces[2]
                // exists.
                if (faces.length > 0) {
                    face = 1;
                }
                else {face = 0;}
                if (sejas >0 && faces.length >=2) {
                    face1 = 1;
                }
                else {face1 = 0;}
                if (sejas >1 && faces.length >=3) {
                    face2 = 1;
                }
                else {face2 = 0;}
                int ctx;
                int cty;
                // Face coordinates run from -1000 to 1000; map them onto the preview surface
                for (int a = 0; a < faces.length; a++) {
                    ramis.setVisibility(View.VISIBLE);
                    // Worked mapping: centerX 0 on SVW 1404 gives 1404·1000/2000 = 702; camera 1
                    // mirrors it as SVW minus that, so centerX 500 gives 1404 − 1053 = 351.
                    // centerY 500 on SVH 1080 gives 810. Frame margins are the centre minus
                    // ramisw/2. The body reads faces[0] to faces[2] by fixed index, so every pass
                    // sets the same positions.
                    if (Kam == 1) {
                        ctx = SVW - SVW
                                * (faces[0].rect.centerX() + 1000) / 2000;}
                    else {ctx = SVW * (faces[0].rect.centerX() + 1000) / 2000;}
                    cty = SVH * (faces[0].rect.centerY() + 1000) / 2000;
                    params = (RelativeLayout.LayoutParams) ramis.getLayoutParams();
                    left = ctx - ramisw / 2;
                    up = cty - ramisw / 2;
                    params.leftMargin = left;
                    params.topMargin = up;
                    ramis.setLayoutParams(params);
                    if (face1 != 0) {
                        ramis1.setVisibility(View.VISIBLE);
                        if (Kam == 1) {
                            ctx = SVW - SVW
                                    * (faces[1].rect.centerX() + 1000) / 2000;}
                        else {ctx = SVW * (faces[1].rect.centerX() + 1000) / 2000;}
                        cty = SVH * (faces[1].rect.centerY() + 1000) / 2000;
                        params = (RelativeLayout.LayoutParams) ramis1.getLayoutParams();
                        left1 = ctx - ramisw / 2;
                        up1 = cty - ramisw / 2;
                        params.leftMargin = left1;
                        params.topMargin = up1;
                        ramis1.setLayoutParams(params);
                    }
                    if (face2 != 0) {
                        ramis2.setVisibility(View.VISIBLE);
                        if (Kam == 1) {
                            ctx = SVW - SVW
                                    * (faces[2].rect.centerX() + 1000) / 2000;}
                        else {ctx = SVW * (faces[2].rect.centerX() + 1000) / 2000;}
                        cty = SVH * (faces[2].rect.centerY() + 1000) / 2000;
                        params = (RelativeLayout.LayoutParams) ramis2.getLayoutParams();
                        left2 = ctx - ramisw / 2;
                        up2 = cty - ramisw / 2;
                        params.leftMargin = left2;
                        params.topMargin = up2;
                        ramis2.setLayoutParams(params);
                    }

                }
            }
        };


        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	// Drags target squares. DOWN records the start point and raises the touched square;
        	// MOVE offsets its margins by the distance moved without changing lauksX/Y; UP commits
        	// the offset, clamps it and stores it. Returning true keeps the whole gesture here.
        	ID = v.getId();
    x1 = event.getX();
            y1 = event.getY();


    switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            x = x1;
            y = y1;
            if (ID ==R.id.lauks)
                lauks.bringToFront();
            if (ID ==R.id.lauks1)
                lauks1.bringToFront();
            if (ID ==R.id.lauks2)
                lauks2.bringToFront();
        	break;
        case MotionEvent.ACTION_MOVE:

            // kustx/kusty are the offset since DOWN; if no MOVE arrives, UP reuses the values left
            // by the previous gesture.
            kustx = (int) (x1 - x);
            kusty = (int) (y1 - y);
            if (ID ==R.id.lauks) {
                params = (RelativeLayout.LayoutParams) lauks
                        .getLayoutParams();
                params.leftMargin = lauksX + kustx;
                params.topMargin = lauksY + kusty;
                lauks.setLayoutParams(params);
            }
            if (ID ==R.id.lauks1) {
                params = (RelativeLayout.LayoutParams) lauks1
                        .getLayoutParams();
                params.leftMargin = lauks1X + kustx;
                params.topMargin = lauks1Y + kusty;
                lauks1.setLayoutParams(params);
            }
            if (ID ==R.id.lauks2) {
                params = (RelativeLayout.LayoutParams) lauks2
                        .getLayoutParams();
                params.leftMargin = lauks2X + kustx;
                params.topMargin = lauks2Y + kusty;
                lauks2.setLayoutParams(params);
            }
        	break;
        case MotionEvent.ACTION_UP:
            if (ID ==R.id.lauks){
                lauksX = lauksX + kustx;
                // Clamped so the square stays on screen: with width 1080 and side 270, a left of
                // 900 + 100 = 1000 is cut to 810; negatives go to 0.
                if(lauksX > screenWidth-lauksw){lauksX = screenWidth-lauksw; }
                lauksY = lauksY + kusty;
                if(lauksY > screenHeight-lauksw){lauksY = screenHeight-lauksw; }
                if(lauksX < 0){lauksX = 0; }
                if(lauksY < 0){lauksY = 0; }
                // Stored at once, so the next onCreate puts the square back in the same place.
                SharedPreferences.Editor editor = sPref.edit();
                editor.putInt("LAUKSX", lauksX);
                editor.commit();
                editor.putInt("LAUKSY", lauksY);
                editor.commit();
                params = (RelativeLayout.LayoutParams) lauks.getLayoutParams();
                params.leftMargin = lauksX;
                params.topMargin = lauksY;
                lauks.setLayoutParams(params);
                lauks.bringToFront();
            }
            if (ID ==R.id.lauks1){
                lauks1X = lauks1X + kustx;
                if(lauks1X > screenWidth-lauksw){lauks1X = screenWidth-lauksw; }
                lauks1Y = lauks1Y + kusty;
                if(lauks1Y > screenHeight-lauksw){lauks1Y = screenHeight-lauksw; }
                if(lauks1X < 0){lauks1X = 0; }
                if(lauks1Y < 0){lauks1Y = 0; }
                SharedPreferences.Editor editor = sPref.edit();
                editor.putInt("LAUKS1X", lauks1X);
                editor.commit();
                editor.putInt("LAUKS1Y", lauks1Y);
                editor.commit();
                params = (RelativeLayout.LayoutParams) lauks1
                        .getLayoutParams();
                params.leftMargin = lauks1X;
                params.topMargin = lauks1Y;
                lauks1.setLayoutParams(params);
                lauks1.bringToFront();
            }
            if (ID ==R.id.lauks2){
                lauks2X = lauks2X + kustx;
                if(lauks2X > screenWidth-lauksw){lauks2X = screenWidth-lauksw; }
                lauks2Y = lauks2Y + kusty;
                if(lauks2Y > screenHeight-lauksw){lauks2Y = screenHeight-lauksw; }
                if(lauks2X < 0){lauks2X = 0; }
                if(lauks2Y < 0){lauks2Y = 0; }
                SharedPreferences.Editor editor = sPref.edit();
                editor.putInt("LAUKS2X", lauks2X);
                editor.commit();
                editor.putInt("LAUKS2Y", lauks2Y);
                editor.commit();
                params = (RelativeLayout.LayoutParams) lauks2.getLayoutParams();
                params.leftMargin = lauks2X;
                params.topMargin = lauks2Y;
                lauks2.setLayoutParams(params);
                lauks2.bringToFront();
            }

            break;
        default:
            break;
            }
            return true;

        }

        /**
         * Accelerometer rule: gravity along the device y axis under 6.5 m/s² (of about 9.8) gives
         * 1 or 2 depending on the sign of x. Otherwise the result is 3 or 4 depending on the sign
         * of y. Each run replaces the listener that the one before registered.
         */
        public void Orient() {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The previous listener is removed before a new one is registered, so only one is
            // active.
            if (orientListener != null) {sensorManager.unregisterListener(orientListener);}
            sensorManager.registerListener(orientListener = new SensorEventListener() {
                // orientation starts at -1 and is set to 0 after the first reading in the 3/4
                // branch. Later readings in that branch keep orientacija until Sensors registers a
                // new listener, while readings in the 1/2 branch always update it.
                int orientation = -1;

                public void onSensorChanged(SensorEvent event) {
                    if (event.values[1] < 6.5 && event.values[1] > -6.5) {
                        if (orientation != 1) {
                            if (event.values[0] < 0)
                                orientacija = 2;
                            else
                                orientacija = 1;
                        }
                    } else {
                        if (orientation != 0) {
                            if (event.values[1] < 0)
                                orientacija = 4;
                            else
                                orientacija = 3;
                        }
                        orientation = 0;
                    }
                }

                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            }, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        }

        public void Aptur() {
            // Full stop before closing: cancels every Runnable, unregisters the accelerometer,
            // stops face detection if a face was seen (errors ignored), and releases the sound
            // pool and camera. playSound must not run after this, as mSoundPool is null.
            if (Navi != null) {handler.removeCallbacks(Navi);}
            if (Dara != null) {handler.removeCallbacks(Dara);}
            if (Sensors != null) {handler.removeCallbacks(Sensors);}
            if (Poga != null) {handler.removeCallbacks(Poga);}
            if (Save != null) {handler.removeCallbacks(Save);}
            if (Runa != null) {handler.removeCallbacks(Runa);}
            if (Runa1 != null) {handler.removeCallbacks(Runa1);}
            if (sensorManager != null) {
                sensorManager.unregisterListener(orientListener);
            }
            if (face > 0) {
                try {
                    mCamera.stopFaceDetection();
                } catch (Exception e) {

                }
            }
            if (mSoundPool != null) {
                mSoundPool.release();
                mSoundPool = null;
            }
            if (mCamera != null) {mCamera.release();}
            mCamera = null;}

        @Override
        public void onBackPressed() {
        	// Three paths. With no camera switch pending, home nonzero and the menu closed, it
        	// writes APGR 4 and finishes. With the menu open, Back only closes it. Otherwise it
        	// finishes and keeps the APGR stored last. Save, ClHome and SetRes clear home, and CH
        	// sets Change, to reach the last path.
        	if (Change == 0 &&  home != 0 && redzams == 0){
                SharedPreferences.Editor editor = sPref.edit();
                editor.putInt("APGR", 4);
                editor.commit();
                Change = 0;
        		Aptur();
        		super.onBackPressed();}
        	else if(redzams != 0)
        	{Menu();}
        	else { 
           Aptur();
            super.onBackPressed();}}
        @Override
        public void onPause() {
            // Stops the loops and the accelerometer while paused; the camera itself is released by
            // the holder callback when the surface is destroyed.
            if (Navi != null) {handler.removeCallbacks(Navi);}
            if (Dara != null) {handler.removeCallbacks(Dara);}
            if (Sensors != null) {handler.removeCallbacks(Sensors);}
            if (Poga != null) {handler.removeCallbacks(Poga);}
            if (Save != null) {handler.removeCallbacks(Save);}
            if (Runa != null) {handler.removeCallbacks(Runa);}
            if (Runa1 != null) {handler.removeCallbacks(Runa1);}
            if (face > 0) {
                try {
                    mCamera.stopFaceDetection();
                } catch (Exception e) {

                }
            }
            if (sensorManager != null) {
                sensorManager.unregisterListener(orientListener);}
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Removes before posting so each loop has a single pending copy. Sensors runs only for
            // ORIENT 0; a fixed value is copied into orientacija. dist and navi are reset so Navi
            // starts quiet at the 140 ms base rate.
            if (Dara != null) {handler.removeCallbacks(Dara);}
            if (Sensors != null) {handler.removeCallbacks(Sensors);}
            if (Save != null) {handler.removeCallbacks(Save);}
            if (Navi != null) {handler.removeCallbacks(Navi);}
            if (orient == 0) {
                handler.post(Sensors);}
            else{orientacija = orient;}
            handler.post(Dara);
            dist = dist0;
            navi = 0;
            handler.post(Navi);
            Fpoga();}

        private void tryAutoFocus() {
            // Does nothing without an open camera. Autofocus runs only in AUTO or MACRO focus
            // mode; in any other mode the shot is taken at once. The callback shoots whether
            // focusing succeeded or not.
            if (mCamera != null) {
                p = mCamera.getParameters();
                String focus_mode = p.getFocusMode();

                if (focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
                        || focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {

                    // The focus cue plays only for automatic shots, where Capture set auto;
                    // clearing it keeps it to one play.
                    if (auto == true) {
                        auto = false;
                        playSound1(focusSound);
                    }
                    AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {

                        public void onAutoFocus(boolean success, Camera camera) {
                            Capture1();
                        }
                    };
                    mCamera.autoFocus(autoFocusCallback);

                } else {
                    Capture1();
                }
            }
        }

        public void Spilgts(){
            // Saves the current system brightness as a 0 to 1 fraction for Normals, for example
            // 128/255 ≈ 0.50, or 0.5 if the setting is missing. It then sets this window to full
            // brightness and shows the white overlay.
            try
            {Displejs = Settings.System.getInt(this.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
                Displejs = Displejs/255;}
            catch (SettingNotFoundException e)
            {Displejs = 0.5f;}
        	WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.screenBrightness = 1;
    iwgaisma.setImageResource(R.drawable.balts);
    getWindow().setAttributes(lp);
        }

        public void Normals(){
        	// Puts the window back to the brightness that Spilgts saved.
        	WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.screenBrightness = Displejs;
    getWindow().setAttributes(lp);
        }
        }
