/*
 * Keeps local-direct discovery in step with network state, settings and stored camera data. A
 * local network-state broadcast restarts discovery when connected with a nonblank Wi-Fi id and
 * stops it otherwise. Changes to the site id or to security-key preferences also restart it, and
 * changes under the camera URI recompute the badge. Restart and refresh only run when local
 * connections are enabled and the MJPEG stream is off. The actual work runs on the shared pool,
 * and every stop or restart first hides the badge with a local broadcast.
 */
package com.garnelix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garnelix.android.ApplicationPreferences;
import com.garnelix.android.db.contentprovider.LocaldirectContentProvider;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.orchestrator.UpnpOrchestrator;
import com.garnelix.dvs.mineralbasin.rtp.camera.SecurityKeyValidator;

public class LocaldirectService extends AbstractAlertService {

    public static final String REFRESH_ACTION = "localdirect-refresh-action";
    public static final String CLEAR_ACTION = "clear-action";
    public static final String REVALIDATE_SECURITY_ACTION = "revalidate-security-action";
    public static final String REVALIDATE_SECURITY_MAC_KEY = "revalidate-security-mac-key";

    public static final String BADGE_ACTION = "localdirect-badge-action";
    public static final String SHOW_BADGE_KEY = "localdirect-badge-key";

    public static final String MASK_BADGE_ACTION = "mask-localdirect-badge-action";
    public static final String MASK_BADGE_KEY = "mask-localdirect-badge-key";

    private static final String TAG = LocaldirectService.class.getSimpleName();

    private ContentObserver localdirectContentObserver = new LocaldirectContentObserver();

    private ChangePreferenceListener settingsListener = new ChangePreferenceListener();

    /**
     * Assigned in onCreate before any listener is registered, so the runnables that use these are
     * only queued once they are set.
     */
    private ManagerFacade.LocaldirectManager localdirectManager;
    private ManagerFacade.CameraManager cameraManager;

    private SettingOrchestrator settings;

    private BroadcastReceiver broadcastReceiver = new BroadcastActionReceiver();

