/*
 * Exercises the Playback tab's clip list against the stub web service. The helpers open the tab as
 * a premium user, tap a camera into its clip list and read the rows between header and footer.
 * Others scroll, pull to refresh, search through the date and time pickers, and wait for a toast
 * or a quiet list. The single test runs the SD card error and empty camera toasts, the first page
 * and paging, refresh, search, lost connection, a stopped server and a restored date picker. Each
 * step relies on the state the one before it left.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.app.LocalActivityManager;
import android.app.TimePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.dialog.LoadingDialog;
import com.garnelix.android.view.playback.ClipListView;
import com.garnelix.android.view.playback.PlaybackCameraListView;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipListTest {

    /** Signs a premium user in and opens the Playback tab's camera list. */
    static MainMenuTabs openPlayback(Host host, WebServiceStub stub) {
        stub.setFeatures("anna@mail.example", "advanced");
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        // The Live tab's four cameras are waited for first, so the site is loaded before the
        // Playback tab is chosen.
        host.waitFor("site", () -> CameraListTest.names(CameraListTest.cameraList(tabs)).size() == 4);
        tabs.getTabHost().setCurrentTabByTag(MainMenuTabs.PBACK_TAB_ID);
        // The Playback tab fills in its camera list only after the switch, so the test waits for
        // it.
        host.waitFor("playback cameras", () -> Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID) instanceof PlaybackCameraListView);
        return tabs;
    }

    /** Taps a camera of the Playback tab's list and returns the clip list that opens. */
    static ClipListView clipsOf(Host host, MainMenuTabs tabs, int position) {
        Activity cameras = Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID);
        ListView list = (ListView) cameras.findViewById(R.id.cameraListMain);
        // Tapping a row replaces the tab's current activity with a clip list, and the wait covers
        // that change.
        list.performItemClick(CameraListTest.row(list, position), position, position);
        host.waitFor("clip list", () -> Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID) instanceof ClipListView);
        return (ClipListView) Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID);
    }

    /** Back, as the Playback tab gets it. */
    static void back(Host host, MainMenuTabs tabs) {
        Activity tab = tabs.getLocalActivityManager().getActivity(MainMenuTabs.PBACK_TAB_ID);
        // The key goes to the tab's own activity, not to the main screen, and the pump lets the
        // switch back take effect.
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.pump();
    }

    static ListView list(ClipListView view) {
        return (ListView) view.findViewById(R.id.clipListMain);
    }

    /** The clips' rows, e.g. "10:00 AM | 12/14/2026 | 20 secs", below the header and above the footer. */
    static List<String> rows(ClipListView view) {
        ListView list = list(view);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Adapter positions include header and footer views, so the loop starts after the headers
        // and stops before the footers.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(String.join(" | ", Host.texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    static void awaitToast(Host host, Activity context, int message) {
        host.waitFor(context.getString(message), () -> context.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        // The reset keeps this toast from satisfying a later awaitToast for the same message.
        ShadowToast.reset();
    }

    static void scrollToEnd(Host host, ClipListView view) {
        ListView list = list(view);
        // Selecting the last position, which is the footer, is what brings in the next page of
        // clips in the test.
        list.setSelection(list.getAdapter().getCount() - 1);
        host.pump();
    }

    /** Waits until no clip request is under way and the list has stopped changing. */
    static void settle(Host host, WebServiceStub stub, ClipListView view) {
        // Each round pumps, sleeps 300 ms and pumps again. It then compares a fingerprint of the
        // search count, the row texts and the first visible position with the previous round's.
        // The wait ends when two rounds in a row match; sixty rounds give about 18 s before it
        // fails.
        String last = "";
        for (int round = 0; round < 60; round++) {
            host.pump();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            host.pump();
            String now = stub.count("GET search.svc/") + " " + rows(view) + " " + list(view).getFirstVisiblePosition();
            if (now.equals(last)) {
                return;
            }
            last = now;
        }
        throw new AssertionError("the clip list keeps changing: " + last);
    }

    /** Pulls the list down from its top and lets go. */
    static void pull(Host host, ClipListView view) {
        ListView list = list(view);
        // back to the top, with the header shown above the first clip
        list.setSelectionFromTop(list.getHeaderViewsCount(), view.findViewById(R.id.pull_to_refresh_text).getHeight() + 20);
        host.pump();
        long t = android.os.SystemClock.uptimeMillis();
        // All three events are at x 100: down at y 5, then a move and the release at y 200, a 195
        // px drag over 200 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 200, 0));
        host.pump();
    }

    /** Finds the clips before a moment of December 2026 through the date and time pickers. */
    static void find(Host host, ClipListView view, int day, int hour, int minute) {
        view.findViewById(R.id.findclipsbtn).performClick();
        host.waitFor("date picker", () -> Host.dialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) Host.dialog();
        // DatePickerDialog counts months from 0, so 11 is the last month of the year.
        date.updateDate(2026, 11, day);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.waitFor("time picker", () -> Host.dialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) Host.dialog();
        time.updateTime(hour, minute);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    @Test
    public void clipListLoadsMoreRefreshesAndFinds() {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        MainMenuTabs tabs = openPlayback(host, stub);
        Activity cameras = Host.tabView(tabs, MainMenuTabs.PBACK_TAB_ID);
        ListView cameraList = (ListView) cameras.findViewById(R.id.cameraListMain);
        cameraList.performItemClick(CameraListTest.row(cameraList, 3), 3, 3);
        // Row 3 answers with the SD card error toast; row 2 opens a clip list that reports no
        // clips.
        assertEquals(cameras.getString(R.string.sd_card_error), ShadowToast.getTextOfLatestToast());

        ClipListView none = clipsOf(host, tabs, 2);
        awaitToast(host, none, R.string.no_clips_found);
        back(host, tabs);
        ClipListView clips = clipsOf(host, tabs, 0);
        host.waitFor("clips", () -> rows(clips).size() >= 10);
        // The loading dialog must have been shown and already dismissed by the time the first page
        // is listed.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && !d.isShowing()));
        List<String> rows = rows(clips);
        // The first row is checked loosely: it starts with its time, contains 15 and ends with its
        // length.
        assertTrue(rows.get(0), rows.get(0).startsWith("9:30") && rows.get(0).contains("15") && rows.get(0).endsWith("25 secs"));
        assertTrue(rows.get(9), rows.get(9).startsWith("10:00") && rows.get(9).endsWith("20 secs"));
        ImageView thumbnail = (ImageView) list(clips).getAdapter().getView(1, null, list(clips)).findViewById(R.id.image);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

        scrollToEnd(host, clips);
        // The first scroll to the end adds two clips, 12 in all; the second finds none and shows
        // the no-more toast.
        host.waitFor("more clips", () -> rows(clips).size() == 12);
        scrollToEnd(host, clips);
        awaitToast(host, clips, R.string.no_more_clips);
        int requests = stub.count("GET search.svc/");
        settle(host, stub, clips);
        // After that toast, settling must cause no further search requests, so paging stops at the
        // end.
        assertEquals(requests, stub.count("GET search.svc/"));
        assertEquals(12, rows(clips).size());

        settle(host, stub, clips);
        int searches = stub.count("GET search.svc/");
        pull(host, clips);
        TextView header = (TextView) clips.findViewById(R.id.pull_to_refresh_text);
        // The refresh counts as done once a new search has been made and the header is back to the
        // pull label.
        host.waitFor("refreshed", () -> stub.count("GET search.svc/") > searches
                && header.getText().toString().equals(clips.getString(R.string.pull_to_refresh_pull_label)));
        assertTrue(rows(clips).get(0).startsWith("9:30"));

        find(host, clips, 14, 12, 0);
        // Day 14 at 12:00 must give 5 rows, the first at 12:00; day 13 must give the no-recordings
        // toast.
        host.waitFor("found clips", () -> rows(clips).size() == 5 && rows(clips).get(0).startsWith("12:00"));
        find(host, clips, 13, 12, 0);
        awaitToast(host, clips, R.string.no_recordings_are_available);

        // Losing the connection gives the loading error toast, and reconnecting reloads the first
        // page with no user action.
        Host.setConnected(false);
        awaitToast(host, clips, R.string.loading_clips_error);
        Host.setConnected(true);
        host.waitFor("refreshed on reconnect", () -> rows(clips).size() >= 10 && rows(clips).get(0).startsWith("9:30"));

        settle(host, stub, clips);
        // With the stub stopped, a pull refresh fails with the same loading error toast.
        stub.stop();
        pull(host, clips);
        awaitToast(host, clips, R.string.loading_clips_error);

        // a clip list created again from its saved state, as on rotation, gets its open date picker back
        clips.findViewById(R.id.findclipsbtn).performClick();
        host.waitFor("date picker", () -> Host.dialog() instanceof DatePickerDialog);
        // The clip list is embedded in the Playback tab's own LocalActivityManager, whose saved
        // bundle holds one entry per embedded activity id.
        LocalActivityManager playback = ((ActivityGroup) tabs.getLocalActivityManager().getActivity(MainMenuTabs.PBACK_TAB_ID)).getLocalActivityManager();
        Bundle saved = playback.saveInstanceState();
        // The clip list's id is found by matching each saved id's activity against the live view.
        String id = saved.keySet().stream().filter(k -> playback.getActivity(k) == clips).findFirst().get();
        // A new ClipListView created from that entry must restore the date picker fragment under
        // its tag.
        ClipListView again = Robolectric.buildActivity(ClipListView.class).create(saved.getBundle(id)).get();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("datePicker") instanceof ClipListView.DatePickerFragment);
        host.shutdown();
    }
}
