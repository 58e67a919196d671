/*
 * Turns a channel JSON string into a VuforiaChannel with a new Jackson ObjectMapper and returns it
 * as a Channel; on a parse or mapping error it prints the stack trace and returns null.
 */
package com.priraro.io;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.priraro.channel.Channel;
import com.priraro.channel.VuforiaChannel;

import java.io.IOException;

public class ContentParser {

	public Channel parse(String jsonContent) {
		ObjectMapper mapper = new ObjectMapper();

		VuforiaChannel channel = null;

		try {
			channel = mapper.readValue(jsonContent, VuforiaChannel.class);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return channel;

	}
}
