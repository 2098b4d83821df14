/*
 * Reference-counts spinner requests so overlapping callers share one spinner. The first show
 * publishes SHOW and the hide that reaches zero publishes HIDE. Example: show, show, hide leaves
 * the count at 1 with no HIDE.
 */
package com.garnelix.android.helpers;

import com.garnelix.dvs.mineralbasin.EventBus;

public class SmallSpinnerHelper {

	public final static SmallSpinnerHelper getInstance() {
		return SmallSpinnerHelperHolder.instance;
	}

	public static final class SmallSpinnerHelperHolder {
		static final SmallSpinnerHelper instance = new SmallSpinnerHelper();
	}

	private int requestCount = 0;

	public synchronized void show() {
		if (requestCount == 0)
			EventBus.publish(SmallSpinnerNotification.SHOW);
		requestCount++;
	}

	/**
	 * A hide at count zero still publishes HIDE, and the count never goes negative.
	 */
	public synchronized void hide() {
		if (requestCount > 0)
			requestCount--;
		if (requestCount == 0)
			EventBus.publish(SmallSpinnerNotification.HIDE);
	}

	public synchronized void reset() {
		requestCount = 0;
		EventBus.publish(SmallSpinnerNotification.HIDE);
	}

}
