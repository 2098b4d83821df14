package com.garnelix.dvs.mineralbasin;

import com.garnelix.dvs.mineralbasin.notifications.Notification;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The event bus dispatches asynchronous notifications to registered listeners.
 *
 */
public class EventBus implements Runnable {

	/**
	 * Singleton instance.
	 */
	private static EventBus instance = null;
	
	/**
	 * Map of all the listeners. The map is indexed by the type of notification, then by
	 * the receiver of the notification.
	 */
	Hashtable listenerMap = new Hashtable();
	
	/**
	 * Queue of all notifications that be dispatched.
	 */
	Vector notifications = new Vector();
	
	/**
	 * Flag indicating it's time to shut down.
	 */
	protected boolean shutdown = false;

	/**
	 * Flag indicating whether delayed notifications should be processed or just ignored.
	 */
	protected boolean processDelayedNotifications = true;
	
	/**
	 * Collection of all the delayed notifications.
	 */
	Vector delayedNotifications = new Vector();

	/**
	 * Protected constructor.
	 */
	protected EventBus()
	{
		// start the dispatch thread.
		Thread th = new Thread(this);
		// The dispatch thread starts as soon as the instance is built, so a notification published
		// right after the first getInstance call is picked up on the next loop pass.
		th.start();
	}
	
	/**
	 * Gets the singleton instance of the event bus.
	 * @return event bus instance.
	 */
	public static synchronized EventBus getInstance()
	{
		// Every static entry point goes through here, so the bus and its thread are created on
		// first use, once, whichever threads get here first.
		if (instance == null)
			instance = new EventBus();
		
		return instance;
	}
	
	/**
	 * Shuts down the event bus.
	 */
	protected void _shutdown()
	{
		// Only the flag is set. The dispatch thread returns after its current wait of up to 100
		// ms, and processEvents stops dispatching whatever is left in its batch.
		shutdown = true;
	}
	
