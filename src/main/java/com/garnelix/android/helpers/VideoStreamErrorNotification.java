/*
 * Stateless stream-error event published through the shared INSTANCE; subscribers must implement
 * the nested handler interface for dispatchTo's cast.
 */
package com.garnelix.android.helpers;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class VideoStreamErrorNotification extends Notification {

    public interface handler {
        void onVideoStreamErrorNotification(VideoStreamErrorNotification l);
    }

    public static final VideoStreamErrorNotification INSTANCE = new VideoStreamErrorNotification();

    @Override
    public void dispatchTo(Object handler) {
        ((handler) handler).onVideoStreamErrorNotification(this);
    }

}
