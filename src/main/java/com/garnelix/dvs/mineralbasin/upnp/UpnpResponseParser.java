/*
 * Handles one received SSDP datagram on its own thread. run() parses the packet into header lines
 * and pulls a MAC address out of the USN value. It then checks whether the USN carries the device
 * marker and the MAC names a camera of the current site whose key is not yet verified. If so, it
 * validates the configured security key against the sender IP. The outcome is stored per MAC, and
 * only a passing key records the sender IP for that camera.
 */
package com.garnelix.dvs.mineralbasin.upnp;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.rtp.camera.SecurityKeyValidator;

import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The UPnP messages parser. Analyzes received data and react according to UPnP protocol implementation.
 */
public class UpnpResponseParser extends Thread {

	private static final String TAG = UpnpResponseParser.class.getSimpleName();

	protected static final String USN_KEY = "USN";

	protected static final String LOCATION_KEY = "LOCATION";

	protected static final String LOGITECH_DEVICE_ID = "upnp-logitech-com";


	/**
	 * The greedy leading .* makes group 1 the last six-pair hex run joined by - or :, so a USN
	 * ending in upnp-device-00:1a:2b:3c:4d:5e yields 00:1a:2b:3c:4d:5e.
	 */
	private static Pattern macPattern = Pattern.compile(".*((:?[0-9a-f]{2}[-:]){5}[0-9a-f]{2}).*", Pattern.CASE_INSENSITIVE);

	private static ManagerFacade.LocaldirectManager localdirectManager = ManagerFacade.getInstance().getLocaldirectManager();

	private static ManagerFacade.LoggingManager log = ManagerFacade.getInstance().getLoggingManager();

	private static ManagerFacade.CameraManager cameraManager = ManagerFacade.getInstance().getCameraManager();


	private String ip;

	private DatagramPacket packet;


	public UpnpResponseParser(DatagramPacket packet) {
		this.packet = packet;
		// The sender address is read once here, before the thread starts, and serves both as the
		// thread name and as the host the key is validated against.
		this.ip = packet.getAddress().getHostAddress();
		setName("Response parser " + ip);
	}

/**
 * The parsing method. Extracts the MAC from response data and validates the security key of a known camera.
 */
	@Override
	public void run() {
		// The header map keeps names exactly as sent, so the USN is found only when the header is
		// spelled USN; otherwise usnValue is null and every later check fails.
		String usnValue = parseHeader(this.packet.getData()).get(USN_KEY);
		String macAddr = extractMacAddress(usnValue);
		// The conditions short-circuit in order, so no camera lookups happen for other devices or
		// missing MACs, and a camera already marked verified is not validated again here.
		if (isLogitechDevice(usnValue)
				&& !Utils.isBlank(macAddr)
				&& cameraManager.exists(macAddr)
				&& cameraManager.belongsToCurrentSite(macAddr)
				&& !localdirectManager.isSecurityVerified(macAddr)) {

			log.d(TAG, "Found local camera MAC=" + macAddr + ", IP=" + ip);

			String securityKey = SettingOrchestrator.getInstance().getSecurityKey();
			SecurityKeyValidator keyValidator = new SecurityKeyValidator(ip, securityKey);
			boolean isValidSecKey = keyValidator.validate();

			log.d(TAG, "MAC=" + macAddr + " security key is " + (isValidSecKey ? "ok" : "invalid"));
			// The result is stored whether the key passed or failed, while the camera's IP below
			// changes only on a pass.
			localdirectManager.update(macAddr, isValidSecKey);

			if (isValidSecKey) {
				cameraManager.update(macAddr, ip);
			}
		}
	}

	protected boolean isLogitechDevice(String usnValue) {
		return  usnValue!= null && usnValue.contains(LOGITECH_DEVICE_ID);
	}

	protected String extractMacAddress(String usnValue) {
		String mac = null;

		if (usnValue != null) {
			Matcher m = macPattern.matcher(usnValue);
			if (m.matches()) {
				mac = m.group(1);
				// Uppercasing gives one spelling per MAC, so 00:1a:2b:3c:4d:5e and
				// 00:1A:2B:3C:4D:5E reach the camera manager as the same key; separators are left
				// as sent.
				mac = mac.trim().toUpperCase();
			}
		}

		return mac;
	}

	/**
	 * Parse HTTP packet data in format
	 * HEADER: value (CRLF)
	 * ....
	 * HEADER: value(CRLF)
	 * (CRLF)
	 * body
	 */
	protected Map<String, String> parseHeader(byte[] data) {
		Map<String, String> headerMap = new HashMap<String, String>();
		String text = new String(data);
		// Lines are split on LF only, and the trim below strips the CR of CRLF endings. The status
		// line has no colon and is skipped, while body lines containing a colon are also taken as
		// headers.
		StringTokenizer tokens = new StringTokenizer(text, "\n");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();

			int index = token.indexOf(":");
			if (index != -1) {
				String header = token.substring(0, index).trim();
				String value = token.substring(index + 1).trim();
				headerMap.put(header, value);
			}
		}

		return headerMap;		
	}
}
