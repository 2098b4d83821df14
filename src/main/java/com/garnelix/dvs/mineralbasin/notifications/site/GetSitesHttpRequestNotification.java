/*
 * Loads all sites with all their cameras, then picks the site to work with and remembers it.
 * onSuccess parses the response, then updateCurrentSite picks an id through getSiteId and saves it
 * under last.site.id. It publishes NO_SITES when no site with cameras was chosen,
 * SITE_COLLECTION_INSTANCE otherwise, and a sites-type failure on a parse or HTTP error.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Site;
import com.garnelix.dvs.mineralbasin.entities.xml.SitesParser;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.services.SettingService;

import java.io.File;

public class GetSitesHttpRequestNotification extends HttpRequestNotification {

	private ManagerFacade.Manager<Site> siteManager;
	private ManagerFacade.CameraManager cameraManager;
	private SettingOrchestrator settings;
	
	public GetSitesHttpRequestNotification() {
		super(Verb.GET);
		siteManager = ManagerFacade.getInstance().getSiteManager();
		cameraManager = ManagerFacade.getInstance().getCameraManager();
		settings = SettingOrchestrator.getInstance();
		this.url = generateUrl("site.svc/?cameras=all&user=AuthenticatedUser");
	}

	@Override
	public void onSuccess(File response) {
		try {
			SitesParser.deserialize(response);
			if (!updateCurrentSite()) {
				EventBus.publish(SiteErrorNotification.NO_SITES);
			}else{ 
				EventBus.publish(LoadedSitesNotification.SITE_COLLECTION_INSTANCE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.publish(LoadSitesFailedNotification.createLoadingSitesError("parsing data error"));
		}
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		EventBus.publish(LoadSitesFailedNotification.createLoadingSitesError("http response error"));
	}
	
	/**
	 * Returns true only when cameras exist in total and the chosen site has at least one, and only
	 * then saves its id. Example: 5 cameras in total but 0 for the chosen site returns false and
	 * saves nothing.
	 */
	private boolean updateCurrentSite() {
		boolean sitesFound = false;
		int totalCountBySite = cameraManager.getCount();
		if (totalCountBySite > 0) {
			String siteId = getSiteId();
			if (Utils.isBlank(siteId)) {
				// This publishes NO_SITES and returns false, so onSuccess then publishes NO_SITES
				// a second time.
				EventBus.publish(SiteErrorNotification.NO_SITES);
			} else {
				final int cameraCountBySite = cameraManager.getCountBySite(siteId, false);
				if (cameraCountBySite != 0) {
					sitesFound = true;
					SettingService.getInstance().set("last.site.id", siteId);
				}
			}
		}
		return sitesFound;
	}
	
	/**
	 * Uses the id from settings when the site manager can read that site. Otherwise, including
	 * when the setting is blank, it falls back to the camera manager's default id, which the
	 * caller checks for blank.
	 */
	private String getSiteId() {
		String currentSiteId = settings.getSiteId();
		String siteId;
		if (!Utils.isBlank(currentSiteId)) {
			Site site = siteManager.read(currentSiteId);
			siteId = site == null ? cameraManager.getDefaultSiteId() : site.id;
		} else {
			siteId = cameraManager.getDefaultSiteId();
		}
		return siteId;
	}

}
