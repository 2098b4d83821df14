/*
 * Applies a site-list response: SAX collects SiteInfo elements and their nested CameraInfo
 * elements, and after the stream is closed, stored sites and cameras absent from the response are
 * deleted and the parsed ones are written through the site and camera managers. A site is kept
 * only if at least one CameraInfo closed inside it; otherwise it is logged and left out, so a
 * stored copy is deleted. The inCamera flag routes SiteId, which both levels use, to the camera
 * while inside a CameraInfo.
 */
package com.garnelix.dvs.mineralbasin.entities.xml;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Camera;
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

public class SitesParser extends AbstractParser {
	private static final String TAG = SitesParser.class.getSimpleName();
	
	private static final ManagerFacade.LoggingManager log = ManagerFacade.getInstance().getLoggingManager();
	
	public static void deserialize(File response) throws Exception {
		InputStream in = new FileInputStream(response);
		SiteCollectionHandler handler = new SiteCollectionHandler();
		try {
			deserialize(in, handler);
		} finally {
			Utils.safeClose(in);
		}
		
		Collection<String> siteIds = ManagerFacade.getInstance().getSiteManager().getAllIds();
		// E.g. stored site ids {a, b} and a response with only b: a is deleted, then b's parsed
		// site is written.
		siteIds.removeAll(handler.getSiteIds());
		ManagerFacade.getInstance().getSiteManager().delete(siteIds);
		ManagerFacade.getInstance().getSiteManager().updateSites(handler.getSites());
		
		Collection<String> cameraIds = ManagerFacade.getInstance().getCameraManager().getAllIds();
		// Compared against the upper-cased MACs gathered by updateCamera.
		cameraIds.removeAll(handler.getCameraIds());
		ManagerFacade.getInstance().getCameraManager().delete(cameraIds);
		ManagerFacade.getInstance().getCameraManager().updateCameras(handler.getCameras());
	}

	static void deserialize(InputStream in, SiteCollectionHandler handler) throws Exception {
		createParser().parse(in, handler);
	}

	static class SiteCollectionHandler extends AbstractHandler {
		private static final String SITE_INFO = "SiteInfo";
		private static final String SITE_ID = "SiteId";
		private static final String SITE_NAME = "SiteName";
		private static final String CAMERA_INFO = "CameraInfo";
		private static final String MAC = "Mac";
		private static final String NAME = "Name";
		private static final String IS_ONLINE = "IsOnline";
		private static final String IS_SDCARD_OK = "IsSDCardOk";
		private static final String INTERNAL_IP = "InternalIPAddress";
		private static final String IP = "IPAddress";

		protected Site site;
		protected Camera camera;
		private boolean inCamera = false;
		/**
		 * CameraInfo elements closed in the current SiteInfo; reset at each SiteInfo start.
		 */
		private int cameraCounter = 0;
		
		private List<Camera> cameras = new ArrayList<Camera>();
		private List<Site> sites = new ArrayList<Site>();
		private Collection<String> cameraIds = new HashSet<String>();
		private Collection<String> siteIds = new HashSet<String>();
		
		public List<Camera> getCameras() {
			return cameras;
		}
		
		public List<Site> getSites() {
			return sites;
		}
		
		public Collection<String> getCameraIds() {
			return cameraIds;
		}
		
		public Collection<String> getSiteIds() {
			return siteIds;
		}
		
		protected void remove(Site site) {
			log.d(TAG, "Skip site \"" + site.name + "\", it doesn't contain any camera.");
		}
		
		protected void updateSite(Site site) {
			sites.add(site);
			siteIds.add(site.id);
		}
		
		protected void updateCamera(Camera camera) {
			cameras.add(camera);
			cameraIds.add(camera.mac);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			String value = builder.toString().trim();

			// Outside a CameraInfo, SiteId and SiteName fill the site; cameras use Name, so the
			// names never clash.
			if (site != null && !inCamera) {
				if (name.equalsIgnoreCase(SITE_ID)) {
					site.id = value;
				}
				else if (name.equalsIgnoreCase(SITE_NAME)) {
					site.name = value;
				}
				else if (name.equalsIgnoreCase(SITE_INFO)) {
					if (cameraCounter > 0) {
						updateSite(site);
					}
					else {
						remove(site);
					}
				}
			}
			
			if (camera != null && inCamera) {
				if (name.equalsIgnoreCase(MAC)) {
					// E.g. "ab:cd" becomes "AB:CD", so one camera given in different letter cases
					// counts once in cameraIds.
					camera.mac = value.toUpperCase();
				}
				else if (name.equalsIgnoreCase(NAME)) {
					camera.name = value;
				}
				else if (name.equalsIgnoreCase(SITE_ID)) {
					camera.siteId = value;
				}
				else if (name.equalsIgnoreCase(IS_ONLINE)) {
					camera.isOnline = "true".equalsIgnoreCase(value);
				}
				else if (name.equalsIgnoreCase(IS_SDCARD_OK)) {
					// "false" in any case marks the card as in error; any other text, including
					// empty, means no error.
					camera.sdCardError = "false".equalsIgnoreCase(value);
				}
				else if (name.equalsIgnoreCase(IP)) {
					camera.ip = value;
				}
				else if (name.equalsIgnoreCase(INTERNAL_IP)) {
					camera.internalIp = value;
				}
				else if (name.equalsIgnoreCase(CAMERA_INFO)) {
					cameraCounter++;
					updateCamera(camera);
					// Clearing the flag lets the SiteInfo end tag that follows its cameras reach
					// the site branch and decide keep or skip.
					inCamera = false;
				}
			}

			builder.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if (name.equalsIgnoreCase(SITE_INFO)) {
				site = new Site();
				cameraCounter = 0;
			}
			else if (name.equalsIgnoreCase(CAMERA_INFO)) {
				camera = new Camera();
				inCamera = true;
			}
		}
	}
}
