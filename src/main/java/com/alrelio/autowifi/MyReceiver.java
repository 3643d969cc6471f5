/*
 * On any broadcast it receives, loads the saved settings and, if keep-on is set, starts a scan
 * service. It starts the foreground service when persistent is set and the plain service
 * otherwise.
 */
package com.alrelio.autowifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		DatabaseHandler db = new DatabaseHandler(context);
		db.getPreferences();
		
		if (Preferences.xKeepOn) {
			if (Preferences.xKeepPersistent) {
				Intent startIntent = new Intent(context, AutoWifiForegroundService.class);
				startIntent.setAction(AutoWifiForegroundService.startTheService);
				context.startService(startIntent);
			}
			else {
				Intent myIntent = new Intent(context, AutoWifiService.class);
		    	context.startService(myIntent);
			}			
		}	

	}

}
