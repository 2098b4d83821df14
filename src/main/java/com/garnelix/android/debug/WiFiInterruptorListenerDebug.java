/*
 * Debug long-click handler that asks the Wi-Fi interrupter service to drop and restore Wi-Fi at
 * once, then shows a toast.
 */
package com.garnelix.android.debug;

import android.view.View;
import android.widget.Toast;

import com.garnelix.android.Alert;

public class WiFiInterruptorListenerDebug implements View.OnLongClickListener {


    @Override
    public boolean onLongClick(View v) {


        WiFiInterruptorService.interruptNow();

        Toast.makeText(Alert.APP_CTX, "Interrupting WiFi", Toast.LENGTH_SHORT).show();

        return true;
    }
}
