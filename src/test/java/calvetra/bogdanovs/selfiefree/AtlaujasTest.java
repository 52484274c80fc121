/*
 * Checks the permission screen Atlaujas as Main starts it on launch. With camera and storage
 * access missing, it requests both, stores ATLAUJAS 1 and finishes with result 1. Its button then
 * brings Main back to the top, and Main moves on to the Check probe. With access already granted,
 * it closes with no request, no result intent and no stored key.
 */
package calvetra.bogdanovs.selfiefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtlaujasTest {

	@Test
	public void missingAccessIsRequestedAndReported() {
		// Main is built without Rig.grant, so neither permission is held when its onCreate starts
		// Atlaujas for request 0.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Atlaujas a = Rig.open(main, Atlaujas.class);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(a).getLastRequestedPermission().requestedPermissions);
		assertEquals(1, Rig.prefs().getInt("ATLAUJAS", 0));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("result", 0));

		a.findViewById(R.id.ResBut).performClick();
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(Main.class.getName(), again.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes the restart land on the existing Main rather than stacking
		// a new one.
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Main's onActivityResult starts Check for any request code while CHECK is not 2, and
		// CHECK is not yet 2 on this first run.
		Rig.close(main, a);
		assertEquals(Check.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void grantedAccessJustCloses() {
		Rig.grant();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Atlaujas a = Rig.open(main, Atlaujas.class);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getLastRequestedPermission());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
		assertFalse(Rig.prefs().contains("ATLAUJAS"));
	}
}
