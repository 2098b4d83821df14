/*
 * Saves a camera snapshot bitmap as a PNG in the device's Download folder on a background thread,
 * then adds the file to the gallery. The AsyncTask's UI-thread hooks pass through to the Callback.
 * onPostExecute receives true only when the file was written and added without an exception. It
 * receives false when no Download folder is found or when any step throws.
 */
package com.garnelix.android.video.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.dvs.mineralbasin.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TakeSnapshotTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = TakeSnapshotTask.class.getSimpleName();
    private static final String DATE_FORMAT = "dd-MM-yyyy_HH.mm.ss.SSS";
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    /**
     * This per-instance Calendar is reused by getFileName to turn the current time into a Date for
     * the formatter.
     */
    private final Calendar CALENDAR = Calendar.getInstance();
    private final String IMAGE_EXTENSION = ".png";
    private Bitmap bitmap;
    private String cameraName;
    private Callback callback;

    /**
     * @param bitmap     contains snapshot data
     * @param cameraName is used at forming filename.
     */
    public TakeSnapshotTask(Bitmap bitmap, String cameraName, Callback callback) {
        this.bitmap = bitmap;
        this.cameraName = cameraName;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... parameters) {
        Log.d(TAG, "Start saving snapshot for camera " + cameraName + " ...");

        String downloadsDirectory = AndroidUtils.getDownloadFolderPath();
        // Without a Download path the task reports false before any file is created.
        if (downloadsDirectory == null) {
            Log.e(TAG, "Couldn't get \"Download\" folder");
            return false;
        }

        String fileName = getFileName(cameraName);

        String filePath = downloadsDirectory + File.separator + fileName;
        Log.d(TAG, "Saving [" + filePath + "]...");

        OutputStream fOut = null;
        try {
            File file = new File(downloadsDirectory, fileName);
            fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            // The bitmap is recycled only after a successful write, so the caller must not draw it
            // once this task has saved it.
            bitmap.recycle();
            AndroidUtils.addToGallery(file.getAbsolutePath());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Save bitmap: [" + filePath + "]", e);
            return false;
        } finally {
            // This close covers failures after the stream was opened; on success the stream has
            // already been closed above.
            Utils.safeClose(fOut);
        }
    }

    private String getFileName(String prefix) {
        CALENDAR.setTimeInMillis(System.currentTimeMillis());
        String time = DATE_FORMATTER.format(CALENDAR.getTime());
        // The name is the prefix, a dot, the timestamp and ".png". The millisecond field keeps two
        // snapshots taken in the same second from sharing a name.
        return prefix + "." + time + IMAGE_EXTENSION;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onPreExecute();
    }


    public interface Callback {
        void onPreExecute();

        void onPostExecute(boolean result);
    }
}
