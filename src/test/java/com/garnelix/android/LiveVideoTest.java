package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.ListView;

import com.garnelix.android.video.LiveVideoPlayer;
import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.dialog.LoadingDialog;
import com.garnelix.android.view.live.LiveCameraListView;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {

    /** Signs in and taps the camera at the position of the Live tab's list. */
    static LiveVideoPlayer play(Host host, MainMenuTabs tabs, int position) {
        host.waitFor("cameras", () -> CameraListTest.names(CameraListTest.cameraList(tabs)).size() == 4);
        ListView list = CameraListTest.cameraList(tabs);
        list.performItemClick(CameraListTest.row(list, position), position, position);
        host.waitFor("player", () -> Host.tabView(tabs, MainMenuTabs.LIVE_TAB_ID) instanceof LiveVideoPlayer);
        return (LiveVideoPlayer) Host.tabView(tabs, MainMenuTabs.LIVE_TAB_ID);
    }

    /** The private field of an object, read as the debugger would. */
    static Object field(Object object, Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String streamUrl(LiveVideoPlayer player) {
        Object controller = field(player, com.garnelix.android.video.AbstractVideoPlayer.class, "videoController");
        Object ffmpeg = field(controller, com.garnelix.android.video.VideoController.class, "ffmpeg");
        return (String) field(ffmpeg, com.garnelix.android.video.FFMPEG.class, "url");
    }

    static void framesFlow(Host host, HostSurface surface) {
        int before = surface.posted.get();
        host.waitFor("frames", () -> surface.posted.get() > before + 3);
    }

    @Test
    public void liveVideoPlaysSnapshotsAndFollowsTheNetwork() throws Exception {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        LiveVideoPlayer player = play(host, tabs, 0);
        host.waitFor("loading dialog", () -> Host.dialog() instanceof LoadingDialog);
        HostSurface surface = HostSurface.attach((SurfaceView) player.findViewById(R.id.surface));
        framesFlow(host, surface);
        assertFalse(Host.dialog() instanceof LoadingDialog);
        SettingOrchestrator settings = SettingOrchestrator.getInstance();
        String url = streamUrl(player);
        assertTrue(url, url.startsWith(settings.getTranscodeServerUrl() + "/") && url.contains(CameraListTest.FRONT_DOOR)
                && url.contains(settings.isUseMjpegVideoStream() ? "mjpeg" : "h264"));

        player.findViewById(R.id.snapshot).performClick();
        host.waitFor("snapshot saved", () -> player.getString(R.string.snapshot_save_ok).equals(ShadowToast.getTextOfLatestToast()));
        String[] saved = new File(Environment.getExternalStorageDirectory(), "Download").list();
        assertTrue(saved.length == 1 && saved[0].startsWith("Front door.") && saved[0].endsWith(".png"));

        Host.setConnected(false);
        host.waitFor("stream stopped", () -> Host.dialog() instanceof LoadingDialog
                && field(player, com.garnelix.android.video.AbstractVideoPlayer.class, "videoController") == null);
        Host.setConnected(true);
        framesFlow(host, surface);

        Activity liveTab = tabs.getLocalActivityManager().getActivity(MainMenuTabs.LIVE_TAB_ID);
        // in touch mode nothing in the player holds focus, so Back reaches the tab's activity
        liveTab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitFor("camera list", () -> Host.tabView(tabs, MainMenuTabs.LIVE_TAB_ID) instanceof LiveCameraListView);
        assertNull(field(player, com.garnelix.android.video.AbstractVideoPlayer.class, "videoController"));
        Thread.sleep(300);
        int stopped = surface.posted.get();
        Thread.sleep(500);
        assertEquals(stopped, surface.posted.get());
        host.shutdown();
        stub.stop();
    }
}
