/*
 * Runs the login screen. It checks the entered fields and starts AuthenticationService with either
 * credentials or the stored token, then shows a spinner until a result arrives. The service
 * reports back through a change of the "authentication.result" shared preference, which
 * AuthenticationResultListener turns into either navigation to MainMenuTabs or an error dialog
 * with the fields shown again. Progress and the current error dialog live in a static RetainedData
 * that outlasts activity recreation; onResume uses it to restore the spinner, leave an error
 * visible or try automatic login. In debug builds, fixed credentials open DevModeActivity instead.
 */
package com.garnelix.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnelix.android.Alert;
import com.garnelix.android.ApplicationPreferences;
import com.garnelix.android.BuildConfig;
import com.garnelix.android.R;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.service.AuthenticationService;
import com.garnelix.android.service.AuthenticationService.AuthenticationResult;
import com.garnelix.android.service.LocaldirectService;
import com.garnelix.android.service.SessionService;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.services.SettingService;

import java.util.Arrays;
import java.util.Collection;

/**
 * Displays Username and password fields. Uses {@link AuthenticationService} to authenticate user.
 */
public class LoginView extends Activity implements View.OnClickListener {
  /**
   * Intent extra read in onResume. When absent it defaults to true, so automatic login is tried
   * unless the caller passes false.
   */
  public static final String LOGIN_AUTOMATICALY_KEY = "login-automatically";
  private static final String TAG = LoginView.class.getSimpleName();

  private EditText username;
  private EditText password;
  private View loginBtn;
  private AuthenticationResultListener authResultListener = new AuthenticationResultListener();

  /**
   * Each field is checked against this set on its own, so any pairing of the two entries matches,
   * including the same entry twice.
   */
  private static final Collection<String> DEV_MODE_CREDENTIALS =
      Arrays.asList("__dev", "@dev");

