package com.garnelix.android.db.contentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.garnelix.android.db.metadata.SnapshotTable;

public class SnapshotContentProvider extends AbstractContentProvider {

    /**
     * The item type answers for both single-row shapes (snapshot and snapshot/<id>); the dir type
     * below answers only for the snapshots collection.
     */
    private static final String SNAPSHOT_CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
            "/com.garnelix.android.snapshot";
    private static final String SNAPSHOTS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +
            "/com.garnelix.android.snapshots";

    /**
     * Match codes: SNAPSHOT is the only shape insert accepts, SNAPSHOT_ID selects one row by its
     * id segment, and SNAPSHOTS covers the whole table.
     */
    private static final int SNAPSHOT = 1;
    private static final int SNAPSHOT_ID = 2;
    private static final int SNAPSHOTS = 3;

    /**
     * The authority is the fully qualified class name, so the authority declared for this provider
     * must be the same string for these URIs to resolve.
     */
    private static final String AUTHORITY = SnapshotContentProvider.class.getName();

    public static final Uri SNAPSHOT_URI = Uri.parse("content://" + AUTHORITY + "/" + SnapshotTable.TABLE_NAME);
    public static final Uri SNAPSHOTS_URI = Uri.parse("content://" + AUTHORITY + "/" + SnapshotTable.TABLE_NAME + "s");

    private static final UriMatcher uriMatcher;

    static {
        // NO_MATCH makes any URI outside the three patterns return -1, which lands in the default
        // branches below.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, SnapshotTable.TABLE_NAME, SNAPSHOT);
        // "*" matches exactly one path segment of any text, so snapshot/abc matches SNAPSHOT_ID
        // while snapshot/abc/def matches nothing.
        uriMatcher.addURI(AUTHORITY, SnapshotTable.TABLE_NAME + "/*", SNAPSHOT_ID);
        uriMatcher.addURI(AUTHORITY, SnapshotTable.TABLE_NAME + "s", SNAPSHOTS);
    }

    public static final Uri getUri(String id) {
        StringBuilder sb = new StringBuilder();
        sb.append("content://").append(AUTHORITY)
                .append("/").append(SnapshotTable.TABLE_NAME)
                .append("/").append(id);
        return Uri.parse(sb.toString());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;

        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            // Deletion is only allowed on the collection URI, and the caller's selection picks the
            // rows; a null selection removes every row.
            case SNAPSHOTS:
                count = database.delete(SnapshotTable.TABLE_NAME, selection, selectionArgs);
                // Observers of SNAPSHOTS_URI are told only when at least one row was actually
                // removed.
                if (count > 0) getContext().getContentResolver().notifyChange(SNAPSHOTS_URI, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;

        // There is no default branch, so an unmatched URI leaves type null.
        switch (uriMatcher.match(uri)) {
            case SNAPSHOT:
            case SNAPSHOT_ID:
                type = SNAPSHOT_CONTENT_TYPE;
                break;
            case SNAPSHOTS:
                type = SNAPSHOTS_CONTENT_TYPE;
                break;
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        Uri rowUri = null;

        if (uriMatcher.match(uri) == SNAPSHOT) {

            if (contentValues == null) {
                throw new IllegalArgumentException("values is null");
            }

            // The id must be present and non-empty because it becomes the last segment of the
            // returned row URI.
            if (!contentValues.containsKey(SnapshotTable.ID_COLUMN) ||
                    TextUtils.isEmpty(contentValues.getAsString(SnapshotTable.ID_COLUMN)))
                throw new IllegalArgumentException("snapshot id");

            String mac = contentValues.getAsString(SnapshotTable.ID_COLUMN);

            SQLiteDatabase database = databaseHelper.getWritableDatabase();

            // The second argument is the null-column hack, which SQLite only uses when the values
            // are empty; that cannot happen here because the id key was checked above.
            long rowId = database.insert(SnapshotTable.TABLE_NAME, SnapshotTable.TABLE_NAME, contentValues);

            // insert returns -1 when the row could not be written, which is turned into an
            // SQLException here.
            if (rowId > 0) {
                rowUri = getUri(mac);
                getContext().getContentResolver().notifyChange(rowUri, null);
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }

        } else {
            throw new IllegalArgumentException("Illegal URI " + uri);
        }

        return rowUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case SNAPSHOT_ID:
                // Path segments are ["snapshot", id], so index 1 is the id.
                String mac = uri.getPathSegments().get(1);
                builder.setTables(SnapshotTable.TABLE_NAME);
                // SQLiteQueryBuilder ANDs this appended condition with any selection passed to
                // query, so callers can narrow the match further but cannot widen it.
                builder.appendWhere(createWhereClause(SnapshotTable.ID_COLUMN, mac));
                break;
            case SNAPSHOTS:
                builder.setTables(SnapshotTable.TABLE_NAME);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        // No grouping or having clause is used; projection, selection and sort order pass straight
        // through.
        Cursor cursor = builder.query(
                database,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int rowsNumber = 0;

        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {

            case SNAPSHOT_ID:
                String mac = uri.getPathSegments().get(1);

                // The where clause is built from the id segment together with the caller's
                // selection. selectionArgs go through unchanged, so they must line up with the
                // placeholders in that combined clause.
                rowsNumber = database.update(SnapshotTable.TABLE_NAME, contentValues,
                        createWhereClause(SnapshotTable.ID_COLUMN, mac, selection),
                        selectionArgs);

                // Observers are notified with the URI as given, even when no row changed.
                getContext().getContentResolver().notifyChange(uri, null);

                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return rowsNumber;
    }
}
