/*
 * Base class for table descriptors. Subclasses supply a name, a column-to-type map and an id
 * column, and getCreateSql joins them into a CREATE TABLE statement with the id column first, as
 * the primary key.
 */
package com.garnelix.android.db.metadata;

import java.util.Map;

public abstract class AbstractTable {

    public static final String RECORD_COUNT = "COUNT(*)";

    protected static final String TEXT_TYPE= "TEXT";
    protected static final String INT_TYPE = "INTEGER";
    protected static final String BLOB_TYPE = "BLOB";

    public String getCreateSql() {

        StringBuilder sb = new StringBuilder();

        sb.append("create table ").append(getName()).append(" (");
        // The id column is written first whatever the map order. SiteTable, for example, yields
        // "create table site (id TEXT primary key, name TEXT);".
        sb.append(getIdColumnName()).append(" ").append(getColumns().get(getIdColumnName()))
                .append(" primary key");

        // The remaining columns follow in the map's iteration order, which is unspecified for the
        // HashMaps the subclasses return.
        for (String column : getColumns().keySet()) {
            if (!column.equals(getIdColumnName())) {
                sb.append(", ").append(column).append(" ").append(getColumns().get(column));
            }
        }
        sb.append(");");

        return sb.toString();
    }

    public abstract String getName();
    protected abstract String getIdColumnName();
    protected abstract Map<String, String> getColumns();
}
