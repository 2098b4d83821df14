/*
 * Describes the camera table. Each camera is keyed by its mac text, and all nine columns are
 * stored as TEXT, including flag-like ones such as online, alerts_on and sd_card_ok. getCreateSql
 * in the base class turns the map into the CREATE TABLE statement.
 */
package com.garnelix.android.db.metadata;

import java.util.HashMap;
import java.util.Map;

public class CameraTable extends AbstractTable {

    public static final String TABLE_NAME = "camera";

    public static final String MAC_COLUMN = "mac";
    public static final String NAME_COLUMN = "name";
    public static final String ONLINE_COLUMN = "online";
    public static final String IP_COLUMN = "ip";
    public static final String INTERNAL_IP_COLUMN = "internal_ip";
    public static final String SITE_ID_COLUMN = "site_id";
    public static final String ALERTS_ON_COLUMN = "alerts_on";
    public static final String SCHEDULE_COLUMN = "schedule";
    public static final String SDCARD_OK_COLUMN = "sd_card_ok";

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

        // A new map is built on every call. getCreateSql calls this method several times, so each
        // call must return the same entries.
        Map<String, String> columns = new HashMap<String, String>();

        columns.put(MAC_COLUMN, TEXT_TYPE);
        columns.put(NAME_COLUMN, TEXT_TYPE);
        columns.put(ONLINE_COLUMN, TEXT_TYPE);
        columns.put(IP_COLUMN, TEXT_TYPE);
        columns.put(INTERNAL_IP_COLUMN, TEXT_TYPE);
        columns.put(SITE_ID_COLUMN, TEXT_TYPE);
        columns.put(ALERTS_ON_COLUMN, TEXT_TYPE);
        columns.put(SCHEDULE_COLUMN, TEXT_TYPE);
        columns.put(SDCARD_OK_COLUMN, TEXT_TYPE);

        return columns;
    }
}
