/*
 * Reads an alert-settings response with SAX into per-camera alert entries and recipients, then
 * pushes them to the camera and recipient managers. The file entry point builds an
 * AlertInfoHandler, parses through the stream overload, and reads the handler's lists only after
 * parsing has finished and the stream is closed. Tags are matched by name alone, ignoring case,
 * and each Camera or Recipient start tag begins a fresh object that its end tag records.
 */
package com.garnelix.dvs.mineralbasin.entities.xml;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.AlertInfo;
import com.garnelix.dvs.mineralbasin.entities.Recipient;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AlertInfoParser extends AbstractParser {
	
	public static void deserialize(File response, boolean processRecepients) throws Exception {
		AlertInfoHandler handler = new AlertInfoHandler();
		
		InputStream in = new FileInputStream(response);
		try {
			deserialize(in, handler);
		} finally {
			Utils.safeClose(in);
		}
		
		// Alert infos are always applied; recipients are synced only when processRecepients is
		// set.
		ManagerFacade.getInstance().getCameraManager().updateAlertInfos(handler.getAlertInfos());
		if (processRecepients) {
			Collection<String> emails = ManagerFacade.getInstance().getRecipientManager().getAllIds();
			// Stored ids minus the emails seen in the response are the recipients to delete, e.g.
			// stored {a, b, c} and a response listing only b deletes a and c before the parsed
			// recipients are applied.
			emails.removeAll(handler.getRecipientEmails());
			ManagerFacade.getInstance().getRecipientManager().delete(emails);
			ManagerFacade.getInstance().getRecipientManager().updateRecipients(handler.getRecipients());
		}
	}
	
	static void deserialize(InputStream in, AlertInfoHandler handler) throws Exception {
		createParser().parse(in, handler);
	}
	
	static class AlertInfoHandler extends AbstractHandler {
		
		private static final String ALERT_ENABLED = "AlertsEnabled";
		private static final String CAMERA = "Camera";
		private static final String EMAIL = "Email";
		private static final String MAC_ADDRESS = "MacAddress";
		private static final String MESSAGE_TYPE = "MessageType";
		private static final String NAME = "Name";
		private static final String RECEPIENT = "Recipient";
		private static final String SCHEDULE_ID = "ScheduleId";
		
		private AlertInfo alertInfo;
		private List<AlertInfo> alertInfos = new ArrayList<AlertInfo>();
		private Recipient recipient;
		private List<Recipient> recipients = new ArrayList<Recipient>();
		/**
		 * A set, so a recipient listed twice appears twice in recipients but counts once here.
		 */
		private Collection<String> recipientEmails = new HashSet<String>();
		
		protected void updateRecipient(Recipient recipient) {
			recipients.add(recipient);
			recipientEmails.add(recipient.email);
		}
		
		protected void updateAlertsInfo(AlertInfo alertInfo) {
			alertInfos.add(alertInfo);
		}

		public List<AlertInfo> getAlertInfos() {
			return alertInfos;
		}
		public List<Recipient> getRecipients() {
			return recipients;
		}

		public Collection<String> getRecipientEmails() {
			return recipientEmails;
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// Text gathered since the previous end tag, with surrounding whitespace removed; the
			// reset at the end of this method makes each element start from empty.
			String value = builder.toString().trim();
			
			// Camera fields are set only after a Camera start tag has created alertInfo, so
			// matching tags before the first Camera are ignored.
			if (alertInfo != null) {
				if (name.equalsIgnoreCase(MAC_ADDRESS)) {
					alertInfo.mac = value;
				}
				else if (name.equalsIgnoreCase(ALERT_ENABLED)) {
					// Any value other than "true" in some letter case, including empty text,
					// yields false.
					alertInfo.alertEnabled = "true".equalsIgnoreCase(value);
				}
				else if (name.equalsIgnoreCase(SCHEDULE_ID)) {
					alertInfo.scheduleId = value;
				}
				else if (name.equalsIgnoreCase(CAMERA)) {
					updateAlertsInfo(alertInfo);
				}
			}
			
			if (recipient != null) {
				if (name.equalsIgnoreCase(NAME)) {
					recipient.name = value;
				}
				else if (name.equalsIgnoreCase(EMAIL)) {
					recipient.email = value;
				}
				else if (name.equalsIgnoreCase(MESSAGE_TYPE)) {
					recipient.messageType = Recipient.MessageType.fromXmlValue(value);
				}
				else if (name.equalsIgnoreCase(RECEPIENT)) {
					updateRecipient(recipient);
				}
			}

			builder.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if (name.equalsIgnoreCase(CAMERA)) {
				alertInfo = new AlertInfo();
			}
			else if (name.equalsIgnoreCase(RECEPIENT)) {
				recipient = new Recipient();
			}
		}
	}
}
