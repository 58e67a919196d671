/*
 * Jackson-bound description of a content channel: target file, content URL, version, checksum,
 * project id, status and its list of targets. Unknown JSON fields are ignored. The targetXml
 * setter turns the raw file name into a path under the content updater's directory, so
 * getTargetFile returns that path rather than the JSON value. Texture cleanup walks every item of
 * every content of every target, and finalize runs it when the object is collected.
 */
package com.priraro.channel;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.priraro.channel.content.Content;
import com.priraro.channel.content.Item;
import com.priraro.channel.target.Target;
import com.priraro.io.ContentUpdater;

import java.util.List;

/**
 * Base class for channel implementation containing</br>
 * the channel information and all target information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Channel {

	@JsonProperty("targetXml")
	protected String mTargetFile;
	@JsonProperty("contentURL")
	protected String mContentUrl;
	@JsonProperty("version")
	protected int mVersion;
	@JsonProperty("newTargets")
	protected List<Target> mTargets;
	@JsonProperty("md5")
	protected String mMd5;
	/**
	 * Keeps the value 1 when the JSON has no serverversion field.
	 */
	@JsonProperty("serverversion")
	protected int mServerVersion = 1;
	@JsonProperty("projectId")
	protected int mProjectId;
	
	@JsonProperty("status")
	protected String mStatus;

	public Channel() {
	}

	@Override
	public String toString() {
		String string = "------Channel------\n";
		string += "targetFile: " + mTargetFile + "\n";
		string += "version: " + mVersion + "\n";
		string += "targets: \n";
		if (mTargets != null) {
			for (Target t : mTargets) {
				string += t.toString();
			}
		}
		return string;
	}

	@JsonSetter("targetXml")
	public void setTargetFile(String targetFile) {
		// Example: with content directory dir and the JSON value t.xml, mTargetFile becomes
		// dir/t.xml. The directory is read at the moment Jackson calls this setter.
		mTargetFile = ContentUpdater.mContentDirectory + "/" + targetFile;
	}

	public int getProjectId() {
		return mProjectId;
	}

	public boolean isValid() {
		// Only a status of exactly "error" makes the channel invalid; a missing status counts as
		// valid.
		return (mStatus == null || !mStatus.equals("error"));
	}

	public void releaseOpenGLTextures() {

		// Targets may be absent from the JSON, so cleanup does nothing when the list was never
		// set.
		if (getTargets() != null) {

			for (Target target : getTargets()) {
				for (Content content : target.getContentList()) {
					for (Item item : content.getItemList()) {
						item.freeTexture();
					}
				}
			}
		}
	}

	/*
	 * Getter
	 */

	public String getTargetFile() {
		return mTargetFile;
	}

	public String getContentUrl() {
		return mContentUrl;
	}

	public int getVersion() {
		return mVersion;
	}

	public String getmMd5() {
		return mMd5;
	}

	public List<Target> getTargets() {
		return mTargets;
	}

	/*
	 * Cleanup
	 */

	@Override
	protected void finalize() {
		Log.i("[info]", "channel is gbc we release all opengl stuff");
		releaseOpenGLTextures();
	}

}
