/*
 * Runs sign-in work off the main thread, one intent at a time. The intent's action picks either a
 * username/password sign-in or a token check, and that request is sent over HTTPS up to three
 * times. The stored "authentication.result" setting is deleted before the attempt and written
 * afterwards, so it is absent while a request is in flight. On a 200 response, the server's
 * headers update the premium flag, the video time limit and the stored token. Any other outcome
 * resets the user. HTTP keep-alive is switched off for the whole attempt and switched back on at
 * the end.
 */
package com.garnelix.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.services.ServerService;
import com.garnelix.dvs.mineralbasin.services.SettingService;
import com.garnelix.dvs.mineralbasin.util.StringUtils;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class AuthenticationService extends IntentService {
    public static final String AUTHENTICATE_ACTION = "authenticate.action";
    public static final String VALIDATE_ACTION = "validate.action";

    public static final String USERNAME_KEY = "username.key";
    public static final String PASSWRORD_KEY = "password.key";

    public static final String AUTH_TOKEN_KEY = "auth.token.key";

    private static final String PREMIUM_FEATURES_HEADER = "X-Features";
    private static final String VIDEO_LIMIT_HEADER = "X-Video-Time-Limit";
    private static final String AUTH_TOKEN_HEADER = "X-Authorization-Token";

    /**
     * Used for both connect and read, so a single attempt can wait about 10 s to connect and about
     * 10 s for each blocking read.
     */
    private static final int HTTP_TIMEOUT = 10000; // 10 sec
    /**
     * Only AUTHENTICATION_OK stops the retries, so refused credentials are also sent three times.
     */
    private static final int MAX_NUMBER_OF_AUTH_ATTEMPTS = 3;

    /**
     * NETWORK_ERROR comes only from onHandleIntent when the device is offline. The other values
     * come from getResult or from the exception mapping in the actions.
     */
    public enum AuthenticationResult {
        AUTHENTICATION_OK,
        CONTACTIN_SERVER_ERROR,
        AUTHENTICATION_FAILED,
        NETWORK_ERROR
    }

    private static final String TAG = AuthenticationService.class.getSimpleName();

    /**
     * Singleton captured at construction; the nested actions write premium, time limit, token and
     * username through it.
     */
    private final SettingOrchestrator settings;

    public AuthenticationService() {
        super(TAG);
        this.settings = SettingOrchestrator.getInstance();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Turned back on at the end of this method, so the setting only applies during the
        // authentication requests.
        Utils.setHttpKeepAlive(false);

        // Clearing first means a stale result from an earlier run can't be read while this attempt
        // is in progress.
        dropAuthenticationResult();

        // Stays NETWORK_ERROR when there is no connection; in that case no request is made and the
        // user is still reset below.
        AuthenticationResult result = AuthenticationResult.NETWORK_ERROR;

        if (AndroidUtils.isConnected()) {
            AbstractAuthAction action = getActionFromIntent(intent);

            result = action.perform();
        }

        updateAuthenticationResult(result);

        // Every non-OK result, NETWORK_ERROR included, clears the user, so a validation done
        // offline also signs out.
        if (result != AuthenticationResult.AUTHENTICATION_OK) {
            settings.resetUser();
        }

        Utils.setHttpKeepAlive(true);
    }

    /**
     * Extras missing from the intent come through as null and are passed on unchanged. An unknown
     * or null action throws IllegalArgumentException out of onHandleIntent.
     */
    private AbstractAuthAction getActionFromIntent(final Intent intent) {
        final String action = intent.getAction();
        final AbstractAuthAction result;

        if (AuthenticationService.AUTHENTICATE_ACTION.equals(action)) {
            final String username = intent.getStringExtra(AuthenticationService.USERNAME_KEY);
            final String password = intent.getStringExtra(AuthenticationService.PASSWRORD_KEY);

            result = new AuthenticateAction(username, password);
        } else if (AuthenticationService.VALIDATE_ACTION.equals(action)) {

            final String authToken = intent.getStringExtra(AuthenticationService.AUTH_TOKEN_KEY);

            result = new ValidateAction(authToken);
        } else {
            throw new IllegalArgumentException("Undefined action: " + action);
        }

        return result;
    }

    /**
     * Stores the enum constant's name, e.g. "AUTHENTICATION_FAILED", under the same key that
     * dropAuthenticationResult deletes.
     */
    private void updateAuthenticationResult(final AuthenticationResult result) {
        SettingService.getInstance().set("authentication.result", result.toString());
    }

    private void dropAuthenticationResult() {
        SettingService.getInstance().delete("authentication.result");
    }

    /**
     * Template for the two requests: perform retries the subclass's single attempt, and the shared
     * helpers map the status code and apply the response headers.
     */
    private abstract class AbstractAuthAction {
        /**
         * Example: FAILED, then SERVER_ERROR, then OK returns OK on the third call, while three
         * failures return the last attempt's result. Because the limit is 3, the loop always runs
         * and never returns null.
         */
        AuthenticationResult perform() {
            AuthenticationResult result = null;

            for (int i = 0; i < MAX_NUMBER_OF_AUTH_ATTEMPTS; i++) {
                result = performActionInternal();
                if (result == AuthenticationResult.AUTHENTICATION_OK) {
                    break;
                }
            }
            return result;
        }

        abstract AuthenticationResult performActionInternal();

        /**
         * Only 200 signs in; 401 refuses the credentials or token, any other status is a server
         * error.
         */
        protected AuthenticationResult getResult(final int status) {
            if (status == HttpURLConnection.HTTP_OK) {
                return AuthenticationResult.AUTHENTICATION_OK;
            }
            return status == HttpURLConnection.HTTP_UNAUTHORIZED ?
                AuthenticationResult.AUTHENTICATION_FAILED : AuthenticationResult.CONTACTIN_SERVER_ERROR;
        }

        /**
         * Called only on a 200 response, before the connection is closed, because it reads the
         * response headers.
         */
        protected void updateSettings(final HttpURLConnection connection) {
            final String features = connection.getHeaderField(PREMIUM_FEATURES_HEADER);
            // A missing header or any value other than "advanced" (case-insensitive) turns premium
            // off.
            settings.setPremium("advanced".equalsIgnoreCase(features));

            final String videoTimeLimit = connection.getHeaderField(VIDEO_LIMIT_HEADER);
            // Passed on as received, including null when the header is absent.
            settings.updateVideoTimeLimit(videoTimeLimit);

            final String token = connection.getHeaderField(AUTH_TOKEN_HEADER);
            // A response without a token, or with a blank one, keeps the token already stored.
            if (!Utils.isBlank(token)) {
                settings.setAuthToken(token);
            }

            if (settings.isExtensiveLogging()) {
                Log.d(TAG, "Features [" + features + "], video limit [" + videoTimeLimit + "], token [***]");
            }
        }
    }

    /**
     * Sign-in with username and password: POSTs an XML body and, on success, also stores the
     * username.
     */
    private class AuthenticateAction extends AbstractAuthAction {

        private final String username;

        private final String password;

        private final String AUTHENTICATE_SUB_URL = "membership.svc/authenticate";

        AuthenticateAction(final String username, final String password) {
            this.username = username;
            this.password = password;
        }

        /**
         * Both values are XML-escaped so characters such as < or & can't break the element
         * structure. The text is then encoded as UTF-8.
         */
        private byte[] getPostData(final String username, final String password) throws UnsupportedEncodingException {
            final StringBuilder builder = new StringBuilder();
            builder.append("<AuthInfo>");
            builder.append("<UserName>").append(StringUtils.escapeXML(username)).append("</UserName>");
            builder.append("<Password>").append(StringUtils.escapeXML(password)).append("</Password>");
            builder.append("</AuthInfo>");

            return builder.toString().getBytes("UTF-8");
        }

        @Override
        AuthenticationResult performActionInternal() {
            final ServerService serverService = ServerService.getInstance();
            final String url = serverService.getUrl(AUTHENTICATE_SUB_URL);

            if (settings.isExtensiveLogging()) {
                Log.d(TAG, "Authenticate: url [" + url + "], username [" + username + "], password [***]");
            }

            AuthenticationResult result;
            HttpsURLConnection conn = null;

            try {
                // The cast assumes the server URL is HTTPS; any exception here, including from the
                // cast, goes to the catch below and becomes a result.
                conn = (HttpsURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.addRequestProperty("Content-Type", "application/xml");
                conn.setDoOutput(true);

                conn.setReadTimeout(HTTP_TIMEOUT);
                conn.setConnectTimeout(HTTP_TIMEOUT);
                // Connects before the body is written; setDoOutput above is what allows
                // getOutputStream.
                conn.connect();

                final OutputStream os = conn.getOutputStream();
                os.write(getPostData(username, password));
                os.close();

                // Blocks until the response arrives and is subject to the read timeout.
                final int status = conn.getResponseCode();
                // Headers and username are applied only on 200; a 401 or other status leaves the
                // settings untouched.
                if (status == HttpURLConnection.HTTP_OK) {
                    updateSettings(conn);
                    SettingOrchestrator.getInstance().setUsername(username);
                }

                conn.disconnect();

                result = getResult(status);

            } catch (final Exception e) {
                Log.e(TAG, "authenticate", e);
                if (conn != null) {
                    conn.disconnect();
                }
                // Exceptions that AndroidUtils classifies as authentication errors count as
                // refused credentials; every other exception counts as a server error.
                result = AndroidUtils.isAuthenticationError(e) ?
                    AuthenticationResult.AUTHENTICATION_FAILED : AuthenticationResult.CONTACTIN_SERVER_ERROR;
            }

            return result;
        }
    }

    /**
     * Token check: a GET with the token in the header and no body. It never changes the stored
     * username.
     */
    private class ValidateAction extends AbstractAuthAction {

        private static final String VALIDATE_SUB_URL = "membership.svc/validate";

        private final String authToken;

        ValidateAction(final String authToken) {
            this.authToken = authToken;
        }

        @Override
        AuthenticationResult performActionInternal() {
            final ServerService serverService = ServerService.getInstance();
            final String url = serverService.getUrl(VALIDATE_SUB_URL);

            if (settings.isExtensiveLogging()) {
                Log.d(TAG, "Validate: url [" + url + "], token [***]");
            }
            AuthenticationResult result;
            HttpsURLConnection conn = null;

            try {
                conn = (HttpsURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                // The token is sent as the whole header value, with no scheme prefix added.
                conn.setRequestProperty("Authorization", authToken);

                conn.setReadTimeout(HTTP_TIMEOUT);
                conn.setConnectTimeout(HTTP_TIMEOUT);
                conn.connect();

                final int status = conn.getResponseCode();
                // On success only the headers are applied, which may replace the stored token with
                // a new one.
                if (status == HttpURLConnection.HTTP_OK) {
                    updateSettings(conn);
                }

                conn.disconnect();
                result = getResult(status);
            } catch (final Exception e) {
                Log.e(TAG, "validate", e);
                if (conn != null) {
                    conn.disconnect();
                }
                result = AndroidUtils.isAuthenticationError(e) ?
                    AuthenticationResult.AUTHENTICATION_FAILED : AuthenticationResult.CONTACTIN_SERVER_ERROR;
            }

            return result;
        }
    }
}
