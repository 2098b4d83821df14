/*
 * Follows one session over three launches. A password sign-in stores the username, the video time
 * limit and a token. A fresh launch with that token goes straight to the tabs after one validate
 * call. A token the stub never issued is refused: the login form shows and the token is cleared.
 * SettingOrchestrator is a single instance that outlives each Host, which is what lets the later
 * launches see the stored token.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInStoresTheSessionAndStoredTokenSignsInAgainUntilRefused() {
        WebServiceStub stub = Host.startStub();
        SettingOrchestrator settings = SettingOrchestrator.getInstance();
        Host host = new Host();
        Activity screen = host.signIn("anna@mail.example", "anna-pass-1");
        assertEquals(MainMenuTabs.class, screen.getClass());
        assertEquals("anna@mail.example", settings.getUsername());
        // The stub's default limit for this account; TimeLimitTest changes it for each account in
        // the stub.
        assertEquals(300000, settings.getVideoTimeLimit());
        assertTrue(settings.getAuthToken().length() > 0);

        host.shutdown();
        host = new Host();
        assertEquals(MainMenuTabs.class, startApp(host).getClass());
        // One validate request means the stored token was checked once, without a new password
        // sign-in.
        assertEquals(1, stub.count("GET membership.svc/validate"));

        host.shutdown();
        host = new Host();
        // A token the stub never issued, so validation refuses it.
        settings.setAuthToken("not-issued");
        SignInErrorsTest.assertOnLoginForm(startApp(host));
        assertNull(settings.getAuthToken());
        host.shutdown();
        stub.stop();
    }

    /**
     * Waits for either outcome, so the same helper serves both an accepted and a refused token.
     */
    private static Activity startApp(Host host) {
        host.launch();
        // the login screen shows its spinner while the token is validated, its fields again after a refusal
        host.waitFor("validation result", () -> host.top() instanceof MainMenuTabs
                || ((ViewFlipper) host.top().findViewById(R.id.LoginFlipper)).getCurrentView().getId() == R.id.LoginFields);
        return host.top();
    }
}
