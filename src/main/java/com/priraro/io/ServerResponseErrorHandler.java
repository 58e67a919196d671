package com.priraro.io;

import android.util.Log;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

/**
 * Logs an HTTP error status instead of throwing it, so that the answer's body reaches the content
 * parser and an error answer falls back to the stored content.
 */
public class ServerResponseErrorHandler extends DefaultResponseErrorHandler {

	private static final String LOGTAG = "ServerResponseErrorHandler";

	/**
	 * Not calling super keeps a 4xx or 5xx status from being thrown. The status is only logged.
	 */
	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		Log.e(LOGTAG, "content server answered " + response.getStatusCode() + " " + response.getStatusText());
	}
}
