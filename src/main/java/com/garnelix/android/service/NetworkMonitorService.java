/*
 * Watches system connectivity changes and turns them into in-app local broadcasts. A receiver
 * registered in onCreate classifies each CONNECTIVITY_ACTION as connected or lost, updates the
 * connection field, toggles Orchestrator refresh and queues work on EXECUTOR_SERVICE. One runnable
 * broadcasts NETWORK_STATE_ACTION with the state and the Wi-Fi BSSID. After a loss, a recheck
 * runnable polls for about thirty seconds before asking the UI to show a connection dialog. The
 * connection field keeps the previous state, so the dialog is hidden and refresh re-enabled only
 * when the state leaves NONE.
 */
package com.garnelix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.dvs.mineralbasin.orchestrator.Orchestrator;

public class NetworkMonitorService extends AbstractAlertService {

	private static final String TAG = NetworkMonitorService.class.getSimpleName();
	
	public static final String NETWORK_STATE_ACTION = "network-state-action";
	public static final String CONNECTED_KEY = "network-state-key";
	public static final String WI_FI_NETWORK_ID = "network-wifi-id-key";
	public static final String CONNECTION_DIALOG_ACTION = "connection-dialog-kye";
	public static final String CONNECTION_DIALOG_SHOW_KEY = "connection-dialog-key";
    /**
     * Together with RECHECK_CONNECTION_TIMEOUT this bounds the recheck: 6 waits of 5000 ms give
     * about 30 s without connectivity before the dialog broadcast.
     */
    public static final int CHECK_CONNECTION_ATTEMPTS = 6;
    public static final int RECHECK_CONNECTION_TIMEOUT = 5000;

	private BroadcastReceiver receiver = new NetworkStateChangedBroadcastReceiver();
	
	/**
	 * in() is a varargs membership test by identity, so connection.in(NONE) is simply a check for
	 * NONE.
	 */
	private enum Connection {
	    NONE, WIFI, MOBILE;
	    boolean in(Connection ... conntections) {
	    	for(Connection c : conntections) {
	    		if(this == c) {
	    			return true;
	    		}
	    	}
	    	return false;
	    }
	}
	
	/**
	 * Last state seen by the receiver; starting as NONE makes the first connected broadcast after
	 * onCreate count as a reconnection.
	 */
	private Connection connection;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		connection = Connection.NONE;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the service context, hence the matching unregisterReceiver in onDestroy;
		// connectivity broadcasts reach this service only between the two calls.
		registerReceiver(receiver, filter); 
		
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		connection = Connection.NONE;
		
		super.onDestroy();
	}
	
	/**
	 * Queued after each loss; it polls AndroidUtils.isConnected after every wait and returns
	 * silently once that reports true, otherwise it broadcasts TRUE to show the connection dialog
	 * when all attempts are used.
	 */
	private class RecheckConnectionRunnable implements Runnable {

        int attempt = 0;
        
        @Override
        public void run() {
            while(attempt < CHECK_CONNECTION_ATTEMPTS) {
                safeWait(RECHECK_CONNECTION_TIMEOUT);
                if(AndroidUtils.isConnected()) {
                    return;
                }
                attempt++;
            }
            sendConnectionDialogBroadcast(Boolean.TRUE);
        }

        /**
         * wait needs this runnable's monitor, hence synchronized; nothing notifies it, so it acts
         * as a timed sleep, and an interrupt is swallowed and only shortens that attempt.
         */
        private synchronized void safeWait(long millis) {
            try {
                wait(millis);
            } catch (Exception e) {
                // noop
            }
        }

    }

    private class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			
			String action = intent.getAction(); 
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			    Bundle extras = intent.getExtras();
			    // getBoolean yields false when the extra is absent, so a broadcast without
			    // EXTRA_NO_CONNECTIVITY is treated as connected.
			    Boolean hasConnectivty = !extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);
			    if(hasConnectivty) {
			        Connection newconnection = getConnection(ctx);
			        // Reads the previous state before it is overwritten below, so only a move out
			        // of NONE hides the dialog and re-enables refresh.
			        if(connection.in(Connection.NONE)) {
			            sendConnectionDialogBroadcast(Boolean.FALSE);
			            Orchestrator.getInstance().enableRefresh(true);
			        }
	                if(newconnection.in(Connection.WIFI)) {
	                    EXECUTOR_SERVICE.execute(new NetworkinStateProcessorRunnable(Connection.WIFI));
	                } else {
	                    EXECUTOR_SERVICE.execute(new NetworkinStateProcessorRunnable(Connection.MOBILE));
	                }
	                connection = newconnection;
			    } else {
			        // Loss path: the state is reset first, then refresh is disabled and both the
			        // recheck and a disconnected broadcast are queued.
			        connection = Connection.NONE;
		            Orchestrator.getInstance().enableRefresh(false);
			        EXECUTOR_SERVICE.execute(new RecheckConnectionRunnable());
			        EXECUTOR_SERVICE.execute(new NetworkinStateProcessorRunnable(Connection.NONE));
			    }
			    Log.d(TAG, "Network connection is changed, has connectivty=" + connection);
			}
		}

	}
	
	/**
	 * Prefers Wi-Fi: mobile is checked only when the Wi-Fi NetworkInfo is absent or not connected,
	 * and NONE is returned when neither is connected.
	 */
	private Connection getConnection(Context ctx) {
	    Connection result = Connection.NONE;
	    ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(info != null && info.isConnected()) {
            result = Connection.WIFI;
        } else {
            info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(info != null && info.isConnected()) {
                result = Connection.MOBILE;
            }
        }
        return result;
	}
	
	/**
	 * Sends one NETWORK_STATE_ACTION for the state it was built with: WIFI sends connected plus
	 * BSSID, MOBILE sends connected only, NONE sends disconnected.
	 */
	private class NetworkinStateProcessorRunnable implements Runnable {

	    private final Connection con;
	    
	    public NetworkinStateProcessorRunnable(Connection con) {
	        this.con = con;
	    }
	    
	    @Override
	    public void run() {
	        if(con.in(Connection.WIFI)) {
	            String wifiId = getWiFiBSSID(NetworkMonitorService.this);
	            sendBroadcast(true, wifiId);
	        } else if(con.in(Connection.MOBILE)) {
	            sendBroadcast(true);
	        } else {
	            sendBroadcast(false);
	        }
	    }
	    
	    private String getWiFiBSSID(Context ctx) {
	        WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wifiMgr.getConnectionInfo();
	        // Yields null when WifiManager returns no connection info, and a null id is left out
	        // of the broadcast.
	        return info == null ? null : info.getBSSID();
	    }
	    
	    private void sendBroadcast(boolean connected) {
	        sendBroadcast(connected, null);
	    }
	    
	    private void sendBroadcast(boolean connected, String wifiId) {
	        Intent i = new Intent(NETWORK_STATE_ACTION);
	        i.putExtra(CONNECTED_KEY, connected);
	        if(wifiId != null) {
	            i.putExtra(WI_FI_NETWORK_ID, wifiId);
	        }
	        LocalBroadcastManager.getInstance(NetworkMonitorService.this).sendBroadcast(i);
	    }
	    
	}
	
	/**
	 * TRUE comes from a failed recheck, FALSE from connectivity returning after NONE; it is posted
	 * on the local broadcast manager of Alert.APP_CTX.
	 */
	private void sendConnectionDialogBroadcast(Boolean flag) {
	    Intent intent = new Intent(CONNECTION_DIALOG_ACTION);
	    intent.putExtra(CONNECTION_DIALOG_SHOW_KEY, flag);
	    LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(intent);
	}
	
}
