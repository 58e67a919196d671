/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class Tracker {
	private volatile boolean mStarted;

	/**
	 * Always true here; Vuforia's start can fail.
	 */
	public boolean start() {
		mStarted = true;
		return true;
	}

	public void stop() {
		mStarted = false;
	}

	boolean isStarted() {
		return mStarted;
	}
}
