/*
 * Executes the two RestClient endpoints on one RestTemplate, building a map of URI variables for
 * each call. The URL templates are appended to an empty root URL, and each call returns the
 * response body as a string.
 */
package com.priraro.io;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestClient_ implements RestClient {
	private String rootUrl;
	/**
	 * One RestTemplate per client; ContentUpdater installs its error handler and interceptors on
	 * this same object.
	 */
	private RestTemplate restTemplate = new RestTemplate();

	public RestClient_() {
		// The string converter lets exchange return response bodies as plain text.
		restTemplate.getMessageConverters().add(
				new StringHttpMessageConverter());

		// With an empty root, the first template stays absolute and the second stays a relative
		// path.
		rootUrl = "";
	}

	@Override
	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	@Override
	public String synchronize(String customer, String channelId) {
		// The map keys must match the placeholder names. Example: customer "test" becomes the
		// host's leading label and channelId "55" becomes the channel path segment.
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("customer", customer);
		vars.put("channelId", channelId);
		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(
				httpHeaders);
		ResponseEntity<String> responseEntity = restTemplate.exchange(rootUrl
				.concat("https://{customer}.arcontent.example/as/public/channels/{channelId}/content.json"),
				HttpMethod.GET, httpRequestEntity, String.class, vars);
		// Returns the body unparsed; error statuses go to whatever error handler the template has.
		return responseEntity.getBody();
	}

	@Override
	public String synchronize(int version) {
		Map<String, Object> vars = new HashMap<String, Object>();
		// The int is converted to its decimal text when the template expands the variable.
		vars.put("version", version);
		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(
				httpHeaders);
		ResponseEntity<String> responseEntity = restTemplate.exchange(rootUrl
				.concat("/synchronize.json/{version}"), HttpMethod.GET,
				httpRequestEntity, String.class, vars);
		return responseEntity.getBody();
	}
}
