/*
 * Turns a clip-list response into Clip objects with SAX and returns them instead of storing them.
 * Each Clip start tag creates a new object, child elements fill its id, MAC, duration, start time
 * and Base64 thumbnail, and the Clip end tag appends it to the handler's list.
 */
package com.garnelix.dvs.mineralbasin.entities.xml;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClipParser extends AbstractParser {
	private static final String TAG = ClipParser.class.getSimpleName();
	
	private static final ManagerFacade.LoggingManager log = ManagerFacade.getInstance().getLoggingManager();

	/**
	 * The list holds every closed Clip element in document order and is taken from the handler
	 * after the stream is closed.
	 */
	public static List<Clip> deserializeClips(File responce) throws Exception {
		ClipHandler handler = new ClipHandler();

		InputStream in = new FileInputStream(responce);
		try {
			createParser().parse(in, handler);
		} finally {
			Utils.safeClose(in);
		}
		
		List<Clip> clips = handler.getClips();
		
		return clips;
	}

	public static void deserialize(InputStream in, ClipHandler handler) throws Exception {
		createParser().parse(in, handler);
	}

	static final class ClipHandler extends AbstractHandler {

		private static final String START_TIME = "StartTime";
		private static final String DURATION = "Duration";
		private static final String CLIP_ID = "ClipId";
		private static final String MAC = "MacAddress";
		private static final String CLIP = "Clip";
		private static final String THUMBNAIL_DATA = "ThumbnailData";

		/**
		 * The pattern has a literal T and no zone field, so times are read in the JVM's default
		 * time zone; one static instance serves every handler.
		 */
		private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		private Clip clip;
		private List<Clip> clips = new ArrayList<Clip>();

		public List<Clip> getClips() {
			return clips;
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			// Unlike the other handlers in this package, the text is not trimmed, so whitespace
			// around an element's text stays in id and MAC.
			String value = builder.toString();

			if (clip != null) {
				if (name.equalsIgnoreCase(CLIP_ID)) {
					clip.id = value;
				}
				else if (name.equalsIgnoreCase(MAC)) {
					clip.mac = value;
				}
				else if (name.equalsIgnoreCase(DURATION)) {
					// A malformed duration throws NumberFormatException and aborts the parse,
					// while date and thumbnail failures only leave null.
					clip.duration = Double.parseDouble(value);
				}
				else if (name.equalsIgnoreCase(START_TIME)) {
					clip.startTime = getDate(value);
				}
				else if (name.equalsIgnoreCase(THUMBNAIL_DATA)) {
					clip.thumbnail = getThumbnail(value);
				}
				else if (name.equalsIgnoreCase(CLIP)) {
					clips.add(clip);
				}
			}

			builder.setLength(0);
		}

		/**
		 * Returns null when the text does not match DATE_FORMAT, so a clip can be recorded with no
		 * start time.
		 */
		private Date getDate(String value) {
			Date date;
			try {
				date = DATE_FORMAT.parse(value);
			} catch (ParseException e) {
				e.printStackTrace(); // todo: change for Android log format
				date = null;
			}
			return date;
		}

		/**
		 * Any decoding failure leaves the thumbnail null instead of stopping the parse.
		 */
		private byte[] getThumbnail(String data) {
			byte[] bs;
			try {
				bs = Base64.decode(data);
			} catch (Exception e) {
				e.printStackTrace(); // todo: change for Android log format
				bs = null;
			}
			return bs;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if (name.equalsIgnoreCase(CLIP)) {
				clip = new Clip();
			}
		}
		
	}
}
