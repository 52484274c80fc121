/*
 * Probes the device's cameras through the legacy Camera API and stores the results in the
 * null-named private preferences, while also showing them in text views. onCreate runs everything
 * in a fixed order: it sets Count first, then each probe opens camera 0 (back) or camera 1
 * (front), reads one kind of Parameters, releases the camera and writes its keys. The front-camera
 * probes run only when Count exceeds 1, so Count must be set before any of them. The YES key sums
 * up the outcome: 0 means no camera, 1 means no face detection on either camera, 2 means usable.
 */
package calvetra.bogdanovs.selfiefree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class Check extends Activity{
	
	public SharedPreferences sPref;
	TextView cameras, formats, sorry;
    int F1, F2, Count;
	
    List<Size> R1, R2, Pr1, Pr2;
    List<Integer> Formats;
    /**
     * sk caps how many picture sizes, and sk1 how many preview sizes, get per-index keys; the
     * loops only store indexes below sk-1 and sk1-1, which is at most 99 and 49 entries.
     */
    int sk = 100; int sk1 = 50;
	/**
	 * Scratch widths and heights. w0/h0 are shared by resDetection1, Pre1 and Pre2, so later
	 * probes overwrite earlier values, which have already been persisted by then.
	 */
	int[] w0 = new int[sk], w1 = new int[sk],
		  h0 = new int[sk], h1 = new int[sk];
	/**
	 * Key names are built in onCreate as prefix plus index, so W0 at index 3 becomes "W03" and PW1
	 * at index 12 becomes "PW112".
	 */
	final String[] W0 = new String[sk];
	final String[] W1 = new String[sk]; 
	final String[] H0 = new String[sk];
	final String[] H1 = new String[sk];
	
	final String[] PW0 = new String[sk1];
	final String[] PW1 = new String[sk1]; 
	final String[] PH0 = new String[sk1];
	final String[] PH1 = new String[sk1];
	
	TextView res1, res2, faces1, faces2, flash1, flash2, pre1, pre2;
	
	List<String> Fl1, Fl2;
	Camera camera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check);
		int x;
		// The key arrays must be filled before the detection methods run, because they use these
		// strings as preference keys.
		for (x = 0; x < sk; x++) {
			W0[x] = "W0" + x;
			W1[x] = "W1" + x;
			H0[x] = "H0" + x;
			H1[x] = "H1" + x;
		}
		for (x = 0; x < sk1; x++) {
			PW0[x] = "PW0" + x;
			PW1[x] = "PW1" + x;
			PH0[x] = "PH0" + x;
			PH1[x] = "PH1" + x;
		}
		
		cameras = findViewById(R.id.cameras);
		formats = findViewById(R.id.formats);
		faces1 = findViewById(R.id.faces1);
		flash1 = findViewById(R.id.flash1);
		res1 = findViewById(R.id.res1);
		faces2 = findViewById(R.id.faces2);
		flash2 = findViewById(R.id.flash2);
		res2 = findViewById(R.id.res2);
		pre1 = findViewById(R.id.pre1);
		pre2 = findViewById(R.id.pre2);
		
		sorry = findViewById(R.id.sorry);
		sorry.setVisibility(View.INVISIBLE);
		
		sPref = getSharedPreferences((String) null, MODE_PRIVATE);
		Editor editor;
		try
		{
		  // If this throws, Count falls back to 0, so the front-camera probes are skipped and YES
		  // ends up 0.
		  Count = Camera.getNumberOfCameras(); 
		  editor = sPref.edit();
		  editor.putInt("CAMERAS", Count);
		  editor.commit();
		}
		catch(Exception e){
			Count = 0;
			editor = sPref.edit();
			editor.putInt("CAMERAS", Count);
			editor.commit();
		}
		cameras.setText("Cameras: " + Count);
		
		// The probes open and release the camera one after another, and each must release before
		// the next Camera.open of the same id succeeds.
		formatDetection();
		formats.append(" " + Formats);
		doFaceDetection1();
		faces1.setText("Back Cam. faces: " + F1);
		res1.setText("Back Cam. Res:");
		resDetection1();
		res2.setText("Front Cam. Res:");
		resDetection2();
		pre1.setText("Back Cam. Preview:");
		Pre1();
		pre2.setText("Front Cam. Preview:");
		Pre2();
		// When F2 is 0, doFaceDetection2 rewrites CAMERAS to 1, replacing the count stored above.
		doFaceDetection2();
		faces2.setText("Front Cam. faces: " + F2);
		flashDetection1();
		flash1.setText("Back Cam. Flash: " + Fl1);
		flashDetection2();
		flash2.setText("Front Cam. Flash: " + Fl2);
		// The editor created for CAMERAS is reused here; CHECK=2 and APGR=0 are written only after
		// every probe has finished.
		editor.putInt("CHECK",2);
		editor.commit();
		
		editor.putInt("APGR", 0);
		editor.commit();
		
		// For example, two cameras that both report 0 max faces take the middle branch: YES=1 and
		// the sorry1 text is shown.
		if(Count == 0){
			editor.putInt("YES",0);
			editor.commit();
			sorry.setVisibility(View.VISIBLE);						
		}
		else{
			if(F1 == 0 && F2 == 0){
				editor.putInt("YES",1);
				editor.commit();
				sorry.setVisibility(View.VISIBLE);
				sorry.setText(R.string.sorry1);
				}
			else{
				editor.putInt("YES",2);
				editor.commit();
				sorry.setVisibility(View.INVISIBLE);
				}
		}
		
	}
	
	public void doFaceDetection1() {
        try
        {
              // Count is never negative, so this branch always opens camera 0; without that
              // camera, Camera.open throws and the catch sets F1 to 0.
              if(Count>=0){
                     camera =Camera.open(0);
                     Camera.Parameters p = camera.getParameters();
                     F1=p.getMaxNumDetectedFaces();
                     camera.release();
              }
              else{
                     F1 = 0;
                     camera.release();
              }
       }
       catch(Exception e){
              F1 = 0;
       }
        // FACES1 is written in every case, including after an exception.
        Editor editor = sPref.edit();
		  editor.putInt("FACES1", F1);
		  editor.commit();
    }

	/**
	 * Button handler; it closes the screen without setting a result.
	 */
	public void OK(View v){
		finish();
	}
	
	
    public void doFaceDetection2() {
           try
           {
                  // Camera index 1 is only opened when at least two cameras exist; otherwise F2 is
                  // set to 0.
                  if(Count>1){
                         camera =Camera.open(1);
                         Camera.Parameters p = camera.getParameters();
                         F2=p.getMaxNumDetectedFaces();
                         camera.release();
                  }
                  else{
                         F2 = 0;
                         camera.release();
                  }
           }
           catch(Exception e){
                  F2 = 0;
           }
           // For example, a device with two cameras whose front camera reports 0 faces ends with
           // CAMERAS=1.
           if(F2 == 0){
        	   Editor editor = sPref.edit();
   			   editor.putInt("CAMERAS", 1);
  			   editor.commit();
           }

           Editor editor = sPref.edit();
             editor.putInt("FACES2", F2);
             editor.commit();
    }
    
    public void flashDetection1() {
        try
        {
              if(Count>=0){
                     camera =Camera.open(0);
                     Camera.Parameters p = camera.getParameters();
                     Fl1 = p.getSupportedFlashModes();
                     camera.release();
              }
              else{
                     Fl1 = null;
                     camera.release();
              }
       }
       catch(Exception e){
              Fl1 = null;
       }
        
       int fl1 = 1;
        // For example, a list of off, on and auto has size 3 and stores FLASH1=1, while a null
        // list from a failed open or a one-mode list stores 0.
        if(Fl1 == null || Fl1.size() == 1)fl1 = 0;
        
        Editor editor = sPref.edit();
          editor.putInt("FLASH1", fl1);
          editor.commit();
    }

    
    public void flashDetection2() {
           try
           {
                  if(Count>1){
                         camera =Camera.open(1);
                         Camera.Parameters p = camera.getParameters();
                         Fl2 = p.getSupportedFlashModes();
                         camera.release();
                  }
                  else{
                	  Fl2 = null;
                         camera.release();
                  }
           }
           catch(Exception e){
                  Fl2 = null;
           }
           
           int fl2 = 1;
           // Same rule as flashDetection1: a null list or a single mode stores FLASH2=0.
           if(Fl2 == null || Fl2.size() == 1)fl2 = 0;
           
           Editor editor = sPref.edit();
             editor.putInt("FLASH2", fl2);
             editor.commit();
    }
    
    public void resDetection1() {
    	try
        {
              if(Count>=0){
            	  
            	     camera =Camera.open(0);
                     Camera.Parameters p = camera.getParameters();
                     Editor editor = sPref.edit();
                     R1 = p.getSupportedPictureSizes();
                     // RES1 holds the full list size, which can exceed the number of W0n/H0n keys
                     // written because of the sk-1 cap.
                     editor.putInt("RES1", R1.size());
                     editor.commit();
                     for(int i = 0; i < R1.size(); i++){
                    	 int w = R1.get(i).width;
                    	 int h = R1.get(i).height;
                    	 if(i<sk-1){
                    	 w0[i] = w;
                    	 h0[i] = h;                   	 
	                    	 editor.putInt(W0[i], w);
	                         editor.commit();
	                         editor.putInt(H0[i], h);
	                         editor.commit();
	                         }
                    	 // Every size is displayed, including those past the stored limit.
                    	 res1.append(" "+w+"*"+h+";");
                     }
                     // WI0/HI0 take the first listed size; an empty list leaves them at the array
                     // default of 0.
                     editor.putInt("WI0", w0[0]);
                     editor.commit();
                     editor.putInt("HI0", h0[0]);
                     editor.commit();
                     
                     camera.release();
              }
              
       }
       catch(Exception e){
    	   // The display shows " null", and any keys committed before the failure stay stored.
    	   res1.append(" null");
       }
    }
    
    public void resDetection2() {
    	try
        {
              if(Count>1){
            	     camera =Camera.open(1);
                     Camera.Parameters p = camera.getParameters();
                     Editor editor = sPref.edit();
                     R2 = p.getSupportedPictureSizes();
                     editor.putInt("RES2", R2.size());
                     editor.commit();
                     for(int i = 0; i < R2.size(); i++){
                    	 int w = R2.get(i).width;
                    	 int h = R2.get(i).height;
                    	 // Unlike resDetection1, the display append sits inside the cap, so only
                    	 // the first 99 sizes are shown.
                    	 if(i<sk-1){
                    	 w1[i] = w;
                    	 h1[i] = h; 
	                    	 editor.putInt(W1[i], w1[i]);
	                         editor.commit();
	                         editor.putInt(H1[i], h1[i]);
	                         editor.commit();
	                    	 res2.append(" "+w+"*"+h+";");                    	 
                    	 }
                    	 
                    	 // WI1/HI1 are rewritten on every iteration with the index 0 values; with
                    	 // an empty list they are never written.
                    	 editor.putInt("WI1", w1[0]);
                    	 editor.commit();
                    	 editor.putInt("HI1", h1[0]);
                         editor.commit();
                     }
                     camera.release();
              }
              
       }
       catch(Exception e){
    	   res2.append(" null");
       }
    }
    
    public void Pre1() {
    	try
        {
              if(Count>=0){ 
            		  camera =Camera.open(0);
                      Camera.Parameters p = camera.getParameters();
                      Editor editor = sPref.edit();
                      Pr1 = p.getSupportedPreviewSizes();
                      // PR0 is the full count of back-camera preview sizes, while PW0n/PH0n keys
                      // stop below sk1-1.
                      editor.putInt("PR0", Pr1.size());
                      editor.commit();
                      for(int i = 0; i < Pr1.size(); i++){
                     	 int w = Pr1.get(i).width;
                     	 int h = Pr1.get(i).height;
                     	 if(i<sk1-1){
                     	 w0[i] = w;
                     	 h0[i] = h;                   	 
 	                    	 editor.putInt(PW0[i], w);
 	                         editor.commit();
 	                         editor.putInt(PH0[i], h);
 	                         editor.commit();
 	                         }
                     	 pre1.append(" "+w+"*"+h+";");
            		  }
            	 
            		  camera.release();
            	  }
       }
       catch(Exception e){
    	   
       }
    }
    
    public void Pre2() {
    	try
        {   
    		 if(Count>1){
        		  camera =Camera.open(1);
                  Camera.Parameters p = camera.getParameters();
                  Editor editor = sPref.edit();
                  Pr2 = p.getSupportedPreviewSizes();
                  // PR1 and the PW1n/PH1n keys mirror Pre1 for camera 1, which is opened only when
                  // Count exceeds 1.
                  editor.putInt("PR1", Pr2.size());
                  editor.commit();
                  for(int i = 0; i < Pr2.size(); i++){
                 	 int w = Pr2.get(i).width;
                 	 int h = Pr2.get(i).height;
                 	 if(i<sk1-1){
                 	 w0[i] = w;
                 	 h0[i] = h;                   	 
	                    	 editor.putInt(PW1[i], w);
	                         editor.commit();
	                         editor.putInt(PH1[i], h);
	                         editor.commit();
	                         }
                 	 pre2.append(" "+w+"*"+h+";");
        		  }
        		  camera.release();
        	  }

       }
       catch(Exception e){
    	   
       }
    }
    
    public void formatDetection() {
    	try
	    {
    		if(Count>=0){
	 	 	     // The check always passes and camera 0 is opened; with no camera the open
	 	 	     // throws, Formats stays null and onCreate shows " null".
	 	 	     camera =Camera.open(0);
	    		 Camera.Parameters p = camera.getParameters();
	           // The format list is kept only in the field, not in preferences; onCreate appends
	           // its string form to the formats view.
	           Formats = p.getSupportedPictureFormats();
                 
	             camera.release();
               }
     }
            catch (Exception e) {	
     }
    }
    
    /**
     * Back simply closes the activity, with no result set.
     */
    @Override
    public void onBackPressed(){
    	
    		finish();
    		
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.check, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
