/*
 * Singleton that starts a schedule download by publishing a GetSchedulesHttpRequestNotification on
 * the EventBus; results come through that notification's handlers.
 */
package com.garnelix.dvs.mineralbasin.services;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.schedule.GetSchedulesHttpRequestNotification;

public class ScheduleService {

	private ScheduleService() {
	}

	public static ScheduleService getInstance() {
		return ScheduleServiceHolder.instance;
	}

	public void loadSchedules() {
		EventBus.publish(new GetSchedulesHttpRequestNotification());
	}

	private static final class ScheduleServiceHolder {
		static final ScheduleService instance = new ScheduleService();
	}
}
