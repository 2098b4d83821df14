/*
 * Takes the login screen through three failing sign-ins: no network, wrong password and an
 * unreachable server. Each must answer with its own error dialog, leave the login fields showing
 * and store no auth token. tryToSignIn dismisses the previous dialog, taps Login, waits for a new
 * dialog and reads the message of the latest alert dialog.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ViewFlipper;

import com.garnelix.android.view.LoginView;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {
    /**
     * A field initializer, so JUnit's new instance for each test method also means a new Host.
     */
    private final Host host = new Host();

    /**
     * Being on the form means a LoginView is in front and its flipper shows the fields page rather
     * than the spinner.
     */
    static void assertOnLoginForm(Activity screen) {
        assertEquals(LoginView.class, screen.getClass());
        ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.LoginFlipper);
        assertEquals(screen.findViewById(R.id.LoginFields), flipper.getCurrentView());
    }

    /** Taps Login and returns the message of the error dialog that answers. */
    private String tryToSignIn(String password) {
        // Dismisses the previous error first, so the wait below is met by the new dialog rather
        // than the old one.
        if (Host.dialog() != null) {
            ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        host.tapLogin("anna@mail.example", password);
        host.waitFor("error dialog", () -> Host.dialog() != null);
        assertOnLoginForm(host.top());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }


    @Test
    public void failedSignInsSayWhyAndStoreNoToken() throws Exception {
        WebServiceStub stub = Host.startStub();
        host.launch();
        Host.useStub();
        Activity login = host.top();

        Host.setConnected(false);
        assertEquals(login.getString(R.string.dialog_connection_message), tryToSignIn("anna-pass-1"));
        // While offline the app does not even try: the stub sees no POST.
        assertEquals(0, stub.count("POST"));
        Host.setConnected(true);

        assertEquals(login.getString(R.string.login_view_auth_error), tryToSignIn("wrong"));
        assertNull(SettingOrchestrator.getInstance().getAuthToken());

        // The same closed-port trick as elsewhere gives a server that refuses connections. That
        // answer must produce the server error, which differs from the wrong-password message.
        try (ServerSocket closed = new ServerSocket(0)) {
            SettingOrchestrator.getInstance().setWebServicesServer("localhost:" + closed.getLocalPort());
        }
        assertEquals(login.getString(R.string.login_view_server_error), tryToSignIn("anna-pass-1"));
        assertNull(SettingOrchestrator.getInstance().getAuthToken());
        host.shutdown();
        stub.stop();
    }
}
