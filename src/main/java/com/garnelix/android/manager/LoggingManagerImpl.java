/*
 * Implements the core's LoggingManager by passing each tag, message and optional throwable
 * unchanged to the matching android.util.Log level.
 */
package com.garnelix.android.manager;

import android.util.Log;

import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

/**
 * Sends the core's log lines to the Android log.
 */
public class LoggingManagerImpl implements ManagerFacade.LoggingManager {

	@Override
	public void d(String tag, String message) {
		Log.d(tag, message);
	}

	@Override
	public void e(String tag, String message) {
		Log.e(tag, message);
	}

	@Override
	public void i(String tag, String message) {
		Log.i(tag, message);
	}

	@Override
	public void v(String tag, String message) {
		Log.v(tag, message);
	}

	@Override
	public void w(String tag, String message) {
		Log.w(tag, message);
	}

	/**
	 * Log.e adds the throwable's stack trace to the log entry.
	 */
	@Override
	public void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
