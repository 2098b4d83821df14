/*
 * Lazy singleton that asks for a camera snapshot by publishing a request on the EventBus. The
 * result comes through that notification's handlers, not as a return value.
 */
package com.garnelix.dvs.mineralbasin.services;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.live.GetCameraSnapshotHttpRequestNotification;

public class CameraService {

	private CameraService() {
	}

	public static CameraService getInstance() {
		return CameraServiceHolder.instance;
	}

	public void getSnapshotForCamera(String mac) {
		EventBus.publish(new GetCameraSnapshotHttpRequestNotification(mac));
	}

	private static final class CameraServiceHolder {
		static final CameraService instance = new CameraService();
	}
}
