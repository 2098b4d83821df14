/*
 * Holds no fields, so the one shared INSTANCE can serve each publish; dispatchTo casts the
 * receiver to this class's handler interface and hands the notification over.
 */
package com.garnelix.dvs.mineralbasin.notifications;

//issued to let others know to refresh the sites
public class DoRefreshSitesNotification extends Notification
{
	public interface handler
	{
		void onDoRefreshSitesNotification(DoRefreshSitesNotification n);
	}
	
	public static final DoRefreshSitesNotification INSTANCE = new DoRefreshSitesNotification();
	
	@Override
	public void dispatchTo(Object handler)
	{
		((DoRefreshSitesNotification.handler)handler).onDoRefreshSitesNotification(this);
	}

}
