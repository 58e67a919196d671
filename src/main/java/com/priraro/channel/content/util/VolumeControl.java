/*
 * Sets the shared player's volume from how far the camera is from a tracked target. For an
 * ImageTarget, it takes the length of the translation part of the 3x4 pose (indices 3, 7 and 11)
 * and divides it by the target's second size component to get a relative distance. A base-9
 * logarithm maps that distance to a volume between 0 and 1. Every other kind of trackable mutes
 * the player.
 */
package com.priraro.channel.content.util;

import android.util.Log;

import com.qualcomm.vuforia.ImageTarget;
import com.qualcomm.vuforia.Trackable;
import com.qualcomm.vuforia.TrackableResult;

public class VolumeControl {

	/**
	 * mAudioControlMin is the relative distance at which the volume mapping starts to fall from
	 * full.
	 */
	private static final float mAudioControl_k = 0.125f;
	private static final float mAudioControlMin = 0.5f;
	private static final float mAudioControlMax = 8.5f;
	private static final float mAudioControl_d = -1 * mAudioControlMin
			* mAudioControl_k;


	public static void controlVolume(TrackableResult tResult, Trackable t) {

		float size;
		double distance;
		float linearVolume;

		if (t instanceof ImageTarget) {
			ImageTarget imageTarget = (ImageTarget) t;
			size = imageTarget.getSize().getData()[1];
			float[] pose = tResult.getPose().getData();
			distance = Math.sqrt(pose[3] * pose[3] + pose[7] * pose[7]
					+ pose[11] * pose[11]);

			float relativeDist = (float) distance / size;

			Log.i("[info]", "distance: " + distance + " size: " + size
					+ " relative dist: " + relativeDist);

			// logarithmic mapping (base 9) of the relative distance, clamped
			// to [0, 1] and inverted so that closer targets are louder
			linearVolume = (float) (Math.log(relativeDist + 1 - mAudioControlMin)
					/ Math.log(9.0));
			if (linearVolume > 1) {
				linearVolume = 1;
			}
			if (linearVolume < 0) {
				linearVolume = 0;
			}
			linearVolume = 1 - linearVolume;
			Log.i("[info]", "linear value: " + linearVolume);

			MediaPlayerController.getInstance().setVolume(linearVolume);
		} else {
			// Trackables that are not image targets silence the shared player.
			MediaPlayerController.getInstance().setVolume(0.0f);
		}

	}


}
