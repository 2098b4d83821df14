/*
 * Passes itself to a handler's single callback; the constructor takes nothing, so the publisher
 * sets the public clip and mp4 fields afterwards, and until then they stay null and false.
 */
package com.garnelix.dvs.mineralbasin.notifications;

import com.garnelix.dvs.mineralbasin.entities.Clip;

//this notification will be dispatched to a callback of type ClipServiceLoadedClipURLNotification.handler
public class ClipServiceLoadedClipURLNotification extends Notification
{
	public interface handler
	{
		void onClipServiceLoadedClipURLNotification(ClipServiceLoadedClipURLNotification n);
	}
	
	public ClipServiceLoadedClipURLNotification() {}
	
	public Clip clip = null;
	public boolean mp4 = false;
	
	@Override
	public void dispatchTo(Object handler)
	{
		((ClipServiceLoadedClipURLNotification.handler)handler).onClipServiceLoadedClipURLNotification(this);
	}
	
}
