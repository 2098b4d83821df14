/*
 * Settings screen. It shows the saved username, the version text and the about lines, and lets the
 * user toggle automatic login, log out, or open the help, privacy and terms pages. Button clicks
 * and checkbox changes both come to this activity, which dispatches clicks by view id. The
 * auto-login choice is written straight to Preferences as "Y" or "N". Back returns to MainMenuTabs
 * and clears AppState.settingsOpen.
 */
package com.garnelix.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garnelix.android.helpers.AppState;
import com.garnelix.shared.core.model.Preferences;
import com.garnelix.shared.core.services.AppInfo;
import com.garnelix.shared.core.services.LoginService;
import com.garnelix.shared.core.services.SessionManager;

import java.util.Vector;

public class SettingsView extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Fixed page indexes passed to openLink: 0 is help, 1 is privacy and 2 is terms.
     */
    private final int helpPage;
    private final int privacyPage;
    private final int termsPage;
    boolean active;

    public SettingsView() {
        this.helpPage = 0;
        this.privacyPage = 1;
        this.termsPage = 2;
        this.active = true;
    }

    /**
     * Maps a page index to its URI and starts an ACTION_VIEW intent so another app displays the
     * page.
     */
    private void openLink(int index) {
        Uri uri = null;
        switch (index) {
            case 0:
                uri = Uri.parse("http://docs.vendor.example/4.0/android/help.html");
                break;
            case 1:
                uri = Uri.parse("http://www.vendor.example/privacy");
                break;
            case 2:
                uri = Uri.parse("http://www.vendor.example/terms");
                break;
            default:
                break;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Stores "Y" when checked and "N" otherwise. onCreate reads the value back with "Y" as the
        // default, so auto-login starts enabled when it has never been set.
        if (isChecked) {
            Preferences.getInstance();
            Preferences.setValue("login.automatically", "Y");
        } else {
            Preferences.getInstance();
            Preferences.setValue("login.automatically", "N");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logoutButton: {
                // Logout calls LoginService.logout and clears the SessionManager session before
                // opening LoginView, passing key-orchestrate-login as false.
                finish();
                LoginService.getInstance();
                LoginService.logout();
                SessionManager.getInstance().session = null;
                Intent intent = new Intent(this, LoginView.class);
                intent.putExtra("key-orchestrate-login", false);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.helpBtn:
                openLink(helpPage);
                break;
            case R.id.termsBtn:
                openLink(termsPage);
                break;
            case R.id.privacyBtn:
                openLink(privacyPage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        boolean autoLogin;
        super.onCreate(bundle);
        setContentView(R.layout.settingsview);
        ((Button) findViewById(R.id.logoutButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.helpBtn)).setOnClickListener(this);
        ((Button) findViewById(R.id.termsBtn)).setOnClickListener(this);
        ((Button) findViewById(R.id.privacyBtn)).setOnClickListener(this);
        TextView emailView = (TextView) findViewById(R.id.settingsEmail);
        Preferences.getInstance();
        emailView.setText(Preferences.getValue("login.username"));
        TextView aboutView = (TextView) findViewById(R.id.aboutText1);
        AppInfo.getInstance();
        aboutView.setText(AppInfo.getVersionText());
        TextView textView = (TextView) findViewById(R.id.aboutText2);
        AppInfo.getInstance();
        Vector aboutLines = AppInfo.getAboutLines();
        // The first about line goes into aboutText2 and the rest, joined by newlines, into
        // aboutText3. Lines A, B and C give "A" and "B\nC". An empty vector leaves aboutText2
        // unchanged and aboutText3 empty.
        if (aboutLines.size() > 0) {
            textView.setText((CharSequence) aboutLines.elementAt(0));
        }
        textView = (TextView) findViewById(R.id.aboutText3);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 1; i < aboutLines.size(); i++) {
            // The separator goes before every line after the first one appended, so there is no
            // trailing newline.
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append((String) aboutLines.elementAt(i));
        }
        textView.setText(stringBuilder.toString());
        CheckBox checkBox = (CheckBox) findViewById(R.id.autoLoginChk);
        checkBox.setOnCheckedChangeListener(this);
        Preferences.getInstance();
        // equalsIgnoreCase also accepts "y". Any other stored value leaves the box unchecked.
        if (Preferences.getValueOrDefault("login.automatically", "Y").equalsIgnoreCase("Y")) {
            autoLogin = true;
        } else {
            autoLogin = false;
        }
        // The listener is attached before this call, so when the state changes, setChecked
        // triggers onCheckedChanged and writes "Y" or "N" back.
        checkBox.setChecked(autoLogin);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back clears settingsOpen, starts MainMenuTabs and finishes. The event is still passed to
        // the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppState.settingsOpen = false;
            Intent intent = new Intent();
            intent.setClass(this, MainMenuTabs.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared on every stop, not only when Back is pressed.
        AppState.settingsOpen = false;
    }
}
