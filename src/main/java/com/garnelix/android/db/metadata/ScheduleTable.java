/*
 * Describes the schedule table, a two-column TEXT table keyed by id with a name column.
 */
package com.garnelix.android.db.metadata;

import java.util.HashMap;
import java.util.Map;

public class ScheduleTable extends AbstractTable {

    public static final String TABLE_NAME = "schedule";

    public static final String ID_COLUMN = "id";
    public static final String NAME_COLUMN = "name";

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
        columns.put(NAME_COLUMN, TEXT_TYPE);

        return columns;
    }
}
