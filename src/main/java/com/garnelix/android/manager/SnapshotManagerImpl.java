/*
 * Caches snapshot bitmaps and integer statuses per MAC in memory, using the snapshot provider URI
 * only to notify observers. update records the status, decodes a new bitmap when given a file
 * path, and then signals a change on that MAC's URI so observers can read the results through
 * getSnapshot and getStatus. Every method is synchronized on the instance, which guards both maps.
 */
package com.garnelix.android.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.garnelix.android.Alert;
import com.garnelix.android.db.contentprovider.SnapshotContentProvider;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SnapshotManagerImpl implements ManagerFacade.SnapshotManager {

    private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>(16);
    private Map<String, Integer> statuses = new HashMap<String, Integer>();

    @Override
    public synchronized void update(String mac, String path, int status) {
        statuses.put(mac, status);
        // A null path keeps any earlier bitmap for this MAC; only the status changes.
        if (path != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size above 1 makes BitmapFactory decode a reduced bitmap instead of the
            // full image; decodeFile returns null when the file cannot be decoded, and that null
            // is stored for the MAC.
            options.inSampleSize = 6;
            final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            bitmaps.put(mac, bitmap);
        }
        Uri uri = SnapshotContentProvider.getUri(mac);
        Alert.APP_CTX.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Returns 0 for a MAC with no recorded status.
     */
    @Override
    public synchronized int getStatus(String mac) {
        int status = 0;
        if (statuses.get(mac) != null) {
            status = statuses.get(mac);
        }
        return status;
    }

    /**
     * Clears the statuses and recycles every cached bitmap; recycle then clears the values view,
     * which also removes every entry from the bitmaps map.
     */
    @Override
    public synchronized void deleteAll() {
        statuses.clear();
        recycle(bitmaps.values());
    }

    /**
     * Returns the cached Bitmap typed as Object, or null when none is stored for the MAC.
     */
    @Override
    public synchronized Object getSnapshot(String mac) {
        return bitmaps.get(mac);
    }

    private synchronized void recycle(Collection<Bitmap> images) {
        for (Bitmap image : images) {
            // Entries can be null after a failed decode, so those are skipped.
            if (image != null) {
                image.recycle();
            }
        }
        images.clear();
    }

}
