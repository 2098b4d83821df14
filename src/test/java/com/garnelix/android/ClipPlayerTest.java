/*
 * Plays clips from the Playback tab and checks the stream URL, the control buttons, the end of a
 * clip and a camera going offline. url reads the source through the player's private video
 * controller and its ffmpeg object. controls taps the surface to raise the controls dialog. The
 * test moves to the next clip and back, pauses and resumes, and leaves the player with Back when
 * the controls come up at the end. It then leaves the app as a clip ends and checks the clip list
 * still opens. Last, it takes the camera offline and publishes a refresh.
 */
package com.garnelix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.ListView;

import com.garnelix.android.video.AbstractVideoPlayer;
import com.garnelix.android.video.PlaybackVideoPlayer;
import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.playback.ClipListView;
import com.garnelix.android.view.playback.PlaybackCameraListView;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.DoRefreshSitesNotification;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ClipPlayerTest {

    private static String url(PlaybackVideoPlayer player) {
        Object controller = LiveVideoTest.field(player, AbstractVideoPlayer.class, "videoController");
        Object ffmpeg = LiveVideoTest.field(controller, com.garnelix.android.video.VideoController.class, "ffmpeg");
        return (String) LiveVideoTest.field(ffmpeg, com.garnelix.android.video.FFMPEG.class, "url");
    }

    private static Dialog controls(Host host, PlaybackVideoPlayer player) {
        player.findViewById(R.id.surface).performClick();
        host.pump();
        return Host.dialog();
    }

    /** Taps the first clip of the list and returns the player that opens. */
    private static PlaybackVideoPlayer playFirst(Host host, MainMenuTabs tabs, ClipListView clips) {
        ListView list = ClipListTest.list(clips);
        // The first clip comes right after the header rows, so its adapter position equals the
        // header count.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        host.waitFor("player", () -> Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID) instanceof PlaybackVideoPlayer);
        return (PlaybackVideoPlayer) Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID);
    }

    private static boolean playShown(Dialog controls) {
        // Reads the Boolean the play button keeps in its tag.
        return (Boolean) controls.findViewById(R.id.btnplay).getTag();
    }

    @Test
    public void clipPlaysAndTheControlsMoveThroughTheClips() throws Exception {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        MainMenuTabs tabs = ClipListTest.openPlayback(host, stub);
        ClipListView clips = ClipListTest.clipsOf(host, tabs, 0);
        host.waitFor("clips", () -> ClipListTest.rows(clips).size() >= 10);
        PlaybackVideoPlayer player = playFirst(host, tabs, clips);
        HostSurface surface = HostSurface.attach((SurfaceView) player.findViewById(R.id.surface));
        LiveVideoTest.framesFlow(host, surface);
        String url = url(player);
        // The URL must point at the stub's clip for the front door, and reading it must give back
        // the bytes of stubs/clip.mp4 unchanged.
        assertTrue(url, url.endsWith("/search.svc/" + CameraListTest.FRONT_DOOR + "/clip/fd-12"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/clip.mp4").toPath()), in.readAllBytes());
        }

        Dialog controls = controls(host, player);
        // On the first clip Back is disabled and Next is enabled. Next moves to fd-11, after which
        // Back is enabled.
        assertFalse(controls.findViewById(R.id.btnback).isEnabled());
        assertTrue(controls.findViewById(R.id.btnnext).isEnabled());
        controls.findViewById(R.id.btnnext).performClick();
        LiveVideoTest.framesFlow(host, surface);
        assertTrue(url(player).endsWith("/clip/fd-11"));

        controls = controls(host, player);
        assertTrue(controls.findViewById(R.id.btnback).isEnabled());
        // Pausing keeps the dialog up with play shown and drops the video controller; pressing
        // play again builds a new one, and frames flow again.
        controls.findViewById(R.id.btnplay).performClick();
        assertTrue(controls.isShowing() && playShown(controls));
        assertNull(LiveVideoTest.field(player, AbstractVideoPlayer.class, "videoController"));
        controls.findViewById(R.id.btnplay).performClick();
        LiveVideoTest.framesFlow(host, surface);
        // Back from fd-11 returns to fd-12.
        controls(host, player).findViewById(R.id.btnback).performClick();
        LiveVideoTest.framesFlow(host, surface);
        assertTrue(url(player).endsWith("/clip/fd-12"));

        // The controls must come up on their own with play shown. Back on that dialog then returns
        // to the clip list.
        host.waitFor("controls at the end of the clip", () -> Host.dialog() != null && Host.dialog().isShowing()
                && Host.dialog().findViewById(R.id.btnplay) != null && playShown(Host.dialog()));
        Host.dialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitFor("clip list", () -> Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID) instanceof ClipListView);

        // a clip ends (the stand-in ends one after three seconds) just as the user leaves the app
        PlaybackVideoPlayer last = playFirst(host, tabs, (ClipListView) Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID));
        LiveVideoTest.framesFlow(host, HostSurface.attach((SurfaceView) last.findViewById(R.id.surface)));
        // 3.5 s is past the clip's end, so the clip finishes before the app is left and reopened.
        Thread.sleep(3500);
        host.leaveAndReturn();
        // After returning, the Playback tab is selected again, and a clip list must still open
        // from its camera list.
        tabs.getTabHost().setCurrentTabByTag(MainMenuTabs.PBACK_TAB_ID);
        ClipListTest.clipsOf(host, tabs, 0);

        stub.camera(CameraListTest.FRONT_DOOR).online = false;
        // what the site refresh timer publishes every minute
        EventBus.publish(DoRefreshSitesNotification.INSTANCE);
        // Once the refresh reports the camera offline, the tab goes back from the clip list to the
        // camera list.
        host.waitFor("camera list", () -> Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID) instanceof PlaybackCameraListView);
        host.shutdown();
        stub.stop();
    }
}
