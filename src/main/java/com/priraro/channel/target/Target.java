/*
 * Holds one tracking target as read by Jackson from JSON: its name, image path and list of Content
 * entries; JSON keys without a matching field are ignored. toString produces an indented text
 * block that includes each content entry's own toString output.
 */
package com.priraro.channel.target;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.priraro.channel.content.Content;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Target {

	@JsonProperty("name")
	private String mName;

	@JsonProperty("image")
	private String mTargetImage;

	/**
	 * Stays null when the JSON has no content key, and toString iterates over it directly.
	 */
	@JsonProperty("content")
	private List<Content> mContentList;

	@Override
	public String toString() {
		String string = "  ------Target------\n";
		// The name field is printed under the label "id".
		string += "  id: " + mName + "\n";
		string += "  image: " + mTargetImage + "\n";
		string += "  content: " + "\n";
		for (Content content : mContentList) {
			string += content.toString();
		}
		return string;
	}

	public String getTargetName() {
		return mName;
	}

	public String getImagePath() {
		return mTargetImage;
	}

	public List<Content> getContentList() {
		return mContentList;
	}
}
