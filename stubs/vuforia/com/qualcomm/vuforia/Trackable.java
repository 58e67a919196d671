/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class Trackable {
	private final String mName;

	Trackable(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
