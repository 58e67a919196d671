/*
 * Declares the content endpoints as GET calls whose bodies are returned as raw strings, plus
 * access to the RestTemplate so callers can configure it.
 */
package com.priraro.io;

import com.googlecode.androidannotations.annotations.rest.Get;
import com.googlecode.androidannotations.annotations.rest.Rest;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Rest(converters = { StringHttpMessageConverter.class })
public interface RestClient {
	
	// The customer and channelId parameters fill the matching URL placeholders by name.
	@Get("https://{customer}.arcontent.example/as/public/channels/{channelId}/content.json")
	String synchronize(String customer, String channelId);

	@Get("/synchronize.json/{version}")
	String synchronize(int version);

	RestTemplate getRestTemplate();
}
