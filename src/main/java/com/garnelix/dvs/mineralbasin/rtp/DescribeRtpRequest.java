package com.garnelix.dvs.mineralbasin.rtp;

import java.util.Map;

public class DescribeRtpRequest extends AbstractRtpRequst {

	public DescribeRtpRequest(String url) {
		super(RtpCommand.DESCRIBE, url);
	}
	
	/**
	 * Entries with a key the base constructor already set replace that value.
	 */
	public DescribeRtpRequest(String url, Map<RtpProperty, String> additionalProperties) {
		this(url);
		properties.putAll(additionalProperties);
	}
	
}
