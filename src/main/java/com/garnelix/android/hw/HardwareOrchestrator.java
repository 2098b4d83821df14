/*
 * Provides one shared instance, plus a thread that gathers device facts and writes them as
 * key/value rows through the device-info content provider. The thread first stores each CPU row,
 * then the display width and height, then a tablet flag, which it also copies into the
 * "video.high.resolution" setting. It writes a "Has device info" = Y row last. isCapableForH264
 * answers true without consulting the collected rows.
 */
package com.garnelix.android.hw;

import android.app.Activity;
import android.content.ContentValues;
import android.view.Display;

import com.garnelix.android.db.contentprovider.DeviceInfoContentProvider;
import com.garnelix.dvs.mineralbasin.services.SettingService;

import java.util.Collection;

/**
 * Checks some h/w capabilities such as h264 decoding. 
 * It collects available information about the device :
 * - CPU information
 * - NEON support
 * - display size
 *  
 */
public class HardwareOrchestrator {
	private static final String TAG = HardwareOrchestrator.class.getSimpleName();

	/**
	 * A display counts as a tablet when its longer side is larger than this many pixels.
	 */
	private static final int TABLET_MIN_SCREEN_WIDTH = 970;

	// pattern for Singleton class intialization
	private static final class HardwareOrchestratorHolder {
		/**
		 * Built when getInstance first touches the holder class; JVM class initialization runs
		 * once, so every caller gets this one object.
		 */
		static final HardwareOrchestrator instance = new HardwareOrchestrator();
	}

	public final static HardwareOrchestrator getInstance() {
		return HardwareOrchestratorHolder.instance;
	}

	private HardwareOrchestrator() {
	}

	public boolean isCapableForH264() {
		return true;
	}

	private class InfoCollectorThread extends Thread {
		private final Activity activity;

		public InfoCollectorThread(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Suppresses warnings for the deprecated Display width and height getters.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			//get CPU information
			CPU cpuInfoService = new CPU();
			Collection<ContentValues> info = cpuInfoService.getInfo();

			for (ContentValues cv : info) {
				activity.getContentResolver().insert(
						DeviceInfoContentProvider.PROPERTY_URI, cv);
			}

			Display display = activity.getWindowManager().getDefaultDisplay();

			//display width
			ContentValues w = new ContentValues(2);
			w.put("key", "Device width");
			w.put("value", display.getWidth());
			activity.getContentResolver().insert(
					DeviceInfoContentProvider.PROPERTY_URI, w);

			//display height
			ContentValues h = new ContentValues(2);
			h.put("key", "Device height");
			h.put("value", display.getHeight());
			activity.getContentResolver().insert(
					DeviceInfoContentProvider.PROPERTY_URI, h);

			// Uses the longer side, so orientation does not matter: 1280x800 gives 1280 > 970, a
			// tablet, while 960x540, or a longer side of exactly 970, does not.
			boolean tablet = Math.max(display.getHeight(), display.getWidth()) > TABLET_MIN_SCREEN_WIDTH;

			//is tablet
			ContentValues isTablet = new ContentValues(2);
			isTablet.put("key", "Is tablet");
			isTablet.put("value", tablet ? "Y"
					: "N");

			activity.getContentResolver().insert(
					DeviceInfoContentProvider.PROPERTY_URI, isTablet);

			SettingService.getInstance().set("video.high.resolution",
					tablet ? "Y" : "N");

			// Inserted after all other rows, so its presence marks that the earlier inserts were
			// already issued.
			ContentValues e = new ContentValues(2);
			e.put("key", "Has device info");
			e.put("value", "Y");

			activity.getContentResolver().insert(
					DeviceInfoContentProvider.PROPERTY_URI, e);
		}
	}
}
