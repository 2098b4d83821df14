/*
 * Callback receiving bitmaps; VideoController passes it to the FFMPEG it builds.
 */
package com.garnelix.android.video;

import android.graphics.Bitmap;

public interface VideoFrameListener {
    void draw(Bitmap argb);
}
