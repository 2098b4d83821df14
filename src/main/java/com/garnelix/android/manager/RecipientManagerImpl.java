/*
 * Stores Recipient entities in the recipient content provider, keyed by email address, mapping the
 * email, name and msg_type columns to and from Recipient objects. Writes go through insertUpdate,
 * which checks how many rows the email URI returns and then updates or inserts. update,
 * updateRecipients and both delete methods call notifyChange on RECIPIENTS_URI so observers reload
 * the whole list, while deleteAll sends no notification. Reads give null, an empty list or an
 * empty set when nothing matches.
 */
package com.garnelix.android.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.android.db.contentprovider.RecipientContentProvider;
import com.garnelix.dvs.mineralbasin.entities.Recipient;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class RecipientManagerImpl implements ManagerFacade.RecipientManager {

    private static final String TAG = RecipientManagerImpl.class.getSimpleName();

    /**
     * Notifies only when insertUpdate returns 1: an insert always returns 1, and an update returns
     * whatever count the provider reports, so an update that changes no row fires no change.
     */
    @Override
    public int update(Recipient recipient) {
        int result = insertUpdate(recipient);
        if (result == 1) {
            // trigger the content observer - it will need to reload all the recipients
            Alert.APP_CTX.getContentResolver().notifyChange(RecipientContentProvider.RECIPIENTS_URI, null);
        }

        return result;
    }

    /**
     * Sums the per-recipient results and notifies once after the loop, even for an empty
     * collection; for example, two updates that each change one row plus one insert return 3.
     */
    @Override
    public int updateRecipients(Collection<Recipient> recipients) {
        int result = 0;
        for (Recipient recipient : recipients) {
            result += insertUpdate(recipient);
        }

        // trigger the content observer - it will need to reload all the recipients
        Alert.APP_CTX.getContentResolver().notifyChange(RecipientContentProvider.RECIPIENTS_URI, null);

        return result;
    }

    /**
     * Exactly one row gives a Recipient; zero or several rows log a warning with the count and
     * give null.
     */
    @Override
    public Recipient read(String email) {
        Recipient recipient = null;
        final Uri uri = RecipientContentProvider.getUri(email);
        final Cursor cursor =  Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            recipient = getRecipient(cursor);
        } else {
            Log.w(TAG, "Found "+ cursor.getCount() + " recipients email=" + email);
        }
        cursor.close();

        return recipient;
    }

    /**
     * Notifies only when the provider reports at least one deleted row.
     */
    @Override
    public void delete(String email) {
        final Uri uri = RecipientContentProvider.getUri(email);
        final int result = Alert.APP_CTX.getContentResolver().delete(uri, null, null);
        if (result > 0) {
            // trigger the content observer - it will need to reload all the recipients
            Alert.APP_CTX.getContentResolver().notifyChange(RecipientContentProvider.RECIPIENTS_URI, null);
        }
    }

    /**
     * Returns the total rows deleted over all addresses and notifies once, whether or not anything
     * was removed.
     */
    @Override
    public int delete(Collection<String> emailAddresses) {
        int result = 0;
        for (String mac : emailAddresses) {
            final Uri uri = RecipientContentProvider.getUri(mac);
            result += Alert.APP_CTX.getContentResolver().delete(uri, null, null);
        }
        // trigger the content observer - it will need to reload all the recipients
        Alert.APP_CTX.getContentResolver().notifyChange(RecipientContentProvider.RECIPIENTS_URI, null);

        return result;
    }

    /**
     * Rows come sorted by name ascending; with no rows the immutable Collections.emptyList is
     * returned, so callers cannot add to the result.
     */
    @Override
    public List<Recipient> getAll() {
        List<Recipient> recipients = Collections.emptyList();
        final Uri uri = RecipientContentProvider.RECIPIENTS_URI;
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, "name ASC");

        if (cursor.getCount() > 0) {
            recipients = getRecipients(cursor);
        }
        cursor.close();

        return recipients;
    }

    @Override
    public void deleteAll() {
        final Uri uri = RecipientContentProvider.RECIPIENTS_URI;
        Alert.APP_CTX.getContentResolver().delete(uri, null, null);
    }

    /**
     * Reads only the email column into a HashSet, so duplicate emails appear once and row order is
     * lost.
     */
    @Override
    public Collection<String> getAllIds() {
        final Collection<String> ids = new HashSet<String>();
        String[] RECIPIENT_IDS_PROJECTION = {
                "email"
        };
        final Uri uri = RecipientContentProvider.RECIPIENTS_URI;
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, RECIPIENT_IDS_PROJECTION, null, null, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    final String id = cursor.getString(cursor.getColumnIndex("email"));
                    ids.add(id);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return ids;
    }

    /**
     * Maps the row the cursor is on; msg_type must hold the exact name of a MessageType constant,
     * since valueOf throws IllegalArgumentException for other text and NullPointerException for
     * null.
     */
    private Recipient getRecipient(final Cursor cursor) {
        final int emailId = cursor.getColumnIndex("email");
        final int nameId = cursor.getColumnIndex("name");
        final int msgTypeId = cursor.getColumnIndex("msg_type");

        Recipient r = new Recipient();
        r.email = cursor.getString(emailId);
        r.name = cursor.getString(nameId);
        r.messageType = Recipient.MessageType.valueOf(cursor.getString(msgTypeId));

        return r;
    }

    /**
     * Reads the first row before any check, so the cursor must hold at least one row; getAll
     * ensures this by testing the count first.
     */
    private List<Recipient> getRecipients(final Cursor cursor) {
        List<Recipient> recipients = new ArrayList<Recipient>(cursor.getCount());
        cursor.moveToFirst();
        do {
            Recipient recipient = getRecipient(cursor);
            recipients.add(recipient);
        } while (cursor.moveToNext());

        return recipients;
    }

    private int getCount(String email) {
        Uri uri = RecipientContentProvider.getUri(email);
        final Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);
        final int result = cursor.getCount();
        cursor.close();
        return result;
    }

    /**
     * msg_type is stored as messageType.toString(), the text getRecipient later passes to valueOf.
     */
    private ContentValues toContentValues(Recipient recipient) {
        ContentValues cv = new ContentValues(3);

        cv.put("email", recipient.email);
        cv.put("name", recipient.name);
        cv.put("msg_type", recipient.messageType.toString());

        return cv;
    }

    /**
     * With exactly one row for the email it updates through the email URI and returns the
     * provider's count; any other count inserts through RECIPIENT_URI and returns the preset 1.
     */
    private int insertUpdate(Recipient recipient) {
        int result = 1;
        final ContentValues cv = toContentValues(recipient);
        final int count = getCount(recipient.email);
        if (count == 1) {
            final Uri uri = RecipientContentProvider.getUri(recipient.email);
            result = Alert.APP_CTX.getContentResolver().update(uri, cv, null, null);
        } else {
            final Uri uri = RecipientContentProvider.RECIPIENT_URI;
            Alert.APP_CTX.getContentResolver().insert(uri, cv);
        }
        return result;
    }
}
