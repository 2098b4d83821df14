/*
 * Runs AppGlobals.init at application start, then stores the application in appContext for static
 * access.
 */
package com.garnelix.android;

import android.app.Application;
import android.content.Context;

import com.garnelix.android.helpers.AppGlobals;

public class AppDelegate extends Application {
    public static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        AppGlobals.init();
        appContext = this;
    }
}
