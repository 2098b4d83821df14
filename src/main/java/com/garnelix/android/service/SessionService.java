/*
 * Runs session commands sent as intents, which IntentService handles one at a time on its worker
 * thread: one action resets SessionManager, another sets the security key state back to
 * NOT_REQUESTED, and any other action is only logged.
 */
package com.garnelix.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.garnelix.android.manager.SessionManager;

public class SessionService extends IntentService {

	private static final String TAG = SessionService.class.getSimpleName();
	
	public static final String RESET_SESSION = "reset-session";
	
	public static final String CLEAR_SECURITY_KEY_STATE = "clear-security-key-state";
	
	public SessionService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "Action [" + action + "]");
		if(RESET_SESSION.equals(action)) {
			SessionManager.getInstance().reset();
		} else if (CLEAR_SECURITY_KEY_STATE.equals(action)) {
			SessionManager.getInstance().setSecurityKeyState(SessionManager.SecurityKeyState.NOT_REQUESTED);
		}
	}

}
