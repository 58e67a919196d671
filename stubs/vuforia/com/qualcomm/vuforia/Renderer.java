/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class Renderer {
	private static final Renderer sInstance = new Renderer();

	public static Renderer getInstance() {
		return sInstance;
	}

	/**
	 * Starts a frame: the state holds the targets in view that the started image tracker knows,
	 * from its active data set or from cloud recognition. The registered update callback gets
	 * the same state.
	 */
	public State begin() {
		State state = new State(TrackerManager.getInstance().getTrackedResults());
		Vuforia.onUpdate(state);
		return state;
	}

	/**
	 * Draws nothing here. Vuforia's draws the camera image.
	 */
	public void drawVideoBackground() {
	}

	public void end() {
	}
}
