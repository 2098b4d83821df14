/*
 * Plain data object for a camera, with public fields filled in from outside. Identity rests on mac
 * alone, so equals and hashCode agree, and contains or indexOf in lists find a camera even when
 * its other fields have changed.
 */
package com.garnelix.dvs.mineralbasin.entities;

/**
 * A camera is identified by its mac: two instances with the same mac are equal.
 */
public class Camera extends ModelEntity {
	private final static long serialVersionUID = 1L;

	public String mac;

	public String name;

	public boolean isOnline = false;

	public String ip;

	public String internalIp;

	public String siteId;

	public boolean alertsEnabled = false;

	public String scheduleId;

	public boolean sdCardError = false;

	@Override
	public String toString() {
		// Missing fields print as "null", e.g. "Camera null [mac=null, ...]".
		StringBuilder sb = new StringBuilder("Camera ");
		sb.append(name).append(" [");
		sb.append("mac=").append(mac).append(", ");
		sb.append("site id=").append(siteId).append(", ");
		sb.append("online=").append(isOnline ? "yes" : "no").append(", ");
		sb.append("SD card error=").append(sdCardError ? "yes" : "no");
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		// A null mac hashes to 0, and two cameras with a null mac count as equal.
		return mac == null ? 0 : mac.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Camera)) {
			return false;
		}
		Camera other = (Camera) obj;
		return mac == null ? other.mac == null : mac.equals(other.mac);
	}
}
