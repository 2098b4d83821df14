/*
 * Turns get, set and delete calls into a PersistentValueNotification that is dispatched straight
 * to the store and read back afterwards. get returns whatever value the store left in the
 * notification; set and delete ignore it. setStore must run before any access, because perform
 * hands the store over as it stands.
 */
package com.garnelix.dvs.mineralbasin.services;

import com.garnelix.dvs.mineralbasin.notifications.PersistentValueNotification;

/**
 * Named string settings. The values live in the store the application hands in, which handles
 * PersistentValueNotification; an empty or missing value reads as the default.
 */
public class SettingService {

	private PersistentValueNotification.handler store;

	private SettingService() {
	}

	public static SettingService getInstance() {
		return SettingServiceHolder.instance;
	}

	/**
	 * The store is called directly rather than through the EventBus, whose dispatch lock is held
	 * while listeners run and would otherwise be taken from inside them and from the UI thread.
	 */
	public void setStore(PersistentValueNotification.handler store) {
		this.store = store;
	}

	public String get(String key) {
		return get(key, null);
	}

	/**
	 * The default is passed in as the notification's value, so it comes back unchanged when the
	 * store does not replace it.
	 */
	public String get(String key, String def) {
		return perform(PersistentValueNotification.ACTION_GET, key, def);
	}

	public void set(String key, String value) {
		perform(PersistentValueNotification.ACTION_SET, key, value);
	}

	public void delete(String key) {
		perform(PersistentValueNotification.ACTION_DELETE, key, null);
	}

	private String perform(int action, String key, String value) {
		PersistentValueNotification n = new PersistentValueNotification();
		n.action = action;
		n.key = key;
		n.value = value;
		n.dispatchTo(store);
		return n.value;
	}

	private static final class SettingServiceHolder {
		static final SettingService instance = new SettingService();
	}
}
