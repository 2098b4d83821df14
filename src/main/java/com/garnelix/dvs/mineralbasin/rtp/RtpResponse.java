package com.garnelix.dvs.mineralbasin.rtp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class RtpResponse {
	
	private static final String OK_CODE = "RTSP/1.0 200 OK";
	private static final String DIGEST_MARKER = "Digest";
	
	public static final String USERNAME_KEY = "username";
	public static final String REALM_KEY = "realm";
	public static final String NONCE_KEY = "nonce";
	public static final String URI_KEY = "uri";
	public static final String RESPONSE_KEY = "response";
	
	private List<String> response;
	
	public RtpResponse(List<String> response) {
		this.response = response;
	}
	
	/**
	 * Only an exact "RTSP/1.0 200 OK" status line counts, ignoring case. An empty response, which
	 * includes any I/O failure, is never OK.
	 */
	public boolean isOkResponse() {
		boolean ok = false;
		if (!response.isEmpty()) {
			String firsLine = response.get(0);
			ok = OK_CODE.equalsIgnoreCase(firsLine);
		}
		return ok;
	}
	
	/**
	 * Scans every line containing "Digest". Only realm and nonce are kept, matched by prefix, and
	 * a later line overwrites an earlier value.
	 */
	public Map<String,String> getDigestParams() {
		Map<String,String> map = new HashMap<String, String>();
		for (String line : response) {
			int index = line.indexOf(DIGEST_MARKER);
			if (index != -1) {
				String params = line.substring(index + DIGEST_MARKER.length());
				StringTokenizer st = new StringTokenizer(params, ",");
				while (st.hasMoreTokens()) {
					String token = st.nextToken().trim();
					if (token.startsWith(REALM_KEY)) {
						map.put(REALM_KEY, getValue(token));
					} else if (token.startsWith(NONCE_KEY)) {
						map.put(NONCE_KEY, getValue(token));
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * Returns the text between the first and last double quote, or null if the pair has no quote.
	 */
	private String getValue(String pair) {
		String value = null;
		int start = pair.indexOf('"');
		int stop = pair.lastIndexOf('"');
		if (start != -1 && stop != -1) {
			value = pair.substring(start + 1, stop);
		}
		return value;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String line : response) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}
	
}
