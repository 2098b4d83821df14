/*
 * A tab activity that swaps between the live camera list and the live video player as event bus
 * notifications arrive. It stores itself in Alert.LIVE_TAB_CTX on creation so child views can
 * reach it. Subscriptions exist only between onResume and onPause, and every resume starts again
 * on the camera list. Key handling makes Back leave the player.
 */
package com.garnelix.android.view.live;

import android.os.Bundle;
import android.view.KeyEvent;

import com.garnelix.android.Alert;
import com.garnelix.android.helpers.StopVideoNotification;
import com.garnelix.android.video.LiveVideoPlayer;
import com.garnelix.android.view.AbstractTabView;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;

public class LiveTabView extends AbstractTabView  implements StopVideoNotification.handler, PlayLiveVideoNotification.handler {
	
	private enum ViewInfo {
		CAMERA_LIST("camera-list", LiveCameraListView.class), 
		VIDEO_PLAYER("video-player", LiveVideoPlayer.class); 
		private Class viewClass;
		private String id;
		 	
		ViewInfo(String id, Class viewClass) {
			this.viewClass = viewClass;
			this.id = id;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Alert.LIVE_TAB_CTX = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.subscribe(StopVideoNotification.class,  this);
		EventBus.subscribe(PlayLiveVideoNotification.class,  this);
		// Whatever was on screen before a pause, the tab always resumes on the camera list.
		setView(ViewInfo.CAMERA_LIST);
	}

	@Override
	protected void onPause() {
		// The current view is torn down before unsubscribing, so no notification can switch views
		// during the pause.
		destroyCurrent();
		EventBus.unsubscribe(this);
		super.onPause();
	}
	
	@Override
	public void onStopVideoNotification(StopVideoNotification notif) {
		 setView(ViewInfo.CAMERA_LIST);
	}
		
	@Override
	public void onPlayLiveVideoNotification(Camera camera) {
		setView(ViewInfo.VIDEO_PLAYER, camera);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys not matched below, and Menu while the player is shown, fall through and are
		// consumed without reaching the superclass.
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:{
				handled = super.onKeyDown(keyCode, event);
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				// Back on the camera list gets the default handling. Back in the player returns to
				// the list instead.
				if (!isCurrentView(ViewInfo.VIDEO_PLAYER.id)) {
					return super.onKeyDown(keyCode, event);
				}
				setView(ViewInfo.CAMERA_LIST);
				break;
			}
			case KeyEvent.KEYCODE_MENU: {
				if (isCurrentView(ViewInfo.CAMERA_LIST.id)) {
					return super.onKeyDown(keyCode, event);
				}
				break;
			}
		}
		return handled;
	}

	private void setView(ViewInfo info) {
		setView(info.id, info.viewClass);
	}
	
	private void setView(ViewInfo info, Camera camera) {
		setView(info.id, info.viewClass, camera);
	}
}
