/*
 * Bridges Java to native FFmpeg decoding through JNI. start hands the native code this object and
 * a 960x720 RGB_565 bitmap, and on success launches an emitter thread that forwards the bitmap to
 * the VideoFrameListener each time the bitmap's monitor is notified. The public eofCallback and
 * errorCallback turn stream events into EventBus notifications. stop ends the emitter, then the
 * native side, then recycles the bitmap.
 */
package com.garnelix.android.video;

import android.graphics.Bitmap;
import android.util.Log;

import com.garnelix.android.helpers.EndOfVideoStreamNotification;
import com.garnelix.android.helpers.VideoStreamErrorNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

public class FFMPEG {
    static {
        // FFmpeg's own libraries are loaded before main.
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("swscale");
        System.loadLibrary("main");
    }

    private static final String TAG = FFMPEG.class.getSimpleName();

    private static final int VIDEO_FRAME_HEIGHT = 720;

    private static final int VIDEO_FRAME_WIDTH = 960;

    /**
     * Shared with the native side by native_start; the emitter also uses this same object as its
     * monitor.
     */
    public Bitmap videoFrame = Bitmap.createBitmap(VIDEO_FRAME_WIDTH,
            VIDEO_FRAME_HEIGHT, Bitmap.Config.RGB_565);

    private Thread videoFrameEmmiter;

    private String url;

    private boolean mjpeg = false;

    private final VideoFrameListener videoFrameListener;

    private final boolean live;

    public FFMPEG(VideoFrameListener videoFrameListener, boolean live) {
        this.videoFrameListener = videoFrameListener;
        this.live = live;
    }

    public void eofCallback() {
        com.garnelix.dvs.mineralbasin.EventBus.publish(EndOfVideoStreamNotification.INSTANCE);
    }

    public void errorCallback(String msg) {
        Log.d(TAG, "Error: " + msg);
        com.garnelix.dvs.mineralbasin.EventBus.publish(VideoStreamErrorNotification.INSTANCE);
    }

    public void stop() {
        Log.d(TAG, "terminate");
        if (videoFrameEmmiter != null) {
            // The emitter is interrupted, and has ended, before the bitmap is recycled below.
            videoFrameEmmiter.interrupt();
            try {
                videoFrameEmmiter.join();
            } catch (InterruptedException e) {
                // stop goes on
            }
            videoFrameEmmiter = null;
        }
        native_stop();
        if (videoFrame != null) {
            videoFrame.recycle();
            videoFrame = null;
        }
    }

    public boolean start(String url) {
        long start = System.currentTimeMillis();
        this.url = url;
        // The stream format setting is read again on every start.
        mjpeg = SettingOrchestrator.getInstance().isUseMjpegVideoStream();
        boolean result = false;
        // Zero from native_start means success; only then is the emitter thread created, otherwise
        // start returns false and no thread runs.
        if (native_start(this, videoFrame) == 0) {
            videoFrameEmmiter = new VideoFrameEmmiter();
            videoFrameEmmiter.start();
            Log.d(TAG, "FFMPEG is intialized in "
                    + (System.currentTimeMillis() - start) + " (ms)");
            result = true;
        }
        return result;
    }

    private native int native_start(Object ffmpeg, Object videoFrame);

    private native void native_stop();

    private class VideoFrameEmmiter extends Thread {

        @Override
        public void run() {
            try {
                while (true) {
                    synchronized (videoFrame) {
                        // Blocks until the bitmap's monitor is notified, then draws outside the
                        // lock so the monitor is not held during rendering.
                        videoFrame.wait();
                    }
                    videoFrameListener.draw(videoFrame);
                }
            } catch (Exception e) {
                // interrupted by stop(); the loop simply ends
            }
        }
    }
}
