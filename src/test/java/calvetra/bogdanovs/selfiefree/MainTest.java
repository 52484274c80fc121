/*
 * Checks Main's launch and routing. After the permission step and the probe, it starts nothing
 * more, and each return from Foto is routed by the APGR value left behind, as Main's
 * onActivityResult reads it. It also checks that the HOME check box is stored and shown again on
 * the next launch.
 */
package calvetra.bogdanovs.selfiefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startsPermissionsThenProbeThenRoutesEachReturn() {
		Rig.twoCameras();
		Main main = Rig.main();
		assertEquals(2, Rig.prefs().getInt("CHECK", 0));
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// Pairs each APGR with what Main must start next: 1 and 3 restart Foto, 2 opens Viewer, 0
		// starts nothing, and 4 finishes Main, which is why 4 comes last.
		int[] apgr = {1, 3, 2, 0, 4};
		Class<?>[] next = {Foto.class, Foto.class, Viewer.class, null, null};
		for (int i = 0; i < apgr.length; i++) {
			main.findViewById(R.id.ibstart).performClick();
			Foto f = Rig.open(main, Foto.class);
			Rig.prefs().edit().putInt("APGR", apgr[i]).commit();
			Rig.close(main, f);
			if (next[i] == null) {
				assertNull(shadowOf(main).getNextStartedActivityForResult());
			} else {
				assertEquals(next[i].getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
			}
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeBoxIsStoredAndShownAgain() {
		// Granting access first makes Atlaujas close at once, so building Main is enough to reach
		// its check box.
		Rig.grant();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		CheckBox home = main.findViewById(R.id.cbHome);
		assertFalse(home.isChecked());
		home.performClick();
		assertEquals(1, Rig.prefs().getInt("HOME", 0));
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(((CheckBox) main.findViewById(R.id.cbHome)).isChecked());
		((CheckBox) main.findViewById(R.id.cbHome)).performClick();
		assertEquals(0, Rig.prefs().getInt("HOME", 1));
	}
}
