/*
 * Hosts the app's main screen as three tabs (live, playback, alerts), each backed by its own
 * activity, and starts and stops five background services along with its own lifetime. It is also
 * a hub for app-wide UI requests, which arrive two ways. EventBus notifications reach the handler
 * methods, and the error, spinner and site-error handlers pass their work to the UI thread with
 * runOnUiThread. Local broadcasts are dispatched by the inner receiver on their action string. One
 * field is kept per dialog kind, so each kind shows at most one dialog at a time, and onPause
 * dismisses them all. A static instance and a static tabs field let logout and the static tab
 * methods reach the most recently created activity.
 */
package com.garnelix.android.view;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garnelix.android.Alert;
import com.garnelix.android.R;
import com.garnelix.android.downloader.clip.DownloadClipService;
import com.garnelix.android.downloader.clip.SaveClipCompleteNotification;
import com.garnelix.android.formatting.SdCardFromattingManager;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.helpers.SmallSpinnerNotification;
import com.garnelix.android.service.ClientMessageService;
import com.garnelix.android.service.LocaldirectService;
import com.garnelix.android.service.NetworkMonitorService;
import com.garnelix.android.service.ScreenLockService;
import com.garnelix.android.service.SessionService;
import com.garnelix.android.service.SiteService;
import com.garnelix.android.video.utils.Sounds;
import com.garnelix.android.view.alerts.AlertsTabView;
import com.garnelix.android.view.dialog.ClientMessageDialogBuilder;
import com.garnelix.android.view.dialog.MessageDialog;
import com.garnelix.android.view.dialog.NoCamerasDialog;
import com.garnelix.android.view.dialog.NoConnectionDialog;
import com.garnelix.android.view.dialog.NoSitesDialog;
import com.garnelix.android.view.live.LiveTabView;
import com.garnelix.android.view.playback.PlaybackTabView;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.entities.ClientMessage;
import com.garnelix.dvs.mineralbasin.notifications.ShowErrorNotification;
import com.garnelix.dvs.mineralbasin.notifications.site.SiteErrorNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.Orchestrator;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

/**
 * Acts as its own tab-change listener and as the handler for four EventBus notification types;
 * subscribe() registers the handlers and onDestroy removes them.
 */
