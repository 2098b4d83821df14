/*
 * Exposes the "site" SQLite table through content URIs whose authority is this class's full name,
 * with each site addressed by its "id" column. A static UriMatcher sorts a URI into one of three
 * paths: "sites" for the table; the bare "site" path, which only insert accepts; or "site/<id>"
 * for one row. Query, update and delete on the one-row path narrow their work with
 * createWhereClause on "id", and update there falls back to insert when recordExists finds no row.
 * Writes that change rows signal SITES_URI.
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
 *         Implementation of the site content provider.
 */
public class SiteContentProvider extends AbstractContentProvider {
  private static final int SITE = 2;
  private static final int SITE_ID = 3;
  private static final int SITES = 1;

  private static final String SITE_CONTENT_TYPE =
          "vnd.android.cursor.item/com.garnelix.android.site";
  private static final String SITES_CONTENT_TYPE =
          "vnd.android.cursor.dir/com.garnelix.android.sites";

  // The authority is derived from the class name.
  private static final String AUTHORITY = SiteContentProvider.class.getName();

  // URI for single site
  public static final Uri SITE_URI = Uri.parse("content://" + AUTHORITY + "/site");

  // URI for sites
  public static final Uri SITES_URI = Uri.parse("content://" + AUTHORITY + "/sites");

  /**
   * The "*" pattern matches exactly one path segment, so deeper paths match no code and are
   * rejected.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(AUTHORITY, "sites", SITES);
    uriMatcher.addURI(AUTHORITY, "site", SITE);
    uriMatcher.addURI(AUTHORITY, "site/*", SITE_ID);
  }

  public static final Uri getUri(final String siteId) {
    StringBuilder sb = new StringBuilder("content://");
    sb.append(AUTHORITY).append("/site/").append(siteId);
    return Uri.parse(sb.toString());
  }

  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {

    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    int count;
    switch (uriMatcher.match(uri)) {
      case SITES:
        // A null where deletes every row of the table.
        count = db.delete("site", where, whereArgs);
        break;

      case SITE_ID:
        String siteId = uri.getPathSegments().get(1);
        String whereSiteId = createWhereClause("id", siteId, where);
        count = db.delete("site", whereSiteId, whereArgs);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    // Notify observers that data has changed.
    if (count > 0) {
      getContext().getContentResolver().notifyChange(SITES_URI, null);
    }
    return count;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Expecting the format "content://<authority>/site"
    if (uriMatcher.match(uri) != SITE) {
      throw new IllegalArgumentException("Illegal URI " + uri);
    }

    if (values == null) {
      throw new IllegalArgumentException("values is null");
    }

    // The id becomes the path of the returned URI, so a missing or empty value is refused.
    if (!values.containsKey("id") || TextUtils.isEmpty(values.getAsString("id"))) {
      throw new IllegalArgumentException("site id");
    }
    final String siteId = values.getAsString("id");

    final SQLiteDatabase db = databaseHelper.getWritableDatabase();

    // SQLiteDatabase.insert returns -1 on failure, which the check below turns into an
    // SQLException.
    long rowId = db.insert("site", "site", values);

    if (rowId <= 0) {
      throw new SQLException("Failed to insert row into " + uri);
    }

    final Uri siteUri = Uri.parse(SITE_URI + "/" + siteId);
    getContext().getContentResolver().notifyChange(SITES_URI, null);
    return siteUri;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    switch (uriMatcher.match(uri)) {
      case SITES:
        qb.setTables("site");
        break;

      case SITE_ID:
        // Fetch site id from the given URI.
        final String siteId = uri.getPathSegments().get(1);
        qb.setTables("site");
        // SQLiteQueryBuilder ANDs this condition with any selection the caller passes.
        qb.appendWhere(createWhereClause("id", siteId));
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
      case SITES:
        count = db.update("site", values, selection, selectionArgs);
        break;

      case SITE_ID:
        // Fetch site id from the given URI.
        final String siteId = uri.getPathSegments().get(1);
        // Check if the site id already exists or not.
        final boolean siteIdExists = recordExists("site", "id", siteId);
        // A new id goes through insert, which reads the id from values rather than from this URI
        // and throws if it is absent or empty. Since insert throws on failure, a return here means
        // exactly one row was added.
        if (!siteIdExists) {
          insert(SITE_URI, values);
          // Observers get SITES_URI twice on this path, once from insert and once from the check
          // below.
          count = 1;
        } else {
          // Create a where clause for the given id.
          final String where = createWhereClause("id", siteId, selection);

          // Update the site info for the given site Id.
          count = db.update("site", values, where, selectionArgs);
        }
        break;


      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    if (count > 0) {
      getContext().getContentResolver().notifyChange(SITES_URI, null);
    }
    return count;
  }

  @Override
  public String getType(Uri uri) {
    // A URI matching no pattern yields null here instead of an exception.
    String ret = null;
    switch (uriMatcher.match(uri)) {
      case SITES:
        ret = SITES_CONTENT_TYPE;
        break;
      case SITE:
      case SITE_ID:
        ret = SITE_CONTENT_TYPE;
        break;
    }
    return ret;
  }
}
