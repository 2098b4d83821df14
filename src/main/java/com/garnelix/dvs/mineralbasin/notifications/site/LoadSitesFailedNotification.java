/*
 * Describes a failure to load sites, tagged with which request failed and a short message. The
 * private constructor forces callers through the two factories. These set type to
 * SITES_COLLECTION_TYPE for the site list or SITES_STATUS_COLLECTION_TYPE for site status, so
 * handlers can branch on type.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class LoadSitesFailedNotification extends Notification {

	public final static int SITES_COLLECTION_TYPE = 1;
	public final static int SITES_STATUS_COLLECTION_TYPE = 2;

	public final String message;
	public final int type;

	private LoadSitesFailedNotification(final int type, final String message) {
		this.type = type;
		this.message = message;
	}

	public static LoadSitesFailedNotification createLoadingSitesError(final String message) {
		return new LoadSitesFailedNotification(SITES_COLLECTION_TYPE, message);
	}

	public static LoadSitesFailedNotification createLoadingSiteStatusError(final String message) {
		return new LoadSitesFailedNotification(SITES_STATUS_COLLECTION_TYPE, message);
	}

	@Override
	public void dispatchTo(Object handler) {
		((LoadSitesFailedNotification.handler) handler).onLoadSitesFailedNotification(this);
	}

	public interface handler {
		void onLoadSitesFailedNotification(LoadSitesFailedNotification notification);
	}

}
