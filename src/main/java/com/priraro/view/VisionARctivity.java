/*
 * Runs the AR camera screen and implements the ApplicationControl, UpdateEventListener and
 * ArActivityControl callbacks. onCreate shows a black loading overlay and calls
 * vuforiaAppSession.initAR. When onInitARDone gets no error, it builds the GL view and renderer,
 * adds any subclass layout and starts the camera. onTrackerInitialized registers the connectivity
 * receiver and starts the image tracker; each onQCARUpdate turns per-frame tracking results into
 * TRACKING_STARTED or TRACKING_LOST and, in cloud mode, enables tracking for search hits. The
 * shared flags mCloudTracking and mPrepareTracking choose the local or cloud path in the tracker
 * methods and keep restartTracker from starting twice.
 */
package com.priraro.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.DataSet;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.TargetFinder;
import com.qualcomm.vuforia.TargetSearchResult;
import com.qualcomm.vuforia.Tracker;
import com.qualcomm.vuforia.TrackableResult;
import com.qualcomm.vuforia.TrackerManager;
import com.qualcomm.vuforia.Vuforia;
import com.priraro.ArActivityControl;
import com.priraro.R;
import com.priraro.UpdateEventListener;
import com.priraro.PriraRo;
import com.priraro.channel.VuforiaChannel;
import com.priraro.channel.content.util.MediaPlayerController;
import com.priraro.vuforia.ApplicationControl;
import com.priraro.vuforia.ApplicationException;
import com.priraro.vuforia.ApplicationGLView;
import com.priraro.vuforia.ApplicationSession;
import com.priraro.vuforia.LoadingDialogHandler;

