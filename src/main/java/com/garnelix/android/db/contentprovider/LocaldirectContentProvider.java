/*
 * Exposes the "localdirect" SQLite table through content URIs whose authority is this class's full
 * name, with each camera addressed by its "mac" column. A static UriMatcher sorts a URI into one
 * of three paths: the bare "camera" path, which only insert accepts; the "camera/<mac>" path for
 * one row; or the "cameras" path for the whole table. Each operation opens a database from the
 * inherited databaseHelper. Delete and update then signal CAMERAS_URI, while insert signals the
 * new row's URI.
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
 *         Implementation of the content provider for local direct cameras.
 */
public class LocaldirectContentProvider extends AbstractContentProvider {
  private static final int CAMERA = 1;
  private static final int CAMERA_ID = 2;
  private static final int CAMERAS = 3;


  private static final String CAMERA_CONTENT_TYPE =
          "vnd.android.cursor.item/com.garnelix.android.localdirect.camera";
  private static final String CAMERAS_CONTENT_TYPE =
          "vnd.android.cursor.dir/com.garnelix.android.localdirect.cameras";

  // The authority is derived from the class name.
  private static final String AUTHORITY = LocaldirectContentProvider.class.getName();

  // URI for single camera
  public static final Uri CAMERA_URI = Uri.parse("content://" + AUTHORITY + "/camera");

  // URI for cameras
  public static final Uri CAMERAS_URI = Uri.parse("content://" + AUTHORITY + "/cameras");

  /**
   * The "*" pattern matches exactly one path segment, so a path such as "camera/AA/BB" matches no
   * code and falls to each switch's default.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(AUTHORITY, "camera", CAMERA);
    uriMatcher.addURI(AUTHORITY, "camera/*", CAMERA_ID);
    uriMatcher.addURI(AUTHORITY, "cameras", CAMERAS);
  }

  public static final Uri getUri(final String mac) {
    StringBuilder sb = new StringBuilder("content://");
    sb.append(AUTHORITY).append("/camera/").append(mac);
    return Uri.parse(sb.toString());
  }

  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {

    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    int count;
    switch (uriMatcher.match(uri)) {
      case CAMERA_ID:
        // Segment 0 is "camera", so index 1 holds the MAC. createWhereClause gets it together with
        // the caller's where, and whereArgs pass through unchanged.
        String contactId = uri.getPathSegments().get(1);
        String whereContactId = createWhereClause("mac", contactId, where);
        count = db.delete("localdirect", whereContactId, whereArgs);
        break;

      case CAMERAS:
        // A null where deletes every row of the table.
        count = db.delete("localdirect", where, whereArgs);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    // Notify observers that data has changed.
    if (count > 0) {
      // Only the list URI is signalled, and only when rows were removed.
      getContext().getContentResolver().notifyChange(CAMERAS_URI, null);
    }
    return count;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Expecting the format "content://<authority>/camera"
    if (uriMatcher.match(uri) != CAMERA) {
      throw new IllegalArgumentException("Illegal URI " + uri);
    }

    if (values == null) {
      throw new IllegalArgumentException("values is null");
    }

    // The MAC becomes the path of the returned URI, so a missing or empty value is refused before
    // the database is touched.
    if (!values.containsKey("mac") || TextUtils.isEmpty(values.getAsString("mac"))) {
      throw new IllegalArgumentException("camera MAC");
    }
    final String mac = values.getAsString("mac");

    final SQLiteDatabase db = databaseHelper.getWritableDatabase();

    // SQLiteDatabase.insert returns -1 on failure, which the check below turns into an
    // SQLException. The second argument is the nullColumnHack.
    long rowId = db.insert("localdirect", "localdirect", values);

    if (rowId <= 0) {
      throw new SQLException("Failed to insert row into " + uri);
    }
    final Uri cameraUri = Uri.parse(CAMERA_URI + "/" + mac);
    getContext().getContentResolver().notifyChange(cameraUri, null);
    return cameraUri;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    switch (uriMatcher.match(uri)) {
      case CAMERA_ID:
        // Fetch camera MAC from the given URI.
        final String cameraId = uri.getPathSegments().get(1);
        qb.setTables("localdirect");
        // SQLiteQueryBuilder ANDs this condition with any selection the caller passes.
        qb.appendWhere(createWhereClause("mac", cameraId));
        break;

      case CAMERAS:
        qb.setTables("localdirect");
        break;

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
    int count = 0;

    switch (uriMatcher.match(uri)) {
      case CAMERA_ID:

        // Fetch camera MAC from the given URI.
        final String cameraId = uri.getPathSegments().get(1);

        // Create a where clause for the given MAC.
        final String where = createWhereClause("mac", cameraId, selection);

        // Update the camera for the given MAC
        count = db.update("localdirect", values, where, selectionArgs);
        // Unlike delete, this signals CAMERAS_URI even when no row matched.
        getContext().getContentResolver().notifyChange(CAMERAS_URI, null);
        break;

      case CAMERAS:
        count = db.update("localdirect", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CAMERAS_URI, null);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    return count;
  }

  @Override
  public String getType(Uri uri) {
    // A URI matching no pattern yields null here instead of an exception.
    String ret = null;
    switch (uriMatcher.match(uri)) {
      case CAMERA:
      case CAMERA_ID:
        ret = CAMERA_CONTENT_TYPE;
        break;

      case CAMERAS:
        ret = CAMERAS_CONTENT_TYPE;
        break;
    }

    return ret;
  }
}
