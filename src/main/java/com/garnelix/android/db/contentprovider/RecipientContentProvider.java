/*
 * Exposes the "recipient" SQLite table through content URIs whose authority is this class's full
 * name, with each recipient addressed by its "email" column. A static UriMatcher sorts a URI into
 * one of three paths: "recipients" for the table; the bare "recipient" path, which only insert
 * accepts; or "recipient/<email>" for one row. Each operation opens a database from the inherited
 * databaseHelper. Writes that change at least one row hand a URI to the inherited notify: the
 * request URI for delete and update, and the new row's URI for insert.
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
import android.util.Log;

/**
 *         Implementation of the recipient content provider.
 */
public class RecipientContentProvider extends AbstractContentProvider {
  private static final int RECIPIENT = 2;
  private static final int RECIPIENT_ID = 3;
  private static final int RECIPIENTS = 1;

  private static final String RECIPIENT_CONTENT_TYPE =
          "vnd.android.cursor.item/com.garnelix.android.recipient";
  private static final String RECIPIENTS_CONTENT_TYPE =
          "vnd.android.cursor.dir/com.garnelix.android.recipients";

  // The authority is derived from the class name.
  private static final String AUTHORITY = RecipientContentProvider.class.getName();

  // URI for single recipient
  public static final Uri RECIPIENT_URI = Uri.parse("content://" + AUTHORITY + "/recipient");

  // URI for recipients
  public static final Uri RECIPIENTS_URI = Uri.parse("content://" + AUTHORITY + "/recipients");

  /**
   * The "*" pattern matches exactly one path segment, so deeper paths match no code and are
   * rejected.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(AUTHORITY, "recipients", RECIPIENTS);
    uriMatcher.addURI(AUTHORITY, "recipient", RECIPIENT);
    uriMatcher.addURI(AUTHORITY, "recipient/*", RECIPIENT_ID);
  }

  public static Uri getUri(final String email) {
    StringBuilder sb = new StringBuilder("content://");
    sb.append(AUTHORITY).append("/recipient/").append(email);
    return Uri.parse(sb.toString());
  }

  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {

    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    int count;
    switch (uriMatcher.match(uri)) {
      case RECIPIENTS:
        // A null where deletes every row of the table.
        count = db.delete("recipient", where, whereArgs);
        break;

      case RECIPIENT_ID:
        // Segment 0 is "recipient", so index 1 holds the email, which createWhereClause combines
        // with the caller's where.
        String emailAddress = uri.getPathSegments().get(1);
        String whereEmailId = createWhereClause("email", emailAddress, where);
        count = db.delete("recipient", whereEmailId, whereArgs);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    // Observers hear about deleted rows, as they do about inserts and updates.
    if (count > 0) {
      notify(uri);
    }
    return count;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Expecting the format "content://<authority>/recipient"
    if (uriMatcher.match(uri) != RECIPIENT) {
      throw new IllegalArgumentException("Illegal URI " + uri);
    }

    if (values == null) {
      throw new IllegalArgumentException("values is null");
    }

    // The email becomes the path of the returned URI, so a missing or empty value is refused up
    // front.
    if (!values.containsKey("email") || TextUtils.isEmpty(values.getAsString("email"))) {
      throw new IllegalArgumentException("recipient email");
    }
    final String email = values.getAsString("email");

    final SQLiteDatabase db = databaseHelper.getWritableDatabase();

    long rowId = db.insert("recipient", "recipient", values);

    // This is logged before the check, so a failed insert shows up here as id=-1.
    Log.d(RecipientContentProvider.class.getSimpleName(), "recipient id=" + rowId);

    // SQLiteDatabase.insert returns -1 on failure, which is turned into an SQLException here.
    if (rowId <= 0) {
      throw new SQLException("Failed to insert row into " + uri);
    }
    final Uri recipientUri = Uri.parse(RECIPIENT_URI + "/" + email);
    notify(recipientUri);
    return recipientUri;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    switch (uriMatcher.match(uri)) {
      case RECIPIENTS:
        qb.setTables("recipient");
        break;
      case RECIPIENT_ID:
        // Fetch recipient email from the given URI.
        final String recipientId = uri.getPathSegments().get(1);
        qb.setTables("recipient");
        // SQLiteQueryBuilder ANDs this condition with any selection the caller passes.
        qb.appendWhere(createWhereClause("email", recipientId));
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
      case RECIPIENTS:
        count = db.update("recipient", values, selection, selectionArgs);
        break;

      case RECIPIENT_ID:

        // Fetch recipient email from the given URI.
        final String recipientId = uri.getPathSegments().get(1);

        // Create a where clause for the given email.
        final String where = createWhereClause("email", recipientId, selection);

        // Update the recipient for the given recipient email.
        count = db.update("recipient", values, where, selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    // When no rows matched there is no notification; otherwise observers of the request URI hear
    // of the change.
    if(count >= 1) {
      notify(uri);
    }
    return count;
  }

  @Override
  public String getType(Uri uri) {
    // A URI matching no pattern yields null here instead of an exception.
    String ret = null;
    switch (uriMatcher.match(uri)) {
      case RECIPIENTS:
        ret = RECIPIENTS_CONTENT_TYPE;
        break;
      case RECIPIENT:
      case RECIPIENT_ID:
        ret = RECIPIENT_CONTENT_TYPE;
        break;
    }
    return ret;
  }
}
