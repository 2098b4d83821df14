/*
 * Sends a site's camera alert settings and its recipients by POST on site.svc/<siteId>/alerts. The
 * constructor builds the AlertInfo XML by hand, cameras first and then recipients, escaping each
 * value with StringUtils.escapeXML, and stores it as UTF-8 post data. A successful response is
 * ignored. Build failures and HTTP errors both become a ShowErrorNotification that starts with the
 * same site message.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Recipient;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;
import com.garnelix.dvs.mineralbasin.notifications.ShowErrorNotification;
import com.garnelix.dvs.mineralbasin.util.StringUtils;

import java.io.File;
import java.util.List;

public class PostAlertsHttpRequestNotification extends HttpRequestNotification {

	private final String siteId;
	
	public PostAlertsHttpRequestNotification(final String siteId, List<Camera> cameras, List<Recipient> recipients) {
		super(Verb.POST);
		this.siteId = siteId;
		this.url = generateUrl("site.svc/", siteId, "/alerts");
		try {
			this.postData = createAlertInfoXml(cameras, recipients).getBytes("UTF-8");
		} catch (Exception ex) {
			// If building fails, for example on a camera with a blank schedule id, this
			// constructor never assigns postData and only publishes an error notification. The
			// request object is still created.
			EventBus.publish(new ShowErrorNotification(getMessage() + ": " + ex.getMessage()));
		}
	}

	@Override
	public void onSuccess(File responce) {
		// nothing to do here.
	}

	@Override
	public void onError(int statusCode, String msg) {
		// Example: siteId "42" and msg "Timeout" give "Failed to update alerts for site 42:
		// Timeout"; a null msg leaves only the prefix.
		StringBuilder sb = new StringBuilder(getMessage());
		if (msg  != null) {
			sb.append(": ").append(msg);
		}
		
		EventBus.publish(new ShowErrorNotification(sb.toString()));
	}
	
	private String getMessage() {
		return "Failed to update alerts for site " + siteId;
	}
	
	private String cameras2xml(List<Camera> cameras) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<Cameras>\n");
		for (Camera camera : cameras) {
			sb.append("<Camera>");
			sb.append("<CameraName>" + StringUtils.escapeXML(camera.name) + "</CameraName>\n");
			sb.append("<MacAddress>" + StringUtils.escapeXML(camera.mac) + "</MacAddress>\n");
			sb.append("<AlertsEnabled>" + StringUtils.escapeXML(camera.alertsEnabled ? "true" : "false") + "</AlertsEnabled>\n");
			// The check runs after three elements are appended, but throwing discards the whole
			// builder, so no partial XML reaches postData.
			if (Utils.isBlank(camera.scheduleId)) {
				throw new Exception("schedule Id is blank");
			}
			sb.append("<ScheduleId>" + StringUtils.escapeXML(camera.scheduleId) + "</ScheduleId>\n");
			sb.append("</Camera>\n");
		}
		sb.append("</Cameras>\n");
		return sb.toString();
	}
	
	private String recipients2xml(final List<Recipient> recipients) {
		StringBuilder sb = new StringBuilder();
		sb.append("<Recipients>");
		for (Recipient recipient : recipients) {
			sb.append("<Recipient>");
			sb.append("<Name>" + StringUtils.escapeXML(recipient.name) + "</Name>\n");
			sb.append("<Email>" + StringUtils.escapeXML(recipient.email) + "</Email>\n");
			sb.append("<MessageType>" + StringUtils.escapeXML(recipient.messageType.getXmlValue()) + "</MessageType>\n");
			sb.append("</Recipient>\n");
		}
		sb.append("</Recipients>\n");
		return sb.toString();
	}
	
	/**
	 * Element order is fixed: the Cameras block, then the Recipients block, both wrapped in
	 * AlertInfo. Any exception from cameras2xml propagates out to the constructor.
	 */
	private String createAlertInfoXml(List<Camera> cameras, final List<Recipient> recipients) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<AlertInfo>");
		sb.append(cameras2xml(cameras));
		sb.append(recipients2xml(recipients));
		sb.append("</AlertInfo>");
		return sb.toString();
	}
}
