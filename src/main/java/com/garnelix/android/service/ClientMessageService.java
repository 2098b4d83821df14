/*
 * Keeps the local UI told about pending client messages. When the service is created, when stored
 * messages change, or when a local CHECK_FOR_CLIENT_MESSAGE broadcast arrives, it reads every
 * stored message on the shared pool and broadcasts the first one locally. At creation it also asks
 * the server for messages when a recheck is due and reports device details. The receiver and the
 * content observer are registered in onCreate and removed in onDestroy.
 */
package com.garnelix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garnelix.android.db.contentprovider.ClientMessageContentProvider;
import com.garnelix.dvs.mineralbasin.entities.ClientMessage;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.services.ClientService;

import java.util.List;

public class ClientMessageService extends AbstractAlertService {

    private static final String TAG = ClientMessageService.class.getSimpleName();

    public static final String CHECK_FOR_CLIENT_MESSAGE = "check-for-client-message";
    public static final String SHOW_MESSAGE_ACTION = "show-client-message-action";
    public static final String CLIENT_MESSAGE_KEY = "client-message-key";

    /**
     * Created with the service instance, so its callbacks run on the Handler of the thread that
     * constructed the service.
     */
    private ContentObserver observer = new ClientMessageContentObserver();
    private BroadcastReceiver actionBroadcastReceiver = new ActionBroadcastReceiver();

    @Override
    public void onCreate() {
        super.onCreate();

        LocalBroadcastManager.getInstance(this).registerReceiver(actionBroadcastReceiver,
                                                                 createIntentFilter());
        // With notifyForDescendants set to true, changes to any URI under MESSAGES_URI also
        // trigger a re-broadcast.
        getContentResolver().registerContentObserver(ClientMessageContentProvider.MESSAGES_URI, true, observer);

        // The three tasks go to a cached pool and may run in any order, so the first broadcast
        // reflects whatever is stored at that moment.
        EXECUTOR_SERVICE.execute(new SendShowClientMessageBroadcast());
        EXECUTOR_SERVICE.execute(new GetClientMessageRunnable());
        EXECUTOR_SERVICE.execute(new ReportClientInfoRunnable());
    }

    @Override
    public void onDestroy() {
        // Both registrations are removed before super.onDestroy. Tasks already queued on the
        // static pool can still run afterwards.
        getContentResolver().unregisterContentObserver(observer);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionBroadcastReceiver);

        super.onDestroy();
    }

    private IntentFilter createIntentFilter() {
        final IntentFilter result = new IntentFilter();
        result.addAction(CHECK_FOR_CLIENT_MESSAGE);

        return result;
    }

    private class ActionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            Log.d(TAG, "Local action [" + action + "]");

            if (CHECK_FOR_CLIENT_MESSAGE.equals(action)) {
                EXECUTOR_SERVICE.execute(new SendShowClientMessageBroadcast());
            }
        }
    }

    private class ClientMessageContentObserver extends ContentObserver {

        public ClientMessageContentObserver() {
            // onChange is delivered through this handler; the actual database read is then moved
            // to the pool.
            super(ClientMessageService.this.handler);
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            // Every change notification queues a full re-read; several quick changes produce
            // several broadcasts.
            EXECUTOR_SERVICE.execute(new SendShowClientMessageBroadcast());
        }
    }

    /**
     * Broadcasts only the first message in the list order returned by the manager; with an empty
     * list nothing is sent. The message goes into the intent as an extra, so ClientMessage must be
     * Serializable or Parcelable.
     */
    private class SendShowClientMessageBroadcast implements Runnable {
        @Override
        public void run() {
            final List<ClientMessage> messages = ManagerFacade.getInstance().getClientMessagesManager().getAll();

            Log.d(TAG, "number of messages: " + messages.size());

            if (!messages.isEmpty()) {
                final ClientMessage message = messages.get(0);

                final Intent intent = new Intent(SHOW_MESSAGE_ACTION);
                intent.putExtra(CLIENT_MESSAGE_KEY, message);

                LocalBroadcastManager.getInstance(ClientMessageService.this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Fetches from the server only when it is due. Example: a stored recheck time of 0 (none) or
     * one already in the past fetches; a future time skips, unless the test flag forces the fetch.
     * Both times are epoch milliseconds.
     */
    private class GetClientMessageRunnable implements Runnable {
        @Override
        public void run() {
            final long recheckTime = SettingOrchestrator.getInstance().getRecheckClientMessageTime();
            final long now = System.currentTimeMillis();

            // if force
            final boolean test = SettingOrchestrator.getInstance().isTestMessagingService();

            if (test || ((recheckTime <= 0) || (now >= recheckTime))) {
                final String deviceId = android.os.Build.SERIAL;
                // Sends the API level as text, e.g. SDK_INT 19 becomes "19".
                final String androidReleaseCode = "" + android.os.Build.VERSION.SDK_INT;

                ClientService.getInstance().getMessages(deviceId, androidReleaseCode);
            }
        }
    }

    /**
     * Reports device identity and build once per service creation; any RuntimeException is logged
     * and dropped, so a failed report is not retried here.
     */
    private class ReportClientInfoRunnable implements Runnable {

        @Override
        public void run() {
            try {
                final String deviceId = android.os.Build.SERIAL;
                // Format is "<sdk> (<display>)", i.e. API level followed by the build display
                // string.
                final String androidRelease = android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.DISPLAY + ")";

                final StringBuffer deviceSb = new StringBuffer();
                deviceSb.append(android.os.Build.MANUFACTURER + " ");
                deviceSb.append(android.os.Build.MODEL + " ");
                deviceSb.append(android.os.Build.PRODUCT + " ");
                // Output shape: "maker model product  (dev=d, brand=b, hw=h)". The trailing space
                // after product plus this leading space gives two spaces, and the closing
                // parenthesis is only appended together with the hw field.
                deviceSb.append(" (dev=" + android.os.Build.DEVICE);
                deviceSb.append(", brand=" + android.os.Build.BRAND);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    deviceSb.append(", hw=" + android.os.Build.HARDWARE + ")");
                }

                final String device = deviceSb.toString();

                ClientService.getInstance().sendDeviceInfo(deviceId, androidRelease, device);
            } catch (final RuntimeException e) {
                Log.w(TAG, "Error reporting client info; skipping", e);
            }
        }
    }
}
