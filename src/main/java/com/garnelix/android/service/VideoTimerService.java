/*
 * Schedules per-device viewing limits for live video. START_TIMER_ACTION replaces any timer for
 * the given MAC with one that broadcasts SHOW_CONTINUE_VIEWING_DIALOG_ACTION five seconds before
 * the limit and STOP_VIDEO_ACTION at the limit. STOP_TIMER_ACTION cancels it. Timers sit in a
 * static list shared by every service instance and are touched only inside the two static
 * synchronized methods, which hold the class lock.
 */
package com.garnelix.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoTimerService extends IntentService {

	private static final String TAG = VideoTimerService.class.getName();

	public static final String MAC_ADDRESS_PARAMETER = "mac-address-param";
	public static final String START_TIMER_ACTION = "start-timer-action";
	public static final String STOP_TIMER_ACTION = "stop-timer-action";
	public static final String STOP_VIDEO_ACTION = "stop-video-action";
	public static final String SHOW_CONTINUE_VIEWING_DIALOG_ACTION = "show-continue-viewing-dialog-action";

	private static final long TIMEOUT_BEFORE_STOP = 5000;

	private static List<VideoTimer> activeTimers = new ArrayList<VideoTimer>();

	public VideoTimerService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		String mac = intent.getStringExtra(MAC_ADDRESS_PARAMETER);
		// A missing or blank MAC aborts the intent before any timer is touched; any action other
		// than start or stop is rejected as well.
		if(Utils.isBlank(mac)) {
			throw new IllegalArgumentException("MAC address is blank");
		}
		Log.d(TAG, "received action [" + action + "], mac [" + mac + "]");
		if(START_TIMER_ACTION.equals(action)) {
			// Stopping first keeps at most one timer per MAC, so a repeated start restarts the
			// countdown.
			stopTimer(mac);
			startTimer(mac);
		} else if (STOP_TIMER_ACTION.equals(action)) {
			stopTimer(mac);
		} else {
			throw new RuntimeException("Undefined action [" + action + "]");
		}
	}

	private static synchronized void startTimer(String mac) {
		VideoTimer timer = new VideoTimer(mac);
		timer.start();
		activeTimers.add(timer);
	}

	private static synchronized void stopTimer(String mac) {
		for (Iterator<VideoTimer> iter = activeTimers.iterator(); iter.hasNext();) {
			VideoTimer timer = iter.next();
			if (mac.equals(timer.mac)) {
				// cancel discards pending tasks and ends the timer thread; timers whose tasks
				// already fired stay listed until the next start or stop for their MAC.
				timer.cancel();
				iter.remove();
			}
		}
	}

	private static class VideoTimer extends Timer {

		final String mac;

		VideoTimer(String mac) {
			this.mac = mac;
		}

		public void start() {

			long timeToStop = SettingOrchestrator.getInstance().getVideoTimeLimit();
			// For a limit of 60000 ms the dialog broadcast fires at 55000 ms and the stop at 60000
			// ms; Timer.schedule rejects a negative delay, so a limit under 5000 ms throws here.
			long timeToShowDialog = timeToStop - TIMEOUT_BEFORE_STOP;

			schedule(new LiveVideoActionTask(SHOW_CONTINUE_VIEWING_DIALOG_ACTION), timeToShowDialog);
			schedule(new LiveVideoActionTask(STOP_VIDEO_ACTION), timeToStop);
		}

		private class LiveVideoActionTask extends TimerTask {

			final String action;

			private LiveVideoActionTask(String action) {
				this.action = action;
			}

			@Override
			public void run() {
				Log.d(TAG, "send broadcast action [" + action + "], mac [" + mac + "]");
				Intent intent = new Intent(action);
				intent.putExtra(MAC_ADDRESS_PARAMETER, mac);
				LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(intent);
			}
		}

	}

}
