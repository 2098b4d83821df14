/*
 * Gives an account the "advanced" feature in the stub before signing in. It then checks that the
 * tab screen shows its tab toggle view and three tabs. The feature has to be set before signIn,
 * because the tab assertions run as soon as signIn returns, with no wait.
 */
package com.garnelix.android;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garnelix.android.view.MainMenuTabs;
import com.garnelix.stubs.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumTabsTest {

    @Test
    public void premiumUserGetsPlaybackAndAlertsTabs() {
        WebServiceStub stub = Host.startStub();
        stub.setFeatures("anna@mail.example", "advanced");
        Host host = new Host();
        MainMenuTabs tabs = (MainMenuTabs) host.signIn("anna@mail.example", "anna-pass-1");
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.hideShowTabs).getVisibility());
        assertEquals(3, tabs.getTabWidget().getTabCount());
        host.shutdown();
        stub.stop();
    }
}
