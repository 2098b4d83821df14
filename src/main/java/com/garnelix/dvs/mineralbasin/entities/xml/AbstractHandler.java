/*
 * Base SAX handler that accumulates character data in one builder, since a parser may split one
 * element's text over several characters calls.
 */
package com.garnelix.dvs.mineralbasin.entities.xml;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of the current element; subclasses read and reset it in endElement.
 */
abstract class AbstractHandler extends DefaultHandler {

	protected StringBuilder builder = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) {
		builder.append(ch, start, length);
	}
}
