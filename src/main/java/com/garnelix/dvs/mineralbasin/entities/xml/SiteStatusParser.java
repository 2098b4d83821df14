/*
 * Applies a site-status response: SAX reads each SiteStatus with its nested CameraStatus elements,
 * then stored sites and cameras absent from the response are deleted and the parsed ones are
 * updated. A site whose SiteStatus closed no CameraStatus is only logged and left out of the kept
 * sites, so any stored copy of it is deleted. A flag tells whether a tag lies inside a
 * CameraStatus, which lets Name belong to either the site or the camera.
 */
package com.garnelix.dvs.mineralbasin.entities.xml;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.CameraStatus;
import com.garnelix.dvs.mineralbasin.entities.Site;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SiteStatusParser extends AbstractParser {
	private static final String TAG = SiteStatusParser.class.getSimpleName();
	
	private static final ManagerFacade.LoggingManager log = ManagerFacade.getInstance().getLoggingManager();

	public static void deserialize(File response) throws Exception {
		InputStream in = new FileInputStream(response);
		SiteStatusCollectionHandler handler = new SiteStatusCollectionHandler();
		try {
			deserialize(in, handler);
		} finally {
			Utils.safeClose(in);
		}
		
		// Stored site ids not seen in the response are deleted, e.g. stored {s1, s2} and a
		// response with only s2 deletes s1.
		Collection<String> siteIds = ManagerFacade.getInstance().getSiteManager().getAllIds();
		siteIds.removeAll(handler.getSiteIds());
		ManagerFacade.getInstance().getSiteManager().delete(siteIds);
		ManagerFacade.getInstance().getSiteManager().updateSites(handler.getSites());
		
		Collection<String> cameraIds = ManagerFacade.getInstance().getCameraManager().getAllIds();
		cameraIds.removeAll(handler.getCameraIds());
		ManagerFacade.getInstance().getCameraManager().delete(cameraIds);
		ManagerFacade.getInstance().getCameraManager().updateStatuses(handler.getStatuses());
	}

	static void deserialize(InputStream in, SiteStatusCollectionHandler handler) throws Exception {
		createParser().parse(in, handler);
	}

	static class SiteStatusCollectionHandler extends AbstractHandler {
		private static final String CAMERA_STATUS = "CameraStatus";
		private static final String IS_ONLINE = "IsOnline";
		private static final String IS_SD_CARD_OK = "IsSDCardOk";
		private static final String MAC = "Mac";
		private static final String NAME = "Name";
		private static final String SITE_ID = "SiteId";
		private static final String SITE_STATUS = "SiteStatus";

		protected Site site;
		private CameraStatus status;
		private boolean inCameraStatus = false;
		/**
		 * Counts CameraStatus elements closed within the current SiteStatus; reset at each
		 * SiteStatus start and read at its end to keep or skip the site.
		 */
		private int cameraCounter = 0;
		
		private List<CameraStatus> statuses = new ArrayList<CameraStatus>();
		private List<Site> sites = new ArrayList<Site>();
		private Collection<String> cameraIds = new HashSet<String>();
		private Collection<String> siteIds = new HashSet<String>();
		
		public List<Site> getSites() {
			return sites;
		}
		
		public List<CameraStatus> getStatuses() {
			return statuses;
		}
		
		public Collection<String> getSiteIds() {
			return siteIds;
		}
		
		public Collection<String> getCameraIds() {
			return cameraIds;
		}
		
		protected void updateSite(Site site) {
			sites.add(site);
			siteIds.add(site.id);
		}
		
		protected void removeSite(Site site) {
			log.d(TAG, "Skip site \"" + site.name + "\", it doesn't contain any camera.");
		}
		
		protected void update(CameraStatus status) {
			statuses.add(status);
			cameraIds.add(status.mac);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			String value = builder.toString().trim();

			// Site tags are skipped while inside a CameraStatus, so a camera's Name does not
			// overwrite the site's.
			if (site != null && !inCameraStatus) {
				if (name.equalsIgnoreCase(SITE_ID)) {
					site.id = value;
				}
				else if (name.equalsIgnoreCase(NAME)) {
					site.name = value;
				}
				else if (name.equalsIgnoreCase(SITE_STATUS)) {
					if (cameraCounter > 0) {
						updateSite(site);
					}
					else {
						removeSite(site);
					}
				}
			}
			
			if (status != null && inCameraStatus) {
				if (name.equalsIgnoreCase(MAC)) {
					// Upper-cased so one MAC in different letter cases yields one id, e.g. "ab:cd"
					// and "AB:CD" both give "AB:CD".
					status.mac = value.toUpperCase();
				}
				else if (name.equalsIgnoreCase(NAME)) {
					status.name = value;
				}
				else if (name.equalsIgnoreCase(IS_ONLINE)) {
					status.isOnline = "true".equalsIgnoreCase(value);
				}
				else if (name.equalsIgnoreCase(IS_SD_CARD_OK)) {
					// Inverts the flag: "false" in any case gives sdCardError true; any other
					// text, including empty, gives false.
					status.sdCardError = "false".equalsIgnoreCase(value);
				}
				else if (name.equalsIgnoreCase(CAMERA_STATUS)) {
					cameraCounter++;
					// Takes the site id read so far, so SiteId has to come before the site's
					// CameraStatus elements for cameras to get it.
					status.siteId = site.id;
					update(status);
					// Clearing the flag lets the site's remaining tags, such as a Name after the
					// cameras or the SiteStatus end, reach the site branch again.
					inCameraStatus = false;
				}
			}

			builder.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if (name.equalsIgnoreCase(SITE_STATUS)) {
				site = new Site();
				cameraCounter = 0;
			}
			else if (name.equalsIgnoreCase(CAMERA_STATUS)) {
				status = new CameraStatus();
				inCameraStatus = true;
			}
		}
	}
}
