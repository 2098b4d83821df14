/*
 * Event carrying a new site name; dispatchTo hands it to a subscriber, which must implement the
 * nested handler interface or the cast fails.
 */
package com.garnelix.android.helpers;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class ChangeSiteNameNotification extends Notification {

    public interface handler {
        void onChangeSiteNameNotification(ChangeSiteNameNotification userEvent);
    }

    public String siteName;

    public ChangeSiteNameNotification(String s) {
        this.siteName = s;
    }

    @Override
    public void dispatchTo(Object handler) {
        ((handler) handler).onChangeSiteNameNotification(this);
    }

}
