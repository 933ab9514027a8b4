package com.unity3d.plugin.downloader.b;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;

/**
 * The downloader's HTTP client; every request passes TrackingInterceptor.
 */
public final class DownloaderHttpClient {
	private final DefaultHttpClient client = new DefaultHttpClient();

	// Logging configuration; null while logging is off.
	LoggingConfiguration curlLogging;

	public DownloaderHttpClient() {
		client.addRequestInterceptor(new TrackingInterceptor(this));
	}

	/**
	 * Logs each request as a curl command under the tag at the level, where that tag is loggable.
	 */
	public void enableCurlLogging(String tag, int level) {
		curlLogging = new LoggingConfiguration(tag, level);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/**
	 * The request as a one-line curl command: the method unless GET, each header, the URI.
	 */
	static String toCurl(HttpUriRequest request) {
		StringBuilder curl = new StringBuilder("curl ");
		if (!"GET".equals(request.getMethod())) {
			curl.append("-X ").append(request.getMethod()).append(' ');
		}
		for (Header header : request.getAllHeaders()) {
			curl.append("--header \"").append(header.getName()).append(": ").append(header.getValue()).append("\" ");
		}
		// The client rewrites the URI it sends to a relative one; the original keeps the host.
		HttpRequest original = request instanceof RequestWrapper ? ((RequestWrapper) request).getOriginal() : request;
		HttpUriRequest uriRequest = original instanceof HttpUriRequest ? (HttpUriRequest) original : request;
		return curl.append('"').append(uriRequest.getURI()).append('"').toString();
	}
}
