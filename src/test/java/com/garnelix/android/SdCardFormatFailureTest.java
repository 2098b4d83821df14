/*
 * Plays the camera the stub marks as failing to format and answers the SD card error with Fix it.
 * It checks that both dialogs belong to the Live tab's activity, that the player stays offline
 * even after a rotation, and that the final message reports a failed format for "Yard". The steps
 * shared with the success case come from SdCardFormatTest.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.widget.TextView;

import com.garnelix.android.video.LiveVideoPlayer;
import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.dialog.MessageDialog;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdCardFormatFailureTest {

    @Test
    public void fixItFormatsAndACardStillInErrorIsReported() {
        WebServiceStub stub = Host.startStub();
        stub.setFeatures("anna@mail.example", "advanced");
        // The failure flag is set before sign-in, so the whole run sees a camera whose format does
        // not succeed.
        stub.camera(SdCardFormatTest.YARD).formattingFails = true;
        Host host = new Host();
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        // Switching to Alerts and back to Live before playing means the dialog-owner checks below
        // run after a tab change.
        tabs.getTabHost().setCurrentTabByTag(MainMenuTabs.ALERTS_TAB_ID);
        host.pump();
        tabs.getTabHost().setCurrentTabByTag(MainMenuTabs.LIVE_TAB_ID);
        host.pump();
        Activity liveTab = tabs.getLocalActivityManager().getActivity(MainMenuTabs.LIVE_TAB_ID);

        // Row 3 is the Yard camera, the camera the stub flags.
        LiveVideoPlayer player = LiveVideoTest.play(host, tabs, 3);
        host.waitFor("SD card error dialog", () -> SdCardFormatTest.shown(R.id.fix_it_button));
        // A dialog's context wraps its activity. Taking getBaseContext once shows which activity
        // owns the dialog: here the Live tab's activity, not the tab screen.
        assertEquals(liveTab, ((ContextWrapper) Host.dialog().getContext()).getBaseContext());
        Host.dialog().findViewById(R.id.fix_it_button).performClick();
        host.waitFor("formatting started", () -> SdCardFormatTest.shown(R.id.continue_button));
        assertEquals(liveTab, ((ContextWrapper) Host.dialog().getContext()).getBaseContext());
        // Once formatting starts, the player drops its video surface; the missing surface view is
        // what marks the offline view.
        host.waitFor("offline view", () -> player.findViewById(R.id.surface) == null);
        // A copy of the current configuration, switched to landscape, is passed to the player. The
        // check that follows shows a layout change does not bring the surface back while offline.
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.onConfigurationChanged(landscape);
        assertNull(player.findViewById(R.id.surface));

        // The shared helper continues to the camera list, waits for the stub to report the camera
        // online and publishes a site refresh. Because formattingFails is set, that path ends in a
        // failure MessageDialog instead of a success toast.
        SdCardFormatTest.formattingStarted(host, tabs, stub);
        host.waitFor("failure message", () -> Host.dialog() instanceof MessageDialog);
        assertEquals(tabs.getString(R.string.formatting_failed_title), shadowOf(Host.dialog()).getTitle().toString());
        assertEquals(tabs.getString(R.string.formatting_error_msg, "Yard"),
                ((TextView) Host.dialog().findViewById(R.id.msgTextView)).getText().toString());
        host.shutdown();
        stub.stop();
    }
}
