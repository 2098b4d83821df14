/*
 * ArrayAdapter that draws camera rows with a name, a snapshot image and a right-hand status icon.
 * getCount and getView read the adapter's own copy of the cameras, so updateCameraList replaces
 * rows without touching the list given to the super constructor. Offline cameras get fixed offline
 * images. Online cameras get an image chosen by the snapshot manager's status for their mac, and
 * an icon for an SD card error or active alerts. Row views are recycled through a ViewHolder
 * stored in each row's tag.
 */
package com.garnelix.android.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnelix.android.R;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Schedule;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.util.ArrayList;
import java.util.List;

public class CameraListAdapter extends ArrayAdapter<Camera> {
    private static final String TAG = CameraListAdapter.class.getSimpleName();
    /**
     * This manager is fetched once, when the class is first used, and is shared by all instances.
     */
    private static ManagerFacade.SnapshotManager snapshotManager =
            ManagerFacade.getInstance().getSnapshotManager();

    private static class ViewHolder {
        TextView camName;
        ImageView rightIcon;
        ImageView image;
        TextView loadingText;
        ProgressBar progressBar;
    }

    private Activity context;
    /**
     * This is a separate copy of the cameras; later changes to the caller's list do not appear
     * until updateCameraList is called.
     */
    private List<Camera> cameras = new ArrayList<Camera>();

    // Constructor
    public CameraListAdapter(Activity cntx, List<Camera> cameras) {
        super(cntx, R.layout.camerarow, cameras);

        this.context = cntx;
        this.cameras.addAll(cameras);
    }

    public void updateCameraList(List<Camera> newCameraList) {
        // Clearing and refilling keeps the same list object; the caller must still call
        // notifyDataSetChanged to redraw.
        cameras.clear();
        cameras.addAll(newCameraList);
    }

    public Camera getCamera(int index) {
        return cameras.get(index);
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        // Only new rows are inflated and have their child views looked up; recycled rows reuse the
        // holder in their tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.camerarow, null);

            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.camName = (TextView) rowView.findViewById(R.id.cameraName);
            viewHolder.rightIcon = (ImageView) rowView.findViewById(R.id.rightIcon);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.cameraImage);
            viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.cameraProgressBar);
            viewHolder.loadingText = (TextView) rowView.findViewById(R.id.loading_text);

            rowView.setTag(viewHolder);
        }

        // fill data
        viewHolder = (ViewHolder) rowView.getTag();
        Camera camera = cameras.get(position);
        viewHolder.camName.setText(camera.name);

        // The name color is reset on every bind because a recycled row may have been dark grey for
        // an offline camera.
        viewHolder.camName.setTextColor(Color.GRAY);
        if (!camera.isOnline) {
            updateOfflineCamera(viewHolder, camera);
        } else {
            String mac = cameras.get(position).mac;
            updateSnapshot(viewHolder, mac);
            updateRightIcon(viewHolder, cameras.get(position));
        }

        return rowView;
    }

    private void updateOfflineCamera(ViewHolder viewHolder, Camera camera) {
        // Every view in the row is set here, so a recycled row loses any loading or snapshot state
        // from an online camera.
        viewHolder.progressBar.setVisibility(View.INVISIBLE);
        viewHolder.rightIcon.setVisibility(View.VISIBLE);
        viewHolder.rightIcon.setImageResource(R.drawable.yellowcamoffline);
        viewHolder.camName.setTextColor(Color.DKGRAY);
        viewHolder.loadingText.setVisibility(View.INVISIBLE);
        viewHolder.image.setImageResource(R.drawable.camoffline);
    }

    private void updateSnapshot(ViewHolder viewHolder, String cameraMac) {
        int status = snapshotManager.getStatus(cameraMac);
        // 2: snapshot loaded, 3: snapshot not available, otherwise still loading
        if (status == 2) {
            viewHolder.loadingText.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            // The snapshot is cast to Bitmap, so for status 2 the manager must hold a Bitmap for
            // this mac.
            viewHolder.image.setImageBitmap((Bitmap) snapshotManager.getSnapshot(cameraMac));
        } else if (status == 3) {
            viewHolder.loadingText.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.image.setImageResource(R.drawable.camnotavail);
        } else {
            viewHolder.loadingText.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.image.setImageResource(R.drawable.loadingsnap);
        }
    }

    private void updateRightIcon(ViewHolder viewHolder, Camera camera) {
        // The icon is hidden first so that a recycled row keeps no stale icon. An SD card error
        // takes priority: a camera with both an error and enabled alerts shows only the
        // sdcarderror icon.
        viewHolder.rightIcon.setVisibility(View.INVISIBLE);
        if (camera.sdCardError) {
            viewHolder.rightIcon.setVisibility(View.VISIBLE);
            viewHolder.rightIcon.setImageResource(R.drawable.sdcarderror);
        } else if (!Schedule.isAlwaysOff(camera.scheduleId) && camera.alertsEnabled) {
            viewHolder.rightIcon.setVisibility(View.VISIBLE);
            if (Schedule.isAlwaysOn(camera.scheduleId)) {
                viewHolder.rightIcon.setImageResource(R.drawable.schedule_always_on);
            } else {
                viewHolder.rightIcon.setImageResource(R.drawable.schedule_custom);
            }
        }
    }
}
