/*
 * Signals that site data loaded. One shared instance stands for the site list and one for site
 * status; they hold no fields, so handlers can tell them apart only by reference.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class LoadedSitesNotification extends Notification {

	public final static LoadedSitesNotification SITE_COLLECTION_INSTANCE = new LoadedSitesNotification();
	public final static LoadedSitesNotification SITE_STATUS_INSTANCE = new LoadedSitesNotification();

	@Override
	public void dispatchTo(Object handler) {
		((handler) handler).onLoadedSitesNotification(this);
	}

	public interface handler {
		void onLoadedSitesNotification(LoadedSitesNotification notification);
	}
}
