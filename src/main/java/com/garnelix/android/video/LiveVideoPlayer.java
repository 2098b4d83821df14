/*
 * Streams a camera's live video, with extra rules for remote sessions (those whose resolver is not
 * local direct) and for cameras that report an SD card error. On each resume, onResume either
 * shows the SD card error dialog, at most once per camera MAC, or starts streaming; every choice
 * in that dialog except "fix it" starts the stream. A remote start masks the local-direct badge
 * with a local broadcast and asks VideoTimerService to start a timer for this MAC. Later
 * "show-continue-viewing-dialog-action" or "stop-video-action" broadcasts for the same MAC then
 * show the continue dialog or stop the stream. A content observer on the camera table restarts a
 * remote stream once local direct becomes available for the camera.
 */
package com.garnelix.android.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.db.contentprovider.LocaldirectContentProvider;
import com.garnelix.android.formatting.SdCardFromattingManager;
import com.garnelix.android.formatting.StartSdCardFormattingResponseNotification;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.helpers.StopVideoNotification;
import com.garnelix.android.service.VideoTimerService;
import com.garnelix.android.video.url.LiveVideoUrlResolver;
import com.garnelix.android.video.url.VideoUrlResolver;
import com.garnelix.android.view.dialog.FormattingIsPendingDialog;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

