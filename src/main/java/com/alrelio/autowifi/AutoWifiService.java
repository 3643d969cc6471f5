/*
 * Runs the same wifi scan loop as the foreground service, but with no notification and no start or
 * stop actions. onStartCommand starts one scan thread per service instance. Each pass reloads
 * Preferences, applies the scan type to the wifi radio and sleeps for the interval. onDestroy ends
 * the thread, and onTaskRemoved starts the service again when its task is removed.
 */
package com.alrelio.autowifi;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class AutoWifiService extends IntentService {
	public WifiManager xWifiManager;	
	public ConnectivityManager xManager;
	public NetworkInfo xNetwork;	
	/**
	 * The scan thread; volatile so the loop sees onDestroy set it to null.
	 */
	volatile Thread scanner;	
	
	public AutoWifiService() {
		super("AutoWifiService");		
	}
	
    /**
     * Intents never reach here, because onStartCommand does not call the IntentService super
     * method that queues them.
     */
    protected void onHandleIntent(Intent intent) {
    }	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One loop per service: a start while scanning changes nothing.
		if (scanner != null) {
			// Returns before building another thread, so the existing one keeps running.
			return Service.START_STICKY;
		}
		Context service = this;
        scanner = new Thread(
		new Runnable() {
            public void run() {
            // Runs until onDestroy clears scanner.
            while(scanner != null) {
	            synchronized (this) {
	            	// Loading on every pass picks up a save in Settings on the next pass.
	            	DatabaseHandler db = new DatabaseHandler(service);
	        		db.getPreferences();
	        		
	            	try {
	        	    	
	        	    	WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	        	    	
	        	    	if (Preferences.xScanType == 0) {
	        				if (!wifiManager.isWifiEnabled()) {
	        					wifiManager.setWifiEnabled(true);        	
	        					Thread.sleep(10000);
	        				}
	        		        
	        				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	        				NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		        
	        				if (!mWifi.isConnected()) {
	        					wifiManager.setWifiEnabled(false);
	        				}		        	
	        			} 
	        			else if (Preferences.xScanType == 1) {	        				
	        				
	        				// Scan type 1 keeps wifi only for a connection to a name in xHosts
	        				// when it enabled wifi itself. When wifi was already on, any
	        				// connection keeps it.
	        				if (!wifiManager.isWifiEnabled()) {
	        					wifiManager.setWifiEnabled(true);  
	        					
	        					Thread.sleep(10000);
	        					
	        					ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	        					NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        					if (!mWifi.isConnected()) {
	        						wifiManager.setWifiEnabled(false);
	        					}
	        					else {
	        						WifiInfo wifiInfo = wifiManager.getConnectionInfo();		        	   					
	        	    				String currentHost = wifiInfo.getSSID();
	        	    				// Drops the double quotes getSSID can put around a name, so it
	        	    				// compares with the plain names in xHosts.
	        	    				currentHost = currentHost.replace("\"", "");
	        	    			
	        	    				if (!Preferences.xHosts.contains(currentHost)) {
	        		        			wifiManager.setWifiEnabled(false);
	        	    				}
	        		        	}
	        				}
	        				else {
	        					ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	        					NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        					if (!mWifi.isConnected()) {
	        						wifiManager.setWifiEnabled(false);
	        					}
	        				}	        	        	   			
	        	        } 
	        			else  if (Preferences.xScanType == 2) {
	        				if (wifiManager.isWifiEnabled()) {
	        					ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	        					NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        					if (!mWifi.isConnected()) {
	        						wifiManager.setWifiEnabled(false);
	        					}
	        				}
	        			}        			        	      	        	        	        
	                		                	
	        	    	// Minutes to milliseconds, so an interval of 10 gives 600000 ms.
	        	    	Thread.sleep(Preferences.xInterval * 60 * 1000);
	                }
	                catch (InterruptedException e) { } // a stop wakes the loop
	                catch (Exception e) { Log.w("AutoWifiService", "Scan pass failed", e); }
                }
            }     	
    	}});
        
    	//start scanning
        scanner.start();	        			
	    
	    // Sticky: after a kill the system recreates the service and calls this with a null intent,
	    // and since scanner is null in the new instance the loop starts again.
	    return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		//this gets called when your service is destroyed
		super.onDestroy();
		
		// Ends the loop, waking it from its sleep.
		Thread stopped = scanner;
		// Cleared before the interrupt, so the loop exits at its while check instead of starting
		// another pass.
		scanner = null;
		stopped.interrupt();
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		
		//restart the service
		Intent restartService = new Intent(this, AutoWifiService.class);
		// Sends a fresh start, so the scan keeps running after the app's task is removed.
		startService(restartService);
	}
}
