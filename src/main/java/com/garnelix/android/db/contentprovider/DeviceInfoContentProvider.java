/*
 * Stores device properties as key rows in the cpuinfo table, addressed by content URIs:
 * /properties for all rows, /property for inserts and /property/<key> for one entry. Update on
 * /property/<key> inserts the row when the key is missing, giving an upsert. Only insert notifies
 * observers; delete and update return counts without notifying.
 */
package com.garnelix.android.db.contentprovider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DeviceInfoContentProvider extends AbstractContentProvider {

    /**
     * Derived from the fully qualified class name; the matcher and every URI below use this same
     * string.
     */
    public static final String AUTHORITY = DeviceInfoContentProvider.class.getName();

    private static final String PROPERTIES_CONTENT_TYPE = "vnd.android.cursor.dir/com.garnelix.android.device.properties";
    private static final int PROPERTIES = 1;
    private static final String PROPERTY_CONTENT_TYPE = "vnd.android.cursor.item/com.garnelix.android.device.property";
    private static final int PROPERTY = 2;
    private static final int PROPERTY_ID = 3;

    public static final Uri PROPERTIES_URI = Uri.parse("content://" + AUTHORITY
                                                   + "/properties");

    public static final Uri PROPERTY_URI = Uri.parse("content://" + AUTHORITY + "/property");

    /**
     * Builds /property/<key>, the form PROPERTY_ID matches; e.g. getUri(IS_TABLET_KEY) ends in
     * /property/Is tablet, since the key is appended unencoded.
     */
    public static final Uri getUri(String key){
    	StringBuilder sb = new StringBuilder();
    	sb.append("content://").append(AUTHORITY).append("/property/").append(key);
    	return Uri.parse(sb.toString());
    }

    private static final UriMatcher uriMatcher;

    public static final String IS_CAPABLE_FOR_H264_KEY = "Is capable for h264";

    public static final String IS_TABLET_KEY = "Is tablet";
    
    public static final String DEVICE_WIDTH_KEY = "Device width";
    public static final String DEVICE_HEIGHT_KEY = "Device height";
    public static final String HAS_DEVICE_INFO_KEY = "Has device info";

    static {
    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	uriMatcher.addURI(AUTHORITY, "properties", PROPERTIES);
    	uriMatcher.addURI(AUTHORITY, "property", PROPERTY);
    	uriMatcher.addURI(AUTHORITY, "property/*", PROPERTY_ID);
    }

    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int rows;
        switch (uriMatcher.match(uri)) {
            case PROPERTY_ID: {
                // Segment 1 of [property, <key>] is the key.
                String key = uri.getPathSegments().get(1);
                String where = createWhereClause("key", key, selection);
                rows = db.delete("cpuinfo", where, selectionArgs);
                break;
            }
            case PROPERTIES: {
                rows = db.delete("cpuinfo", selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        // No change notification is sent for deletes, unlike insert.
        return rows;
	}

    @Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case PROPERTY_ID: {
                String key = uri.getPathSegments().get(1);
                qb.setTables("cpuinfo");
                // The key clause is ANDed with any caller selection by SQLiteQueryBuilder.
                qb.appendWhere(createWhereClause("key", key));
                break;
            }
            case PROPERTIES: {
                qb.setTables("cpuinfo");
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        return c;
	}

    @Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int rows;
        switch (uriMatcher.match(uri)) {
            case PROPERTY_ID: {
                String key = uri.getPathSegments().get(1);
                // When no row has this key, the values are inserted instead and 1 is reported.
                // insert demands a non-empty key inside values, since the URI key is not copied
                // into them. For /property/Is tablet with values {key=Is tablet, ...}, the first
                // call inserts and later calls update.
                if (!recordExists("cpuinfo", "key", key)){
                	insert(PROPERTY_URI, values);
                	rows = 1; 
                	break;
                }
                String where = createWhereClause("key", key, selection);
                // For an existing key the caller's selection still applies, so a non-matching
                // selection updates 0 rows.
                rows = db.update("cpuinfo", values, where, selectionArgs);
                break;
            }
            case PROPERTIES: {
                rows = db.update("cpuinfo", values, selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Returns the count without notifying observers; only insert sends a change.
        return rows;
	}

    @Override
	public Uri insert(Uri uri, ContentValues values) {
    	if (uriMatcher.match(uri) != PROPERTY) {
    		throw new IllegalArgumentException("Illegal URI " + uri);
    	}
    	if (values == null) {
    		throw new IllegalArgumentException("values is null");
    	}
    	// A row without a non-empty key is refused, because the returned URI and later lookups go
    	// by key.
    	if (!values.containsKey("key") || TextUtils.isEmpty(values.getAsString("key"))){
    		throw new IllegalArgumentException("property key");
    	}
    	String key = values.getAsString("key");

    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	// A row id above 0 means success; insert's -1 failure becomes an SQLException.
    	long rows = db.insert("cpuinfo", "cpuinfo", values);
    	if (rows > 0) {
    		Uri insertUri = Uri.parse(PROPERTY_URI + "/" + key);
    		// Only the new item URI is notified, not PROPERTIES_URI.
    		getContext().getContentResolver().notifyChange(insertUri, null);
    		return insertUri;
    	}
    	throw new SQLException("Failed to insert row into " + uri);
	}

    @Override
	public String getType(Uri uri) {
    	String type;
    	switch(uriMatcher.match(uri)){
	    	case PROPERTIES:
	    		type = PROPERTIES_CONTENT_TYPE;
	    		break;
	    	// Unmatched URIs yield null here, while the data methods throw.
	    	case PROPERTY:
	    	case PROPERTY_ID:
	    		type = PROPERTY_CONTENT_TYPE;
	    		break;
	    	default:
	    		type = null;
    	}
        return type;
	}
}
