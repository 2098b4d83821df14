/*
 * Fetches one site's alert settings by GET on site.svc/<siteId>/alerts and parses the reply with
 * AlertInfoParser, passing true. Nothing is published here on success. A parse exception or HTTP
 * error publishes a new LoadAlertsFailedNotification, which is why siteId is kept in a field.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.xml.AlertInfoParser;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;

import java.io.File;

public class GetAlertsHttpRequestNotification extends HttpRequestNotification {

	private String siteId;
	
	public GetAlertsHttpRequestNotification(String siteId) {
		super(Verb.GET);
		this.siteId = siteId;
		this.url = generateUrl("site.svc/", siteId, "/alerts");
	}
	
	@Override
	public void onSuccess(File response) {
		try {
			AlertInfoParser.deserialize(response, true);
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.publish(new LoadAlertsFailedNotification(siteId));
		}
	}

	@Override
	public void onError(int statusCode, String msg) {
		EventBus.publish(new LoadAlertsFailedNotification(siteId));
	}
}
