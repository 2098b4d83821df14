/*
 * Singleton front for the client web calls. Each method wraps its arguments in a request
 * notification, publishes it on the EventBus and returns at once.
 */
package com.garnelix.dvs.mineralbasin.services;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.client.GetClientMessagesHttpRequestNotification;
import com.garnelix.dvs.mineralbasin.notifications.client.PostDeviceInforHttpRequestNotification;

public class ClientService {

	private ClientService() {
	}

	public static ClientService getInstance() {
		return ClientServiceHolder.instance;
	}

	public void getMessages(String deviceId, String androidReleaseCode) {
		EventBus.publish(new GetClientMessagesHttpRequestNotification(deviceId, androidReleaseCode));
	}

	public void sendDeviceInfo(String deviceId, String androidRelease, String device) {
		EventBus.publish(new PostDeviceInforHttpRequestNotification(deviceId, androidRelease, device));
	}

	/**
	 * The holder class loads on the first getInstance call, so the instance is created lazily, and
	 * the JVM's class initialization makes that thread-safe.
	 */
	private static final class ClientServiceHolder {
		static final ClientService instance = new ClientService();
	}
}
