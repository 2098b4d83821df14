package com.garnelix.dvs.mineralbasin.rtp;

/**
 * The constant name doubles as the method text, e.g. for digest hashing.
 */
public enum RtpCommand {

	OPTIONS,
	DESCRIBE,
	SETUP,
	PLAY,
	TEARDOWN

}
