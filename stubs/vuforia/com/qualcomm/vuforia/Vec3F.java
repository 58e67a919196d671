/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class Vec3F {
	private final float[] mData;

	public Vec3F(float x, float y, float z) {
		mData = new float[] { x, y, z };
	}

	public float[] getData() {
		return mData.clone();
	}
}
