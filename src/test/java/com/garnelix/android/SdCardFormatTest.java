/*
 * Exercises the SD card error flow for the Yard camera. On the first play the dialog shows with
 * the camera's name, and Not now lets the video flow. A second play does not show it again.
 * Formatting started from the camera's long-press actions sends one format request and ends with a
 * success toast and the error icon gone from the row. shown, back and formattingStarted are also
 * used by SdCardFormatFailureTest.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.android.video.LiveVideoPlayer;
import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.dialog.CameraActionsDialog;
import com.garnelix.android.view.live.LiveCameraListView;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.DoRefreshSitesNotification;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdCardFormatTest {
    /**
     * Id of the camera the stub reports with an SD card error. It is used for stub lookups and in
     * the format endpoint path.
     */
    static final String YARD = "00:11:22:33:44:03";

    /**
     * True only while a dialog is open and contains the given view. That is how the different
     * dialogs of the flow are told apart: by their buttons.
     */
    static boolean shown(int viewId) {
        return Host.dialog() != null && Host.dialog().findViewById(viewId) != null;
    }

    /** Back on the player, as the Live tab gets it. */
    static void back(Host host, MainMenuTabs tabs) {
        tabs.getLocalActivityManager().getActivity(MainMenuTabs.LIVE_TAB_ID).onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Returns once the Live tab's content is the camera list again, so the next play starts
        // from the list.
        host.waitFor("camera list", () -> Host.tabView(tabs, MainMenuTabs.LIVE_TAB_ID) instanceof LiveCameraListView);
    }

    /** Waits for the started-formatting dialog and continues to the camera list. */
    static void formattingStarted(Host host, MainMenuTabs tabs, WebServiceStub stub) {
        host.waitFor("formatting started", () -> shown(R.id.continue_button));
        // Exactly one format POST, counted once the dialog with the continue button is up.
        assertEquals(1, stub.count("POST camera.svc/" + YARD + "/format"));
        Host.dialog().findViewById(R.id.continue_button).performClick();
        host.waitFor("camera list", () -> Host.tabView(tabs, MainMenuTabs.LIVE_TAB_ID) instanceof LiveCameraListView);
        // Waits until the stub marks the camera online before publishing, so the refresh sees the
        // finished state.
        host.waitFor("formatted", () -> stub.camera(YARD).online);
        // what the site refresh timer publishes every minute
        EventBus.publish(DoRefreshSitesNotification.INSTANCE);
    }

    @Test
    public void errorDialogShowsOnceAndFormattingFromTheActionsSucceeds() {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        LiveVideoPlayer player = LiveVideoTest.play(host, tabs, 3);
        host.waitFor("SD card error dialog", () -> shown(R.id.fix_it_button));
        String text = ((TextView) Host.dialog().findViewById(R.id.text)).getText().toString();
        assertEquals(player.getString(R.string.formatting_error_detected_msg, "Yard"), text);
        // Not now closes the dialog without formatting; framesFlow then confirms the video still
        // plays.
        Host.dialog().findViewById(R.id.not_now_button).performClick();
        LiveVideoTest.framesFlow(host, HostSurface.attach((SurfaceView) player.findViewById(R.id.surface)));
        back(host, tabs);

        LiveVideoPlayer again = LiveVideoTest.play(host, tabs, 3);
        // Frames are made to flow before the check below, which gives the dialog time to appear.
        // The false result therefore shows the dialog is shown only once, and not that the check
        // came too early.
        LiveVideoTest.framesFlow(host, HostSurface.attach((SurfaceView) again.findViewById(R.id.surface)));
        assertFalse(shown(R.id.fix_it_button));
        back(host, tabs);

        ListView list = CameraListTest.cameraList(tabs);
        // The row's long-click listener is called directly, with position and id 3, the Yard row.
        list.getOnItemLongClickListener().onItemLongClick(list, CameraListTest.row(list, 3), 3, 3);
        CameraActionsDialog actions = (CameraActionsDialog) Host.dialog();
        ListView items = (ListView) actions.findViewById(R.id.camera_actions_list);
        // The first entry of the actions list starts formatting.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        formattingStarted(host, tabs, stub);
        host.waitFor("success message", () ->
                tabs.getString(R.string.formatting_success_msg, "Yard").equals(ShadowToast.getTextOfLatestToast()));
        // The camera list is looked up again on every poll, so the check follows whatever list the
        // tab shows after the refresh.
        host.waitFor("SD card icon gone", () -> CameraListTest.imageOf(CameraListTest.row(CameraListTest.cameraList(tabs), 3),
                R.id.rightIcon) != R.drawable.sdcarderror);
        host.shutdown();
        stub.stop();
    }
}
