/*
 * Shared base for the providers. onCreate opens a DatabaseHelper keyed to the installed app's
 * versionCode. Subclasses then use the static helper along with small helpers that test for a row,
 * build a key-equals WHERE clause and notify observers.
 */
package com.garnelix.android.db.contentprovider;

import android.content.ContentProvider;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garnelix.android.db.DatabaseHelper;

abstract public class AbstractContentProvider extends ContentProvider {

    private static final String TAG = AbstractContentProvider.class.getSimpleName();

    /**
     * Static, so every subclass shares one field; each provider's onCreate overwrites it with a
     * new helper for the same file and version.
     */
    protected static SQLiteOpenHelper databaseHelper;

    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext(), getDatabaseVersion());
        return true;
    }

    private int getDatabaseVersion() {
        // Used when the package lookup throws; the error is only logged and the schema version
        // becomes 1.
        int version = 1;
        try {
            String packageName = getContext().getPackageName();
            version = getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getDatabaseVersion", e);
        }
        return version;
    }

	protected final boolean recordExists(String tableName, String keyName, String keyValue){
		String[] columns = new String[] {keyName};
		String whereClause = keyName + " =? ";
		String[] selectionArgs = new String[] {keyValue};
		Cursor cursor = databaseHelper.getReadableDatabase().query(tableName, columns, whereClause, selectionArgs, null, null, null);
		// A single matching row is enough to return true; duplicates only raise the count.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * Builds key='value', appending the caller's where in parentheses after AND. For key "id",
	 * value "a'b" and where "x>1", the result is id='a''b' AND (x>1).
	 */
	protected final String createWhereClause(String key, String value, String where){
		// quotes in the value are doubled so it stays a single SQL literal
		String escapedValue = value == null ? null : value.replace("'", "''");
		StringBuilder where_ = new StringBuilder();
		where_.append(key).append("='").append(escapedValue).append("'");
		if (!TextUtils.isEmpty(where)){
			where_.append(" AND (").append(where).append(")");
		}
        return where_.toString();
    }

	protected final String createWhereClause(String key, String value){
    	return createWhereClause(key, value, null);
    }

    protected final void notify(Uri uri){
    	getContext().getContentResolver().notifyChange(uri, null);
    }
}
