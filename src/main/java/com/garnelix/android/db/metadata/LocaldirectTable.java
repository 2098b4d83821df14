/*
 * Describes the localdirect table. It is keyed by a mac text, like CameraTable, and holds three
 * further TEXT columns.
 */
package com.garnelix.android.db.metadata;

import java.util.HashMap;
import java.util.Map;

public class LocaldirectTable extends AbstractTable {

    public static final String TABLE_NAME = "localdirect";

    public static final String MAC_COLUMN = "mac";
    public static final String LOCALDIRECT_COLUMN = "localdirect";
    public static final String SECURITY_OK_COLUMN = "security_ok";
    public static final String SECURITY_VERIFIED_COLUMN = "security_verified";

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    protected String getIdColumnName() {
        return MAC_COLUMN;
    }

    @Override
    protected Map<String, String> getColumns() {

        Map<String, String> columns = new HashMap<String, String>();

        columns.put(MAC_COLUMN, TEXT_TYPE);
        columns.put(LOCALDIRECT_COLUMN, TEXT_TYPE);
        columns.put(SECURITY_OK_COLUMN, TEXT_TYPE);
        columns.put(SECURITY_VERIFIED_COLUMN, TEXT_TYPE);

        return columns;
    }
}
