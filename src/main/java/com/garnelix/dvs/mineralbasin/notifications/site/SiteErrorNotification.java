/*
 * Reports one of two site errors, no sites or no cameras, as shared instances without data.
 * Handlers identify the case by comparing the instance against NO_SITES or NO_CAMERAS.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class SiteErrorNotification extends Notification {

	public static final SiteErrorNotification NO_SITES = new SiteErrorNotification();

	public static final SiteErrorNotification NO_CAMERAS = new SiteErrorNotification();

	@Override
	public void dispatchTo(Object handler) {
		((handler) handler).onSiteStausErrorNotification(this);
	}

	public interface handler {
		void onSiteStausErrorNotification(SiteErrorNotification site);
	}
}
