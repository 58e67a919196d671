/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

public class Vuforia {

	public interface UpdateCallbackInterface {
		void QCAR_onUpdate(State state);
	}

	static volatile int sSurfaceWidth;
	static volatile int sSurfaceHeight;
	private static volatile UpdateCallbackInterface sCallback;

	/** Progress of the initialisation: 100 when done. */
	public static int init() {
		// Gives 100 at once; Vuforia's reaches it over repeated calls.
		return 100;
	}

	public static void deinit() {
		sCallback = null;
	}

	public static boolean requiresAlpha() {
		return false;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onSurfaceCreated() {
	}

	public static void onSurfaceChanged(int width, int height) {
		sSurfaceWidth = width;
		sSurfaceHeight = height;
	}

	public static void registerCallback(UpdateCallbackInterface callback) {
		sCallback = callback;
	}

	static void onUpdate(State state) {
		UpdateCallbackInterface callback = sCallback;
		if (callback != null) {
			callback.QCAR_onUpdate(state);
		}
	}
}
