/*
 * Shared base of the live and clip players. It pulls an MJPEG stream from
 * AppState.currentCamera.streamUrl through MjpegDownloader and paints frames onto a SurfaceView,
 * fitted and letterboxed in black. Creating the surface starts playback. Frame notifications
 * replace the held frame and are drawn on the UI thread by DrawFrameTask, while end of stream or
 * an aborted downloader posts StreamEndedNotification. A new URL restarts the stream, and a type 1
 * player event unsubscribes, aborts the download and clears the URL. Until frames arrive, a static
 * image set by a subclass is shown.
 */
package com.garnelix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garnelix.android.helpers.AppState;
import com.garnelix.android.helpers.MjpegDownloader;
import com.garnelix.android.helpers.PlayerEventListener;
import com.garnelix.android.helpers.PlayerEventNotification;
import com.garnelix.android.helpers.StreamEndedNotification;
import com.garnelix.android.video.decoder.FrameDecoder;
import com.garnelix.shared.core.NotificationCenter;
import com.garnelix.shared.core.media.JpegFrame;
import com.garnelix.shared.core.notifications.MjpegFrameListener;
import com.garnelix.shared.core.notifications.MjpegFrameNotification;
import com.garnelix.shared.core.notifications.NewUrlListener;
import com.garnelix.shared.core.notifications.NewUrlNotification;
import com.garnelix.shared.core.services.StreamService;

public abstract class VideoPlayerBase extends BaseActivity implements SurfaceHolder.Callback, MjpegFrameListener,
        NewUrlListener, PlayerEventListener {
    private static final String TAG = VideoPlayerBase.class.getSimpleName();
    protected SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Latest received frame. It is released before it is replaced, so only one frame is held at a
     * time.
     */
    private JpegFrame currentFrame;
    boolean playing;
    private MjpegDownloader mjpegDownloader;
    FrameDecoder frameDecoder;
    private Bitmap staticImage;

    public VideoPlayerBase() {
        this.mjpegDownloader = null;
        this.frameDecoder = new FrameDecoder();
        this.staticImage = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The subclass's static image is drawn first, before the first stream frame arrives.
        if (this.staticImage != null) {
            runOnUiThread(new DrawFrameTask(this, this.staticImage));
        }
        startPlayback();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    final void drawBitmap(Bitmap bitmap, SurfaceHolder surfaceHolder) {
        Canvas canvas = null;
        try {
            // lockCanvas can return null when the surface is not ready. Then nothing is drawn and
            // nothing is unlocked.
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                // Black fills the bars left by letterboxing.
                canvas.drawColor(Color.BLACK);
                int width = this.surfaceView.getWidth();
                int height = this.surfaceView.getHeight();
                float aspectRatio = ((float) bitmap.getWidth()) / bitmap.getHeight();
                int scaledHeight = (int) (width / aspectRatio);
                Rect rect;
                // Fit the bitmap into the surface, centred, keeping its aspect ratio
                if (scaledHeight > height) {
                    int scaledWidth = (int) (height * aspectRatio);
                    int left = (width - scaledWidth) / 2;
                    rect = new Rect(left, 0, scaledWidth + left, height);
                } else {
                    int top = (height - scaledHeight) / 2;
                    rect = new Rect(0, top, width, scaledHeight + top);
                }
                canvas.drawBitmap(bitmap, null, rect, null);
            }
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Clears the playing flag and always returns false.
     */
    static boolean access$300(VideoPlayerBase base) {
        base.playing = false;
        return false;
    }

    private void releaseFrame() {
        if (this.currentFrame != null) {
            this.currentFrame.release();
            this.currentFrame = null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.movieplayer);
        this.surfaceView = (SurfaceView) findViewById(R.id.surface);
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setKeepScreenOn(true);
        this.surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops StreamService and drops the held frame, then starts a new MjpegDownloader on the
     * current camera's stream URL. Callers that replace a running stream call stopPlayback first,
     * as onNewURLNotification does.
     */
    public final void startPlayback() {
        StreamService.getInstance();
        StreamService.stop();
        releaseFrame();
        this.playing = true;
        this.mjpegDownloader = new MjpegDownloader(AppState.currentCamera.streamUrl);
        this.mjpegDownloader.start();
    }

    @Override
    public void onPlayerEvent(PlayerEventNotification notification) {
        if (notification.type == 1) {
            // Type 1 unsubscribes first, so no further frames or URLs are handled. It then aborts
            // the stream and clears the stream URL.
            NotificationCenter.removeObserver(this);
            stopPlayback();
            AppState.currentCamera.streamUrl = null;
        }
    }

    @Override
    public final void onMJpegFrameNotification(MjpegFrameNotification notification) {
        // Frames with no camera, or for the current camera, are accepted. Frames for any other
        // camera are ignored.
        if (notification.camera == null || notification.camera.id == AppState.currentCamera.id) {
            // While the stream runs, notifications without a frame are skipped. If the downloader
            // has aborted or the stream has ended, the held frame is released and
            // StreamEndedNotification is posted.
            if (!this.mjpegDownloader.hasAborted() && !notification.endOfStream) {
                if (notification.frame != null) {
                    releaseFrame();
                    this.currentFrame = notification.frame;
                    runOnUiThread(new DrawFrameTask(this, this.currentFrame));
                }
            } else {
                releaseFrame();
                NotificationCenter.post(new StreamEndedNotification(notification.camera));
            }
        }
    }

    @Override
    public final void onNewURLNotification(NewUrlNotification notification) {
        // URL changes are ignored while view code 2 is current.
        if (AppState.currentView != 2) {
            AppState.currentCamera.streamUrl = notification.url;
            stopPlayback();
            startPlayback();
        }
    }

    /**
     * Decodes the bytes once and keeps the bitmap. A null argument keeps any earlier image.
     */
    protected final void setStaticImage(byte[] data) {
        if (data != null) {
            this.staticImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    protected final synchronized void stopPlayback() {
        // Nothing to abort before the surface has started a downloader.
        if (this.mjpegDownloader != null) {
            this.mjpegDownloader.abort();
        }
        NotificationCenter.clearPending(MjpegFrameNotification.class);
    }

    /**
     * Needs a downloader, so startPlayback must have run first.
     */
    protected final synchronized boolean hasAborted() {
        return this.mjpegDownloader.hasAborted();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // On resize, the surface is cleared to black. It is then redrawn from the held frame,
        // decoded again, or else from the static image.
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
            }
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
        Bitmap bitmap = this.currentFrame != null ? this.frameDecoder.decode(this.currentFrame) : this.staticImage;
        if (bitmap != null) {
            drawBitmap(bitmap, surfaceHolder);
        }
    }

    @Override
    protected void onStart() {
        NotificationCenter.addObserver(NewUrlNotification.class, this);
        NotificationCenter.addObserver(MjpegFrameNotification.class, this);
        NotificationCenter.addObserver(PlayerEventNotification.class, this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping posts the same type 1 player event that the Back key posts in the player view.
        NotificationCenter.post(new PlayerEventNotification(1, AppState.currentView));
    }
}
