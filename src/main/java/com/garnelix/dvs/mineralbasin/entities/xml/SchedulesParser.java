/*
 * Syncs stored schedules with a schedule-list response. Ids stored before parsing are collected
 * first, each parsed Schedule is saved as soon as its end tag closes and its id is struck from
 * that collection, and the ids left over afterwards are deleted.
 */
package com.garnelix.dvs.mineralbasin.entities.xml;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Schedule;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SchedulesParser extends AbstractParser {
	
	public static void deserialize(File response) throws Exception {
		Collection<String> ids = ManagerFacade.getInstance().getScheduleManager().getAllIds();
		InputStream in = new FileInputStream(response);
		try {
			deserialize(in, new SchedulesHandler(ids));
		} finally {
			Utils.safeClose(in);
		}
		// Only ids not seen in the response remain, e.g. stored {1, 2, 3} and a response holding
		// schedule 2 deletes 1 and 3. A parse exception skips this loop, so earlier updates stay
		// and nothing is deleted.
		for (String id : ids) {
			ManagerFacade.getInstance().getScheduleManager().delete(id);
		}
	}
	
	public static void deserialize(InputStream in, SchedulesHandler handler) throws Exception {
		createParser().parse(in, handler);
	}
	
	static class SchedulesHandler extends AbstractHandler {
		
		private static final String ID = "Id";
		private static final String NAME = "Name";
		private static final String SCHEDULE = "Schedule";
		
		private Schedule schedule;

		/**
		 * The caller's collection, shrunk in place by updateSchedule.
		 */
		private Collection<String> currentScheduleIds;
		
		SchedulesHandler(Collection<String> currentScheduleIds) {
			this.currentScheduleIds = currentScheduleIds;
		}
		
		protected void updateSchedule(Schedule schedule) {
			ManagerFacade.getInstance().getScheduleManager().update(schedule);
			currentScheduleIds.remove(schedule.id);
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			String value = builder.toString().trim();
			
			if (schedule != null) {
				if (name.equalsIgnoreCase(ID)) {
					schedule.id = value;
				}
				else if (name.equalsIgnoreCase(NAME)) {
					schedule.name = value;
				}
				else if (name.equalsIgnoreCase(SCHEDULE)) {
					updateSchedule(schedule);
				}
			}
			
			builder.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if (name.equalsIgnoreCase(SCHEDULE)) {
				schedule = new Schedule();
			}
		}

	}
}
