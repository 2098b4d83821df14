/*
 * Compile-time constants, so code that uses them keeps the values it was compiled with.
 */
package com.garnelix.dvs.mineralbasin.services;

public final class BuildVersion {
	public static final int VERSION_MAJOR = 1;
	public static final int VERSION_MINOR = 0;
	public static final String BUILD_DATE = "2026-12-16";
	public static final String VCS_VERSION = "git";

	private BuildVersion() {
	}
}
