/*
 * Reads and writes Schedule entities, each an id and a name, through the schedule content
 * provider. update issues only an update on the row addressed by the schedule's id and returns the
 * provider's count, with no insert path. read, getAll and getAllIds turn cursor rows back into
 * Schedule objects or an id set, and the delete methods remove one row or all rows. No method here
 * sends change notifications.
 */
package com.garnelix.android.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.android.db.contentprovider.ScheduleContentProvider;
import com.garnelix.dvs.mineralbasin.entities.Schedule;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ScheduleManagerImpl implements ManagerFacade.Manager<Schedule> {

    private static final String TAG = ScheduleManagerImpl.class.getSimpleName();

    /**
     * A schedule that has no row yet is not added by this method; the result is the provider's
     * changed-row count.
     */
    @Override
    public int update(Schedule schedule) {
        final ContentValues cv = new ContentValues(2);
        cv.put("id", schedule.id);
        cv.put("name", schedule.name);
        Uri uri = ScheduleContentProvider.getUri(schedule.id);
        return Alert.APP_CTX.getContentResolver().update(uri, cv, null, null);
    }

    /**
     * Exactly one row gives a Schedule; zero or several rows log a warning with the count and give
     * null.
     */
    @Override
    public Schedule read(String id) {
        Schedule schedule = null;
        final Uri uri = ScheduleContentProvider.getUri(id);
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            schedule = getSchedule(cursor);
        } else {
            Log.w(TAG, "Found " + cursor.getCount() + " sites id=" + id);
        }
        cursor.close();

        return schedule;
    }

    /**
     * No sort order is passed, so rows keep the provider's default order; no rows give the
     * immutable empty list.
     */
    @Override
    public List<Schedule> getAll() {
        List<Schedule> sites = Collections.emptyList();
        final Uri uri = ScheduleContentProvider.SCHEDULES_URI;
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);

        if (cursor.getCount() > 0) {
            sites = getSchedules(cursor);
        }
        cursor.close();

        return sites;
    }

    @Override
    public void delete(String id) {
        final Uri uri = ScheduleContentProvider.getUri(id);
        Alert.APP_CTX.getContentResolver().delete(uri, null, null);
    }

    @Override
    public void deleteAll() {
        final Uri uri = ScheduleContentProvider.SCHEDULES_URI;
        Alert.APP_CTX.getContentResolver().delete(uri, null, null);
    }

    /**
     * Queries only the id column and collects it into a HashSet, so duplicate ids appear once.
     */
    @Override
    public Collection<String> getAllIds() {
        final Collection<String> ids = new HashSet<String>();
        String[] SCHEDULE_IDS_PROJECTION = { "id" };
        final Uri uri = ScheduleContentProvider.SCHEDULES_URI;
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, SCHEDULE_IDS_PROJECTION, null, null, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    final String id = cursor.getString(cursor.getColumnIndex("id"));
                    ids.add(id);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return ids;
    }

    /**
     * Copies id and name from the cursor's current row; the caller must already have positioned
     * the cursor.
     */
    private Schedule getSchedule(final Cursor cursor) {
        final int idId = cursor.getColumnIndex("id");
        final int nameId = cursor.getColumnIndex("name");
        Schedule site = new Schedule();

        site.id = cursor.getString(idId);
        site.name = cursor.getString(nameId);

        return site;
    }

    /**
     * Reads before checking, so it relies on getAll having confirmed at least one row.
     */
    private List<Schedule> getSchedules(final Cursor cursor) {
        List<Schedule> schedules = new ArrayList<Schedule>(cursor.getCount());
        cursor.moveToFirst();
        do {
            Schedule schedule = getSchedule(cursor);
            schedules.add(schedule);
        } while (cursor.moveToNext());

        return schedules;
    }
}
