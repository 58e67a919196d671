/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class ImageTarget extends Trackable {
	private final Vec2F mSize;

	ImageTarget(String name, Vec2F size) {
		super(name);
		mSize = size;
	}

	/** Width and height of the printed target, in the units of the pose. */
	public Vec2F getSize() {
		return mSize;
	}
}
