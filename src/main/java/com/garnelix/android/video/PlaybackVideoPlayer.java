/*
 * Plays a recorded clip, taken from the intent under "clip.key", and offers a popup with previous,
 * play/pause and next buttons. The popup is built in onCreate, dropped in onPause and rebuilt in
 * onResume, and each resume starts streaming the current clip. A tap on the surface or the end of
 * the stream shows the popup. Each of its buttons first stops the stream, then may move the clip
 * field through ClipStore and start again. The center button's Boolean tag records its state: TRUE
 * means it shows play and the stream is stopped, FALSE means it shows pause.
 */
package com.garnelix.android.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.downloader.clip.SaveClipCompleteNotification;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.helpers.EndOfVideoStreamNotification;
import com.garnelix.android.helpers.StopVideoNotification;
import com.garnelix.android.video.url.PlaybackVideoUrlResolver;
import com.garnelix.android.video.url.VideoUrlResolver;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.services.ClipStore;

public class PlaybackVideoPlayer extends AbstractVideoPlayer implements SaveClipCompleteNotification.handler {

	private static final String TAG = PlaybackVideoPlayer.class.getName();
	
	/**
	 * The current clip, shared with the popup: prev and next replace it, and getPreview and
	 * getVideoUrlResolver read it.
	 */
	private Clip clip;
	/**
	 * Marked volatile because the end-of-stream listener and a posted runnable read it as well as
	 * the lifecycle callbacks.
	 */
	private volatile PlaybackPopup playbackPopup;
	
    public void onCreate(Bundle icicle) {
    	clip = (Clip)getIntent().getSerializableExtra("clip.key");
    	// The first onResume after onCreate reuses this popup and only builds one when onPause has
    	// cleared it.
    	playbackPopup = new PlaybackPopup();
    	super.onCreate(icicle);
    }

    @Override
	protected void onPause() {
        AndroidUtils.safeDismiss(playbackPopup);
        // While paused, surface taps and end-of-stream don't show it; onResume builds it again.
        playbackPopup = null;
		super.onPause();
	}
	
    @Override
	protected void onResume() {
		if (playbackPopup == null) {
			playbackPopup = new PlaybackPopup();
		}
		super.onResume();
		// Every resume restarts the current clip.
		startStreaming();
	}

    @Override
    protected Bitmap getPreview() {
        // A clip without a thumbnail has no preview; otherwise the whole byte array is decoded.
        return clip.thumbnail == null ? 
                null :
                BitmapFactory.decodeByteArray(clip.thumbnail, 0, clip.thumbnail.length);
    }

//------------------------------------------------------------------------------------------------------
//      Methods inherited from AbstractVideoPlayer
//------------------------------------------------------------------------------------------------------
	
	protected void subscribe(){
        super.subscribe();
		EventBus.subscribe(SaveClipCompleteNotification.class, this);
	}

    @Override
	protected void dismissDialogs() {		
		super.dismissDialogs();
        AndroidUtils.safeDismiss(playbackPopup);
	}

	protected void bindUI() {
		super.bindUI();
	}
	
    @Override
    protected int getLayoutId(){
        return R.layout.video_player_playback;
    }

    @Override
    protected Context getUIContext(){
        return Alert.PLAYBACK_TAB_CTX;
    }

    @Override
    protected VideoUrlResolver getVideoUrlResolver(){
        // A new resolver on every call, so a clip changed with prev or next is the one used on the
        // next start.
        return new PlaybackVideoUrlResolver(clip);
    }

    @Override
    protected VideoController getVideoController(){
        return VideoController.playback(this);
    }

    @Override
	protected synchronized void startStreaming() {
		// The popup is hidden whenever a stream starts, including starts from its own buttons.
		AndroidUtils.safeDismiss(playbackPopup);
		super.startStreaming();
	}
    
//------------------------------------------------------------------------------------------------------

    @Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.surface && playbackPopup != null){
			// Opened by a tap, it closes on a touch outside, unless its show finds the center
			// button set to play.
			playbackPopup.setCanceledOnTouchOutside(true);
			playbackPopup.show();
		}
	}
    
//------------------------------------------------------------------------------------------------------
//      EventBus listeners
//------------------------------------------------------------------------------------------------------
    
    public void onEndOfVideoStreamNotification(EndOfVideoStreamNotification notif) {
    	Log.d(TAG, "onEndOfVideoStreamNotification");
    	if(playbackPopup != null){
    		showPlaybackPopupDialogInUIthread();
    	}
    	// The screen may lock once the stream has ended, even when no popup is shown.
    	enableScreenLock();
    }

    public void onSaveClipCompleteNotification(SaveClipCompleteNotification notif) {
    }

