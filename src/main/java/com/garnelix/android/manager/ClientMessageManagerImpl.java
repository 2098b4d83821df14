/*
 * Persists and reads ClientMessage objects through the client-message content provider, each row
 * addressed by the message id via ClientMessageContentProvider.getUri(id). update flattens a
 * message into columns, storing canIgnore as "Y"/"N" and severity as text, and getClientMessage
 * reverses that mapping for query results. None of these methods sends a change notification.
 */
package com.garnelix.android.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.android.db.contentprovider.ClientMessageContentProvider;
import com.garnelix.dvs.mineralbasin.entities.ClientMessage;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ClientMessageManagerImpl implements ManagerFacade.Manager<ClientMessage> {
	private static final String TAG = ClientMessageManagerImpl.class.getSimpleName();

	@Override
	public int update(ClientMessage clientMessage) {
		ContentValues values = new ContentValues();
		values.put("id", clientMessage.id);
		values.put("culture", clientMessage.culture);
		values.put("title", clientMessage.title);
		values.put("text", clientMessage.text);
		// Stored as text so Severity.valueOf can rebuild it on read; text that names no constant
		// makes valueOf throw IllegalArgumentException.
		values.put("severity", clientMessage.severity.toString());
		values.put("url", clientMessage.url);
		values.put("can_ignore", clientMessage.canIgnore ? "Y" : "N");
		values.put("recheck_after", Long.valueOf(clientMessage.recheckAfter));

		Uri uri = ClientMessageContentProvider.getUri(clientMessage.id);
		// The provider inserts the message when no row has its id yet.
		return Alert.APP_CTX.getContentResolver().update(uri, values, null, null);
	}

	@Override
	public ClientMessage read(String id) {
		ClientMessage message = null;
		Uri uri = ClientMessageContentProvider.getUri(id);

		Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);

		// Null, after a warning, when the id matches zero or several rows.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			message = getClientMessage(cursor);

		} else {
			Log.w(TAG, "Found " + cursor.getCount() + " message id=" + id);
		}

		cursor.close();
		return message;
	}

	@Override
	public void delete(String id) {
		Uri uri = ClientMessageContentProvider.getUri(id);
		Alert.APP_CTX.getContentResolver().delete(uri, null, null);
	}

	@Override
	public List<ClientMessage> getAll() {
		// Immutable empty list when no message is stored, otherwise all messages in provider
		// order, since no sort order is requested.
		List<ClientMessage> messages = Collections.emptyList();
		Cursor cursor = Alert.APP_CTX.getContentResolver().query(ClientMessageContentProvider.MESSAGES_URI, null, null, null, null);

		if (cursor.getCount() > 0) {
			messages = getClientMessages(cursor);
		}

		cursor.close();
		return messages;
	}

	@Override
	public void deleteAll() {
		Alert.APP_CTX.getContentResolver().delete(ClientMessageContentProvider.MESSAGES_URI, null, null);
	}

	@Override
	public Collection<String> getAllIds() {
		// Listing ids is not supported for messages.
		throw new UnsupportedOperationException();
	}

	/**
	 * read and getAll query with a null projection, which returns all the columns these name
	 * lookups need.
	 */
	private ClientMessage getClientMessage(Cursor cursor) {
		final int idIndex = cursor.getColumnIndex("id");
		final int cultureIndex = cursor.getColumnIndex("culture");
		final int titleIndex = cursor.getColumnIndex("title");
		final int textIndex = cursor.getColumnIndex("text");
		final int severityIndex = cursor.getColumnIndex("severity");
		final int urlIndex = cursor.getColumnIndex("url");
		final int canIgnoreIndex = cursor.getColumnIndex("can_ignore");
		final int recheckIndex = cursor.getColumnIndex("recheck_after");

		ClientMessage cm = new ClientMessage();
		cm.id = cursor.getString(idIndex);
		cm.culture = cursor.getString(cultureIndex);
		cm.title = cursor.getString(titleIndex);
		cm.text = cursor.getString(textIndex);
		cm.severity = ClientMessage.Severity.valueOf(cursor.getString(severityIndex));
		cm.url = cursor.getString(urlIndex);
		// canIgnore is true only for "Y" in any case; null or other text reads as false.
		cm.canIgnore = "Y".equalsIgnoreCase(cursor.getString(canIgnoreIndex));
		cm.recheckAfter = cursor.getInt(recheckIndex);

		return cm;
	}

	/**
	 * Expects a cursor with at least one row, as getAll checks, because the do-while reads the
	 * first row before testing for more.
	 */
	private List<ClientMessage> getClientMessages(Cursor cursor) {
		List<ClientMessage> sites = new ArrayList<ClientMessage>(cursor.getCount());
		cursor.moveToFirst();
		do {
			ClientMessage message = getClientMessage(cursor);
			sites.add(message);
		} while (cursor.moveToNext());
		return sites;
	}
}
