/*
 * Runs one FFMPEG decoder per controller, created for live or for playback. start clears the
 * stopped flag and launches a task that resolves the URL and tries the decoder with waits and
 * retries, broadcasting a show and hide loading pair with a per-task id and an error broadcast on
 * failure. stop sets the flag and runs the decoder's stop on a new thread, which is kept in
 * lastStop so the next decoder start joins it first. The flag is checked between steps so a stop
 * cuts short a pending start.
 */
package com.garnelix.android.video;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.android.video.url.VideoUrlResolver;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.util.UUID;

public class VideoController {
	
    private static final String TAG = VideoController.class.getSimpleName();
    
    /**
     * Delays are in milliseconds: a first remote attempt, later remote attempts, and a retry after
     * an unresolved URL.
     */
    private static final long WAIT_BEFORE_STREAMING_FIRST_ATTEMPT = 3000;
    private static final long WAIT_BEFORE_STREAMING_SERVERT = 5000;
    private static final long WAIT_BEFORE_RETRY_URL = 7000;
    
    private static final int RECONNECT_RETRIES = 6;
    private static final int RESOLVE_URL_RETRIES = 3;
    
	private FFMPEG ffmpeg;
	/**
	 * Starts true, so isStopped reports true before the first start.
	 */
	private boolean stopped = true;
	/**
	 * The latest stop's thread. The native decoder runs one session at a time, so a start waits
	 * for it, or the earlier session's stop would end the new one.
	 */
	private static volatile Thread lastStop;
	
	public static VideoController live(VideoFrameListener videoFrameListener) {
		return new VideoController(videoFrameListener, true);
	}
	
	public static VideoController playback(VideoFrameListener videoFrameListener) {
		return new VideoController(videoFrameListener, false);
	}
	
	public synchronized void start(VideoUrlResolver videoUrlResolver) {
		stopped =  false;
        // Android requires AsyncTask.execute to be called on the main thread.
        new StartVideoTask().execute(videoUrlResolver);
	}
	
	public synchronized void stop() { 
		stopped =  true;
		(lastStop = new StopVideo()).start();
	}
    
    public boolean isStopped() {
    	return stopped;
    }

//------------------------------------------------------------------------------------------------------

	private VideoController(VideoFrameListener videoFrameListener, boolean live){
		ffmpeg = new FFMPEG(videoFrameListener, live);
	}	
	
	private void sendBroadcast(String action){
		sendBroadcast(action, null);
	}
	
	private void sendBroadcast(String action, String id) {
		Intent i = new Intent(action); 
		// The id is only attached when it is not blank, so the error broadcast carries none.
		if(!Utils.isBlank(id)){
			i.putExtra("dialog-id-key", id);
		}
		LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(i);
	}

    /**
     * Used only for logging: occurrences of the security key and of "admin" in the URL are
     * replaced by Utils.toAsterisk's output.
     */
    private String cutUsernameAndPassword(String url) {
        String securityKey = SettingOrchestrator.getInstance().getSecurityKey();
        String username = "admin";
        if (url.contains(securityKey)) {
            url = url.replace(securityKey, Utils.toAsterisk(securityKey));
        }

        if (url.contains(username)) {
            url = url.replace(username, Utils.toAsterisk(username));
        }

        return url;
    }

//------------------------------------------------------------------------------------------------------
	private class StartVideoTask extends AsyncTask<VideoUrlResolver, Void, Boolean> {

		/**
		 * The same id goes into the show and hide broadcasts, so receivers can pair them.
		 */
		private String id = UUID.randomUUID().toString();
		
		@Override
		protected void onPreExecute() {
			sendBroadcast("show-loading-dialog-action", id);
		}
		
		@Override
		protected Boolean doInBackground(VideoUrlResolver... resolver) {
			int urlRetries = 0;
			// attemp is not reset between URL retries, so one task tries the decoder at most six
			// times in all. For example, three null URLs give three 7 s waits and no decoder
			// attempt.
			int attemp = 0;
			while (urlRetries < RESOLVE_URL_RETRIES) {
				urlRetries++;
				//------------------------------------------------------------------------------------
				String url = resolver[0].getUrl();
				//------------------------------------------------------------------------------------
				
				if (stopped) return Boolean.FALSE;
				if (url == null) {
					Log.w(TAG, "Video url is not resolved.");
					safeSleep(WAIT_BEFORE_RETRY_URL);
					continue; // try to resolve video url again
				}
				
				while (attemp < RECONNECT_RETRIES) {
					if(! resolver[0].isLocaldirect()){
						// Local direct attempts do not wait. A remote session waits 3 s before its
						// first attempt and 5 s before each later one, so six failures sleep 3 +
						// 5×5 = 28 s.
						safeSleep(attemp == 0 ? WAIT_BEFORE_STREAMING_FIRST_ATTEMPT : WAIT_BEFORE_STREAMING_SERVERT);
					}
					attemp++;
					if (stopped) return Boolean.FALSE;
					if(SettingOrchestrator.getInstance().isExtensiveLogging()){
						Log.i(TAG, "Video url: " + cutUsernameAndPassword(url));
					} else {
						Log.v(TAG, "Video url: " + cutUsernameAndPassword(url));
					}
					// The previous session's stop must finish before the decoder starts again.
					safeJoin(lastStop);
					boolean ok = ffmpeg.start(url);
					if (ok) {
						return Boolean.TRUE;
					}
				}
			}
			return Boolean.FALSE;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			sendBroadcast("hide-loading-dialog-action", id);
			// The reference comparison works because doInBackground returns only the Boolean
			// constants. An error after a user stop is suppressed.
			if(result == Boolean.FALSE && ! stopped){
				sendBroadcast("show-error-dialog-action");
			}
		}
		
		private void safeSleep(long time){
			try{
				// An interruption only ends the wait early.
				Thread.sleep(time);
			} catch (Exception e) {
				// ignore
			}
		}

		private void safeJoin(Thread thread){
			try{
				if (thread != null) thread.join();
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
//------------------------------------------------------------------------------------------------------
	private class StopVideo extends Thread {

		@Override
		public void run() {
			// Runs off the caller's thread; start tasks wait for it through lastStop.
			ffmpeg.stop();
		}
	}
}
