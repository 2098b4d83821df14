/*
 * Hosts a video player on a SurfaceView and drives it from event-bus notifications for frames, URL
 * changes, player commands and service failures. Every bus callback hands its work to a task run
 * on the UI thread, so listeners may be called from any thread. Subscriptions are made in onStart
 * and dropped only in onDestroy. Playback is requested once the surface exists and again on start.
 * A PlayerEvent of type 1, which this activity itself publishes from onStop, stops the controller
 * and clears the frame listeners.
 */
package com.garnelix.android;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Button;

import com.garnelix.alert.core.EventBus;
import com.garnelix.alert.core.events.ServiceFailureEvent;
import com.garnelix.alert.core.events.ServiceFailureListener;
import com.garnelix.alert.core.events.VideoFrameEvent;
import com.garnelix.alert.core.events.VideoFrameListener;
import com.garnelix.alert.core.events.VideoUrlEvent;
import com.garnelix.alert.core.events.VideoUrlListener;
import com.garnelix.alert.core.model.PlaylistManager;
import com.garnelix.android.helpers.AppState;
import com.garnelix.android.helpers.PlaybackController;
import com.garnelix.android.helpers.PlaybackNotice;
import com.garnelix.android.helpers.PlaybackNoticeListener;
import com.garnelix.android.helpers.PlayerEvent;
import com.garnelix.android.helpers.PlayerEventListener;

/***
 * All common video playback methods belong to this class. Handles switching URL and retrieving frames.
 *
 */
