/*
 * Computes MD5 over the data followed by the key, as UTF-8 bytes, and writes each of the 16 bytes
 * as two lowercase hex digits, giving 32 characters; for example, data "abc" with key "k" hashes
 * "abck".
 */
package com.kf.main.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request value with a key: the hex MD5 of both, safe in a URL query.
 */
public class SignUtil {

	public static String getSign(String key, String data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((data + key).getBytes("UTF-8"));
			StringBuilder sign = new StringBuilder();
			for (byte b : digest) {
				sign.append(String.format("%02x", b));
			}
			return sign.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
