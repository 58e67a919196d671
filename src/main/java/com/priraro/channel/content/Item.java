package com.priraro.channel.content;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The Interface Item, which has to be implemented from all content types.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type") @JsonSubTypes({
				// The JSON "type" property selects the implementing class. An unlisted type name
				// fails deserialization.
				@JsonSubTypes.Type(name = "image", value = ImageItemVuforia.class),
				@JsonSubTypes.Type(name = "video", value = VideoItemVuforia.class),
				@JsonSubTypes.Type(name = "link", value = HyperlinkItemVuforia.class),
				@JsonSubTypes.Type(name = "audio", value = AudioItemVuforia.class) }) public interface Item
{
	/**
	 * Loads the texture asynchronously for the current item
	 */
	void loadTextureAsync();

	/**
	 * Frees the texture from graphic card memory
	 */
	void freeTexture();

	/**
	 * Handle tracking start
	 */
	void onTrackingStart();

	/**
	 * Handle tracking lost
	 */
	void onTrackingLost();
}
