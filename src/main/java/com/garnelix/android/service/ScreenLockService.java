/*
 * Keeps the screen on while asked to. The local broadcasts ENABLE_SCREEN_LOCK_ACTION and
 * DISABLE_SCREEN_LOCK_ACTION become runnables on EXECUTOR_SERVICE that release or acquire one full
 * wake lock created in onCreate. Acquire and release both go through synchronized methods on the
 * service that check isHeld first, so repeated requests of the same kind have no effect.
 */
package com.garnelix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class ScreenLockService extends AbstractAlertService {

	private static final String TAG = ScreenLockService.class.getSimpleName();
	
	public static final String DISABLE_SCREEN_LOCK_ACTION = "disable-screen-lock-action";
	public static final String ENABLE_SCREEN_LOCK_ACTION = "enable-screen-lock-action";

	private PowerManager.WakeLock wakeLock;

	private BroadcastReceiver receiver = new ScreenLockActionBroadcastReceiver();
	
    @Override
    public void onCreate() {
        super.onCreate();
        
	    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
	    // FULL_WAKE_LOCK keeps screen and keyboard lit; ON_AFTER_RELEASE resets the user activity
	    // timer on release, so the screen stays on a little longer instead of turning off at once.
	    wakeLock = powerManager.newWakeLock(
	    		PowerManager.FULL_WAKE_LOCK | 
	    		PowerManager.ON_AFTER_RELEASE, TAG);
	    
	    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, getIntentFilter());
    }
	
	
	private IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ENABLE_SCREEN_LOCK_ACTION);
		filter.addAction(DISABLE_SCREEN_LOCK_ACTION);
		return filter;
	}
	
    @Override
	public void onDestroy() {
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    	// Queues a release so the screen can sleep again once the service goes away; the receiver
    	// is removed first so no later broadcast can queue an acquire.
    	EXECUTOR_SERVICE.execute(new ScreenLockActionRunnable(true));
		super.onDestroy();
	}


    private class ScreenLockActionBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "Receive action [" + action + "]");
			if(ENABLE_SCREEN_LOCK_ACTION.equals(action)) {
				EXECUTOR_SERVICE.execute(new ScreenLockActionRunnable(true));
			} else if (DISABLE_SCREEN_LOCK_ACTION.equals(action)) {
				EXECUTOR_SERVICE.execute(new ScreenLockActionRunnable(false));
			}
		}
    }
    
    private class ScreenLockActionRunnable implements Runnable {

		private final boolean enableLock;
    	
    	ScreenLockActionRunnable(boolean enable) {
			enableLock = enable;
		}

		@Override
		public void run() {
			if(enableLock) {
				enableScreenLock();
			} else {
				disableScreenLock();
			}
		}
    	
    }

	/**
	 * Disabling the screen lock means acquiring the wake lock; the isHeld guard matters because
	 * wake locks are reference counted by default, and a second acquire would then need two
	 * releases.
	 */
	private synchronized void disableScreenLock() {
		if (!wakeLock.isHeld()) {
			Log.d(TAG, "Disable screen lock");
			wakeLock.acquire();
		}
	}

	private synchronized void enableScreenLock() {
		if (wakeLock.isHeld()) {
			Log.d(TAG, "Enable screen lock");
			wakeLock.release();
		}
	}
    
}
