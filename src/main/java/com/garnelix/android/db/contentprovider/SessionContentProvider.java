/*
 * Serves the "session" table of name/value rows through a content provider. A URI is matched
 * either to the whole table or to one row keyed by its name segment. delete, query and update turn
 * that match into SQL on the inherited databaseHelper's database. Every write that changes rows
 * notifies observers of SESSION_URI, whatever URI it came in on, so a listener on the table URI
 * also sees changes to single rows.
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

/**
 *         Implementation of the session content provider: name/value rows.
 */
public class SessionContentProvider extends AbstractContentProvider {
  /**
   * Codes that uriMatcher returns: SESSION for the table URI, SESSION_NAME for one row addressed
   * by name.
   */
  private static final int SESSION = 1;
  private static final int SESSION_NAME = 2;

  /**
   * MIME types that getType reports: a directory for the table URI, a single item for a named row.
   */
  private static final String SESSION_CONTENT_TYPE =
          "vnd.android.cursor.dir/com.garnelix.android.session";
  private static final String SESSION_ITEM_CONTENT_TYPE =
          "vnd.android.cursor.item/com.garnelix.android.session";

  // The authority is derived from the class name.
  private static final String AUTHORITY = SessionContentProvider.class.getName();

  // URI for all session rows; inserts go here too
  public static final Uri SESSION_URI = Uri.parse("content://" + AUTHORITY + "/session");

  /**
   * URIs that match neither pattern give NO_MATCH; every method except getType then throws.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(AUTHORITY, "session", SESSION);
    // "*" matches one segment, so getPathSegments().get(1) below is the name.
    uriMatcher.addURI(AUTHORITY, "session/*", SESSION_NAME);
  }

  public static final Uri getUri(final String name) {
    StringBuilder sb = new StringBuilder("content://");
    sb.append(AUTHORITY).append("/session/").append(name);
    return Uri.parse(sb.toString());
  }

  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    int count;
    switch (uriMatcher.match(uri)) {
      case SESSION:
        count = db.delete("session", where, whereArgs);
        break;
      case SESSION_NAME:
        // Segment 0 is "session" and segment 1 is the row name; createWhereClause combines the
        // name with the caller's own where clause.
        count = db.delete("session", createWhereClause("name", uri.getPathSegments().get(1), where), whereArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    // Observers are notified only when at least one row was actually removed.
    if (count > 0) {
      notify(SESSION_URI);
    }
    return count;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Inserts are accepted only on the table URI; a name URI is rejected.
    if (uriMatcher.match(uri) != SESSION) {
      throw new IllegalArgumentException("Illegal URI " + uri);
    }
    // The name is required because it becomes the URI returned for the new row.
    if (values == null || TextUtils.isEmpty(values.getAsString("name"))) {
      throw new IllegalArgumentException("session name");
    }
    final String name = values.getAsString("name");
    // SQLiteDatabase.insert returns -1 on failure, so the check treats any id of 0 or below as an
    // error.
    long rowId = databaseHelper.getWritableDatabase().insert("session", "session", values);
    if (rowId <= 0) {
      throw new SQLException("Failed to insert row into " + uri);
    }
    notify(SESSION_URI);
    // The caller gets a name URI, not a row-id URI, so later updates and deletes address the row
    // by name.
    return getUri(name);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("session");
    switch (uriMatcher.match(uri)) {
      case SESSION:
        break;
      case SESSION_NAME:
        // SQLiteQueryBuilder ANDs this name condition with the caller's selection.
        qb.appendWhere(createWhereClause("name", uri.getPathSegments().get(1)));
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    return qb.query(databaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Only a named row can be updated; the table URI throws, so no bulk update is possible here.
    if (uriMatcher.match(uri) != SESSION_NAME) {
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    final String where = createWhereClause("name", uri.getPathSegments().get(1), selection);
    int count = databaseHelper.getWritableDatabase().update("session", values, where, selectionArgs);
    if (count > 0) {
      notify(SESSION_URI);
    }
    return count;
  }

  @Override
  public String getType(Uri uri) {
    // An unknown URI returns null instead of throwing, unlike the other methods.
    String ret = null;
    switch (uriMatcher.match(uri)) {
      case SESSION:
        ret = SESSION_CONTENT_TYPE;
        break;
      case SESSION_NAME:
        ret = SESSION_ITEM_CONTENT_TYPE;
        break;
    }
    return ret;
  }
}
