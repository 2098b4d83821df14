package com.garnelix.dvs.mineralbasin.orchestrator;

import com.garnelix.dvs.mineralbasin.services.UpnpService;

/**
 * Process-wide singleton that owns at most one UpnpService at a time; every state change is
 * synchronized on the instance.
 */
public class UpnpOrchestrator {
	
	private static final String TAG = 
			UpnpOrchestrator.class.getSimpleName();

	private static ManagerFacade.LoggingManager log
			= ManagerFacade.getInstance().getLoggingManager();
	
	public static UpnpOrchestrator getInstance() {
		return UpnpOrchestratorHolder.instance;
	}
	
	private UpnpService service;
	
	/**
	 * Calling start again does not create a second service; it resets the running one.
	 */
	public synchronized void start() {
		if (service != null) {
			log.v(TAG, "UPNP is already started");
			service.reset();
		} else {
			log.v(TAG, "UPNP starting...");

			service = new UpnpService();
			boolean started = service.start();

			log.v(TAG, "UPNP " + (started ? "has been started" : "hasn't been started"));
		}
	}
	
	public synchronized void stop() {
		if (service == null) {
			log.v(TAG, "UPNP is already stoped");
		} else {
			log.v(TAG, "UPNP stopping...");

			service.stop();
			// Clearing the field lets the next start() build a fresh service.
			service = null;
			
			log.v(TAG, "UPNP has been stopped");
		}
	}
	
	public synchronized void reset() {
		if (service == null) {
			start();
		} else {
			log.v(TAG, "UPNP resetting...");

			service.reset();
			
			log.v(TAG, "UPNP has been reset");
		}
	}
	
	/**
	 * Holder idiom: the instance is created lazily on first getInstance(), and class
	 * initialization makes that thread-safe.
	 */
	private static final class UpnpOrchestratorHolder {
		static UpnpOrchestrator instance = new UpnpOrchestrator();
	}
	
}
