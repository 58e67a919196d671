/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class Vec2F {
	private final float[] mData;

	public Vec2F(float x, float y) {
		mData = new float[] { x, y };
	}

	public float[] getData() {
		return mData.clone();
	}
}
