/*
 * Tracks SD card formatting per camera in the default SharedPreferences. startFormatting publishes
 * an HTTP request notification. When the started response comes back through EventBus, the camera
 * is marked offline and a mac-plus-"-formatting" flag is stored. Later calls to update report the
 * outcome once for each flagged camera that is online again, then clear the flag. A second
 * mac-plus-"-daialog-has-shown" flag records whether the SD card error dialog was shown.
 */
package com.garnelix.android.formatting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.util.List;

public class SdCardFromattingManager implements StartSdCardFormattingResponseNotification.handler {

    private static final String TAG = SdCardFromattingManager.class.getSimpleName();

    private static final String FORMATTING_CAMERA_SUFFIX = "-formatting";

    private static final String DIALOG_HAS_SHOW_SUFFIX = "-daialog-has-shown";

    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Alert.APP_CTX);

    private static final class SdCardFromattingManagerHolder {
        static final SdCardFromattingManager instance = new SdCardFromattingManager();
    }

    /**
     * The holder makes construction lazy, so the EventBus subscription exists only after the first
     * getInstance call.
     */
    private SdCardFromattingManager() {

        EventBus.subscribe(StartSdCardFormattingResponseNotification.class, this);
    }

    public static final SdCardFromattingManager getInstance() {

        return SdCardFromattingManagerHolder.instance;
    }

    @Override
    public synchronized void onSdCardFormattingHasBeenStarted(Camera cameraForFormating) {
        cameraForFormating.isOnline = false;
        ManagerFacade.getInstance().getCameraManager().update(cameraForFormating);

        // commit writes synchronously; later only the key's presence is checked, not its value.
        preferences.edit().putBoolean(cameraForFormating.mac + FORMATTING_CAMERA_SUFFIX, true).commit();
    }

    /**
     * On failure no flag is stored and the camera is left unchanged.
     */
    @Override
    public void onSdCardFormattingHasBeenFailed(Camera cameraForFormating) {

    }

    public void update(List<Camera> cameras) {
        for (Camera camera : cameras) {

            String mac = camera.mac;
            String key = mac + FORMATTING_CAMERA_SUFFIX;

            // Offline cameras keep their flag and are checked again on a later update, so the
            // result is reported once the camera returns.
            if (!camera.isOnline || !preferences.contains(key)) {
                continue;
            }

            if (camera.sdCardError) {
                String titile = Alert.APP_CTX.getString(R.string.formatting_failed_title);
                String msg = Alert.APP_CTX.getString(R.string.formatting_error_msg, camera.name);

                AndroidUtils.sendShowDialogBroadcast(titile, msg);
            } else {
                // After a successful format the dialog-shown flag is reset to false, so
                // isDialogSdCardErrorDetectedShown returns false for this camera again.
                setDialogSdCardErrorDetectedShown(camera.mac, false);

                AndroidUtils.sendShowToastBroadcast(R.string.formatting_success_msg, camera.name);
            }

            // Removing the key means each formatting result is reported only once.
            preferences.edit().remove(key).commit();
        }
    }

    public boolean isDialogSdCardErrorDetectedShown(String macAddress) {

        if (macAddress == null) {
            throw new IllegalArgumentException();
        }

        return preferences.getBoolean(macAddress + DIALOG_HAS_SHOW_SUFFIX, false);
    }

    public void setDialogSdCardErrorDetectedShown(String macAddress) {
        setDialogSdCardErrorDetectedShown(macAddress, true);
    }

    private void setDialogSdCardErrorDetectedShown(String macAddress, boolean shown) {

        if (macAddress == null) {
            throw new IllegalArgumentException();
        }

        preferences.edit().putBoolean(macAddress + DIALOG_HAS_SHOW_SUFFIX, shown).commit();
    }

    public void startFormatting(Camera camera) {

        if (camera == null)
            throw new IllegalArgumentException("camera");
        EventBus.publish(new StartSdCardFormattingHttpRequestNotification(camera));
    }
}
