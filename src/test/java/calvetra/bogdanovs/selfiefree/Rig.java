package calvetra.bogdanovs.selfiefree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a user would: cameras as a device reports them, screens started for a result. */
final class Rig {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences((String) null, Context.MODE_PRIVATE);
	}

	static void grant() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Camera id as a device reports it: picture and preview sizes, faces it can detect, flash modes. */
	static void camera(int id, String pictures, String previews, int faces, String... flash) {
		ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
		Camera c = Camera.open(id);
		Camera.Parameters p = c.getParameters();
		p.set("picture-size-values", pictures);
		p.set("preview-size-values", previews);
		p.set("max-num-detected-faces-hw", faces);
		p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		shadowOf(p).setSupportedFlashModes(flash);
		c.setParameters(p);
		c.release();
	}

	/** Two cameras with face detection, the back one with a flash. */
	static void twoCameras() {
		camera(0, "4000x3000,1920x1080", "1920x1080,1440x1080,640x480", 5, "off", "torch");
		camera(1, "1600x1200", "1280x720,800x600", 3, "off");
	}

	/** Builds the activity that parent started last, for a result. */
	static <T extends Activity> T open(Activity parent, Class<T> type) {
		IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(type.getName(), r.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, r.intent).setup().get();
	}

	/** Hands the finished child's result back to its parent. */
	static void close(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Main after the first run's permission step, access already granted; it then starts Check. */
	static Main permitted() {
		grant();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		close(main, open(main, Atlaujas.class));
		return main;
	}

	/** Main after the first run's permission step and camera probe. */
	static Main main() {
		Main main = permitted();
		close(main, open(main, Check.class));
		return main;
	}

	/** Start on Main, then the surface comes up and the camera previews. */
	static Foto foto(Main main) {
		main.findViewById(R.id.ibstart).performClick();
		return preview(open(main, Foto.class));
	}

	/** The surface comes up, as the window would bring it. */
	static Foto preview(Foto f) {
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) f.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
		h.emitSurfaceChanged(PixelFormat.RGBA_8888, 100, 100);
		return f;
	}

	static Camera camera(Foto f) {
		return ReflectionHelpers.getField(f, "mCamera");
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The device reports faces centred on these screen points (x, y pairs). */
	static void faces(Foto f, int... xy) {
		int svw = ReflectionHelpers.getField(f, "SVW"), svh = ReflectionHelpers.getField(f, "SVH");
		Camera.Face[] faces = new Camera.Face[xy.length / 2];
		for (int i = 0; i < faces.length; i++) {
			int x = xy[2 * i] * 2000 / svw - 1000, y = xy[2 * i + 1] * 2000 / svh - 1000;
			if (f.Kam == 1) x = -x;
			faces[i] = new Camera.Face();
			faces[i].rect = new Rect(x - 50, y - 50, x + 50, y + 50);
		}
		Camera cam = camera(f);
		Camera.FaceDetectionListener l = ReflectionHelpers.getField(cam, "mFaceListener");
		l.onFaceDetection(faces, cam);
	}

	/** A face held in the middle of square lauks. */
	static void faceInSquare(Foto f) {
		faces(f, f.lauksX + f.lauksw / 2, f.lauksY + f.lauksw / 2);
	}

	static List<ShadowSoundPool.Playback> plays(Foto f, String asset) {
		return sounds(f).getPathPlaybacks(asset(f, asset));
	}

	static ShadowSoundPool sounds(Foto f) {
		return shadowOf(f.mSoundPool);
	}

	static String asset(Context c, String name) {
		try {
			return "asset@" + c.getAssets().openFd(name).getStartOffset();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
