/*
 * Checks on creation whether both the camera and the external-storage write permissions are
 * granted, and closes at once if they are. Otherwise it stores ATLAUJAS=1 in the null-named
 * private preferences, asks for both permissions, shows its layout and finishes with RESULT_OK
 * carrying result=1. REST relaunches the app's launch activity.
 */
package calvetra.bogdanovs.selfiefree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class Atlaujas extends Activity {
    
    /**
     * The array passed to requestPermissions; parbaude tests the same two permissions one by one
     * through Atmina and Kamera.
     */
    String[] atlauja = {
    	      Manifest.permission.CAMERA,
    	      Manifest.permission.WRITE_EXTERNAL_STORAGE };
        String Atmina = Manifest.permission.WRITE_EXTERNAL_STORAGE, Kamera = Manifest.permission.CAMERA; 
        int kam = 0, atm = 0;
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        parbaude();
	    
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public void parbaude(){
        SharedPreferences sPref = getSharedPreferences((String) null, MODE_PRIVATE);
		int permsRequestCode = 200;

            if (checkSelfPermission(Kamera) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Atmina) == PackageManager.PERMISSION_GRANTED) {
                finish();
            } 
	        else{
	        	SharedPreferences.Editor editor = sPref.edit();
		        editor.putInt("ATLAUJAS", 1);
		        editor.commit();
		        
	            // Request code 200 identifies this request to onRequestPermissionsResult.
	            requestPermissions(atlauja, permsRequestCode);
		        setContentView(R.layout.activity_atlaujas);
		        Intent returnIntent = new Intent();
		        returnIntent.putExtra("result", 1);
		        setResult(Activity.RESULT_OK, returnIntent);
			  	finish();
	        } 
    }
	
    public void REST(View v) {
	   
    	// Builds this package's launch intent; CLEAR_TOP brings an existing instance of that
    	// activity forward by removing the activities above it in the task.
    	Intent i = getBaseContext().getPackageManager()
	             .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	     i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	     startActivity(i);
	     
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){
    }

}
