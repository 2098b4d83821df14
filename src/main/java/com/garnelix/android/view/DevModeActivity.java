/*
 * Shows a developer preference screen whose checkboxes and text fields mirror values held by the
 * SettingOrchestrator singleton. On every resume the widgets are refreshed from the orchestrator.
 * When the user edits a preference, the change listener copies the stored value back into the
 * orchestrator and refreshes the field's summary. The options menu can reset every value to fixed
 * defaults or pick one of two web-service servers from a dialog; both paths write the orchestrator
 * first and then refresh the widgets. Every handler compares against the key fields, so getKeys
 * must run before any event is handled.
 */
package com.garnelix.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.services.BuildVersion;

public class DevModeActivity extends PreferenceActivity
    implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Taken from the singleton in the constructor, so it is available before onCreate and shared
   * with the rest of the app.
   */
  private SettingOrchestrator settings;

  /**
   * The keys come from string resources in getKeys. They stay null until onCreate runs, and the
   * change handler calls equals on them.
   */
  private String APP_VERSION_KEY;
  private String EXTENSIVE_LOGGING_KEY;

  private String SERVER_OVERRIDES_KEY;
  private String TRANSCODE_SERVER_KEY;
  private String WEB_SERVICES_SERVER_KEY;
  private String HIGH_RESOLUTION_KEY;
  private String TEST_MESSAGING_SERVICE_KEY;

  public DevModeActivity() {
    super();
    settings = SettingOrchestrator.getInstance();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keys are loaded before the listener is registered, so no change event can reach the handler
    // while they are still null.
    getKeys();
    addPreferencesFromResource(R.xml.dev_mode_preverences);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Registered here and removed in onDestroy. The listener hears every key in the default
    // preferences, and keys not named below fall through every branch.
    prefs.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume, so values the orchestrator gained while this screen was paused show
    // up.
    updateVersion();
    update();
  }

  @Override
  protected void onDestroy() {
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // The two server fields can be edited only while overrides is on. When update sets this
    // checkbox to a different value, the stored value changes and this branch runs again, keeping
    // the enabled state in step.
    if (SERVER_OVERRIDES_KEY.equals(key)) {
      boolean overrides = sharedPreferences.getBoolean(key, false);
      settings.setServerOverrides(overrides);

      findPreference(WEB_SERVICES_SERVER_KEY).setEnabled(overrides);
      findPreference(TRANSCODE_SERVER_KEY).setEnabled(overrides);
    } else if (EXTENSIVE_LOGGING_KEY.equals(key)) {
      settings.setExtensiveLogging(sharedPreferences.getBoolean(key, false));
    } else if (HIGH_RESOLUTION_KEY.equals(key)) {
      settings.setHighResolution(sharedPreferences.getBoolean(key, false));
    } else if (TEST_MESSAGING_SERVICE_KEY.equals(key)) {
      settings.setTestMessagingService(sharedPreferences.getBoolean(key, false));
    } else if (TRANSCODE_SERVER_KEY.equals(key)) {
      // Surrounding whitespace is trimmed before the value reaches the orchestrator and the
      // summary. The literal default is used when no string is stored under the key.
      String tserver = sharedPreferences.getString(key, "tc-stage.example:8081").trim();
      settings.setTranscodeServer(tserver);
      updateString(TRANSCODE_SERVER_KEY, tserver);
    } else if (WEB_SERVICES_SERVER_KEY.equals(key)) {
      String wserver = sharedPreferences.getString(key, "web-prod.example").trim();
      settings.setWebServicesServer(wserver);
      updateString(WEB_SERVICES_SERVER_KEY, wserver);
    }
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Returning false leaves the click to the default preference handling.
    return false;
  }

  private void getKeys() {
    APP_VERSION_KEY = getString(R.string.dev_pref_version_key);
    SERVER_OVERRIDES_KEY = getString(R.string.dev_pref_server_overrides_key);
    TRANSCODE_SERVER_KEY = getString(R.string.dev_perf_transcode_server_key);
    WEB_SERVICES_SERVER_KEY = getString(R.string.dev_perf_web_server_key);
    EXTENSIVE_LOGGING_KEY = getString(R.string.dev_pref_ext_logging_key);
    HIGH_RESOLUTION_KEY = getString(R.string.dev_pref_h_resolution_key);
    TEST_MESSAGING_SERVICE_KEY = getString(R.string.dev_pref_test_message_service_key);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater mi = this.getMenuInflater();
    mi.inflate(R.menu.devmode, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    // The environment dialog consumes the event, so super is not consulted for this item.
    if (item.getItemId() == R.id.dev_menu_switch_env) {
      onCreatePickAnEnvDialog().show();
      result = true;
    } else {
      // Defaults are written to the orchestrator and then pushed into the widgets. The item is
      // still passed to super, and super's return value becomes the result.
      if (item.getItemId() == R.id.dev_menu_defaults) {
        settings.setServerOverrides(false);
        settings.setTranscodeServer("tc-stage.example:8081");
        settings.setWebServicesServer("web-prod.example");
        settings.setExtensiveLogging(false);
        settings.setHighResolution(false);
        settings.setTestMessagingService(false);

        update();
      }
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  /**
   * Checkboxes get their checked state, but the two server fields only get summaries from the
   * orchestrator.
   */
  private void update() {
    updateBoolean(SERVER_OVERRIDES_KEY, settings.isServerOverrides());
    updateBoolean(EXTENSIVE_LOGGING_KEY, settings.isExtensiveLogging());
    updateBoolean(HIGH_RESOLUTION_KEY, settings.isHighResolution());
    updateBoolean(TEST_MESSAGING_SERVICE_KEY, settings.isTestMessagingService());

    updateString(TRANSCODE_SERVER_KEY, settings.getTranscodeServer());
    updateString(WEB_SERVICES_SERVER_KEY, settings.getWebServicesServer());
  }

  private void updateVersion() {
    // Builds the version summary as the app version followed by the build date and VCS version in
    // parentheses, separated by a comma.
    StringBuilder sb = new StringBuilder(Alert.getVersion());
    sb.append(" (")
        .append(BuildVersion.BUILD_DATE)
        .append(", ")
        .append(BuildVersion.VCS_VERSION)
        .append(")");

    Preference preference = findPreference(APP_VERSION_KEY);
    preference.setSummary(sb.toString());
  }

  private void updateBoolean(String key, boolean value) {
    // The cast assumes the key belongs to a CheckBoxPreference in the resource XML. A key that is
    // not found gives null and fails on setChecked.
    CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
    preference.setChecked(value);
  }

  private void updateString(String key, String value) {
    EditTextPreference preference = (EditTextPreference) findPreference(key);
    preference.setSummary(value);
  }

  private Dialog onCreatePickAnEnvDialog() {
    // Two parallel arrays: the tapped position indexes both, so tapping index 1 selects the second
    // name and the second server.
    final String[] names = new String[] {"Stage", "Dev"};
    final String[] urls = new String[] {"web-stage.example", "web-dev.example"};

    AlertDialog.Builder dialog = new AlertDialog.Builder(this);

    dialog.setTitle("Switch env.");
    dialog.setItems(names, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String server = urls[which];

        // Choosing an environment also turns overrides on, and the widgets are updated directly
        // instead of going through update().
        settings.setServerOverrides(true);
        settings.setWebServicesServer(server);

        updateBoolean(SERVER_OVERRIDES_KEY, true);
        updateString(WEB_SERVICES_SERVER_KEY, server);

        dialog.dismiss();
      }
    });

    return dialog.create();
  }
}
