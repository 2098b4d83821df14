/*
 * Holds a camera mac with a schedule id and an alert flag; equality, hashing and the string form
 * use only mac, so a hash set keeps one entry per mac whatever its schedule or flag.
 */
package com.garnelix.dvs.mineralbasin.entities;

public class AlertInfo {
	public AlertInfo(String mac, String scheduleId, boolean alertEnabled)
	{
		this.scheduleId = scheduleId;
		this.alertEnabled = alertEnabled;
		this.mac = mac;
	}
	
	public AlertInfo()
	{
		super();
	}	
	
	@Override
	public boolean equals(Object obj) 
	{
		if (obj == null || !(obj instanceof AlertInfo))
			return false;
		
		AlertInfo alien = (AlertInfo) obj;
		return mac.equals(alien.mac);
	}
	@Override
	public int hashCode() {
		return mac.hashCode();
	}
	
	@Override
	public String toString() { return mac; }
	
	public String scheduleId;
	public boolean alertEnabled;
	public String mac;
}
