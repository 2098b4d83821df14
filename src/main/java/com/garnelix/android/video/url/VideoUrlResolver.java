/*
 * Common contract for LiveVideoUrlResolver and PlaybackVideoUrlResolver, so a stream can be opened
 * without knowing its source.
 */
package com.garnelix.android.video.url;

/**
 * Gives the URL a stream is opened with. getUrl may block (it runs on a worker thread) and
 * returns null when the URL can't be resolved yet; isLocaldirect is fixed for the resolver's life.
 */
public interface VideoUrlResolver {

    String getUrl();

    boolean isLocaldirect();
}
