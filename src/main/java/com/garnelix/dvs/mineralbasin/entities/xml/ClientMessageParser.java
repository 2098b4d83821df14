/*
 * Parses client-message XML from a byte array with SAX and hands each completed ClientMessage
 * element straight to the client messages manager, so messages are stored while parsing runs and
 * nothing is returned. The overload taking a handler lets a caller supply its own
 * ClientMessageHandler, for example one that overrides updateClientMessage.
 */
package com.garnelix.dvs.mineralbasin.entities.xml;

import com.garnelix.dvs.mineralbasin.entities.ClientMessage;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.io.ByteArrayInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientMessageParser extends AbstractParser {

	public static void deserialize(final byte[] data) throws Exception {
		deserialize(data, new ClientMessageHandler());
	}

	static void deserialize(final byte[] data, ClientMessageHandler handler) throws Exception {
		createParser().parse(new ByteArrayInputStream(data), handler);
	}

	static class ClientMessageHandler extends AbstractHandler {
		private static String CLIENT_MESSAGE = "ClientMessage";
		private static String MESSAGE_ID = "MessageId";
		private static String CULTURE = "Culture";
		private static String TITLE = "Title";
		private static String TEXT = "Text";
		private static String SEVERITY = "Severity";
		private static String URL = "MoreInfoUrl";
		private static String CAN_IGNORE = "CanIgnore";
		private static String RECHECK_AFTER = "RecheckAfter";

		private ClientMessage clientMessage;

		protected void updateClientMessage(ClientMessage clientMessage) {
			// Runs at each ClientMessage end tag, so if a later element throws, messages already
			// passed here stay stored.
			ManagerFacade.getInstance().getClientMessagesManager().update(clientMessage);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			String value = builder.toString().trim();

			if (clientMessage != null) {
				if (name.equalsIgnoreCase(MESSAGE_ID)) {
					clientMessage.id = value;
				}
				else if (name.equalsIgnoreCase(CULTURE)) {
					clientMessage.culture = value;
				}
				else if (name.equalsIgnoreCase(TITLE)) {
					clientMessage.title = value;
				}
				else if (name.equalsIgnoreCase(TEXT)) {
					clientMessage.text = value;
				}
				else if (name.equalsIgnoreCase(SEVERITY)) {
					// The text is upper-cased before the enum lookup, so "warning" and "Warning"
					// both look up WARNING; a name with no matching constant, or empty text,
					// throws IllegalArgumentException and stops the parse.
					clientMessage.severity = ClientMessage.Severity.valueOf(value.toUpperCase());
				}
				else if (name.equalsIgnoreCase(URL)) {
					clientMessage.url = value;
				}
				else if (name.equalsIgnoreCase(CAN_IGNORE)) {
					clientMessage.canIgnore = "true".equalsIgnoreCase(value);
				} else if (name.equalsIgnoreCase(RECHECK_AFTER)) {
					// Decimal only; empty or non-numeric text throws NumberFormatException and
					// ends the parse.
					clientMessage.recheckAfter = Long.parseLong(value, 10);
				}
				else if (name.equalsIgnoreCase(CLIENT_MESSAGE)) {
					updateClientMessage(clientMessage);
				}
			}

			builder.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if (name.equalsIgnoreCase(CLIENT_MESSAGE)) {
				clientMessage = new ClientMessage();
			}
		}

	}
}
