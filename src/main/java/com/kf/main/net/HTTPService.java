/*
 * Fetches a URL with GET and returns the whole body as an in-memory stream: doGet(int) looks the
 * address up in the app's string resources, and doGet(String) percent-encodes it, connects, checks
 * the status and copies the body before disconnecting.
 */
package com.kf.main.net;

import com.kf.main.ui.BaseApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET to the backend. The whole body is read before the connection closes; network
 * errors go out unwrapped, so that PullHandler can tell them apart.
 */
public class HTTPService {
	/**
	 * The limit applies to connecting and again to each read, so a slow body can take longer than
	 * 15 s in all.
	 */
	private static final int TIMEOUT = 15000;
	private static HTTPService instance;

	public static synchronized HTTPService singleInstance() {
		if (instance == null) {
			instance = new HTTPService();
		}
		return instance;
	}

	/** GET of the address that the string resource holds. */
	public InputStream doGet(int resId) throws Exception {
		return doGet(BaseApp.AppContext.getString(resId));
	}

	public InputStream doGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			// Any status outside 200 to 299 ends in an IOException naming the code and the address
			// as it was given, before encoding.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The connection is closed in finally, so the caller gets a stream that doesn't depend
			// on it.
			return new ByteArrayInputStream(body.toByteArray());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Callers URL-encode the values they put in a query; each byte that a URL can't carry as it
	 * is (a space or non-ASCII character in a feed's address) gets percent-encoded here, while
	 * "%" and "+" are left as the callers' encoding wrote them.
	 */
	private static String encode(String url) throws IOException {
		StringBuilder encoded = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Masking turns the signed byte into 0 to 255; for example "a b" becomes "a%20b", and
			// "é", two UTF-8 bytes, becomes "%C3%A9".
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f && "\"#<>\\^`{|}".indexOf(c) < 0) {
				encoded.append((char) c);
			} else {
				encoded.append(String.format("%%%02X", c));
			}
		}
		return encoded.toString();
	}
}
