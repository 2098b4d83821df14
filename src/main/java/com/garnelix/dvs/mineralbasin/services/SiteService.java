/*
 * Singleton that starts the site web calls by publishing request notifications on the EventBus.
 * The alert calls read the current site id from SettingOrchestrator at call time. loadAlerts skips
 * the request when no site is stored; saveAlerts and enableAllAlerts send whatever id is stored.
 * Results come through the notifications' handlers, not as return values.
 */
package com.garnelix.dvs.mineralbasin.services;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.notifications.site.GetAlertsHttpRequestNotification;
import com.garnelix.dvs.mineralbasin.notifications.site.GetSiteStatusHttpRequestNotification;
import com.garnelix.dvs.mineralbasin.notifications.site.GetSitesHttpRequestNotification;
import com.garnelix.dvs.mineralbasin.notifications.site.PostAlertsHttpRequestNotification;
import com.garnelix.dvs.mineralbasin.notifications.site.PostEnableAlertsHttpRequestNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

/**
 * Sites, their status and the current site's alert settings on the web service.
 */
public class SiteService {

	private SiteService() {
	}

	public static SiteService getInstance() {
		return SiteServiceHolder.instance;
	}

	public void loadSites() {
		EventBus.publish(new GetSitesHttpRequestNotification());
	}

	public void loadStatus() {
		EventBus.publish(new GetSiteStatusHttpRequestNotification());
	}

	public void loadAlerts() {
		String siteId = SettingOrchestrator.getInstance().getSiteId();
		// A whitespace-only id also counts as blank, so no request is sent for it.
		if (!Utils.isBlank(siteId)) {
			EventBus.publish(new GetAlertsHttpRequestNotification(siteId));
		}
	}

	/**
	 * Sends the current site's cameras and all recipients. Nothing is sent when the body could
	 * not be built (a camera without schedule).
	 */
	public void saveAlerts() {
		String siteId = SettingOrchestrator.getInstance().getSiteId();
		// With no site stored, getCurrentSiteCameras gives an empty list, so only the recipients
		// go out.
		PostAlertsHttpRequestNotification request = new PostAlertsHttpRequestNotification(siteId,
				Utils.getCurrentSiteCameras(), ManagerFacade.getInstance().getRecipientManager().getAll());
		if (request.postData != null) {
			EventBus.publish(request);
		}
	}

	public void enableAllAlerts(boolean enable) {
		String siteId = SettingOrchestrator.getInstance().getSiteId();
		EventBus.publish(new PostEnableAlertsHttpRequestNotification(siteId, enable));
	}

	private static final class SiteServiceHolder {
		static final SiteService instance = new SiteService();
	}
}
