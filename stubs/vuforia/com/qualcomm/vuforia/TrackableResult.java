/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class TrackableResult {
	public static final class STATUS {
		public static final int TRACKED = 3;
	}

	private final Trackable mTrackable;
	private final Matrix34F mPose;

	TrackableResult(Trackable trackable, Matrix34F pose) {
		mTrackable = trackable;
		mPose = pose;
	}

	public Trackable getTrackable() {
		return mTrackable;
	}

	public Matrix34F getPose() {
		return mPose;
	}

	/** Only tracked targets give a result here. */
	public int getStatus() {
		// Always TRACKED here; Vuforia also reports other statuses.
		return STATUS.TRACKED;
	}
}