// vuforia activity
public class VisionARctivity extends Activity implements
		ApplicationControl, UpdateEventListener, ArActivityControl {
	// important (vuforia)
	ApplicationSession vuforiaAppSession;
	/**
	 * Its mLoadingDialogContainer is set in startLoadingAnimation, which must happen before any
	 * SHOW_LOADING_DIALOG message is sent.
	 */
	LoadingDialogHandler loadingDialogHandler = new LoadingDialogHandler(this);
	private ApplicationGLView mGlView;
	private VisionARenderer mVisionARenderer;
	private RelativeLayout mUILayout;
	private DataSet mDataset;

	// activity tag
	private static final String LOGTAG = "VisionARctivity";

	// some variables
	private boolean mIsDroidDevice = false;
	/**
	 * Set by initLocalTracking (false) or initCloudTracking (true). It decides whether
	 * startTrackers starts recognition, whether stopTrackers stops and clears the target finder,
	 * and whether onQCARUpdate polls cloud search results.
	 */
	private boolean mCloudTracking = false;
	private boolean mIsTracking = false;
	/**
	 * Starts true, so the first update with nothing tracked fires onTrackingLost once, while a
	 * first update with a tracked result fires nothing.
	 */
	private boolean mWasTracking = true;
	/**
	 * Stays true until onTrackerInitialized clears it. While it is true, restartTracker does
	 * nothing, so a second restart cannot begin while a re-initialization is pending.
	 */
	private boolean mPrepareTracking = true;
	/**
	 * Holds the result of the last tracker initialization and start; the connectivity receiver
	 * restarts the tracker while this is false and the network is back.
	 */
	private boolean mTrackerStarted = false;

	/**
	 * Stays null unless getLayout returns something other than -1.
	 */
	protected View mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOGTAG, "onCreate");
		super.onCreate(savedInstanceState);

		// set fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// set volume button to audio-channel
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// load vuforia session
		vuforiaAppSession = new ApplicationSession(this);

		// start loading animation
		startLoadingAnimation();
		// mGlView and mVisionARenderer are not created here but in onInitARDone, which is why
		// onResume and onPause null-check mGlView.
		vuforiaAppSession.initAR(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Build.MODEL is compared in lower case, so "Droid X" and "DROID" both match.
		mIsDroidDevice = Build.MODEL.toLowerCase().startsWith("droid");

		// start listen for update events from priraro
		PriraRo.getInstance().registerUpdateEventListener(this);
	}

	@Override
	protected void onResume() {
		Log.i(LOGTAG, "onResume");
		super.onResume();

		if (mIsDroidDevice) {
			// On these devices two requests are made in a row, and the last one leaves the screen
			// in portrait, the same orientation passed to initAR.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		try {
			// A failed resume is only logged; the GL view below is resumed anyway.
			vuforiaAppSession.resumeAR();
		} catch (ApplicationException e) {
			Log.e(LOGTAG, e.getString());
		}

		if (mGlView != null) {
			mGlView.setVisibility(View.VISIBLE);
			mGlView.onResume();
		}

		// The receiver is null until onTrackerInitialized first creates and registers it. After
		// that it is re-registered on every resume, matching the unregister in onPause.
		if (mConnectivityChecker != null) {
			registerReceiver(mConnectivityChecker, new IntentFilter(
					CONNECTIVITY_CHANGE_ACTION));
		}
	}

	// Callback called when the system changes the device configuration to
	// redraw
	// GL2 elements correctly
	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.d(LOGTAG, "onConfigurationChanged");
		super.onConfigurationChanged(config);

		vuforiaAppSession.onConfigurationChanged();
	}

	@Override
	protected void onPause() {
		Log.d(LOGTAG, "onPause");
		super.onPause();

		if (mGlView != null) {
			mGlView.setVisibility(View.INVISIBLE);
			mGlView.onPause();
		}

		// pause application session
		try {
			vuforiaAppSession.pauseAR();
		} catch (ApplicationException e) {
			Log.e(LOGTAG, e.getString());
		}

		// Media playback stops whenever the activity leaves the foreground.
		MediaPlayerController.getInstance().pause();

		if (mConnectivityChecker != null) {
			// Pairs with the registration in onResume or onTrackerInitialized, so the receiver is
			// registered only while the activity is in the foreground.
			unregisterReceiver(mConnectivityChecker);
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(LOGTAG, "onDestroy");
		super.onDestroy();

		try {
			vuforiaAppSession.stopAR();
		} catch (ApplicationException e) {
			Log.e(LOGTAG, e.getString());
		}

		// Undoes the registration from onCreate, so PriraRo update events stop reaching a
		// destroyed activity.
		PriraRo.getInstance().unRegisterUpdateEventListener(this);

		System.gc();
	}

	// init GL
	private void initApplicationAR() {
		// Requests a 16-bit depth buffer and no stencil buffer; translucency follows
		// Vuforia.requiresAlpha.
		int depthSize = 16;
		int stencilSize = 0;
		boolean translucent = Vuforia.requiresAlpha();

		// Initialize GL view
		mGlView = new ApplicationGLView(this);
		mGlView.init(translucent, depthSize, stencilSize);

		// Setup renderer
		mVisionARenderer = new VisionARenderer(this, vuforiaAppSession);
		// The same renderer object later becomes the overlay's touch listener in onInitARDone.
		mGlView.setRenderer(mVisionARenderer);
	}

	// Shows the camera overlay with the loading indicator
	private void startLoadingAnimation() {
		LayoutInflater inflater = LayoutInflater.from(this);
		mUILayout = (RelativeLayout) inflater.inflate(R.layout.camera_overlay,
				null, false);

		mUILayout.setVisibility(View.VISIBLE);
		// The overlay stays black while loading; onInitARDone makes it transparent once the GL
		// view sits behind it.
		mUILayout.setBackgroundResource(android.R.color.black);

		// The container has to be assigned before the show message below, because the handler
		// works on this view.
		loadingDialogHandler.mLoadingDialogContainer = mUILayout
				.findViewById(R.id.loading_indicator);
		// show the loading indicator
		loadingDialogHandler.sendEmptyMessage(LoadingDialogHandler.SHOW_LOADING_DIALOG);
		addContentView(mUILayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Init tracking mode for local tracking by loading and activating the
	 * dataset of the current channel.
	 */
	@Override
	public boolean initLocalTracking() {
		// Starts true, and any failing step sets it false; each later step runs only if the
		// earlier ones succeeded.
		boolean result = true;
		mCloudTracking = false;
		Log.i(LOGTAG, "Initializing local tracking.");

		// get tracker manager
		TrackerManager tManager = TrackerManager.getInstance();
		ImageTracker imageTracker = (ImageTracker) tManager.getTracker(ImageTracker
				.getClassType());
		if (imageTracker == null) {
			result = false;
		} else {

			// An existing dataset is reused. unloadTrackersData sets it to null after destroying
			// it, so the next call creates a fresh one.
			if (mDataset == null) {
				mDataset = imageTracker.createDataSet();
			}

			// The current channel is cast to VuforiaChannel, so any other channel type throws
			// ClassCastException here. The dataset is loaded from that channel's database path.
			if (mDataset == null) {
				result = false;
			} else if (!mDataset.load(((VuforiaChannel)PriraRo.getInstance().getChannel()).getPathToDatabase(), 2)) {
				result = false;
			} else {
				// Activation happens only after a successful load; a failed activation still
				// leaves mDataset loaded and assigned.
				if (!imageTracker.activateDataSet(mDataset)) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * inits cloud tracking.
	 */
	@Override
	public boolean initCloudTracking() {
		boolean result = true;
		mCloudTracking = true;
		Log.i(LOGTAG, "Initializing cloud tracking.");

		VuforiaChannel channel = (VuforiaChannel)PriraRo.getInstance().getChannel();

		TrackerManager trackerManager = TrackerManager.getInstance();
		ImageTracker imageTracker = (ImageTracker) trackerManager
				.getTracker(ImageTracker.getClassType());
		TargetFinder targetFinder = imageTracker.getTargetFinder();

		// waitUntilInitFinished blocks only when startInit accepted the key and secret.
		// getInitState is read in both cases and decides the result.
		if (targetFinder.startInit(channel.getDatabaseKey(),
				channel.getDatabaseSecret())) {
			targetFinder.waitUntilInitFinished();
		}

		int resultCode = targetFinder.getInitState();

		// Any state other than INIT_SUCCESS returns false. A missing network connection gets its
		// own toast and every other error gets a generic one; both toasts are posted to the UI
		// thread because this may run elsewhere.
		if (resultCode != TargetFinder.INIT_SUCCESS) {
			if (resultCode == TargetFinder.INIT_ERROR_NO_NETWORK_CONNECTION) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(VisionARctivity.this,
								"Could not connect to cloud!",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(VisionARctivity.this,
								"Service is not available right now.",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			Log.e(LOGTAG, "Failed to initialize target finder.");
			result = false;
		} else {
			// The scanline and point colors are set only after a successful initialization.
			targetFinder.setUIScanlineColor(1, 1, 1);
			targetFinder.setUIPointColor(1, 1, 1);
		}

		return result;
	}

	/**
	 * Unloads trackers data depending on tracking mode.
	 */
	@Override
	public boolean unloadTrackersData() {
		// Returns true when no active dataset exists, so unloading in cloud mode or twice in a row
		// counts as success.
		boolean result = true;

		// get tracker manager
		TrackerManager tManager = TrackerManager.getInstance();
		ImageTracker imageTracker = (ImageTracker) tManager.getTracker(ImageTracker
				.getClassType());
		if (imageTracker != null) {

			// deactivate tracking of loaded dataset
			if (mDataset != null && mDataset.isActive()) {
				// Because of &&, the dataset is destroyed only if deactivation succeeded. mDataset
				// is cleared in either case.
				if (imageTracker.deactivateDataSet(mDataset)
						&& imageTracker.destroyDataSet(mDataset)) {
					result = true;
				} else {
					result = false;
				}

				mDataset = null;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Registers the connectivity receiver once and starts the trackers when
	 * the initialization succeeded.
	 */
	@Override
	public void onTrackerInitialized(ApplicationException result) {
		// Clearing this lets restartTracker act again after this initialization round.
		mPrepareTracking = false;

		// The receiver is created and registered once; afterwards onResume and onPause register
		// and unregister it.
		if (mConnectivityChecker == null) {
			mConnectivityChecker = new ConnectivityCheckReceiver();
			registerReceiver(mConnectivityChecker, new IntentFilter(
					CONNECTIVITY_CHANGE_ACTION));
		}

		// Trackers start only when initialization reported no exception; otherwise
		// mTrackerStarted becomes false and regaining connectivity retries.
		mTrackerStarted = result == null && startTrackers();
	}

	public void restartTracker() {
		// The results of unloadTrackersData and stopTrackers are ignored; mPrepareTracking is set
		// before reInitTracker so that further calls wait for onTrackerInitialized.
		if (!mPrepareTracking) {
			unloadTrackersData();
			stopTrackers();

			mPrepareTracking = true;
			vuforiaAppSession.reInitTracker();
		}
	}

	public void deinitCloudReco() {
		TrackerManager trackerManager = TrackerManager.getInstance();
		ImageTracker imageTracker = (ImageTracker) trackerManager
				.getTracker(ImageTracker.getClassType());
		// Deinit the image tracker:
		if (imageTracker == null) {
			Log.e(LOGTAG,
					"Failed to destroy the tracking data set because the ImageTracker has not"
							+ " been initialized.");
			return;
		}

		// Only the target finder is deinitialized; the image tracker itself stays in place.
		TargetFinder finder = imageTracker.getTargetFinder();
		finder.deinit();
	}

	@Override
	public void onInitARDone(ApplicationException e) {

		// On an initialization error the exception is logged and the activity finishes, so no GL
		// view is ever added.
		if (e == null) {
			initApplicationAR();

			// finish loading animation
			mUILayout.findViewById(R.id.loading_indicator).setVisibility(
					View.GONE);

			// add the GL view
			addContentView(mGlView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));

			// The renderer's onDrawFrame returns early until this is set.
			mVisionARenderer.mIsActive = true;

			// send layout to front
			mUILayout.bringToFront();

			// sets the layout background to transparent
			mUILayout.setBackgroundColor(Color.TRANSPARENT);

			// Touches on the overlay reach VisionARenderer.onTouch, which forwards them to the
			// contents of the tracked target.
			mUILayout.setOnTouchListener(mVisionARenderer);

			//custom view init
			init();

			// The camera starts after every layer has been added. A start failure is only logged,
			// and setFocusMode still runs.
			try {
				vuforiaAppSession.startAR(CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT);
			} catch (ApplicationException ex) {
				Log.e(LOGTAG, ex.getString());
			}

			setFocusMode();

		} else {
			Log.e(LOGTAG, e.getString());
			finish();
		}
	}

	/**
	 * try to set the focus mode to continuous-auto focus If not supported, try
	 * to set the focus mode to normal mode
	 * 
	 */
	private void setFocusMode() {
		// Continuous autofocus is tried first; if it throws, normal focus is tried, and if that
		// also fails only a log entry remains.
		try {
			vuforiaAppSession
					.setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
		} catch (ApplicationException x) {
			try {
				vuforiaAppSession.setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL);
			} catch (ApplicationException ex) {
				Log.e(LOGTAG, "Unable to enable focusmode normal");
			}

		}

	}
	
	/**
	 * override this for custom layouts
	 * this will be called during android-activity-loading
	 */
	protected void init(){
		// -1 is the value meaning no custom layout; subclasses return a layout resource id from
		// getLayout.
		int customViewId = getLayout(); 
		if(customViewId != -1){
			mLayout = LayoutInflater.from(this).inflate(customViewId, null,false);
			
			addContentView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			
			// Brings the custom layout above both the camera overlay and the GL view.
			mLayout.bringToFront();
		}
	}
	
	// override this in any subclass to get a custom layout
	@Override
	public int getLayout(){
		return -1;
	}
	
	@Override
	public void toggleFlash(boolean flashState) {
		CameraDevice.getInstance().setFlashTorchMode(flashState);
	}

	@Override
	public void onQCARUpdate(State state) {
		// Recomputed on every update: true if at least one trackable result has status TRACKED.
		mIsTracking = false;
		for (int i = 0; i < state.getNumTrackableResults(); i++) {
			if (state.getTrackableResult(i).getStatus() == TrackableResult.STATUS.TRACKED) {
				mIsTracking = true;
			}
		}

		// Callbacks fire only on a change. For example, the sequence tracked, tracked, none, none
		// gives one TRACKING_STARTED and one TRACKING_LOST.
		if (mIsTracking != mWasTracking) {
			if (mIsTracking) {
				onTrackingStart();
			} else {
				onTrackingLost();
			}
		}

		// In cloud mode only the first search result is used, and tracking is enabled for it only
		// when its tracking rating is above 0.
		if (mCloudTracking) {
			TrackerManager trackerManager = TrackerManager.getInstance();
			ImageTracker imageTracker = (ImageTracker) trackerManager
					.getTracker(ImageTracker.getClassType());
			TargetFinder finder = imageTracker.getTargetFinder();
			if (finder.updateSearchResults() == TargetFinder.UPDATE_RESULTS_AVAILABLE) {
				if (finder.getResultCount() > 0) {
					TargetSearchResult result = finder.getResult(0);
					if (result.getTrackingRating() > 0) {
						finder.enableTracking(result);
					}
				}
			}
		}
	}

	private void onTrackingLost() {
		Log.i(LOGTAG, "Lost tracking.");
		mWasTracking = false;
		
		// onArActivityState is empty here, so subclasses override it to react to tracking changes.
		onArActivityState(ArActivityState.TRACKING_LOST);
	}

	private void onTrackingStart() {
		Log.i(LOGTAG, "Started tracking.");
		mWasTracking = true;
		
		onArActivityState(ArActivityState.TRACKING_STARTED);
	}

	private ConnectivityCheckReceiver mConnectivityChecker = null;
	static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	protected void initContents() {

		// queueEvent runs initRendering on the GL render thread instead of the caller's thread.
		mGlView.queueEvent(new Runnable() {

			@Override
			public void run() {
				mVisionARenderer.initRendering();
			}
		});
	}

	@Override
	public boolean initTrackers() {

		// get tracker manager
		TrackerManager tManager = TrackerManager.getInstance();

		// init tracker
		Tracker tracker = tManager.initTracker(ImageTracker.getClassType());
		// A null tracker means initialization failed, and false is returned without any further
		// step.
		if (tracker == null) {
			Log.e(LOGTAG,
					"Tracker not initialized. Tracker already initialized or the camera is already started");
			return false;
		}

		Log.i(LOGTAG, "Tracker successfully initialized");
		return true;
	}

	@Override
	public boolean startTrackers() {
		// get tracker manager
		TrackerManager tManager = TrackerManager.getInstance();
		ImageTracker imageTracker = (ImageTracker) tManager.getTracker(ImageTracker
				.getClassType());

		boolean result = false;

		// true requires both the image tracker and its target finder, even in local mode, where
		// the finder is not started.
		if (imageTracker != null) {

			TargetFinder finder = imageTracker.getTargetFinder();
			if (finder != null) {
				// Start image tracker
				imageTracker.start();
				if (mCloudTracking) {
					finder.startRecognition();
				}

				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean stopTrackers() {
		// Never set to false, so this method always reports success.
		boolean result = true;

		// get tracker manager
		TrackerManager tManager = TrackerManager.getInstance();
		ImageTracker imageTracker = (ImageTracker) tManager.getTracker(ImageTracker
				.getClassType());

		if (imageTracker != null) {
			// end image tracker
			imageTracker.stop();
		}

		if (mCloudTracking) {
			if (imageTracker != null) {
				TargetFinder finder = imageTracker.getTargetFinder();
				if (finder != null) {
					// end recognition
					finder.stop();
					finder.clearTrackables();
				}
			}
		}
		return result;
	}

	/** deinitialize the tracker */
	@Override
	public boolean deinitTrackers() {
		// The outcome of deinitTracker is not checked, so this always returns true.
		boolean result = true;

		TrackerManager tManager = TrackerManager.getInstance();

		// Deinit the image tracker tracker
		tManager.deinitTracker(ImageTracker.getClassType());

		return result;
	}

	@Override
	public void onStateUpdate(ArStat state) {
	}

	@Override
	public void onErrorOccurred(ArStat state) {
	}

	@Override
	public void onProgressUpdate(int progress) {
	}

	@Override
	public void onUpdateFinished() {
		// Content initialization is queued to the GL thread first; the tracker restart then runs
		// on the calling thread.
		initContents();
		restartTracker();
	}

	@Override
	public void onArActivityState(ArActivityState state) {
	}

	private class ConnectivityCheckReceiver extends BroadcastReceiver {

		/**
		 * Makes each connectivity change report once: going offline sends
		 * ERROR_NO_INTERNET_CONNECTION a single time, and OK_SCANNING follows only after such an
		 * error was sent.
		 */
		public boolean mNoConnectionSent = false;

		@Override
		public void onReceive(Context context, Intent intent) {

			if (isOnline(context)) {
				if (mNoConnectionSent) {
					onArActivityState(ArActivityState.OK_SCANNING);
					mNoConnectionSent = false;
				}
				// A restart happens only if the last tracker start failed, for example when the
				// cloud could not be reached.
				if (!mTrackerStarted) {
					restartTracker();
				}
			} else if (!mNoConnectionSent) {
				onArActivityState(ArActivityState.ERROR_NO_INTERNET_CONNECTION);
				mNoConnectionSent = true;
			}
		}

		public boolean isOnline(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// No active network (null) or a network that is not connected both count as offline.
			if (ni != null && ni.isConnected()) {
				return true;
			} else {
				return false;
			}
		}
	}
}
