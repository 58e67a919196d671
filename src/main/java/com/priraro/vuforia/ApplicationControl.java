package com.priraro.vuforia;

import com.qualcomm.vuforia.State;

/**
 * Callbacks of the AR session into the activity that hosts it.
 */
public interface ApplicationControl {

	// Initializes the trackers; called off the UI thread.
	boolean initTrackers();

	// Loads the channel's tracker data for local tracking.
	boolean initLocalTracking();

	// Loads the channel's tracker data for cloud recognition.
	boolean initCloudTracking();

	/**
	 * These return false on failure. stopAR calls stop, unload and deinit in that order and
	 * ignores the results.
	 */
	boolean startTrackers();

	boolean stopTrackers();

	boolean unloadTrackersData();

	boolean deinitTrackers();

	// Vuforia and the trackers are initialized (exception null) or failed.
	void onInitARDone(ApplicationException e);

	// The tracker data is loaded (exception null) or could not be loaded.
	void onTrackerInitialized(ApplicationException e);

	// Called on every Vuforia update with the current state.
	void onQCARUpdate(State state);
}
