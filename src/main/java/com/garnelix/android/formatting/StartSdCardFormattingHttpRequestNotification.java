/*
 * POST request for one camera, built from "camera.svc/", the camera mac and "/format". Its
 * callbacks log the outcome and publish a started or failed
 * StartSdCardFormattingResponseNotification for the same camera, which SdCardFromattingManager
 * handles.
 */
package com.garnelix.android.formatting;

import android.util.Log;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;

import java.io.File;

public class StartSdCardFormattingHttpRequestNotification extends HttpRequestNotification {

    private static final String TAG = StartSdCardFormattingHttpRequestNotification.class.getSimpleName();

    /**
     * 5 * 60 * 1000 = 300000, assigned to the inherited timeout.
     */
    private static final int REQUEST_TIMEOUT = 5 * 60 * 1000;

    private final Camera camera;

    public StartSdCardFormattingHttpRequestNotification(Camera camera) {
        super(HttpRequestNotification.Verb.POST);

        this.camera = camera;
        this.url = generateUrl("camera.svc/", camera.mac, "/format");

        this.timeout = REQUEST_TIMEOUT;
    }

    @Override
    public void onSuccess(File file) {

        // The returned file is not read; reaching onSuccess alone counts as started.
        Log.d(TAG, "SD card formatting has been started " + camera.toString());

        EventBus.publish(StartSdCardFormattingResponseNotification.createSucsessNotification(camera));
    }

    @Override
    public void onError(int statusCode, String content) {

        Log.e(TAG, "SD card formatting request failed, code=" + statusCode + ", msg=" + content + ", "
                + camera.toString());

        EventBus.publish(StartSdCardFormattingResponseNotification.createFailedNotification(camera));
    }
}
