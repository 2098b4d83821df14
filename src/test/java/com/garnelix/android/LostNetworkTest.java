package com.garnelix.android;

import static org.junit.Assert.assertTrue;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.dialog.NoConnectionDialog;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LostNetworkTest {

    @Test
    public void connectionDialogShowsWhileTheNetworkStaysDown() {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        host.waitFor("cameras", () -> CameraListTest.names(CameraListTest.cameraList(tabs)).size() == 4);
        Host.setConnected(false);
        host.waitFor("no-connection dialog", 60, () -> Host.dialog() instanceof NoConnectionDialog);
        NoConnectionDialog dialog = (NoConnectionDialog) Host.dialog();
        Host.setConnected(true);
        host.waitFor("dialog gone", () -> !dialog.isShowing());
        assertTrue(host.top() == tabs && !tabs.isFinishing());
        host.shutdown();
        stub.stop();
    }
}
