package calvetra.bogdanovs.selfiefree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * Launcher: asks for permissions, probes the cameras on the first run, and routes each return
 * from Foto or Viewer by the APGR code they leave behind.
 */
public class Main extends Activity {

	SharedPreferences sPref;
	CheckBox cbHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		sPref = getSharedPreferences((String) null, MODE_PRIVATE);
		cbHome = findViewById(R.id.cbHome);
		cbHome.setChecked(sPref.getInt("HOME", 0) != 0);
		startActivityForResult(new Intent(this, Atlaujas.class), 0);
	}

	public void Start(View v) {
		startActivityForResult(new Intent(this, Foto.class), 1);
	}

	public void Home(View v) {
		SharedPreferences.Editor editor = sPref.edit();
		editor.putInt("HOME", cbHome.isChecked() ? 1 : 0);
		editor.commit();
	}

	// Request 0 is Atlaujas or Check, 1 is Foto or Viewer: only their returns are routed, so an
	// APGR left from an earlier run doesn't act at start.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sPref.getInt("CHECK", 0) != 2) {
			startActivityForResult(new Intent(this, Check.class), 0);
			return;
		}
		if (requestCode != 1) return;
		int apgr = sPref.getInt("APGR", 0);
		if (apgr == 1 || apgr == 3) {
			Start(null);
		} else if (apgr == 2) {
			startActivityForResult(new Intent(this, Viewer.class), 1);
		} else if (apgr == 4) {
			finish();
		}
	}
}
