/*
 * Holds challenge and credential values that are set one by one, then computes the digest response
 * in calculateResponse. All six setters must be called first; an unset field enters the hash as
 * the text "null".
 */
package com.garnelix.dvs.mineralbasin.rtp;

import java.security.MessageDigest;

/**
 * RFC 2617 digest response without qop: MD5(MD5(username:realm:password):nonce:MD5(method:uri)).
 */
public class DigestAuthHelper {

	private String method;
	private String nonce;
	private String realm;
	private String uri;
	private String username;
	private String password;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String calculateResponse() throws Exception {
		String ha1 = md5Hex(username + ":" + realm + ":" + password);
		String ha2 = md5Hex(method + ":" + uri);
		return md5Hex(ha1 + ":" + nonce + ":" + ha2);
	}

	private static String md5Hex(String text) throws Exception {
		// Each byte is masked to 0..255 and printed as two lowercase hex digits, e.g. -1 gives
		// "ff", so the result is 32 characters.
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
