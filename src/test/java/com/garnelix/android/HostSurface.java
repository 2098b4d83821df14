package com.garnelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The surface a device gives a SurfaceView, which Robolectric does not make: hands itself to the
 * view's holder callbacks and counts the frames posted to it.
 */
public class HostSurface implements SurfaceHolder {
    private final Bitmap pixels = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
    public final AtomicInteger posted = new AtomicInteger();

    /** Creates the surface of the view, as the window does once the view is shown. */
    public static HostSurface attach(SurfaceView view) {
        HostSurface surface = new HostSurface();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface);
            callback.surfaceChanged(surface, PixelFormat.RGB_565, 480, 360);
        }
        return surface;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(pixels);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        posted.incrementAndGet();
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, 480, 360);
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
