/*
 * Builds the main tab screen. The live tab is always present; the playback and alerts tabs are
 * added only when the subscription has recorded video, and otherwise the tab bar is hidden. Static
 * references to the tab bar and title let other activities, such as LiveTabManager, show or hide
 * tabs. Each tab change recolours the tab titles, publishes a stop event for the current player
 * and then records the new tab and mode in AppState. Background detection and status polling run
 * only while the activity is resumed, and stopping the activity also finishes it.
 */
package com.garnelix.android;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.garnelix.alert.core.EventBus;
import com.garnelix.alert.core.events.SessionEvent;
import com.garnelix.alert.core.events.SessionEventListener;
import com.garnelix.alert.core.events.SiteChangeEvent;
import com.garnelix.alert.core.events.SiteChangeListener;
import com.garnelix.alert.core.model.Subscription;
import com.garnelix.alert.core.services.AutoDetectService;
import com.garnelix.alert.core.services.StatusPollingService;
import com.garnelix.android.helpers.AppState;
import com.garnelix.android.helpers.MenuNotice;
import com.garnelix.android.helpers.MenuNoticeListener;
import com.garnelix.android.helpers.PlayerEvent;

/**
 * The primary UI grid containing live, playback and alerts tabs. Sets the listeners for
 * the selected tab.
 */
public class MainMenuTabs extends TabActivity implements TabHost.OnTabChangeListener,
		SessionEventListener, SiteChangeListener, MenuNoticeListener {
	
	/**
	 * These are set in onCreate and hold views of the latest instance. showTabs and hideTabs must
	 * not be called before onCreate has run.
	 */
	public static LinearLayout tabsContainer;
	public static TextView siteNameTitle;

	TabHost tabHost;

    @Override
    public final void onSessionEvent(SessionEvent event) {
        runOnUiThread(new MenuSessionEventTask(this, event));
    }


    @Override
    public final void onSiteChange(SiteChangeEvent event) {
        runOnUiThread(new SiteChangeTask(this, event));
    }


    @Override
    public final void onMenuNotice(MenuNotice event) {
        runOnUiThread(new MenuNoticeTask(this, event));
    }
    
    /**
     * The local variable hides the static field, and the view is looked up through the tab host.
     * The title becomes the fixed product prefix, a dash and the site name.
     */
    public final void setSiteName(String siteName){
    	//Update the site name in the banner for the current site
    	TextView siteNameTitle = (TextView)tabHost.findViewById(R.id.siteNameTitle);
    	siteNameTitle.setText("Logitech Alert\u2122 - " + siteName);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenutabs);
		Resources res = getResources();
		tabHost = getTabHost();
		// Reusable TabSpec for each tab
		TabHost.TabSpec spec;
		Intent intent; // Reusable Intent for each tab
		String liveLabel = getString(R.string.livevideo);
		tabHost.setOnTabChangedListener(this);
		EventBus.subscribe(SiteChangeEvent.class, this);
		EventBus.subscribe(MenuNotice.class, this);
		// The live tab is marked current before the tabs are added; LiveTabManager.showVideoPlayer
		// creates its player only while currentTab is 0.
		AppState.currentTab = 0;

		tabsContainer = (LinearLayout) findViewById(R.id.hideShowTabs);
		siteNameTitle = (TextView)findViewById(R.id.siteNameTitle);

        intent = new Intent().setClass(this, LiveTabManager.class);
        spec = tabHost
                .newTabSpec("live")
                .setIndicator(liveLabel,
                        res.getDrawable(R.drawable.livebtn)).setContent(
                        intent);
        tabHost.addTab(spec);
        if (Subscription.getInstance().hasRecordedVideo()) {
            // Logitech Alert Recorded video playback service
            String videoLabel = getString(R.string.videoplayback);
            intent = new Intent().setClass(this, PlaybackTabManager.class);
            spec = tabHost
                    .newTabSpec("playback")
                    .setIndicator(videoLabel,
                            res.getDrawable(R.drawable.playbackbtn)).setContent(
                            intent);
            tabHost.addTab(spec);
            String alertsLabel = getString(R.string.alerts);
            intent = new Intent().setClass(this, AlertsView.class);
            spec = tabHost
                    .newTabSpec("alerts")
                    .setIndicator(alertsLabel,
                            res.getDrawable(R.drawable.alertsbtn)).setContent(
                            intent);
            tabHost.addTab(spec);
        }
        else {
            // Without recorded video only the live tab exists, so the whole tab bar is hidden.
            hideTabs();
        }
		EventBus.subscribe(SessionEvent.class, this);
	}

	/**
	 * This does nothing without recorded video, so landscape-to-portrait changes never reveal a
	 * bar that onCreate hid.
	 */
	public static void showTabs() {
		if (Subscription.getInstance().hasRecordedVideo()) {
			tabsContainer.setVisibility(View.VISIBLE);
		}
	}

	public static void hideTabs() {
		tabsContainer.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// PreMainActivity is brought to the top with the login flag set, and this activity
			// finishes, so back always leaves the tabs.
			PreMainActivity.loginPending = true;
			Intent i = new Intent(MainMenuTabs.this,
					PreMainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
        AutoDetectService.getInstance().setEnabled(true);
        StatusPollingService.getInstance().setEnabled(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
        EventBus.publish(new PlayerEvent(1, AppState.viewMode));
        AutoDetectService.getInstance().setEnabled(false);
        StatusPollingService.getInstance().setEnabled(false);
         // The activity finishes whenever it stops, so returning to the app recreates the tabs and
         // their subscriptions.
         finish();
	}

	@Override
	protected void onDestroy() {
		// the subscriptions made in onCreate
		EventBus.unsubscribe(this);
		super.onDestroy();
	}

	/**
	 * Highlights the selected tab and publishes the resulting mode change.
	 */
	@Override
	public void onTabChanged(String tabId) {

		// Every title is reset to white before the selected one is set to black, so exactly one
		// tab appears selected.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			((TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title)).setTextColor(Color.WHITE);
		}
		((TextView) tabHost.getTabWidget()
				.getChildAt(tabHost.getCurrentTab())
				.findViewById(android.R.id.title)).setTextColor(Color.BLACK);
		DialogHelper.dismissDialog();

        //Notify all listeners the current mode & state
        PlayerEvent playerEvent = new PlayerEvent(1,
                                AppState.viewMode);
        playerEvent.fromTabChange = true;
        EventBus.publish(playerEvent);

		AppState.selectionPending = false;
		// Live and playback both reset viewMode to 0, then publish a player event (3 or 4)
		// carrying that mode. LiveTabManager stops live video on 4, and video players treat any
		// type other than 1 as a request to resume.
		if (tabId.equals("live")) {
			EventBus.publish(new SessionEvent(8));
			AppState.currentTab = 0;
			AppState.viewMode = 0;
            EventBus.publish(new PlayerEvent(3,
                            AppState.viewMode));

		} else if (tabId.equals("playback")) {
			EventBus.publish(new SessionEvent(6));
			AppState.currentTab = 1;
			AppState.viewMode = 0;
            EventBus.publish(new PlayerEvent(4,
                            AppState.viewMode));
		} else {
			// The alerts tab changes only currentTab; viewMode keeps whatever value it had before
			// the switch.
			AppState.currentTab = 2;
		}

	}
}
