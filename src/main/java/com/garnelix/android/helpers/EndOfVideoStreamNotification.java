/*
 * Stateless end-of-stream event published through the shared INSTANCE; subscribers must implement
 * the nested handler interface for dispatchTo's cast.
 */
package com.garnelix.android.helpers;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class EndOfVideoStreamNotification extends Notification {

    public interface handler {
        void onEndOfVideoStreamNotification(EndOfVideoStreamNotification l);
    }

    public static final EndOfVideoStreamNotification INSTANCE = new EndOfVideoStreamNotification();

    @Override
    public void dispatchTo(Object handler) {
        ((handler) handler).onEndOfVideoStreamNotification(this);
    }

}
