package com.garnelix.dvs.mineralbasin.entities.xml;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

abstract class AbstractParser {
	
	/**
	 * One factory serves every parser below; each parse gets its own parser from createParser.
	 */
	protected static final SAXParserFactory SAX_PARSER_FACTORY = createFactory();
	
	private static SAXParserFactory createFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// keep external entities and DTDs of the server responses from being resolved
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		return factory;
	}
	
	/**
	 * A feature the factory rejects is skipped, so class setup never fails and the factory keeps
	 * its default for it.
	 */
	private static void disableFeature(SAXParserFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (Exception e) {
			// the platform parser does not know this feature
		}
	}
	
	protected static SAXParser createParser() throws Exception {
		return SAX_PARSER_FACTORY.newSAXParser();
	}
}
