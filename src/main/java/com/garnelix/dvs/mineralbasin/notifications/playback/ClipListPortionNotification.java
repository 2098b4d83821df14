/*
 * Carries one page of clips for a camera, the date that page was requested for, and whether more
 * may follow. dispatchTo hands the whole object to one callback, so the handler reads camera,
 * clips, date and hasMoreClips directly; all four are final once constructed.
 */
package com.garnelix.dvs.mineralbasin.notifications.playback;

import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.notifications.Notification;

import java.util.Collection;
import java.util.Date;

/**
 * Issued when single portion of the clip list is loaded.
 */
public class ClipListPortionNotification extends Notification {

    public interface handler {
        void onClipListPortionNotification(ClipListPortionNotification n);
    }

    public final Camera camera;
    public final Collection<Clip> clips;
    public final boolean hasMoreClips;
    public final Date date;
    
    public ClipListPortionNotification(Camera camera, Collection<Clip> clips, Date date, boolean hasMoreClips) {
        this.camera = camera;
        this.clips = clips;
        this.hasMoreClips = hasMoreClips;
        this.date = date;
    }

    /**
     * The three-argument form marks the page as the last one by setting hasMoreClips to false.
     */
    public ClipListPortionNotification(Camera camera, Collection<Clip> clips, Date date) {
        this(camera, clips, date, false);
    }

    @Override
    public void dispatchTo(Object handler) {
        ((ClipListPortionNotification.handler) handler).onClipListPortionNotification(this);
    }

}
