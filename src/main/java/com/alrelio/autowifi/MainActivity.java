/*
 * Main screen with one toggle that starts or stops the wifi scan. onCreate loads the saved
 * settings, sends a first run to FirstTime, and shows the toggle as on when either scan service is
 * already running. Go then stops both services, or starts the one the persistent setting selects.
 */
package com.alrelio.autowifi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class MainActivity extends Activity {	
	
	/**
	 * Whether a scan service runs, as last found by onCreate or set by Go.
	 */
	public static boolean xOn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		DatabaseHandler db = new DatabaseHandler(this);
		db.getPreferences();		
		
		if (!Preferences.xNotFirstTime) {
			Intent i = new Intent(this, FirstTime.class);
		    startActivity(i);		  		   
		    
		    finish();
		}
		
		xOn = isMyServiceRunning(AutoWifiForegroundService.class);
		if (!xOn) {
			xOn = isMyServiceRunning(AutoWifiService.class);
		}
		
		if (xOn) {
			ImageButton xButtonGo = (ImageButton)findViewById(R.id.buttonGo);
			xButtonGo.setImageResource(R.drawable.on);
		}
	}
	
	public void Go(View v) {
		ImageButton xButtonGo = (ImageButton)findViewById(R.id.buttonGo);
		
		if (xOn) {
			// Both services are stopped because the toggle does not track which one runs. The
			// foreground one gets its stop action so it removes its notification first.
			Intent stopIntent = new Intent(this, AutoWifiForegroundService.class);
			stopIntent.setAction(AutoWifiForegroundService.stopTheService);
			startService(stopIntent);	
			
			Intent myIntent = new Intent(this, AutoWifiService.class);
			stopService(myIntent);
			
			xButtonGo.setImageResource(R.drawable.off);
			xOn = false;
		}
		else {			
			
			// The persistent setting picks the foreground service with its notification over the
			// plain one.
			if (Preferences.xKeepPersistent) {
				Intent startIntent = new Intent(this, AutoWifiForegroundService.class);
				startIntent.setAction(AutoWifiForegroundService.startTheService);
				startService(startIntent);
			}
			else {
				Intent myIntent = new Intent(this, AutoWifiService.class);
				startService(myIntent);
			}			
			
			xButtonGo.setImageResource(R.drawable.on);
			xOn = true;
		}
	}
	
	public void Settings(View v) {
		Intent i = new Intent(this, Settings.class);
	    startActivity(i);		  		   
	    
	    this.finish();
	}
	
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Matches running services by full class name; Integer.MAX_VALUE asks for all of them.
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	public void onBackPressed() {
	   super.onBackPressed();
	}
}
