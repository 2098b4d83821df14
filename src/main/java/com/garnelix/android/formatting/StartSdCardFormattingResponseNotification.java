/*
 * Result event for a format request. Both factories reject a null camera and set the failed flag,
 * and dispatchTo routes to the started or failed method of handler. Subscribers must implement
 * handler, or the cast throws ClassCastException.
 */
package com.garnelix.android.formatting;

import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class StartSdCardFormattingResponseNotification extends Notification {

    public interface handler {
        public void onSdCardFormattingHasBeenStarted(Camera camera);

        public void onSdCardFormattingHasBeenFailed(Camera camera);
    }

    private final Camera camera;
    /**
     * false from the success factory and true from the failed one; this flag alone picks which
     * handler method dispatchTo calls.
     */
    private final boolean failed;

    private StartSdCardFormattingResponseNotification(Camera camera, boolean failed) {

        this.camera = camera;
        this.failed = failed;
    }

    public static final StartSdCardFormattingResponseNotification createSucsessNotification(Camera camera) {

        if (camera == null) {
            throw new IllegalArgumentException();
        }

        return new StartSdCardFormattingResponseNotification(camera, false);
    }

    public static final StartSdCardFormattingResponseNotification createFailedNotification(Camera camera) {

        if (camera == null) {
            throw new IllegalArgumentException();
        }

        return new StartSdCardFormattingResponseNotification(camera, true);
    }

    @Override
    public void dispatchTo(Object iHandler) {

        if (failed) {
            ((handler) iHandler).onSdCardFormattingHasBeenFailed(camera);
        } else {
            ((handler) iHandler).onSdCardFormattingHasBeenStarted(camera);
        }
    }

}
