/*
 * Event announcing whether the clip with the given id was saved; ok and error set the flag.
 * dispatchTo calls the subscriber's onSaveClipCompleteNotification, so the subscriber must
 * implement handler or the cast throws ClassCastException.
 */
package com.garnelix.android.downloader.clip;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class SaveClipCompleteNotification extends Notification {
	public final boolean successfully;
	public final String id;

	private SaveClipCompleteNotification(String id, boolean successfully) {
		this.successfully = successfully;
		this.id = id;
	}

	public static SaveClipCompleteNotification ok(String clipId) {

		return new SaveClipCompleteNotification(clipId, true);
	}

	public static SaveClipCompleteNotification error(String clipId) {

		return new SaveClipCompleteNotification(clipId, false);
	}

	@Override
	public void dispatchTo(Object iHandler) {
		((handler) iHandler).onSaveClipCompleteNotification(this);
	}

	public interface handler {
		public void onSaveClipCompleteNotification(SaveClipCompleteNotification notification);
	}
}
