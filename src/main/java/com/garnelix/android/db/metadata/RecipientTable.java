/*
 * Describes the recipient table. Rows are keyed by email address. msg_type is stored as INTEGER,
 * while email and name are TEXT.
 */
package com.garnelix.android.db.metadata;

import java.util.HashMap;
import java.util.Map;

public class RecipientTable extends AbstractTable {

    public static final String TABLE_NAME = "recipient";

    public static final String EMAIL_COLUMN = "email";
    public static final String NAME_COLUMN = "name";
    public static final String MSG_TYPE_COLUMN = "msg_type";

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    protected String getIdColumnName() {
        return EMAIL_COLUMN;
    }

    @Override
    protected Map<String, String> getColumns() {

        Map<String, String> columns = new HashMap<String, String>();

        columns.put(EMAIL_COLUMN, TEXT_TYPE);
        columns.put(NAME_COLUMN, TEXT_TYPE);
        columns.put(MSG_TYPE_COLUMN, INT_TYPE);

        return columns;
    }
}
