/*
 * Holds one status message for the notification thread: resource ids for its main and detail text,
 * a priority, an image or animated background id, and a display time. Fields are set only in the
 * constructor and have no setters, so an instance never changes after it is queued. The priority
 * constants rank messages, and a higher value wins.
 */
package com.dalratia.priraro.notifications;

public class Notification {
	
	private int mTextMainResource;
	private int mTextDetailResource;
	private int mPriority;
	//NOTE Either a plain image or an animated background resource is shown
	private int mImageResource;
	private int mBackgroundResource;
	/**
	 * Delay in milliseconds before the handler fades the message out. A value of 0 hides the
	 * message at once. Integer.MAX_VALUE keeps it up until another accepted notification replaces
	 * it.
	 */
	private int mTimeout;
	
	
	//Priorities
	public final static int NO_TARGET_FOUND_PRIORITY = 1;
	/**
	 * The handler compares these values with <=, so a notice with equal priority replaces the
	 * current one.
	 */
	public final static int CONTENT_UPDATE_PRIORITY = 2;
	public final static int NO_INTERNET_CONNECTION_PRIORITY = 3;
	
	public Notification(int textMain, int textDescription, int priority, int imageResource, int backgroundResource, int timeout){
		mTextMainResource = textMain;
		mTextDetailResource = textDescription;
		mPriority = priority;
		mImageResource = imageResource;
		mBackgroundResource = backgroundResource;
		mTimeout = timeout;
	}

	public int getmBackgroundResource() {
		return mBackgroundResource;
	}

	public int getmImageResource() {
		return mImageResource;
	}

	public int getmTextDetailResource() {
		return mTextDetailResource;
	}

	public int getmTextMainResource() {
		return mTextMainResource;
	}

	public int getmPriority() {
		return mPriority;
	}
	
	public int getmTimeout() {
		return mTimeout;
	}
	
	
}
