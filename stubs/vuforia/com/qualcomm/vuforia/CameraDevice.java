/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device camera. What it sees is set with {@link #showTarget} and {@link #clearView}: the
 * printed targets in front of it, each with its size and its pose relative to the camera.
 */
public class CameraDevice {

	public static final class CAMERA_DIRECTION {
		public static final int CAMERA_DIRECTION_DEFAULT = 0;
	}

	public static final class FOCUS_MODE {
		public static final int FOCUS_MODE_NORMAL = 0;
		public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
	}

	private static final CameraDevice sInstance = new CameraDevice();
	private static final Map<String, TrackableResult> sView = new LinkedHashMap<String, TrackableResult>();

	private boolean mInitialized;
	private boolean mStarted;
	private boolean mFlashTorchMode;

	public static CameraDevice getInstance() {
		return sInstance;
	}

	/** Puts the target of that name and size in front of the camera, at the given pose. */
	public static void showTarget(String name, float width, float height, Matrix34F pose) {
		synchronized (sView) {
			sView.put(name, new TrackableResult(new ImageTarget(name, new Vec2F(width, height)), pose));
		}
	}

	/** Takes every target out of the camera's view. */
	public static void clearView() {
		synchronized (sView) {
			sView.clear();
		}
	}

	/** The targets that a running camera sees now. */
	List<TrackableResult> getTargetsInView() {
		synchronized (sView) {
			return isStarted() ? new ArrayList<TrackableResult>(sView.values()) : new ArrayList<TrackableResult>();
		}
	}

	/**
	 * Always succeeds here. Vuforia's fails when the camera can't be opened.
	 */
	public synchronized boolean init(int direction) {
		mInitialized = true;
		return true;
	}

	public synchronized boolean deinit() {
		mInitialized = false;
		mStarted = false;
		return true;
	}

	public synchronized boolean start() {
		mStarted = mInitialized;
		return mStarted;
	}

	public synchronized boolean stop() {
		mStarted = false;
		mFlashTorchMode = false;
		return true;
	}

	private synchronized boolean isStarted() {
		return mStarted;
	}

	public synchronized boolean setFocusMode(int focusMode) {
		return mInitialized;
	}

	/**
	 * Always true here. Vuforia's returns false on a device without a torch.
	 */
	public synchronized boolean setFlashTorchMode(boolean on) {
		mFlashTorchMode = on;
		return true;
	}

	public synchronized boolean getFlashTorchMode() {
		return mFlashTorchMode;
	}

	public CameraCalibration getCameraCalibration() {
		return new CameraCalibration(Vuforia.sSurfaceWidth, Vuforia.sSurfaceHeight);
	}
}
