package com.garnelix.android;

import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.settings.LocalConnectionSettingsView;
import com.garnelix.android.view.settings.SettingsView;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.services.SettingService;
import com.garnelix.stubs.CameraStub;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDirectOffTest {

    private static void noDiscovery(Host host, MainMenuTabs tabs, CameraStub camera, String bssid) throws Exception {
        Thread.sleep(500);
        int searches = camera.searchCount();
        Host.connectWifi(bssid);
        for (int i = 0; i < 20; i++) {
            host.pump();
            Thread.sleep(50);
        }
        assertEquals(searches, camera.searchCount());
        assertEquals(View.GONE, tabs.findViewById(R.id.localdirect_badge).getVisibility());
    }

    @Test
    public void mjpegOrLocalConnectionsOffMeanNoDiscovery() throws Exception {
        WebServiceStub stub = Host.startStub();
        CameraStub camera = new CameraStub(CameraListTest.FRONT_DOOR, "key-123");
        Host host = new Host();
        host.launch();
        SettingOrchestrator.getInstance().setUseMjpegVideoStream(true);
        SettingService.getInstance().set("upnp.discovery.address", camera.discoveryAddress());
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        host.waitFor("cameras", () -> CameraListTest.names(CameraListTest.cameraList(tabs)).size() == 4);
        noDiscovery(host, tabs, camera, "02:00:00:00:00:01");

        SettingsView settings = SettingsTest.settingsFrom(host, tabs);
        ((ListPreference) SettingsTest.pref(settings, R.string.perf_video_stream_key)).setValue("h264");
        host.pump();
        LocalConnectionSettingsView local = SettingsTest.localConnection(host, settings);
        ((CheckBoxPreference) SettingsTest.pref(local, R.string.pref_allow_local_connection)).setChecked(false);
        host.pump();
        local.finish();
        host.pump();
        settings.finish();
        host.pump();
        noDiscovery(host, tabs, camera, "02:00:00:00:00:02");
        host.shutdown();
        stub.stop();
        camera.stop();
    }
}
