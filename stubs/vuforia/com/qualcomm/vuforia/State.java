/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

import java.util.List;

/** The trackable results of one camera frame. */
public class State {
	private final List<TrackableResult> mResults;

	State(List<TrackableResult> results) {
		mResults = results;
	}

	public int getNumTrackableResults() {
		return mResults.size();
	}

	/** Null past the last result. */
	public TrackableResult getTrackableResult(int index) {
		return index < mResults.size() ? mResults.get(index) : null;
	}
}
