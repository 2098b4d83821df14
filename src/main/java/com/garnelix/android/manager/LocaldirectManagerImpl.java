/*
 * Keeps a per-MAC record of local direct access and its security check in the localdirect content
 * provider, through the resolver of Alert.APP_CTX. update writes a row with localdirect and
 * security_verified set to Y and security_ok from its flag, choosing insert or update by how many
 * rows the MAC already has. The query methods read these Y/N text columns back for one MAC or as
 * counts over all rows, and reset deletes every row. Most public methods are synchronized on this
 * instance, so the existence check and write in update do not interleave with other synchronized
 * calls.
 */
package com.garnelix.android.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.android.db.contentprovider.LocaldirectContentProvider;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

public class LocaldirectManagerImpl implements ManagerFacade.LocaldirectManager {

    private static final String TAG = LocaldirectManagerImpl.class.getSimpleName();

    /**
     * True only when the MAC URI, filtered on localdirect and security_ok both equal to Y, returns
     * exactly one row; no row or several rows give false.
     */
    @Override
    public synchronized boolean isLocaldirectAvailable(String mac) {
        final String[] projection = { "mac" };
        final StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("localdirect").append("=? AND ");
        selectionBuilder.append("security_ok").append("=?");
        final String selection = selectionBuilder.toString();
        // The two Y values bind in order to the two placeholders built above.
        final String[] selectionArgs = { "Y", "Y" };
        final Uri uri = LocaldirectContentProvider.getUri(mac);
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        final int count = cursor.getCount();
        cursor.close();
        return (count == 1);
    }

    /**
     * A missing row, a duplicate row, or a security_verified value other than Y (ignoring case)
     * all give false, as decided in getBoolean.
     */
    @Override
    public synchronized boolean isSecurityVerified(String mac) {
        return getBoolean(mac, "security_verified");
    }

    /**
     * Always marks the MAC as local direct and verified; only security_ok follows the argument, so
     * update(mac, false) records a verified but failed check that getCount(false) then counts.
     */
    @Override
    public synchronized int update(String mac, boolean securityOk) {
        final ContentValues cv = new ContentValues();
        cv.put("mac", mac);
        cv.put("localdirect", "Y");
        cv.put("security_verified", "Y");
        cv.put("security_ok", securityOk ? "Y" : "N");
        return insertUpdate(mac, cv);
    }

    /**
     * Removes all rows through CAMERAS_URI, so afterwards every per-MAC check returns false.
     */
    @Override
    public synchronized void reset() {
        Alert.APP_CTX.getContentResolver().delete(LocaldirectContentProvider.CAMERAS_URI, null, null);
    }

    /**
     * Counts only verified rows whose security_ok matches the flag, so getCount(true) plus
     * getCount(false) can be less than getCount().
     */
    @Override
    public synchronized int getCount(boolean securityOk) {
        final String[] projection = { "mac" };
        final String selection = "security_ok" + "=? AND " + "security_verified" + "=?";
        final String[] selectionArgs = new String[] {
                securityOk ? "Y" : "N",
                "Y"
        };
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(LocaldirectContentProvider.CAMERAS_URI, projection, selection, selectionArgs, null);
        final int count = cursor.getCount();
        cursor.close();

        return count;
    }

    @Override
    public int getCount() {
        final String[] projection = { "mac" };
        final Uri uri = LocaldirectContentProvider.CAMERAS_URI;
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, projection, null, null, null);
        final int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Row count for one MAC; insertUpdate updates only when this is exactly 1.
     */
    private int getCount(String mac) {
        final Uri uri = LocaldirectContentProvider.getUri(mac);
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);
        final int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Exactly one row gives true when the column equals Y ignoring case; zero rows give false
     * silently, and more than one row logs an error and also gives false.
     */
    private boolean getBoolean(String mac, String column) {
        boolean value = false;
        final String[] projection = {column};
        final Uri uri = LocaldirectContentProvider.getUri(mac);
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, projection, null, null, null);
        final int count = cursor.getCount();

        if(count == 1) {
            cursor.moveToFirst();
            final String yn = cursor.getString(cursor.getColumnIndex(column));
            value = "Y".equalsIgnoreCase(yn);
        } else if(count > 1) {
            Log.e(TAG, "Found " + count + " cameras with the same MAC [" + mac + "]");
        }
        cursor.close();

        return value;
    }

    /**
     * With exactly one row for the MAC it updates and returns the provider's changed-row count;
     * with zero or several rows it inserts through CAMERA_URI and returns the preset 1.
     */
    private int insertUpdate(String mac, ContentValues cv) {
        int result = 1;
        final int count = getCount(mac);

        if (count == 1) {
            final Uri uri = LocaldirectContentProvider.getUri(mac);
            result = Alert.APP_CTX.getContentResolver().update(uri, cv, null, null);
        } else {
            final Uri uri = LocaldirectContentProvider.CAMERA_URI;
            Alert.APP_CTX.getContentResolver().insert(uri, cv);
        }

        return result;
    }
}
