/*
 * Content item that draws a play image on its target and swaps in a pause image while its sound
 * plays, adjusting the volume. A click toggles playback through the shared MediaPlayerController.
 * Each frame, draw compares the first trackable result with the item's target name. mIsTracking
 * turns these per-frame checks into single start and loss transitions: a start loads both images
 * on a new thread, and a loss notifies the controller and frees both textures. The JSON setters
 * put the content directory in front of every path. create must run before draw or onClick, since
 * it fetches the controller.
 */
package com.priraro.channel.content;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Trackable;
import com.qualcomm.vuforia.TrackableResult;
import com.priraro.channel.content.util.MediaPlayerController;
import com.priraro.channel.content.util.VolumeControl;
import com.priraro.io.ContentUpdater;
import com.priraro.vuforia.Texture;

/**
 * Class for playing a sound when clicking on content. It shows a play image, or a pause image
 * while its sound plays. It is linked as subtype to the base item class.
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class AudioItemVuforia extends BaseItemVuforia
{
	private static final String LOGTAG = "AudioItemVuforia";

	@JsonProperty("url") private String mMusicPath;
	@JsonProperty("urlPlay") private String mImagePlay;
	@JsonProperty("urlPaus") private String mImagePaus;
	private Texture mPauseTexture;
	private MediaPlayerController mMediaPlayerController;
	/**
	 * True while the last drawn frame showed this item's target; it guards against repeating the
	 * start and loss handling every frame.
	 */
	private boolean mIsTracking;

	@Override public void create(String targetName, Content parent) {
		super.create(targetName, parent);
		mMediaPlayerController = MediaPlayerController.getInstance();
		mIsTracking = false;
	}

	@Override public void initShader() {
		super.initShader();
		// If the item was tracking, this reports a loss and frees both textures, so the next frame
		// that shows the target reloads them.
		handleLostTracking();
	}

	/**
	 * Renders the play image, or the pause image while the sound plays
	 */
	@Override public void draw(State state, float[] projectionMatrix) {
		// only the first trackable result is considered
		int tIdx = 0;
		// Only result 0 is checked, so when two targets are visible and this one is not first, the
		// item is handled as lost.
		if (tIdx < state.getNumTrackableResults()) {
			TrackableResult result = state.getTrackableResult(tIdx);
			Trackable trackable = result.getTrackable();
			if (trackable.getName().equals(mName)) {
				handleStartTracking();
				// The images load on another thread, so frames drawn before both have loaded show
				// nothing.
				if (mImageTextureLoaded) {
					Texture texture = mImageTexture;
					if (mMediaPlayerController.isPlaying(mMusicPath)) {
						VolumeControl.controlVolume(result, trackable);
						texture = mPauseTexture;
					}
					// Uses mCurrentXPos rather than the JSON x, so a swipe offset moves the image,
					// drawn at z 0.
					renderImage(projectionMatrix, result, texture, mCurrentXPos, mYPosition, 0, mHeight, mRotation,
							mWidth);
				}
			} else {
				handleLostTracking();
			}
		} else {
			handleLostTracking();
		}
	}

	@Override public void onClick() {
		Log.i(LOGTAG, "onclick on audioitem is recognized");
		mMediaPlayerController.prepareOrPlayPauseAudio(mMusicPath);
	}

	@JsonSetter("url") public void setMusicPath(String musicPath) {
		// For example, "song.mp3" with content directory D is stored as "D/song.mp3"; the same
		// rule applies to both image setters.
		mMusicPath = ContentUpdater.mContentDirectory + "/" + musicPath;
	}

	@JsonSetter("urlPlay") public void setImagePlay(String imagePlay) {
		mImagePlay = ContentUpdater.mContentDirectory + "/" + imagePlay;
	}

	@JsonSetter("urlPaus") public void setImagePaus(String imagePaus) {
		mImagePaus = ContentUpdater.mContentDirectory + "/" + imagePaus;
	}

	@Override public void onTrackingStart() {
		super.onTrackingStart();
		loadTextureAsync();
	}

	@Override public void onTrackingLost() {
		super.onTrackingLost();
		mMediaPlayerController.trackingLost(mMusicPath);
	}

	/**
	 * Loads the play and the pause image off the render thread; the load counts as done only if
	 * both loaded.
	 */
	@Override public void loadTextureAsync() {
		// Both textures still hold pixel data, so they are not reloaded.
		if (mImageTexture != null && mImageTexture.mData != null && mPauseTexture != null
				&& mPauseTexture.mData != null) {
			mImageTextureLoaded = true;
		} else {
			mImageTextureLoaded = false;
			// The flag is volatile, so a draw that sees it true also sees both texture fields
			// written before it.
			new Thread(new Runnable() {
				public void run() {
					mImageTexture = Texture.loadTexture(mImagePlay);
					mPauseTexture = Texture.loadTexture(mImagePaus);
					// If either file can't be decoded, the flag stays false and draw skips the
					// image.
					mImageTextureLoaded = mImageTexture != null && mPauseTexture != null;
				}
			}).start();
		}
	}

	/**
	 * Frees both textures rather than only the play image, so loadTextureAsync finds no data and
	 * reloads both.
	 */
	@Override public void freeTexture() {
		freeTextureData(mImageTexture);
		freeTextureData(mPauseTexture);
	}

	@Override public String getImagePath() {
		return mImagePlay;
	}

	private void handleLostTracking() {
		// Loss handling and freeing happen only on a change from tracking to not tracking.
		if (mIsTracking) {
			onTrackingLost();
			freeTexture();
		}
		mIsTracking = false;
	}

	private void handleStartTracking() {
		if (!mIsTracking) {
			onTrackingStart();
		}
		mIsTracking = true;
	}

	public String getmMusicPath() {
		return mMusicPath;
	}

	public String getmImagePlay() {
		return mImagePlay;
	}

	public String getmImagePaus() {
		return mImagePaus;
	}
}
