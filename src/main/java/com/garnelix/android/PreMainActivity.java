/*
 * Launches LoginView with FLAG_ACTIVITY_CLEAR_TOP when created and finishes itself straight away,
 * so it never shows content of its own.
 */
package com.garnelix.android;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import com.garnelix.android.view.LoginView;

public class PreMainActivity extends ActivityGroup {
    public static Boolean loginPending = false;

    /**
     * Opens login only while loginPending is true, then finishes and clears the flag. A restart
     * therefore opens login again only if other code has set the flag back to true.
     */
    private void launchLogin() {
        if (loginPending) {
            Intent intent = new Intent(this, LoginView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        loginPending = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        loginPending = true;
        launchLogin();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        launchLogin();
    }
}
