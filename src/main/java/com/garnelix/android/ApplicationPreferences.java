package com.garnelix.android;

import android.content.SharedPreferences;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.PersistentValueNotification;
import com.garnelix.dvs.mineralbasin.services.SettingService;

public class ApplicationPreferences implements PersistentValueNotification.handler {
	
	
	private static final String LOGINPREFS = "loginprefs";

    private static final class PreferencesHolder{
    	
        static final ApplicationPreferences instance = new ApplicationPreferences();
        
    }
    
    /**
     * Runs once, on the first getInstance call, through the holder class; that is when this
     * subscribes to persistent value notifications.
     */
    private ApplicationPreferences(){
    	
    	Class<PersistentValueNotification> cls = PersistentValueNotification.class;
    	
    	EventBus.subscribe(cls, this);
    	SettingService.getInstance().setStore(this);
    	
    }
   
    public static final ApplicationPreferences getInstance(){
    	
        return PreferencesHolder.instance;
        
    }

	
	public SharedPreferences getSharedPreferences(){
		
		return Alert.APP_CTX.getSharedPreferences(LOGINPREFS, 0);
		
	}

	
	@Override
	public void onPersistentValueNotification(PersistentValueNotification notif) {
		
		// Action 1 stores, 2 reads into notif.value, 3 clears; any other value throws.
		if(notif.action == 1){
			
			SharedPreferences prefs = getSharedPreferences();
	        
			SharedPreferences.Editor editor = prefs.edit();
	        
	        editor.putString(notif.key, notif.value);
	        
	        editor.commit();
	        
		} else 	if(notif.action == 2){
			
			SharedPreferences prefs = getSharedPreferences();
			
			// Empty or missing entries leave notif.value untouched, so a cleared key reads the
			// same as one never set.
			if(prefs.getString(notif.key, "").length() >= 1) {
				
				notif.value = prefs.getString(notif.key, "");

			}
			
		} else 	if(notif.action == 3){
			
			SharedPreferences prefs = getSharedPreferences();
			
			SharedPreferences.Editor editor = prefs.edit();
	        
	        editor.putString(notif.key, "");
	        
	        editor.commit();
	        
		} else {
			
			throw new IllegalArgumentException("Unrecognized value for action:" + notif.action);
		}

	}

}
