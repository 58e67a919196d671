package com.priraro.channel.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Trackable;
import com.qualcomm.vuforia.TrackableResult;
import com.priraro.PriraRo;
import com.priraro.io.ContentUpdater;

/**
 * Class for linking a website when clicking on content. It is linked as subtype to the base item class.
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class HyperlinkItemVuforia extends BaseItemVuforia
{
	/**
	 * This flag tracks whether this item's target was the first trackable result on the previous
	 * frame. It is used to detect when tracking starts and stops.
	 */
	private boolean mIsTracking;
	
	@JsonProperty("url") private String mImagePath;
	@JsonProperty("linkUrl") private String mUrl;

	@Override public void create(String targetName, Content parent) {
		super.create(targetName, parent);
		mIsTracking = false;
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
			// Only a change in the match against the first result triggers a start or a lost
			// event.
			if (trackable.getName().equals(mName)) {
				handleStartTracking();
				// the texture loads asynchronously after tracking starts, so it is drawn once loaded
				if (mImageTextureLoaded) {
					renderImage(projectionMatrix, result, mImageTexture, mCurrentXPos, mYPosition, 0, mHeight, mRotation, 
							mWidth);
				}
			} else {
				handleLostTracking();
			}
		} else {
			handleLostTracking();
		}
	}

	@JsonSetter("url") public void setImagePath(String pImagePath) {
		// Jackson routes the "url" value through this setter, so the stored path is prefixed with
		// the content directory.
		mImagePath = ContentUpdater.mContentDirectory + "/" + pImagePath;
	}
	
	@Override public void onClick() {
		if (mUrl != null) {
			try {
				Context c = PriraRo.getContext();
				
				// create intent for opening the link
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The context may not be an Activity, and starting an activity from outside an
				// Activity requires FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // NEW_TASK is necessary to start an activity outside a
																// activity.
				
				// create uri and start intent.
				if(!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
		           mUrl = "http://" + mUrl;

				intent.setData(Uri.parse(mUrl));
				c.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override public void onTrackingStart() {
		super.onTrackingStart();
		loadTextureAsync();
	}

	@Override public void initShader() {
		super.initShader();
		// This starts the item in the untracked state. It only frees the texture if the item was
		// tracking before.
		handleLostTracking();
	}
	
	@Override public void freeTexture() {
		super.freeTextureData(mImageTexture);
	}

	@Override public String getImagePath() {
		return mImagePath;
	}

	private void handleLostTracking() {
		// The texture is freed only when tracking moves from true to false, so calling this
		// repeatedly does nothing extra.
		if (mIsTracking) {
			onTrackingLost();
			freeTexture();
		}
		mIsTracking = false;
	}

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

	public String getmUrl()
	{
		return mUrl;
	}
}
