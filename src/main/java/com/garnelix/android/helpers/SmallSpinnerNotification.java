/*
 * Spinner event with two shared instances, SHOW and HIDE, since the constructor is private;
 * handlers read the show flag to pick the direction.
 */
package com.garnelix.android.helpers;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

public class SmallSpinnerNotification extends Notification {

	public interface handler {
		void onSmallSpinnerNotification(SmallSpinnerNotification ev);
	}

	public static final SmallSpinnerNotification SHOW = new SmallSpinnerNotification(
			true);
	public static final SmallSpinnerNotification HIDE = new SmallSpinnerNotification(
			false);

	public final boolean show;

	private SmallSpinnerNotification(boolean s) {
		show = s;
	}

	@Override
	public void dispatchTo(Object handler) {
		((handler) handler).onSmallSpinnerNotification(this);
	}

}
