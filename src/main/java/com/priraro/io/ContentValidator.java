/*
 * Checks a parsed channel before it is used by walking every target, its content lists and their
 * items. Each known item type must have its required paths set, meaning non-null, so empty strings
 * pass. The first missing path throws an IOException, which validate logs and turns into false.
 */
package com.priraro.io;

import android.util.Log;

import com.priraro.channel.Channel;
import com.priraro.channel.content.AudioItemVuforia;
import com.priraro.channel.content.BaseItemVuforia;
import com.priraro.channel.content.Content;
import com.priraro.channel.content.HyperlinkItemVuforia;
import com.priraro.channel.content.ImageItemVuforia;
import com.priraro.channel.content.Item;
import com.priraro.channel.content.VideoItemVuforia;
import com.priraro.channel.target.Target;

import java.io.IOException;

/**
 * 
 * Validates the structure of a content json to make sure it can be used later on.
 *
 */
public class ContentValidator {
	private static final String	LOGTAG	= "ContentValidator";

	public ContentValidator() {
	}

	/**
	 * Returns true only if no item check threw, so a channel with no targets or items counts as
	 * valid.
	 */
	public boolean validate(Channel channel) {

		boolean valid = false;
		try {
			validateItems(channel);
			valid = true;
		} catch (IOException e) {
			Log.e(LOGTAG, "Content Structure Validation error: " + e.getMessage());
			valid = false;
		}
		return valid;
	}

	/**
	 * Checks the required properties of every item in the channel.
	 * 
	 * @param channel
	 * @throws IOException if a required property is missing
	 */
	private void validateItems(Channel channel) throws IOException {

		for (Target t : channel.getTargets()) {
			for (Content c : t.getContentList()) {
				for (Item i : c.getItemList()) {
					// The checks are independent ifs, so an item that is an instance of several of
					// these types goes through each matching check.
					if (i instanceof ImageItemVuforia) {
						checkImageItem((ImageItemVuforia)i);
					}
					if (i instanceof HyperlinkItemVuforia) {
						checkHyperlinkItem((HyperlinkItemVuforia)i);
					}
					if (i instanceof AudioItemVuforia) {
						checkAudioItem((AudioItemVuforia)i);
					}
					if (i instanceof VideoItemVuforia) {
						checkVideoItem((VideoItemVuforia)i);
					}
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void checkBaseItems(BaseItemVuforia b) throws IOException {
		// manual check the fields of the content file the object should contain.
		if (b.getmWidth() == 0)
			throw new IOException(b.getmName() + " 'width' property is missing");
		if (b.getmHeight() == 0)
			throw new IOException(b.getmName() + " 'height' property is missing");
	}

	private void checkImageItem(ImageItemVuforia i) throws IOException {
		// Only null is rejected; the path is not checked for existence or format.
		if (i.getmImagePath() == null)
			throw new IOException(i.getmName() + " ('image'): 'url' property is missing");
	}

	private void checkHyperlinkItem(HyperlinkItemVuforia h) throws IOException {
		if (h.getmImagePath() == null)
			throw new IOException(h.getmName() + " ('link'): 'url' property is missing");

	}

	private void checkAudioItem(AudioItemVuforia a) throws IOException {
		if (a.getmImagePlay() == null)
			throw new IOException(a.getmName() + " ('audio'): 'urlPlay' property is missing");
		if (a.getmImagePaus() == null)
			throw new IOException(a.getmName() + " ('audio'): 'urlPaus' property is missing");
		// The two image paths are checked before the music path, so the error names the first
		// missing field in that order.
		if (a.getmMusicPath() == null)
			throw new IOException(a.getmName() + " ('audio'): 'url' property is missing");
	}

	private void checkVideoItem(VideoItemVuforia v) throws IOException {
		if (v.getmVideoPath() == null)
			throw new IOException(v.getmName() + " ('video'): 'url' property is missing");
		if (v.getmPreviewImagePath() == null)
			throw new IOException(v.getmName() + " ('video'): 'preview' property is missing");
	}
}
