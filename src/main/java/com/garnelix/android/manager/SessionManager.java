/*
 * Stores session-wide properties as name/value rows in the session content provider; the only
 * property handled here is the security key state, kept under skey_state as the text of a
 * SecurityKeyState constant. One shared instance comes from getInstance, and its public methods
 * are synchronized, so the read-then-write in setSecurityKeyState does not interleave with other
 * calls on it. reset deletes every session row, after which the state reads as NOT_REQUESTED
 * again.
 */
package com.garnelix.android.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garnelix.android.Alert;
import com.garnelix.android.db.contentprovider.SessionContentProvider;
import com.garnelix.dvs.mineralbasin.Utils;

public class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();

    private static final String SECURITY_KEY_STATE_PROP_ID = "skey_state";

    public enum SecurityKeyState {
        NOT_REQUESTED,
        IN_PROGRESS,
        SHOWN,
        CANCELED
    };

    /**
     * The JVM initializes this holder class, and so creates the instance, on the first getInstance
     * call, and class initialization runs only once, so every caller gets the same object.
     */
    private static final class SessionManagerHolder {
        static final SessionManager instance = new SessionManager();
    }

    public static final SessionManager getInstance() {
        return SessionManagerHolder.instance;
    }

    /**
     * Falls back to NOT_REQUESTED when there is no row, more than one row, or a blank value; any
     * other value must name a constant exactly, or valueOf throws IllegalArgumentException.
     */
    public synchronized SecurityKeyState getSecurityKeyState() {
        SecurityKeyState state = SecurityKeyState.NOT_REQUESTED;

        final Uri uri = SessionContentProvider.getUri(SECURITY_KEY_STATE_PROP_ID);
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            String value = cursor.getString(cursor.getColumnIndex("value"));
            if (!Utils.isBlank(value)) {
                state = SecurityKeyState.valueOf(value);
            }
        }
        cursor.close();

        return state;
    }

    /**
     * Stores the constant's toString text, which getSecurityKeyState reads back through valueOf.
     */
    public synchronized void setSecurityKeyState(SecurityKeyState skeyState) {
        final ContentValues cv = new ContentValues(2);
        cv.put("name", SECURITY_KEY_STATE_PROP_ID);
        cv.put("value", skeyState.toString());

        insertUpdate(SECURITY_KEY_STATE_PROP_ID, cv);
    }

    public synchronized void reset() {
        Alert.APP_CTX.getContentResolver().delete(SessionContentProvider.SESSION_URI, null, null);
    }

    /**
     * With exactly one row for the name it updates through the name URI; any other count inserts
     * through SESSION_URI and returns the preset 1.
     */
    private int insertUpdate(String name, ContentValues cv) {
        int result = 1;
        final int count = getCount(name);

        if (count == 1) {
            final Uri uri = SessionContentProvider.getUri(name);
            result = Alert.APP_CTX.getContentResolver().update(uri, cv, null, null);
        } else {
            final Uri uri = SessionContentProvider.SESSION_URI;
            Alert.APP_CTX.getContentResolver().insert(uri, cv);
        }

        return result;
    }

    private int getCount(String name) {
        Uri uri = SessionContentProvider.getUri(name);
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);
        final int result = cursor.getCount();
        cursor.close();

        return result;
    }
}
