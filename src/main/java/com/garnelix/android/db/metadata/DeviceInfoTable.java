/*
 * Describes a key/value table stored under the name "cpuinfo". Rows are keyed by an integer id.
 * The key is TEXT while the value column is INTEGER.
 */
package com.garnelix.android.db.metadata;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoTable extends AbstractTable {

    public static final String TABLE_NAME = "cpuinfo";

    public static final String ID_COLUMN = "id";
    public static final String KEY_COLUMN = "key";
    public static final String VALUE_COLUMN = "value";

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

        columns.put(ID_COLUMN, INT_TYPE);
        columns.put(KEY_COLUMN, TEXT_TYPE);
        columns.put(VALUE_COLUMN, INT_TYPE);

        return columns;
    }
}
