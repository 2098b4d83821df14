/*
 * Builds a single-choice site picker. create(Context) loads all sites, preselects the one whose id
 * is stored under "last.site.id" and returns this builder; create() then makes the dialog, so the
 * two must be called in that order. Tapping a site resets the session through SessionService,
 * stores the new id, asks SitesOrchestrator to switch sites and closes the dialog.
 */
package com.garnelix.android.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnelix.android.R;
import com.garnelix.android.service.SessionService;
import com.garnelix.dvs.mineralbasin.entities.Site;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SitesOrchestrator;
import com.garnelix.dvs.mineralbasin.services.SettingService;

import java.util.List;

public class SelectSiteDialogBuilder implements DialogInterface.OnClickListener {

    private AlertDialog.Builder builder;
    private Context ctx;

    /**
     * Read by onClick, whose item index refers to this list as loaded in create(Context).
     */
    List<Site> sites;

    public SelectSiteDialogBuilder create(Context ctx) {
        this.ctx = ctx;
        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.dialog_select_site));

        sites = ManagerFacade.getInstance().getSiteManager().getAll();

        int currentSiteIndex = getCurrentSiteIndex(sites, SettingService.getInstance().get("last.site.id"));
        builder.setSingleChoiceItems(new SiteItemAdapter(sites), currentSiteIndex, this);

        return this;
    }

    public Dialog create() {
        return builder.create();
    }

    /**
     * Returns the position of the site whose id matches, or 0 when none does, so an unknown or
     * missing stored id selects the first site. For example, ids "a", "b", "c" with "b" stored
     * give 1.
     */
    private int getCurrentSiteIndex(List<Site> sites, String currentSiteId) {
        for (Site site : sites) {
            if (site.id.equals(currentSiteId)) {
                return sites.indexOf(site);
            }
        }

        return 0;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Site site = sites.get(i);

        // Tapping the site that is already selected runs the same steps. The session reset is
        // requested before the new id is stored and the switch starts.
        resetSession();

        SettingService.getInstance().set("last.site.id", site.id);
        SitesOrchestrator.getInstance().switchSite(site.id);

        dialogInterface.dismiss();
    }

    private void resetSession() {
        Intent intent = new Intent(ctx, SessionService.class);
        intent.setAction("reset-session");
        ctx.startService(intent);
    }

    /**
     * Shows each site's name instead of the toString text that ArrayAdapter uses by default, with
     * a white background, black text and a fixed size.
     */
    private class SiteItemAdapter extends ArrayAdapter<Site> {

        private final int FONT_SIZE_SP = 16;

        private List<Site> sites;

        public SiteItemAdapter(List<Site> objects) {
            super(ctx, android.R.layout.simple_list_item_single_choice, objects);
            this.sites = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            String siteName = sites.get(position).name;

            view.setText(siteName);
            view.setBackgroundColor(Color.WHITE);
            view.setTextColor(Color.BLACK);
            // setTextSize with a bare value is in scaled pixels, so rows follow the user's font
            // scale.
            view.setTextSize(FONT_SIZE_SP);

            return view;
        }
    }
}
