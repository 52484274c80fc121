/*
 * Checks the camera screen Foto along its hands-free path. The camera opens at a preview size
 * matching the picture's ratio, and a reported face is marked with ramis. A face held in square
 * lauks for about 2 s after arming takes a picture, which is written to the public Pictures
 * folder, scanned and handed on to Viewer through APGR 2. Also covered are dragging and clamping
 * the squares, a failed write restarting Foto, and the shutter button's focus-then-flash order.
 */
package calvetra.bogdanovs.selfiefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The camera screen: preview, hands-free shot, dragging the squares, the shutter. */
@RunWith(RobolectricTestRunner.class)
public class FotoTest {

	/**
	 * listFiles returns null when the folder is missing, so a missing folder counts as no
	 * pictures.
	 */
	static File[] pictures() {
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		return files == null ? new File[0] : files;
	}

	/**
	 * Down, move and up at local point 10,10 and then shifted by dx, dy, so the view sees a drag
	 * of exactly dx, dy.
	 */
	static void drag(View v, float dx, float dy) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
	}

	static RelativeLayout.LayoutParams place(View v) {
		return (RelativeLayout.LayoutParams) v.getLayoutParams();
	}

	/** The shot was written, scanned and Foto left with APGR 2. */
	static void assertShot(Foto f) {
		// Exactly one file may exist, named selfie plus 14 digits and .jpg. Its name must be
		// stored under BILDE, and the last broadcast must be a media scan of that same path.
		File[] shots = pictures();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().matches("selfie\\d{14}\\.jpg"));
		assertEquals(shots[0].getName(), Rig.prefs().getString("BILDE", ""));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(shots[0].getPath(), scan.getData().getPath());
		assertEquals(2, Rig.prefs().getInt("APGR", 0));
		assertTrue(f.isFinishing());
	}

	@Test
	public void previewOpensCameraAtMatchingSizeAndMarksFace() {
		Rig.twoCameras();
		Foto f = Rig.foto(Rig.main());
		Camera cam = Rig.camera(f);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cam).isPreviewing());
		// Camera 0's first picture size is 4000*3000 (4:3), and of its previews only 1440*1080 has
		// that ratio.
		assertEquals(1440, shadowOf(cam.getParameters()).getPreviewWidth());
		assertEquals(1080, shadowOf(cam.getParameters()).getPreviewHeight());
		DisplayMetrics m = f.getResources().getDisplayMetrics();
		// lauks starts centred: its margin is half the screen size less half its side lauksw.
		assertEquals(m.widthPixels / 2 - f.lauksw / 2, place(f.lauks).leftMargin);
		assertEquals(m.heightPixels / 2 - f.lauksw / 2, place(f.lauks).topMargin);
		assertEquals(View.VISIBLE, f.lauks.getVisibility());
		assertEquals(View.INVISIBLE, f.lauks1.getVisibility());
		assertEquals(View.INVISIBLE, f.ramis.getVisibility());

		// Rig.faces maps screen points into the camera's -1000..1000 face space with integer
		// division, so ramis must centre within 2 px of 100,200. An empty face list hides it
		// again.
		Rig.faces(f, 100, 200);
		Rig.idle(100);
		assertEquals(View.VISIBLE, f.ramis.getVisibility());
		assertEquals(100, place(f.ramis).leftMargin + f.ramisw / 2, 2);
		assertEquals(200, place(f.ramis).topMargin + f.ramisw / 2, 2);
		Rig.faces(f);
		Rig.idle(100);
		assertEquals(View.INVISIBLE, f.ramis.getVisibility());
	}

	@Test
	public void faceHeldInSquareShootsAndOpensViewer() {
		Rig.twoCameras();
		Main main = Rig.main();
		Foto f = Rig.foto(main);
		Rig.idle(2100);
		Rig.faceInSquare(f);
		Rig.idle(2000);
		assertShot(f);
		Rig.close(main, f);
		assertEquals(Viewer.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void holdMustBeUnbrokenAndNotBeforeArming() {
		Rig.twoCameras();
		Foto f = Rig.foto(Rig.main());
		// Held from the start, the face has not moved Bilde after 1.9 s, since arming has not
		// passed yet.
		Rig.faceInSquare(f);
		Rig.idle(1900);
		assertEquals(0, f.Bilde);
		Rig.idle(900);
		// A face at 5,5 outside the square for 140 ms breaks the hold. The next 900 ms in the
		// square, and then 1.4 s with no face, write nothing. A fresh 2.3 s hold shoots.
		Rig.faces(f, 5, 5);
		Rig.idle(140);
		Rig.faceInSquare(f);
		Rig.idle(900);
		assertEquals(0, pictures().length);
		Rig.faces(f);
		Rig.idle(1400);
		assertEquals(0, pictures().length);
		Rig.faceInSquare(f);
		Rig.idle(2300);
		assertShot(f);
	}

	@Test
	public void extraFaceSettingNeedsThatManyFaces() {
		Rig.twoCameras();
		// FACES 1 needs a second face: one face in the square for 2 s writes nothing, while adding
		// a face at 10,10 shoots.
		Rig.prefs().edit().putInt("FACES", 1).commit();
		Foto f = Rig.foto(Rig.main());
		assertEquals(View.VISIBLE, f.lauks1.getVisibility());
		Rig.idle(2100);
		Rig.faceInSquare(f);
		Rig.idle(2000);
		assertEquals(0, pictures().length);
		Rig.faces(f, f.lauksX + f.lauksw / 2, f.lauksY + f.lauksw / 2, 10, 10);
		Rig.idle(2000);
		assertShot(f);
	}

	@Test
	public void draggedSquaresAreClampedAndStoredForNextStart() {
		Rig.twoCameras();
		Rig.prefs().edit().putInt("FACES", 1).commit();
		Main main = Rig.main();
		Foto f = Rig.foto(main);
		DisplayMetrics m = f.getResources().getDisplayMetrics();
		// A drag moves lauks by its distance and stores the new margins under LAUKSX and LAUKSY. A
		// 5000 px drag clamps to the screen size less lauksw, and lauks1 clamps to 0 at the top
		// left.
		int x = f.lauksX, y = f.lauksY;
		drag(f.lauks, 30, -20);
		assertEquals(x + 30, Rig.prefs().getInt("LAUKSX", 0));
		assertEquals(y - 20, Rig.prefs().getInt("LAUKSY", 0));
		assertEquals(x + 30, place(f.lauks).leftMargin);
		drag(f.lauks, 5000, 5000);
		assertEquals(m.widthPixels - f.lauksw, Rig.prefs().getInt("LAUKSX", 0));
		assertEquals(m.heightPixels - f.lauksw, Rig.prefs().getInt("LAUKSY", 0));
		drag(f.lauks1, -5000, -5000);
		assertEquals(0, Rig.prefs().getInt("LAUKS1X", -1));
		assertEquals(0, Rig.prefs().getInt("LAUKS1Y", -1));

		// A second Foto reads the stored places back.
		Foto again = Rig.foto(main);
		assertEquals(m.widthPixels - f.lauksw, place(again.lauks).leftMargin);
		assertEquals(0, place(again.lauks1).topMargin);
	}

	@Test
	public void placesStoredUnderAnotherTypeFallBack() {
		Rig.twoCameras();
		Main main = Rig.main();
		// LAUKS1X is stored as a string, so Foto falls back to a margin of 1 and rewrites the key
		// as an int.
		Rig.prefs().edit().putString("LAUKS1X", "left").putInt("FACES", 1).commit();
		Foto f = Rig.foto(main);
		assertEquals(1, place(f.lauks1).leftMargin);
		assertEquals(1, Rig.prefs().getInt("LAUKS1X", 0));
	}

	@Test
	public void failedWriteStartsTheCameraAgain() {
		Rig.twoCameras();
		Main main = Rig.main();
		Foto f = Rig.foto(main);
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Directories take every name the shot could use over the next 10 s, so the write fails.
		// Foto then finishes with APGR 1, and Main starts Foto again.
		SimpleDateFormat name = new SimpleDateFormat("'selfie'yyyyMMddhhmmss'.jpg'");
		for (int s = 0; s < 10; s++) assertTrue(new File(folder, name.format(new Date(System.currentTimeMillis() + 1000 * s))).mkdir());
		f.findViewById(R.id.Foto).performClick();
		Rig.idle(600);
		assertTrue(f.isFinishing());
		assertEquals(1, Rig.prefs().getInt("APGR", 0));
		Rig.close(main, f);
		assertEquals(Foto.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void shutterFocusesThenShootsWithFlash() {
		Rig.twoCameras();
		// With AF 1, the shutter first requests autofocus, and nothing is written for a whole
		// second until the focus callback arrives. The callback puts the flash on torch and sets
		// the 4000 picture width, and after the shot the flash is off again.
		Rig.prefs().edit().putInt("AF", 1).commit();
		Foto f = Rig.foto(Rig.main());
		f.findViewById(R.id.Foto).performClick();
		Camera cam = Rig.camera(f);
		assertTrue(shadowOf(cam).hasRequestedAutoFocus());
		Rig.idle(1000);
		assertEquals(0, pictures().length);
		shadowOf(cam).invokeAutoFocusCallback(true, cam);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		assertEquals(4000, shadowOf(cam.getParameters()).getPictureWidth());
		Rig.idle(600);
		assertShot(f);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
	}
}
