package com.garnelix.dvs.mineralbasin.upnp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URL;

public final class UpnpUtils {

	/**
	 * This cached group address is written only inside the synchronized getter, so concurrent
	 * first calls resolve it just once.
	 */
	private static InetAddress MULTICAST_ADDRESS;

	public static final String IPV4_UPNP_MULTICAST_GROUP = "239.255.255.250";

	public static final int UPNP_MULTICAST_PORT = 1900;

	public static final int BUFFER_SIZE = 1024;

	public static synchronized InetAddress getMulticastAddress() {
		if (null == UpnpUtils.MULTICAST_ADDRESS) {
			try {
				UpnpUtils.MULTICAST_ADDRESS = InetAddress
						.getByName(UpnpUtils.IPV4_UPNP_MULTICAST_GROUP);
			} catch (Exception ex) {
				// A resolution failure becomes unchecked and leaves the cache null, so the next
				// call tries again.
				throw new RuntimeException(ex);
			}
		}

		return UpnpUtils.MULTICAST_ADDRESS;
	}

	public static String readFiendlyNameFromUrl(String descUrl) {
		// This default is returned unchanged when the URL is null or blank, when opening or
		// reading fails, or when no line holds both tags.
		String friendlyName = "Undefined";

		if (descUrl != null && !"".equals(descUrl.trim())) {
			BufferedReader r = null;
			try {
				r = new BufferedReader(new InputStreamReader(new URL(descUrl)
						.openStream()), BUFFER_SIZE);
				String str = null;
				try {
					while ((str = r.readLine()) != null) {
						int startIndex = -1;
						int endIndex = -1;

						// Both tags must sit on one line, and the first such line wins; for
						// example, <friendlyName>Cam A</friendlyName> gives Cam A.
						if ((str.contains("<friendlyName>"))
								&& (-1 != (endIndex = str
								.indexOf("</friendlyName>")))) {
							startIndex = str.indexOf("<friendlyName>")
									+ "<friendlyName>".length();
							friendlyName = str.substring(startIndex, endIndex);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This runs after success, failure or the early break, so the reader is closed on
				// every path that opened it.
				safeClose(r);
			}
		}

		return friendlyName;
	}

	private static void safeClose(Reader r) {
		if (r != null) {
			try {
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
