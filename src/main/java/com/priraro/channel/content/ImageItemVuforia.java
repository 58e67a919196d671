/*
 * Shows one image on its image target. Each frame, draw checks whether the first trackable result
 * matches this item's mName. Entering tracking loads the texture asynchronously, and the image is
 * drawn once the texture is ready. Losing tracking frees the texture. mIsTracking makes both steps
 * run once per change rather than every frame.
 */
package com.priraro.channel.content;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Trackable;
import com.qualcomm.vuforia.TrackableResult;
import com.priraro.io.ContentUpdater;

/**
 * Class for holding and displaying an image content. It is linked as subtype to the base item class.
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class ImageItemVuforia extends BaseItemVuforia
{
	/**
	 * True from a detected tracking start until its loss, so the handlers below react only to
	 * transitions.
	 */
	private boolean mIsTracking;
	
	@JsonProperty("url") private String mImagePath;

	@Override public void create(String targetName, Content parent) {
		super.create(targetName, parent);
		
		mIsTracking = false;
	}
	
	@Override public void initShader() {
		super.initShader();
		// Resets to not tracking, firing onTrackingLost and freeing the texture if tracking was
		// active.
		handleLostTracking();
	}
	
	/**
	 * Renders the image
	 */
	@Override public void draw(State state, float[] projectionMatrix) {
		// only the first trackable result is considered
		int tIdx = 0;
		if (tIdx < state.getNumTrackableResults()) {
			TrackableResult result = state.getTrackableResult(tIdx);
			Trackable trackable = result.getTrackable();
			if (trackable.getName().equals(mName)) {
				handleStartTracking();
				if(mImageTextureLoaded) {
					// mCurrentXPos is passed instead of the fixed position, so Content's swipe
					// steps slide the image sideways.
					renderImage(projectionMatrix, result, mImageTexture, mCurrentXPos, mYPosition, 0, mHeight,
                            mRotation, mWidth);
                }
			} else {
				handleLostTracking();
			}
		} else {
			handleLostTracking();
		}
	}

	/**
	 * Empty on purpose; swipes are handled by Content before any click reaches an item.
	 */
	@Override public void onClick() {
	}
	
	@JsonSetter("url")
	public void setImagePath(String pImagePath) {
		// The JSON path is relative, so "a.png" becomes the content directory plus "/a.png".
		mImagePath = ContentUpdater.mContentDirectory + "/" + pImagePath;
	}
	
	@Override public void onTrackingStart() {
		super.onTrackingStart();
		loadTextureAsync();
	}
	
	@Override public void freeTexture() {
		super.freeTextureData(mImageTexture);
	}

	@Override
	public String getImagePath() {
		return mImagePath;
	}

	/**
	 * Internal handling for lost tracking
	 */
	private void handleLostTracking() {
		if (mIsTracking) {
			onTrackingLost();
			freeTexture();
		}
		mIsTracking = false;
	}

	/**
	 * Internal handling for start tracking
	 */
	private void handleStartTracking() {
		if(!mIsTracking) {
			onTrackingStart();
		}
		mIsTracking = true;
	}

	public String getmImagePath()
	{
		return mImagePath;
	}
}
