package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garnelix.android.service.AuthenticationService;
import com.garnelix.android.view.LoginView;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {
    private final Host host = new Host();

    private Activity login(String user, String password) {
        Activity login = host.tapLogin(user, password);
        host.pump();
        return login;
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginFormChecksFieldsAndOpensNoDeveloperSettingsInThisBuild() {
        WebServiceStub stub = Host.startStub();
        host.launch();
        Host.useStub();
        Activity login = host.top();
        assertEquals(LoginView.class, login.getClass());
        assertTrue(login.findViewById(R.id.username).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.loginbtn).isShown());

        login(" ", "secret");
        assertEquals(login.getString(R.string.login_view_enter_username_msg), shownMessage());
        login("user@mail.example", "");
        assertEquals(login.getString(R.string.login_view_enter_password_msg), shownMessage());
        assertNull(host.service(AuthenticationService.class));

        // the developer screen is in debug builds only: here the strings are a sign-in the server refuses
        login("__dev", "@dev");
        host.waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && login.getString(R.string.login_view_auth_error).equals(shownMessage()));
        assertEquals(login, host.top());
        assertTrue(stub.count("POST membership.svc/authenticate") > 0);
        host.shutdown();
        stub.stop();
    }
}
