/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class TargetSearchResult {
	private final ImageTarget mTarget;

	TargetSearchResult(ImageTarget target) {
		mTarget = target;
	}

	ImageTarget getTarget() {
		return mTarget;
	}

	/** A target seen whole in the camera is a good match. */
	public int getTrackingRating() {
		return 5;
	}
}
