package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garnelix.android.view.LoginView;
import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.settings.SettingsView;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void tappingTheUserNameLogsOut() throws Exception {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        SettingsView view = SettingsTest.openSettings(host);
        SettingsTest.click(view, R.string.pref_username_key);
        host.waitFor("login screen", () -> host.top() instanceof LoginView);
        Thread.sleep(500);
        host.pump();
        assertEquals(LoginView.class, host.top().getClass());
        assertNull(SettingOrchestrator.getInstance().getAuthToken());
        assertNull(SettingOrchestrator.getInstance().getUsername());
        assertEquals(0, stub.count("GET membership.svc/validate"));

        // signed in again, the next logout leaves one login screen and no main screen
        host.tapLogin("anna@mail.example", "anna-pass-1");
        host.waitFor("main screen", () -> host.top() instanceof MainMenuTabs);
        host.waitFor("site", () -> SettingOrchestrator.getInstance().getSiteId() != null);
        SettingsTest.click(SettingsTest.settingsFrom(host, (MainMenuTabs) host.top()), R.string.pref_username_key);
        host.waitFor("login screen again", () -> host.top() instanceof LoginView);
        Thread.sleep(500);
        host.pump();
        assertEquals(1, host.running(LoginView.class));
        assertEquals(0, host.running(MainMenuTabs.class));
        host.shutdown();
        stub.stop();
    }
}
