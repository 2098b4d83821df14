package com.garnelix.android.downloader.clip;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;
import com.garnelix.dvs.mineralbasin.services.ClipStore;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

public class DownloadClipService {

	private static final String DATE_FORMAT = "dd-MM-yyyy_HH.mm.ss";

	private static final SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	/**
	 * Ids of clips being saved, used to refuse a second download of the same clip.
	 */
	private static final Collection<String> DOWNLOADING_CLIPS = new HashSet<String>();

	private static class DownloadClipServiceHolder {
		public static final DownloadClipService instance = new DownloadClipService();
	}

	private DownloadClipService() {
	}

	public static DownloadClipService getInstance() {

		return DownloadClipServiceHolder.instance;
	}

	public void download(Camera camera, Clip clip) {

		final String url = ClipStore.getUrl(clip);

		// Check and add happen under one lock so two calls for the same id cannot both pass; it is
		// the lock of done, hasMore and isDownloading too.
		synchronized (this) {
			if (DOWNLOADING_CLIPS.contains(clip.id)) {
				AndroidUtils.sendShowToastBroadcast(R.string.clip_saving_in_progress);
				return;
			}

			DOWNLOADING_CLIPS.add(clip.id);
		}

		// HH is the 24-hour field, so a start at 15:07:09 is written as 15.07.09.
		final String destinationFileName = camera.name + "." + formatter.format(clip.startTime) + ".mp4";
		new SaveClipThread(Alert.APP_CTX, url, destinationFileName, clip.id).start();
	}

	/**
	 * Removing an id not in the set does nothing.
	 */
	public synchronized void done(String clipId) {

		DOWNLOADING_CLIPS.remove(clipId);
	}

	public synchronized boolean hasMore() {

		return DOWNLOADING_CLIPS.size() > 0;
	}

	public synchronized boolean isDownloading(String clipId) {

		return DOWNLOADING_CLIPS.contains(clipId);
	}

}
