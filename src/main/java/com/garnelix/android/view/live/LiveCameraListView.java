/*
 * The camera list for the live tab. Tapping a camera publishes a PlayLiveVideoNotification, which
 * LiveTabView turns into the live video player, and the live tab activity is returned as the
 * context to work with.
 */
package com.garnelix.android.view.live;

import android.content.Context;
import android.widget.AdapterView;

import com.garnelix.android.Alert;
import com.garnelix.android.view.AbstractCameraListView;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.entities.Camera;

public class LiveCameraListView extends AbstractCameraListView implements AdapterView.OnItemLongClickListener {

	private final static String TAG = LiveCameraListView.class.getSimpleName();

	@Override
	protected void onClick(Camera camera) {
		EventBus.publish(new PlayLiveVideoNotification(camera));		
	}

	@Override
	protected Context getActivityContext() {
		return Alert.LIVE_TAB_CTX;
	}

	
}
