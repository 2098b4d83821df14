/*
 * Base for RTSP requests: holds the command, the target URL and an ordered header map, and renders
 * them in wire format. Each instance takes the next CSeq from a process-wide counter when it is
 * built. LinkedHashMap keeps headers in insertion order, so CSeq always comes first.
 */
package com.garnelix.dvs.mineralbasin.rtp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An RTSP request as it goes on the wire: the command line, one line per header, a blank line.
 */
public abstract class AbstractRtpRequst {

	private static int sequence = 0;

	private final RtpCommand command;
	private final String url;
	protected Map<RtpProperty, String> properties = new LinkedHashMap<RtpProperty, String>();

	protected AbstractRtpRequst(RtpCommand command, String url) {
		this.command = command;
		this.url = url;
		properties.put(RtpProperty.CSEQ, String.valueOf(nextSequence()));
		properties.put(RtpProperty.USER_AGENT, "MobileClient-Alert-Android");
		properties.put(RtpProperty.ACCEPT, "application/sdp");
	}

	/**
	 * Synchronized so requests built on different threads never share a CSeq; the first request
	 * gets 1.
	 */
	private static synchronized int nextSequence() {
		return ++sequence;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(command).append(' ').append(url).append(" RTSP/1.0\r\n");
		for (Map.Entry<RtpProperty, String> entry : properties.entrySet()) {
			sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
		}
		sb.append("\r\n");
		return sb.toString();
	}
}
