/*
 * Carries the outcome of one camera snapshot download, keyed by the camera's mac string, to a
 * handler. The two factory methods fix the failed flag, and dispatchTo reads it to choose between
 * the handler's success and failure callbacks.
 */
package com.garnelix.dvs.mineralbasin.notifications;

public class CameraSnapshotNotification extends Notification {
    public interface handler {
        void onCameraSnapshot(String mac);
        void onCameraSnapshotFailded(String mac);
    }

    public static final CameraSnapshotNotification createOkNotitification(String mac) {
        return new CameraSnapshotNotification(mac, false);
    }

    public static final CameraSnapshotNotification createErrorNotification(String mac) {
        return new CameraSnapshotNotification(mac, true);
    }

    private final String mac;
    private final boolean failed;
    
    public CameraSnapshotNotification(String mac, boolean failed) {
        this.mac = mac;
        this.failed = failed;
    }

    @Override
    public void dispatchTo(Object handler) {
        // The handler passed in must implement this class's handler interface, or the cast throws
        // ClassCastException.
        if (failed) {
            ((CameraSnapshotNotification.handler)handler).onCameraSnapshotFailded(mac);
        } else {
            ((CameraSnapshotNotification.handler)handler).onCameraSnapshot(mac);
        }
    }
}
