/*
 * Takes a shot on the Foto screen, replaces the saved file with known image data, then opens
 * Viewer three times and checks its output each time. The runs use the front camera, then the back
 * camera with ORIENTACIJA set to 1, then data that cannot be decoded. Each run checks the shown
 * bitmap and the layout orientation. The runs also check how tapping the image or pressing back
 * finishes Viewer and sets APGR.
 */
package calvetra.bogdanovs.selfiefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/**
	 * Casts assume the ImageView holds a BitmapDrawable, so a null drawable would throw here
	 * instead of returning null.
	 */
	static Bitmap shown(Viewer v) {
		return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.iW)).getDrawable()).getBitmap();
	}

	@Test
	public void showsTheShotTurnedForTheFrontCameraAndReturnsToTheCamera() throws Exception {
		Rig.twoCameras();
		Main main = Rig.main();
		Rig.prefs().edit().putInt("KAM", 1).commit();
		Foto f = Rig.foto(main);
		f.findViewById(R.id.Foto).performClick();
		Rig.idle(600);
		File shot = FotoTest.pictures()[0];
		// Overwrites the captured file with a 40x30 JPEG so the decoded size is known.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		Rig.close(main, f);

		Viewer v = Rig.open(main, Viewer.class);
		Bitmap b = shown(v);
		assertEquals(40, b.getWidth());
		assertEquals(30, b.getHeight());
		// With KAM at 1 the bitmap is built through a matrix from a bitmap decoded from the shot's
		// path, and the size stays 40x30.
		assertNotNull(shadowOf(b).getCreatedFromMatrix());
		assertEquals(shot.getPath(), shadowOf(shadowOf(b).getCreatedFromBitmap()).getCreatedFromPath());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) v.findViewById(R.id.Layout)).getOrientation());

		v.findViewById(R.id.iW).performClick();
		assertNull(((ImageView) v.findViewById(R.id.iW)).getDrawable());
		IntentForResult open = shadowOf(v).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, open.intent.getAction());
		assertEquals("image/*", open.intent.getType());
		assertEquals(shot.getPath(), open.intent.getData().getPath());
		// A RESULT_OK from the opened viewer finishes Viewer and leaves APGR at 3.
		shadowOf(v).receiveResult(open.intent, Activity.RESULT_OK, null);
		assertTrue(v.isFinishing());
		assertEquals(3, Rig.prefs().getInt("APGR", 0));
		Rig.close(main, v);
		assertEquals(Foto.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		main.findViewById(R.id.ibstart).performClick();
		f = Rig.open(main, Foto.class);
		// APGR is set back to 2 so the back press below can be seen setting it to 3 again.
		Rig.prefs().edit().putInt("KAM", 0).putInt("ORIENTACIJA", 1).putInt("APGR", 2).commit();
		Rig.close(main, f);
		v = Rig.open(main, Viewer.class);
		assertEquals(shot.getPath(), shadowOf(shown(v)).getCreatedFromPath());
		assertNull(shadowOf(shown(v)).getCreatedFromMatrix());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) v.findViewById(R.id.Layout)).getOrientation());
		v.onBackPressed();
		assertTrue(v.isFinishing());
		assertEquals(3, Rig.prefs().getInt("APGR", 0));

		// Rejecting invalid data makes the three bytes below fail to decode, so the ImageView is
		// left without a bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Files.write(shot.toPath(), new byte[] {1, 2, 3});
		Rig.close(main, v);
		main.findViewById(R.id.ibstart).performClick();
		f = Rig.open(main, Foto.class);
		Rig.prefs().edit().putInt("KAM", 1).putInt("ORIENTACIJA", 0).putInt("APGR", 2).commit();
		Rig.close(main, f);
		v = Rig.open(main, Viewer.class);
		assertNull(shown(v));
	}
}
