/*
 * Downloads one camera's live snapshot, records the result in the snapshot manager and announces
 * it with a CameraSnapshotNotification. Because isRetainResponseFile returns true, the response
 * file is left for this class, so onSuccess stores its path, publishes, and only then deletes the
 * file. An error records failed status 3 unless a loaded snapshot (status 2) is already stored.
 */
package com.garnelix.dvs.mineralbasin.notifications.live;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.CameraSnapshotNotification;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.io.File;

/**
 * Download live camera snapshot.
 */
public class GetCameraSnapshotHttpRequestNotification extends HttpRequestNotification {
    private static final String TAG = GetCameraSnapshotHttpRequestNotification.class.getSimpleName();

    private ManagerFacade.LoggingManager loggingManager = ManagerFacade.getInstance().getLoggingManager();
    
    private final String mac;

    public GetCameraSnapshotHttpRequestNotification(String mac) {
        super(Verb.GET);
        this.mac = mac;
        url = generateUrl("camera2.svc/", mac, "/snapshotviewable?user=AuthenticatedUser");
    }

    @Override
    public void onSuccess(File responce) {
        String picture = responce.getAbsolutePath();
        // status 2: snapshot loaded
        updateDb(mac, picture, 2);
        EventBus.publish(CameraSnapshotNotification.createOkNotitification(mac));
        // The file is removed here because retaining it made deletion this class's job.
        new File(picture).delete();
    }
    
    @Override
    public void onError(int errorCode, String errorMsg) {
        // status 3: snapshot failed
        updateDb(mac, null, 3);
        EventBus.publish(CameraSnapshotNotification.createErrorNotification(mac));
    }

    @Override
    public boolean isRetainResponseFile() {
        return true;
    }
    
    private void updateDb(String mac, String picture, int staus) {
        // not to overwrite existing picture
        if (staus == 3 
                && ManagerFacade.getInstance().getSnapshotManager().getStatus(mac) == 2) {
            return;
        }
        ManagerFacade.getInstance().getSnapshotManager().update(mac, picture, staus);
    }

}
