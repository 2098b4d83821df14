/*
 * Keeps one camera's clip list and at most one outstanding request. setup picks the camera and
 * clears the old state. refresh, find and loadMore cancel the previous request, then publish a new
 * one. The replace flag records whether the answer should start the list afresh. Portions arrive
 * through the EventBus subscription made in the constructor. All public methods synchronize on the
 * singleton, so requests and incoming portions do not interleave.
 */
package com.garnelix.dvs.mineralbasin.services;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.notifications.playback.ClipListNotification;
import com.garnelix.dvs.mineralbasin.notifications.playback.ClipListPortionNotification;
import com.garnelix.dvs.mineralbasin.notifications.playback.GetClipListHttpRequestNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The clips of the current camera, newest first, loaded a portion at a time. Every portion that
 * arrives is merged and the whole list is published as a ClipListNotification.
 */
public class ClipStore implements ClipListPortionNotification.handler {

	private Camera camera;
	private final List<Clip> clips = new ArrayList<Clip>();
	private GetClipListHttpRequestNotification request;
	/**
	 * Set by refresh and find: the next portion replaces the clips instead of extending them.
	 */
	private boolean replace = false;

	private ClipStore() {
		EventBus.subscribe(ClipListPortionNotification.class, this);
	}

	public static ClipStore getInstance() {
		return ClipStoreHolder.instance;
	}

	/**
	 * The clip's video on the web service.
	 */
	public static String getUrl(Clip clip) {
		return ServerService.getInstance().getUrl("search.svc/" + clip.mac + "/clip/" + clip.id);
	}

	/**
	 * Call before any request: request passes camera as it stands.
	 */
	public synchronized void setup(Camera camera) {
		cancelRequest();
		this.camera = camera;
		clips.clear();
	}

	public synchronized Camera getCamera() {
		return camera;
	}

	public synchronized void refresh() {
		request(new Date(), true);
	}

	/**
	 * Asks for the clips older than the oldest one held.
	 */
	public synchronized void loadMore() {
		// With nothing held there is no oldest start time to page from, so a fresh load is made
		// instead.
		if (clips.isEmpty()) {
			refresh();
		} else {
			// The list is newest first and portions are appended, so the last clip is the oldest
			// one held.
			request(clips.get(clips.size() - 1).startTime, false);
		}
	}

	public synchronized void find(Date date) {
		request(date, true);
	}

	public synchronized void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	public synchronized boolean isEmpty() {
		return clips.isEmpty();
	}

	public synchronized Collection<Clip> getClips() {
		// A copy, so callers can iterate while new portions arrive.
		return new ArrayList<Clip>(clips);
	}

	public synchronized Clip getClip(int index) {
		return clips.get(index);
	}

	/**
	 * Previous and next follow the list: previous is the newer neighbour, next the older one.
	 */
	public synchronized boolean hasPrev(Clip clip) {
		return clips.indexOf(clip) > 0;
	}

	public synchronized boolean hasNext(Clip clip) {
		int index = clips.indexOf(clip);
		return index >= 0 && index < clips.size() - 1;
	}

	/**
	 * Call only after hasPrev returns true for the same clip; here indexOf is not checked.
	 */
	public synchronized Clip prev(Clip clip) {
		return clips.get(clips.indexOf(clip) - 1);
	}

	/**
	 * Call only after hasNext returns true for the same clip.
	 */
	public synchronized Clip next(Clip clip) {
		return clips.get(clips.indexOf(clip) + 1);
	}

	@Override
	public synchronized void onClipListPortionNotification(ClipListPortionNotification n) {
		// Portions for another camera, such as a late answer after setup switched cameras, are
		// dropped.
		if (camera == null || !camera.equals(n.camera)) {
			return;
		}
		// The request has been answered, so a later cancelRequest must not cancel it.
		request = null;
		// Only the first matching portion after refresh or find clears the list; later portions
		// extend it.
		if (replace) {
			clips.clear();
			replace = false;
		}
		for (Clip clip : n.clips) {
			// A clip already held is not added twice.
			if (!clips.contains(clip)) {
				clips.add(clip);
			}
		}
		// Listeners always get the whole merged list, plus whether the server has older clips.
		EventBus.publish(ClipListNotification.createOkNotification(camera, getClips(), n.hasMoreClips));
	}

	/**
	 * Cancelling first keeps a single request outstanding; replace is set before publishing, so it
	 * is in place when the answer is handled.
	 */
	private void request(Date date, boolean replace) {
		cancelRequest();
		this.replace = replace;
		request = new GetClipListHttpRequestNotification(camera, date);
		EventBus.publish(request);
	}

	private static final class ClipStoreHolder {
		static final ClipStore instance = new ClipStore();
	}
}
