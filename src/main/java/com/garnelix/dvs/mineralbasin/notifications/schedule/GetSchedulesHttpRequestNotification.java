/*
 * Issues a GET for the authenticated user's schedules and turns the outcome into one of two shared
 * notifications. The response file goes to SchedulesParser first, and LoadedSchedulesNotification
 * is published only if parsing returns without throwing. Any parse exception, or any HTTP error,
 * publishes LoadSchedulesFailedNotification instead.
 */
package com.garnelix.dvs.mineralbasin.notifications.schedule;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.xml.SchedulesParser;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;

import java.io.File;

public class GetSchedulesHttpRequestNotification extends HttpRequestNotification{
	
	public GetSchedulesHttpRequestNotification(){
		super(Verb.GET);
		this.url = generateUrl("schedule.svc/schedules?user=AuthenticatedUser");
	}
	

	@Override
	public void onSuccess(File response) {
		try {
			SchedulesParser.deserialize(response);
			EventBus.publish(LoadedSchedulesNotification.INSTANCE);
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.publish(LoadSchedulesFailedNotification.INSTANCE);
		}
	}

	@Override
	public void onError(int statusCode, String msg) {
		EventBus.publish(LoadSchedulesFailedNotification.INSTANCE);
		
	}

}
