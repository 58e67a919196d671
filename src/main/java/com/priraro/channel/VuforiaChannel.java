/*
 * Channel variant that adds an image database's access key, secret key, cloud flag and file path.
 * These are bound from JSON the same way as the base fields.
 */
package com.priraro.channel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.priraro.io.ContentUpdater;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VuforiaChannel extends Channel {
	@JsonProperty("accessKey")
	String mDatabaseKey;
	@JsonProperty("databaseName")
	String mDatabasePath;
	@JsonProperty("cloudBased")
	boolean mCloudBased;
	@JsonProperty("secretKey")
	String mDatabaseSecret;

	@JsonSetter("databaseName")
	public void setPathTo(String databaseName) {
		// Example: the value db with content directory dir gives dir/db.xml, since the .xml suffix
		// is appended here.
		mDatabasePath = ContentUpdater.mContentDirectory + "/" + databaseName
				+ ".xml";
	}

	public String getPathToDatabase() {
		return mDatabasePath;
	}

	public String getDatabaseKey() {
		return mDatabaseKey;
	}

	public String getDatabaseSecret() {
		return mDatabaseSecret;
	}

	public boolean isCloudBased() {
		return mCloudBased;
	}
}
