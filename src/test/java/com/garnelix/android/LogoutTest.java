package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garnelix.android.view.LoginView;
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
        host.shutdown();
        stub.stop();
    }
}
