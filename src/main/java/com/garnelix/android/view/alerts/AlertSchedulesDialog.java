/*
 * Lets the user pick the alert schedule for one camera. The constructor lists every schedule in a
 * single-choice list, with the camera's current schedule checked. Tapping a row stores its id in
 * selectedScheduleId and rechecks the visible rows. The button writes that id and a matching
 * alertsEnabled flag to the stored camera, pushes alerts and closes. Row binding and click
 * handling share selectedScheduleId.
 */
package com.garnelix.android.view.alerts;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.garnelix.android.R;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Schedule;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.services.SiteService;

import java.util.List;

public class AlertSchedulesDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context ctx;
    private Camera camera;
    private ListView list;
    /**
     * Starts at the camera's current schedule id; getView and updateListView call equals on it, so
     * it must not be null.
     */
    private String selectedScheduleId;
    private SchedulesRowAdapter adapter;

    private static final String TAG = AlertSchedulesDialog.class.getSimpleName();

    public AlertSchedulesDialog(Camera camera, Context ctx) {
        super(ctx, R.style.AlertDialog);
        this.ctx = ctx;
        this.camera = camera;

        selectedScheduleId = camera.scheduleId;

        setContentView(R.layout.alert_schedules_dialog);

        setTitle(R.string.alert_schedules);
        this.findViewById(R.id.button).setOnClickListener(this);

        list =(ListView) this.findViewById(R.id.list);
        list.setOnItemClickListener(this);

        List<Schedule> schedules = ManagerFacade.getInstance().getScheduleManager().getAll();
        adapter = new SchedulesRowAdapter(schedules);
        list.setAdapter(adapter);
    }

    @Override
	public void onClick(View view) {
        // Alerts count as enabled unless the chosen schedule is the always-off one, as judged by
        // Schedule.isAlwaysOff.
        boolean alertsEnabled = !Schedule.isAlwaysOff(selectedScheduleId);
        // Re-reads the camera by mac rather than saving the snapshot held here, so only scheduleId
        // and alertsEnabled change on the stored record.
        Camera c = ManagerFacade.getInstance().getCameraManager().read(camera.mac);
        if ( c == null ) {
            // If the camera is gone, the exception is thrown before dismiss, so nothing is saved.
            throw new IllegalStateException("can't find camera mac="+camera.mac);
        } else {
            c.scheduleId = selectedScheduleId;
            c.alertsEnabled = alertsEnabled;
            ManagerFacade.getInstance().getCameraManager().update(c);
            SiteService.getInstance().saveAlerts();
        }
        Log.d(TAG, "Update alerts schedule ["+camera+"]");
    	dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Schedule sch = adapter.getSchedule(position);
        selectedScheduleId = sch.id;
        updateListView(selectedScheduleId);
    }

    /**
     * Only rows currently on screen exist as child views; rows scrolled out of view get their
     * checked state from getView when they are bound again. Each row's tag holds its schedule id.
     */
    private void updateListView(String selectedScheduleId) {
        int size = list.getChildCount();
        for ( int i=0; i < size; i++) {
            CheckedTextView check =(CheckedTextView) list.getChildAt(i);
            if ( selectedScheduleId.equals(check.getTag())) {
                check.setChecked(true);
            } else {
                check.setChecked(false);
            }
        }
    }


    private class SchedulesRowAdapter extends ArrayAdapter<Schedule> {

        private List<Schedule> schedules;

        public SchedulesRowAdapter(List<Schedule> schedules) {
            // The superclass gets an array copy for display, while the list is kept for lookup by
            // position; both are in the same order.
            super(ctx, android.R.layout.simple_list_item_single_choice, schedules.toArray(new Schedule[0]));
            this.schedules = schedules;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
            Schedule schedule = schedules.get(position);
            view.setText(schedule.name);
            view.setTag(schedule.id);

            // The checked state is set on every bind because recycled views keep the state of the
            // row they last showed.
            if ( selectedScheduleId.equals(schedule.id)) {
                view.setChecked(true);
            } else {
                view.setChecked(false);
            }
            return view;

        }

        public Schedule getSchedule(int position) {
            return schedules.get(position);
        }
    }
}
