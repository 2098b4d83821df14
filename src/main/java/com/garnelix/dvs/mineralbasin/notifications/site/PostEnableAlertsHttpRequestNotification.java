/*
 * Turns a site's alerts on or off by POSTing a small XML body to site.svc/<siteId>/alertsenabled.
 * A successful response is parsed by AlertInfoParser with a false flag, and a parse failure
 * publishes LoadAlertsFailedNotification for the site. An HTTP error publishes a
 * ShowErrorNotification naming the site and any server message.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.xml.AlertInfoParser;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;
import com.garnelix.dvs.mineralbasin.notifications.ShowErrorNotification;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class PostEnableAlertsHttpRequestNotification extends HttpRequestNotification {

	private final String siteId;
	
	public PostEnableAlertsHttpRequestNotification(final String siteId, boolean enabled) {
		super(Verb.POST);
		this.siteId = siteId;
		
		this.url = generateUrl("site.svc/", siteId, "/alertsenabled");
		try {
			this.postData = toXml(enabled).getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			EventBus.publish(new ShowErrorNotification("Error encoding alert message: unsupported encoding"));
		}
	}

	@Override
	public void onSuccess(File response) {
		try {
			AlertInfoParser.deserialize(response, false);
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.publish(new LoadAlertsFailedNotification(siteId));
		}
	}
	
	/**
	 * The boolean is concatenated as true or false, so no escaping is needed; enabled=true yields
	 * <AlertsEnabledInfo><AlertsEnabled>true</AlertsEnabled></AlertsEnabledInfo>.
	 */
	private String toXml(boolean enabled) {
		return "<AlertsEnabledInfo><AlertsEnabled>" + enabled + "</AlertsEnabled></AlertsEnabledInfo>";
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		StringBuilder sb = new StringBuilder("Failed to update alerts for site ");
		sb.append(siteId);
		if (errorMsg != null) {
			sb.append(": ").append(errorMsg);
		}
		
		EventBus.publish(new ShowErrorNotification(sb.toString()));
	}
}
