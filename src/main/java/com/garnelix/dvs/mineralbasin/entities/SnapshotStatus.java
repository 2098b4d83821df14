package com.garnelix.dvs.mineralbasin.entities;

/**
 * Contains constants to indicate the current status of a snapshot.
 * 
 */
public class SnapshotStatus {
	
	/**
	 * Reserved as the default value.
	 */
	public static final int UNINITIALIZED = 0;
	
	/**
	 * A snapshot has been requested. The status may later change to
	 * {@link #AVAILABLE} or {@link #UNAVAILABLE}.
	 */
	public static final int REQUESTED = 1;
	
	/**
	 * There is an update-to-date snapshot available for the camera.
	 */
	public static final int AVAILABLE = 2;
	
	/**
	 * There is no update-to-date snapshot available for the camera.
	 */
	public static final int UNAVAILABLE = 3;
}
