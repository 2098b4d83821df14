/*
 * Escapes text for use inside XML by plain string replacement.
 */
package com.garnelix.dvs.mineralbasin.util;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Escapes the five XML special characters; null gives "".
	 */
	public static String escapeXML(String value) {
		if (value == null) {
			return "";
		}
		// The ampersand must be replaced first, or the ampersands of the entities added after it
		// would be escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
