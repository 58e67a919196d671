/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

/** A 4x4 matrix, column-major as OpenGL reads it. */
public class Matrix44F {
	private float[] mData = new float[16];

	public float[] getData() {
		return mData.clone();
	}

	public void setData(float[] data) {
		mData = data.clone();
	}
}
