/*
 * Signals that schedules were parsed successfully. It carries no data, so one shared INSTANCE is
 * reused. dispatchTo casts the handler to the nested interface before calling it.
 */
package com.garnelix.dvs.mineralbasin.notifications.schedule;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class LoadedSchedulesNotification extends Notification {
	
	public final static LoadedSchedulesNotification INSTANCE = new LoadedSchedulesNotification();

	@Override
	public void dispatchTo(Object handler) {
		((handler) handler).onLoadedSchedulesNotification(this);
	}
	
	public interface handler {
		void onLoadedSchedulesNotification(LoadedSchedulesNotification notification);
	}

}
