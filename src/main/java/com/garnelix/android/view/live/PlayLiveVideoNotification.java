/*
 * An event bus message that carries the camera whose live video should play. dispatchTo casts the
 * subscriber, so only handler implementers may subscribe to it.
 */
package com.garnelix.android.view.live;

import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class PlayLiveVideoNotification extends Notification {
	public final Camera camera;
	public PlayLiveVideoNotification(Camera camera) {
		this.camera = camera;
	}
	
	@Override
	public void dispatchTo(Object obj) {
		((handler)obj).onPlayLiveVideoNotification(camera);
	}
	
	public interface handler {
		public void onPlayLiveVideoNotification(Camera camera);
	}
}
