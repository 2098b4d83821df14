/*
 * Lists recorded clips for AppGlobals.selectedCamera in a pull-to-refresh list, with paging, a
 * date and time picker, and playback. Listeners are registered in onStart and onResume and removed
 * in onStop. Incoming clips, camera refreshes, site updates, orientation changes and loaded images
 * each queue a matching task on the UI thread. onScroll asks ClipPlayer for more clips once the
 * last row comes into view and then clears canLoadMore so later scroll callbacks don't repeat the
 * request. Tapping a clip row shows a progress dialog and plays that clip through ClipPlayer, and
 * the find-clips button opens dialog 1, a date picker.
 */
package com.garnelix.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garnelix.android.helpers.AppGlobals;
import com.garnelix.android.helpers.ImageLoadedListener;
import com.garnelix.android.helpers.ImageLoadedNotification;
import com.garnelix.android.helpers.OrientationListener;
import com.garnelix.android.helpers.OrientationNotification;
import com.garnelix.android.helpers.PullToRefreshListView;
import com.garnelix.sdk.core.NotificationCenter;
import com.garnelix.sdk.core.events.AppActionNotification;
import com.garnelix.sdk.core.events.CameraUpdateListener;
import com.garnelix.sdk.core.events.CameraUpdateNotification;
import com.garnelix.sdk.core.events.CamerasRefreshedListener;
import com.garnelix.sdk.core.events.CamerasRefreshedNotification;
import com.garnelix.sdk.core.events.ClipsListener;
import com.garnelix.sdk.core.events.ClipsNotification;
import com.garnelix.sdk.core.events.SiteUpdatedListener;
import com.garnelix.sdk.core.events.SiteUpdatedNotification;
import com.garnelix.sdk.core.managers.SiteManager;
import com.garnelix.sdk.core.model.Clip;
import com.garnelix.sdk.core.playback.ClipPlayer;

import java.util.Calendar;
import java.util.Vector;

