package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.garnelix.android.service.AuthenticationService;
import com.garnelix.android.view.DevModeActivity;
import com.garnelix.android.view.LoginView;
import com.garnelix.dvs.mineralbasin.services.ServerService;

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
    public void loginFormChecksFieldsAndOpensDeveloperSettings() {
        host.launch();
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

        login("__dev", "@dev");
        DevModeActivity dev = (DevModeActivity) host.top();
        ((CheckBoxPreference) dev.findPreference(dev.getString(R.string.dev_pref_server_overrides_key))).setChecked(true);
        ((EditTextPreference) dev.findPreference(dev.getString(R.string.dev_perf_web_server_key))).setText("localhost:8443");
        host.pump();
        assertEquals("https://localhost:8443/services/x", ServerService.getInstance().getUrl("x"));
        assertNull(host.service(AuthenticationService.class));
    }
}
