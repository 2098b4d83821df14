/*
 * Base for services that are never bound (onBind always returns null); all subclasses share one
 * static cached thread pool for background work, and each instance has a Handler tied to the
 * thread that created it.
 */
package com.garnelix.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractAlertService extends Service {
    protected static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();
    protected final Handler handler = new Handler();

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
