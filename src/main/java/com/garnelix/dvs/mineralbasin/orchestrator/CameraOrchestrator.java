/*
 * Drives periodic snapshot fetching over the event bus. Each DoGetSnapshotNotification requests a
 * snapshot for every online camera and queues the next tick after CAMERA_REFRESH ms (three
 * minutes). A failed snapshot is retried once per tick. setCameras, called by SitesOrchestrator,
 * replaces the camera list. When the MACs in that list change, it swaps any pending tick for one
 * that fires after ENQUEUE_NEW_REQUEST_TIMEOUT ms.
 */
package com.garnelix.dvs.mineralbasin.orchestrator;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.notifications.CameraSnapshotNotification;
import com.garnelix.dvs.mineralbasin.notifications.DoGetSnapshotNotification;
import com.garnelix.dvs.mineralbasin.services.CameraService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class CameraOrchestrator implements DoGetSnapshotNotification.handler,
                                           CameraSnapshotNotification.handler {

    public final static int CAMERA_REFRESH = 180000;
    public final static int CAMERA_REFRESH_AFTER_ERROR = 30000;
    private final static int ENQUEUE_NEW_REQUEST_TIMEOUT = 500;

    private Collection<Camera> cameras = new ArrayList<Camera>();
    private boolean refreshEnabled = true;
    private Collection<String> failedRequests = new HashSet<String>();
    /**
     * Hash of the MACs last given to setCameras. enableRefresh(false) resets it to 0, so the next
     * setCameras counts as a change unless its own hash is 0.
     */
    private int camerasHash = 0;
    
    private CameraOrchestrator() {
        EventBus.subscribe(DoGetSnapshotNotification.class, this);
        EventBus.subscribe(CameraSnapshotNotification.class, this);
    }

    public static CameraOrchestrator getInstance() {
        return CameraOrchestratorHolder.instance;
    }

    public synchronized void enableRefresh(boolean enabled) {
        refreshEnabled = enabled;
        
        if(!refreshEnabled)
            camerasHash = 0;
    }

    @Override
    public synchronized void onDoGetSnapshotNotification(
            DoGetSnapshotNotification notif) {

        
        if (refreshEnabled && !cameras.isEmpty()) {
            loadSnapshots();
        }
        
        failedRequests.clear();
        // Queued even when refresh is off or the camera list is empty, which keeps the tick chain
        // alive.
        enqueueSnapshotsRequest(CAMERA_REFRESH);
    }

    private void loadSnapshots() {
        for (Camera camera : cameras) {
            if (camera.isOnline)
                CameraService.getInstance().getSnapshotForCamera(camera.mac);
        }
    }

    @Override
    public synchronized void onCameraSnapshot(String mac) {

        failedRequests.remove(mac);
    }

    @Override
    public synchronized void onCameraSnapshotFailded(String mac) {

        // The first failure for a MAC in a tick retries at once and records the MAC. Later
        // failures are ignored until a success removes it or the next tick clears the set.
        if(!failedRequests.contains(mac)) {
        	CameraService.getInstance().getSnapshotForCamera(mac);
        	failedRequests.add(mac);
        }
    }

    private void enqueueSnapshotsRequest(
            int delayMs) {

        EventBus.publishAfterDelay(DoGetSnapshotNotification.INSTANCE, delayMs);
    }

    private synchronized void enqueueSnapshotsRequestNow() {

        // Pruning first leaves only one pending tick, so a camera change does not start a second
        // chain.
        EventBus.prunePendingMessagesOfType(DoGetSnapshotNotification.class);
        enqueueSnapshotsRequest(ENQUEUE_NEW_REQUEST_TIMEOUT);
    }

    synchronized void setCameras(Collection<Camera> cameras) {
        this.cameras.clear();
        this.cameras.addAll(cameras);
        if(camerasHash != getCamerasHash(cameras)) {
            camerasHash = getCamerasHash(cameras);
            enqueueSnapshotsRequestNow();
        }
    }

    private int getCamerasHash(Collection<Camera> cameras) {
        int result = 1;
        for(Camera camera: cameras) {
            // Order-sensitive: for MACs a then b the result is 961+31*hash(a)+hash(b), wrapping
            // silently on int overflow.
            result = 31 * result + camera.mac.hashCode();
        }
        return result;
    }
    
    private static final class CameraOrchestratorHolder {

        final static CameraOrchestrator instance = new CameraOrchestrator();
    }
}