public class LiveVideoPlayer
        extends AbstractVideoPlayer
        implements StartSdCardFormattingResponseNotification.handler {

    private static final String TAG = LiveVideoPlayer.class.getSimpleName();

    /**
     * One resolver per streaming session: getVideoUrlResolver creates it and stopStreaming clears
     * it, so whether the session is local direct is settled once per start.
     */
    private LiveVideoUrlResolver videoUrlResolver;
    /**
     * The receiver and the content observer are each created once per activity, registered in
     * subscribe and unregistered in unsubscirbe.
     */
    private BroadcastReceiver liveVideoActionReceiver = new LiveActionReceiver();
    /**
     * Built once and shown again on each continue-viewing broadcast.
     */
    private PressToContinueViewingDialog pressToContinueViewingDialog = new PressToContinueViewingDialog();
    private ContentObserver ldContentObserver = new CameraContentObserver();
    /**
     * Stays null until onResume meets an sdCardError on a camera that has not had the dialog yet.
     */
    private SdCardErrorDetectedDialog sdCardErrorDetectedDialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    protected void dismissDialogs() {
        super.dismissDialogs();
        AndroidUtils.safeDismiss(sdCardErrorDetectedDialog);
        AndroidUtils.safeDismiss(pressToContinueViewingDialog);
    }

    @Override
    protected Bitmap getPreview() {
        // The snapshot manager returns the snapshot by MAC, and it is cast here to a Bitmap.
        return (Bitmap) ManagerFacade.getInstance().getSnapshotManager().getSnapshot(this.camera.mac);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the error dialog is up, the resume does nothing and the stream waits for the
        // user's answer.
        if (!AndroidUtils.isShowing(sdCardErrorDetectedDialog)) {
            // The manager records the MAC when the dialog is built. For example, the first resume
            // with sdCardError shows the dialog, and later resumes go straight to startStreaming.
            boolean dialogShown = SdCardFromattingManager.getInstance().isDialogSdCardErrorDetectedShown(this.camera.mac);
            if (this.camera.sdCardError && !dialogShown) {
                sdCardErrorDetectedDialog = new SdCardErrorDetectedDialog(this.camera);
                sdCardErrorDetectedDialog.show();
            } else {
                startStreaming();
            }
        }
    }

    protected synchronized void startStreaming() {
        // This call also creates the resolver when stopStreaming has cleared it.
        boolean localdirect = getVideoUrlResolver().isLocaldirect();
        if (!localdirect) {
            // The mask is only sent for remote sessions. onPause calls restorLocaldirectBadge
            // before the parent's pause.
            Intent intent = new Intent("mask-localdirect-badge-action");
            intent.putExtra("mask-localdirect-badge-key", true);
            LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(intent);

            // schedule timer event
            scheduleShowContinuewViewingAction();
        }
        // The parent start runs after the timer is armed, and also for local direct sessions,
        // which skip masking and the timer.
        super.startStreaming();
    }

    @Override
    protected void onPause() {
        restorLocaldirectBadge();
        super.onPause();
    }


//------------------------------------------------------------------------------------------------------
//      Start/Stop Video Streaming
//------------------------------------------------------------------------------------------------------

    protected synchronized void stopStreaming() {
        super.stopStreaming();
        // the viewing timer that startStreaming armed
        stopVideoTimer();
        // Clearing the resolver makes the next start build a new one, which is how the observer's
        // stop-then-start switches to a local connection.
        videoUrlResolver = null;
    }

//------------------------------------------------------------------------------------------------------
//      Methods inherited from AbstractVideoPlayer
//------------------------------------------------------------------------------------------------------

    protected void subscribe() {
        super.subscribe();
        // Formatting notifications arrive for every camera, so each handler filters by equals
        // against this.camera.
        EventBus.subscribe(StartSdCardFormattingResponseNotification.class, this);
        IntentFilter filter = new IntentFilter();
        // Both actions go to one receiver, and it ignores broadcasts for other MACs and for local
        // direct sessions.
        filter.addAction("show-continue-viewing-dialog-action");
        filter.addAction("stop-video-action");
        LocalBroadcastManager.getInstance(Alert.APP_CTX).registerReceiver(liveVideoActionReceiver, filter);
        // With notifyForDescendants set to true, changes to any URI below CAMERAS_URI also trigger
        // the observer.
        this.getContentResolver().registerContentObserver(LocaldirectContentProvider.CAMERAS_URI, true, ldContentObserver);
    }

    protected void unsubscirbe() {
        // Unregisters in the reverse order of subscribe before the parent unsubscribes.
        this.getContentResolver().unregisterContentObserver(ldContentObserver);
        LocalBroadcastManager.getInstance(Alert.APP_CTX).unregisterReceiver(liveVideoActionReceiver);

        super.unsubscirbe();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_player_live;
    }

    @Override
    protected Context getUIContext() {
        return Alert.LIVE_TAB_CTX;
    }

    @Override
    protected synchronized VideoUrlResolver getVideoUrlResolver() {
        // This is synchronized so that the UI callbacks, the observer and the receiver all share
        // one resolver instead of each building its own.
        if (videoUrlResolver == null) {
            videoUrlResolver = new LiveVideoUrlResolver(this.camera.mac);
        }
        return videoUrlResolver;
    }

    @Override
    protected VideoController getVideoController() {
        return VideoController.live(this);
    }

//------------------------------------------------------------------------------------------------------


    @Override
    public synchronized void onSdCardFormattingHasBeenStarted(Camera camera) {
        if (this.camera.equals(camera)) {
            // The flag is set on the camera that was passed in. The layout swap is posted to the
            // handler so that it runs on the handler's thread and not on the EventBus caller's.
            camera.isOnline = false;
            handler.post(new ShowCameraOfflineBagdeRunnable());
        }
    }

    @Override
    public void onSdCardFormattingHasBeenFailed(Camera camera) {
        if (this.camera.equals(camera)) {
            // If formatting fails for this camera, streaming resumes, which also covers a "fix it"
            // choice that left the stream stopped.
            startStreaming();
        }
    }

    private void scheduleShowContinuewViewingAction() {
        // The timer is keyed by MAC, and stopVideoTimer sends the same MAC so the service can
        // match it.
        Intent intent = new Intent(Alert.APP_CTX, VideoTimerService.class);
        intent.setAction("start-timer-action");
        intent.putExtra("mac-address-param", this.camera.mac);
        startService(intent);
    }

    private void stopVideoTimer() {
        Intent intent = new Intent(Alert.APP_CTX, VideoTimerService.class);
        intent.setAction("stop-timer-action");
        intent.putExtra("mac-address-param", this.camera.mac);
        startService(intent);
    }

//------------------------------------------------------------------------------------------------------

    private class CameraContentObserver extends ContentObserver {
        public CameraContentObserver() {
            // Change callbacks are delivered on the activity's handler.
            super(LiveVideoPlayer.this.handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only a remote session with neither error dialog showing looks for a switch; any
            // other camera table change is ignored.
            if (!getVideoUrlResolver().isLocaldirect() &&
                    !AndroidUtils.isShowing(errorDialog) &&
                    !AndroidUtils.isShowing(sdCardErrorDetectedDialog)) {
                //here I check can switch to local connection
                boolean switchedToLocalNetwork = ManagerFacade.getInstance().getLocaldirectManager().isLocaldirectAvailable(camera.mac);
                if (switchedToLocalNetwork) {
                    Log.d(TAG, "Restert streaming(switch to local connection)...");
                    // For example, the camera becomes reachable on the local network: stop clears
                    // the resolver, start builds a new one, and if it reports local direct, no
                    // mask or timer is set before the badge is restored.
                    stopStreaming();
                    startStreaming();
                    restorLocaldirectBadge();
                }
            }
        }
    }

    private class ShowCameraOfflineBagdeRunnable implements Runnable {
        @Override
        public void run() {
            // Replaces the whole player layout with the offline layout.
            LiveVideoPlayer.this.setContentView(R.layout.cam_offline_video_player);
        }
    }

    private class PressToContinueViewingDialog extends Dialog implements View.OnClickListener {
        public PressToContinueViewingDialog() {
            super(Alert.LIVE_TAB_CTX);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.continue_playing_dialog);
            // Because the dialog is not cancelable, the user must press play or back to close it.
            setCancelable(false);
            findViewById(R.id.play).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            dismiss();
            // If the stream has stopped, or no controller exists, it restarts; otherwise the
            // viewing timer is armed for another period.
            if (videoController == null || videoController.isStopped()){
                startStreaming();
            } else {
                scheduleShowContinuewViewingAction();
            }

        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            // Since the dialog is not cancelable, super.onBackPressed does not close it, so it is
            // dismissed here and the video is asked to stop.
            dismiss();
            EventBus.publish(StopVideoNotification.instance);
        }
    }

    private class LiveActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String mac = intent.getStringExtra("mac-address-param");

            Log.d(TAG, "received action [" + action + "], mac [" + mac + "]");
            // A missing MAC extra fails the equals check, so the broadcast is ignored.
            if (camera.mac.equals(mac) && !getVideoUrlResolver().isLocaldirect()) {
                if ("show-continue-viewing-dialog-action".equals(action)) {
                    pressToContinueViewingDialog.show();
                } else if ("stop-video-action".equals(action)) {
                    stopStreaming();
                    // After the timer-driven stop, the screen may lock again.
                    enableScreenLock();
                }
            }
        }
    }

    private class SdCardErrorDetectedDialog extends Dialog implements View.OnClickListener {


        public SdCardErrorDetectedDialog(Camera camera) {
            super(getUIContext(), R.style.AlertDialog);
            this.setContentView(R.layout.formatting_sd_card_error_detected_dialog);
            this.setTitle(getString(R.string.formatting_error_detected_title));

            TextView view = (TextView) this.findViewById(R.id.text);
            view.setText(getString(R.string.formatting_error_detected_msg, camera.name));

            this.findViewById(R.id.not_now_button).setOnClickListener(this);
            this.findViewById(R.id.fix_it_button).setOnClickListener(this);

            // Recording at construction means a dialog closed without a choice is still not shown
            // again for this MAC.
            SdCardFromattingManager.getInstance().setDialogSdCardErrorDetectedShown(camera.mac);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fix_it_button) {
                // "Fix it" hands over to the formatting dialog without starting the stream; the
                // formatting start or failure handlers above decide what happens next.
                new FormattingIsPendingDialog((Activity) Alert.LIVE_TAB_CTX, camera).show();
            } else {
                startStreaming();
            }
            this.dismiss();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            // Back resumes streaming just like "not now".
            startStreaming();
        }

        @Override
        public void show() {
            super.show();
            // The screen may lock while the dialog waits for an answer.
            enableScreenLock();
        }
    }
}