	/**
	 * Notification dispatch loop.
	 */
	public void run()
	{
		while (true)
		{
			try {
				synchronized(notifications)
				{
					// The 100 ms timeout makes the loop pass about ten times a second even when
					// nothing is published, which is what lets delayed notifications come due.
					// _publish's notify only cuts a wait short.
					notifications.wait(100);
					
					// Returning ends the thread. Notifications still queued at that point are
					// never delivered.
					if ( shutdown ) return;
				}

				// process the waiting notifications - this happens periodically even
				// if no notifications were added to the list (using the timeout above).
				processEvents();
			} catch (InterruptedException e) {
				// An interrupt does not end the loop; only the shutdown flag does.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes all the pending notifications and dispatches them to the registered listeners.
	 */
	protected void processEvents()
	{
		// make a copy of all the notifications, then release the lock
		// while they are dispatched.
		Vector notifsToProcess = new Vector();
		
		// The lock is held only while draining, so publishers are not blocked while listeners run.
		synchronized (notifications)
		{
			while (notifications.size() > 0)
			{
				// Draining from the front keeps publish order within a batch. Due delayed
				// notifications are appended after these.
				notifsToProcess.addElement(notifications.elementAt(0));
				notifications.removeElementAt(0);
			}
		}

		// add any delayed notifications that were queued and are now ready for processing.
		if (processDelayedNotifications)
			addDelayedNotifications(notifsToProcess);
		
		// process each notification in the list
		while (notifsToProcess.size() > 0 && !shutdown)
		{
			Notification notif = (Notification) notifsToProcess.elementAt(0);
			notifsToProcess.removeElementAt(0);
			
			// Shutdown is checked between notifications, so the rest of the local batch is dropped
			// once it is set.
			processEvent(notif);
		}
	}
	
	/**
	 * Finds any delayed notifications that need to be processed right now and adds the
	 * underlying notifications to the given list. Any notifications not ready to be
	 * processed are left in the queue.
	 * 
	 * @param notifsToProcess -- destination list for any notifications that are to
	 *                           be processed at the next run of the event loop
	 */
	protected void addDelayedNotifications(Vector notifsToProcess)
	{
		synchronized (delayedNotifications)
		{
			// Reading the clock once means every entry in this pass is compared against the same
			// instant.
			long now = System.currentTimeMillis();
			
			// Walking backwards lets removeElementAt run without skipping the element that shifts
			// into the freed slot. It also means due entries are added in reverse of their queue
			// order.
			for (int ii = delayedNotifications.size() - 1; ii >= 0; ii--)
			{
				DelayedNotification delayedNotif = (DelayedNotification) delayedNotifications.elementAt(ii);
				
				// The comparison is strict, so an entry is due only once the clock has passed
				// processAfter. Example: a notification published at 1000 with delay 250 has
				// processAfter 1250; a pass at 1250 keeps it and a pass at 1251 releases it.
				if (delayedNotif.processAfter < now)
				{
					delayedNotifications.removeElementAt(ii);
					
					notifsToProcess.addElement(delayedNotif.notification);
				}
			}			
		}
	}
	
	/**
	 * Handles processing of a single notification. The given notification is issued to
	 * the listeners registered under its exact class first, then to the listeners registered
	 * under any other class the notification is an instance of.
	 * 
	 * @param notif -- the notification to process
	 * @return number of listeners the notification was dispatched to
	 */
	protected int processEvent(Notification notif)
	{
		int numListeners = 0;
		
		// The lock is held while listeners run, so subscribe or unsubscribe from another thread
		// waits until this dispatch finishes.
		synchronized (listenerMap)
		{
			// try to find a list of listeners specifically for this class first.
			Hashtable listeners = (Hashtable) listenerMap.get(notif.getClass());
			if (listeners != null)
			{
				numListeners = dispatchNotificationToListeners(notif, listeners.keys());
			}

			// dispatch the notification to all parent classes in the listener map.
			Enumeration e  = listenerMap.keys();
			while (e.hasMoreElements())
			{
				Class kls = (Class) e.nextElement();
				
				// A delegate registered under several matching classes receives the
				// notification once per class, the parent classes in Hashtable key order.
				if (kls != notif.getClass() && kls.isInstance(notif))
				{
					Hashtable ht = (Hashtable) listenerMap.get(kls);
					numListeners += dispatchNotificationToListeners(notif, ht.keys());
				}
			}
		}
		
		return numListeners;
	}
	
	/**
	 * Issues the given notification to all the given listeners. If any listener sets
	 * the 'abort' flag, the remaining listeners will not be invoked.
	 * 
	 * @param notif -- notification to dispatch.
	 * @param listeners -- list of listener objects.
	 * @return number of listeners recipients
	 */
	protected int dispatchNotificationToListeners(Notification notif, Enumeration listeners)
	{
		int numListeners = 0;
		
		// Abort is checked before each listener. Once it is set, later calls for other classes in
		// processEvent also dispatch nothing.
		while (listeners.hasMoreElements() && !notif.getAbort())
		{
			try
			{
				Object obj = listeners.nextElement();
				
				// dispatch
				notif.dispatchTo(obj);
				
				// Only listeners that return normally are counted; one that throws is logged and
				// skipped.
				numListeners++;
			}
			catch (RuntimeException ex)
			{
				// catch thrown exceptions here so they do not interrupt the dispatch of
				// other notifications.
				System.err.println("Error dispatching notification " + notif.toString() + ": " + ex.toString() + "; stack:");
				ex.printStackTrace();
			}
		}
		
		return numListeners;
	}
	
	/**
	 * Registes a delegate with the event bus to get notified about notifications with the given
	 * class. If the delegate is already registered, this call has no effect.
	 * 
	 * @param kls -- type of notification to receive (this class should be a
	 *               subclass of Notification, but that check is not done in order to
	 *               avoid unnecessary cast operations). 		
	 * @param delegate -- object to notify when notification is issued.
	 */
	protected void _subscribe(Class kls, Object delegate)
	{
		synchronized (listenerMap)
		{
			// The inner table serves as a set keyed by delegate, and its value is unused.
			// Registering a delegate again leaves a single entry, and dispatch order follows
			// hashing, not registration.
			Hashtable listeners = (Hashtable) listenerMap.get(kls);
			if (listeners == null)
			{
				listeners = new Hashtable();
				listenerMap.put(kls, listeners);
			}
			
			listeners.put(delegate, new Boolean(true));
		}
	}
	
	/**
	 * Unregisters a delegate with the event bus. The delegate will no longer get any notifications.
	 * 
	 * @param delegate -- the delegate to remove from the queue.
	 */
	protected void _unsubscribe(Object delegate)
	{
		synchronized(listenerMap)
		{
			Enumeration e = listenerMap.keys();
			while (e.hasMoreElements())
			{
				Class kls = (Class) e.nextElement();
				
				Hashtable ht = (Hashtable) listenerMap.get(kls);
				// The delegate is removed from every class, but the emptied inner tables stay in
				// the map.
				ht.remove(delegate);
			}
		}
	}
	
	/**
	 * Removes any pending messages of an given class from the queue.
	 * 
	 * @param cls -- class to prune messages from. All notifications with class <i>cls</i>
	 *               or a subclass of <i>cls</i> will be removed from the delayed
	 *               notification queue.
	 */
	protected void _prunePendingMessagesOfType(Class cls)
	{
		synchronized (delayedNotifications)
		{
			// The match is by isInstance, so subclasses are pruned too. Only the delayed queue is
			// touched; notifications already published for immediate dispatch are still delivered.
			for (int ii = delayedNotifications.size() - 1; ii >= 0; ii--)
			{
				DelayedNotification delayedNotif = (DelayedNotification) delayedNotifications.elementAt(ii);
				
				if (cls.isInstance(delayedNotif.notification))
				{
					delayedNotifications.removeElementAt(ii);
				}
			}
		}
	}
	
	/**
	 * Removes any pending notification from the delayed notification queue.
	 */
	protected void _pruneAllPendingMessages()
	{
		synchronized (delayedNotifications)
		{
			// The immediate queue is left as it is.
			delayedNotifications.clear();
		}
	}
	
	/**
	 * Publishes an asynchronous notification - all listeners that are currently
	 * registered will be notified of the notification.
	 * 
	 * @param notif -- the notification object to publish
	 */
	protected void _publish(Notification notif)
	{
		synchronized(notifications)
		{
			// add to list in a thread-safe manner.
			notifications.addElement(notif);
			// This wakes the dispatch thread so a new notification does not wait out the rest of
			// the 100 ms timeout.
			notifications.notify();
		}
	}
	
	/**
	 * Sets whether or not delayed notifications should be processed.
	 */
	private void _processDelayedNotifications(boolean process)
	{
		// While this is false, delayed notifications stay queued rather than being dropped. On the
		// first pass after re-enabling, every one whose time has passed is released.
		processDelayedNotifications = process;
	}
	
	/**
	 * Removes <i>all</i> pending delayed notifications of a given type from the queue.
	 * @param queue -- queue to remove from
	 * @param notif -- reference notification - any notification of the same type
	 *                 (using isInstance) will be removed from the queue.
	 */
	private void _removeNotificationsOfType(Vector queue, Notification notif)
	{
		synchronized (delayedNotifications)
		{		
			for (int ii = delayedNotifications.size() - 1; ii >= 0; ii--)
			{
				DelayedNotification delayedNotif = (DelayedNotification) delayedNotifications.elementAt(ii);
				
				// Matching uses the reference notification's runtime class, so its subclasses are
				// removed but its superclasses are not.
				if (notif.getClass().isInstance(delayedNotif.notification))
				{
					delayedNotifications.removeElementAt(ii);
				}
			}
		}
	}

	/**
	 * Publishes a notification to be handled on the next processing cycle after the
	 * given time delay.
	 * 
	 * @param notif -- notification to publish
	 * @param delay -- minimum delay (in milliseconds) from the time of this call.
	 * @param replaceExisting -- if true, all other pending delayed notifications of the same
	 *                           class or a subclass are removed from the queue.
	 */
	protected void _publishAfterDelay(Notification notif, long delay, boolean replaceExisting)
	{
		DelayedNotification delayedNotif = new DelayedNotification(notif, delay);
		
		synchronized (delayedNotifications)
		{
			// Removal runs before the add, so the new entry is never removed by its own call.
			if (replaceExisting)
				_removeNotificationsOfType(delayedNotifications, notif);
			
			// add to the queue
			delayedNotifications.addElement(delayedNotif);
			
			// wake up any thread waiting on the delayed queue.
			delayedNotifications.notify();
		}		
	}
	
	/**
	 * Publishes a notification and handles it synchronously - all listeners are notified
	 * immediately. This method does not return until all listeners have been notified, or
	 * one of the listeners aborts the notification by setting the 'abort' flag.
	 * 
	 * @param notif -- the notification object to publish
	 */
	protected void _publishSynchronously(Notification notif)
	{
		// we pretty much call the regular process routine, but obviously don't schedule
		// the notification to be dispatched later.
		processEvent(notif);
	}

	/**
	 * Registers the given delegate with the global event bus to be notified of all notifications
	 * with the given class or any subclass. If the delegate is already registered, this call has no effect.
	 * 
	 * @param kls -- type of notification of interest.
	 * @param delegate -- the object to handle the notification when it comes in.
	 */
	public static void subscribe(Class kls, Object delegate)
	{
		getInstance()._subscribe(kls, delegate);
	}
	
	/**
	 * Unregisters the given delegate from the global event bus. If the delegate is not
	 * registered, this call has no effect.
	 * 
	 * @param delegate -- the object delegate to remove from the queue.
	 */
	public static void unsubscribe(Object delegate)
	{
		getInstance()._unsubscribe(delegate);
	}

	/**
	 * Removes any delayed messages from the queue that are of the given class.
	 * 
	 * @param cls -- the base class to remove notification by, any notifcation that is an
	 *               instance of <i>cls</i> will be removed.
	 */
	public static void prunePendingMessagesOfType(Class cls)
	{
		getInstance()._prunePendingMessagesOfType(cls);
	}
	
	/**
	 * Removes all pending messages from the delayed notification queue.
	 */
	public static void pruneAllPendingMessages()
	{
		getInstance()._pruneAllPendingMessages();
	}
	
	/**
	 * Publishes the given notification. This notification is issued to all registered
	 * listerns by adding it to the event queue. It will be dispatched asynchronously. 
	 * 
	 * @param notif -- the event to process.
	 */
	public static void publish(Notification notif)
	{
		getInstance()._publish(notif);		
	}
	
	/**
	 * Publishes the given notification after the given delay. The notification will be
	 * dispatched asynchronously once the delay has passed.
	 * 
	 * @param notif -- the event to process.
	 * @param delay -- time in milliseconds to delay the message for.
	 */
	public static void publishAfterDelay(Notification notif, long delay)
	{
		// With this form, earlier pending notifications of the same type are never replaced.
		publishAfterDelay(notif, delay, false);	
	}
	
	public static void publishAfterDelay(Notification notif, long delay, boolean replaceExisting)
	{
		getInstance()._publishAfterDelay(notif, delay, replaceExisting);		
	}
	
	
	/**
	 * Publishes the given notification immediately - this method does not return until the
	 * notification has been delivered to all registered listeners. This notification will
	 * be dispatched synchronously.
	 * 
	 * @param notif -- the event to process.
	 */
	public static void publishSynchronously(Notification notif)
	{
		getInstance()._publishSynchronously(notif);		
	}

	/**
	 * Shuts down the event bus.
	 */
	public static void shutdown()
	{
		getInstance()._shutdown();
	}
	
	/**
	 * Signals whether or not delayed notifications should be processed.
	 */
	public static void processDelayedNotifications(boolean process)
	{
		getInstance()._processDelayedNotifications(process);
	}
	
	/**
	 * Holds information about a delayed notification.
	 */
	class DelayedNotification
	{
		/**
		 * The notification to issue.
		 */
		public Notification notification;
		
		/**
		 * The earliest time to issue the notification.
		 */
		public long processAfter;
		
		/**
		 * Creates a new delayed notification to process after the given amount of time.
		 * 
		 * @param notif
		 * @param delay
		 */
		public DelayedNotification(Notification notif, long delay)
		{
			notification = notif;
			// processAfter is an absolute wall-clock time, so a change to the system clock moves
			// when the entry comes due.
			processAfter = System.currentTimeMillis() + delay;
		}
	}
}
