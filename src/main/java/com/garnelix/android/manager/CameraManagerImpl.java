/*
 * Stores and reads camera records through the camera content provider, each row keyed by the
 * camera's MAC address and addressed by CameraContentProvider.getUri(mac). Camera, CameraStatus
 * and AlertInfo objects are turned into ContentValues, with booleans written as "Y"/"N" strings,
 * and getCamera turns rows back into Camera objects. Camera and AlertInfo writes go through
 * insertUpdate, which counts existing rows for the MAC and updates when there is exactly one,
 * otherwise inserts. Batch writers notify observers of the whole cameras URI once after their
 * loop, and each query closes its cursor before returning.
 */
package com.garnelix.android.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.android.db.contentprovider.CameraContentProvider;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.AlertInfo;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.CameraStatus;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CameraManagerImpl implements ManagerFacade.CameraManager {
	private static final String TAG = CameraManagerImpl.class.getSimpleName();

	@Override
	public void updateAllScheduleIds(String scheduleId) {

		if (Utils.isBlank(scheduleId)) {
			throw new IllegalArgumentException("scheduleId can't be blank");
		}

		// Sets the schedule column on every camera row whose site_id equals the current site from
		// SettingOrchestrator; rows of other sites are left as they are.
		String where = "site_id=?";
		String[] values = new String[] { SettingOrchestrator.getInstance().getSiteId() };

		ContentValues cv = new ContentValues();
		cv.put("schedule", scheduleId);

		Alert.APP_CTX.getContentResolver().update(CameraContentProvider.CAMERAS_URI, cv, where, values);
	}

	@Override
	public int updateCameras(Collection<Camera> cameras) {
		// Sums what insertUpdate reports per camera: an insert counts as 1, and an update counts
		// the rows the provider changed.
		int updated = 0;
		for (Camera camera : cameras) {
			updated += insertUpdate(camera);
		}

		// One change notification for the whole list rather than one per camera.
		Alert.APP_CTX.getContentResolver().notifyChange(CameraContentProvider.CAMERAS_URI, null);

		return updated;
	}

	@Override
	public int updateStatuses(Collection<CameraStatus> statuses) {
		int updated = 0;
		for (CameraStatus status : statuses) {
			// Uses update only, never insert, and writes just mac, name, site_id, sd_card_ok and
			// online, so alerts, schedule and IPs keep their stored values.
			ContentValues cv = toContentValues(status);
			Uri uri = CameraContentProvider.getUri(status.mac);
			updated += Alert.APP_CTX.getContentResolver().update(uri, cv, null, null);
		}

		Alert.APP_CTX.getContentResolver().notifyChange(CameraContentProvider.CAMERAS_URI, null);

		return updated;
	}

	@Override
	public int delete(Collection<String> macAddresses) {
		int deleted = 0;
		// Deletes by MAC one at a time and sums the provider's delete counts; an empty collection
		// still sends a change notification.
		for (String mac : macAddresses) {
			Uri uri = CameraContentProvider.getUri(mac);
			deleted += Alert.APP_CTX.getContentResolver().delete(uri, null, null);
		}

		Alert.APP_CTX.getContentResolver().notifyChange(CameraContentProvider.CAMERAS_URI, null);

		return deleted;
	}

	@Override
	public boolean belongsToCurrentSite(String mac) {
		String siteId = SettingOrchestrator.getInstance().getSiteId();

		// Without a configured site no camera can belong to it, so no query is made.
		if (siteId == null) {
			return false;
		}

		boolean inSite = false;

		String[] projection = new String[] { "mac" };
		String selection = "site_id=?";

		String[] selectionArgs = new String[] { siteId };
		Uri uri = CameraContentProvider.getUri(mac);

		// Combines the MAC's row URI with a site_id filter, so a row is found only when that
		// camera is stored under the current site.
		Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		int size = cursor.getCount();

		// Only exactly one matching row gives true; zero or several give false.
		if (size == 1) {
			inSite = true;
		}

		cursor.close();
		return inSite;
	}

	@Override
	public int update(AlertInfo cameraAlertInfo) {
		// Observers are notified only when insertUpdate reports 1, which an insert always does.
		int updated = insertUpdate(cameraAlertInfo);
		if (updated == 1) {
			Alert.APP_CTX.getContentResolver().notifyChange(CameraContentProvider.CAMERAS_URI, null);
		}
		return 1;
	}

	@Override
	public int updateAlertInfos(Collection<AlertInfo> cameraAlertInfos) {
		int updated = 0;
		for (AlertInfo cameraAlertInfo : cameraAlertInfos) {
			updated += insertUpdate(cameraAlertInfo);
		}

		Alert.APP_CTX.getContentResolver().notifyChange(CameraContentProvider.CAMERAS_URI, null);

		return updated;
	}

	@Override
	public int update(String mac, String ip) {
		ContentValues values = new ContentValues();
		// The MAC is written again and only internal_ip changes; unlike the batch writers, no
		// change notification is sent.
		values.put("mac", mac);
		values.put("internal_ip", ip);

		Uri uri = CameraContentProvider.getUri(mac);
		return Alert.APP_CTX.getContentResolver().update(uri, values, null, null);
	}

	@Override
	public int update(Camera camera) {
		int updated = insertUpdate(camera);
		if (updated == 1) {
			Alert.APP_CTX.getContentResolver().notifyChange(CameraContentProvider.CAMERAS_URI, null);
		}
		return 1;
	}

	/**
	 * Maps every Camera field to its column; sd_card_ok is the inverse of sdCardError, so an SD
	 * card error is stored as N.
	 */
	private ContentValues toContentValues(Camera camera) {
		ContentValues values = new ContentValues();
		values.put("mac", camera.mac);
		values.put("name", camera.name);
		values.put("online", camera.isOnline ? "Y" : "N");
		values.put("ip", camera.ip);
		values.put("internal_ip", camera.internalIp);
		values.put("site_id", camera.siteId);
		values.put("alerts_on", camera.alertsEnabled ? "Y" : "N");
		values.put("schedule", camera.scheduleId);
		values.put("sd_card_ok", camera.sdCardError ? "N" : "Y");
		return values;
	}

	/**
	 * Carries only the MAC and alert settings, so an insert made from it sends just these three
	 * columns.
	 */
	private ContentValues toContentValues(AlertInfo camAlertInfo) {
		ContentValues values = new ContentValues();
		values.put("mac", camAlertInfo.mac);
		values.put("alerts_on", camAlertInfo.alertEnabled ? "Y" : "N");
		values.put("schedule", camAlertInfo.scheduleId);
		return values;
	}

	private ContentValues toContentValues(CameraStatus camera) {
		ContentValues values = new ContentValues();
		values.put("mac", camera.mac);
		values.put("name", camera.name);
		values.put("site_id", camera.siteId);
		values.put("sd_card_ok", camera.sdCardError ? "N" : "Y");
		values.put("online", camera.isOnline ? "Y" : "N");
		return values;
	}

	@Override
	public Camera read(String cameraId) {
		Camera camera = null;
		Uri uri = CameraContentProvider.getUri(cameraId);

		// A null projection returns all columns, which getCamera needs; zero or several matching
		// rows give null after a warning.
		Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);

		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			camera = getCamera(cursor);

		} else {
			Log.w(TAG, "Found " + cursor.getCount() + " cameras mac=" + cameraId);
		}

		cursor.close();
		return camera;
	}

	@Override
	public List<Camera> getAll() {
		// Collections.emptyList is immutable, so callers must not add to the result when no camera
		// exists.
		List<Camera> cameras = Collections.emptyList();
		Cursor cursor = Alert.APP_CTX.getContentResolver()
								.query(CameraContentProvider.CAMERAS_URI, null, null, null, "UPPER(name) ASC");

		if (cursor.getCount() > 0) {
			cameras = getCameras(cursor);
		}

		cursor.close();
		return cameras;
	}

	@Override
	public List<Camera> get(String siteId) {
		List<Camera> cameras = Collections.emptyList();
		String selection = "site_id=?";
		String[] selectionArgs = new String[] { siteId };
		Cursor cursor = Alert.APP_CTX.getContentResolver().query(CameraContentProvider.CAMERAS_URI, null, selection, selectionArgs, "UPPER(name) ASC");
		if (cursor.getCount() > 0) {
			cameras = getCameras(cursor);
		}
		cursor.close();
		return cameras;
	}

	/**
	 * Only the MAC column, shared by queries that need just ids or a row count.
	 */
	private static final String[] CAMERA_IDS_PROJECTION = { "mac" };

	@Override
	public List<String> getIds(String siteId) {
		// Immutable empty list when the site has no cameras, otherwise an ArrayList of their MACs
		// in provider order.
		List<String> ids = Collections.emptyList();
		String[] projection = CAMERA_IDS_PROJECTION;
		String selection = "site_id=?";
		String[] selectionArgs = new String[] { siteId };

		Cursor cursor = Alert.APP_CTX.getContentResolver().query(CameraContentProvider.CAMERAS_URI, projection, selection, selectionArgs, null);

		if (cursor.getCount() > 0) {
			ids = new ArrayList<String>(cursor.getCount());
			cursor.moveToFirst();
			do {
				ids.add(cursor.getString(cursor.getColumnIndex("mac")));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return ids;
	}

	@Override
	public int getCountBySite(String siteId, boolean onlyOnlineCameras) {
		String[] projection = CAMERA_IDS_PROJECTION;
		String selection = "site_id=?";

		// The selection and its arguments gain the online filter together, so the placeholders and
		// values stay paired: siteId first, then "Y".
		if (onlyOnlineCameras) {
			selection = selection + " AND online=?";
		}

		String[] selectionArgs = new String[] { siteId };
		if (onlyOnlineCameras) {
			selectionArgs = new String[] { siteId, "Y" };
		}

		Cursor cursor = Alert.APP_CTX.getContentResolver().query(CameraContentProvider.CAMERAS_URI, projection, selection, selectionArgs, null);

		int size = cursor.getCount();
		cursor.close();

		return size;
	}

	@Override
	public int getCount() {
		String[] projection = CAMERA_IDS_PROJECTION;

		Cursor cursor = Alert.APP_CTX.getContentResolver().query(CameraContentProvider.CAMERAS_URI, projection, null, null, null);

		int size = cursor.getCount();
		cursor.close();

		return size;
	}

	@Override
	public boolean exists(String id) {
		String[] projection = CAMERA_IDS_PROJECTION;

		Uri uri = CameraContentProvider.getUri(id);

		Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, projection, null, null, null);

		boolean exists = cursor.getCount() > 0;
		cursor.close();

		return exists;
	}

	@Override
	public void delete(String entryID) {
		// Single-entry deletion is not supported here; delete(Collection) removes cameras by MAC.
		throw new UnsupportedOperationException();

	}

	@Override
	public void deleteAll() {
		// Removes the camera rows of every site and sends no change notification.
		Alert.APP_CTX.getContentResolver().delete(CameraContentProvider.CAMERAS_URI, null, null);
	}

	@Override
	public Collection<String> getAllIds() {
		// A HashSet, so duplicate MACs collapse and the order is unspecified.
		Collection<String> ids = new HashSet<String>();
		String[] projection = CAMERA_IDS_PROJECTION;

		Cursor cursor = Alert.APP_CTX.getContentResolver().query(CameraContentProvider.CAMERAS_URI, projection, null, null, null);

		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				ids.add(cursor.getString(cursor.getColumnIndex("mac")));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return ids;
	}

	private static final String[] SITE_ID_PROJECTION = { "site_id" };

	@Override
	public String getDefaultSiteId() {
		String siteId = null;
		String[] projection = SITE_ID_PROJECTION;

		Cursor cursor = Alert.APP_CTX.getContentResolver().query(CameraContentProvider.CAMERAS_URI, projection, null, null, null);

		// Takes the site_id of whichever row the provider returns first, since no sort order is
		// given; null when no camera exists.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			siteId = cursor.getString(cursor.getColumnIndex("site_id"));
		}

		cursor.close();

		return siteId;
	}

	private static final String[] IP_PROJECTION = { "internal_ip" };

	@Override
	public String getLocalIp(String mac) {
		String ip = null;
		String[] projection = IP_PROJECTION;

		Uri uri = CameraContentProvider.getUri(mac);
		Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, projection, null, null, null);

		// Null when the MAC has no row.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			ip = cursor.getString(cursor.getColumnIndex("internal_ip"));
		}
		cursor.close();

		return ip;
	}

	/**
	 * Expects at least one row: the do-while reads the first row before checking for more, so
	 * callers test getCount() > 0 first.
	 */
	private List<Camera> getCameras(Cursor cursor) {
		List<Camera> cameras = new ArrayList<Camera>(cursor.getCount());
		cursor.moveToFirst();
		do {
			Camera camera = getCamera(cursor);
			cameras.add(camera);
		} while (cursor.moveToNext());
		return cameras;
	}

	/**
	 * Looks columns up by name, so the cursor's column order does not matter.
	 */
	private Camera getCamera(Cursor cursor) {

		final int macIndex = cursor.getColumnIndex("mac");

		final int nameIndex = cursor.getColumnIndex("name");

		final int onlinecIndex = cursor.getColumnIndex("online");

		final int ipIndex = cursor.getColumnIndex("ip");

		final int internalIpIndex = cursor.getColumnIndex("internal_ip");

		final int siteIdIndex = cursor.getColumnIndex("site_id");

		final int alertsOnIndex = cursor.getColumnIndex("alerts_on");

		final int scheduleIndex = cursor.getColumnIndex("schedule");

		final int sdOkInedex = cursor.getColumnIndex("sd_card_ok");

		Camera camera = new Camera();
		camera.mac = cursor.getString(macIndex);
		camera.name = cursor.getString(nameIndex);
		// Flags are true only for "Y" in any case, so null or other text reads as false;
		// sdCardError is true only for "N".
		camera.isOnline = "Y".equalsIgnoreCase(cursor.getString(onlinecIndex));
		camera.ip = cursor.getString(ipIndex);
		camera.internalIp = cursor.getString(internalIpIndex);
		camera.siteId = cursor.getString(siteIdIndex);
		camera.alertsEnabled = "Y".equalsIgnoreCase(cursor.getString(alertsOnIndex));
		camera.scheduleId = cursor.getString(scheduleIndex);
		camera.sdCardError = "N".equalsIgnoreCase(cursor.getString(sdOkInedex));

		return camera;
	}

	/**
	 * Number of rows stored for a MAC, which insertUpdate uses to choose between update and
	 * insert.
	 */
	private int getCount(String mac) {
		Uri uri = CameraContentProvider.getUri(mac);
		Cursor cursor = Alert.APP_CTX.getContentResolver().query(uri, null, null, null, null);

		int size = cursor.getCount();
		cursor.close();

		return size;
	}

	private int insertUpdate(Camera camera) {
		// Starts at 1 so the insert path reports one row: a MAC with no row is inserted and yields
		// 1, while one existing row yields the provider's update count. Two or more rows for the
		// same MAC also take the insert path.
		int updated = 1;
		ContentValues values = toContentValues(camera);

		if (getCount(camera.mac) == 1) {
			Uri uri = CameraContentProvider.getUri(camera.mac);

			updated = Alert.APP_CTX.getContentResolver().update(uri, values, null, null);

		} else {
			// Inserts target CAMERA_URI rather than the MAC's row URI.
			Alert.APP_CTX.getContentResolver().insert(CameraContentProvider.CAMERA_URI, values);
		}
		return updated;
	}

	private int insertUpdate(AlertInfo camAlertInfo) {
		int updated = 1;
		ContentValues values = toContentValues(camAlertInfo);

		// Same choice as for cameras, but an insert here sends only the MAC, alerts_on and
		// schedule values.
		if (getCount(camAlertInfo.mac) == 1) {
			Uri uri = CameraContentProvider.getUri(camAlertInfo.mac);

			updated = Alert.APP_CTX.getContentResolver().update(uri, values, null, null);

		} else {
			Alert.APP_CTX.getContentResolver().insert(CameraContentProvider.CAMERA_URI, values);
		}
		return updated;
	}
}
