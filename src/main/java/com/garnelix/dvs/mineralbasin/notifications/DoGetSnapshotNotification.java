/*
 * Signal with no data whose shared static INSTANCE can be reused by publishers; dispatchTo passes
 * that same object to the handler's callback.
 */
package com.garnelix.dvs.mineralbasin.notifications;

public class DoGetSnapshotNotification extends Notification
{
	public interface handler
	{
		void onDoGetSnapshotNotification(DoGetSnapshotNotification n);
	}

	public static final DoGetSnapshotNotification INSTANCE = new DoGetSnapshotNotification();
	
	@Override
	public void dispatchTo(Object handler)
	{
		((DoGetSnapshotNotification.handler)handler).onDoGetSnapshotNotification(this);
	}
}
