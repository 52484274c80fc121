/*
 * Exercises the camera screen Foto beyond a plain shot: the beeps, spoken hints and vibration that
 * guide a face into square lauks, and the settings panel toggles with the preference keys they
 * write. It also covers the resolution popup, the camera switch, the store offer dialog, and the
 * accelerometer-driven icons and picture rotation. Each test walks Main through the first run with
 * Rig, starts Foto from its start button and raises the preview surface by hand. It then feeds
 * faces to the camera's face listener and advances the main looper's clock with Rig.idle so that
 * timed behaviour takes place.
 */
package calvetra.bogdanovs.selfiefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;

/** The camera screen: guidance, settings panel, resolution, camera, offer, orientation. */
@RunWith(RobolectricTestRunner.class)
public class FotoPanelTest {

	/**
	 * Reads back which drawable resource an ImageView was last given, so icon swaps can be
	 * asserted by resource id.
	 */
	static int icon(Foto f, int id) {
		return shadowOf(((ImageView) f.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * performClick returns false when no click listener ran, so a view that ignores clicks fails
	 * the test here.
	 */
	static void click(Foto f, int id) {
		assertTrue(f.findViewById(id).performClick());
	}

	@Test
	public void guidanceBeepsFasterNearerSpeaksAtMostEvery2sAndVibratesOnSteps() {
		Rig.twoCameras();
		Rig.prefs().edit().putInt("ORIENT", 3).putInt("AF", 1).commit();
		Foto f = Rig.foto(Rig.main());
		// Waits past the first 2 s; holdMustBeUnbrokenAndNotBeforeArming in FotoTest shows that a
		// face held before then leaves Bilde at 0.
		Rig.idle(2100);
		int cx = f.lauksX + f.lauksw / 2, cy = f.lauksY + f.lauksw / 2;
		// A face 120 px left of the square's centre: pi.mp3 beeps at volume 0.2, and one up.mp3
		// hint is spoken.
		Rig.faces(f, cx - 120, cy);
		Rig.idle(980);
		int far = Rig.plays(f, "pi.mp3").size();
		assertEquals(0.2f, Rig.plays(f, "pi.mp3").get(0).leftVolume, 0);
		assertEquals(1, Rig.plays(f, "up.mp3").size());
		// At 40 px from the centre, the same 980 ms must bring more than far + 3 new beeps. For
		// example, 6 beeps far away need at least 10 near. The hint stays at one until about 3.1 s
		// after the first faces arrive, so hints come at most every 2 s.
		Rig.faces(f, cx - 40, cy);
		Rig.idle(980);
		assertTrue(Rig.plays(f, "pi.mp3").size() - far > far + 3);
		assertEquals(1, Rig.plays(f, "up.mp3").size());
		Rig.idle(1120);
		assertEquals(2, Rig.plays(f, "up.mp3").size());
		assertTrue(Rig.plays(f, "down.mp3").isEmpty());

		// Opens the panel, turns sound and voice off, and closes it. Beeps and hints still play
		// afterwards, but at volume 0; clearPlayed drops the earlier plays so only these are
		// checked.
		click(f, R.id.iwMenu);
		click(f, R.id.iwSound);
		click(f, R.id.iwVoice);
		click(f, R.id.iwMenu);
		Rig.sounds(f).clearPlayed();
		Rig.idle(2100);
		assertFalse(Rig.plays(f, "pi.mp3").isEmpty());
		for (Playback p : Rig.plays(f, "pi.mp3")) assertEquals(0f, p.leftVolume, 0);
		assertEquals(0f, Rig.plays(f, "up.mp3").get(0).leftVolume, 0);

		Vibrator vibrator = (Vibrator) f.getSystemService(Context.VIBRATOR_SERVICE);
		// With the face held in the square, Bilde counts steps. The loop polls every 10 ms for up
		// to 3 s or until step 19, recording each new positive step seen while the vibrator runs.
		Rig.faceInSquare(f);
		List<Integer> buzzed = new ArrayList<>();
		for (int i = 0, step = 0; i < 300 && step < 19; i++) {
			Rig.idle(10);
			if (f.Bilde != step && (step = f.Bilde) > 0 && shadowOf(vibrator).isVibrating()) buzzed.add(step);
		}
		// Only steps 1, 5, 10, 15 and 19 buzz, each for 300 ms. The hold also plays smile.mp3 and
		// focus.mp3 once and requests autofocus, with AF stored as 1.
		assertEquals(Arrays.asList(1, 5, 10, 15, 19), buzzed);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertEquals(1, Rig.plays(f, "smile.mp3").size());
		assertEquals(1, Rig.plays(f, "focus.mp3").size());
		assertTrue(shadowOf(Rig.camera(f)).hasRequestedAutoFocus());
	}

	@Test
	@Config(qualifiers = "ru")
	public void russianLocaleSpeaksTheRuSet() {
		Rig.twoCameras();
		Rig.prefs().edit().putInt("ORIENT", 1).commit();
		Foto f = Rig.foto(Rig.main());
		Rig.idle(2100);
		// A face 100 px above the square's centre, with ORIENT 1 and the ru locale, must speak
		// upru.mp3 and never up.mp3.
		Rig.faces(f, f.lauksX + f.lauksw / 2, f.lauksY - 100);
		Rig.idle(500);
		assertEquals(1, Rig.plays(f, "upru.mp3").size());
		assertTrue(Rig.plays(f, "up.mp3").isEmpty());
	}

	@Test
	public void panelTogglesAreStoredAndChangeTheirIcons() {
		Rig.twoCameras();
		Main main = Rig.main();
		Foto f = Rig.foto(main);
		// Once the panel is open, iwAF is visible and bRes shows 4000*3000, the first picture size
		// listed for camera 0.
		click(f, R.id.iwMenu);
		assertEquals(View.VISIBLE, f.iwAF.getVisibility());
		assertEquals("4000*3000", f.bRes.getText().toString());

		// ids, keys, stored values and icons are paired by index. One click on each toggle from
		// its starting state stores the value and swaps the icon: AF goes to 1 and the other four
		// go to 0.
		int[] ids = {R.id.iwAF, R.id.iwSActiv, R.id.iwSound, R.id.iwVoice, R.id.iwVibra};
		String[] keys = {"AF", "SACT", "SKAN", "VOICE", "VIBR"};
		int[] stored = {1, 0, 0, 0, 0};
		int[] icons = {R.drawable.afonp, R.drawable.cameraoffl, R.drawable.soundoffpoga, R.drawable.voicoff, R.drawable.vibroffpoga};
		for (int i = 0; i < ids.length; i++) {
			click(f, ids[i]);
			assertEquals(keys[i], stored[i], Rig.prefs().getInt(keys[i], -1));
			assertEquals(keys[i], icons[i], icon(f, ids[i]));
		}

		// With face detection present, iwActiv only swaps between cameraonp and cameraoffp;
		// withoutFaceDetectionArmingIsRefused covers the refusal.
		click(f, R.id.iwActiv);
		assertEquals(R.drawable.cameraonp, icon(f, R.id.iwActiv));
		click(f, R.id.iwActiv);
		assertEquals(R.drawable.cameraoffp, icon(f, R.id.iwActiv));

		Camera cam = Rig.camera(f);
		// A click flips ZIB from 1 to 0 and back. A long click stores LAMP 1 and puts the back
		// camera's flash on torch while iwgaisma stays empty. The next click clears LAMP and the
		// torch and leaves ZIB at 1.
		click(f, R.id.iwZib);
		assertEquals(0, Rig.prefs().getInt("ZIB", -1));
		assertEquals(R.drawable.ziblampp, icon(f, R.id.iwZib));
		click(f, R.id.iwZib);
		assertEquals(1, Rig.prefs().getInt("ZIB", -1));
		assertTrue(f.iwZib.performLongClick());
		assertEquals(1, Rig.prefs().getInt("LAMP", -1));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		assertEquals(R.drawable.ziblamponp, icon(f, R.id.iwZib));
		assertNull(f.iwgaisma.getDrawable());
		click(f, R.id.iwZib);
		assertEquals(0, Rig.prefs().getInt("LAMP", -1));
		assertEquals(1, Rig.prefs().getInt("ZIB", -1));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());

		// Each click steps FACES through n % 3, that is 1, 2, 0. lauks1 shows when FACES is at
		// least 1, and lauks2 only when it is 2. For example, n = 2 gives FACES 2, icon facesb3
		// and both extra squares visible.
		int[] faceIcons = {R.drawable.facesb2, R.drawable.facesb3, R.drawable.facesb1};
		for (int n = 1; n <= 3; n++) {
			click(f, R.id.iwFaces);
			assertEquals(n % 3, Rig.prefs().getInt("FACES", -1));
			assertEquals(faceIcons[n - 1], icon(f, R.id.iwFaces));
			assertEquals(n % 3 >= 1, f.lauks1.getVisibility() == View.VISIBLE);
			assertEquals(n % 3 == 2, f.lauks2.getVisibility() == View.VISIBLE);
		}

		// Five clicks step ORIENT through 1, 3, 4, 2 and end at 0, each with its own icon.
		int[] orients = {1, 3, 4, 2, 0};
		int[] orientIcons = {R.drawable.orientl, R.drawable.orientp, R.drawable.orientp180, R.drawable.orientl180, R.drawable.orienta};
		for (int i = 0; i < orients.length; i++) {
			click(f, R.id.iwOrient);
			assertEquals(orients[i], Rig.prefs().getInt("ORIENT", -1));
			assertEquals(orientIcons[i], icon(f, R.id.iwOrient));
		}

		// Back with the panel open only hides the panel. Home then finishes Foto with APGR 0,
		// which Main's onActivityResult matches in no branch, so nothing is started.
		f.onBackPressed();
		assertEquals(View.INVISIBLE, f.iwAF.getVisibility());
		assertFalse(f.isFinishing());
		click(f, R.id.iwMenu);
		click(f, R.id.iwHome);
		assertTrue(f.isFinishing());
		assertEquals(0, Rig.prefs().getInt("APGR", -1));
		Rig.close(main, f);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void withoutFaceDetectionArmingIsRefused() {
		// A single camera that detects 0 faces: arming shows the sorry2 toast, keeps the off icon
		// and leaves square lauks hidden.
		Rig.camera(0, "1280x960", "640x480", 0, "off", "torch");
		Foto f = Rig.foto(Rig.main());
		Rig.idle(2100);
		click(f, R.id.iwActiv);
		assertEquals(f.getString(R.string.sorry2), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.cameraoffp, icon(f, R.id.iwActiv));
		assertEquals(View.INVISIBLE, f.lauks.getVisibility());
	}

	@Test
	public void backWithHomeSetClosesTheApp() {
		Rig.twoCameras();
		Main main = Rig.main();
		// HOME is written straight to the preferences after Main's onCreate. Back in Foto then
		// stores APGR 4, and Main finishes on that code.
		Rig.prefs().edit().putInt("HOME", 1).commit();
		Foto f = Rig.foto(main);
		f.onBackPressed();
		assertEquals(4, Rig.prefs().getInt("APGR", -1));
		Rig.close(main, f);
		assertTrue(main.isFinishing());
	}

	@Test
	public void chosenResolutionRestartsThePreviewAtItsRatio() {
		Rig.twoCameras();
		Main main = Rig.main();
		Foto f = Rig.foto(main);
		click(f, R.id.iwMenu);
		// The popup lists camera 0's two picture sizes. Choosing the second stores it as WI0 and
		// HI0 and finishes Foto with APGR 1, so Main starts Foto again.
		f.bRes.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(2, popup.getMenu().size());
		assertEquals("1920*1080", popup.getMenu().getItem(1).getTitle().toString());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
		assertEquals(1920, Rig.prefs().getInt("WI0", 0));
		assertEquals(1080, Rig.prefs().getInt("HI0", 0));
		assertEquals(1, Rig.prefs().getInt("APGR", 0));
		assertTrue(f.isFinishing());
		Rig.close(main, f);
		// The restarted Foto previews at 1920 wide, matching the 16:9 of 1920*1080, whereas
		// 4000*3000 gave the 4:3 preview 1440*1080 in FotoTest.
		Foto again = Rig.preview(Rig.open(main, Foto.class));
		assertEquals(1920, shadowOf(Rig.camera(again).getParameters()).getPreviewWidth());
	}

	@Test
	public void switchOpensTheFrontCameraWhichLightsTheScreenForItsShot() {
		Rig.twoCameras();
		Main main = Rig.main();
		Foto f = Rig.foto(main);
		// change stores KAM 1 and finishes with APGR 1. The restart opens camera 1, whose 800*600
		// preview matches the 4:3 of its only picture size, 1600*1200.
		click(f, R.id.change);
		assertEquals(1, Rig.prefs().getInt("KAM", 0));
		assertEquals(1, Rig.prefs().getInt("APGR", 0));
		Rig.close(main, f);
		Foto front = Rig.preview(Rig.open(main, Foto.class));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(800, shadowOf(Rig.camera(front).getParameters()).getPreviewWidth());
		// Rig.faces negates x for Kam 1, so a face at screen x 100 still puts the ramis centre
		// within 2 px of 100.
		Rig.faces(front, 100, 200);
		assertEquals(100, front.left + front.ramisw / 2, 2);
		// On the front camera, a long click on iwZib lights the screen through iwgaisma (balts2)
		// and does not turn the flash to torch.
		assertTrue(front.iwZib.performLongClick());
		assertEquals(R.drawable.balts2, icon(front, R.id.iwgaisma));
		assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(Rig.camera(front).getParameters().getFlashMode()));

		// The shutter raises the window to full brightness and shows balts; 600 ms later the
		// picture is written as assertShot expects.
		click(front, R.id.Foto);
		assertEquals(1f, front.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(R.drawable.balts, icon(front, R.id.iwgaisma));
		Rig.idle(600);
		FotoTest.assertShot(front);
	}

	@Test
	public void switchWithOneCameraStaysOnTheBackOne() {
		// With one camera only, change keeps KAM at 0 yet still finishes with APGR 1.
		Rig.camera(0, "1280x960", "640x480", 5, "off", "torch");
		Foto f = Rig.foto(Rig.main());
		click(f, R.id.change);
		assertEquals(0, Rig.prefs().getInt("KAM", -1));
		assertEquals(1, Rig.prefs().getInt("APGR", 0));
	}

	@Test
	public void offerOpensTheStoreOnYesOnly() {
		Rig.twoCameras();
		Foto f = Rig.foto(Rig.main());
		// reklamas asks with the sure1 message. No closes the dialog and Foto stays. Yes starts an
		// https ACTION_VIEW and finishes Foto with RESULT_OK.
		click(f, R.id.reklamas);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(f.getString(R.string.sure1), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Rig.idle(10);
		assertFalse(d.isShowing());
		assertFalse(f.isFinishing());

		click(f, R.id.reklamas);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Rig.idle(10);
		Intent store = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https", store.getData().getScheme());
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
	}

	@Test
	public void accelerometerSetsIconsAndThePictureTurn() {
		Rig.twoCameras();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before Foto starts; exactly one listener is found registered
		// on it afterwards.
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);
		Foto f = Rig.foto(Rig.main());
		// Gravity along +x, then +y, then -x, each sent between 1 s idles, must give the menul,
		// menup and menul icons in turn.
		float[][] readings = {{9.8f, 0, 0}, {0, 9.8f, 0}, {-9.8f, 0, 0}};
		int[] menuIcons = {R.drawable.menul, R.drawable.menup, R.drawable.menul};
		for (int i = 0; i < readings.length; i++) {
			Rig.idle(1000);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(readings[i]).build());
			Rig.idle(1000);
			assertEquals(menuIcons[i], icon(f, R.id.iwMenu));
		}
		assertEquals(1, shadowOf(sensors).getListeners().size());
		// After the -x reading, the shot sets picture rotation 180, stores ORIENTACIJA 2 and
		// leaves no sensor listener registered.
		click(f, R.id.Foto);
		assertEquals(180, shadowOf(Rig.camera(f).getParameters()).getRotation());
		Rig.idle(600);
		assertEquals(2, Rig.prefs().getInt("ORIENTACIJA", 0));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
