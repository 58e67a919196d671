/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud recognition. The cloud service can't be had: an init with a key and a secret succeeds,
 * and a running recognition offers each target in view that it does not track yet.
 */
public class TargetFinder {
	public static final int INIT_DEFAULT = 0;
	public static final int INIT_SUCCESS = 2;
	public static final int INIT_ERROR_NO_NETWORK_CONNECTION = -1;
	public static final int INIT_ERROR_SERVICE_NOT_AVAILABLE = -2;
	public static final int UPDATE_NO_MATCH = 0;
	public static final int UPDATE_RESULTS_AVAILABLE = 2;

	private int mInitState = INIT_DEFAULT;
	private boolean mRecognizing;
	private final List<TargetSearchResult> mResults = new ArrayList<TargetSearchResult>();
	private final Map<String, ImageTarget> mTracked = new HashMap<String, ImageTarget>();

	public synchronized boolean startInit(String accessKey, String secretKey) {
		// Init finishes at once here and checks only that both keys are non-empty. Vuforia's
		// contacts the cloud service.
		boolean credentials = accessKey != null && !accessKey.isEmpty() && secretKey != null && !secretKey.isEmpty();
		mInitState = credentials ? INIT_SUCCESS : INIT_ERROR_SERVICE_NOT_AVAILABLE;
		return credentials;
	}

	public void waitUntilInitFinished() {
	}

	public synchronized int getInitState() {
		return mInitState;
	}

	public void setUIScanlineColor(float red, float green, float blue) {
	}

	public void setUIPointColor(float red, float green, float blue) {
	}

	public synchronized boolean deinit() {
		stop();
		clearTrackables();
		mInitState = INIT_DEFAULT;
		return true;
	}

	public synchronized boolean startRecognition() {
		mRecognizing = mInitState == INIT_SUCCESS;
		return mRecognizing;
	}

	public synchronized boolean stop() {
		mRecognizing = false;
		return true;
	}

	public synchronized void clearTrackables() {
		mTracked.clear();
	}

	public synchronized int updateSearchResults() {
		mResults.clear();
		if (mRecognizing) {
			for (TrackableResult seen : CameraDevice.getInstance().getTargetsInView()) {
				if (!mTracked.containsKey(seen.getTrackable().getName())) {
					mResults.add(new TargetSearchResult((ImageTarget) seen.getTrackable()));
				}
			}
		}
		return mResults.isEmpty() ? UPDATE_NO_MATCH : UPDATE_RESULTS_AVAILABLE;
	}

	public synchronized int getResultCount() {
		return mResults.size();
	}

	public synchronized TargetSearchResult getResult(int index) {
		return mResults.get(index);
	}

	public synchronized ImageTarget enableTracking(TargetSearchResult result) {
		mTracked.put(result.getTarget().getName(), result.getTarget());
		return result.getTarget();
	}

	synchronized ImageTarget getTrackedTarget(String name) {
		return mTracked.get(name);
	}
}