    @Override
    public void onCreate() {
        super.onCreate();

        localdirectManager = ManagerFacade.getInstance().getLocaldirectManager();
        cameraManager = ManagerFacade.getInstance().getCameraManager();

        settings = SettingOrchestrator.getInstance();

        // notifyForDescendants is true, so changes to any camera sub-URI also trigger a badge
        // refresh.
        getContentResolver().registerContentObserver(LocaldirectContentProvider.CAMERA_URI, true,
                                                     localdirectContentObserver);

        // SharedPreferences holds these listeners only weakly; the field keeps the listener alive
        // for the life of the service.
        ApplicationPreferences.getInstance().getSharedPreferences().registerOnSharedPreferenceChangeListener(
            settingsListener);

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, getIntentFilter());
    }

    private IntentFilter getIntentFilter() {
        final IntentFilter result = new IntentFilter();
        result.addAction(REFRESH_ACTION);
        result.addAction(CLEAR_ACTION);
        result.addAction(REVALIDATE_SECURITY_ACTION);
        // Sent elsewhere as a plain string; the receiver reads its extras "network-state-key" and
        // "network-wifi-id-key".
        result.addAction("network-state-action");

        return result;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        // All three event sources are removed before stopping, so none of their callbacks queues a
        // new restart after the stop.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

        ApplicationPreferences.getInstance().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
            settingsListener);

        getContentResolver().unregisterContentObserver(localdirectContentObserver);

        // The stop runs on the static pool and may finish after the service has been destroyed.
        stopLocaldirect();

        super.onDestroy();
    }

    /**
     * Unlike restart and refresh, stopping ignores the settings and always runs.
     */
    private void stopLocaldirect() {
        sendShowLocaldirectBadgeAction(false);
        EXECUTOR_SERVICE.execute(new StopLocaldirecRunnable());
    }

    private void restartLocaldirect() {
        // The badge is hidden even when the settings checks below skip the restart; a later
        // refresh can show it again.
        sendShowLocaldirectBadgeAction(false);

        final boolean localConnectionsOff = !settings.isLocalConnectionsEnabled();
        final boolean mjpeg = settings.isUseMjpegVideoStream();

        if (!localConnectionsOff && !mjpeg) {
            EXECUTOR_SERVICE.execute(new RestartLocaldirectRunnable());
        }
    }

    /**
     * Only recomputes the badge and never restarts discovery.
     */
    private void refreshLocaldirect() {
        final boolean localConnectionsOff = !settings.isLocalConnectionsEnabled();
        final boolean mjpeg = settings.isUseMjpegVideoStream();

        if (localConnectionsOff || mjpeg) {
            Log.d(TAG,
                  "Don't refresh localdirect: local connections are off=" + localConnectionsOff + ", mjpeg=" + mjpeg);
        } else {
            EXECUTOR_SERVICE.execute(new RefreshLocaldirectRunnable());
        }
    }

    private void sendShowLocaldirectBadgeAction(final boolean show) {
        final Intent intent = new Intent(BADGE_ACTION);
        intent.putExtra(SHOW_BADGE_KEY, show);

        // Also called from pool threads, since the refresh runnable calls it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private class BroadcastActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "Receive action [" + action + "]");

            if ("network-state-action".equals(action)) {
                // A missing extra counts as disconnected, and a null or blank Wi-Fi id also leads
                // to a stop, e.g. mobile data without Wi-Fi.
                final boolean conntected = intent.getBooleanExtra("network-state-key", false);
                final String wifiId = intent.getStringExtra("network-wifi-id-key");

                Log.d(TAG, "Connected=" + conntected + ", wi-fi id=[" + wifiId + "]");

                if (conntected && !Utils.isBlank(wifiId)) {
                    restartLocaldirect();
                } else {
                    stopLocaldirect();
                }
            } else if (REFRESH_ACTION.equals(action)) {
                refreshLocaldirect();
            } else if (CLEAR_ACTION.equals(action)) {
                // Clear is handled as a full restart: reset, then start discovery again.
                restartLocaldirect();
            } else if (REVALIDATE_SECURITY_ACTION.equals(action)) {

                // The MAC is passed on as-is, so a missing extra reaches the camera lookup as
                // null.
                final String mac = intent.getStringExtra(REVALIDATE_SECURITY_MAC_KEY);

                EXECUTOR_SERVICE.execute(new RevalidateSecurityRunnable(mac));
            }
        }
    }

    private class ChangePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            final boolean siteId = "last.site.id".equals(key);
            // Prefix match, so any key that starts with "site.security.key" also restarts
            // discovery.
            final boolean securityKey = key.startsWith("site.security.key");

            if (siteId || securityKey) {
                restartLocaldirect();
            }
        }
    }

    private class LocaldirectContentObserver extends ContentObserver {

        LocaldirectContentObserver() {
            super(LocaldirectService.this.handler);
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);

            refreshLocaldirect();
        }
    }

    /**
     * Clears the known local-direct state before starting discovery, so entries from the previous
     * network don't survive.
     */
    private class RestartLocaldirectRunnable implements Runnable {
        @Override
        public void run() {
            localdirectManager.reset();
            UpnpOrchestrator.getInstance().start();
        }
    }

    private class RefreshLocaldirectRunnable implements Runnable {
        @Override
        public void run() {

            refreshLocaldirectBadge();
        }

        private void refreshLocaldirectBadge() {
            // The badge is shown when this count is positive, and hidden otherwise.
            int count = localdirectManager.getCount(true);

            if (count > 0) {

                sendShowLocaldirectBadgeAction(true);
            } else {
                sendShowLocaldirectBadgeAction(false);
            }

        }
    }

    /**
     * Clears the same state as a restart, but then stops discovery instead of starting it.
     */
    private class StopLocaldirecRunnable implements Runnable {
        @Override
        public void run() {
            localdirectManager.reset();
            UpnpOrchestrator.getInstance().stop();
        }
    }

    private class RevalidateSecurityRunnable implements Runnable {

        private final String mac;

        private RevalidateSecurityRunnable(final String mac) {
            this.mac = mac;
        }

        @Override
        public void run() {
            // Looks up the camera's local IP by MAC, checks it against the current site security
            // key, and stores the result for that MAC.
            final String ip = cameraManager.getLocalIp(mac);
            final String securityKey = settings.getSecurityKey();
            final SecurityKeyValidator validator = new SecurityKeyValidator(ip, securityKey);
            final boolean securityOk = validator.validate();

            Log.d(TAG, "mac=" + mac);

            localdirectManager.update(mac, securityOk);
        }
    }
}
