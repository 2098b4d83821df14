/*
 * A camera clip with start time, duration, id and thumbnail bytes; equality and hashing use only
 * mac, start time and duration, and both require startTime and mac to be set.
 */
package com.garnelix.dvs.mineralbasin.entities;

import java.util.Date;

public class Clip extends ModelEntity {
	public Date startTime = null;
	public double duration = 0;
	public String mac = null;
	public String id = null;
	public byte thumbnail[] = null;
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Clip ");
		sb.append("mac=").append(mac).append(", ");
		sb.append("clipId=").append(id).append(", ");
		sb.append("duration=").append(duration).append(", ");
		
		return sb.toString();
	}
	
	public boolean equals(Object o)
	{
		boolean result = true;
		
		// Unset startTime or mac throws IllegalStateException before any comparison.
		if (startTime == null || mac == null)
			throw new IllegalStateException();
		
		if (o == null || !(o instanceof Clip))
		{
			result = false;
		}
		else
		{
			Clip clip = (Clip)o;
			
			boolean macMatches = mac.equals(clip.mac);
			// Compares millisecond values, so distinct Date objects for the same instant match.
			boolean startTimeMatches = startTime.getTime() == clip.startTime.getTime();
			boolean durationMatches = duration == clip.duration;
			
			result = macMatches && startTimeMatches && durationMatches;
		}
		
		return result;
	}
	
	public int hashCode()
	{
		if (startTime == null || mac == null)
			throw new IllegalStateException();
		
		int result = (int)startTime.getTime();
		result = result * 17 + mac.hashCode();
		// Casting drops the fraction, so durations 2.0 and 2.9 hash alike while equals separates
		// them.
		result = result * 31 + (int)duration;
		return result;		
	}
}
