/*
 * Shows one saved picture from the public Pictures folder, using a file name, orientation and
 * camera flag read from shared preferences. onCreate decodes the file, turns it 180 degrees when
 * needed and sets the layout direction. Clopen frees the bitmaps and hands the file to an outside
 * image viewer. When that viewer returns, or when back is pressed, the activity stores 3 under
 * "APGR", returns RESULT_OK with extra "result" set to 1, and finishes.
 */
package calvetra.bogdanovs.selfiefree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

public class Viewer extends Activity {
	
	SharedPreferences prefs;
	Bitmap bitmap;
	Bitmap resized;
	Bitmap rotatedBitmap;
	ImageView imageView;
	
	LinearLayout layout;
	RelativeLayout.LayoutParams params;
	
	int savedWidth;
	int savedHeight;
	int orientation;
	int flipped;
	String imageName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewer);
		
		prefs = this.getSharedPreferences((String) null, MODE_PRIVATE);
		
		savedWidth = prefs.getInt("SVW1", 800);
		savedHeight = prefs.getInt("SVH1", 600);
		orientation = prefs.getInt("ORIENTACIJA", 0);
		// If no name was ever saved, the fallback string is used as the file name.
		imageName = prefs.getString("BILDE", " ");
		
		
		imageView = findViewById(R.id.iW);
		
		// Retry decoding with a larger sample size while memory runs out
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Each failed try raises the sample size by one (1, 2, 3 and so on), shrinking each side
		// of the decoded image. If the try at 32 also fails, resized stays null. A missing file
		// returns null without an error, so the loop ends on the first pass.
		while(options.inSampleSize<=32){
	    	try {
				resized = BitmapFactory.decodeFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageName).getPath(), options);
		    	break;
			}     
			catch(OutOfMemoryError e) {
				options.inSampleSize++;
			}
	    }
				
		// Only the value 1 selects the rotation below.
		flipped = prefs.getInt("KAM", 0);
		
		// Portrait shots from this camera are stored upside down; a file that is missing or
		// can't be decoded leaves resized null and nothing to turn.
		if(resized != null && flipped == 1 && (orientation == 0 || orientation == 3 || orientation == 4)) {
			Matrix matrix = new Matrix();
			matrix.postRotate(180.f);
			// The turned copy is a separate bitmap, so resized stays alive and both are recycled
			// on exit.
			rotatedBitmap = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);
		}
		
		layout = findViewById(R.id.Layout);
		
		// Orientations 0, 3 and 4 get a vertical layout; every other value gets a horizontal one.
		if(orientation == 0 || orientation == 3 || orientation == 4) {	
	    	layout.setOrientation(LinearLayout.VERTICAL);
	    }
		else {
			layout.setOrientation(LinearLayout.HORIZONTAL);
	    }
		
		
		// The rotation's test above, less its null check: without a picture, rotatedBitmap stays
		// null as resized does, and nothing is shown.
		if(flipped == 1 && (orientation == 0 || orientation == 3 || orientation == 4)) {		
						
			imageView.setImageBitmap(rotatedBitmap);
		}
		else {
			imageView.setImageBitmap(resized);
		}
		
		
		}
	
	public void Clopen(View view) {
		// The view is cleared first so it never draws a bitmap after it has been recycled.
		imageView.setImageDrawable(null);
		if(bitmap != null) { bitmap.recycle(); }
		if(rotatedBitmap != null) { rotatedBitmap.recycle(); }
		if(resized != null) { resized.recycle(); }
		System.gc();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageName);
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		// Request code 1 is not checked when the viewer returns.
		startActivityForResult(intent, 1);
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 
		 // The request code, the result code and the returned data are all ignored, so any return
		 // from the viewer ends this activity.
		 SharedPreferences.Editor editPrefs = prefs.edit();
			editPrefs.putInt("APGR", 3);
			editPrefs.commit();
			
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result",1);
		setResult(RESULT_OK,returnIntent);
		finish();
	 }
	
	 @Override
		public void onBackPressed() {
		imageView.setImageDrawable(null);
		if(bitmap != null) { bitmap.recycle(); }
		if(rotatedBitmap != null) { rotatedBitmap.recycle(); }
		if(resized != null) { resized.recycle(); }
		System.gc();
		
		SharedPreferences.Editor editPrefs = prefs.edit();
		editPrefs.putInt("APGR", 3);
		// commit writes synchronously, so the value is stored before finish runs.
		editPrefs.commit();
		 
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result",1);
		setResult(RESULT_OK,returnIntent);
		finish();
		}

}
