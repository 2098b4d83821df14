/*
 * Base for the app's screens, run as an ActivityGroup. onCreate subscribes each instance to
 * app-action and orientation notifications and onDestroy removes it; the handlers switch to the UI
 * thread through AppActionTask or OrientationTask. onConfigurationChanged turns orientation
 * changes into OrientationNotification posts. The options menu offers a site picker and a settings
 * entry, shown or hidden by login state, site count and whether settings are open. logout clears
 * the current site and starts LoginView.
 */
package com.garnelix.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.garnelix.android.helpers.AppGlobals;
import com.garnelix.android.helpers.OrientationListener;
import com.garnelix.android.helpers.OrientationNotification;
import com.garnelix.sdk.core.NotificationCenter;
import com.garnelix.sdk.core.events.AppActionListener;
import com.garnelix.sdk.core.events.AppActionNotification;
import com.garnelix.sdk.core.managers.SiteManager;
import com.garnelix.sdk.core.model.Site;

import java.util.Vector;

public class BaseActivity extends ActivityGroup implements AppActionListener, OrientationListener {
    Context context;
    /**
     * Static, so one login flag is shared by all screens. onPrepareOptionsMenu hides both menu
     * items while it is false.
     */
    static boolean isLoggedIn;

    public static void hideMainTabs() {
        MainMenuTabs.hideTabs();
    }

    public static void showMainTabs() {
        MainMenuTabs.showTabs();
    }

    @Override
    public void onAppAction(AppActionNotification notification) {
        runOnUiThread(new AppActionTask(this, notification));
    }

    @Override
    public void onOrientationChanged(OrientationNotification notification) {
        // Orientation changes are acted on only while AppGlobals.screenState is 1 or 5; every
        // other state ignores them.
        if (AppGlobals.screenState == 1 || AppGlobals.screenState == 5) {
            runOnUiThread(new OrientationTask(this, notification));
        }
    }

    public final int getScreenRotation() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation;
        // Devices at or below ECLAIR_MR1 use the older getOrientation call and later ones use
        // getRotation. Both return the display's rotation value.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            rotation = display.getOrientation();
        } else {
            rotation = display.getRotation();
        }

        return rotation;
    }

    public final void logout() {
        // finish runs first, then the session is cleared and the login screen is started.
        finish();

        // wipe out the current session
        SiteManager.getInstance().currentSite = null;
        Intent loginIntent = new Intent(this, LoginView.class);
        // extra just to signal that this is a fresh login
        loginIntent.putExtra("key-orchestrate-login", false);
        startActivity(loginIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape posts 1 and portrait posts 2. Any other orientation posts nothing.
            NotificationCenter.post(new OrientationNotification(1));
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            NotificationCenter.post(new OrientationNotification(2));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;

        // register the error/notification listeners
        NotificationCenter.addListener(AppActionNotification.class, this);
        NotificationCenter.addListener(OrientationNotification.class, this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settingsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder;
        switch (item.getItemId()) {
        case R.id.item_sites:
            Intent intent;

            // Show the other available sites
            Vector sites = SiteManager.getInstance().sites;
            // Site names fill the dialog items in the order of SiteManager's sites vector.
            CharSequence[] items = new CharSequence[sites.size()];
            // Stays -1 if no site matches, which leaves no item preselected in the dialog.
            int selectedIndex = -1;
            for (int i = 0; i < sites.size(); i++) {
                items[i] = ((Site) sites.elementAt(i)).name;
                Site currentSite = SiteManager.getInstance().currentSite;
                if (((Site) sites.elementAt(i)).id == currentSite.id) {
                    selectedIndex = i;
                }
            }
            // the dialog is shown from the top-level activity
            Activity probeActivity = this;
            // Climbs the parent chain to the outermost activity, which then serves as the dialog
            // builder's context.
            while (probeActivity.getParent() != null)
                probeActivity = probeActivity.getParent();
            builder = new AlertDialog.Builder(probeActivity);
            builder.setTitle("Select a Site");
            // SiteSelectionListener receives the same sites vector, so a chosen position indexes
            // into it.
            builder.setSingleChoiceItems(items, selectedIndex, new SiteSelectionListener(this, sites));
            AlertDialog alert = builder.create();
            alert.show();

            return true;
        case R.id.item_settings:
            // Set before SettingsView starts so onPrepareOptionsMenu hides the settings item while
            // it is open.
            AppGlobals.settingsOpen = true;

            intent = new Intent(this, SettingsView.class);
            startActivity(intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem sitesMenuItem = menu.findItem(R.id.item_sites);
        MenuItem settingsMenuItem = menu.findItem(R.id.item_settings);
        if (isLoggedIn) {
            if (sitesMenuItem != null) {
                // The site picker appears only when more than one site exists.
                sitesMenuItem.setVisible(SiteManager.getInstance().sites.size() > 1);
            }

            if (AppGlobals.settingsOpen) {
                settingsMenuItem.setVisible(false);
            } else {
                settingsMenuItem.setVisible(true);
            }
        } else {
            // When logged out, both items are hidden.
            sitesMenuItem.setVisible(false);
            settingsMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // the listeners registered in onCreate
        NotificationCenter.removeListener(this);
        super.onDestroy();
    }

}
