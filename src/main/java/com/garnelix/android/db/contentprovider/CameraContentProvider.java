/*
 * Exposes the camera table through content URIs keyed by the mac column: /cameras addresses the
 * whole table, /camera is the insert target, and /camera/<mac> is one camera. Each call matches
 * the URI against uriMatcher and turns a /camera/<mac> path into a mac='...' clause joined with
 * the caller's selection. It then runs the SQL on the shared helper's database and notifies
 * observers of the URI when rows change. Unknown URIs raise IllegalArgumentException in every data
 * method, while getType returns null for them.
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

public class CameraContentProvider extends AbstractContentProvider {

    private static final String AUTHORITY = CameraContentProvider.class.getName();

    private static final String CAMERAS_CONTENT_TYPE = "vnd.android.cursor.dir/com.garnelix.android.cameras";
    private static final int CAMERAS = 1;
    private static final String CAMERA_CONTENT_TYPE = "vnd.android.cursor.item/com.garnelix.android.camera";
    private static final int CAMERA = 2;
    private static final int CAMERA_ID = 3;

    public static final Uri CAMERA_URI = Uri.parse("content://" + AUTHORITY
                                                   + "/camera");

    public static final Uri CAMERAS_URI = Uri.parse("content://" + AUTHORITY
                                                    + "/cameras");

    public static final Uri getUri(String macAddress){
    	StringBuilder sb = new StringBuilder();
    	sb.append("content://").append(AUTHORITY).append("/camera/").append(macAddress);
    	return Uri.parse(sb.toString());
    }

    private static final UriMatcher uriMatcher;

    static {
    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	uriMatcher.addURI(AUTHORITY, "cameras", CAMERAS);
    	uriMatcher.addURI(AUTHORITY, "camera", CAMERA);
    	// The * matches exactly one path segment, so camera/AA matches here but camera/AA/BB
    	// matches nothing.
    	uriMatcher.addURI(AUTHORITY, "camera/*", CAMERA_ID);
    }

    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int rows;
        switch (uriMatcher.match(uri)) {
            case CAMERA_ID: {
                String mac_address = uri.getPathSegments().get(1);
                String where = createWhereClause("mac", mac_address, selection);
                rows = db.delete("camera", where, selectionArgs);
                break;
            }
            case CAMERAS: {
                rows = db.delete("camera", selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        // As for update, observers of the requested URI hear about it when rows were deleted.
        if (rows >= 1) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
	}

    @Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case CAMERA_ID: {
                String mac_address = uri.getPathSegments().get(1);
                qb.setTables("camera");
                // SQLiteQueryBuilder ANDs this clause with the caller's selection, so a selection
                // can only narrow the result within this one camera.
                qb.appendWhere(createWhereClause("mac", mac_address));
                break;
            }
            case CAMERAS: {
                qb.setTables("camera");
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
	public Uri insert(Uri uri, ContentValues values) {
    	// Only the bare /camera URI accepts inserts, and the row must carry a non-empty mac so the
    	// returned URI can name it.
    	if (uriMatcher.match(uri) != CAMERA) {
    		throw new IllegalArgumentException("Illegal URI " + uri);
    	}
    	if (values == null) {
    		throw new IllegalArgumentException("values is null");
    	}
    	if (!values.containsKey("mac") || TextUtils.isEmpty(values.getAsString("mac"))){
    		throw new IllegalArgumentException("camera mac");
    	}
    	String mac_address = values.getAsString("mac");

    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	// insert returns the new row id, or -1 on failure, which becomes the SQLException below.
    	long rows = db.insert("camera", "camera", values);
    	if (rows > 0) {
    		// The returned URI has the /camera/<mac> form that query, update and delete accept.
    		Uri insertUri = Uri.parse(CAMERA_URI + "/" + mac_address);
    		getContext().getContentResolver().notifyChange(insertUri, null);
    		return insertUri;
    	}
    	throw new SQLException("Failed to insert row into " + uri);
	}

    @Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int rows;
        switch (uriMatcher.match(uri)) {
            case CAMERA_ID: {
                String mac_address = uri.getPathSegments().get(1);
                String where = createWhereClause("mac", mac_address, selection);
                // The caller's selectionArgs bind only placeholders in selection; the mac is
                // already inlined as a quoted literal.
                rows = db.update("camera", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case CAMERAS: {
                rows = db.update("camera", values, selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (rows >= 1) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
	}

    @Override
	public String getType(Uri uri) {
    	// Both /camera and /camera/<mac> report the single-item type; unmatched URIs give null
    	// rather than an exception.
    	String type;
    	switch(uriMatcher.match(uri)){
	    	case CAMERAS:
	    		type = CAMERAS_CONTENT_TYPE;
	    		break;
	    	case CAMERA:
	    	case CAMERA_ID:
	    		type = CAMERA_CONTENT_TYPE;
	    		break;
	    	default:
	    		type = null;
    	}
        return type;
	}
}
