/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public class TrackerManager {
	private static final TrackerManager sInstance = new TrackerManager();
	private ImageTracker mImageTracker;

	public static TrackerManager getInstance() {
		return sInstance;
	}

	/** Null when the tracker is already initialised. */
	public synchronized Tracker initTracker(int type) {
		if (type != ImageTracker.getClassType() || mImageTracker != null) {
			return null;
		}
		mImageTracker = new ImageTracker();
		return mImageTracker;
	}

	public synchronized Tracker getTracker(int type) {
		return type == ImageTracker.getClassType() ? mImageTracker : null;
	}

	public synchronized boolean deinitTracker(int type) {
		if (getTracker(type) == null) {
			return false;
		}
		mImageTracker = null;
		return true;
	}

	synchronized List<TrackableResult> getTrackedResults() {
		List<TrackableResult> results = new ArrayList<TrackableResult>();
		if (mImageTracker != null && mImageTracker.isStarted()) {
			for (TrackableResult seen : CameraDevice.getInstance().getTargetsInView()) {
				ImageTarget target = mImageTracker.findTarget(seen.getTrackable().getName());
				if (target != null) {
					results.add(new TrackableResult(target, seen.getPose()));
				}
			}
		}
		return results;
	}
}
