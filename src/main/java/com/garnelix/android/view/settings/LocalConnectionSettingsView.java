/*
 * Edits local-connection settings whose real values live in SettingOrchestrator, not in the shared
 * preferences. onResume copies the orchestrator's values into the widgets and then registers a
 * listener that writes each user change back; onStop unregisters it and wipes the default shared
 * preferences. Turning local connections on, or flipping the security-key switch either way,
 * broadcasts "clear-action"; saving a key starts SessionService with "clear-security-key-state".
 * The key field is on screen only while the security key is enabled.
 */
package com.garnelix.android.view.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.service.SessionService;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

public class LocalConnectionSettingsView extends AbstractSettingsView
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private SettingOrchestrator sorchestrator = SettingOrchestrator.getInstance();
	private PreferenceScreen preferenceScreen;
	
	private EditTextPreference securityKey;

	private String SECURITY_KEY;
	private String ALLOW_LOCAL_CONNECTION_KEY;
	private String ENABLE_SECURITY_KEY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The key strings must be loaded before findPreference(SECURITY_KEY) below, and they must
		// match the keys used in local_connection_preferences.
		getKeys();
		addPreferencesFromResource(R.xml.local_connection_preferences);
		
		preferenceScreen = getPreferenceScreen();	
		securityKey = (EditTextPreference) findPreference(SECURITY_KEY);
	}
	
	@Override
	protected void onStop() {
		// Unregistering first keeps this activity's listener from reacting to the clear that
		// follows.
		PreferenceManager.getDefaultSharedPreferences(this).
		unregisterOnSharedPreferenceChangeListener(this);
		// When user leaves the Settings clear preferences
		PreferenceManager.getDefaultSharedPreferences(this)
			.edit().clear().commit();
		
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		updateSecurityKey(sorchestrator.getSecurityKey());
		updateBoolean(ALLOW_LOCAL_CONNECTION_KEY, sorchestrator.isLocalConnectionsEnabled());
		updateBoolean(ENABLE_SECURITY_KEY, sorchestrator.isSecurityKeyEnabled());

		// The field is kept in securityKey so onSharedPreferenceChanged can add it back when the
		// switch is turned on.
		if(!sorchestrator.isSecurityKeyEnabled()) {
			preferenceScreen.removePreference(securityKey);
		}

		// Changes are handled only between onResume and onStop, so the refill above is not taken
		// for the user's changes.
		PreferenceManager.getDefaultSharedPreferences(this).
			registerOnSharedPreferenceChangeListener(this);
	}

	private void getKeys() {
		SECURITY_KEY = getString(R.string.pef_security_key);
		ALLOW_LOCAL_CONNECTION_KEY = getString(R.string.pref_allow_local_connection);
		ENABLE_SECURITY_KEY = getString(R.string.pref_security_key_enabled);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(ALLOW_LOCAL_CONNECTION_KEY.equals(key)) {
			// A missing value counts as enabled; turning local connections off only stores the
			// flag and sends no broadcast.
			boolean isLocalConnectionEnabled = sharedPreferences.getBoolean(key, true);
			sorchestrator.setLocalConnectionsEnabled(isLocalConnectionEnabled);
			if(isLocalConnectionEnabled)
				restartLocaldirect();
		} 
		
		else if(ENABLE_SECURITY_KEY.equals(key)) {
			boolean isSecurityKeyEnabled = sharedPreferences.getBoolean(key, true);
			sorchestrator.setSecurityKeyEnabled(isSecurityKeyEnabled);
			if(isSecurityKeyEnabled) {
				preferenceScreen.addPreference(securityKey);
			} else {
				preferenceScreen.removePreference(securityKey);
			}
			
			// Unlike the local-connection switch, both enabling and disabling the key trigger the
			// clear broadcast.
			restartLocaldirect();
		}
		
		else if(SECURITY_KEY.equals(key)) {
			// Surrounding spaces are dropped, so " abc " is stored as "abc", and a missing value
			// becomes "".
			String value = sharedPreferences.getString(key, "").trim();
			sorchestrator.setSecurityKey(value);
			updateSecurityKey(value);
		
			// Starts SessionService with a clear action after the new key has been stored in the
			// orchestrator.
			clearSecurityKeyState();
		}
	}
	
	private void updateSecurityKey(String securityKeyValue) {
		securityKey.setSummary(securityKeyValue);
		securityKey.setText(securityKeyValue);
	}
	
	private void restartLocaldirect() {
		// Sent through LocalBroadcastManager on the application context, so only receivers in this
		// process registered for "clear-action" get it.
		Intent clearLocalDirect = new Intent("clear-action");
		LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(clearLocalDirect);
	}
	
	private void clearSecurityKeyState() {
		Intent intent = new Intent(this, SessionService.class);
		intent.setAction("clear-security-key-state");
		startService(intent);
	}
}
