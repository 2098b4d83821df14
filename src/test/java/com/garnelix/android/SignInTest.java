package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ViewFlipper;

import com.garnelix.android.view.LoginView;
import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.stubs.WebServiceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final WebServiceStub stub = Host.startStub();
    private Host host = new Host();
    private final SettingOrchestrator settings = SettingOrchestrator.getInstance();

    @After
    public void tearDown() {
        host.shutdown();
        stub.stop();
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void assertOnLoginForm(Activity screen) {
        assertEquals(LoginView.class, screen.getClass());
        ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.LoginFlipper);
        assertEquals(screen.findViewById(R.id.LoginFields), flipper.getCurrentView());
    }

    @Test
    public void rightPasswordOpensMainScreenAndStoresTheSession() {
        Activity screen = host.signIn("anna@mail.example", "anna-pass-1");
        assertEquals(MainMenuTabs.class, screen.getClass());
        assertEquals("anna@mail.example", settings.getUsername());
        assertEquals(300000, settings.getVideoTimeLimit());
        assertTrue(settings.getAuthToken().length() > 0);
        assertEquals(1, stub.count("POST membership.svc/authenticate"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        Activity screen = host.signIn("anna@mail.example", "wrong");
        assertEquals(screen.getString(R.string.login_view_auth_error), shownMessage());
        assertOnLoginForm(host.top());
        assertNull(settings.getAuthToken());
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        Activity login = host.launch();
        try (ServerSocket s = new ServerSocket(0)) {
            settings.setServerOverrides(true);
            settings.setWebServicesServer("localhost:" + s.getLocalPort());
        }
        host.waitFor("login screen", () -> host.top() instanceof LoginView);
        Activity screen = host.top();
        ((android.widget.EditText) screen.findViewById(R.id.username)).setText("anna@mail.example");
        ((android.widget.EditText) screen.findViewById(R.id.password)).setText("anna-pass-1");
        screen.findViewById(R.id.loginbtn).performClick();
        host.waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.login_view_server_error), shownMessage());
        assertOnLoginForm(host.top());
    }

    @Test
    public void noNetworkIsReported() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Activity screen = host.signIn("anna@mail.example", "anna-pass-1");
        assertEquals(screen.getString(R.string.dialog_connection_message), shownMessage());
        assertEquals(0, stub.count("POST"));
    }

    @Test
    public void storedTokenSignsInAutomaticallyUntilTheServerRefusesIt() {
        host.signIn("anna@mail.example", "anna-pass-1");
        host.shutdown();
        host = new Host();
        assertEquals(MainMenuTabs.class, startApp().getClass());
        assertEquals(1, stub.count("GET membership.svc/validate"));

        host.shutdown();
        host = new Host();
        settings.setAuthToken("not-issued");
        assertOnLoginForm(startApp());
        assertNull(settings.getAuthToken());
    }

    private Activity startApp() {
        host.launch();
        host.waitFor("validation result", () -> host.top() instanceof MainMenuTabs
                || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return host.top();
    }
}
