/*
 * Hosts child activities inside one window. Each setView call posts a runnable that starts a child
 * activity under a string id through the LocalActivityManager and makes that child's decor view
 * this group's content. Camera and Clip arguments reach the child as intent extras under
 * "camera.key" and "clip.key". Options menu creation, preparation and selection are forwarded to
 * the current child, so a child must have been started before the menu is used.
 */
package com.garnelix.android.view;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.Clip;

/**
 * Embedded activities
 */
public abstract class AbstractTabView extends ActivityGroup {
    private static final String TAG = AbstractTabView.class.getSimpleName();
    private LocalActivityManager localActivityManager;
    /**
     * Posting through this Handler delays the switch until the current message finishes, so
     * setView can be called from within click or lifecycle callbacks.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize activity group
        localActivityManager = getLocalActivityManager();
    }

    protected void setView(String id, final Class clazz) {
        handler.post(new UpdateViewRannable(id, clazz));
    }

    protected void setView(String id, final Class clazz, Camera camera) {
        handler.post(new UpdateViewRannable(id, clazz, camera));
    }

    protected void setView(String id, final Class clazz, Clip clip) {
        handler.post(new UpdateViewRannable(id, clazz, clip));
    }

    protected void setView(String id, final Class clazz, Camera camera, Clip clip) {
        handler.post(new UpdateViewRannable(id, clazz, camera, clip));
    }

    /**
     * A null id throws IllegalArgumentException, but only after the current id has been logged.
     */
    protected boolean isCurrentView(String id) {
        String localId = localActivityManager.getCurrentId();
        Log.d(TAG, "Current activity id:" + localId);
        if (id == null) {
            throw new IllegalArgumentException();
        }
        return id.equals(localActivityManager.getCurrentId());
    }

    protected void destroyCurrent() {
        String id = localActivityManager.getCurrentId();
        // A null or blank current id means no child is running, so nothing is destroyed; passing
        // true also finishes the child.
        if (!Utils.isBlank(id)) {
            localActivityManager.destroyActivity(id, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return localActivityManager.getCurrentActivity().onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return localActivityManager.getCurrentActivity().onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return localActivityManager.getCurrentActivity().onPrepareOptionsMenu(menu);
    }

    /**
     * Carries one view switch: the child id, its activity class and the optional camera and clip
     * to pass along.
     */
    private class UpdateViewRannable implements Runnable {
        private final Class clazz;
        private final String tag;
        private Camera camera;
        private Clip clip;

        public UpdateViewRannable(String tag, Class clazz) {
            this.tag = tag;
            this.clazz = clazz;
        }

        public UpdateViewRannable(String tag, Class clazz, Camera camera) {
            // Delegates to the four-argument constructor with a null clip; the Clip variant below
            // does the same with a null camera.
            this(tag, clazz, camera, null);
        }

        public UpdateViewRannable(String tag, Class clazz, Clip clip) {
            this(tag, clazz, null, clip);
        }

        public UpdateViewRannable(String tag, Class clazz, Camera camera, Clip clip) {
            this(tag, clazz);
            this.camera = camera;
            this.clip = clip;
        }

        @Override
        public void run() {
            Intent intent = new Intent(AbstractTabView.this, clazz);
            // When the id is already in use, this flag makes the LocalActivityManager replace the
            // running child instead of reusing it, so the new extras are delivered.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (clip != null) {
                intent.putExtra("clip.key", clip);
            }
            if (camera != null) {
                intent.putExtra("camera.key", camera);
            }
            // The returned child window's decor view replaces this group's whole content view.
            Window window = localActivityManager.startActivity(tag, intent);
            View view = window.getDecorView();
            setContentView(view);
        }
    }
}
