/*
 * Signals that loading schedules failed. It carries no data, so one shared INSTANCE is published
 * every time. dispatchTo casts the handler to the nested interface, so a handler that lacks it
 * throws ClassCastException.
 */
package com.garnelix.dvs.mineralbasin.notifications.schedule;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class LoadSchedulesFailedNotification extends Notification {

	public final static LoadSchedulesFailedNotification INSTANCE = new LoadSchedulesFailedNotification();

	@Override
	public void dispatchTo(Object handler) {
		((LoadSchedulesFailedNotification.handler) handler).onLoadSchedulesFailedNotification(this);
	}

	public interface handler {
		void onLoadSchedulesFailedNotification(LoadSchedulesFailedNotification notification);
	}

}
