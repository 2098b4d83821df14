/*
 * Clip player built on VideoPlayerBase. It shows the selected clip's thumbnail until frames
 * arrive, opens PlaybackControlsDialog when the surface is tapped, and schedules PlaybackTimerTask
 * against AppState.playbackTabManager. Clip URLs are handled on the UI thread by
 * ClipUrlLoadedTask. After a type 1 player event it reports state 6 if the user closed the player
 * and 5 otherwise, which PlaybackTabManager maps to PlaybackFinishedTask and PlaybackStoppedTask.
 */
package com.garnelix.android;

import android.os.Bundle;
import android.view.View;

import com.garnelix.android.helpers.AppState;
import com.garnelix.android.helpers.PlayerEventNotification;
import com.garnelix.android.helpers.StreamEndedListener;
import com.garnelix.android.helpers.StreamEndedNotification;
import com.garnelix.shared.core.NotificationCenter;
import com.garnelix.shared.core.model.ClipManager;
import com.garnelix.shared.core.notifications.ClipUrlListener;
import com.garnelix.shared.core.notifications.ClipUrlNotification;
import com.garnelix.shared.core.notifications.PlaybackStateNotification;

public class VideoPlayerPlayback extends VideoPlayerBase implements View.OnClickListener, ClipUrlListener,
        StreamEndedListener {
    static final String TAG = VideoPlayerPlayback.class.getSimpleName();
    PlaybackControlsDialog controlsDialog;

    @Override
    public void onClick(View view) {
        new PlaybackControlsDialog(this, true).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NotificationCenter.addObserver(ClipUrlNotification.class, this);
        NotificationCenter.addObserver(StreamEndedNotification.class, this);
        // With no selected clip, no static image is set and the surface stays black until the
        // first frame.
        if (ClipManager.getInstance().hasSelectedClip()) {
            setStaticImage(ClipManager.getInstance().getSelectedClip().thumbnail);
        }
        this.surfaceView.setOnClickListener(this);
        TaskTimer.schedule(1, AppState.playbackTabManager, new PlaybackTimerTask(this, (byte) 0));
    }

    @Override
    public final void onClipUrlLoaded(ClipUrlNotification notification) {
        runOnUiThread(new ClipUrlLoadedTask(this, notification));
    }

    @Override
    public final void onPlayerEvent(PlayerEventNotification notification) {
        super.onPlayerEvent(notification);
        if (notification.type == 1) {
            if (notification.closedByUser) {
                NotificationCenter.post(new PlaybackStateNotification(6));
            } else {
                NotificationCenter.post(new PlaybackStateNotification(5));
            }
        }
    }

    @Override
    public final void onStreamEnded() {
        // When the stream ends without an abort, the controls dialog is shown, unless one is
        // already referenced.
        if (this.controlsDialog == null && !hasAborted()) {
            runOnUiThread(new ShowControlsDialogTask(this));
        }
    }
}
