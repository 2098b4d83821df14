/*
 * Stateless stop-video event published through the shared instance; subscribers must implement the
 * nested handler interface for dispatchTo's cast.
 */
package com.garnelix.android.helpers;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class StopVideoNotification extends Notification {

    public interface handler {
        void onStopVideoNotification(StopVideoNotification event);
    }

    public final static StopVideoNotification instance = new StopVideoNotification();

    @Override
    public void dispatchTo(Object handler) {
        ((handler) handler).onStopVideoNotification(this);
    }

}
