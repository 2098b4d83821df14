/*
 * Runs the playback tab as a three-screen flow (camera list, clip list, video player), each screen
 * shown through the base class's setView by string id and view class. Event-bus notifications
 * switch screens only while the activity is resumed: onResume subscribes, and onPause destroys the
 * current view before unsubscribing. The back key walks the flow backwards one screen at a time
 * before falling through to the base class, and every resume starts again at the camera list.
 */
package com.garnelix.android.view.playback;

import android.os.Bundle;
import android.view.KeyEvent;

import com.garnelix.android.Alert;
import com.garnelix.android.helpers.PlayClipNotification;
import com.garnelix.android.helpers.StopVideoNotification;
import com.garnelix.android.video.PlaybackVideoPlayer;
import com.garnelix.android.view.AbstractTabView;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.notifications.MoveToScreenNotification;

public class PlaybackTabView extends AbstractTabView implements 
		MoveToScreenNotification.handler,
		PlayClipNotification.handler, 
		StopVideoNotification.handler,
		ShowCliplistNotification.handler {

	 private static final String TAG = PlaybackTabView.class.getSimpleName();
	
	/**
	 * Pairs each screen's id, which isCurrentView compares against the shown screen, with the view
	 * class the base class creates, so the ids must stay distinct.
	 */
	private static enum ViewInfo {
		CAMERA_LIST("camera-list", PlaybackCameraListView.class), 
		CLIP_LIST("clip-list", ClipListView.class),
		VIDEO_PLAYER("video-plyaer", PlaybackVideoPlayer.class);

		private Class viewClass;
		private String id;

		private ViewInfo(String id, Class viewClass) {
			this.viewClass = viewClass;
			this.id = id;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity in a static field of Alert for code outside this class to reach.
		Alert.PLAYBACK_TAB_CTX = this;
	}
	
	private void subscribe() {
		EventBus.subscribe(MoveToScreenNotification.class, this); 
		EventBus.subscribe(StopVideoNotification.class, this);
		EventBus.subscribe(PlayClipNotification.class, this);
		EventBus.subscribe(ShowCliplistNotification.class, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		subscribe();
		// Resetting here means a clip list or player open before a pause is not restored; the user
		// comes back to the camera list.
		setView(ViewInfo.CAMERA_LIST);
	}

	@Override
	protected void onPause() {
		// The current view is torn down before unsubscribing and before the base pause, and no
		// notifications are handled while paused.
		destroyCurrent();
		EventBus.unsubscribe(this);
		super.onPause();
	}
	
	@Override
	public void onShowCliplist() {
		setView(ViewInfo.CLIP_LIST);
	}
	
	@Override
	public void onMoveToScreenNotification(MoveToScreenNotification notif) {
		if (notif.newScreen == MoveToScreenNotification.SCREEN_CAMERA_LIST_PLAYBACK)
			setView(ViewInfo.CAMERA_LIST);
	}
	
	@Override
	public void onPlayClipNotification(Camera camera, Clip clip) {
		setView(ViewInfo.VIDEO_PLAYER, camera, clip);
	}
	
	@Override
	public void onStopVideoNotification(StopVideoNotification notif) {
		// A stop arriving while another screen is showing is ignored, so it cannot pull the user
		// off the camera list.
		if(isCurrentView(ViewInfo.VIDEO_PLAYER.id)) {
			setView(ViewInfo.CLIP_LIST);			
		}
	}
	
	/**
	 * Volume keys go to the base class; back steps player to clip list to camera list and reaches
	 * the base class only from the camera list; menu reaches it only on the camera list; any other
	 * key is consumed by returning true without action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP 
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			result = super.onKeyDown(keyCode, event);
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(isCurrentView(ViewInfo.VIDEO_PLAYER.id)) {
				setView(ViewInfo.CLIP_LIST);
			} else if(isCurrentView(ViewInfo.CLIP_LIST.id)) {
				setView(ViewInfo.CAMERA_LIST);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU) {
			if(isCurrentView(ViewInfo.CAMERA_LIST.id))
				result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	private void setView(ViewInfo info) {
		super.setView(info.id, info.viewClass);
	}
	/**
	 * Forwards the chosen camera and clip to the base class so the player screen gets what it
	 * should play.
	 */
	private void setView(ViewInfo info, Camera camera, Clip clip) {
		super.setView(info.id, info.viewClass, camera, clip);
	}
}
