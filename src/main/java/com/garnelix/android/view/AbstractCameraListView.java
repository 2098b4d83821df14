/*
 * Base screen that lists the current site's cameras. Subclasses decide what a tap does and which
 * context hosts the actions dialog. onCreate registers three refresh sources and onDestroy
 * unregisters them: a preference listener for site switches, a content observer on the camera
 * provider and one on the snapshot provider. A tap or long press on an offline camera only shows a
 * toast. A long press on an online camera with an SD card error opens a lazily built actions
 * dialog, which is dismissed on pause.
 */
package com.garnelix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garnelix.android.ApplicationPreferences;
import com.garnelix.android.R;
import com.garnelix.android.db.contentprovider.CameraContentProvider;
import com.garnelix.android.db.contentprovider.SnapshotContentProvider;
import com.garnelix.android.formatting.SdCardFromattingManager;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.view.dialog.CameraActionsDialog;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.util.Collections;
import java.util.List;

public abstract class AbstractCameraListView extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = AbstractCameraListView.class.getSimpleName();

    // Lists
    protected CameraListAdapter adapter = null;
    protected ListView list;
    /**
     * The listener and observers are held in fields so that the same instances can be unregistered
     * in onDestroy. SharedPreferences keeps its listeners only weakly, so this reference also
     * keeps the site listener alive.
     */
    private ChangeSiteListener changeSiteListener = new ChangeSiteListener();
    private ContentObserver cameraContentObserver = new CameraContentObserver();
    private ContentObserver snapshotContentObserver = new SnapshotContentObserver();

    /**
     * This stays null until the first long press on a camera with an SD card error.
     */
    private CameraActionsDialog cameraActionsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the list with cameras
        setContentView(R.layout.cameralistmain);

        // Looks up the ListView
        list = (ListView) findViewById(R.id.cameraListMain);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        // Creates an adapter from the current site's cameras
        adapter = new CameraListAdapter(this, Utils.getCurrentSiteCameras());
        // Attaches the adapter to the list
        list.setAdapter(adapter);

        ApplicationPreferences.getInstance().getSharedPreferences().registerOnSharedPreferenceChangeListener(changeSiteListener);
        // Passing true also delivers changes for URIs below the camera and snapshot URIs.
        getContentResolver().registerContentObserver(CameraContentProvider.CAMERAS_URI, true, cameraContentObserver);
        getContentResolver().registerContentObserver(SnapshotContentProvider.SNAPSHOT_URI, true, snapshotContentObserver);
    }

    @Override
    protected void onDestroy() {
        ApplicationPreferences.getInstance().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(changeSiteListener);
        getContentResolver().unregisterContentObserver(snapshotContentObserver);
        getContentResolver().unregisterContentObserver(cameraContentObserver);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AndroidUtils.safeDismiss(cameraActionsDialog);
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        Camera cam = this.adapter.getCamera(position);
        // Offline cameras never reach the subclass's onClick.
        if (!cam.isOnline) {
            Toast.makeText(this, getString(R.string.dialog_camera_is_offline),
                    Toast.LENGTH_SHORT).show();
        } else {
            onClick(cam);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView adapter, View view, int position, long id) {
        // Returning false tells the list that the long press was not consumed, which happens for
        // offline cameras.
        boolean result = false;

        final Camera cam = this.adapter.getCamera(position);
        if (!cam.isOnline) {
            Toast.makeText(this, getString(R.string.dialog_camera_is_offline),
                    Toast.LENGTH_SHORT).show();
        } else {
            onLongClick(cam);
            result = true;
        }

        return result;
    }

    protected void onLongClick(Camera camera) {
        // Only cameras that report an SD card error get the actions dialog; other long presses are
        // still reported as consumed.
        if (camera.sdCardError) {
            Log.d(TAG, "onLongClick(" + camera.name + ")");
            getCameraActionsDialog().setCamera(camera);
            getCameraActionsDialog().show();
        } else {
            Log.d(TAG, "onLongClick() - camera doesn't contain SD card errors, nothing to do.");
        }
    }

    protected abstract void onClick(Camera camera);

    protected abstract Context getActivityContext();

    /**
     * Builds the dialog on first use. The cast requires getActivityContext to return an Activity,
     * or a ClassCastException follows.
     */
    private synchronized CameraActionsDialog getCameraActionsDialog() {
        if (cameraActionsDialog == null) {
            cameraActionsDialog = new CameraActionsDialog((Activity) getActivityContext());
        }
        return cameraActionsDialog;
    }

    /**
     * Reads the site's cameras from the camera manager, replaces the adapter's rows and redraws
     * them. It returns the list so the camera observer can pass the same data on.
     */
    private List<Camera> reloadCameras(String siteId) {
        List<Camera> cameras = ManagerFacade.getInstance().getCameraManager().get(siteId);
        adapter.updateCameraList(cameras);
        adapter.notifyDataSetChanged();
        return cameras;
    }

    private class ChangeSiteListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the "last.site.id" key triggers a reload; the new id is read from
            // SettingOrchestrator, not from the changed preferences.
            if ("last.site.id".equals(key)) {
                final String siteId = SettingOrchestrator.getInstance().getSiteId();
                reloadCameras(siteId);
            }
        }
    }

    private class CameraContentObserver extends ContentObserver {
        public CameraContentObserver() {
            // onChange is delivered through this Handler, which is bound to the thread that
            // constructs the activity, so the adapter is updated on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            final String siteId = SettingOrchestrator.getInstance().getSiteId();
            // With a blank site id the list is not reloaded, and the formatting manager receives
            // an empty camera list.
            List<Camera> cameras = Collections.emptyList();
            if (!Utils.isBlank(siteId)) {
                cameras = reloadCameras(siteId);
            }
            SdCardFromattingManager.getInstance().update(cameras);
        }
    }

    private class SnapshotContentObserver extends ContentObserver {
        public SnapshotContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A snapshot change leaves the camera rows as they are, so a redraw is enough for
            // getView to pick up new snapshot statuses.
            adapter.notifyDataSetChanged();
        }
    }
}
