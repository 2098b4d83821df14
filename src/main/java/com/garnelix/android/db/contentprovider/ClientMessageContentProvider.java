/*
 * Exposes the client_message table through content URIs keyed by the id column: /messages for the
 * whole table, /message for inserts and /message/<id> for one message. Unlike the camera provider,
 * every change notifies observers of MESSAGES_URI rather than the URI used. An update on
 * /message/<id> inserts the row when no message with that id exists yet. Queries and deletes
 * otherwise follow the same pattern: match the URI, build the key clause, run the SQL.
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

public class ClientMessageContentProvider extends AbstractContentProvider {

    private static final String AUTHORITY = ClientMessageContentProvider.class.getName();

    private static final String MESSAGES_CONTENT_TYPE = "vnd.android.cursor.dir/com.garnelix.android.messages";
    private static final int MESSAGES = 1;
    private static final String MESSAGE_CONTENT_TYPE = "vnd.android.cursor.item/com.garnelix.android.message";
    private static final int MESSAGE = 2;
    private static final int MESSAGE_ID = 3;

    public static final Uri MESSAGE_URI = Uri.parse("content://" + AUTHORITY
                                                   + "/message");

    public static final Uri MESSAGES_URI = Uri.parse("content://" + AUTHORITY
                                                    + "/messages");

    /**
     * Builds the /message/<id> form matched by MESSAGE_ID; the id is appended unencoded.
     */
    public static final Uri getUri(String id){
    	StringBuilder sb = new StringBuilder();
    	sb.append("content://").append(AUTHORITY).append("/message/").append(id);
    	return Uri.parse(sb.toString());
    }

    private static final UriMatcher uriMatcher;

    static {
    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	uriMatcher.addURI(AUTHORITY, "messages", MESSAGES);
    	uriMatcher.addURI(AUTHORITY, "message", MESSAGE);
    	uriMatcher.addURI(AUTHORITY, "message/*", MESSAGE_ID);
    }

    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int rows;
        switch (uriMatcher.match(uri)) {
            case MESSAGE_ID: {
                // Path segment 1 is the id, e.g. [message, 42] for /message/42.
                String messageId = uri.getPathSegments().get(1);
                String where = createWhereClause("id", messageId, selection);
                rows = db.delete("client_message", where, selectionArgs);
                break;
            }
            case MESSAGES: {
                rows = db.delete("client_message", selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        // Observers of the collection URI are told of any delete, whether it targeted one id or a
        // selection.
        if (rows > 0){
            getContext().getContentResolver().notifyChange(MESSAGES_URI, null);
        }
        return rows;
	}

    @Override
	public Uri insert(Uri uri, ContentValues values) {
    	if (uriMatcher.match(uri) != MESSAGE) {
    		throw new IllegalArgumentException("Illegal URI " + uri);
    	}
    	if (values == null) {
    		throw new IllegalArgumentException("values is null");
    	}
    	// The id is required because the returned URI is built from it.
    	if (!values.containsKey("id") || TextUtils.isEmpty(values.getAsString("id"))){
    		throw new IllegalArgumentException("message id");
    	}
    	String messageId = values.getAsString("id");

    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	long rows = db.insert("client_message", "client_message", values);
    	if (rows > 0) {
    		Uri insertUri = Uri.parse(MESSAGE_URI + "/" + messageId);
    		// Only MESSAGES_URI is notified, not the returned item URI.
    		getContext().getContentResolver().notifyChange(ClientMessageContentProvider.MESSAGES_URI, null);
    		return insertUri;
    	}
    	throw new SQLException("Failed to insert row into " + uri);
	}

    @Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case MESSAGE_ID: {
                String messageId = uri.getPathSegments().get(1);
                qb.setTables("client_message");
                // Matches a single id; SQLiteQueryBuilder ANDs the caller's selection after it.
                qb.appendWhere(createWhereClause("id", messageId));
                break;
            }
            case MESSAGES: {
                qb.setTables("client_message");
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
            case MESSAGE_ID: {
                String messageId = uri.getPathSegments().get(1);
                // Upsert: when no row has this id, the values go through insert(MESSAGE_URI, ...),
                // which ignores selection and needs values to carry their own id, because the id
                // from the URI is not copied in. For /message/42 with no row 42 and values {id=42,
                // ...}, a row is inserted and 1 is returned; a failed insert throws instead.
                if (!recordExists("client_message", "id", messageId)){
                	insert(MESSAGE_URI, values);
                	rows = 1;
                	break;
                }
                String where = createWhereClause("id", messageId, selection);
                // An existing row is updated with the caller's selection ANDed on, so rows can be
                // 0 if the selection excludes it.
                rows = db.update("client_message", values, where, selectionArgs);
                break;
            }
            case MESSAGES: {
                rows = db.update("client_message", values, selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // On the upsert path this adds a second MESSAGES_URI notification to the one insert
        // already sent.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(MESSAGES_URI, null);
        }
        return rows;
	}

    @Override
	public String getType(Uri uri) {
    	String type;
    	switch(uriMatcher.match(uri)){
	    	case MESSAGES:
	    		type = MESSAGES_CONTENT_TYPE;
	    		break;
	    	// Unmatched URIs map to null instead of throwing.
	    	case MESSAGE_ID:
	    	case MESSAGE:
	    		type = MESSAGE_CONTENT_TYPE;
	    		break;
	    	default:
	    		type = null;
    	}
        return type;
	}
}
