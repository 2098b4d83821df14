/*
 * Event asking a subscriber to play a clip from a camera; dispatchTo unpacks both fields into the
 * handler call, and the subscriber must implement the nested handler interface.
 */
package com.garnelix.android.helpers;

import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class PlayClipNotification extends Notification {

    public interface handler {
        void onPlayClipNotification(Camera camera, Clip clip);
    }

    public final Clip clip;
    public final Camera camera;

    public PlayClipNotification(Camera camera, Clip clip) {
        this.clip = clip;
        this.camera = camera;
    }

    @Override
    public void dispatchTo(Object handler) {
        ((handler) handler).onPlayClipNotification(camera, clip);
    }

}