//------------------------------------------------------------------------------------------------------

    private void showPlaybackPopupDialogInUIthread() {
    	handler.post(new Runnable(){
    		public void run() {
    			// read once here: a pause since the post has dropped the popup
    			PlaybackPopup popup = PlaybackVideoPlayer.this.playbackPopup;
    			if (popup != null) {
    				// At the end of the stream, the center button offers play and an outside touch
    				// does not close the popup, so the user has to pick an action.
    				popup.setCanceledOnTouchOutside(false);
    				popup.setCenterButtonAsPlay();
    				popup.show();
    			}
    		}
    	});
	}
    
//------------------------------------------------------------------------------------------------------		
    private class PlaybackPopup extends Dialog implements View.OnClickListener  {
    	
    	private Button btnBack;
    	private Button btnPlay;
    	private Button btnNext;
    	
    	public PlaybackPopup(){
            super(Alert.PLAYBACK_TAB_CTX);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setContentView(R.layout.playbackcontrols);
    		setCancelable(true);
    		setOwnerActivity(PlaybackVideoPlayer.this);
    		
    		btnBack = (Button)findViewById(R.id.btnback);
    		btnBack.setOnClickListener(this);
    		
    		btnPlay = (Button)findViewById(R.id.btnplay);
    		btnPlay.setOnClickListener(this);
    			
    		btnNext = (Button)findViewById(R.id.btnnext);
    		btnNext.setOnClickListener(this);
    		
    		// It starts in the pause state because it is first shown while a clip is playing.
    		setCenterButtonAsPause();
    	}
    	
    	public void show(){
    		// Back and next are enabled again on every show from ClipStore's neighbours of the
    		// current clip, since the clip may have changed.
    		btnBack.setEnabled(ClipStore.getInstance().hasPrev(clip));
    		btnNext.setEnabled(ClipStore.getInstance().hasNext(clip));
    		// The constructor always sets the tag, so the unboxing never meets null. Play shown
    		// means the popup stays open on outside touches; pause shown lets them close it.
    		Boolean play = (Boolean)btnPlay.getTag();
    		if(play){
    			setCanceledOnTouchOutside(false);
    		} else {
    			setCanceledOnTouchOutside(true);
    		}
    		super.show();
    	}

		public void onClick(View v){
			// Every button stops the stream first, so pause needs no other stop.
			stopStreaming();
			int buttonId = v.getId();
			if(buttonId == R.id.btnback){
				onBackButton(); 
			} else if(buttonId == R.id.btnplay){
				onCenterButtton();	
			} else if(buttonId == R.id.btnnext){
				onNextButton();
			}
		}
		
		private void onBackButton(){
			// The clip changes before the start, so getVideoUrlResolver resolves the new clip.
			clip = ClipStore.getInstance().prev(clip);
			onStartStreamingAction();
		}
		
		private void onNextButton(){
			clip = ClipStore.getInstance().next(clip);
			onStartStreamingAction();
		}
		
		private void onCenterButtton(){
			Boolean play = (Boolean)btnPlay.getTag();
			// For example, during playback the tag is FALSE: a press stops the stream and shows
			// play. A second press finds TRUE, starts the stream, dismisses the popup and shows
			// pause again.
			if(play){
				onStartStreamingAction();
				setCanceledOnTouchOutside(true);
			} else {
				setCenterButtonAsPlay();
				setCanceledOnTouchOutside(false);
			}
		}
		
		private void onStartStreamingAction(){
			startStreaming();
			this.dismiss();
			// Reset to pause because a stream is now starting.
			setCenterButtonAsPause();
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean handled;
			// Back closes the popup and asks for the video to stop; any other key gets the default
			// handling.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				this.dismiss();
				EventBus.publish(StopVideoNotification.instance);
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
			return handled;
		}
		
		public void setCenterButtonAsPause(){
			btnPlay.setTag(Boolean.FALSE);
			btnPlay.setBackgroundDrawable(PlaybackVideoPlayer.this.getResources().getDrawable(R.drawable.pause_button_selector));
		}
		
		public void setCenterButtonAsPlay(){
			btnPlay.setTag(Boolean.TRUE);
			btnPlay.setBackgroundDrawable(PlaybackVideoPlayer.this.getResources().getDrawable(R.drawable.playbackplay));
		}
    	
    }
    
}
