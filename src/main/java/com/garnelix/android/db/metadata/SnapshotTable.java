/*
 * Describes the snapshot table that SnapshotContentProvider reads and writes. Rows are keyed by a
 * text id, which the provider also uses as the last segment of each row's URI. The row also holds
 * a TEXT file path and an INTEGER status.
 */
package com.garnelix.android.db.metadata;

import java.util.HashMap;
import java.util.Map;

public class SnapshotTable extends AbstractTable {

    public static final String TABLE_NAME = "snapshot";

    /**
     * The provider's insert rejects values that lack a non-empty entry for this column.
     */
    public static final String ID_COLUMN = "id";
    public static final String FILE_PATH = "file_path";
    public static final String STATUS_COLUMN = "status";

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    protected String getIdColumnName() {
        return ID_COLUMN;
    }

    @Override
    protected Map<String, String> getColumns() {

        Map<String, String> columns = new HashMap<String, String>();

        columns.put(ID_COLUMN, TEXT_TYPE);
        columns.put(FILE_PATH, TEXT_TYPE);
        columns.put(STATUS_COLUMN, INT_TYPE);

        return columns;
    }
}
