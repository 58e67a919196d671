/*
 * Wraps one shared Android MediaPlayer so that callers can prepare and toggle a single audio or
 * video source at a time, naming it by a data-source string. The prepareOrPlayPause methods
 * compare that string with mDataSource. A match just toggles play and pause; otherwise a
 * background thread resets the player, attaches or detaches a surface and starts asynchronous
 * preparation. onPrepared then promotes the pending source to mDataSource and starts playback. The
 * preparation threads lock the controller instance, as do many of the public methods, so a reset
 * cannot interleave with those calls.
 */
package com.priraro.channel.content.util;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class MediaPlayerController implements OnCompletionListener,
		OnSeekCompleteListener, OnPreparedListener {

	private static final String LOGTAG = "MediaPlayerController";

	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static MediaPlayerController mInstance = null;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Source that has finished preparing; set to "" whenever a reset is coming or pause() runs, so
	 * no caller string matches it until onPrepared sets it again.
	 */
	private String mDataSource;
	/**
	 * Source handed to prepareAsync and waiting for onPrepared; stays null if setDataSource threw.
	 */
	private String mTemporaryDataSource;
	private boolean mIsCurrentItemPlaying;
	/**
	 * True from the moment a prepareOrPlayPause call starts a preparation until onPrepared runs or
	 * setDataSource fails; while set, requests for other sources are ignored, not queued.
	 */
	private boolean mIsPreparing;

	public static MediaPlayerController getInstance() {
		if (mInstance != null) {
			return mInstance;
		}
		MediaPlayerController.mInstance = new MediaPlayerController();

		return MediaPlayerController.mInstance;
	}

	private MediaPlayerController() {
		// The controller is its own listener, which is how a finished asynchronous preparation
		// reaches onPrepared and starts playback.
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		this.mIsCurrentItemPlaying = false;
	}

	private void setAudioStreamType() {
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	public boolean isPlaying() {
		return this.mMediaPlayer.isPlaying();
	}

	/**
	 * we compare the current playing audiofile with the datasource. returns
	 * true only if the datasource is the current one and the player is
	 * playing at the moment
	 * */
	public boolean isPlaying(String dataSource) {
		// The argument's equals is called, so a null dataSource throws NullPointerException
		// instead of returning false.
		if (this.mMediaPlayer.isPlaying() && dataSource.equals(this.mDataSource)) {
			return true;
		}
		return false;
	}

	public synchronized int getDuration() {
		return this.mMediaPlayer.getDuration();
	}

	/**
	 * Expects a freshly reset player, which both prepare threads guarantee; on failure
	 * mIsPreparing is cleared so the next request can try again.
	 */
	public void setDataSource(String dataSource) {
		this.mIsCurrentItemPlaying = false;
		this.mTemporaryDataSource = null;
		try {
			this.mMediaPlayer.setDataSource(dataSource);
			this.mMediaPlayer.prepareAsync();
			// Assigned only after prepareAsync is accepted, so onPrepared never promotes a source
			// whose setup threw.
			this.mTemporaryDataSource = dataSource;

		} catch (IOException e) {
			e.printStackTrace();
			this.mIsPreparing = false;
		} catch (IllegalStateException e) {
			System.out
					.println("IllegalStateException");
			e.printStackTrace();
			this.mIsPreparing = false;
		}

	}

	public void setVolume(float volume) {
		this.mMediaPlayer.setVolume(volume, volume);
	}

	public void setOnErrorListener(OnErrorListener listener) {
		this.mMediaPlayer.setOnErrorListener(listener);
	}

	/**
	 * toggles the player: pauses it if it is playing, otherwise starts it
	 * */
	private void playPause() {
		if (this.mMediaPlayer.isPlaying()) {
			// we pause the player
			this.mMediaPlayer.pause();
			this.mIsCurrentItemPlaying = false;
		} else {
			// if the player is not right now playing
			this.mMediaPlayer.start();
			this.mIsCurrentItemPlaying = true;
		}
	}

	public synchronized void pause() {
		if (this.mMediaPlayer.isPlaying()) {
			this.mMediaPlayer.pause();
		}
		Log.i(LOGTAG, "pause called we reset the mediaplayer");
		this.mIsCurrentItemPlaying = false;
		// Clearing the source means the next prepareOrPlayPause call for the same item goes
		// through a full reset and preparation rather than resuming.
		this.mDataSource = "";

	}

	private void setSurface(Surface surface) {
		if (surface.isValid()) {
			this.mMediaPlayer.setSurface(surface);
			this.mMediaPlayer.setScreenOnWhilePlaying(true);
		}

	}

	public synchronized void play(String dataSource) {
		// Acts only on the prepared source; any other string leaves the player untouched.
		if (dataSource.equals(this.mDataSource)) {
			this.mMediaPlayer.start();
			this.mIsCurrentItemPlaying = true;
		}
	}

	public synchronized void pause(String dataSource) {
		if (dataSource.equals(this.mDataSource)) {
			this.mMediaPlayer.pause();
			this.mIsCurrentItemPlaying = false;
		}
	}

	/**
	 * Pauses like pause(String) but leaves mIsCurrentItemPlaying as it was.
	 */
	public synchronized void trackingLost(String dataSource) {
		if (dataSource.equals(this.mDataSource)) {
			this.mMediaPlayer.pause();
		}
	}

	public synchronized void prepareOrPlayPauseAudio(final String dataSource) {
		if (dataSource.equals(this.mDataSource)) {
			// the dataSource is already prepared and we just do a play or pause
			// to save time
			this.playPause();
			Log.i(LOGTAG, "player is prepared we can just continue playing audio");

		} else if (!this.mIsPreparing) {
			this.mIsPreparing = true;
			// the player is reset below, so the old source is no longer prepared
			this.mDataSource = "";
			Log.i(LOGTAG, "player is not prepared we need to prepare it asynch audio");

			// The thread can only take the controller lock after this synchronized method returns,
			// so the reset always happens after mIsPreparing and mDataSource are updated.
			new Thread(new Runnable() {

				public void run() {
					synchronized (MediaPlayerController.this) {
						MediaPlayerController.this.mMediaPlayer.reset();
						MediaPlayerController.this.removeSurface();
						MediaPlayerController.this.setAudioStreamType();
						MediaPlayerController.this.setDataSource(dataSource);
					}
				}
			}).start();
		}
	}

	private void removeSurface() {
		this.mMediaPlayer.setScreenOnWhilePlaying(false);
		this.mMediaPlayer.setSurface(null);
	}

	public synchronized void prepareOrPlayPauseVideo(final String dataSource,
			final SurfaceTexture surfaceTexture) {

		if (dataSource.equals(this.mDataSource)) {
			// the dataSource is already prepared and we just do a play or pause
			// to save time
			this.playPause();
			Log.i(LOGTAG, "player is prepared we can just continue playing video");

		} else if (!this.mIsPreparing) {
			this.mIsPreparing = true;
			// the player is reset below, so the old source is no longer prepared
			this.mDataSource = "";
			Log.i(LOGTAG,
					"player is not prepared we need to prepare it asynch video, we should end up in the onPrepare method");

			new Thread(new Runnable() {

				public void run() {
					synchronized (MediaPlayerController.this) {
						MediaPlayerController.this.mMediaPlayer.reset();
						Surface surface = new Surface(surfaceTexture);
						MediaPlayerController.this.setSurface(surface);
						MediaPlayerController.this.setDataSource(dataSource);
						surface.release();
					}
				}
			}).start();
		}
	}

	public synchronized void seekTo(int position) {
		this.mMediaPlayer.seekTo(position);
	}

	public synchronized int getCurrentPosition() {
		return this.mMediaPlayer.getCurrentPosition();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		this.mIsCurrentItemPlaying = false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.i(LOGTAG, "now we are prepared and should start playing");
		// Promotes the pending source, so later calls with the same string toggle the player
		// instead of preparing it again.
		this.mDataSource = this.mTemporaryDataSource;
		this.mIsPreparing = false;
		this.mIsCurrentItemPlaying = true;
		this.mMediaPlayer.start();

	}



	public boolean isCurrentItemPlaying() {
		return mIsCurrentItemPlaying;
	}

}
