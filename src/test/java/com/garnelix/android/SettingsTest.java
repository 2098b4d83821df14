/*
 * Walks through the Settings screen and its Local connection screen. Each preference change is
 * checked both on screen and in SettingOrchestrator or the raw SettingService keys. Then come
 * About and the three link entries, which must each produce an http view intent. pref and click
 * find preferences by their key string from resources. openSettings, settingsFrom and
 * localConnection are the navigation steps, also used by other tests.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.dialog.AboutDialog;
import com.garnelix.android.view.settings.LocalConnectionSettingsView;
import com.garnelix.android.view.settings.SettingsView;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.services.SettingService;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Returns null when the preference is not on the screen, which the test uses to confirm that
     * entries are hidden.
     */
    static Preference pref(PreferenceActivity screen, int keyId) {
        return screen.findPreference(screen.getString(keyId));
    }

    static void click(PreferenceActivity screen, int keyId) {
        // performClick with the screen's root as parent takes the same path as a user tap,
        // including opening sub-screens and dialogs.
        pref(screen, keyId).performClick(screen.getPreferenceScreen());
    }

    /** Signs in and opens Settings from the Live tab's menu. */
    static SettingsView openSettings(Host host) {
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        // Settings are opened only once a site id is stored, because the local connection keys
        // checked below are kept per user and site.
        host.waitFor("site", () -> SettingOrchestrator.getInstance().getSiteId() != null);
        return settingsFrom(host, tabs);
    }

    /** Opens Settings from the Live tab's menu. */
    static SettingsView settingsFrom(Host host, MainMenuTabs tabs) {
        // Picks the Settings item from the Live tab activity's options menu. host.top() then
        // returns the activity it started.
        host.select(tabs.getLocalActivityManager().getActivity(MainMenuTabs.LIVE_TAB_ID), R.id.item_settings);
        return (SettingsView) host.top();
    }

    /** Opens Local connection from Settings. */
    static LocalConnectionSettingsView localConnection(Host host, SettingsView view) {
        click(view, R.string.pref_local_connection_category);
        host.pump();
        return (LocalConnectionSettingsView) host.top();
    }

    @Test
    public void settingsAreShownAndStored() throws Exception {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        SettingOrchestrator settings = SettingOrchestrator.getInstance();
        // local connections restart discovery: it goes to a closed port of this machine
        try (java.net.DatagramSocket closed = new java.net.DatagramSocket()) {
            SettingService.getInstance().set("upnp.discovery.address", "127.0.0.1:" + closed.getLocalPort());
        }
        SettingsView view = openSettings(host);
        assertEquals("anna@mail.example", pref(view, R.string.pref_username_key).getSummary());

        // The checkbox starts checked, so one click turns automatic login off.
        click(view, R.string.perf_login_automatically_key);
        host.pump();
        assertFalse(settings.isLoginAutomatically());
        assertFalse(((CheckBoxPreference) pref(view, R.string.perf_login_automatically_key)).isChecked());

        // Choosing mjpeg hides the Local connection entry and h264 brings it back, so local
        // connections are offered only with the h264 stream.
        ListPreference stream = (ListPreference) pref(view, R.string.perf_video_stream_key);
        stream.setValue("mjpeg");
        host.pump();
        assertTrue(settings.isUseMjpegVideoStream());
        assertEquals("mjpeg", stream.getValue());
        // The summary shows the entry's label, "MJPEG", not the stored value "mjpeg".
        assertEquals("MJPEG", stream.getSummary());
        assertNull(pref(view, R.string.pref_local_connection_category));
        stream.setValue("h264");
        host.pump();
        assertFalse(settings.isUseMjpegVideoStream());
        assertNotNull(pref(view, R.string.pref_local_connection_category));

        // opening the screen changes nothing: local direct is not restarted
        int[] restarts = {0};
        // Counts "clear-action" broadcasts, the restart signal; zero after the screen opens shows
        // that opening it alone sends none.
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restarts[0]++;
            }
        }, new IntentFilter("clear-action"));
        LocalConnectionSettingsView local = localConnection(host, view);
        assertEquals(0, restarts[0]);
        ((CheckBoxPreference) pref(local, R.string.pref_allow_local_connection)).setChecked(false);
        ((CheckBoxPreference) pref(local, R.string.pref_security_key_enabled)).setChecked(false);
        host.pump();
        assertFalse(settings.isLocalConnectionsEnabled());
        assertNull(pref(local, R.string.pef_security_key));
        ((CheckBoxPreference) pref(local, R.string.pref_security_key_enabled)).setChecked(true);
        host.pump();
        ((EditTextPreference) pref(local, R.string.pef_security_key)).setText(" key-123 ");
        host.pump();
        // The raw keys end with "-", the username, "-" and the site id "site-home", the same id as
        // in the alerts path. Booleans are stored as "Y" and "N".
        String userAndSite = "-anna@mail.example-site-home";
        assertEquals("N", SettingService.getInstance().get("local.connections" + userAndSite));
        assertEquals("Y", SettingService.getInstance().get("security.key.enabled" + userAndSite));
        assertEquals("key-123", SettingService.getInstance().get("site.security.key" + userAndSite));
        // Finishing the sub-screen returns to Settings, whose entry summary now reads Off because
        // local connections were turned off.
        local.finish();
        host.pump();
        assertEquals(view, host.top());
        assertEquals(view.getString(R.string.pref_off), pref(view, R.string.pref_local_connection_category).getSummary());

        click(view, R.string.pref_about_key);
        host.pump();
        assertTrue(Host.dialog() instanceof AboutDialog);
        String about = ((TextView) Host.dialog().findViewById(R.id.msgTextView)).getText().toString();
        // The About text must contain both the about title and the version text "1.0".
        assertTrue(about, about.contains(settings.getAboutTitle()) && about.contains("1.0"));
        Host.dialog().findViewById(R.id.okButton).performClick();

        click(view, R.string.pref_terms_key);
        click(view, R.string.pref_privacy_key);
        click(view, R.string.pref_help_key);
        host.pump();
        // The three link entries add three intents to host.external, which is checked instead of
        // opening a browser.
        assertEquals(3, host.external.size());
        for (Intent browser : host.external) {
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.getDataString().startsWith("http://"));
        }
        host.shutdown();
        stub.stop();
    }
}
