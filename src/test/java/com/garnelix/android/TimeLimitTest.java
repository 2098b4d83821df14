/*
 * Sets the account's video time limit to 8 in the stub, plays camera 0 and checks the
 * continue-viewing dialog. The first time, tapping Play closes it, video keeps flowing and the
 * player's videoController is still set. The second time the dialog is left alone, and playback
 * stops, which shows when that private field becomes null.
 */
package com.garnelix.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.SurfaceView;

import com.garnelix.android.video.AbstractVideoPlayer;
import com.garnelix.android.video.LiveVideoPlayer;
import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeLimitTest {

    private static boolean continueDialogShown() {
        // The continue-viewing dialog is recognized by its Play button.
        return Host.dialog() != null && Host.dialog().findViewById(R.id.play) != null;
    }

    @Test
    public void continueViewingDialogKeepsTheVideoGoingElseItStopsAtTheLimit() {
        WebServiceStub stub = Host.startStub();
        // Set before sign-in, because the limit is stored when the user signs in, as SignInTest
        // shows.
        stub.account("anna@mail.example").videoTimeLimit = 8;
        Host host = new Host();
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        LiveVideoPlayer player = LiveVideoTest.play(host, tabs, 0);
        HostSurface surface = HostSurface.attach((SurfaceView) player.findViewById(R.id.surface));
        LiveVideoTest.framesFlow(host, surface);

        host.waitFor("continue-viewing dialog", () -> continueDialogShown());
        Dialog dialog = Host.dialog();
        dialog.findViewById(R.id.play).performClick();
        assertFalse(dialog.isShowing());
        LiveVideoTest.framesFlow(host, surface);
        // Reads the private videoController field declared on AbstractVideoPlayer by name; a
        // non-null value means playback is still running.
        assertNotNull(LiveVideoTest.field(player, AbstractVideoPlayer.class, "videoController"));

        // This second dialog is not answered, so the wait after it shows playback ends at the
        // limit.
        host.waitFor("continue-viewing dialog again", () -> continueDialogShown());
        host.waitFor("video stopped at the limit", () ->
                LiveVideoTest.field(player, AbstractVideoPlayer.class, "videoController") == null);
        host.shutdown();
        stub.stop();
    }
}
