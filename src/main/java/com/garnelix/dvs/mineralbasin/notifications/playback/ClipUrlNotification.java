/*
 * Delivers a resolved playback URL for a clip, or the failure to resolve one, to a handler. Both
 * factories reject a null clip with IllegalArgumentException, and the ok factory also rejects any
 * url that Utils.isBlank flags, so onClipUrl always receives a non-null clip and a url that passed
 * that check.
 */
package com.garnelix.dvs.mineralbasin.notifications.playback;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class ClipUrlNotification extends Notification {

    public interface handler {
        void onClipUrl(Clip clip, String url);
        void onClipUrlFailed(Clip clip);
    }

    private final Clip clip;
    private final String url;
    private final boolean failed;
    
    private ClipUrlNotification(Clip clip, String url, boolean failed) {
        this.clip = clip;
        this.url = url;
        this.failed = failed;
    }

    public static ClipUrlNotification createOkNotification(String url, Clip clip) {
        if (Utils.isBlank(url)) throw new IllegalArgumentException("url");
        if (clip == null) throw new IllegalArgumentException("clip");
        return new ClipUrlNotification(clip, url, false);
    }

    public static ClipUrlNotification createErrorNotification(Clip clip) {
        if (clip == null) throw new IllegalArgumentException("clip");
        return new ClipUrlNotification(clip, null, true);
    }


    @Override
    public void dispatchTo(Object handler) {
        // The failed flag, not a null url, chooses the callback; only createErrorNotification sets
        // it, and it leaves url null.
        if (failed) {
            ((ClipUrlNotification.handler) handler).onClipUrlFailed(clip);
        } else {
            ((ClipUrlNotification.handler) handler).onClipUrl(clip, url);
        }
    }
    
}
