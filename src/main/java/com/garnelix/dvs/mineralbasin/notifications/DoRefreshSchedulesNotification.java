/*
 * Carries no data, so publishers can reuse the single static INSTANCE; dispatchTo casts the
 * handler to this class's interface and passes the object along.
 */
package com.garnelix.dvs.mineralbasin.notifications;

public class DoRefreshSchedulesNotification extends Notification
{
	public interface handler
	{
		void onDoRefreshSchedulesNotification(DoRefreshSchedulesNotification n);
	}

	public static final DoRefreshSchedulesNotification INSTANCE = new DoRefreshSchedulesNotification();

	@Override
	public void dispatchTo(Object handler)
	{
		((DoRefreshSchedulesNotification.handler)handler).onDoRefreshSchedulesNotification(this);
	}
}
