/*
 * Checks the first-run camera probe Check, opened the way Main opens it after the permission step.
 * With the two cameras from Rig.twoCameras, it stores counts, face limits, flash modes and sizes
 * under fixed keys and shows them as text. With no camera, or with no face detection, it shows one
 * of two sorry texts instead. Every case ends with CHECK 2, which Main reads to stop starting
 * Check.
 */
package calvetra.bogdanovs.selfiefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckTest {

	/** The first run's probe, started from Main as a user would. */
	static Check probe() {
		// Rig.permitted has already returned Atlaujas to Main, whose onActivityResult then started
		// Check for request 0, so open finds Check as the next started activity.
		return Rig.open(Rig.permitted(), Check.class);
	}

	static String text(Check c, int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	@Test
	public void twoCamerasAreProbedShownAndStored() {
		Rig.twoCameras();
		Check c = probe();
		SharedPreferences p = Rig.prefs();
		// keys and values are paired by index. Reading with default -1 makes a missing key fail
		// under its own name instead of matching a stored 0, as APGR must.
		String[] keys = {"CAMERAS", "FACES1", "FACES2", "FLASH1", "FLASH2", "RES1", "RES2", "W00", "H00", "W01", "H01",
				"W10", "H10", "WI0", "HI0", "WI1", "HI1", "PR0", "PR1", "PW00", "PH00", "PW02", "PH02", "PW11", "PH11",
				"CHECK", "YES", "APGR"};
		int[] values = {2, 5, 3, 1, 0, 2, 1, 4000, 3000, 1920, 1080,
				1600, 1200, 4000, 3000, 1600, 1200, 3, 2, 1920, 1080, 640, 480, 800, 600,
				2, 2, 0};
		for (int i = 0; i < keys.length; i++) assertEquals(keys[i], values[i], p.getInt(keys[i], -1));
		assertEquals("Cameras: 2", text(c, R.id.cameras));
		assertEquals("Back Cam. Res: 4000*3000; 1920*1080;", text(c, R.id.res1));
		assertEquals("Front Cam. Preview: 1280*720; 800*600;", text(c, R.id.pre2));
		assertEquals("Back Cam. Flash: [off, torch]", text(c, R.id.flash1));
		assertTrue(text(c, R.id.formats).startsWith("Formats: ["));
		assertEquals(View.INVISIBLE, c.findViewById(R.id.sorry).getVisibility());

		Menu menu = new PopupMenu(c, c.findViewById(R.id.sorry)).getMenu();
		assertTrue(c.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
		assertTrue(shadowOf(c).clickMenuItem(R.id.action_settings));
		c.OK(null);
		assertTrue(c.isFinishing());
	}

	@Test
	public void noCameraShowsSorry() {
		Check c = probe();
		assertEquals(0, Rig.prefs().getInt("YES", -1));
		assertEquals(2, Rig.prefs().getInt("CHECK", 0));
		assertEquals(View.VISIBLE, c.findViewById(R.id.sorry).getVisibility());
		assertEquals(c.getString(R.string.sorry), text(c, R.id.sorry));
		c.onBackPressed();
		assertTrue(c.isFinishing());
	}

	@Test
	public void noFaceDetectionShowsSorry1() {
		// Both cameras report 0 detectable faces, so YES is 1 rather than the 2 seen with
		// twoCameras, and the sorry1 text shows.
		Rig.camera(0, "1280x960", "640x480", 0, "off");
		Rig.camera(1, "640x480", "640x480", 0, "off");
		Check c = probe();
		assertEquals(1, Rig.prefs().getInt("YES", -1));
		assertEquals(View.VISIBLE, c.findViewById(R.id.sorry).getVisibility());
		assertEquals(c.getString(R.string.sorry1), text(c, R.id.sorry));
	}
}
