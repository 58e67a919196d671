package com.priraro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalratia.priraro.ui.ARctivity_;
import com.priraro.channel.content.util.MediaPlayerController;
import com.priraro.stubs.ShadowGLThread;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.Matrix34F;
import com.qualcomm.vuforia.TrackerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Helpers the tests share: fresh singletons, waiting on the app's threads, the AR screen. */
public final class TestSupport {

	public interface Condition {
		/**
		 * May throw, so a check can use reflection or casts without wrapping.
		 */
		boolean holds() throws Exception;
	}

	/** Resets what outlives a test in Robolectric's sandbox: the singletons and the camera view. */
	public static void reset() {
		// Nulling the static field makes the next getInstance build a fresh singleton.
		ReflectionHelpers.setStaticField(PriraRo.class, "mInstance", null);
		ReflectionHelpers.setStaticField(MediaPlayerController.class, "mInstance", null);
		TrackerManager.getInstance().deinitTracker(ImageTracker.getClassType());
		CameraDevice.clearView();
	}

	/** Runs the main looper, and its clock, until the condition holds. */
	public static void await(long timeoutMillis, Condition condition) throws Exception {
		// The timeout is wall time; each round advances the looper clock 20 ms and sleeps 10 ms so
		// the app's own threads run.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMillis + " ms");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	public static void await(Condition condition) throws Exception {
		await(20000, condition);
	}

	/** Lets the app's threads and the main looper run for a while. */
	public static void idle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The timeout is 1 s longer than the idle time, so the wait can't fail before end passes.
		await(millis + 1000, () -> System.currentTimeMillis() > end);
	}

	/** Starts the AR screen as its intent builder does. */
	public static ActivityController<ARctivity_> startArScreen(boolean tryMode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARctivity_.class).putExtra("mTryMode", tryMode);
		return Robolectric.buildActivity(ARctivity_.class, intent).setup();
	}

	/** Waits until the first content update has ended and the tracker runs. */
	public static ARctivity_ awaitFirstUpdate(ActivityController<ARctivity_> controller) throws Exception {
		ARctivity_ activity = controller.get();
		// menuItem is null until the menu is built, so the null check has to come first.
		await(() -> menuItem(activity, 2) != null && menuItem(activity, 2).isEnabled()
				&& (Boolean) ReflectionHelpers.getField(activity, "mTrackerStarted"));
		// One frame, so the running tracker has processed the view before the test goes on.
		drawFrame(activity);
		return activity;
	}

	/** The menu's items in the order ARctivity adds them: info, flash, refresh. */
	public static View menuItem(Activity activity, int index) {
		View menu = activity.findViewById(com.priraro.itown.R.id.arc_menu_3_items);
		// The items sit inside the menu's first child.
		return menu == null ? null : ((ViewGroup) ((ViewGroup) menu).getChildAt(0)).getChildAt(index);
	}

	public static GLSurfaceView glView(View view) {
		// Depth-first search; returns the first GLSurfaceView found, or null.
		if (view instanceof GLSurfaceView) {
			return (GLSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GLSurfaceView found = glView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void drawFrame(Activity activity) {
		ShadowGLThread.drawFrame(glView(activity.getWindow().getDecorView()));
	}

	/** A pose facing the camera, the target's centre at (x, y, z) in camera coordinates. */
	public static Matrix34F pose(float x, float y, float z) {
		Matrix34F pose = new Matrix34F();
		// A row-major 3x4 matrix: identity rotation with the translation in the last column.
		// pose(0, 0, 500) puts the target 500 units straight ahead.
		pose.setData(new float[] { 1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z });
		return pose;
	}
}
