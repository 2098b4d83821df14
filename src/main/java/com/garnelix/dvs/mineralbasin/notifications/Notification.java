/*
 * Base event whose dispatchTo does nothing until overridden, plus a settable abort flag.
 */
package com.garnelix.dvs.mineralbasin.notifications;

public class Notification
{
	boolean abort = false;

	public void dispatchTo(Object handler)
	{
	}

	public void setAbort() 
	{
		this.abort = true;
	}
	
	public boolean getAbort() 
	{
		return this.abort;
	}

}
