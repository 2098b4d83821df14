/*
 * Hosts the playback tab as an activity group that swaps three embedded child activities: a camera
 * list, a clip list and a video player. It records which one is showing in AppState.currentView as
 * 0, 4 or 5. Each show method destroys the other two children through the LocalActivityManager
 * before it starts its own, and closeAllViews destroys all of them. Handlers for clip info, clip
 * load errors, alerts, playback state and player events receive NotificationCenter posts and hand
 * any UI work to the UI thread through small task objects. Observers are registered on start and
 * resume and removed on stop.
 */
package com.garnelix.android;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garnelix.android.helpers.AppState;
import com.garnelix.android.helpers.CameraListShownNotification;
import com.garnelix.android.helpers.PlayerEventListener;
import com.garnelix.android.helpers.PlayerEventNotification;
import com.garnelix.shared.core.NotificationCenter;
import com.garnelix.shared.core.model.ClipManager;
import com.garnelix.shared.core.notifications.AlertListener;
import com.garnelix.shared.core.notifications.AlertNotification;
import com.garnelix.shared.core.notifications.ClipInfoListener;
import com.garnelix.shared.core.notifications.ClipInfoNotification;
import com.garnelix.shared.core.notifications.ClipListNotification;
import com.garnelix.shared.core.notifications.ClipLoadErrorListener;
import com.garnelix.shared.core.notifications.ClipLoadErrorNotification;
import com.garnelix.shared.core.notifications.PlaybackStateListener;
import com.garnelix.shared.core.notifications.PlaybackStateNotification;

