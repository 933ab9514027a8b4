package com.unity3d.plugin.downloader.b;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final class TrackingInterceptor implements HttpRequestInterceptor {
	final a owner;
	
	private TrackingInterceptor(a owner) {
		this.owner = owner;
	}

	/**
	 * The byte argument is ignored; this overload only delegates to the private constructor.
	 */
	TrackingInterceptor(a owner, byte unused) {
		this(owner);
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		e dlStatus = owner.f;
		// Does nothing when the owner has no status object or the status check fails; requests
		// that are not URI requests are skipped.
		if (null != dlStatus && e.access$2000(dlStatus)) {
			if (request instanceof HttpUriRequest) {
				e.access$1700(dlStatus, a.access$2000((HttpUriRequest) request));
			}
		}
	}
}
