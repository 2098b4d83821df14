/*
 * Main settings screen: it loads app_preferences, handles clicks on listed items (logout, three
 * web pages, the about dialog) and mirrors stream type and automatic login between the shared
 * preferences and SettingOrchestrator. onResume refreshes summaries and widget states from the
 * orchestrator, and the change listener registered from onStart to onStop writes user edits back.
 * The local-connection entry is removed while MJPEG streaming is selected and re-inserted ahead of
 * the extras category otherwise, with an on/off summary taken from the orchestrator.
 */
package com.garnelix.android.view.settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.view.dialog.AboutDialog;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

public class SettingsView extends AbstractSettingsView implements
		Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String TAG = SettingsView.class.getSimpleName();

	private SettingOrchestrator sorchestrator = SettingOrchestrator.getInstance();
	private PreferenceScreen preferenceScreen;
	private PreferenceCategory extrasCategory;

	private Dialog aboutDialog;
	private Preference localConnectionItem;

	private String LOCAL_CONNECTION_CATEGORY_KEY;
	private String USERNAME_KEY;
	private String LOGIN_AUTOMATICALLY_KEY;
	private String VIDEO_STREAM_KEY;
	private String TERMS_KEY;
	private String APP_VERSION_KEY;
	private String PRIVACY_KEY;
	private String HELP_KEY;
	private String EXTRAS_CATEGORY_KEY;
	private String ABOUT_KEY;

	private static final String TERMS_URL = "http://alert.vendor.example/terms";
	private static final String PRIVACY_URL = "http://alert.vendor.example/privacy";
	private static final String HELP_URL = "http://dvs.vendor.example/alert/4.0/android/help.html";

	/**
	 * Display labels and stored values are matched by position: index 0 is the non-MJPEG stream
	 * and index 1 is MJPEG, so both arrays need at least two aligned entries.
	 */
	private String[] videoStreamArray;
	private String[] videoStreamValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoStreamArray = getResources().getStringArray(R.array.video_streams_array);
		videoStreamValues = getResources().getStringArray(R.array.video_streams_values);

		getKeys();
		addPreferencesFromResource(R.xml.app_preferences);

		// Every key listed must exist in app_preferences, since setupOnClickListener dereferences
		// each lookup without a null check.
		setupOnClickListener(USERNAME_KEY, LOGIN_AUTOMATICALLY_KEY,
				VIDEO_STREAM_KEY, TERMS_KEY, PRIVACY_KEY,
				HELP_KEY, ABOUT_KEY);

		// Kept in a field because once removed from the screen findPreference can no longer return
		// it, and updateLocalConnectionsCategory must be able to add it back.
		localConnectionItem = findPreference(LOCAL_CONNECTION_CATEGORY_KEY);
		extrasCategory = (PreferenceCategory) findPreference(EXTRAS_CATEGORY_KEY);

		preferenceScreen = getPreferenceScreen();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onStop() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		// Closes any open about dialog when the screen leaves view.
		AndroidUtils.safeDismiss(aboutDialog);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateSummary(USERNAME_KEY, sorchestrator.getUsername());
		updateSummary(APP_VERSION_KEY, Alert.getVersion());
		updateBoolean(LOGIN_AUTOMATICALLY_KEY,
				sorchestrator.isLogginAutomatically());

		// Both flags are read once here so the stream list and the local-connection entry are set
		// from the same values.
		boolean useMjpegVideoStream = sorchestrator.isUseMjpegVideoStream();
		boolean isLocalConnectionEnabled = sorchestrator.isLocalConnectionsEnabled();

		updateStreamType(useMjpegVideoStream);
		updateLocalConnectionsCategory(useMjpegVideoStream, isLocalConnectionEnabled);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (USERNAME_KEY.equals(key)) {
			// Logout is broadcast within the process and this screen finishes; false reports the
			// click as not consumed.
			Intent logoutIntent = new Intent("logout.action");
			LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(logoutIntent);
			this.finish();
			return false;
		} else if (LOGIN_AUTOMATICALLY_KEY.equals(key) || VIDEO_STREAM_KEY.equals(key)) {
			// Both items are edited by their own widgets, and their changes arrive through
			// onSharedPreferenceChanged instead.
			return false;
		} else if (TERMS_KEY.equals(key)) {
			actionView(TERMS_URL);
		} else if (PRIVACY_KEY.equals(key)) {
			actionView(PRIVACY_URL);
		} else if (HELP_KEY.equals(key)) {
			actionView(HELP_URL);
		} else if (ABOUT_KEY.equals(key)) {
			showAboutDialog();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if (VIDEO_STREAM_KEY.equals(key)) {
			// A missing value falls back to the first stream value, and the comparison trims and
			// ignores case, so " MJPEG " counts as MJPEG.
			String streamType = sharedPreferences
					.getString(key, videoStreamValues[0])
					.trim();

			boolean useMjpegVideoStream = "mjpeg"
					.equalsIgnoreCase(streamType);
			// This screen does not edit the local-connection flag, so it is read from the
			// orchestrator only to refresh that entry.
			boolean isLocalConnectionEnabled = sorchestrator.isLocalConnectionsEnabled();
			sorchestrator.setUseMjpegVideoStream(useMjpegVideoStream);

			updateStreamType(useMjpegVideoStream);
			updateLocalConnectionsCategory(useMjpegVideoStream, isLocalConnectionEnabled);
		} else if (LOGIN_AUTOMATICALLY_KEY.equals(key)) {
			// A missing value counts as enabled.
			boolean loginAutomatically = sharedPreferences.getBoolean(key,
					true);
			sorchestrator.setLoginAutomatically(loginAutomatically);
		}
	}

	/**
	 * Picks the entry by position, e.g. true selects videoStreamValues[1] as the value and
	 * videoStreamArray[1] as the summary.
	 */
	public void updateStreamType(boolean useMjpegVideoStream) {
		ListPreference videoStreamListPreference = (ListPreference) findPreference(VIDEO_STREAM_KEY);

		videoStreamListPreference
				.setValue(videoStreamValues[useMjpegVideoStream ? 1 : 0]);
		videoStreamListPreference
				.setSummary(videoStreamArray[useMjpegVideoStream ? 1 : 0]);
	}

	/**
	 * Extras is removed and added back after the local-connection item so that extras stays below
	 * it.
	 */
	private void reattachLocalConnectionItem() {
		preferenceScreen.removePreference(extrasCategory);
		preferenceScreen.addPreference(localConnectionItem);
		preferenceScreen.addPreference(extrasCategory);
	}

	private void getKeys() {
		USERNAME_KEY = getString(R.string.pref_username_key);
		LOGIN_AUTOMATICALLY_KEY = getString(R.string.perf_login_automatically_key);
		VIDEO_STREAM_KEY = getString(R.string.perf_video_stream_key);
		APP_VERSION_KEY = getString(R.string.pref_app_version_key);
		TERMS_KEY = getString(R.string.pref_terms_key);
		PRIVACY_KEY = getString(R.string.pref_privacy_key);
		HELP_KEY = getString(R.string.pref_help_key);
		LOCAL_CONNECTION_CATEGORY_KEY = getString(R.string.pref_local_connection_category);
		EXTRAS_CATEGORY_KEY = getString(R.string.pref_extras_category);
		ABOUT_KEY = getString(R.string.pref_about_key);
	}

	private void setupOnClickListener(String... keys) {
		for (String key : keys) {
			findPreference(key).setOnPreferenceClickListener(this);
		}
	}

	private void actionView(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}

	private void showAboutDialog() {
		// The check stops repeated clicks from stacking a second dialog over one still showing.
		if (!AndroidUtils.isShowing(aboutDialog)) {
			aboutDialog = new AboutDialog(this);
			aboutDialog.show();
		}
	}

	private void updateLocalConnectionsCategory(boolean useMJpegVideoStream,
			boolean isEnabledLocalConnections) {
		
		// The summary is set even when the item is about to be hidden, so it is already correct
		// when the item is re-added.
		String text = isEnabledLocalConnections ? getString(R.string.pref_on)
				: getString(R.string.pref_off);
		
		localConnectionItem.setSummary(text);

		if (useMJpegVideoStream) {
			preferenceScreen.removePreference(localConnectionItem);
		} else {
			// Re-adding only when the item is absent keeps it from being inserted twice on
			// repeated resumes or stream changes.
			if (preferenceScreen.findPreference(LOCAL_CONNECTION_CATEGORY_KEY) == null) {
				reattachLocalConnectionItem();
			}
		}
	}
}