public class PlaybackTabManager extends BaseActivity implements PlaybackStateListener, AlertListener,
        ClipLoadErrorListener, ClipInfoListener, PlayerEventListener {
    private static final String TAG = PlaybackTabManager.class.getSimpleName();
    /**
     * Decor views of the embedded child activities. Null means that child is not running, and the
     * show methods test these fields to decide whether to destroy a child or start one.
     */
    private View playbackView;
    private View cameraListView;
    private View clipListView;

    /**
     * Subscribes to the five notification types this class handles. It is called from both onStart
     * and onResume, and onStop undoes it.
     */
    private void registerObservers() {
        NotificationCenter.addObserver(PlaybackStateNotification.class, this);
        NotificationCenter.addObserver(ClipInfoNotification.class, this);
        NotificationCenter.addObserver(ClipLoadErrorNotification.class, this);
        NotificationCenter.addObserver(AlertNotification.class, this);
        NotificationCenter.addObserver(PlayerEventNotification.class, this);
    }

    /**
     * Switches to the video player. It tears down the camera and clip lists and sets view code 5.
     * It starts VideoPlayerPlayback only when AppState.playbackMode is 1 and no player is running,
     * so a second call keeps the existing player.
     */
    final void showPlayback() {
        this.isLoggedIn = false;
        LocalActivityManager localActivityManager = getLocalActivityManager();
        if (this.cameraListView != null) {
            localActivityManager.destroyActivity("CameraListView", false);
            this.cameraListView = null;
        }
        if (this.clipListView != null) {
            localActivityManager.destroyActivity("ClipListView", false);
            this.clipListView = null;
        }
        AppState.currentView = 5;
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (AppState.playbackMode == 1 && this.playbackView == null) {
            this.playbackView = getLocalActivityManager().startActivity("VideoPlayerPlayback", new Intent(this, VideoPlayerPlayback.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            setContentView(this.playbackView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Tabs are hidden only in the two landscape rotations. In any other rotation they stay as
        // they were.
        if (getScreenRotation() == Surface.ROTATION_270 || getScreenRotation() == Surface.ROTATION_90) {
            MainMenuTabs.hideTabs();
        }
    }

    public void finishFromChild(Activity activity) {
    }

    @Override
    public final void onAlertRequested(AlertNotification notification) {
        // Handlers run on whatever thread posts the notification, so the alert is shown through
        // runOnUiThread.
        runOnUiThread(new ShowAlertTask(this, notification));
    }

    @Override
    public final void onClipInfoLoaded(ClipInfoNotification notification) {
        // Stores the clip's URL as the current camera's stream URL, and its thumbnail in AppState,
        // before the UI task runs. VideoPlayerBase.startPlayback reads the stream URL from there.
        AppState.currentCamera.streamUrl = notification.clip.url;
        AppState.clipThumbnail = notification.clip.thumbnail;
        runOnUiThread(new ClipInfoLoadedTask(this));
    }

    @Override
    public final void onClipLoadFailed(ClipLoadErrorNotification notification) {
        // Turns a load failure into an AlertNotification, which this class also observes through
        // onAlertRequested while registered. When support info is present it is added to the
        // title: supportInfo "X" gives "Error loading clip. Support info: X".
        NotificationCenter.post(new AlertNotification(notification.supportInfo != null ? "Error loading clip. Support info: " + notification.supportInfo : "Error loading clip", "There was a problem loading the clip. Please try again"));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Publishes this instance in AppState, for example for VideoPlayerPlayback, which passes
        // it to TaskTimer.schedule.
        AppState.playbackTabManager = this;
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackStateNotification notification) {
        // Only states 5 and 6 are acted on. VideoPlayerPlayback posts 6 when the user closed the
        // player and 5 otherwise.
        if (notification.state == 5) {
            runOnUiThread(new PlaybackStoppedTask(this));
        } else if (notification.state == 6) {
            runOnUiThread(new PlaybackFinishedTask(this));
        }
    }

    /**
     * Switches to the clip list (view code 4). It shows the tabs, tears down the player and the
     * camera list, and starts ClipListView if needed. If clips are not cached, it asks ClipManager
     * to load them and arms a timeout task. If they are cached, it reposts them as a
     * ClipListNotification with refreshed set to false.
     */
    final void showClipList() {
        AppState.playbackTabManager = this;
        this.isLoggedIn = false;
        MainMenuTabs.showTabs();
        LocalActivityManager localActivityManager = getLocalActivityManager();
        if (this.playbackView != null) {
            localActivityManager.destroyActivity("VideoPlayerPlayback", false);
            this.playbackView = null;
        }
        if (this.cameraListView != null) {
            localActivityManager.destroyActivity("CameraListView", false);
            this.cameraListView = null;
        }
        if (this.clipListView == null) {
            // A failure to start the clip list is only printed. The method still goes on to load
            // or repost the clips.
            try {
                this.clipListView = getLocalActivityManager().startActivity("ClipListView", new Intent(this, ClipListView.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
                setContentView(this.clipListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!AppState.clipsCached) {
            ClipManager.getInstance().loadClips(AppState.currentCamera);
            // Arms ClipListTimeoutTask for the clip load. Pressing Back in the clip list cancels
            // it through TaskTimer.cancel.
            TaskTimer.schedule(6, this, new ClipListTimeoutTask(this, (byte) 0));
        } else {
            try {
                ClipListNotification clipList = new ClipListNotification();
                clipList.clips = ClipManager.getInstance().getClips();
                clipList.refreshed = false;
                clipList.camera = AppState.currentCamera;
                NotificationCenter.post(clipList);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // With code 4, onKeyDown sends Back to the camera list and leaves the Menu key unhandled.
        AppState.currentView = 4;
    }

    /**
     * Switches to the camera list (view code 0). It posts CameraListShownNotification before
     * tearing down the player and the clip list, and starts CameraListView only if it is not
     * already running.
     */
    public final void showCameraList() {
        AppState.playbackTabManager = this;
        this.isLoggedIn = true;
        MainMenuTabs.showTabs();
        NotificationCenter.post(new CameraListShownNotification());
        LocalActivityManager localActivityManager = getLocalActivityManager();
        if (this.playbackView != null) {
            localActivityManager.destroyActivity("VideoPlayerPlayback", false);
            this.playbackView = null;
        }
        if (this.clipListView != null) {
            localActivityManager.destroyActivity("ClipListView", false);
            this.clipListView = null;
        }
        if (this.cameraListView == null) {
            this.cameraListView = getLocalActivityManager().startActivity("CameraListView", new Intent(this, CameraListView.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            setContentView(this.cameraListView);
        }
        AppState.currentView = 0;
    }

    /**
     * Cancels any pending TaskTimer task and destroys every running child, hiding each decor view
     * first. Afterwards all three fields are null, so the next show method starts its child again.
     */
    public final void closeAllViews() {
        TaskTimer.cancel();
        LocalActivityManager localActivityManager = getLocalActivityManager();
        if (this.clipListView != null) {
            this.clipListView.setVisibility(View.GONE);
            localActivityManager.destroyActivity("ClipListView", false);
            this.clipListView = null;
        }
        if (this.cameraListView != null) {
            this.cameraListView.setVisibility(View.GONE);
            localActivityManager.destroyActivity("CameraListView", false);
            this.cameraListView = null;
        }
        if (this.playbackView != null) {
            this.playbackView.setVisibility(View.GONE);
            localActivityManager.destroyActivity("VideoPlayerPlayback", false);
            this.playbackView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back key leaves the current view; the menu key is ignored during playback and in the clip list
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In the player, Back posts a type 1 player event, which VideoPlayerBase handles by
            // stopping the stream and clearing its URL.
            if (AppState.currentView == 5) {
                NotificationCenter.post(new PlayerEventNotification(1, AppState.currentView));
                return true;
            } else if (AppState.currentView == 0 || AppState.currentView == 2) {
                NotificationCenter.post(new PlaybackStateNotification(7));
                return true;
            } else if (AppState.currentView == 4) {
                AppState.clipsCached = false;
                TaskTimer.cancel();
                NotificationCenter.post(new PlayerEventNotification(1, AppState.currentView));
                showCameraList();
                return true;
            }
        } else if ((keyCode == KeyEvent.KEYCODE_MENU && AppState.currentView == 5) || (AppState.currentView == 4 && keyCode == KeyEvent.KEYCODE_MENU)) {
            return false;
        }
        // Other keys, and Back in any other view, go to the base class.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        registerObservers();
        super.onResume();
    }

    @Override
    protected void onStart() {
        registerObservers();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unsubscribes this instance from NotificationCenter until the next onStart.
        NotificationCenter.removeObserver(this);
        super.onStop();
    }

    @Override
    public final void onPlayerEvent(PlayerEventNotification notification) {
        // Only type 3 is handled here. Type 1 is handled by the player activities.
        if (notification.type == 3) {
            runOnUiThread(new PlayerEventTask(this));
        }
    }
}
