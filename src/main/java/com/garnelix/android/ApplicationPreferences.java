/*
 * Backs the setting service with Android shared preferences. One instance, created lazily through
 * a holder class, subscribes to persistent-value notifications on the event bus and registers
 * itself as the setting service's store. Each notification then reads or writes one key in a
 * single private preferences file.
 */
package com.garnelix.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.notifications.PersistentValueNotification;
import com.garnelix.dvs.mineralbasin.services.SettingService;

public class ApplicationPreferences implements PersistentValueNotification.handler {
	
	
	private static final String LOGINPREFS = "loginprefs";

    private static final class PreferencesHolder{
    	
        static final ApplicationPreferences instance = new ApplicationPreferences();
        
    }
    
    private ApplicationPreferences(){
    	
    	EventBus.subscribe(PersistentValueNotification.class, this);
    	SettingService.getInstance().setStore(this);
    	
    }
   
    public static final ApplicationPreferences getInstance(){
    	
        return PreferencesHolder.instance;
        
    }

	
	/**
	 * Reads Alert.APP_CTX on every call, so this fails if a notification arrives before the
	 * application context is set.
	 */
	public SharedPreferences getSharedPreferences(){
		
		return Alert.APP_CTX.getSharedPreferences(LOGINPREFS, Context.MODE_PRIVATE);
		
	}

	
	@Override
	public void onPersistentValueNotification(PersistentValueNotification notif) {
		
		// ACTION_SET stores, ACTION_GET reads into notif.value, ACTION_DELETE clears; any other value
		// throws.
		if(notif.action == PersistentValueNotification.ACTION_SET){
			
			SharedPreferences prefs = getSharedPreferences();
	        
			SharedPreferences.Editor editor = prefs.edit();
	        
	        editor.putString(notif.key, notif.value);
	        
	        // commit writes synchronously, so a later GET sees the stored value.
	        editor.commit();
	        
		} else 	if(notif.action == PersistentValueNotification.ACTION_GET){
			
			SharedPreferences prefs = getSharedPreferences();
			
			// A missing key and a stored empty string are treated alike: notif.value is left
			// unchanged, so the caller's default survives.
			if(prefs.getString(notif.key, "").length() >= 1) {
				
				notif.value = prefs.getString(notif.key, "");

			}
			
		} else 	if(notif.action == PersistentValueNotification.ACTION_DELETE){
			
			SharedPreferences prefs = getSharedPreferences();
			
			SharedPreferences.Editor editor = prefs.edit();
	        
	        // Deletion stores an empty string instead of removing the key, which the GET branch
	        // then reports as absent.
	        editor.putString(notif.key, "");
	        
	        editor.commit();
	        
		} else {
			
			throw new IllegalArgumentException("Unrecognized value for action:" + notif.action);
		}

	}

}
