/*
 * Checks that choosing the second site from the Live tab's Sites menu closes the site list and
 * changes the title to Shop's. It also checks that Home's four cameras are replaced by Shop's
 * single "Counter" while the Live tab stays current.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SiteSwitchTest {

    @Test
    public void sitesMenuSwitchesTitleAndCameras() {
        WebServiceStub stub = Host.startStub();
        Host host = new Host();
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        // Waiting for Home's four cameras first means the later change in the list comes from the
        // switch and not from the first load.
        host.waitFor("Home cameras", () -> CameraListTest.names(CameraListTest.cameraList(tabs)).size() == 4);
        Activity liveTab = tabs.getLocalActivityManager().getActivity(MainMenuTabs.LIVE_TAB_ID);
        assertTrue(Host.menu(liveTab).findItem(R.id.item_sites).isVisible());

        host.select(liveTab, R.id.item_sites);
        AlertDialog sites = (AlertDialog) Host.dialog();
        // Item 1 is the second site in the list, Shop.
        shadowOf(sites).clickOnItem(1);
        host.waitFor("Shop", () -> tabs.siteName.getText().toString().equals("Sitewatch\u2122 - Shop")
                && CameraListTest.names(CameraListTest.cameraList(tabs)).equals(List.of("Counter")));
        assertFalse(sites.isShowing());
        assertEquals(MainMenuTabs.LIVE_TAB_ID, tabs.getTabHost().getCurrentTabTag());
        host.shutdown();
        stub.stop();
    }
}
