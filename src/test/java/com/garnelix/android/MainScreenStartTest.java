/*
 * Checks that the tab screen, started directly with settings pointing at a port where nothing
 * listens, still opens on the Live tab, builds its camera list view and does not finish itself
 * once the server calls fail. The settings are written after the host launches and before the tab
 * activity starts, so the screen has them when it is created. The pause and pump near the end give
 * the failing requests time to come back before the finishing check.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.live.LiveCameraListView;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    @Test
    public void mainScreenShowsLiveTabWithoutServer() throws Exception {
        int closedPort;
        // Binding to port 0 lets the system pick a free port. Closing the socket at once leaves a
        // local port that refuses connections, so every web-service call fails quickly instead of
        // hanging.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Host host = new Host();
        host.launch();
        SettingOrchestrator settings = SettingOrchestrator.getInstance();
        settings.setServerOverrides(true);
        settings.setWebServicesServer("localhost:" + closedPort);
        settings.setUsername("user@mail.example");
        settings.setAuthToken("token");
        MainMenuTabs tabs = (MainMenuTabs) host.start(new Intent(Host.app(), MainMenuTabs.class));
        assertEquals(MainMenuTabs.LIVE_TAB_ID, tabs.getTabHost().getCurrentTabTag());
        host.waitFor("live camera list", () -> Host.tabView(tabs, MainMenuTabs.LIVE_TAB_ID) instanceof LiveCameraListView);
        assertTrue(Host.tabView(tabs, MainMenuTabs.LIVE_TAB_ID).findViewById(R.id.cameraListMain).isShown());
        // One second gives the background requests to the closed port time to fail. host.pump()
        // then lets the work those failures posted run, so isFinishing is checked after the
        // failure and not before it.
        Thread.sleep(1000);
        host.pump();
        assertFalse(tabs.isFinishing());
        host.shutdown();
    }

}
