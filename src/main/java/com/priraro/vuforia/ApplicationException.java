/*
 * Checked exception of the AR session that carries one of five failure codes and its description.
 * getString returns the same text as getMessage.
 */
package com.priraro.vuforia;

public class ApplicationException extends Exception {

	private static final long serialVersionUID = 2L;

	public static final int INITIALIZATION_FAILURE = 0;
	public static final int CAMERA_INITIALIZATION_FAILURE = 1;
	public static final int TRACKERS_INITIALIZATION_FAILURE = 2;
	public static final int LOADING_TRACKERS_FAILURE = 3;
	public static final int SET_FOCUS_MODE_FAILURE = 4;

	private final int mCode;
	private final String mString;

	public ApplicationException(int code, String description) {
		super(description);
		mCode = code;
		mString = description;
	}

	public int getCode() {
		return mCode;
	}

	public String getString() {
		return mString;
	}
}
