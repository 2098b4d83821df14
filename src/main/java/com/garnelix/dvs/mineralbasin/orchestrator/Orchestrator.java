/*
 * Top-level singleton that groups the sites, camera and schedule orchestrators. Its constructor
 * calls each one's getInstance, which creates it and subscribes it to the event bus, so all three
 * are listening before load starts the first site and schedule fetches. enableRefresh passes one
 * flag to all three.
 */
package com.garnelix.dvs.mineralbasin.orchestrator;

import com.garnelix.dvs.mineralbasin.services.ScheduleService;
import com.garnelix.dvs.mineralbasin.services.SiteService;

public class Orchestrator {

    public final SitesOrchestrator sitesOrchestrator;
    public final CameraOrchestrator cameraOrchestrator;
    public final ScheduleOrchestrator scheduleOrchestrator;
    
    protected Orchestrator() {
        sitesOrchestrator = SitesOrchestrator.getInstance();
        cameraOrchestrator = CameraOrchestrator.getInstance();
        scheduleOrchestrator = ScheduleOrchestrator.getInstance();
    }

    public static Orchestrator getInstance() {        
        return OrchestratorHolder.instance;
    }

    private static final class OrchestratorHolder {

        public final static Orchestrator instance = new Orchestrator();
    }
    
    /**
     * Loads all required initial data into model.
     */
    public void load() {
        SiteService.getInstance().loadSites();

        ScheduleService.getInstance().loadSchedules();
    }
    
    public void enableRefresh(boolean enable) {
        sitesOrchestrator.enableRefresh(enable);
        scheduleOrchestrator.enableRefresh(enable);
        cameraOrchestrator.enableRefresh(enable);
    }

}
