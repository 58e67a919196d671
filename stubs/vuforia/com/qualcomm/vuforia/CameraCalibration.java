/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

/** The camera image is the size of the GL surface, with its principal point in the middle. */
public class CameraCalibration {
	private final float mWidth;
	private final float mHeight;

	CameraCalibration(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public Vec2F getSize() {
		return new Vec2F(mWidth, mHeight);
	}

	public Vec2F getFocalLength() {
		return new Vec2F(mHeight, mHeight);
	}

	public Vec2F getPrincipalPoint() {
		return new Vec2F(mWidth / 2, mHeight / 2);
	}
}
