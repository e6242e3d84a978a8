package com.ixrilix.android.ads;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The engines' HTTP GET requests, over HttpURLConnection. A failed request throws
 * UncheckedIOException.
 */
public final class HttpClientUtil {

	private static final int TIMEOUT_MILLIS = 15000;

	/** The reply's body; the caller closes it. */
	public final InputStream requestGet(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			return connection.getInputStream();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Asks url for the ad of adspace id params, sent as "aid". */
	public final InputStream requestGet(String url, String params) {
		try {
			return requestGet(url + (url.contains("?") ? "&" : "?") + "aid=" + URLEncoder.encode(params, "UTF-8"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sends a track request and drops its reply. */
	public final void requestSend(String url) {
		closeStream(requestGet(url));
	}

	public final void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
