/*
 * Creates and deletes the temporary files that hold HTTP response bodies, all in the application's
 * cache directory. A name is the caller's id, a random part added by File.createTempFile and the
 * "_http_responce" suffix. Paths are logged when extensive logging is on.
 */
package com.garnelix.android.http;

import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.io.File;
import java.io.IOException;

final class HttpCache {

	private static final String TAG = HttpCache.class.getSimpleName();

	private final File outputDir;

	public HttpCache() {
		outputDir = Alert.APP_CTX.getCacheDir();
	}

	public File createTempFile(String responceId) throws IOException {
		File result = null;
		String postfix = "_http_responce";

		result = File.createTempFile(responceId, postfix, outputDir);

		if (SettingOrchestrator.getInstance().isExtensiveLogging()) {
			Log.i(TAG, "Create [" + result.getAbsolutePath() + "]");
		}

		return result;
	}

	/**
	 * A null file is ignored, so callers may pass a response that was never created.
	 */
	public void delete(File response) {
		if (response != null) {
			if (SettingOrchestrator.getInstance().isExtensiveLogging()) {
				Log.d(TAG, "Delete [" + response.getAbsolutePath() + "]");
			}
			try {
				// Temp files live in the cache dir, so delete by path
				response.delete();
			}
			catch (Exception e) {
				Log.e(TAG, "Delete [" + response + "]", e);
			}
		}
	}

}
