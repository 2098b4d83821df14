/*
 * Decodes base64 text into bytes by handing it to the JDK's MIME decoder.
 */
package com.garnelix.dvs.mineralbasin.util;

public final class Base64 {

	private Base64() {
	}

	/**
	 * Decodes standard base64 with padding; whitespace and line breaks are skipped.
	 */
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
