/*
 * Runs the wifi scan loop as a foreground service with an ongoing notification. A start action, or
 * a sticky restart with no intent, builds a scan thread, posts the notification and starts the
 * thread if none is running. A stop action removes the notification and stops the service. Each
 * pass reloads Preferences from the database, applies the chosen scan type to the wifi radio and
 * sleeps for the chosen interval. onDestroy ends the loop through the shared scanner field.
 */
package com.alrelio.autowifi;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AutoWifiForegroundService extends IntentService {
	public WifiManager xWifiManager;	
	public ConnectivityManager xManager;
	public NetworkInfo xNetwork;	
	/**
	 * The running scan thread, or null when none runs; volatile so the loop thread sees onDestroy
	 * clearing it.
	 */
	volatile Thread scanner;	
	
	public AutoWifiForegroundService() {
		super("AutoWifiForegroundService");		
	}
	
    /**
     * Never reached, since onStartCommand is overridden without calling the IntentService super
     * method that queues intents for this worker.
     */
    protected void onHandleIntent(Intent intent) {
    }	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The action picks start or stop; startTheService and stopTheService are compared by
		// value. A null intent comes when START_STICKY restarts the service, and resumes the scan.
		if (intent == null || intent.getAction().equals(startTheService)) {
			Context service = this;
	        Thread loop = new Thread(
			new Runnable() {
	            public void run() {
	            // Loops until onDestroy clears scanner.
	            while(scanner != null) {
		            // Locks the anonymous Runnable itself, so only this loop thread takes the
		            // lock.
		            synchronized (this) {
		            	// Loading on every pass means a save in Settings takes effect on the next
		            	// pass.
		            	DatabaseHandler db = new DatabaseHandler(service);
		        		db.getPreferences();
		        		
		            	try {
		        	    	
		        	    	WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		        	    	
		        	    	// Type 0 turns wifi on if it is off and waits 10 seconds, then turns
		        	    	// it off if it is not connected.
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
		        				
		        				// Type 1 checks the network name only when it enabled wifi itself;
		        				// a connection to a name missing from xHosts then gets wifi turned
		        				// off.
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
		        	    				// Strips the double quotes getSSID can put around a name,
		        	    				// so a quoted Home becomes Home and can match the plain
		        	    				// names in xHosts.
		        	    				currentHost = currentHost.replace("\"", "");
		        	    			
		        	    				if (!Preferences.xHosts.contains(currentHost)) {
		        		        			wifiManager.setWifiEnabled(false);
		        	    				}
		        		        	}
		        				}
		        				else {
		        					// Wifi was already on, so it is turned off only when not
		        					// connected, whatever network it is on.
		        					ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		        					NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        					if (!mWifi.isConnected()) {
		        						wifiManager.setWifiEnabled(false);
		        					}
		        				}	        	        	   			
		        	        } 
		        			else  if (Preferences.xScanType == 2) {
		        				// Type 2 never turns wifi on; it only turns it off when it is on
		        				// but not connected.
		        				if (wifiManager.isWifiEnabled()) {
		        					ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		        					NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        					if (!mWifi.isConnected()) {
		        						wifiManager.setWifiEnabled(false);
		        					}
		        				}
		        			}        			        	      	        	        	        
		                		                	
		        	    	// The interval is in minutes: 15 gives 15 * 60 * 1000 = 900000 ms, and
		        	    	// 60, the most Settings offers, gives 3600000 ms.
		        	    	Thread.sleep(Preferences.xInterval * 60 * 1000);
		                }
		                catch (InterruptedException e) { } // a stop wakes the loop
		                catch (Exception e) { Log.w("AutoWifiForegroundService", "Scan pass failed", e); }
	                }
	            }     	
	    	}});
		
			//create persistent notification
			Intent notificationIntent = new Intent(this, MainActivity.class);       

		    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		    Notification notification = new NotificationCompat.Builder(this)
		            .setContentTitle("AutoWifi")
		            .setTicker("AutoWifi")
		            .setContentText("Making wifi convenient")
		            .setSmallIcon(R.drawable.persistenticon)
		            .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.persistenticon), 128, 128, false))
		            .setContentIntent(pendingIntent)
		            .setPriority(Notification.PRIORITY_MIN)
		            .setOngoing(true).build();

		    // Promotes the service to the foreground under id 1992; the stop branch removes this
		    // notification with stopForeground(true).
		    startForeground(1992, notification);		
		        			
		    //start scanning; one loop per service, so a start while scanning only shows the notification
		    if (scanner == null) {
		    	scanner = loop;
		        scanner.start();
		    }
		}
		else if (intent.getAction().equals(stopTheService)) {
			// Removes the notification before stopping the service. Settings' restart sends a start
			// right after this stop, and the service stays for it.
			stopForeground(true);
			// stopSelf(startId) stops only if no later start has arrived since this one.
			stopSelf(startId);
		}
			
	    // START_STICKY makes the system recreate the service after a kill and call this with a
	    // null intent, which the first branch treats as a start.
	    return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		//this gets called when your service is destroyed
		super.onDestroy();
		
		// Ends the loop, waking it from its sleep; a stop may come with no loop started.
		if (scanner != null) {
			Thread stopped = scanner;
			// Cleared before the interrupt, so the woken loop sees null at its while check and
			// exits.
			scanner = null;
			stopped.interrupt();
		}
	}
	
	public static String startTheService = "1";
	public static String stopTheService = "0";
}
