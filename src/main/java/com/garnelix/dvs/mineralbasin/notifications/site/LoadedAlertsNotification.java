/*
 * Carries loaded alert settings: a map of AlertInfo keyed by string and a list of recipients, both
 * stored as passed in. Unlike the other notifications here, dispatchTo gives the handler the two
 * collections rather than the notification itself.
 */
package com.garnelix.dvs.mineralbasin.notifications.site;

import com.garnelix.dvs.mineralbasin.entities.AlertInfo;
import com.garnelix.dvs.mineralbasin.entities.Recipient;
import com.garnelix.dvs.mineralbasin.notifications.Notification;

import java.util.List;
import java.util.Map;

public class LoadedAlertsNotification extends Notification {
	private final List<Recipient> recepients;
	private final Map<String, AlertInfo> cameraInfos;

	public LoadedAlertsNotification(final Map<String, AlertInfo> altCameraInfos,
			final List<Recipient> rcps) {
		recepients = rcps;
		cameraInfos = altCameraInfos;
	}

	@Override
	public void dispatchTo(Object handler) {
		((handler) handler).onLoadedAlertsNotification(cameraInfos, recepients);
	}

	public interface handler {
		void onLoadedAlertsNotification(Map<String, AlertInfo> altCameraInfos, List<Recipient> rcps);
	}
}