public class ClipListView extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, CameraUpdateListener, CamerasRefreshedListener, SiteUpdatedListener,
        ClipsListener, OrientationListener, ImageLoadedListener {
    static String TAG = "ClipListView";
    PullToRefreshListView clipList;
    ClipListAdapter adapter = null;
    /**
     * Clips backing the list. onImageLoaded skips refreshing while this is null.
     */
    Vector clips;
    /**
     * Gate read by onScroll: more clips are requested only while it is true.
     */
    boolean hasMoreClips;
    /**
     * Starts true and is cleared after each loadMoreClips call, so reaching the end of the list
     * triggers one request rather than one per scroll event.
     */
    boolean canLoadMore = true;
    Context context3;

    private void registerListeners() {
        NotificationCenter.addListener(ClipsNotification.class, this);
        NotificationCenter.addListener(CamerasRefreshedNotification.class, this);
        NotificationCenter.addListener(CameraUpdateNotification.class, this);
        NotificationCenter.addListener(ImageLoadedNotification.class, this);
        NotificationCenter.addListener(OrientationNotification.class, this);
        NotificationCenter.addListener(SiteUpdatedNotification.class, this);

    }

    @Override
    public final void onSiteUpdated() {
        runOnUiThread(new ClipSiteUpdateTask(this));
    }

    @Override
    public final void onCameraUpdate(CameraUpdateNotification notification) {

    }

    @Override
    public final void onCamerasRefreshed(CamerasRefreshedNotification notification) {
        // Skipped until the adapter exists, so a camera refresh before the first clip load does
        // nothing here.
        if (this.adapter != null) {
            runOnUiThread(new ClipCamerasRefreshTask(this));
        }
    }

    @Override
    public final void onClipsReceived(ClipsNotification notification) {
        // Clips for any other camera are dropped. Camera ids are compared ignoring case.
        if (AppGlobals.selectedCamera.id.equalsIgnoreCase(notification.camera.id)) {
            runOnUiThread(new ClipsReceivedTask(this, notification));
        }
    }

    @Override
    public final void onOrientationChanged(OrientationNotification notification) {
        // Overrides BaseActivity's version, so this screen reacts to every orientation change
        // regardless of screenState.
        runOnUiThread(new ClipOrientationTask(this));
    }

    public final void refreshClips() {
        runOnUiThread(new ClipListRefreshTask(this));
    }

    @Override
    public final void onImageLoaded() {
        if (clips != null) {
            runOnUiThread(new ClipImagesRefreshTask(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.findclipsbtn:
            // Id 1 maps to the date picker in onCreateDialog; id 2 is the time picker.
            showDialog(1);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliplistmain);
        context3 = this;

        clipList = (PullToRefreshListView) findViewById(R.id.clipListMain);
        clipList.setOnItemClickListener(this);
        clipList.setOnScrollListener(this);
        clipList.setOnRefreshListener(new PullRefreshListener(this));
        Button findClipsBtn = (Button) findViewById(R.id.findclipsbtn);
        findClipsBtn.setOnClickListener(this);
        // keep track of state
        AppGlobals.screenState = 4;
    }

    /**
     * Both picker listeners are built with this activity when the object is constructed, before
     * onCreate runs.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new ClipDateSetListener(this);
    private TimePickerDialog.OnTimeSetListener timeSetListener = new ClipTimeSetListener(this);
    Calendar calendar;

    @Override
    protected Dialog onCreateDialog(int id) {
        // use the calendar to init the date picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (id == 1) {
            // The picker opens on today's date from the device calendar. Both pickers use
            // AppGlobals.clipsContext rather than this activity.
            return new DatePickerDialog(AppGlobals.clipsContext, dateSetListener, year, month, day);
        } else if (id == 2) {
            // The time picker always starts at 00:00 in 12-hour mode.
            return new TimePickerDialog(AppGlobals.clipsContext, timeSetListener, 0, 0, false);
        } else {
            // Any other id returns null, so showDialog creates nothing.
            return null;
        }

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // we check to see if its the loading cell to avoid further clicks
        String tag = (String) view.getTag();
        // A row with a null tag counts as a normal clip row.
        if (tag == null || !tag.equalsIgnoreCase("loadingcell")) {
            if (AppGlobals.selectedCamera.online) {
                // Playback needs an online camera, stream mode 1 and at least one loaded clip.
                // clips must be non-null by this point.
                if (clips.size() > 0 && AppGlobals.streamMode == 1) {
                    // The progress dialog carries an EndClipSessionTask and is shown before
                    // playClip starts.
                    DialogHelper.showProgress(1, AppGlobals.clipsContext, new EndClipSessionTask(this, (byte) 0));
                    // play the clips here
                    Clip clip = (Clip) parent.getItemAtPosition(position);
                    ClipPlayer.getInstance().playClip(clip);

                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back posts app action 6 instead of the action 7 used by the camera and alert
            // screens.
            NotificationCenter.post(new AppActionNotification(6));
            // overriding the back button
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        registerListeners();
        try {
            super.onResume();
            // Clips refresh only when the current site's camera list exists. Any exception here is
            // caught and ignored.
            if (SiteManager.getInstance().currentSite.cameras != null) {
                refreshClips();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // check current state of clip list
        if (AppGlobals.screenState == 4 && canLoadMore && totalItemCount > 1) {
            if (hasMoreClips) {
                // keep loading more clips
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.loadclipslayout);
                // Shows the loading layout once more clips are known to be available.
                if (layout.getVisibility() != View.VISIBLE) {
                    layout.setVisibility(View.VISIBLE);
                }
                // True once the last visible row reaches the end. For example, first 10 plus 8
                // visible is 18, which with 18 total loads more; with 20 total nothing loads yet.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                if (loadMore) {
                    ClipPlayer.getInstance().loadMoreClips();
                    canLoadMore = false;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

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
