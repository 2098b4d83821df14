/*
 * Static Android helpers used across the app: they decode bitmaps at a reduced size, find or
 * create the shared Download folder, and send media-scanner and local broadcasts. They also guard
 * dialog dismissal and check connectivity. Most of them reach the platform through the application
 * context in Alert.APP_CTX, so that field must be set before they run. Toast and dialog requests
 * are not shown here; they go out as local broadcasts that a registered receiver must handle.
 */
package com.garnelix.android.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.garnelix.android.Alert;
import com.garnelix.dvs.mineralbasin.Utils;

import java.io.File;

public class AndroidUtils {
	private static final String TAG = AndroidUtils.class.getSimpleName();

	/**
	 * Decodes in two passes: first only the bounds, then the pixels with a power-of-two
	 * inSampleSize. Halving stops once either side would drop below desiredWidth, so both sides
	 * stay at least that size when the source allows. Example: 1000x800 with desiredWidth 200
	 * becomes 500x400 (scale 2), then 250x200 (scale 4); 125 is below 200, so inSampleSize is 4.
	 */
	public static Bitmap decodeBitmap(byte[] imgData, int desiredWidth) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);

		int width_tmp = options.outWidth;
		int height_tmp = options.outHeight;
		int scale = 1;

		while (true) {
			if ((width_tmp / 2 < desiredWidth)
					|| (height_tmp / 2 < desiredWidth))
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		final BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
		scaledOptions.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(imgData, 0, imgData.length,
				scaledOptions);
	}

	/**
	 * Only the last path segment is created; null means the folder was missing, or a plain file
	 * stood there, and mkdir failed.
	 */
	public final static String getDownloadFolderPath() {
		String downloadsDirectoryPath = Environment
				.getExternalStorageDirectory().toString()
				+ File.separator
				+ "Download";
		File dir = new File(downloadsDirectoryPath);
		if (!dir.exists() || !dir.isDirectory())
			if (!dir.mkdir()) {
				downloadsDirectoryPath = null;
			}
		return downloadsDirectoryPath;
	}

	public final static void addToGallery(String path) {
		if (Utils.isBlank(path))
			throw new IllegalArgumentException();
		Alert.APP_CTX.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + path)));
	}

	/**
	 * Classifies by message text only: true when the message contains either phrase, false for a
	 * null message.
	 */
	public final static boolean isAuthenticationError(Exception e) {
		boolean result = false;
		String msg = e.getMessage();
		if (msg != null) {
			if (msg.contains("No authentication challenges found") || msg.contains("challenge is null")) {
				result = true;
			}
		}
		return result;
	}

	public final static void safeDismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Dismisses the fragment's dialog directly, and does nothing while the fragment has no dialog.
	 */
	public final static void safeDismiss(DialogFragment dialogFragment) {
		if (dialogFragment != null && dialogFragment.getDialog() != null) {
			dialogFragment.getDialog().dismiss();
		}
	}

	public final static boolean isShowing(Dialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	private final static String getString(int resId) {
		return Alert.APP_CTX.getString(resId);
	}
	
	private final static String getString(int resId, Object... objects) {
		return Alert.APP_CTX.getResources().getString(resId, objects);
	}

	/**
	 * Reaches only receivers registered with LocalBroadcastManager for this action; the resolved
	 * text goes in the "text.key" extra.
	 */
	public final static void sendShowToastBroadcast(int resId) {
		String text = getString(resId);
		Intent i = new Intent("show.toast.action");
		i.putExtra("text.key", text);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Alert.APP_CTX);
		lbm.sendBroadcast(i);
	}

	public final static void sendShowToastBroadcast(int resId, Object... objects) {
		String text = getString(resId, objects);
		Intent i = new Intent("show.toast.action");
		i.putExtra("text.key", text);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Alert.APP_CTX);
		lbm.sendBroadcast(i);
	}
	
	/**
	 * The title travels under "title-key" while the text uses "text.key", so a receiver must read
	 * both names exactly as written here.
	 */
	public final static void sendShowDialogBroadcast(String title, String text) {
		Intent i = new Intent("show.dialog.action");
		i.putExtra("text.key", text);
		i.putExtra("title-key", title);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Alert.APP_CTX);
		lbm.sendBroadcast(i);
	}

	/**
	 * Only Wi-Fi and mobile networks are checked; a missing NetworkInfo for a type counts as not
	 * connected.
	 */
	public final static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager)Alert.APP_CTX.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni;
		
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = (ni == null ? false : ni.isConnected());
		
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean mobileConn = (ni == null ? false : ni.isConnected());

		return isWifiConn || mobileConn;
	}
}
