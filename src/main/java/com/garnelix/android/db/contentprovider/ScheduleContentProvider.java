/*
 * Exposes the "schedule" SQLite table through content URIs whose authority is this class's full
 * name, with each schedule addressed by its "id" column. A static UriMatcher sorts a URI into one
 * of three paths: "schedules" for the table; the bare "schedule" path, which only insert accepts;
 * or "schedule/<id>" for one row. Updating a one-row URI acts as an upsert: when recordExists
 * reports no such id, the values go through insert instead. Every write that changes rows signals
 * SCHEDULES_URI, so observers of the list hear of each change.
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
 *         Implementation of the schedule content provider.
 */
public class ScheduleContentProvider extends AbstractContentProvider {
  private static final int SCHEDULE = 2;
  private static final int SCHEDULE_ID = 3;
  private static final int SCHEDULES = 1;

  private static final String SCHEDULE_CONTENT_TYPE =
          "vnd.android.cursor.item/com.garnelix.android.schedule";
  private static final String SCHEDULES_CONTENT_TYPE =
          "vnd.android.cursor.dir/com.garnelix.android.schedules";

  // The authority is derived from the class name.
  private static final String AUTHORITY = ScheduleContentProvider.class.getName();

  // URI for single schedule
  public static final Uri SCHEDULE_URI = Uri.parse("content://" + AUTHORITY + "/schedule");

  // URI for schedules
  public static final Uri SCHEDULES_URI = Uri.parse("content://" + AUTHORITY + "/schedules");

  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(AUTHORITY, "schedules", SCHEDULES);
    uriMatcher.addURI(AUTHORITY, "schedule", SCHEDULE);
    uriMatcher.addURI(AUTHORITY, "schedule/*", SCHEDULE_ID);
  }

  public static final Uri getUri(final String scheduleId) {
    StringBuilder sb = new StringBuilder("content://");
    sb.append(AUTHORITY).append("/schedule/").append(scheduleId);
    return Uri.parse(sb.toString());
  }

  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {

    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    int count;
    switch (uriMatcher.match(uri)) {
      case SCHEDULES:
        // A null where deletes every row of the table.
        count = db.delete("schedule", where, whereArgs);
        break;

      case SCHEDULE_ID:
        String scheduleId = uri.getPathSegments().get(1);
        // Index 1 is the id after "schedule", and createWhereClause combines it with the caller's
        // where.
        String whereScheduleId = createWhereClause("id", scheduleId, where);
        count = db.delete("schedule", whereScheduleId, whereArgs);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    // Notify observers that data has changed.
    if (count > 0) {
      getContext().getContentResolver().notifyChange(SCHEDULES_URI, null);
    }
    return count;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Expecting the format "content://<authority>/schedule"
    if (uriMatcher.match(uri) != SCHEDULE) {
      throw new IllegalArgumentException("Illegal URI " + uri);
    }

    if (values == null) {
      throw new IllegalArgumentException("values is null");
    }

    // The id becomes the path of the returned URI, so a missing or empty value is refused.
    if (!values.containsKey("id") || TextUtils.isEmpty(values.getAsString("id"))) {
      throw new IllegalArgumentException("schedule id");
    }
    final String scheduleId = values.getAsString("id");

    final SQLiteDatabase db = databaseHelper.getWritableDatabase();

    // SQLiteDatabase.insert returns -1 on failure, which the check below turns into an
    // SQLException.
    long rowId = db.insert("schedule", "schedule", values);

    if (rowId <= 0) {
      throw new SQLException("Failed to insert row into " + uri);
    }

    final Uri scheduleUri = Uri.parse(SCHEDULE_URI + "/" + scheduleId);
    // The list URI is signalled here, not the returned one-row URI.
    getContext().getContentResolver().notifyChange(SCHEDULES_URI, null);
    return scheduleUri;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    switch (uriMatcher.match(uri)) {
      case SCHEDULES:
        qb.setTables("schedule");
        break;

      case SCHEDULE_ID:
        // Fetch schedule id from the given URI.
        final String scheduleId = uri.getPathSegments().get(1);
        qb.setTables("schedule");
        // SQLiteQueryBuilder ANDs this condition with any selection the caller passes.
        qb.appendWhere(createWhereClause("id", scheduleId));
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
      case SCHEDULES:
        count = db.update("schedule", values, selection, selectionArgs);
        break;

      case SCHEDULE_ID:
        // Fetch scheduleId from the given URI.
        final String scheduleId = uri.getPathSegments().get(1);
        // Check if the scheduleId already exists or not.
        final boolean scheduleIdExists = recordExists("schedule", "id", scheduleId);
        // When the id is new, the values are inserted instead. Insert demands its own non-empty
        // "id" in values and does not read the id from this URI, so the caller must put it there.
        // Because insert throws on failure, reaching the next line means one row was added.
        if (!scheduleIdExists) {
          insert(SCHEDULE_URI, values);
          // The insert already signalled SCHEDULES_URI, and the count check below signals it a
          // second time. Selection and selectionArgs are unused on this path.
          count = 1;
        } else {
          // Create a where clause for the given id.
          final String where = createWhereClause("id", scheduleId, selection);

          // Update the schedule for the given schedule id.
          count = db.update("schedule", values, where, selectionArgs);
        }
        break;


      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    if (count > 0) {
      getContext().getContentResolver().notifyChange(SCHEDULES_URI, null);
    }
    return count;
  }

  @Override
  public String getType(Uri uri) {
    // A URI matching no pattern yields null here instead of an exception.
    String ret = null;
    switch (uriMatcher.match(uri)) {
      case SCHEDULES:
        ret = SCHEDULES_CONTENT_TYPE;
        break;
      case SCHEDULE:
      case SCHEDULE_ID:
        ret = SCHEDULE_CONTENT_TYPE;
        break;
    }
    return ret;
  }
}
