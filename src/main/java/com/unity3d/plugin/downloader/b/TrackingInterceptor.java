package com.unity3d.plugin.downloader.b;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final class TrackingInterceptor implements HttpRequestInterceptor {
	final DownloaderHttpClient owner;
	
	TrackingInterceptor(DownloaderHttpClient owner) {
		this.owner = owner;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		LoggingConfiguration configuration = owner.curlLogging;
		// Does nothing when the owner has no logging configuration or its tag is not loggable;
		// requests that are not URI requests are skipped.
		if (null != configuration && LoggingConfiguration.isLoggable(configuration)) {
			if (request instanceof HttpUriRequest) {
				LoggingConfiguration.println(configuration, DownloaderHttpClient.toCurl((HttpUriRequest) request));
			}
		}
	}
}
