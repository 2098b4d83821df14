/*
 * Reports that loading or updating a site's alerts failed. Unlike the shared singletons, a new
 * instance is built for each failure so that it carries the site id.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class LoadAlertsFailedNotification extends Notification {
	
	public final String siteId;
	
	public LoadAlertsFailedNotification(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public void dispatchTo(Object handler) {
		((handler) handler).onLoadedAlertsFailedNotification(this);
	}
	
	public interface handler {
		void onLoadedAlertsFailedNotification(LoadAlertsFailedNotification notification);
	}
}
