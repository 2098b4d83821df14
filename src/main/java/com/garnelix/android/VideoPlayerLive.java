/*
 * Live-view player built on VideoPlayerBase. It stops the download when the live stream reports
 * STATE_STOPPED and runs LiveStreamStartedTask on the UI thread on STATE_STARTED. It shows the
 * camera snapshot until frames arrive and schedules LiveTimerTask against AppState.liveTabManager.
 * After a type 1 player event it also posts playback state 8.
 */
package com.garnelix.android;

import android.os.Bundle;

import com.garnelix.android.helpers.AppState;
import com.garnelix.android.helpers.PlayerEventNotification;
import com.garnelix.shared.core.NotificationCenter;
import com.garnelix.shared.core.notifications.LiveStreamListener;
import com.garnelix.shared.core.notifications.LiveStreamNotification;
import com.garnelix.shared.core.notifications.PlaybackStateNotification;

public class VideoPlayerLive extends VideoPlayerBase implements LiveStreamListener {
    static final String TAG = VideoPlayerLive.class.getSimpleName();

    @Override
    public final void onLiveStateNotification(LiveStreamNotification notification) {
        if (notification.state == LiveStreamNotification.STATE_STOPPED) {
            stopPlayback();
        }
        if (notification.state == LiveStreamNotification.STATE_STARTED) {
            runOnUiThread(new LiveStreamStartedTask(this));
        }
    }

    @Override
    public final void onPlayerEvent(PlayerEventNotification notification) {
        super.onPlayerEvent(notification);
        if (notification.type == 1) {
            NotificationCenter.post(new PlaybackStateNotification(8));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Live-stream updates are subscribed in onCreate, while the base class adds its observers
        // in onStart.
        NotificationCenter.addObserver(LiveStreamNotification.class, this);
        setStaticImage(AppState.currentCamera.snapshot);
        TaskTimer.schedule(1, AppState.liveTabManager, new LiveTimerTask(this, (byte) 0));
    }
}
