/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

/** A 3x4 pose, row-major: rotation in columns 0-2, translation in column 3. */
public class Matrix34F {
	private float[] mData = new float[12];

	public float[] getData() {
		return mData.clone();
	}

	public void setData(float[] data) {
		mData = data.clone();
	}
}
