/*
 * Debug IntentService that briefly cycles Wi-Fi by turning it off, waiting three seconds and
 * turning it back on. The static helpers build an intent with the interrupt action and,
 * optionally, a delay extra in milliseconds. onHandleIntent runs on the IntentService worker
 * thread and ignores the request when Wi-Fi is already off. Otherwise it either cycles Wi-Fi
 * straight away or hands the delay to a one-shot Timer, whose task cycles Wi-Fi and then cancels
 * that Timer.
 */
package com.garnelix.android.debug;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.garnelix.android.Alert;

import java.util.Timer;
import java.util.TimerTask;

public class WiFiInterruptorService extends IntentService {


    private static final String TAG = WiFiInterruptorService.class.getName();


    public static final String INTERRUPT_CONNECTION_ACTION = "iterrupt-connection-action";


    public static final String SCHEDULE_PARAMETER = "schedule-parameter";


    public WiFiInterruptorService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {


        final String action = intent.getAction();


        Log.d(TAG, "received action [" + action + "]");


        if (INTERRUPT_CONNECTION_ACTION.equals(action)) {


            // check whitch state WiFi network id in now
            //
            final WifiManager wifiManager = getWifiManager();
            if (wifiManager.isWifiEnabled() == false) {
                Log.d(TAG, "WiFi is not anabled(nothing to interrupt)");
            } else {


                // A missing extra reads as 0, so interruptNow, which sets none, cycles at once;
                // any value of 0 or below also runs immediately.
                final long scheduleAfterMs = intent.getLongExtra(SCHEDULE_PARAMETER, 0);


                if (scheduleAfterMs <= 0) {
                    interruptWiFiConnection(wifiManager);
                } else {
                    // schedule operation
                    new InterruptWiFiConnectionTimer().start(scheduleAfterMs);
                }
            }
        }
    }


    private WifiManager getWifiManager() {


        return (WifiManager) getSystemService(WIFI_SERVICE);
    }


    private void interruptWiFiConnection(WifiManager wifiManager) {


        Log.d(TAG, "disable WiFi connection...");
        wifiManager.setWifiEnabled(false);
        wait3sec();


        Log.d(TAG, "restore WiFi connection...");
        wifiManager.setWifiEnabled(true);
    }


    /**
     * Synchronized because Object.wait needs the monitor of this, and without it wait throws
     * IllegalMonitorStateException. If the wait is interrupted, the exception is only logged and
     * Wi-Fi is re-enabled early.
     */
    private synchronized void wait3sec() {


        try {
            wait(3000);
        } catch (InterruptedException e) {


            Log.e(TAG, "", e);
        }
    }


    /**
     * Asks for a cycle 15 * 1000L = 15000 ms after the service handles the intent.
     */
    public static final void interruptAfter15sec() {


        Intent interruptServiceIntent = new Intent(Alert.APP_CTX, WiFiInterruptorService.class);
        interruptServiceIntent.setAction(INTERRUPT_CONNECTION_ACTION);
        // must be a long extra, it is read with getLongExtra
        interruptServiceIntent.putExtra(SCHEDULE_PARAMETER, 15 * 1000L);


        Alert.APP_CTX.startService(interruptServiceIntent);
    }


    public static final void interruptNow() {


        Intent interruptServiceIntent = new Intent(Alert.APP_CTX, WiFiInterruptorService.class);
        interruptServiceIntent.setAction(INTERRUPT_CONNECTION_ACTION);


        Alert.APP_CTX.startService(interruptServiceIntent);
    }


    private class InterruptWiFiConnectionTimer extends Timer {


        public void start(long scheduleAfterMs) {


            schedule(new InterruptWiFiConnectionTask(), scheduleAfterMs);
        }


        private class InterruptWiFiConnectionTask extends TimerTask {


            @Override
            public void run() {


                WiFiInterruptorService.this.interruptWiFiConnection(WiFiInterruptorService.this.getWifiManager());


                // Cancelling after the single run ends the Timer's thread.
                InterruptWiFiConnectionTimer.this.cancel();
            }
        }
    }
}
