package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.view.View;

import com.garnelix.android.video.LiveVideoPlayer;
import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.live.LiveCameraListView;
import com.garnelix.android.view.settings.LocalConnectionSettingsView;
import com.garnelix.android.view.settings.SettingsView;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.services.SettingService;
import com.garnelix.stubs.CameraStub;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDirectTest {
    static final String FRONT_DOOR = CameraListTest.FRONT_DOOR;

    static boolean localdirect() {
        return ManagerFacade.getInstance().getLocaldirectManager().isLocaldirectAvailable(FRONT_DOOR);
    }

    /** Types the key into Local connection settings, from the Live tab's menu. */
    static void setKey(Host host, MainMenuTabs tabs, String key) {
        SettingsView settings = SettingsTest.settingsFrom(host, tabs);
        LocalConnectionSettingsView local = SettingsTest.localConnection(host, settings);
        ((EditTextPreference) SettingsTest.pref(local, R.string.pef_security_key)).setText(key);
        host.pump();
        local.finish();
        host.pump();
        settings.finish();
        host.pump();
    }

    static MainMenuTabs signInOnWifi(Host host, CameraStub camera) {
        host.launch();
        SettingOrchestrator.getInstance().setUseMjpegVideoStream(false);
        SettingService.getInstance().set("upnp.discovery.address", camera.discoveryAddress());
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        host.waitFor("cameras", () -> CameraListTest.names(CameraListTest.cameraList(tabs)).size() == 4);
        Host.connectWifi("02:00:00:00:00:01");
        return tabs;
    }

    @Test
    public void cameraWithTheRightKeyIsWatchedLocally() throws Exception {
        WebServiceStub stub = Host.startStub();
        CameraStub camera = new CameraStub(FRONT_DOOR, "key-123");
        Host host = new Host();
        MainMenuTabs tabs = signInOnWifi(host, camera);
        View badge = tabs.findViewById(R.id.localdirect_badge);

        setKey(host, tabs, "wrong-key");
        host.waitFor("key checked", () -> camera.searchCount() > 0
                && ManagerFacade.getInstance().getLocaldirectManager().isSecurityVerified(FRONT_DOOR));
        assertTrue(!localdirect() && badge.getVisibility() != View.VISIBLE);
        LiveVideoPlayer remote = LiveVideoTest.play(host, tabs, 0);
        host.waitFor("stream", () -> LiveVideoTest.field(remote, com.garnelix.android.video.AbstractVideoPlayer.class, "videoController") != null
                && LiveVideoTest.streamUrl(remote) != null);
        assertTrue(LiveVideoTest.streamUrl(remote).startsWith(SettingOrchestrator.getInstance().getTranscodeServerUrl()));
        SdCardFormatTest.back(host, tabs);

        int searches = camera.searchCount();
        setKey(host, tabs, "key-123");
        host.waitFor("local direct", () -> camera.searchCount() > searches && localdirect());
        host.waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);

        // another access point: discovery runs again, and what it found is what the video uses
        int before = camera.searchCount();
        Host.connectWifi("02:00:00:00:00:02");
        host.waitFor("found again", () -> camera.searchCount() > before && localdirect());
        LiveVideoPlayer local = LiveVideoTest.play(host, tabs, 0);
        host.waitFor("local stream", () -> LiveVideoTest.field(local, com.garnelix.android.video.AbstractVideoPlayer.class, "videoController") != null
                && LiveVideoTest.streamUrl(local) != null);
        assertEquals("rtsp://admin:key-123@127.0.0.1:554/LowResolutionVideo", LiveVideoTest.streamUrl(local));
        host.shutdown();
        stub.stop();
        camera.stop();
    }
}
