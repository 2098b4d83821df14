/*
 * Singleton that turns web-service paths into full URLs by prefixing the base URL from
 * SettingOrchestrator.
 */
package com.garnelix.dvs.mineralbasin.services;

import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

public class ServerService {

	private ServerService() {
	}

	public static ServerService getInstance() {
		return ServerServiceHolder.instance;
	}

	/**
	 * The web-services URL of a relative path, e.g. "site.svc/status" gives
	 * https://server/services/site.svc/status.
	 */
	public String getUrl(String relativePath) {
		// The base is read on each call, so a changed server setting applies to the next URL; no
		// separator is added between base and path.
		return SettingOrchestrator.getInstance().getWebServicesBaseUrl(true) + relativePath;
	}

	private static final class ServerServiceHolder {
		static final ServerService instance = new ServerService();
	}
}
