/*
 * Keeps Site entities, each an id and a name, in the site content provider and maps them to and
 * from cursor rows. Single-site writes are not supported; callers write sites in bulk through
 * updateSites, which upserts each site through insertUpdate and then notifies observers of
 * SITES_URI once. Deleting a collection also notifies once, while delete of one id and deleteAll
 * send no notification. Reads give null, an empty list or an empty id set when nothing matches.
 */
package com.garnelix.android.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.android.db.contentprovider.SiteContentProvider;
import com.garnelix.dvs.mineralbasin.entities.Site;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SiteManagerImpl implements ManagerFacade.SiteManager {

    private static final String TAG = SiteManagerImpl.class.getSimpleName();

    /**
     * Always throws UnsupportedOperationException; sites are written through updateSites, even a
     * single one.
     */
    @Override
    public int update(Site site) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the sum of insertUpdate results, 1 per insert plus the provider's count per update,
     * and notifies after the loop even for an empty collection.
     */
    @Override
    public int updateSites(Collection<Site> sites) {
        int result = 0;
        for (Site site : sites) {
            result += insertUpdate(site);
        }
        // trigger the content observer - it will need to reload all the sites
        Alert.APP_CTX.getContentResolver().notifyChange(SiteContentProvider.SITES_URI, null);

        return result;
    }

    /**
     * Exactly one row gives a Site; zero or several rows log a warning with the count and give
     * null.
     */
    @Override
    public Site read(String id) {
        Site site = null;
        final Uri uri = SiteContentProvider.getUri(id);
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            site = getSite(cursor);
        } else {
            Log.w(TAG, "Found " + cursor.getCount() + " sites id=" + id);
        }
        cursor.close();

        return site;
    }

    /**
     * Sorting on UPPER(name) ignores letter case, so "apple" comes before "Birch", where a plain
     * binary sort on name would put "Birch" first.
     */
    @Override
    public List<Site> getAll() {
        List<Site> sites = Collections.emptyList();
        final Uri uri = SiteContentProvider.SITES_URI;
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, "UPPER(name) ASC");

        if (cursor.getCount() > 0) {
            sites = getSites(cursor);
        }
        cursor.close();

        return sites;
    }

    @Override
    public void delete(String id) {
        final Uri uri = SiteContentProvider.getUri(id);
        Alert.APP_CTX.getContentResolver().delete(uri, null, null);
    }

    /**
     * Deletes id by id, summing the provider's per-URI counts, then notifies once whether or not
     * any row was removed.
     */
    @Override
    public int delete(Collection<String> ids) {
        int result = 0;
        for (String id: ids) {
            final Uri uri = SiteContentProvider.getUri(id);
            result += Alert.APP_CTX.getContentResolver().delete(uri, null, null);
        }
        // trigger the content observer - it will need to reload all the sites
        Alert.APP_CTX.getContentResolver().notifyChange(SiteContentProvider.SITES_URI, null);
        return result;
    }

    @Override
    public void deleteAll() {
        final Uri uri = SiteContentProvider.SITES_URI;
        Alert.APP_CTX.getContentResolver().delete(uri, null, null);
    }

    /**
     * Queries only the id column and collects it into a HashSet, so duplicate ids appear once.
     */
    @Override
    public Collection<String> getAllIds() {
        final Collection<String> ids = new HashSet<String>();
        String[] SITE_IDS_PROJECTION = { "id" };
        final Uri uri = SiteContentProvider.SITES_URI;
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, SITE_IDS_PROJECTION, null, null, null);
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
     * Reads the first row before any check, so the cursor must hold at least one row, as getAll
     * ensures.
     */
    private List<Site> getSites(final Cursor cursor) {
        List<Site> sites = new ArrayList<Site>(cursor.getCount());
        cursor.moveToFirst();
        do {
            Site site = getSite(cursor);
            sites.add(site);
        } while (cursor.moveToNext());

        return sites;
    }

    private Site getSite(final Cursor cursor) {
        final int idId = cursor.getColumnIndex("id");
        final int nameId = cursor.getColumnIndex("name");
        Site site = new Site();

        site.id = cursor.getString(idId);
        site.name = cursor.getString(nameId);

        return site;
    }

    private ContentValues toContentValue(Site site) {
        ContentValues cv = new ContentValues(2);

        cv.put("id", site.id);
        cv.put("name", site.name);

        return cv;
    }

    /**
     * Row count for one id; insertUpdate updates only when this is exactly 1.
     */
    private int getCount(String siteId) {
        Uri uri = SiteContentProvider.getUri(siteId);
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);
        final int result = cursor.getCount();
        cursor.close();

        return result;
    }

    /**
     * With exactly one row for the id it updates and returns the provider's count; any other count
     * inserts through SITE_URI and returns the preset 1.
     */
    private int insertUpdate(Site site) {
        int result = 1;
        final ContentValues cv = toContentValue(site);
        final int count = getCount(site.id);

        if (count == 1) {
            final Uri uri = SiteContentProvider.getUri(site.id);
            result = Alert.APP_CTX.getContentResolver().update(uri, cv, null, null);
        } else {
            final Uri uri = SiteContentProvider.SITE_URI;
            Alert.APP_CTX.getContentResolver().insert(uri, cv);
        }

        return result;
    }
}
