/*
 * Lists the current site's cameras and starts a live stream when an online camera is tapped.
 * Listeners are registered in onStart and onResume and removed in onStop. Camera refresh, online,
 * offline, motion and site events each queue a CameraListRefreshTask on the UI thread, while
 * camera updates are ignored. A tap stores the camera in AppGlobals.selectedCamera. In stream mode
 * 0 the tap shows a progress dialog and starts an mjpeg stream; in any other mode it posts an app
 * action instead.
 */
package com.garnelix.android;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnelix.android.helpers.AppGlobals;
import com.garnelix.sdk.core.NotificationCenter;
import com.garnelix.sdk.core.events.AppActionListener;
import com.garnelix.sdk.core.events.AppActionNotification;
import com.garnelix.sdk.core.events.CameraOfflineListener;
import com.garnelix.sdk.core.events.CameraOfflineNotification;
import com.garnelix.sdk.core.events.CameraOnlineListener;
import com.garnelix.sdk.core.events.CameraOnlineNotification;
import com.garnelix.sdk.core.events.CameraUpdateListener;
import com.garnelix.sdk.core.events.CameraUpdateNotification;
import com.garnelix.sdk.core.events.CamerasRefreshedListener;
import com.garnelix.sdk.core.events.CamerasRefreshedNotification;
import com.garnelix.sdk.core.events.MotionDetectedListener;
import com.garnelix.sdk.core.events.MotionDetectedNotification;
import com.garnelix.sdk.core.events.SiteUpdatedListener;
import com.garnelix.sdk.core.events.SiteUpdatedNotification;
import com.garnelix.sdk.core.managers.SiteManager;
import com.garnelix.sdk.core.managers.StreamManager;
import com.garnelix.sdk.core.model.Camera;

public class CameraListView extends BaseActivity implements AdapterView.OnItemClickListener, CameraUpdateListener,
        MotionDetectedListener, CameraOfflineListener, CameraOnlineListener, AppActionListener,
        CamerasRefreshedListener, SiteUpdatedListener {
    static String TAG = "CameraListView";
    ListView cameraList;
    CameraListAdapter adapter = null;
    Context context2;

    /**
     * Called from both onStart and onResume, while onStop removes this activity as a listener.
     */
    private void registerListeners() {
        NotificationCenter.addListener(CamerasRefreshedNotification.class, this);
        NotificationCenter.addListener(CameraUpdateNotification.class, this);
        NotificationCenter.addListener(CameraOnlineNotification.class, this);
        NotificationCenter.addListener(CameraOfflineNotification.class, this);
        NotificationCenter.addListener(MotionDetectedNotification.class, this);
        NotificationCenter.addListener(SiteUpdatedNotification.class, this);
        NotificationCenter.addListener(AppActionNotification.class, this);

    }

    private void refreshCameras() {
        runOnUiThread(new CameraListRefreshTask(this));
    }

    @Override
    public final void onSiteUpdated() {
        refreshCameras();
    }

    @Override
    public final void onCameraUpdate(CameraUpdateNotification notification) {

    }

    @Override
    public final void onMotionDetected(MotionDetectedNotification notification) {
        refreshCameras();
    }

    @Override
    public final void onCameraOffline(CameraOfflineNotification notification) {
        refreshCameras();
    }

    @Override
    public final void onCameraOnline(CameraOnlineNotification notification) {
        refreshCameras();
    }

    @Override
    public final void onCamerasRefreshed(CamerasRefreshedNotification notification) {
        // The notification's camera list replaces the current site's list before the refresh, so
        // the displayed list and the tap handler read the same data.
        SiteManager.getInstance().currentSite.cameras = notification.site.cameras;
        refreshCameras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameralistmain);
        cameraList = (ListView) findViewById(R.id.cameraListMain);
        cameraList.setOnItemClickListener(this);

        context2 = this;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The clicked position is used directly as an index into currentSite.cameras, so list rows
        // must line up with that list.
        Camera camera = (Camera) SiteManager.getInstance().currentSite.cameras.get(position);

        // make sure camera is online before playing
        if (camera.online) {
            AppGlobals.selectedCamera = camera;
            // Stream mode 0 plays here through mjpeg. Any other value is handed on as app action
            // 5.
            if (AppGlobals.streamMode == 0) {
                // The EndH264SessionTask goes with the progress dialog shown on
                // AppGlobals.liveContext, and the mjpeg stream is requested right after.
                EndH264SessionTask endH264SessionTask = new EndH264SessionTask(this, (byte) 0);
                DialogHelper.showProgress(1, AppGlobals.liveContext, endH264SessionTask);
                StreamManager.getInstance().startStream(AppGlobals.selectedCamera, "mjpeg");
            } else {
                NotificationCenter.post(new AppActionNotification(5));
            }
        } else {
            // An offline camera only produces a message, and selectedCamera keeps its previous
            // value.
            DialogHelper.showMessage(AppGlobals.liveContext, getString(R.string.dialog_camera_is_offline));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and posted as app action 7 rather than closing the screen.
            NotificationCenter.post(new AppActionNotification(7));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        registerListeners();
        // Any exception thrown here, including one from a null current site, is caught and
        // ignored, which leaves the list unrefreshed.
        try {
            super.onResume();
            if (SiteManager.getInstance().currentSite.cameras != null) {
                refreshCameras();
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onStart() {
        registerListeners();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unsubscribes while the screen is stopped; onStart registers again.
        NotificationCenter.removeListener(this);
        super.onStop();
    }
}
