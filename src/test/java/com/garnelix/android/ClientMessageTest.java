/*
 * Checks that a server message is shown once as a dialog and that device info is posted. The
 * recheck time is set a minute into the past before signIn, because Host.signIn postpones it only
 * while the time is still 0. The neutral button sends a view intent that Host records as external
 * and clears the stored messages. After that, a check-for-client-message broadcast shows no
 * dialog.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClientMessageTest {

    @Test
    public void serverMessageShowsOnceAndDeviceInfoIsReported() throws Exception {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        // the time to check for messages again has come
        SettingOrchestrator.getInstance().setRecheckClientMessageTime(System.currentTimeMillis() - 60000);
        host.signIn("anna@mail.example", "anna-pass-1");
        host.waitFor("client message", () -> Host.dialog() instanceof AlertDialog);
        AlertDialog message = (AlertDialog) Host.dialog();
        assertEquals("New version", shadowOf(message).getTitle().toString());
        assertEquals("A new version of the app is available.", shadowOf(message).getMessage().toString());

        message.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.pump();
        assertEquals(Intent.ACTION_VIEW, host.external.get(0).getAction());
        assertEquals("http://www.example.com/news", host.external.get(0).getDataString());
        assertTrue(ManagerFacade.getInstance().getClientMessagesManager().getAll().isEmpty());

        // The reset keeps the earlier message dialog from counting as the latest dialog when the
        // test checks that none appears.
        ShadowAlertDialog.reset();
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("check-for-client-message"));
        // A fixed sleep, because the absence of a dialog gives no condition to wait for.
        Thread.sleep(500);
        host.pump();
        assertNull(Host.dialog());

        host.waitFor("device info", () -> !stub.deviceInfos.isEmpty());
        assertTrue(stub.deviceInfos.get(0).contains("<Platform>Android</Platform>"));
        host.shutdown();
        stub.stop();
    }
}
