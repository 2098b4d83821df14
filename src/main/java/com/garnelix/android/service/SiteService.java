/*
 * Keeps the UI informed of the current site's name. An initial run in onCreate, every change under
 * SITES_URI and every change of the "last.site.id" preference each queue an UpdateSiteRunnable on
 * EXECUTOR_SERVICE. That runnable reads the site for the configured id and broadcasts
 * UPDATE_SITE_ACTION with the name under NAME_KEY. Both registrations made in onCreate are undone
 * in onDestroy.
 */
package com.garnelix.android.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.support.v4.content.LocalBroadcastManager;

import com.garnelix.android.ApplicationPreferences;
import com.garnelix.android.db.contentprovider.SiteContentProvider;
import com.garnelix.dvs.mineralbasin.entities.Site;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

public class SiteService extends AbstractAlertService {

    private static final String TAG = SiteService.class.getSimpleName();
    
    public static final String NAME_KEY = "show.site.name.action.key";
    public static final String UPDATE_SITE_ACTION = "show.site.name.action";
    
    private ContentObserver observer = new SiteContentObserver();
	/**
	 * Held in a field because SharedPreferences keeps its change listeners only weakly; a listener
	 * referenced nowhere else could be collected and stop firing.
	 */
	private SiteListener listener = new SiteListener();

	@Override
	public void onCreate() {
		super.onCreate();
		// Passing true also reports changes to URIs beneath SITES_URI, so edits to single site
		// rows trigger a refresh as well.
		getContentResolver().registerContentObserver(SiteContentProvider.SITES_URI, true, observer);
		
		SharedPreferences prefs = 
			ApplicationPreferences.getInstance().getSharedPreferences();
		prefs.registerOnSharedPreferenceChangeListener(listener);
		
		EXECUTOR_SERVICE.execute(new UpdateSiteRunnable());
	}

	@Override
	public void onDestroy() {
		SharedPreferences prefs = 
			ApplicationPreferences.getInstance().getSharedPreferences();
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
		
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}
    
    private class UpdateSiteRunnable implements Runnable {

        @Override
        public void run() {
        	
        	String siteId = SettingOrchestrator.getInstance().getSiteId();
	        Site site = ManagerFacade.getInstance().getSiteManager().read(siteId);
	        // No broadcast is sent when no site matches the id, so receivers keep the last name
	        // they saw.
	        if(site != null) {
	            Intent i = new Intent(UPDATE_SITE_ACTION);
	            i.putExtra(NAME_KEY, site.name);
	            LocalBroadcastManager.getInstance(SiteService.this).sendBroadcast(i);
	        }
        	
        }
        
    }

	private class SiteContentObserver extends ContentObserver {

		public SiteContentObserver() {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			EXECUTOR_SERVICE.execute(new UpdateSiteRunnable());
		}
		
	}

	private class SiteListener implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if("last.site.id".equals(key)) {
				EXECUTOR_SERVICE.execute(new UpdateSiteRunnable());
			}
		}
		
	}
        
}
