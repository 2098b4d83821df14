/*
 * Requests a stored-value operation: callers set action to ACTION_SET, ACTION_GET or
 * ACTION_DELETE, along with key and, where needed, value, before publishing; action starts at 0,
 * which matches none of them.
 */
package com.garnelix.dvs.mineralbasin.notifications;

public class PersistentValueNotification extends Notification 
{
	public interface handler
	{
		void onPersistentValueNotification(PersistentValueNotification n);
	}
	
	public static final int ACTION_SET = 1;
	public static final int ACTION_GET = 2;
	public static final int ACTION_DELETE = 3;

	public String key = null;
	public String value = null;
	public int action = 0;
	
	@Override
	public void dispatchTo(Object handler)
	{
		((PersistentValueNotification.handler)handler).onPersistentValueNotification(this);
	}
}
