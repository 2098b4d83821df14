/*
 * Resolves a recorded clip's URL through ClipStore.getUrl, which builds it from the clip's mac and
 * id on the web service.
 */
package com.garnelix.android.video.url;

import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.services.ClipStore;

/**
 * A recorded clip always comes from the web service.
 */
public class PlaybackVideoUrlResolver implements VideoUrlResolver {

    private final Clip clip;

    public PlaybackVideoUrlResolver(Clip clip) {
        this.clip = clip;
    }

    @Override
    public String getUrl() {
        return ClipStore.getUrl(clip);
    }

    @Override
    public boolean isLocaldirect() {
        return false;
    }
}
