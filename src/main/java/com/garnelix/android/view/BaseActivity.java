/*
 * Base activity that adds a menu with a site switcher and a settings entry. The site item is shown
 * only when the site manager knows more than one site id. Choosing it builds and shows a
 * site-selection dialog, which onPause dismisses.
 */
package com.garnelix.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garnelix.android.R;
import com.garnelix.android.view.dialog.SelectSiteDialogBuilder;
import com.garnelix.android.view.settings.SettingsView;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;

public class BaseActivity extends Activity {

    private Dialog selectSiteDialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settingsmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Site switching is only offered when there is more than one site
        boolean multipleSites = ManagerFacade.getInstance().getSiteManager().getAllIds().size() > 1;
        // This runs each time the menu is about to show, so the item appears or hides as sites are
        // added or removed.
        menu.findItem(R.id.item_sites).setVisible(multipleSites);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.item_sites) {
            switchSitesDialog();
        } else if (item.getItemId() == R.id.item_settings) {
            openSettings();
        } else {
            // Other items fall through to the framework; the two handled items report true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void openSettings() {
        Intent i = new Intent(this, SettingsView.class);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        if (selectSiteDialog != null) {
            selectSiteDialog.dismiss();
        }
        super.onPause();
    }

    public void switchSitesDialog() {
        // The builder receives getParent(), the hosting activity when this screen is embedded in a
        // group and null when it is not. A new dialog replaces the field on every call.
        selectSiteDialog = new SelectSiteDialogBuilder().create(getParent()).create();
        selectSiteDialog.show();
    }
}
