/*
 * Keeps schedules refreshed through a self-rescheduling event-bus loop. A
 * DoRefreshSchedulesNotification loads schedules when refresh is enabled. The loaded and failed
 * handlers then queue the next refresh, after three minutes or ten seconds respectively. With
 * refresh disabled, the request is re-queued at the normal interval instead, so the loop keeps
 * ticking and resumes loading once refresh is enabled again.
 */
package com.garnelix.dvs.mineralbasin.orchestrator;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.DoRefreshSchedulesNotification;
import com.garnelix.dvs.mineralbasin.notifications.schedule.LoadSchedulesFailedNotification;
import com.garnelix.dvs.mineralbasin.notifications.schedule.LoadedSchedulesNotification;
import com.garnelix.dvs.mineralbasin.services.ScheduleService;

public class ScheduleOrchestrator implements DoRefreshSchedulesNotification.handler,
                                             LoadedSchedulesNotification.handler,
                                             LoadSchedulesFailedNotification.handler {
  private final static int SCHEDULE_REFRESH_INTERVAL     = 3*60*1000; //ms
  private final static int SCHEDULE_REFRESH_AFTER_ERROR  = 10*1000;   //ms
  
  private boolean refreshEnabled = true;
  
  private ScheduleOrchestrator() {
    EventBus.subscribe(LoadSchedulesFailedNotification.class, this);
    EventBus.subscribe(LoadedSchedulesNotification.class, this);
    EventBus.subscribe(DoRefreshSchedulesNotification.class, this);
  }

  public static ScheduleOrchestrator getInstance() {

    return ScheduleOrchestratorHolder.instance;
  }

  public void enableRefresh(boolean enabled) {
    
    refreshEnabled = enabled;
  }

  @Override
  public void onDoRefreshSchedulesNotification(
          DoRefreshSchedulesNotification notif) {

      // Nothing is queued on this branch, so the next tick depends on a loaded or failed
      // notification arriving.
      if (refreshEnabled) {
          ScheduleService.getInstance().loadSchedules();
      } else {
          enqueueSchedulesRequest(SCHEDULE_REFRESH_INTERVAL);
      }
  }
  
   
  @Override
  public void onLoadSchedulesFailedNotification(
                                         LoadSchedulesFailedNotification notif)
  {
    enqueueSchedulesRequest(SCHEDULE_REFRESH_AFTER_ERROR);
  }

  @Override
  public void onLoadedSchedulesNotification(LoadedSchedulesNotification notif)
  {
    enqueueSchedulesRequest(SCHEDULE_REFRESH_INTERVAL);
  }
 
  /**
   * Forces an immediate refresh. Pending refresh notifications are dropped first so only one stays
   * queued, then a new one is published with zero delay.
   */
  public synchronized void enqueueSchedulesRequest() {
   EventBus.prunePendingMessagesOfType(DoRefreshSchedulesNotification.class);
   enqueueSchedulesRequest(0);
  }
 
  private void enqueueSchedulesRequest(int delayMs) {

      EventBus.publishAfterDelay(DoRefreshSchedulesNotification.INSTANCE, delayMs);
  }
  
  private static final class ScheduleOrchestratorHolder {

    final static ScheduleOrchestrator instance = new ScheduleOrchestrator();
  }
}
