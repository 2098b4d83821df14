/*
 * Requests the current site's status with cameras included, then chooses which notification to
 * publish. After SiteStatusParser reads the response, the camera count for the site id held in
 * SettingOrchestrator decides between SiteErrorNotification.NO_CAMERAS and
 * LoadedSitesNotification.SITE_STATUS_INSTANCE. Parse failures and HTTP errors both publish a
 * status-type LoadSitesFailedNotification, and only their message tells them apart.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.xml.SiteStatusParser;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.io.File;

public class GetSiteStatusHttpRequestNotification extends HttpRequestNotification {

	public GetSiteStatusHttpRequestNotification() {
		super(Verb.GET);
		url = generateUrl("site.svc/status?cameras=true&user=AuthenticatedUser");
	}

	@Override
	public void onSuccess(File resp) {
		try {
			SiteStatusParser.deserialize(resp);
			final String siteId = SettingOrchestrator.getInstance().getSiteId();
			final int countBySite = ManagerFacade.getInstance().getCameraManager().getCountBySite(siteId, false);
			// Returning on zero keeps the loaded notification from being published as well; a site
			// with 0 cameras yields only NO_CAMERAS.
			if (countBySite == 0) {
				EventBus.publish(SiteErrorNotification.NO_CAMERAS);
				return;
			}
			EventBus.publish(LoadedSitesNotification.SITE_STATUS_INSTANCE);
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.publish(LoadSitesFailedNotification.createLoadingSiteStatusError("parsing data error"));
		}
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		EventBus.publish(LoadSitesFailedNotification.createLoadingSiteStatusError("http response error"));
	}
}
