/*
 * Stateless static helpers for the core's text, stream and network handling. Also looks up the
 * current site's cameras by combining the stored site id with the camera manager. The private
 * constructor keeps the class from being instantiated.
 */
package com.garnelix.dvs.mineralbasin;

import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class Utils {

	/**
	 * Local part of letters, digits and ._%+'-; domain labels separated by dots; a last label of
	 * at least two letters, so text with no dot after the @ fails.
	 */
	private static final Pattern EMAIL_PATTERN =
			Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	private Utils() {
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isBlank(byte[] value) {
		return value == null || value.length == 0;
	}

	/**
	 * Closes quietly; null is ignored.
	 */
	public static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setHttpKeepAlive(boolean keepAlive) {
		// This is a process-wide system property, so the change is not limited to one connection.
		System.setProperty("http.keepAlive", String.valueOf(keepAlive));
	}

	/**
	 * One '*' per character, e.g. "admin" gives "*****".
	 */
	public static String toAsterisk(String value) {
		// Unlike isBlank, null is not accepted: value.length() throws NullPointerException.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	public static boolean isValidEmailFormat(String email) {
		// Trimmed first, so spaces around an otherwise valid address still match.
		return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
	}

	/**
	 * The cameras of the stored site, empty when no site is stored.
	 */
	public static List<Camera> getCurrentSiteCameras() {
		String siteId = SettingOrchestrator.getInstance().getSiteId();
		if (isBlank(siteId)) {
			return Collections.emptyList();
		}
		// Blank site ids were turned away above, so the camera manager is only asked with a real
		// id.
		return ManagerFacade.getInstance().getCameraManager().get(siteId);
	}
}
