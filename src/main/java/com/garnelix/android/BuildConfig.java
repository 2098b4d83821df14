package com.garnelix.android;

/**
 * NOTE: Generated at Build-Time
 *
 * This class provides a build-time constant for whether or not debug
 * mode is enabled/disabled.
 *   DEBUG = true
 * when built in debug mode and
 *   DEBUG = false
 * when built in release mode.
 * 
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
