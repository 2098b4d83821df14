/*
 * Describes the session table. It is a name/value store keyed by the name column, with both
 * columns stored as TEXT.
 */
package com.garnelix.android.db.metadata;

import java.util.HashMap;
import java.util.Map;

public class SessionTable extends AbstractTable {

    public static final String TABLE_NAME = "session";

    public static final String VALUE_COLUMN = "value";
    public static final String NAME_COLUMN = "name";

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    protected String getIdColumnName() {
        return NAME_COLUMN;
    }

    @Override
    protected Map<String, String> getColumns() {

        Map<String, String> columns = new HashMap<String, String>();

        // Although value is put first, getCreateSql always emits the id column, name, first.
        columns.put(VALUE_COLUMN, TEXT_TYPE);
        columns.put(NAME_COLUMN, TEXT_TYPE);

        return columns;
    }
}
