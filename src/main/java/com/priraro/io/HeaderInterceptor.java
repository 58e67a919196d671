/*
 * Request interceptor that adds one configured header to each outgoing request before passing it
 * on unchanged. The key and value must be set first through the setters.
 */
package com.priraro.io;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * The singleton scope applies to the generated HeaderInterceptor_; ContentUpdater creates plain
 * instances, each with its own key and value.
 */
@EBean(scope = Scope.Singleton)
public class HeaderInterceptor implements ClientHttpRequestInterceptor {

	private String	mHeaderKey;
	private String	mHeaderValue;

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		HttpHeaders headers = request.getHeaders();
		// add appends to any existing values under the same name instead of replacing them.
		headers.add(mHeaderKey, mHeaderValue);
		return execution.execute(request, body);
	}

	public void setHeaderKey(String value) {
		this.mHeaderKey = value;
	}

	public void setHeaderValue(String value) {
		this.mHeaderValue = value;
	}

}
