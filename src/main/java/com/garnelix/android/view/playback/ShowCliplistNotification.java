/*
 * Data-free event-bus notification: dispatchTo casts the subscriber to handler and calls
 * onShowCliplist, so every subscriber registered for it must implement handler or the cast throws.
 */
package com.garnelix.android.view.playback;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class ShowCliplistNotification extends Notification {
    
    public interface handler {
        void onShowCliplist();
    }

    @Override
    public void dispatchTo(Object h) {
        ((handler) h).onShowCliplist();
    }
    
    public ShowCliplistNotification() { }

}
