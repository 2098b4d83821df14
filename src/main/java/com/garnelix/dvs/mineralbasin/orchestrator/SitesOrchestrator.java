/*
 * Runs the site refresh loop on the event bus and pushes the current site's cameras to
 * CameraOrchestrator. Each tick loads the full site list when no site id is stored, and otherwise
 * only status and alerts. A success re-queues the next tick after one minute. Failures retry after
 * ten seconds until three in a row, which publish SiteErrorNotification.NO_SITES and stop the
 * queuing.
 */
package com.garnelix.dvs.mineralbasin.orchestrator;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.notifications.DoRefreshSitesNotification;
import com.garnelix.dvs.mineralbasin.notifications.site.LoadSitesFailedNotification;
import com.garnelix.dvs.mineralbasin.notifications.site.LoadedSitesNotification;
import com.garnelix.dvs.mineralbasin.notifications.site.SiteErrorNotification;
import com.garnelix.dvs.mineralbasin.services.SiteService;

public class SitesOrchestrator implements DoRefreshSitesNotification.handler,
                                          LoadedSitesNotification.handler,
                                          LoadSitesFailedNotification.handler {

	private final static int SITE_REFRESH_INTERVAL = 1 * 60 * 1000; // ms
	private final static int SITE_REFRESH_AFTER_ERROR = 10 * 1000; // ms
	private final static int MAX_NUMBER_OF_FAILED_REQUESTS = 3;
	private boolean refreshEnabled = true;
	/**
	 * Consecutive failures; reset to zero by any successful load and on reaching the maximum.
	 */
	private int numberOfFailedRequests = 0;

	private SitesOrchestrator() {
		EventBus.subscribe(DoRefreshSitesNotification.class, this);
		EventBus.subscribe(LoadedSitesNotification.class, this);
		EventBus.subscribe(LoadSitesFailedNotification.class, this);
	}

	public static SitesOrchestrator getInstance() {

		return SitesOrchestratorHolder.instance;
	}

	public void enableRefresh(boolean enabled) {

		refreshEnabled = enabled;
	}

	@Override
	public synchronized void onDoRefreshSitesNotification(
			DoRefreshSitesNotification notif) {

		if (refreshEnabled) {
			// A blank stored site id means no site is chosen yet, so the whole site list is
			// fetched instead of the status for one site.
			if (Utils.isBlank(SettingOrchestrator.getInstance().getSiteId())) {
				SiteService.getInstance().loadSites();
			} else {
				SiteService.getInstance().loadStatus();
				SiteService.getInstance().loadAlerts();
			}
		} else {
			enqueueSiteStatusRequest(SITE_REFRESH_INTERVAL);
		}
	}

	@Override
	public synchronized void onLoadedSitesNotification(
			LoadedSitesNotification notif) {

		numberOfFailedRequests = 0;
		enqueueSiteStatusRequest(SITE_REFRESH_INTERVAL);

		// Identity check: alerts are loaded only for the site-collection instance, not for other
		// LoadedSitesNotification instances.
		if (notif == LoadedSitesNotification.SITE_COLLECTION_INSTANCE) {
			SiteService.getInstance().loadAlerts();
		}

		CameraOrchestrator.getInstance().setCameras(Utils.getCurrentSiteCameras());
	}

	@Override
	public synchronized void onLoadSitesFailedNotification(
			LoadSitesFailedNotification notif) {

		numberOfFailedRequests++;
		// The first and second failures retry after ten seconds. The third resets the count and
		// publishes NO_SITES with no retry queued, so the loop waits for some other refresh
		// request.
		if (numberOfFailedRequests >= MAX_NUMBER_OF_FAILED_REQUESTS) {
			numberOfFailedRequests = 0;
			EventBus.publish(SiteErrorNotification.NO_SITES);
		} else {
			enqueueSiteStatusRequest(SITE_REFRESH_AFTER_ERROR);
		}
	}

	private void enqueueSiteStatusRequest(int delayMs) {

		EventBus.publishAfterDelay(DoRefreshSitesNotification.INSTANCE, delayMs);
	}

	public synchronized void switchSite(String siteId) {

		// Only null is rejected. Recipients are then cleared, alerts reloaded and the camera list
		// reset, all under this lock and, inside setCameras, also under CameraOrchestrator's lock.
		if (siteId == null) {
			throw new IllegalArgumentException();
		}

		ManagerFacade.getInstance().getRecipientManager().deleteAll();

		SiteService.getInstance().loadAlerts();
		CameraOrchestrator.getInstance().setCameras(Utils.getCurrentSiteCameras());
	}

	private static final class SitesOrchestratorHolder {

		private final static SitesOrchestrator instance = new SitesOrchestrator();
	}
}
