/*
 * List adapter that shows each camera's name and the name of its alert schedule, in a darker grey
 * when the camera is offline. It starts with an empty list until updateCameraList supplies one.
 * Each schedule name is looked up through the schedule manager every time a row is drawn, and
 * "..." is shown when no schedule or name is found.
 */
package com.garnelix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnelix.android.R;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Schedule;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.util.Collections;
import java.util.List;

public class CameraAdapterAlerts extends BaseAdapter {
    public static final String TAG = CameraAdapterAlerts.class.getSimpleName();
    /**
     * These fields are overwritten on each getView call and only hold the row drawn most recently.
     */
    Camera camera;
    TextView cameraName;
    TextView alertsSchedule;
    int index;
    private static final String UNDEFINED_SCHEDULE_NAME = "...";
    private List<Camera> cameraList = Collections.emptyList();

    private Context context;

    // Constructor
    public CameraAdapterAlerts(Context cntx) {
        // Capture the context
        context = cntx;
    }

    public void updateCameraList(List<Camera> newCameraList) {
        // The given list itself is kept and no redraw is requested here, so the caller must notify
        // the adapter for rows to change.
        cameraList = newCameraList;
    }

    public int getCount() {
        return cameraList.size();
    }

    public Object getItem(int position) {
        return cameraList.get(position);
    }

    public Camera getCamera(int position) {
        return cameraList.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, so an id names a different camera after the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        index = position;
        camera = cameraList.get(position);

        // Inflate XML if view is null
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cameraalertrow, null);
            // The tag is set only on freshly inflated rows.
            convertView.setTag(TAG);
        }

        // Get and assign camera name
        cameraName = (TextView) convertView.findViewById(R.id.camera_name);
        cameraName.setText(camera.name);
        // The color is reset to grey first because a recycled row may still carry dark grey from
        // an offline camera.
        cameraName.setTextColor(Color.GRAY);
        if (!camera.isOnline) {
            cameraName.setTextColor(Color.DKGRAY);
        }

        // Get and assign the alert schedule name
        alertsSchedule = (TextView) convertView.findViewById(R.id.schedule_name);
        alertsSchedule.setText(getScheduleName(camera.scheduleId));
        alertsSchedule.setTextColor(Color.GRAY);

        return convertView;
    }

    private String getScheduleName(String scheduleId) {
        Schedule schedule = ManagerFacade.getInstance().getScheduleManager().read(scheduleId);
        // A missing schedule and a schedule without a name both show the "..." placeholder.
        if (schedule == null || schedule.name == null) {
            return UNDEFINED_SCHEDULE_NAME;
        }
        return schedule.name;
    }
}
