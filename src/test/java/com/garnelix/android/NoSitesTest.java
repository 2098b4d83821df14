/*
 * Signs in an account for which the stub holds no cameras, and expects the no-sites dialog. It
 * then taps OK and checks three things: the app is left, the stored auth token is cleared, and the
 * site list was requested at least once. The stub is started before the host so the sign-in
 * reaches it.
 */
package com.garnelix.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnelix.android.view.dialog.NoSitesDialog;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoSitesTest {

    @Test
    public void accountWithoutCamerasGetsTheNoSitesDialogWhichLeavesTheApp() {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        host.signIn("ben@mail.example", "ben-pass-2");
        host.waitFor("no-sites dialog", () -> Host.dialog() instanceof NoSitesDialog);
        Host.dialog().findViewById(R.id.okButton).performClick();
        // host.top() returning null means no activity is left in front, which is how "app left" is
        // detected.
        host.waitFor("app left", () -> host.top() == null);
        assertNull(SettingOrchestrator.getInstance().getAuthToken());
        assertTrue(stub.count("GET site.svc/") > 0);
        stub.stop();
    }
}
