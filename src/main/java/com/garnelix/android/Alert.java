package com.garnelix.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.garnelix.android.http.HttpClient;
import com.garnelix.android.manager.CameraManagerImpl;
import com.garnelix.android.manager.ClientMessageManagerImpl;
import com.garnelix.android.manager.LocaldirectManagerImpl;
import com.garnelix.android.manager.LoggingManagerImpl;
import com.garnelix.android.manager.RecipientManagerImpl;
import com.garnelix.android.manager.ScheduleManagerImpl;
import com.garnelix.android.manager.SiteManagerImpl;
import com.garnelix.android.manager.SnapshotManagerImpl;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.services.SettingService;

/**
 * Application entry point; Android calls onCreate before any activity, so the preferences, HTTP
 * client and facade managers exist when screens start.
 */
public class Alert extends Application{
	
	public static final String EXIT_APP_ACTION = "exit.app.action";
    public static final String LOGOUT_ACTION = "logout.action";
    public static final String SHOW_DIALOG_ACTION = "show.dialog.action";
    public static final String SHOW_TOAST_ACTION = "show.toast.action";
	public static final String CLIP_KEY = "clip.key";
	public static final String CAMERA_KEY = "camera.key";
	public static final String TITILE_KEY = "title-key";
	public static final String TEXT_KEY = "text.key";
	
	/**
	 * APP_CTX is assigned in onCreate and refers to this Application for the life of the process;
	 * the other contexts are not set here.
	 */
	public static Context APP_CTX;
	public static Context LIVE_TAB_CTX;
	public static Context PLAYBACK_TAB_CTX;
	public static Context MAIN_MENU_TABS;
	public static Context ALERTS_TAB_CTX;
	
	
	private static final String TAG = Alert.class.getSimpleName();
	
	public Alert(){
		super();
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything below, since ApplicationPreferences reads its shared
        // preferences through APP_CTX and getVersion dereferences it.
        APP_CTX = this;
        
        // force preference init
        ApplicationPreferences.getInstance();
        
        // force HTTP client init
        HttpClient.getInstance();

        setupPersistance();
        // Called only after setupPersistance has installed every manager on the facade.
        ManagerFacade.getInstance().cleanup();
        setupVideoProfile();
    }
	
	

	/**
     * Returns the version string associated with this package.  Returns null if
     * error occurs.
     * 
     * @return  Returns the version string associated with this package.  Returns
     * null if error occurs.
     */
    public static String getVersion() {
        String versionString = null;
        // Throws NullPointerException if called before onCreate has set APP_CTX.
        PackageManager pm = APP_CTX.getPackageManager();
        String name = APP_CTX.getPackageName();
        try {
            PackageInfo pi = pm.getPackageInfo(name, 0);
            versionString = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e(TAG, "application version", e);
        }
        return versionString;
    }
	
	private void setupPersistance() {
        // setup the data manager for clients
        ManagerFacade.getInstance().setClientMessagesManager(new ClientMessageManagerImpl());
        // setup the data manager for the schedules
        ManagerFacade.getInstance().setScheduleManager(new ScheduleManagerImpl());
        // setup the data manager for the recipients
        ManagerFacade.getInstance().setRecipientManager(new RecipientManagerImpl());
        // setup the data manager for the sites
        ManagerFacade.getInstance().setSiteManager(new SiteManagerImpl());
        // setup the data manager for the cameras
        ManagerFacade.getInstance().setCameraManager(new CameraManagerImpl());
        // setup the data manager for the Local Dir info
        ManagerFacade.getInstance().setLocaldirectManager(new LocaldirectManagerImpl());
        // setup the data manager for logging
        ManagerFacade.getInstance().setLoggingManager(new LoggingManagerImpl());
        // setup the data manager for the snapshots
        ManagerFacade.getInstance().setSnapshotManager(new SnapshotManagerImpl());
    }
    
    // determine video profile if not determined yet
    private void setupVideoProfile() {
        final String HAS_INFO_KEY = "has-video-profile-info";
        String hasInfo = SettingService.getInstance().get(HAS_INFO_KEY, "N");
        // Anything other than Y or y, including the default N for a missing key, starts the setup.
        if (!"Y".equalsIgnoreCase(hasInfo)) {
            new SetupVideoProfile().start();
            // Stored right after start() returns, without waiting for any result, so the setup is
            // launched at most once while this flag stays stored.
            SettingService.getInstance().set(HAS_INFO_KEY, "Y");
        }
    }

}
