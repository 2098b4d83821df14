/*
 * Shows the current site's cameras and alert recipients in two lists and keeps them current
 * through NotificationCenter events. onCreate wires the views, stores itself in
 * AppGlobals.alertsView, subscribes to recipient, camera, motion and site events, and requests the
 * recipient list. Each of these events queues an AlertsRefreshTask on the UI thread; motion events
 * do so only for the current site. The static refreshCameraList and refreshRecipientList take the
 * view as an argument, build or refill its adapters, and set each list's height to row count times
 * a fixed row height. Tapping a recipient opens AlertRecipientView as an edit by position; the add
 * button opens it as a new entry.
 */
package com.garnelix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.garnelix.android.helpers.AppGlobals;
import com.garnelix.sdk.core.NotificationCenter;
import com.garnelix.sdk.core.events.AlertRecipientsListener;
import com.garnelix.sdk.core.events.AlertRecipientsNotification;
import com.garnelix.sdk.core.events.AlertRecipientsRequest;
import com.garnelix.sdk.core.events.AppActionNotification;
import com.garnelix.sdk.core.events.CamerasRefreshedListener;
import com.garnelix.sdk.core.events.CamerasRefreshedNotification;
import com.garnelix.sdk.core.events.MotionDetectedListener;
import com.garnelix.sdk.core.events.MotionDetectedNotification;
import com.garnelix.sdk.core.events.SiteUpdatedListener;
import com.garnelix.sdk.core.events.SiteUpdatedNotification;
import com.garnelix.sdk.core.managers.SiteManager;

import java.util.List;

public class AlertsView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        MotionDetectedListener, CamerasRefreshedListener, SiteUpdatedListener, AlertRecipientsListener {
    ListView cameraListView;
    ListView recipientListView;
    CameraAlertListAdapter cameraAdapter;
    RecipientListAdapter recipientAdapter;
    Button addRecipientButton;

    // fills the camera list and sizes it so every row shows
    static void refreshCameraList(AlertsView view) {
        List cameras = SiteManager.getInstance().currentSite.cameras;
        // The adapter is created on the first call and reused afterwards. Later calls swap in the
        // current list and notify the adapter.
        if (view.cameraAdapter == null) {
            view.cameraAdapter = new CameraAlertListAdapter(view, cameras);
            view.cameraListView.setAdapter(view.cameraAdapter);
        } else {
            view.cameraAdapter.setItems(cameras);
            view.cameraAdapter.notifyDataSetChanged();
        }
        // For example, 3 cameras with a 60 px row dimension give a 180 px list. With no cameras
        // the list collapses to zero height.
        int height = cameras.size() * view.getResources().getDimensionPixelSize(R.dimen.cameraalert_row_height);
        ViewGroup.LayoutParams layoutParams = view.cameraListView.getLayoutParams();
        layoutParams.height = height;
        view.cameraListView.setLayoutParams(layoutParams);
        view.cameraListView.requestLayout();
    }

    // fills the recipient list, hides the add button once five recipients exist and sizes the list
    static void refreshRecipientList(AlertsView view) {
        List recipients = SiteManager.getInstance().currentSite.recipients;
        // A null recipients list leaves the adapter, the button visibility and the list height
        // untouched.
        if (recipients != null) {
            if (view.recipientAdapter == null) {
                view.recipientAdapter = new RecipientListAdapter(view, recipients);
                view.recipientListView.setAdapter(view.recipientAdapter);
            } else {
                view.recipientAdapter.setItems(recipients);
                view.recipientAdapter.notifyDataSetChanged();
            }
            if (recipients.size() >= 5) {
                // GONE also removes the button from the layout. Dropping below five recipients
                // makes it visible again.
                view.addRecipientButton.setVisibility(View.GONE);
            } else {
                view.addRecipientButton.setVisibility(View.VISIBLE);
            }
            // For example, 2 recipients with 48 px rows give a 96 px list.
            int height = recipients.size()
                    * view.getResources().getDimensionPixelSize(R.dimen.alert_recepient_row_height);
            ViewGroup.LayoutParams layoutParams = view.recipientListView.getLayoutParams();
            layoutParams.height = height;
            view.recipientListView.setLayoutParams(layoutParams);
            view.recipientListView.requestLayout();
        }
    }

    @Override
    public final void onSiteUpdated() {
        // Posting through runOnUiThread keeps the view updates on the UI thread, whichever thread
        // delivers the notification.
        runOnUiThread(new AlertsRefreshTask(this, (byte) 0));
    }

    @Override
    public final void onMotionDetected(MotionDetectedNotification notification) {
        // Motion on any other site is ignored. Site ids are compared with equals.
        if (notification.site.id.equals(SiteManager.getInstance().currentSite.id)) {
            runOnUiThread(new AlertsRefreshTask(this, (byte) 0));
        }
    }

    @Override
    public final void onCamerasRefreshed(CamerasRefreshedNotification cameraNotification) {
        runOnUiThread(new AlertsRefreshTask(this, (byte) 0));
    }

    @Override
    public final void onAlertRecipients(AlertRecipientsNotification siteNotification) {
        // The notification's recipient list replaces the current site's list before the refresh,
        // so refreshRecipientList reads the new data.
        SiteManager.getInstance().currentSite.recipients = siteNotification.site.recipients;
        runOnUiThread(new AlertsRefreshTask(this, (byte) 0));
    }

    @Override
    public void finish() {
        // Unsubscribes before finishing so NotificationCenter stops calling into a closed screen.
        NotificationCenter.removeListener(this);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.addRecipient:
            // No extras are set, so AlertRecipientView falls back to its "newrecip" default and
            // creates a new recipient.
            intent = new Intent(this, AlertRecipientView.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertsview);

        // notifications and stuff
        cameraListView = (ListView) findViewById(R.id.cameraListAlerts);
        recipientListView = (ListView) findViewById(R.id.recipientListAlerts);

        // opens the recipient editor when a recipient is pressed
        recipientListView.setOnItemClickListener(this);
        recipientListView.setItemsCanFocus(true);

        addRecipientButton = (Button) findViewById(R.id.addRecipient);
        addRecipientButton.setOnClickListener(this);

        // Publishes this instance globally so other code can reach the alerts screen.
        AppGlobals.alertsView = this;

        NotificationCenter.addListener(AlertRecipientsNotification.class, this);
        NotificationCenter.post(new AlertRecipientsRequest());
        NotificationCenter.addListener(CamerasRefreshedNotification.class, this);
        NotificationCenter.addListener(MotionDetectedNotification.class, this);
        NotificationCenter.addListener(SiteUpdatedNotification.class, this);
        NotificationCenter.post(new AlertRecipientsRequest());
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(this, AlertRecipientView.class);
        // The list position doubles as the index into currentSite.recipients, which the editor
        // uses to copy that entry and later update it.
        intent.putExtra("recipindex", position);
        intent.putExtra("newrecip", false);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here and turned into an AppActionNotification with code 7 instead
            // of closing the activity.
            NotificationCenter.post(new AppActionNotification(7));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
