/*
 * Alerts tab activity with two lists, the cameras of the current site and the alert recipients,
 * plus an all-alerts checkbox and an add-recipient button. onCreate fills both lists and registers
 * content observers on the camera and recipient URIs and a shared-preference listener; onDestroy
 * unregisters them. The observers reload a list whenever their URI reports a change. Both lists
 * share one item-click handler that uses the row tag to open either the schedule dialog or the
 * recipient dialog. onPause closes any dialog that is still open.
 */
package com.garnelix.android.view.alerts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.garnelix.android.Alert;
import com.garnelix.android.ApplicationPreferences;
import com.garnelix.android.R;
import com.garnelix.android.db.contentprovider.CameraContentProvider;
import com.garnelix.android.db.contentprovider.RecipientContentProvider;
import com.garnelix.android.view.BaseActivity;
import com.garnelix.android.view.CameraAdapterAlerts;
import com.garnelix.android.view.dialog.Dialogs;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Recipient;
import com.garnelix.dvs.mineralbasin.entities.Schedule;
import com.garnelix.dvs.mineralbasin.entities.Site;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.services.SiteService;

import java.util.List;

public class AlertsTabView extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

    private static final String TAG = AlertsTabView.class.getSimpleName();
    private ScrollView rootView;
    private View alertsView;
    private CameraContentObserver cameraContentObserver = new CameraContentObserver();
    private RecipientContentObserver recipientContentObserver = new RecipientContentObserver();
    private ChangePreferenceListener settingsListener = new ChangePreferenceListener();

    private AlertSchedulesDialog alertSchedulesDialog;
    private AlertRecipientDialog alertRecipientDialog;

	ListView cameraList;
	CameraAdapterAlerts cameraAdapter;
	ListView recepientList;
	AlertRecipientAdapter recepientAdapter;
	private Button addRecip;
    private CheckBox allAlerts;


    /**
     * The add button is hidden once the recipient count reaches this limit.
     */
    private static final int MAX_NUMBER_OF_ALERT_RECEPIENTS = 5;

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Alert.ALERTS_TAB_CTX = this;
		setContentView(R.layout.alertsview);

        rootView = (ScrollView) findViewById(R.id.alertsTopScroll);
        alertsView = findViewById(R.id.camera_alerts_layout);

	    cameraList = (ListView) findViewById(R.id.cameraListAlerts);
        cameraList.setOnItemClickListener(this);
		recepientList = (ListView) findViewById(R.id.recipientListAlerts);
		recepientList.setOnItemClickListener(this);
		// Lets focusable views inside recipient rows take focus.
		recepientList.setItemsCanFocus(true);
		addRecip = (Button) findViewById(R.id.addRecipient);
		addRecip.setOnClickListener(this);

        allAlerts = (CheckBox)findViewById(R.id.allAlerts);
        allAlerts.setOnClickListener(this);
        allAlerts.setChecked(SettingOrchestrator.getInstance().isAllAlertsEnabled());

        List<Camera> cameras = Utils.getCurrentSiteCameras();
        cameraAdapter = new CameraAdapterAlerts(this);
        cameraList.setAdapter(cameraAdapter);
        refresh(cameraAdapter, cameras);

        List<Recipient> recepients = ManagerFacade.getInstance().getRecipientManager().getAll();
        recepientAdapter = new AlertRecipientAdapter(this);
        recepientList.setAdapter(recepientAdapter);
		refresh(recepientAdapter, recepients);

        getContentResolver().registerContentObserver(CameraContentProvider.CAMERAS_URI, true, cameraContentObserver);
        getContentResolver().registerContentObserver(RecipientContentProvider.RECIPIENTS_URI, true, recipientContentObserver);
        ApplicationPreferences.getInstance().getSharedPreferences().registerOnSharedPreferenceChangeListener(settingsListener);

        // Hides the camera section, the same view as alertsView, while all alerts are off.
        if ( !SettingOrchestrator.getInstance().isAllAlertsEnabled() ) {
            findViewById(R.id.camera_alerts_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scrolls back to the top each time the tab becomes visible.
        rootView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
	protected void onDestroy() {
        // Undoes every registration made in onCreate; without this the observers and the listener
        // would keep referring to a destroyed activity.
        ApplicationPreferences.getInstance().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(settingsListener);
		getContentResolver().unregisterContentObserver(cameraContentObserver);
        getContentResolver().unregisterContentObserver(recipientContentObserver);
		super.onDestroy();
	}

    @Override
    protected void onPause() {
        // Both dialogs were created with this activity as their context, so they are closed before
        // it pauses.
        if (alertSchedulesDialog != null) {
            alertSchedulesDialog.dismiss();
        }

        if (alertRecipientDialog != null) {
            alertRecipientDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Gives the list a fixed height of twice the row dimension per row, so all rows show inside
     * the enclosing ScrollView. For example, with a 40px dimension and 3 rows the height is 3 × 80
     * = 240px.
     */
    private void setHeight(ListView list, int numberOfRows) {
		int rowHeight = getResources().getDimensionPixelSize(R.dimen.alerts_view_row_height) * 2;
		int totalHeight = numberOfRows * rowHeight;
		
		ViewGroup.LayoutParams params = list.getLayoutParams();
		params.height = totalHeight;
		list.setLayoutParams(params);
		list.requestLayout();
	}

    @Override
	public void onItemClick(AdapterView adapter, View v, int position, long id) {
        // Both lists report here; the tapped row's tag tells which list it came from. The
        // recipient tag literal matches AlertRecipientAdapter.TAG.
        if (CameraAdapterAlerts.TAG.equals(v.getTag())) {
            onScheduleClick(position);
        }

        if ("alert-recepient-adapter-tag".equals(v.getTag())) {
            Recipient alertRecipient = (Recipient)adapter.getItemAtPosition(position);
            alertRecipientDialog = new AlertRecipientDialog(this, alertRecipient);
            alertRecipientDialog.show();
        }
	}

    private void onScheduleClick(int position) {

        Camera camera = cameraAdapter.getCamera(position);
        // An offline camera's schedule cannot be changed: a toast is shown and no dialog opens.
        if ( !camera.isOnline ) {
            Log.e(TAG, "Couldn't change schedules - camera is offline");
            Dialogs.showToast(this, getString(R.string.camera_is_offline));
            return;
        }
        List<Schedule> schedules = ManagerFacade.getInstance().getScheduleManager().getAll();
        // The dialog needs loaded schedules and a non-null scheduleId, because it calls equals on
        // that id.
        if ( schedules.isEmpty() || camera.scheduleId == null) {
            Log.e(TAG, "Schedules haven't been loaded.");
            Dialogs.showToast(this, getString(R.string.schedules_loading_in_progress));
            return;
        }

        alertSchedulesDialog = new AlertSchedulesDialog(camera, this);
        alertSchedulesDialog.show();
    }

    @Override
	public void onClick(View v) {
		if (R.id.addRecipient == v.getId()) {
            alertRecipientDialog = new AlertRecipientDialog(this);
            alertRecipientDialog.show();
		} else if (R.id.allAlerts == v.getId()) {
            // The checkbox has already toggled when the click arrives, so isChecked is the new
            // state.
            boolean enable = allAlerts.isChecked();
            alertsView.setVisibility(enable ? View.VISIBLE : View.GONE);
            SiteService.getInstance().enableAllAlerts(enable);
            SettingOrchestrator.getInstance().enableAllAlerts(enable);
            // Only disabling rewrites every camera's schedule id and shows the site-name toast;
            // enabling leaves the schedules as they are.
            if ( !enable ) {
                ManagerFacade.getInstance().getCameraManager().updateAllScheduleIds("00000000-0000-0000-0000-000000000000");
                showDisableAlertsToast();
            }
		}
	}

    private void showDisableAlertsToast() {
        String id = SettingOrchestrator.getInstance().getSiteId();
        Site site = ManagerFacade.getInstance().getSiteManager().read(id);
        // No toast is shown if the current site id has no stored site.
        if (site != null) {
            String msg = getString(R.string.disable_all_alerts, site.name);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

	void addRecip() {
		Intent i = new Intent( this, AlertRecipientDialog.class );
		startActivity( i );
	}

	/**
	 * Replaces the camera list, notifies the list view and resizes it to the new row count.
	 */
	private void refresh(CameraAdapterAlerts adapter, List<Camera> cameras ) {
		adapter.updateCameraList(cameras);
		adapter.notifyDataSetChanged();
		setHeight(cameraList, cameras.size());
	}

	private void refresh(AlertRecipientAdapter adapter, List<Recipient> recipients ) {
		adapter.updateRecipientList(recipients);
		adapter.notifyDataSetChanged();
		// For example, 4 recipients leave the button visible, while 5 or more hide it.
		if ( recipients.size() >= MAX_NUMBER_OF_ALERT_RECEPIENTS ) {
			addRecip.setVisibility(View.GONE);
		} else {
			addRecip.setVisibility(View.VISIBLE);
		}
		setHeight(recepientList, recipients.size());
	}


	private class RecipientContentObserver extends ContentObserver {

        public RecipientContentObserver() {
            // The Handler binds to the looper of the thread that creates the activity, so onChange
            // runs on that thread and may update views.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            List<Recipient> recepients = ManagerFacade.getInstance().getRecipientManager().getAll();
            AlertsTabView.this.refresh(recepientAdapter, recepients);
        }
    }


    private class CameraContentObserver extends ContentObserver {

        public CameraContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            List<Camera> cameras = Utils.getCurrentSiteCameras();
            AlertsTabView.this.refresh(cameraAdapter, cameras);
        }
    }


    private class ChangePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Reacts only to a site switch: it re-reads the all-alerts flag for the checkbox and
            // the camera section and reloads the camera list. The recipient list is left
            // unchanged.
            boolean siteId = "last.site.id".equals(key);
            if ( siteId ) {
                boolean enabled = SettingOrchestrator.getInstance().isAllAlertsEnabled();
                alertsView.setVisibility(enabled ? View.VISIBLE : View.GONE);
                allAlerts.setChecked(enabled);
                List<Camera> cameras = Utils.getCurrentSiteCameras();
                refresh(cameraAdapter, cameras);
            }
        }
    }
}
