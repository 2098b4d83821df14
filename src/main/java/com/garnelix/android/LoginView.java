/*
 * Login screen. It reads credentials, checks network connectivity and passes the credentials to
 * LoginService. When a SessionEvent of type 2 arrives, it opens MainMenuTabs and finishes. Bus
 * subscriptions exist only between onResume and onPause, and on pause the input fields are
 * cleared. Unless the launching intent turns it off, every resume also starts the registry's login
 * flow.
 */
package com.garnelix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garnelix.alert.core.EventBus;
import com.garnelix.alert.core.events.LoginMessageEvent;
import com.garnelix.alert.core.events.LoginMessageListener;
import com.garnelix.alert.core.events.SessionEvent;
import com.garnelix.alert.core.events.SessionEventListener;
import com.garnelix.alert.core.events.StatusEvent;
import com.garnelix.alert.core.events.StatusListener;
import com.garnelix.alert.core.services.LoginService;
import com.garnelix.alert.core.services.ServiceRegistry;
import com.garnelix.android.helpers.AppState;

public class LoginView extends Activity implements View.OnClickListener,
        View.OnKeyListener, SessionEventListener, StatusListener, LoginMessageListener {
	private static final String TAG = LoginView.class.getSimpleName();
	boolean submitted;
	private EditText usernameField;
    private EditText passwordField;
	private View loginButton;
	private boolean orchestrateLogin;


	private boolean isNetworkAvailable(){
		NetworkInfo networkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * In debug builds a few one-letter usernames are replaced by fixed test accounts, and one
	 * special name and password pair opens DevModeActivity instead of logging in. In release
	 * builds BuildConfig.DEBUG is false and the entered text is used as typed.
	 */
	private void attemptLogin(){
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // The test accounts and the developer screen are in debug builds only.
        if (BuildConfig.DEBUG && username.equalsIgnoreCase("n")) {
            username = "test.user1@mail.example";
            password = "PASSWORD_1";
        } else if (BuildConfig.DEBUG && username.equalsIgnoreCase("m")) {
            username = "test.user2@mail.example";
            password = "PASSWORD_2";
        } else if (BuildConfig.DEBUG && username.equalsIgnoreCase("d")) {
            username = "test.user3@mail.example";
            password = "PASSWORD_3";
        }
        else if (BuildConfig.DEBUG && username.equalsIgnoreCase("__dev") && password.equalsIgnoreCase("__dev")) {
            usernameField.setText("");
            passwordField.setText("");
            startActivity(new Intent(LoginView.this, DevModeActivity.class));
            return;
        }

        LoginService.getInstance().login(username, password);
        try {
            // This blocks the calling thread, which is the UI thread when called from onClick or
            // onKey, for 250 ms. An interrupt ends the pause early and is ignored.
            Thread.sleep(250); // brief pause after submitting the login
        }
		catch (InterruptedException e) {
		}
	}

	@Override
	public final void onSessionEvent(SessionEvent notification) {
		// Type 2 is the only session event handled here; it clears loginRequired and replaces this
		// screen with the main tabs.
		if (notification.type == 2) {
			AppState.loginRequired = false;
			Intent intent = new Intent();
			intent.setClass(this, MainMenuTabs.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public final void onStatus(StatusEvent notification) {

		runOnUiThread(new LoginStatusTask(this, notification));
	}


    @Override
    public final void onLoginMessage(LoginMessageEvent notification) {
        runOnUiThread(new LoginMessageTask(this, notification));
    }

	@Override
	public void onClick(View v) {
		//If we are not currently connected to the network, display a modal dialog.
		if(!isNetworkAvailable()){
			// The button path checks connectivity first; the Enter-key path in onKey calls
			// attemptLogin without this check.
			DialogHelper.showDialog(4, this, false);
		}
		else{
			attemptLogin();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		loginButton = findViewById(R.id.loginbtn);
		loginButton.setOnClickListener(this);
		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);
		passwordField.setOnKeyListener(this);
		// The flag defaults to true when the extra is missing, so the login flow starts on resume
		// unless the caller passes false.
		orchestrateLogin = getIntent().getBooleanExtra("key-orchestrate-login", true);
		// View mode 2 tells other screens that the login screen is active: the video player
		// ignores URL updates and LiveTabManager's back key logs out.
		AppState.viewMode = 2;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = true;
		// onKey fires for both key down and key up. The submitted flag lets Enter submit only once
		// for this activity, and nothing here resets it.
		if (keyCode == KeyEvent.KEYCODE_ENTER && !submitted) {
			attemptLogin();
			submitted = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogHelper.dismissDialog();
			// The caller sees RESULT_FIRST_USER when the user leaves with back.
			setResult(RESULT_FIRST_USER);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.unsubscribe(this);
		// The fields are emptied on every pause, so the typed credentials do not remain when the
		// screen returns.
		usernameField.setText(null);
		passwordField.setText(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isNetworkAvailable()){
			DialogHelper.dismissDialog();
		}
		EventBus.subscribe(SessionEvent.class, this);
        EventBus.subscribe(LoginMessageEvent.class, this);
		EventBus.subscribe(StatusEvent.class, this);
		// This runs on every resume, not just the first, once the subscriptions above are in place
		// to receive its results.
		if (orchestrateLogin) {
			ServiceRegistry.getInstance().loginFlow.begin();
		}
	}
}