  /**
   * Static, so every LoginView instance shares it and it survives recreation.
   * onRetainNonConfigurationInstance hands back this same object.
   */
  private static RetainedData retained = new RetainedData();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.login);

    // init auth result listener
    ApplicationPreferences.getInstance().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(authResultListener);

    loginBtn = findViewById(R.id.loginbtn);
    loginBtn.setOnClickListener(this);

    username = (EditText) findViewById(R.id.username);
    password = (EditText) findViewById(R.id.password);
    password.setOnEditorActionListener(new PasswordEditTextListener());
  }

  @Override
  protected void onDestroy() {
    ApplicationPreferences.getInstance().getSharedPreferences()
      .unregisterOnSharedPreferenceChangeListener(authResultListener);
    AndroidUtils.safeDismiss(retained.errorDialog);
    retained.errorDialog = null;

    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The reference comparison holds because only the Boolean.TRUE and Boolean.FALSE constants are
    // ever assigned. While an error dialog is showing, automatic login is skipped so the error
    // stays in front of the user.
    if (retained.inProgress == Boolean.TRUE) {
      showSpinner();
    } else if (!AndroidUtils.isShowing(retained.errorDialog)) {
      boolean autologinKey = getIntent().getBooleanExtra(LOGIN_AUTOMATICALY_KEY, true);
      boolean autologinSetting = SettingOrchestrator.getInstance().isLogginAutomatically();
      boolean hasToken = !Utils.isBlank(SettingOrchestrator.getInstance().getAuthToken());
      
      // All three must hold: the extra is not false, the setting is on, and a non-blank token is
      // stored.
      if (autologinKey && autologinSetting && hasToken) {
        validate();
      }
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Clears a dialog left over from before the screen was stopped, but the reference stays in
    // retained.
    AndroidUtils.safeDismiss(retained.errorDialog);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    return retained;
  }

  @Override
  protected void onStop() {
    // Both fields are emptied whenever the screen stops, so typed credentials are gone when the
    // user returns.
    username.setText(null);
    password.setText(null);

    super.onStop();
  }

  @Override
  public void onClick(View v) {
    authorize();
  }

  /**
   * Returns true only when the developer screen was opened, which tells authorize not to send the
   * entry to the service.
   */
  private boolean isDevModeStarted(String un, String pwd) {
    boolean result = false;
    
    // The developer screen opens in debug builds only.
    if (BuildConfig.DEBUG && DEV_MODE_CREDENTIALS.contains(un) && DEV_MODE_CREDENTIALS.contains(pwd)) {
      Intent intent = new Intent(LoginView.this, DevModeActivity.class);
      startActivity(intent);
      
      username.setText("");
      password.setText("");
      
      result = true;
    }

    return result;
  }
  
  private void showSpinner() {
    ViewFlipper flipper = (ViewFlipper) findViewById(R.id.LoginFlipper);

    // The flipper switches by child index, so both the spinner and the fields must be direct
    // children of LoginFlipper.
    int childIndex = flipper.indexOfChild(findViewById(R.id.LoginSpinner));
    flipper.setDisplayedChild(childIndex);
  }

  private void showFields() {
    ViewFlipper flipper = (ViewFlipper) findViewById(R.id.LoginFlipper);

    int childIndex = flipper.indexOfChild(findViewById(R.id.LoginFields));
    flipper.setDisplayedChild(childIndex);
  }

  private void authorize() {
    String usr = username.getText().toString().trim();
    String pwd = password.getText().toString().trim();

    // Short-circuit order matters: the blank check runs first and shows its own dialog, and the
    // dev check runs only on non-blank input.
    if (!areFieldsBlank(usr, pwd) && !isDevModeStarted(usr, pwd)) {
      Intent intent = new Intent(this, AuthenticationService.class);
      intent.setAction("authenticate.action");
      intent.putExtra("username.key", usr);
      intent.putExtra("password.key", pwd);

      startService(intent);

      // Set before the spinner shows, so a recreated screen keeps the spinner until the listener
      // clears the flag.
      retained.inProgress = Boolean.TRUE;
      showSpinner();
    }
  }

  private void validate() {
    Intent intent = new Intent(LoginView.this, AuthenticationService.class);
    // The token-based path, used by automatic login from onResume in place of typed credentials.
    intent.setAction("validate.action");
    intent.putExtra(
        "auth.token.key", SettingOrchestrator.getInstance().getAuthToken());

    startService(intent);

    retained.inProgress = Boolean.TRUE;
    showSpinner();
  }

  /**
   * Returns true when a field is blank and shows one dialog; the username is checked first, so if
   * both are blank only the username message appears.
   */
  private boolean areFieldsBlank(String usr, String pwd) {
    boolean result = true;

    if (Utils.isBlank(usr)) {
      retained.errorDialog = createErrorDialog(R.string.login_view_enter_username_msg);
      retained.errorDialog.show();
    } else if (Utils.isBlank(pwd)) {
      retained.errorDialog = createErrorDialog(R.string.login_view_enter_password_msg);
      retained.errorDialog.show();
    } else {
      result = false;
    }

    return result;
  }

  private Dialog createErrorDialog(int msgId) {
    // Touching outside does not close the dialog; only the OK button does. Gravity is set on the
    // window after show.
    AlertDialog errorDialog = new AlertDialog.Builder(LoginView.this).create();
    errorDialog.setTitle(getString(R.string.login_view_login_error_title));
    errorDialog.setMessage(getString(msgId));
    errorDialog.setCanceledOnTouchOutside(false);

    errorDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    errorDialog.show();
    errorDialog.getWindow().setGravity(Gravity.CENTER);

    return errorDialog;
  }

  /**
   * Runs only after a successful authentication. It starts SessionService with a clear action and
   * sends the LocaldirectService clear intent as a local broadcast rather than starting that
   * service.
   */
  private void clearLocaldirect() {
    Intent intent = new Intent(this, SessionService.class);
    intent.setAction("clear-security-key-state");
    startService(intent);

    // Clear the localdirect state
    Intent clearIntent = new Intent(this, LocaldirectService.class);
    clearIntent.setAction("clear-action");
    LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(clearIntent);
  }

  //
  // State of the LoginView.
  //

  private static class RetainedData {
    /**
     * Kept so onDestroy, onRestart and showErrorDialog can dismiss the current dialog, even across
     * recreation.
     */
    private Dialog errorDialog;
    private Boolean inProgress = Boolean.FALSE;
  }

  //
  // Listeners
  //

  private class PasswordEditTextListener implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean result = false;

      // Only the IME Go action submits; other actions return false and get default handling.
      if (actionId == EditorInfo.IME_ACTION_GO) {
        authorize();
        result = true;
      }

      return result;
    }
  }

  private class AuthenticationResultListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // A screen that has acted on the result and finished takes no later change of it: the
      // service clears the result before it sets the new one, and both changes are reported.
      if ("authentication.result".equals(key) && !isFinishing()) {
        // Cleared on every change of the key, including the blank value the service writes first.
        retained.inProgress = Boolean.FALSE;

        // The value is read through SettingService, not from the sharedPreferences argument.
        String value = SettingService.getInstance().get(key);
        // The blank clearing write is skipped here, so the spinner stays up until the real result
        // arrives.
        if (!Utils.isBlank(value)) {
          AuthenticationService.AuthenticationResult result =
              AuthenticationService.AuthenticationResult.valueOf(value);

          if (AuthenticationResult.AUTHENTICATION_OK == result) {
            // On success the screen finishes, so the isFinishing check above ignores any later
            // result change.
            clearLocaldirect();
            
            startActivity(new Intent(LoginView.this, MainMenuTabs.class));
            finish();
          } else if (AuthenticationResult.AUTHENTICATION_FAILED == result) {
            showErrorDialog(R.string.login_view_auth_error);

            showFields();
          } 
          else if (AuthenticationResult.NETWORK_ERROR == result) {
            showErrorDialog(R.string.dialog_connection_message);
            
            showFields();
          }
          else if (AuthenticationResult.CONTACTIN_SERVER_ERROR == result) {
            showErrorDialog(R.string.login_view_server_error);

            showFields();
          } 
          
          else {
            // valueOf throws for a string that names no constant, and any constant without a
            // branch here throws as well.
            throw new RuntimeException("Undefined case for the result: " + value);
          }            
        }
      }
    }

    /**
     * The previous dialog is dismissed before it is replaced, so at most one error dialog is
     * tracked; nothing happens once the screen is finishing.
     */
    private void showErrorDialog(int messageId) {
      if (!isFinishing()) {
        AndroidUtils.safeDismiss(retained.errorDialog);

        retained.errorDialog = createErrorDialog(messageId);
        retained.errorDialog.show();
      }
    }
  }
}
