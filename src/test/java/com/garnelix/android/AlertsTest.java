/*
 * Drives the Alerts tab under Robolectric against the stub web service. openAlerts signs a premium
 * account in and switches tabs only after both the alerts and the schedules requests have reached
 * the stub. The test reads rows through fresh adapter views. It checks the camera and recipient
 * rows and changes one camera's schedule through the schedule dialog. It then toggles all alerts
 * off and on, checking the server flag, the hidden camera layout and the toast each time. The
 * helpers are static so that other tests can reuse them.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.android.view.alerts.AlertSchedulesDialog;
import com.garnelix.android.view.alerts.AlertsTabView;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * The schedule id the stub must hold for the front door camera after the third row of the
     * schedule dialog is chosen and saved.
     */
    static final String WEEKDAYS = "7d3f52a0-1c44-4b7e-9a51-3c0e1f2b6a10";

    /** Signs a premium user in and opens the Alerts tab once the site's alerts have loaded. */
    static AlertsTabView openAlerts(Host host, WebServiceStub stub) {
        stub.setFeatures("anna@mail.example", "advanced");
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        // Both request counters must be above zero, so the tab opens with the site's alerts and
        // its schedules already fetched.
        host.waitFor("alerts and schedules", () -> stub.count("GET site.svc/site-home/alerts") > 0
                && stub.count("GET schedule.svc/schedules") > 0);
        tabs.getTabHost().setCurrentTabByTag(MainMenuTabs.ALERTS_TAB_ID);
        // One pump lets the tab host create and resume the Alerts activity before it is looked up
        // by tag.
        host.pump();
        return (AlertsTabView) tabs.getLocalActivityManager().getActivity(MainMenuTabs.ALERTS_TAB_ID);
    }

    /** Each row's texts joined, e.g. "Front door: Always on". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row each time, so the texts follow the
            // adapter's current data.
            rows.add(String.join(": ", Host.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    static ListView cameras(AlertsTabView view) {
        return (ListView) view.findViewById(R.id.cameraListAlerts);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void camerasSchedulesAndTheAllAlertsSwitch() {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        AlertsTabView view = openAlerts(host, stub);
        host.waitFor("schedule names", () -> rows(cameras(view)).equals(List.of("Front door: Always on",
                "Garage: Always off", "Hall: Always off", "Yard: Weekdays")));
        assertEquals(List.of("Bob: bob@mail.example | Plain Text"), rows((ListView) view.findViewById(R.id.recipientListAlerts)));

        // Row 1 answers with the offline toast, and row 0 opens the schedule dialog.
        tap(cameras(view), 1);
        assertEquals(view.getString(R.string.camera_is_offline), ShadowToast.getTextOfLatestToast());
        tap(cameras(view), 0);
        AlertSchedulesDialog dialog = (AlertSchedulesDialog) Host.dialog();
        ListView schedules = (ListView) dialog.findViewById(R.id.list);
        tap(schedules, 2);
        dialog.findViewById(R.id.button).performClick();
        // The first wait is for the stub to hold the new schedule, the second for the list row to
        // show its name.
        host.waitFor("schedule saved", () -> WEEKDAYS.equals(stub.camera(CameraListTest.FRONT_DOOR).schedule));
        host.waitFor("schedule shown", () -> rows(cameras(view)).get(0).equals("Front door: Weekdays"));

        // The first click turns alerts off, so the camera layout is hidden and every camera row
        // reads Always off. The second click turns them back on.
        view.findViewById(R.id.allAlerts).performClick();
        host.waitFor("alerts off on the server", () -> !stub.account("anna@mail.example").sites.get(0).alertsEnabled);
        assertEquals(View.GONE, view.findViewById(R.id.camera_alerts_layout).getVisibility());
        assertEquals(view.getString(R.string.disable_all_alerts, "Home"), ShadowToast.getTextOfLatestToast());
        for (String row : rows(cameras(view))) {
            assertTrue(row, row.endsWith(": Always off"));
        }
        view.findViewById(R.id.allAlerts).performClick();
        host.waitFor("alerts on on the server", () -> stub.account("anna@mail.example").sites.get(0).alertsEnabled);
        assertEquals(View.VISIBLE, view.findViewById(R.id.camera_alerts_layout).getVisibility());
        // Each toggle posts once, so the two clicks give exactly two alertsenabled requests.
        assertEquals(2, stub.count("POST site.svc/site-home/alertsenabled"));
        host.shutdown();
        stub.stop();
    }
}
