/*
 * Reports a camera's clip list, or its failure to load, to a handler. The private constructor
 * leaves construction to three factories; the error one stores null clips, and dispatchTo treats
 * clips == null as failure, so a null collection passed to an ok factory also reaches
 * onClipListError.
 */
package com.garnelix.dvs.mineralbasin.notifications.playback;

import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.notifications.Notification;

import java.util.Collection;

public class ClipListNotification extends Notification {

    public interface handler {
        void onClipListLoaded(Camera camera, Collection<Clip> clips, boolean hasMoreClips);
        void onClipListError(Camera camera);
    }

    public final Camera camera;
    public final Collection<Clip> clips;
    public final boolean hasMoreClips;

    private ClipListNotification(Camera camera, Collection<Clip> clips, boolean hasMoreClips) {
        this.camera = camera;
        this.clips = clips;
        this.hasMoreClips = hasMoreClips;
    }
    
    public static ClipListNotification createOkNotification(Camera camera, Collection<Clip> clips, boolean hasMoreClips) {
        return new ClipListNotification(camera, clips, hasMoreClips);
    }

    /**
     * Shorthand for a list with nothing more to page in: hasMoreClips is false.
     */
    public static ClipListNotification createOkNotification(Camera camera, Collection<Clip> clips) {
        return new ClipListNotification(camera, clips, false);
    }

    public static ClipListNotification createErrorNotification(Camera camera) {
        return new ClipListNotification(camera, null, false);
    }

    @Override
    public void dispatchTo(Object handler) {
        // An empty but non-null collection counts as success and reaches onClipListLoaded.
        if (clips == null) {
            ((ClipListNotification.handler)handler).onClipListError(camera);
        } else {
            ((ClipListNotification.handler)handler).onClipListLoaded(camera, clips, hasMoreClips);
        }
    }
    
}