public class MainMenuTabs extends TabActivity implements TabHost.OnTabChangeListener,
		SaveClipCompleteNotification.handler, ShowErrorNotification.handler,
		SmallSpinnerNotification.handler, SiteErrorNotification.handler {

	private static final String TAG = MainMenuTabs.class.getSimpleName();
	/**
	 * Set in onCreate; logout launches the login screen from this reference and finishes it, so it
	 * targets whichever activity was created last.
	 */
	private static MainMenuTabs instance;

	/**
	 * Read by the receiver to decide whether badge updates apply; it starts at the live tab
	 * because onResume always selects that tab.
	 */
	private String currentTabId = LIVE_TAB_ID;
	/**
	 * Static so showTabs and hideTabs need no activity reference; it is assigned in onCreate, so
	 * calling hideTabs before any onCreate throws a NullPointerException.
	 */
	public static LinearLayout tabs;

	public View localDirectBadge;
	public TextView siteName;

	/**
	 * Each dialog is remembered so that a second request of the same kind is ignored while one is
	 * showing, and so onPause can dismiss it.
	 */
	private Dialog errorDialog;
	private Dialog clientMessageDialog;
	private Dialog noConnectionDialog;
	private Dialog alertDialog;

	public static final String LIVE_TAB_ID = "live";
	public static final String PBACK_TAB_ID = "playback";
	public static final String ALERTS_TAB_ID = "alerts";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives actions for the whole
	 * life of the activity.
	 */
	private BroadcastReceiver broadcastReceiver = new LocalBroadcastReceiver();

	private SettingOrchestrator settings = SettingOrchestrator.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenutabs);
		// Published in a static field of Alert so other code can reach this activity.
		Alert.MAIN_MENU_TABS = this;
		TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		instance = this;

		tabs = (LinearLayout) findViewById(R.id.hideShowTabs);
		localDirectBadge = findViewById(R.id.localdirect_badge);
		siteName = (TextView) findViewById(R.id.siteNameTitle);

		// Each tab's content is a separate activity launched from an intent; the tag strings are
		// the ids that onTabChanged receives and that setCurrentTabByTag selects by.
		createTab(LiveTabView.class, LIVE_TAB_ID, R.string.livevideo, R.drawable.livebtn);
		createTab(PlaybackTabView.class, PBACK_TAB_ID, R.string.videoplayback, R.drawable.playbackbtn);
		createTab(AlertsTabView.class, ALERTS_TAB_ID, R.string.alerts, R.drawable.alertsbtn);

		subscribe();

		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, createActionFilter());

		// The same five services are stopped in onDestroy; starting a service that is already
		// running only delivers a new start request to it.
		startService(new Intent(this, ClientMessageService.class));
		startService(new Intent(this, SiteService.class));
		startService(new Intent(this, LocaldirectService.class));
		startService(new Intent(this, NetworkMonitorService.class));
		startService(new Intent(this, ScreenLockService.class));

		resetSession();
	}
	
	private IntentFilter createActionFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("localdirect-badge-action");
		filter.addAction("mask-localdirect-badge-action");
		filter.addAction("show.site.name.action");
		// Action strings must match the senders' strings exactly, and the receiver compares
		// against the same literals.
		filter.addAction("connection-dialog-kye");
		filter.addAction("show-client-message-action");
		filter.addAction("show.dialog.action");
		filter.addAction("show.toast.action");
		filter.addAction("exit.app.action");
		filter.addAction("logout.action");
		
		return filter;
	}

	@Override
	protected void onDestroy() {
		stopService(new Intent(this, ScreenLockService.class));
		stopService(new Intent(this, NetworkMonitorService.class));
		stopService(new Intent(this, LocaldirectService.class));
		stopService(new Intent(this, ClientMessageService.class));
		stopService(new Intent(this, SiteService.class));

		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		EventBus.unsubscribe(this);

		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {
		// On the live tab the badge becomes INVISIBLE rather than GONE, because the receiver
		// ignores badge updates while it is GONE; on other tabs GONE hides it and blocks those
		// updates.
		currentTabId = tabId;
		if(LIVE_TAB_ID.equals(tabId)) {
			localDirectBadge.setVisibility(View.INVISIBLE);
			refreshLocaldirectBadge();
		}else{
			localDirectBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a tab whose label and icon come from resources and whose content is the given
	 * activity class; tabs appear in the order they are added.
	 */
	private void createTab(Class clazz, String tag, int title, int icon) {
		TabHost tabHost = getTabHost();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(getString(title), getResources().getDrawable(icon));
		Intent intent = new Intent(this, clazz);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	private void subscribe() {
		EventBus.subscribe(SaveClipCompleteNotification.class, this);
		EventBus.subscribe(ShowErrorNotification.class, this);
		EventBus.subscribe(SmallSpinnerNotification.class, this);
		EventBus.subscribe(SiteErrorNotification.class, this);
	}

	/**
	 * Tabs are revealed only for premium users, while hideTabs hides them for everyone, so
	 * non-premium users never see the tab bar.
	 */
	public static void showTabs() {
		boolean isPremiumUser = SettingOrchestrator.getInstance().isPremiumUser();

		if (isPremiumUser) {
			tabs.setVisibility(View.VISIBLE);
		}
	}

	public static void hideTabs() {
		tabs.setVisibility(View.GONE);
	}

	/**
	 * Clears the stored site and user and cleans up the manager layer before leaving. The login
	 * screen is told not to log in automatically, so the cleared session is not restored at once.
	 */
	private final void logout() {
		SettingOrchestrator.getInstance().resetSite();
		SettingOrchestrator.getInstance().resetUser();

		ManagerFacade.getInstance().cleanup();

		Intent intent = new Intent(instance, LoginView.class);
		intent.putExtra("login-automatically", false);
		instance.startActivity(intent);
		instance.finish();
	}

	@Override
    protected void onResume() {
		super.onResume();

		// Every resume returns to the live tab; if another tab was selected, this fires
		// onTabChanged and resets the badge.
		getTabHost().setCurrentTabByTag(LIVE_TAB_ID);

		// With no site chosen, the title is cleared so a stale site name is not shown.
		if(Utils.isBlank(settings.getSiteId())){
			siteName.setText("");
		}

		boolean isPremiumUser = SettingOrchestrator.getInstance().isPremiumUser();
		tabs.setVisibility(isPremiumUser ? View.VISIBLE : View.GONE);

		// Refresh is enabled here and disabled in onPause, so it runs only while the activity is
		// in the foreground.
		Orchestrator.getInstance().enableRefresh(true);

		refreshLocaldirectBadge();
	}

	@Override
	protected void onPause() {
		// Open dialogs are dismissed before pausing; the fields keep their references, and
		// isShowing then reports false, so later requests can show new dialogs.
		AndroidUtils.safeDismiss(errorDialog);
		AndroidUtils.safeDismiss(clientMessageDialog);
		AndroidUtils.safeDismiss(noConnectionDialog);
		AndroidUtils.safeDismiss(alertDialog);

		Orchestrator.getInstance().enableRefresh(false);

		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without automatic login, the site choice and manager state are discarded on every start,
		// before the orchestrator loads.
		if (!SettingOrchestrator.getInstance().isLogginAutomatically()) {
			SettingOrchestrator.getInstance().resetSite();
			ManagerFacade.getInstance().cleanup();
		}

		Orchestrator.getInstance().load();
		SdCardFromattingManager.getInstance();

		// Broadcasts a request to check for a client message; a reply arrives as
		// show-client-message-action, which the receiver handles.
		checkForClientMessage();
	}

	@Override
	protected void onStop() {
		// Pending EventBus messages are dropped when the activity stops, so they are not delivered
		// after it comes back.
		EventBus.pruneAllPendingMessages();
		super.onStop();
	}

	@Override
	public void onSaveClipCompleteNotification(SaveClipCompleteNotification notif) {
		Sounds.getInstance().clipIsSaved();
		DownloadClipService.getInstance().done(notif.id);
	}

	@Override
	public void onShowErrorNotification(final ShowErrorNotification notif) {
		// runOnUiThread runs the toast at once when called on the UI thread and queues it
		// otherwise.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainMenuTabs.this, notif.message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onSmallSpinnerNotification(SmallSpinnerNotification notif) {
		showSmallSpinner(notif.show);
	}

	private void showSmallSpinner(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The spinner view is looked up on each call; hiding it uses INVISIBLE, so it
				// keeps its layout space.
				View progressView = findViewById(R.id.progress);
				if (show) {
					progressView.setVisibility(View.VISIBLE);
				} else {
					progressView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onSiteStausErrorNotification(final SiteErrorNotification notif) {
		// Only one error dialog at a time, and none while finishing; checked on the UI thread, where
		// the dialog is shown. NO_SITES is matched by identity, and any other value shows the
		// no-cameras dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!AndroidUtils.isShowing(errorDialog) && !isFinishing()) {
					if (notif == SiteErrorNotification.NO_SITES) {
						errorDialog = new NoSitesDialog(MainMenuTabs.this);
					} else {
						errorDialog = new NoCamerasDialog(MainMenuTabs.this);
					}

					errorDialog.show();
				}
			}
		});
	}

	/**
	 * Shows or dismisses the single no-connection dialog; a request to show is ignored if the
	 * dialog is already showing, and nothing happens while the activity is finishing.
	 */
	private void noConnectionDialog(boolean show){
		if (!isFinishing()) {
			if (show) {
				if (!AndroidUtils.isShowing(noConnectionDialog)) {
					noConnectionDialog = new NoConnectionDialog(this);
					noConnectionDialog.show();
				}
			} else {
				if (AndroidUtils.isShowing(noConnectionDialog)) {
					noConnectionDialog.dismiss();
				}
			}
		}
	}
	
	private void showToast(String toast){
		if (!isFinishing()) {
			Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showAlertDialog(String title, String dialogText){
		// If a message dialog is already showing, the new title and text are dropped rather than
		// queued.
		if (!isFinishing() && !AndroidUtils.isShowing(alertDialog)) {
	        alertDialog = new MessageDialog(this, title, dialogText);
	        alertDialog.show();
        }
	}
	
	private void showClientMessage(ClientMessage clientMessage){
		// As with the alert dialog, a client message that arrives while another is showing is not
		// shown.
		if (!isFinishing() && !AndroidUtils.isShowing(clientMessageDialog)) {
	        clientMessageDialog = new ClientMessageDialogBuilder(this).create(clientMessage);
	        clientMessageDialog.show();
        }
	}

	private void refreshLocaldirectBadge(){
		// The badge applies only when local connections are enabled and the MJPEG stream is off.
		// It starts INVISIBLE, and a refresh is requested whose answer, a
		// localdirect-badge-action, can then make it VISIBLE.
		boolean isLocalDirectEnabled = settings.isLocalConnectionsEnabled() && !settings.isUseMjpegVideoStream();
		if (isLocalDirectEnabled) {
			localDirectBadge.setVisibility(View.INVISIBLE);
			Intent intent = new Intent("localdirect-refresh-action");
			LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(intent);
		} else {
			localDirectBadge.setVisibility(View.GONE);
		}
	}

	private void resetSession() {
		Intent intent = new Intent(this, SessionService.class);
		intent.setAction("reset-session");
		startService(intent);
	}
	
	private void checkForClientMessage() {
		Intent intent = new Intent("check-for-client-message");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// Dispatches the local broadcast actions registered in createActionFilter()
	private class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "Local action ["+action+"]");
			if("localdirect-badge-action".equals(action)){
				// Updates apply only on the live tab and while the badge is not GONE. For example,
				// a mask with true sets GONE, so a following badge action with show true is
				// ignored until onTabChanged or refreshLocaldirectBadge sets INVISIBLE again.
				if(LIVE_TAB_ID.equals(currentTabId) && localDirectBadge.getVisibility() != View.GONE){
					boolean show = intent.getBooleanExtra("localdirect-badge-key", false);
					int visibility = show ? View.VISIBLE : View.INVISIBLE;
					localDirectBadge.setVisibility(visibility);
				}
			}else if("mask-localdirect-badge-action".equals(action)){
				boolean gone = intent.getBooleanExtra("mask-localdirect-badge-key", false);
				// A false or missing extra unmasks the badge to INVISIBLE, hidden but open to
				// later badge updates.
				int visibility = gone ? View.GONE : View.INVISIBLE;
				localDirectBadge.setVisibility(visibility);
			}else if("show.site.name.action".equals(action)){
					String name = intent.getStringExtra("show.site.name.action.key");
					// String concatenation turns a missing extra into the literal text null.
					siteName.setText("Sitewatch\u2122 - " + name);
			}else if("show-client-message-action".equals(action)){
				ClientMessage clientMessage = (ClientMessage) intent.getSerializableExtra("client-message-key");
				showClientMessage(clientMessage);
			}else if("show.toast.action".equals(action)){
				String toast = intent.getStringExtra("text.key");
				showToast(toast);
			}else if("show.dialog.action".equals(action)){
				String dialogText = intent.getStringExtra("text.key");
				String title = intent.getStringExtra("title-key");
				showAlertDialog(title, dialogText);
			}else if("connection-dialog-kye".equals(action)){
				// The default is true, so an intent without the extra shows the dialog.
				boolean show = intent.getBooleanExtra("connection-dialog-key", true);
				noConnectionDialog(show);
			}else if("exit.app.action".equals(action)){
				// Finishing leads to onDestroy, which stops the services and unregisters this
				// receiver.
				finish();
			}else if("logout.action".equals(action)){
				logout();
			}
		}
	}
}
