/*
 * Describes the client_message table. Its rows are keyed by a text id, and every column except
 * recheck_after is TEXT. getCreateSql in the base class builds the CREATE TABLE statement from
 * this map.
 */
package com.garnelix.android.db.metadata;

import java.util.HashMap;
import java.util.Map;

public class ClientMessageTable extends AbstractTable {

    public static final String TABLE_NAME = "client_message";

    public static final String ID_COLUMN = "id";
    public static final String CULTURE_COLUMN = "culture";
    public static final String TITLE_COLUMN = "title";
    public static final String TEXT_COLUMN = "text";
    public static final String SEVERITY_COLUMN = "severity";
    public static final String URL_COLUMN = "url";
    public static final String CAN_IGNORE_COLUMN = "can_ignore";
    public static final String RECHECK_AFTER_COLUMN = "recheck_after";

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
        columns.put(CULTURE_COLUMN, TEXT_TYPE);
        columns.put(TITLE_COLUMN, TEXT_TYPE);
        columns.put(TEXT_COLUMN, TEXT_TYPE);
        columns.put(SEVERITY_COLUMN, TEXT_TYPE);
        columns.put(URL_COLUMN, TEXT_TYPE);
        columns.put(CAN_IGNORE_COLUMN, TEXT_TYPE);
        // recheck_after is the only INTEGER column, so numeric comparisons on it work without
        // casting.
        columns.put(RECHECK_AFTER_COLUMN, INT_TYPE);

        return columns;
    }
}
