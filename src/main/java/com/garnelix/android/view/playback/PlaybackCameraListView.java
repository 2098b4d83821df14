/*
 * The camera list for the playback tab. A camera with an SD card error only shows a toast. Any
 * other camera is set into ClipStore before ShowCliplistNotification is published, so the clip
 * list finds it there.
 */
package com.garnelix.android.view.playback;

import android.content.Context;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.view.AbstractCameraListView;
import com.garnelix.android.view.dialog.Dialogs;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.services.ClipStore;

public class PlaybackCameraListView extends AbstractCameraListView {

	@Override
	protected void onClick(Camera camera) {
		if (camera.sdCardError) {
			Dialogs.showToast(this, getString(R.string.sd_card_error));
		} else {
			// setup must come before the publish, since the clip list reads its camera from
			// ClipStore.
			ClipStore.getInstance().setup(camera);
			EventBus.publish(new ShowCliplistNotification());
		}
	}

	@Override
	protected Context getActivityContext() {
		return Alert.PLAYBACK_TAB_CTX;
	}
}
