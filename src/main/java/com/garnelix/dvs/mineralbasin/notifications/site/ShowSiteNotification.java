/*
 * Asks handlers to show a given site. The Site sits in a public mutable field set by the
 * constructor, and dispatchTo casts the handler to the nested interface before passing this
 * notification.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.entities.Site;
import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class ShowSiteNotification  extends Notification {
	public Site site = null;
	
	public ShowSiteNotification(Site site) {
		this.site = site;
	}

	@Override
	public void dispatchTo(final Object handler) {
		((ShowSiteNotification.handler) handler).onShowSiteNotification(this);
	}
	
	public interface handler {
		void onShowSiteNotification(final ShowSiteNotification notification);
	}
	
}
