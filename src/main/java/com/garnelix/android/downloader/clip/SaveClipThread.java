/*
 * Background thread that downloads one clip with HTTP GET into the download folder under the given
 * file name, showing a small spinner meanwhile. On success it toasts the folder, publishes an ok
 * SaveClipCompleteNotification for the clip id and adds the file to the gallery. Any exception is
 * logged and published as an error notification. The finally block closes the response stream and
 * hides the spinner.
 */
package com.garnelix.android.downloader.clip;

import android.content.Context;
import android.util.Log;

import com.garnelix.android.R;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.helpers.SmallSpinnerHelper;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaveClipThread extends Thread {
    private static final String TAG = SaveClipThread.class.getSimpleName();

    private static final int BUFFER_SIZE = 1024;

    private final String url;
    private final String filename;
    private final Context ctx;
    private final String id;

    public SaveClipThread(Context ctx, String url, String destinationFileName, String id) {
        this.url = url;
        this.filename = destinationFileName;
        this.ctx = ctx;
        this.id = id;
    }

    @Override
    public void run() {


        SmallSpinnerHelper.getInstance().show();


        InputStream inputStream = null;


        try {
            String folderPath = AndroidUtils.getDownloadFolderPath();
            // Without a folder the thread only logs and toasts; it returns before any request is
            // made, and the finally block still hides the spinner.
            if (folderPath == null) {
                String message = ctx.getString(R.string.download_folder_error);
                Log.e(TAG, message);
                AndroidUtils.sendShowToastBroadcast(R.string.download_folder_error);
                return;
            }

            Log.i(TAG, "Start downloading clip " + url);

            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            // Redirects are not followed automatically.
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod("GET");
            c.connect();
            inputStream = c.getInputStream();
            String path = folderPath + File.separator + filename;
            writeToFile(inputStream, path);
            AndroidUtils.sendShowToastBroadcast(R.string.clip_save_ok, folderPath);
            EventBus.publish(SaveClipCompleteNotification.ok(id));

            AndroidUtils.addToGallery(path);

        } catch (Exception e) {
            Log.e(TAG, "Download clip [" + filename + "]", e);
            EventBus.publish(SaveClipCompleteNotification.error(id));
        } finally {


            Utils.safeClose(inputStream);

            SmallSpinnerHelper.getInstance().hide();
        }
    }

    /**
     * Copies the stream in chunks of up to BUFFER_SIZE bytes and writes only the count each read
     * returns; a 2500-byte body read in full chunks gives 1024, 1024 and 452. The file stream is
     * closed even when a read or write throws, and the exception propagates to run.
     */
    private void writeToFile(InputStream inputStream, String filename) throws IOException {

        Log.d(TAG, "Writing clip data to " + filename);

        OutputStream fs = new FileOutputStream(filename);
        byte[] data = new byte[BUFFER_SIZE];
        int numbytes;
        try {
            while ((numbytes = inputStream.read(data)) != -1) {
                fs.write(data, 0, numbytes);
            }
        } finally {
            Utils.safeClose(fs);
        }
    }
}
