/*
 * Base preference screen giving subclasses two helpers that find a preference by key and set its
 * summary or its checkbox state.
 */
package com.garnelix.android.view.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class AbstractSettingsView extends PreferenceActivity {

	protected void updateSummary(String key, String summary) {
		Preference pref = findPreference(key);
		pref.setSummary(summary);
	}
	
	/**
	 * The key must name a checkbox preference in the loaded hierarchy; a missing key leaves a null
	 * to dereference and another preference type fails the cast.
	 */
	protected void updateBoolean(String key, boolean value) {
		CheckBoxPreference cbpref = (CheckBoxPreference) findPreference(key);
		cbpref.setChecked(value);
	}
}
