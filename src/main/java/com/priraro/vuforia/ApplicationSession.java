/*
 * Runs the AR lifecycle for one ApplicationControl. initAR starts Vuforia and the trackers on a
 * new thread, registers this object for updates, and loads the tracker data that fits the current
 * channel. It then reports both results on the UI thread. startAR opens the camera and computes
 * the projection matrix. pauseAR and resumeAR stop and reopen the camera only after a successful
 * start. stopAR tears everything down. Every Vuforia update goes to the control's onQCARUpdate.
 * initAR sets mActivity, so reInitTracker needs it to have run first.
 */
package com.priraro.vuforia;

import android.app.Activity;

import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.Matrix44F;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tool;
import com.qualcomm.vuforia.Vuforia;
import com.priraro.PriraRo;
import com.priraro.channel.Channel;
import com.priraro.channel.VuforiaChannel;

/**
 * The AR session: initializes Vuforia and the trackers, loads the channel's tracker data, runs
 * the camera and hands every Vuforia update to the {@link ApplicationControl}.
 */
public class ApplicationSession implements Vuforia.UpdateCallbackInterface {

	private static final float NEAR_PLANE = 10.0f;
	private static final float FAR_PLANE = 5000.0f;

	private final ApplicationControl mSessionControl;
	private Activity mActivity;
	private boolean mStarted = false;
	/**
	 * The camera that resumeAR reopens; startAR replaces it with its argument.
	 */
	private int mCamera = CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT;
	private Matrix44F mProjectionMatrix;

	public ApplicationSession(ApplicationControl sessionControl) {
		mSessionControl = sessionControl;
	}

	/**
	 * Initializes Vuforia and the trackers off the UI thread, then reports onInitARDone and the
	 * tracker data of the current channel on the UI thread.
	 */
	public void initAR(final Activity activity, int screenOrientation) {
		mActivity = activity;
		activity.setRequestedOrientation(screenOrientation);

		new Thread(new Runnable() {

			@Override
			public void run() {
				ApplicationException error = null;
				// Any return value below 100 counts as failure, and the trackers are then not
				// initialized.
				if (Vuforia.init() < 100) {
					error = new ApplicationException(ApplicationException.INITIALIZATION_FAILURE,
							"Failed to initialize Vuforia.");
				} else if (!mSessionControl.initTrackers()) {
					error = new ApplicationException(ApplicationException.TRACKERS_INITIALIZATION_FAILURE,
							"Failed to initialize the trackers.");
				}
				final ApplicationException initError = error;
				if (initError == null) {
					// The update callback is registered only after a successful init, so
					// onQCARUpdate never fires after a failed one.
					Vuforia.registerCallback(ApplicationSession.this);
				}
				// The tracker data is loaded on this worker thread, and only when init succeeded.
				final ApplicationException trackerResult = initError == null ? loadTrackersData() : null;

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// onInitARDone always comes first. onTrackerInitialized follows only after
						// a successful init.
						mSessionControl.onInitARDone(initError);
						if (initError == null) {
							mSessionControl.onTrackerInitialized(trackerResult);
						}
					}
				});
			}
		}).start();
	}

	/** Loads the tracker data of the current channel off the UI thread and reports it. */
	public void reInitTracker() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ApplicationException result = loadTrackersData();
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mSessionControl.onTrackerInitialized(result);
					}
				});
			}
		}).start();
	}

	private ApplicationException loadTrackersData() {
		Channel channel = PriraRo.getInstance().getChannel();
		// A null channel also fails this test and gives the "No channel set yet." error.
		if (!(channel instanceof VuforiaChannel)) {
			return new ApplicationException(ApplicationException.LOADING_TRACKERS_FAILURE, "No channel set yet.");
		}
		boolean loaded;
		// A cloud-based channel uses cloud recognition; any other VuforiaChannel uses local
		// tracking.
		if (((VuforiaChannel) channel).isCloudBased()) {
			loaded = mSessionControl.initCloudTracking();
		} else {
			loaded = mSessionControl.initLocalTracking();
		}
		if (!loaded) {
			return new ApplicationException(ApplicationException.LOADING_TRACKERS_FAILURE,
					"Failed to load the tracker data.");
		}
		return null;
	}

	public void startAR(int camera) throws ApplicationException {
		mCamera = camera;
		CameraDevice cameraDevice = CameraDevice.getInstance();
		if (!cameraDevice.init(camera)) {
			throw new ApplicationException(ApplicationException.CAMERA_INITIALIZATION_FAILURE,
					"Unable to open camera device: " + camera);
		}
		if (!cameraDevice.start()) {
			throw new ApplicationException(ApplicationException.CAMERA_INITIALIZATION_FAILURE,
					"Unable to start camera device: " + camera);
		}
		// The projection uses the camera calibration, so it is computed only after the camera has
		// started.
		setProjectionMatrix();
		// Set only after both camera steps succeed; a thrown exception leaves mStarted unchanged.
		mStarted = true;
	}

	public void stopAR() throws ApplicationException {
		// The camera stops first, then the trackers and their data, and Vuforia last. The boolean
		// results of these steps are ignored.
		stopCamera();
		mStarted = false;
		mSessionControl.stopTrackers();
		mSessionControl.unloadTrackersData();
		mSessionControl.deinitTrackers();
		Vuforia.deinit();
	}

	public void resumeAR() throws ApplicationException {
		Vuforia.onResume();
		// pauseAR leaves mStarted true, so a session that was running before the pause reopens its
		// camera here.
		if (mStarted) {
			startAR(mCamera);
		}
	}

	public void pauseAR() throws ApplicationException {
		if (mStarted) {
			stopCamera();
		}
		Vuforia.onPause();
	}

	private void stopCamera() {
		CameraDevice.getInstance().stop();
		CameraDevice.getInstance().deinit();
	}

	public void setFocusMode(int mode) throws ApplicationException {
		if (!CameraDevice.getInstance().setFocusMode(mode)) {
			throw new ApplicationException(ApplicationException.SET_FOCUS_MODE_FAILURE,
					"Failed to set focus mode: " + mode);
		}
	}

	public void onConfigurationChanged() {
		if (mStarted) {
			setProjectionMatrix();
		}
	}

	public void onSurfaceCreated() {
		Vuforia.onSurfaceCreated();
	}

	public void onSurfaceChanged(int width, int height) {
		Vuforia.onSurfaceChanged(width, height);
		// The projection matrix is recomputed on every surface size change, whether or not the
		// camera started.
		setProjectionMatrix();
	}

	private void setProjectionMatrix() {
		mProjectionMatrix = Tool.getProjectionGL(CameraDevice.getInstance().getCameraCalibration(), NEAR_PLANE,
				FAR_PLANE);
	}

	public Matrix44F getProjectionMatrix() {
		return mProjectionMatrix;
	}

	@Override
	public void QCAR_onUpdate(State state) {
		mSessionControl.onQCARUpdate(state);
	}
}
