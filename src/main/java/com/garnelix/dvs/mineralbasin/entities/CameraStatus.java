/*
 * Serializable status of one camera (online state, SD card error, mac, name and site id), with
 * equality and hashing over all five fields.
 */
package com.garnelix.dvs.mineralbasin.entities;

public class CameraStatus extends ModelEntity {
	private final static long serialVersionUID = -6456139521939266029L;

	public boolean isOnline = false;
	
	public String mac;
	
	public String name;
	
	public String siteId;
	
	public boolean sdCardError = false;

	@Override
	public String toString()
	{
		// The output starts with the name, e.g. "Lobby [mac=m1, site id=s1, online=yes, SD card
		// error=no]".
		StringBuilder sb = new StringBuilder(name);
		
		sb.append(" [");
		sb.append("mac=").append(mac).append(", ");
		sb.append("site id=").append(siteId).append(", ");
		sb.append("online=").append(isOnline ? "yes" : "no").append(", ");
		sb.append("SD card error=").append(sdCardError ? "yes" : "no");
		
		sb.append("]");
		
		return sb.toString();
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Booleans add 1231 for true and 1237 for false, the values Boolean.hashCode uses, and
		// null strings add 0, so every field equals compares also feeds the hash.
		result = prime * result + (isOnline ? 1231 : 1237);
		result = prime * result + ((mac == null) ? 0 : mac.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (sdCardError ? 1231 : 1237);
		result = prime * result + ((siteId == null) ? 0 : siteId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (obj == null)
		{
			return false;
		}
		
		// Comparing exact classes means an instance of a subclass never equals a CameraStatus,
		// even with identical fields.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		
		CameraStatus other = (CameraStatus) obj;
		if (isOnline != other.isOnline)
		{
			return false;
		}
		else if (mac == null)
		{
			// Two null macs count as equal; the same rule holds below for name and siteId.
			if (other.mac != null)
			{
				return false;
			}
		}
		else if (!mac.equals(other.mac))
		{
			return false;
		}
		
		if (name == null)
		{
			if (other.name != null)
			{
				return false;
			}
		}
		else if (!name.equals(other.name))
		{
			return false;
		}
		
		if (sdCardError != other.sdCardError)
		{
			return false;
		}
		else if (siteId == null)
		{
			if (other.siteId != null)
			{
				return false;
			}
		}
		else if (!siteId.equals(other.siteId))
		{
			return false;
		}
		
		return true;
	}
}
