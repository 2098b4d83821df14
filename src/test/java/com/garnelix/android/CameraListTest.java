/*
 * Checks the Live tab's camera list against the stub web service. After sign-in it waits for four
 * rows and for the snapshot status of two cameras. It then compares names, images, the offline
 * toast and the bitmap of a snapshot. Next it marks a camera offline in the stub and publishes the
 * site refresh notification to make the app reload. Last, it empties the camera store and waits
 * for the list to empty. The static helpers read rows through fresh adapter views and images by
 * their drawable's resource id, and other tests reuse them.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.live.LiveCameraListView;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.DoRefreshSitesNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    /**
     * Camera keys shared by the stub lookups and the snapshot manager.
     */
    static final String FRONT_DOOR = "00:11:22:33:44:01";
    static final String HALL = "00:11:22:33:44:04";

    static ListView cameraList(MainMenuTabs tabs) {
        Activity live = Host.tabView(tabs, MainMenuTabs.LIVE_TAB_ID);
        // Null while the Live tab shows some other activity; names treats null as an empty list.
        return live instanceof LiveCameraListView ? (ListView) live.findViewById(R.id.cameraListMain) : null;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.cameraName)).getText().toString());
        }
        return names;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static int imageOf(View row, int id) {
        // Rows are compared by the drawable resource id their image was created from, not by
        // pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int snapshotStatus(String mac) {
        return ManagerFacade.getInstance().getSnapshotManager().getStatus(mac);
    }

    @Test
    public void liveTabListsTheSiteCamerasWithSnapshotsAndFollowsTheServer() {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        // Both cameras must reach status 2 in the snapshot manager before the row images are
        // compared.
        host.waitFor("cameras and snapshots", () -> names(cameraList(tabs)).size() == 4
                && snapshotStatus(FRONT_DOOR) == 2 && snapshotStatus(HALL) == 2);
        ListView list = cameraList(tabs);
        assertEquals("Sitewatch\u2122 - Home", tabs.siteName.getText().toString());
        assertEquals(View.GONE, tabs.findViewById(R.id.hideShowTabs).getVisibility());
        assertEquals(List.of("Front door", "Garage", "Hall", "Yard"), names(list));

        ImageView frontDoor = (ImageView) row(list, 0).findViewById(R.id.cameraImage);
        // assertSame requires the row to show the very bitmap object the snapshot manager holds.
        assertSame(ManagerFacade.getInstance().getSnapshotManager().getSnapshot(FRONT_DOOR),
                ((BitmapDrawable) frontDoor.getDrawable()).getBitmap());
        assertEquals(R.drawable.camoffline, imageOf(row(list, 1), R.id.cameraImage));
        assertEquals(R.drawable.sdcarderror, imageOf(row(list, 3), R.id.rightIcon));

        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(tabs.getString(R.string.dialog_camera_is_offline), ShadowToast.getTextOfLatestToast());

        stub.camera(HALL).online = false;
        // what the site refresh timer publishes every minute
        EventBus.publish(DoRefreshSitesNotification.INSTANCE);
        // cameraList is looked up again on every check, since the tab's activity and its rows are
        // rebuilt after the refresh.
        host.waitFor("Hall offline", () -> imageOf(row(cameraList(tabs), 2), R.id.cameraImage) == R.drawable.camoffline);

        // cameras taken out of the store are taken off the list
        ManagerFacade.getInstance().getCameraManager().deleteAll();
        host.waitFor("no cameras", () -> names(cameraList(tabs)).isEmpty());
        host.shutdown();
        stub.stop();
    }
}
