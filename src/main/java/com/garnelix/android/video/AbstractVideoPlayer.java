/*
 * Shows one camera's video stream on a SurfaceView and manages the dialogs, orientation and
 * network state around it. onCreate reads the Camera passed in the intent, inflates the subclass
 * layout and binds the surface and snapshot button. While the activity is resumed, local
 * broadcasts and EventBus notifications open the loading and error dialogs and start or stop
 * streaming. onPause removes those subscriptions and stops the stream. Frames arrive through draw,
 * which records the latest frame for redraws and snapshots and renders it through FrameRender.
 * Subclasses supply the layout, preview bitmap, controller, URL resolver and dialog context.
 */
package com.garnelix.android.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.helpers.EndOfVideoStreamNotification;
import com.garnelix.android.helpers.StopVideoNotification;
import com.garnelix.android.helpers.VideoStreamErrorNotification;
import com.garnelix.android.video.url.VideoUrlResolver;
import com.garnelix.android.video.utils.Sounds;
import com.garnelix.android.video.utils.TakeSnapshotTask;
import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.dialog.LoadingDialog;
import com.garnelix.dvs.mineralbasin.entities.Camera;

public abstract class AbstractVideoPlayer extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
  EndOfVideoStreamNotification.handler, VideoStreamErrorNotification.handler, VideoFrameListener {

  private static final String TAG = AbstractVideoPlayer.class.getName();

  public static final String SHOW_LOADING_DIALOG_ACTION = "show-loading-dialog-action";

  public static final String HIDE_LOADING_DIALOG_ACTION = "hide-loading-dialog-action";

  public static final String SHOW_ERROR_DIALOG_ACTION = "show-error-dialog-action";

  protected static final String RECHECK_CONNECTION_ACTION =
    "recheck-connection";

  public static final String LOADING_DIALOG_ID_KEY = "dialog-id-key";

  static {
    // Sound effects are loaded once, when the class is first used, so the shutter sound in
    // TakeSnapshotCallback is ready before any snapshot.
    Sounds.getInstance().load();
  }
  protected Handler handler = new Handler();
  protected Camera camera;
  protected FrameRender render = new FrameRender();
  protected SurfaceView surfaceView;
  /**
   * Volatile so every thread sees the latest controller; startStreaming and stopStreaming, both
   * synchronized on the activity, keep at most one controller at a time.
   */
  protected volatile VideoController videoController;
  protected Dialog loadingDialog;
  protected Dialog errorDialog;
  protected Dialog noConnectionDialog;
  protected Button takeSnapshotButton;
  private Object surfaceMutex = new Object(); // serializes rendering to the surface
  /**
   * Guards currentFrame, which draw, surfaceCreated, surfaceChanged and takeSnapshot all read or
   * replace.
   */
  private Object currentFrameMutext = new Object();
  /**
   * Last frame drawn, or the preview set in surfaceCreated; surfaceChanged redraws it and
   * takeSnapshot copies it.
   */
  protected Bitmap currentFrame;
  private BroadcastReceiver actionReceiver = new ActionReceiver();

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    // The camera is a serializable extra under "camera.key"; onConfigurationChanged later reads
    // its isOnline flag and takeSnapshot its name.
    camera = (Camera) getIntent().getSerializableExtra("camera.key");
    setContentView(getLayoutId());
    bindUI();
  }

  /**
   * Sends a local request to disable the screen lock; startStreaming calls it and onPause undoes
   * it with enableScreenLock.
   */
  protected final void disableScreenLock() {
    LocalBroadcastManager.getInstance(this).sendBroadcast(
    new Intent("disable-screen-lock-action"));
  }

  protected final void enableScreenLock() {
    LocalBroadcastManager.getInstance(this).sendBroadcast(
    new Intent("enable-screen-lock-action"));
  }

  protected void dismissDialogs() {
    AndroidUtils.safeDismiss(loadingDialog);
    AndroidUtils.safeDismiss(errorDialog);
    AndroidUtils.safeDismiss(noConnectionDialog);
  }

  /**
   * Only logs when a controller already exists, so repeated network-up broadcasts or error
   * restarts never start a second stream; otherwise the subclass supplies a new controller and the
   * URL resolver it starts with.
   */
  protected synchronized void startStreaming() {
    if (videoController != null) {
      Log.w(TAG, "Video is already running");
    } else {
      disableScreenLock();
      videoController = getVideoController();
      videoController.start(getVideoUrlResolver());
    }
  }

  /**
   * Does nothing when no stream runs; clearing the field lets the next startStreaming create a
   * fresh controller.
   */
  protected synchronized void stopStreaming() {
    if (videoController != null) {
      videoController.stop();
      videoController = null;
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.snapshot) {
      takeSnapshot();
    }
  }

  /**
   * Also called after orientation changes, because setContentView replaces the views and the new
   * SurfaceView needs its holder callback and click listeners again.
   */
  protected void bindUI() {
    surfaceView = (SurfaceView) findViewById(R.id.surface);
    surfaceView.getHolder().addCallback(this);
    surfaceView.setOnClickListener(this);
    takeSnapshotButton = (Button) findViewById(R.id.snapshot);
    takeSnapshotButton.setOnClickListener(this);
  }

  /**
   * Sends the action only within this app through LocalBroadcastManager, using the application
   * context rather than the activity.
   */
  protected void sendBroadcast(String action) {
    Intent i = new Intent(action);
    LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(i);
  }

  @Override
  public void onConfigurationChanged(Configuration cfg) {
    // The activity handles orientation changes itself: landscape hides the main menu tabs,
    // portrait shows them, and the layout is rebuilt, using the offline layout when the camera is
    // not online.
    super.onConfigurationChanged(cfg);
    if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      MainMenuTabs.hideTabs();
    } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
      MainMenuTabs.showTabs();
    }
    if (!camera.isOnline) {
      setContentView(R.layout.cam_offline_video_player);
    } else {
      setContentView(getLayoutId());
      bindUI();
    }
  }

  /* ****************************************************
  *
  *          EventBus handler
  *
  * *****************************************************/

  public void onEndOfVideoStreamNotification(
    EndOfVideoStreamNotification notif) {
  }

  /**
   * Restarts the stream by stopping and starting it, but only while the device is connected; when
   * offline nothing is done here and the network-state broadcast decides when to start again.
   */
  public void onVideoStreamErrorNotification(
    VideoStreamErrorNotification notif) {
    Log.d(TAG, "onVideoStreamErrorNotification");
    if (AndroidUtils.isConnected()) {
      stopStreaming();
      startStreaming();
    }
  }
  
  @Override
  protected void onResume() {    
      super.onResume();
      // Covers resuming while already in landscape, where no configuration change arrives to hide
      // the tabs.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          MainMenuTabs.hideTabs();
      }

    // Receivers are registered here and removed in onPause, so dialogs and restarts happen only
    // while the activity is in the foreground.
    subscribe();

  }

  /**
   * Sends two local broadcasts: the localdirect badge mask flag set to false, then a refresh
   * request.
   */
  protected void restorLocaldirectBadge() {
    Intent intent = new Intent("mask-localdirect-badge-action");
    intent.putExtra("mask-localdirect-badge-key", false);
    LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(intent);

    Intent i = new Intent("localdirect-refresh-action");
    LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(i);
  }

  @Override
  protected void onPause() {
    // Unsubscribing before stopStreaming means no network-state broadcast or error notification
    // can restart the stream after it is stopped; dialogs are dismissed before the activity leaves
    // the foreground.
    enableScreenLock();
    unsubscirbe();
    surfaceView.setVisibility(View.GONE);
    stopStreaming();
    MainMenuTabs.showTabs();

    dismissDialogs();
    super.onPause();
  }

  protected void subscribe() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(SHOW_LOADING_DIALOG_ACTION);
    filter.addAction(HIDE_LOADING_DIALOG_ACTION);
    filter.addAction(SHOW_ERROR_DIALOG_ACTION);
    filter.addAction(RECHECK_CONNECTION_ACTION);
    filter.addAction("network-state-action");
    filter.addAction("connection-dialog-kye");
    LocalBroadcastManager.getInstance(Alert.APP_CTX).registerReceiver(
      actionReceiver, filter);

    // EventBus delivers end-of-stream and stream-error notifications to the handler methods above;
    // unsubscirbe removes this activity from both at once.
    com.garnelix.dvs.mineralbasin.EventBus.subscribe(EndOfVideoStreamNotification.class, this);
    com.garnelix.dvs.mineralbasin.EventBus.subscribe(VideoStreamErrorNotification.class, this);
  }

  protected void unsubscirbe() {
    LocalBroadcastManager.getInstance(Alert.APP_CTX).unregisterReceiver(
    actionReceiver);
    com.garnelix.dvs.mineralbasin.EventBus.unsubscribe(this);
  }

  // **************************************
  // SurfaceHolder.Callback
  // **************************************

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Seeds currentFrame with the subclass preview so the surfaceChanged that follows has
    // something to draw before the first video frame arrives.
    synchronized (currentFrameMutext) {
      currentFrame = getPreview();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
                             int height) {
    Log.d(TAG, "Update video surface");
    // The renderer must receive the holder and size before any draw; the last frame is then
    // redrawn at the new size, skipping recycled bitmaps, since a producer such as FFMPEG.stop
    // recycles its frame.
    render.surfaceChanged(holder, width, height);
    synchronized (currentFrameMutext) {
      if (currentFrame != null && !currentFrame.isRecycled()) {
        draw(currentFrame);
      }
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceholder) {
  }

  /**
   * @see com.garnelix.android.video.VideoFrameListener#draw(android.graphics.Bitmap)
   */
  @Override
  public void draw(final Bitmap frame) {
    // The reference is stored under its own lock and rendering happens under surfaceMutex, so
    // takeSnapshot waits only for the assignment, not for a whole surface draw.
    synchronized (currentFrameMutext) {
      currentFrame = frame;
    }
    synchronized (surfaceMutex) {
      render.draw(frame);
    }
  }

  public void takeSnapshot() {
    Bitmap tempBitmap;
    synchronized (currentFrameMutext) {
      // No frame yet: neither a preview nor a video frame has been stored.
      if (currentFrame == null) {
        Toast.makeText(this, getString(R.string.snapshot_error),
                Toast.LENGTH_SHORT).show();
        Log.e(TAG, "Can't take snapshot. Frame is not ready.");
        return;
      }
      // The copy is taken inside the lock so the background task gets its own immutable bitmap
      // even if draw replaces the frame or its producer reuses the same bitmap meanwhile.
      tempBitmap = currentFrame.copy(currentFrame.getConfig(), false);
    }
    new TakeSnapshotTask(tempBitmap, camera.name, new TakeSnapshotCallback()
    ).execute();
  }

  /**
   * Bitmap shown while the surface waits for video; null leaves the surface undrawn and makes
   * takeSnapshot report an error.
   */
  protected abstract Bitmap getPreview();

  /**
   * Context used to build the error and loading dialogs.
   */
  protected abstract Context getUIContext();

  protected abstract VideoUrlResolver getVideoUrlResolver();

  /**
   * Called by startStreaming for each new stream; stopStreaming drops the reference again.
   */
  protected abstract VideoController getVideoController();

  protected abstract int getLayoutId();

  /**
   * Both the OK button and cancelling the dialog leave the video through CancelVideoListener.
   */
  protected Dialog createErrorDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getUIContext());
    builder.setTitle(getUIContext().getString(R.string.error_loading_video_title));
    builder.setMessage(getUIContext().getString(R.string.error_loading_video_msg));
    CancelVideoListener l = new CancelVideoListener();
    builder.setPositiveButton(getUIContext().getString(android.R.string.ok), l);
    builder.setOnCancelListener(l);
    return builder.create();
  }

  protected void showErrorDialog() {
    // Builds a new dialog whenever the previous one is not showing, so a dismissed dialog is never
    // reshown.
    if (!AndroidUtils.isShowing(errorDialog)) {
      errorDialog = createErrorDialog();
      errorDialog.show();
    }
  }

  /**
   * Unlike the error dialog, one loading dialog is created lazily and reused; cancelling it leaves
   * the video.
   */
  private synchronized void showLoadingDialog() {
    if (!AndroidUtils.isShowing(loadingDialog)) {
      if (loadingDialog == null) {
        loadingDialog = new LoadingDialog(getUIContext(), getString(R.string.dialog_loading_video));
        loadingDialog.setOnCancelListener(new CancelVideoListener());
      }
      loadingDialog.show();
    }
  }

  // *************************************
  //
  // CancelVideoListener
  // *************************************
  private class CancelVideoListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    @Override
    public void onCancel(DialogInterface dialog) {
      dialog.dismiss();
      returnToThePrevView();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      returnToThePrevView();
    }
  }

  // ***************************************
  //
  // Receiver
  // ***************************************
  private class ActionReceiver extends BroadcastReceiver {

    /**
     * Id sent with the latest show request; a hide request with a different id is ignored, so a
     * late hide for an older load does not close a newer loading dialog.
     */
    private String loadingDilaogId;

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Log.d(TAG, "Receive regular action=" + action);
      if (SHOW_LOADING_DIALOG_ACTION.equals(action)) {
        loadingDilaogId = intent.getStringExtra(LOADING_DIALOG_ID_KEY);
        showLoadingDialog();
      } else if (HIDE_LOADING_DIALOG_ACTION.equals(action)) {
        String currentDialogId = intent.getStringExtra(LOADING_DIALOG_ID_KEY);
        if (currentDialogId.equals(this.loadingDilaogId)) {
          AndroidUtils.safeDismiss(loadingDialog);
        }
      } else if (SHOW_ERROR_DIALOG_ACTION.equals(action)) {
        showErrorDialog();
      } else if ("network-state-action".equals(action)) {
        // The extra defaults to false, so a missing value counts as disconnected: the loading
        // dialog is shown and the stream stopped until a connected broadcast restarts it.
        boolean connected = intent.getBooleanExtra("network-state-key", false);        
        if (connected) {
          AndroidUtils.safeDismiss(errorDialog);
          startStreaming();
        } else {
          showLoadingDialog();
          stopStreaming();
        }
      } else if ("connection-dialog-kye".equals(action)) {
        // Only a true extra leaves the video; false is ignored.
        boolean show = intent.getBooleanExtra("connection-dialog-key", false);
        if (show) {
          returnToThePrevView();
        }
      }
    }
  }

  /**
   * Stops the stream first, then publishes StopVideoNotification so EventBus subscribers learn the
   * video was stopped.
   */
  private void returnToThePrevView() {
    stopStreaming();
    com.garnelix.dvs.mineralbasin.EventBus.publish(StopVideoNotification.instance);
  }

  /**
   * Waits on the activity's own monitor, the same lock the synchronized streaming and dialog
   * methods use; wait releases it meanwhile, and a timeout of 0 waits until notified.
   */
  protected synchronized void safeWait(long timeout) {
    try {
      this.wait(timeout);
    } catch (Exception e) {
    }
  }

  private class TakeSnapshotCallback implements TakeSnapshotTask.Callback {

    @Override
    public void onPreExecute() {
      // Disabling the button here and enabling it in onPostExecute keeps a second snapshot from
      // starting while one is being saved.
      Sounds.getInstance().shutter();
      takeSnapshotButton.setEnabled(false);
    }

    @Override
    public void onPostExecute(boolean success) {
      takeSnapshotButton.setEnabled(true);
      String s = success ? getString(R.string.snapshot_save_ok) : getString(R.string.snapshot_error);
      Toast.makeText(AbstractVideoPlayer.this, s, Toast.LENGTH_SHORT).show();
    }
  }
}
