package com.garnelix.dvs.mineralbasin.rtp;

public enum RtpProperty {

	CSEQ("CSeq"),
	USER_AGENT("User-Agent"),
	ACCEPT("Accept"),
	AUTHORIZATION("Authorization");
	
	private String value;
	
	private RtpProperty(String value) {
		this.value = value;
	}
	
	/**
	 * Yields the header spelling, e.g. CSEQ gives "CSeq", not the constant name.
	 */
	public String toString() {
		return value;
	}
	
}
