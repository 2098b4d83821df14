/*
 * Hosts the live tab and switches its content between two embedded child activities, the camera
 * list and the live video player, through the LocalActivityManager. Only one child is kept at a
 * time, and the shared AppState.viewMode records which one is active (0 for the list, 1 for the
 * player). At creation it reports a device description to ClientInfoReporter. Session, status and
 * player events are subscribed while the activity is started and handled on the UI thread. The
 * back key is mapped to leaving the video or logging out, depending on the mode.
 */
package com.garnelix.android;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.alert.core.EventBus;
import com.garnelix.alert.core.events.SessionEvent;
import com.garnelix.alert.core.events.SessionEventListener;
import com.garnelix.alert.core.events.StatusEvent;
import com.garnelix.alert.core.events.StatusListener;
import com.garnelix.alert.core.model.ClientInfo;
import com.garnelix.alert.core.model.ClientInfoReporter;
import com.garnelix.android.helpers.AppState;
import com.garnelix.android.helpers.DeviceInfo;
import com.garnelix.android.helpers.PlayerEvent;
import com.garnelix.android.helpers.PlayerEventListener;

/**
 * Monitors the Live Tab for important events
 */
public class LiveTabManager extends BaseActivity implements SessionEventListener, StatusListener, PlayerEventListener {
    private View cameraListView;
	private View playerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other screens use this context; the live player's replay dialog in CopyOfVideoPlayerBase
        // is attached to it.
        AppState.liveContext = this;
        try {
            ClientInfo clientInfo = new ClientInfo();
            new DeviceInfo(this);
            clientInfo.deviceId = DeviceInfo.getDeviceId();
            clientInfo.platform = "Android";
            // This gives the API level with the build display string, for example "10 (XYZ123)".
            clientInfo.osVersion = Build.VERSION.SDK_INT+" ("+Build.DISPLAY+")";
            StringBuffer sb = new StringBuffer();
            sb.append(Build.MANUFACTURER+" ");
            sb.append(Build.MODEL+" ");
            sb.append(Build.PRODUCT+" ");
            sb.append( " (dev="+Build.DEVICE);
            sb.append(", brand="+Build.BRAND);
            // Build.HARDWARE exists only above ECLAIR_MR1, so it is read only on those levels. The
            // result looks like "MANUF MODEL PROD  (dev=d, brand=b, hw=h)".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                sb.append( ", hw="+Build.HARDWARE+")" );
            }
            clientInfo.deviceDescription = sb.toString();
            ClientInfoReporter.getInstance().report(clientInfo);
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            System.out.println("Error reporting client info; skipping");
        }
    }

    private void registerListeners() {
        EventBus.subscribe(SessionEvent.class, this);
		EventBus.subscribe(PlayerEvent.class, this);
        EventBus.subscribe(StatusEvent.class, this);
    }

    /**
     * Select the cameralist view including an intent. As soon as the view is set and 
     * cameralist is selected set the [isLoggedIn] flag to true.
     */
    public final void showCameraList() {
        DialogHelper.dismissDialog();
        // This flag comes from BaseActivity; it is true while the camera list is shown and false
        // while the player is shown.
        isLoggedIn = true;
		MainMenuTabs.showTabs();
        if (playerView != null) {
            getLocalActivityManager().destroyActivity("VideoPlayerLive", false);
            playerView = null;
        }
        // The list's view is created once and kept. Later calls only reset the mode, until
        // clearViews or showVideoPlayer destroys the list.
        if (cameraListView == null) {
            cameraListView = getLocalActivityManager()
                    .startActivity("CameraListView", new Intent(this, CameraListView.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            setContentView(cameraListView);
        }
        AppState.viewMode = 0;
    }

    @Override
    public final void onSessionEvent(SessionEvent notification) {
		runOnUiThread(new LiveSessionEventTask(this, notification));
    }

    @Override
    public final void onStatus(StatusEvent notification) {
        runOnUiThread(new LiveStatusTask(this, notification));
    }

    @Override
    public final void onPlayerEvent(PlayerEvent notification) {
        // MainMenuTabs publishes type 4 when the playback tab is selected, so leaving this tab
        // stops the live video.
        if (notification.type == 4) {
            runOnUiThread(new StopLiveVideoTask(this));
        }
    }


    /**
     * Select the video player view including an intent. Hides the tabs in landscape view.
     */
    public final void showVideoPlayer() {
    	DialogHelper.dismissDialog();
    	isLoggedIn = false;
        if (cameraListView != null) {
            getLocalActivityManager().destroyActivity("CameraListView", false);
            cameraListView = null;
        }
        AppState.viewMode = 1;
        
        // The player view is only created while the live tab is selected
        if(AppState.currentTab == 0 && playerView == null){
	        playerView = getLocalActivityManager().startActivity("VideoPlayerLive", 
	        		new Intent(this, VideoPlayerLive.class)
	                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();      
	        setContentView(playerView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        
        // A rotation of 90 or 270 means landscape, where the tab bar is hidden so the video can
        // use the full screen.
        if ((getScreenRotation() == Surface.ROTATION_270)|| (getScreenRotation() == Surface.ROTATION_90)){
			MainMenuTabs.hideTabs();
		}
    }

    /**
     * Finishing children does not finish this activity.
     */
    @Override
    public void finishFromChild(Activity child) {
    }

    public final void clearViews() {
        DialogHelper.dismissDialog();
        LocalActivityManager lm = getLocalActivityManager();
        // Each child is hidden, destroyed and its reference set to null, so the next
        // showCameraList or showVideoPlayer builds it again from scratch.
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
            lm.destroyActivity("VideoPlayerLive", false);
            playerView = null;
        }
        if (cameraListView != null) {
            cameraListView.setVisibility(View.GONE);
            lm.destroyActivity("CameraListView", false);
            cameraListView = null;
        }
    }

    /**
     * Handle the Login/Logout process
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In the player (mode 1), back publishes a stop event that CopyOfVideoPlayerBase
            // handles by stopping playback. From the list or login mode it logs out. In other
            // modes the key goes to the superclass.
            if (AppState.viewMode == 1) {
                // exit video
               EventBus.publish(new PlayerEvent(1, AppState.viewMode));
                return true;
            } else if (AppState.viewMode == 0 || AppState.viewMode == 2) {
                // log out
                EventBus.publish(new SessionEvent(7));
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU &&  AppState.viewMode == 1) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
    protected void onResume() {
        // Listeners are registered in both onStart and onResume. Whether a second registration is
        // ignored depends on EventBus.
        registerListeners();
        super.onResume();
    }

    @Override
    protected void onStart() {
        registerListeners();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Dropping all subscriptions on stop means events published while the tab is in the
        // background are not handled here.
        EventBus.unsubscribe(this);
        super.onStop();
    }
}