public class CopyOfVideoPlayerBase extends BaseActivity implements SurfaceHolder.Callback, VideoFrameListener,
		VideoUrlListener, ServiceFailureListener, PlaybackNoticeListener, PlayerEventListener {

	String videoUrl; // should be updated from the requests
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Handler handler;
	PlaybackController playbackController = null;
	boolean paused = false;
	/**
	 * Set only by stopPlayback in this class and never reset here; protected so that subclasses
	 * can tell a stopped player from one still waiting for frames.
	 */
	protected boolean playbackStopped = false;
	
	private void requestPlayback() {
		// Without a session nothing is requested; otherwise a frame event is built from the
		// current session and selected camera and sent through onVideoFrame, so it takes the same
		// UI-thread path as a frame from the bus.
		if (AppState.activeSession != null)
			onVideoFrame(new VideoFrameEvent(AppState.activeSession, AppState.selectedCamera));
	}

	/**
	 * Refresh the Main View (so that the main activity that inherits from this class sets the correct content view
	 */
	private void refreshUi() {
		runOnUiThread(new RefreshPlayerUiTask(this));
	}


	/**
	 * Reset the services and start retrieving the frames.
	 */
	public final void showVideoView() {
		runOnUiThread(new ShowVideoViewTask(this));
	}

	/**
	 * Received a frame from the service call. Updates the UI for the frame on the UI thread.
	 * @param notification
	 */
	@Override
	public final void onVideoFrame(VideoFrameEvent notification) {
		runOnUiThread(new VideoFrameTask(this, notification));
	}

	/**
	 * Get only the updated url and show the view again.
	 * @param notification
	 */
	@Override
	public final void onVideoUrl(VideoUrlEvent notification) {
		// View mode 2 is the one LoginView sets, so URL updates that arrive while the login screen
		// is active are dropped and the last URL is kept.
		if (AppState.viewMode != 2) {
			videoUrl = notification.url;
			runOnUiThread(new VideoUrlTask(this));
		}
	}

	@Override
	public final void onPlaybackNotice(PlaybackNotice notification) {
		// No-op
	}

	/**
	 * Stops playback on a stop event, otherwise requests playback again.
	 * @param notification
	 */
	@Override
	public final void onPlayerEvent(PlayerEvent notification) {
		// Type 1 means stop; any other type, such as the 3 and 4 that MainMenuTabs publishes on
		// tab changes, is taken as a request to resume playback.
		if (notification.type == 1) {
			stopPlayback();
			refreshUi();
			// Cleared after the stop so the next start cannot reuse a URL from the stopped
			// session.
			videoUrl = null;
		} else {
			requestPlayback();
		}
	}

	/**
	 * Show the video playback controls UI
	 */
	final void showPlaybackDialog() {
		DialogHelper.dismissDialog();
		// Mode 1 is the live player; its replay dialog is attached to the context LiveTabManager
		// stores in AppState.liveContext.
		if (AppState.viewMode == 1) {
			Dialog rdialog = new Dialog(AppState.liveContext);
			rdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			rdialog.setContentView(R.layout.playbackcomplete);
			rdialog.setCancelable(true);
			((Button) rdialog.findViewById(R.id.btnreplay))
					.setOnClickListener(new ReplayClickListener(this, rdialog));
			rdialog.show();
			return;
		}
		// Mode 5 gets the playlist controls. Back and next are enabled only when the playlist has
		// a previous or next entry. In any other mode the method only dismisses the open dialog.
		if (AppState.viewMode == 5) {
			DialogHelper.dismissDialog();
			Dialog dialog = new Dialog(AppState.playbackContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.playbackcontrols);
			dialog.setCancelable(true);
			Button back = (Button) dialog.findViewById(R.id.btnback);
			Button play = (Button) dialog.findViewById(R.id.btnplay);
			Button next = (Button) dialog.findViewById(R.id.btnnext);
			if (PlaylistManager.getInstance().hasPrevious())
				back.setEnabled(true);
			else
				back.setEnabled(false);
			if (PlaylistManager.getInstance().hasNext())
				next.setEnabled(true);
			else
				next.setEnabled(false);
			back.setOnClickListener(new PreviousClickListener(this, dialog));
			play.setOnClickListener(new PlayClickListener(this, dialog));
			next.setOnClickListener(new NextClickListener(this, dialog));
			dialog.show();
			return;
		}
	}


	final void stopPlayback() {
		// This needs a controller to have been assigned. The field starts as null and is not set
		// in this class.
		playbackController.stop();
		// The clear applies to every listener of VideoFrameEvent on the bus, not just this
		// activity, so other frame listeners stop receiving frames too.
		EventBus.clearListeners(VideoFrameEvent.class);
		playbackStopped = true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movieplayer);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// AppState.selectedCamera must be set before this activity is created, or this line fails.
		videoUrl = AppState.selectedCamera.recordedVideoUrl; // defaults to the recorded video URL
	}

	@Override
	protected void onStart() {
		EventBus.subscribe(VideoUrlEvent.class, this);
		EventBus.subscribe(VideoFrameEvent.class, this);
		EventBus.subscribe(PlaybackNotice.class, this);
		EventBus.subscribe(PlayerEvent.class, this);
		EventBus.subscribe(ServiceFailureEvent.class, this);
		// Subscribing before the request means that frame and URL events caused by the request
		// already reach this activity.
		requestPlayback();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		refreshUi();
		// This activity stays subscribed until onDestroy, so the type 1 event it publishes here
		// also reaches its own onPlayerEvent, which stops playback and clears the URL.
		EventBus.publish(new PlayerEvent(1, AppState.viewMode));
	}

	@Override
	protected void onDestroy() {
		// the subscriptions made in onStart
		EventBus.unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Video is shown only after the surface exists, because the player needs a valid holder to
		// draw into.
		showVideoView();
		requestPlayback();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	/**
	 * When the service is dead, need to show the "unable to complete request" main page
	 * @param notification
	 */
	@Override
	public final void onServiceFailure(ServiceFailureEvent notification){
		// Failures are acted on only in live mode (1); in other modes they are ignored.
		if (AppState.viewMode == 1){
			runOnUiThread(new ServiceFailureTask(this, notification));
		}
	}

}
