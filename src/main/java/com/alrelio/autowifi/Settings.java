/*
 * Settings screen that shows the static Preferences in switches, a spinner and radio buttons. On
 * Save it writes the controls back to Preferences and the database. If a scan service is running,
 * Save restarts it, so the persistent switch picks the foreground or plain service. The app named
 * Auto Wifi Free gets only the first scan type and no host list button.
 */
package com.alrelio.autowifi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

public class Settings extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		if (getString(R.string.app_name).equals("Auto Wifi Free")) {
			SetBasicMode();
		}
		
		AdjustAccordingly();
	}
	
	public void SetBasicMode() {
		RadioButton radio2 = (RadioButton) findViewById(R.id.radioButton2);
		radio2.setEnabled(false);
		
		RadioButton radio3 = (RadioButton) findViewById(R.id.radioButton3);
		radio3.setEnabled(false);	
		
		Button button = (Button) findViewById(R.id.buttonSetList);
		button.setEnabled(false);
	}
	
	/**
	 * Reads Preferences as they stand, without loading from the database, so the screen shows what
	 * was last loaded or saved. An interval or scan type outside the listed cases leaves that
	 * control as the layout set it.
	 */
	public void AdjustAccordingly() {
		Switch switchview = (Switch) findViewById(R.id.switchOn);
		if (Preferences.xKeepOn) {
			switchview.setChecked(true);
		}		
		
		Switch switchview2 = (Switch) findViewById(R.id.switchPersistent);
		if (Preferences.xKeepPersistent) {
			switchview2.setChecked(true);
		}
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		// Spinner positions 0 to 5 stand for 5, 10, 15, 20, 30 and 60 minutes; Save maps them back
		// the same way.
		switch (Preferences.xInterval) {
		case 5: 
			spinner.setSelection(0); 
			break;
		case 10:
			spinner.setSelection(1); 
			break;
		case 15:
			spinner.setSelection(2); 
			break;
		case 20:
			spinner.setSelection(3); 
			break;
		case 30:
			spinner.setSelection(4); 
			break;
		case 60:
			spinner.setSelection(5); 
			break;
		}
		
		switch (Preferences.xScanType) {
		case 0: 
			RadioButton radio = (RadioButton) findViewById(R.id.radioButton);
			radio.setChecked(true);
			break;
		case 1: 
			RadioButton radio2 = (RadioButton) findViewById(R.id.radioButton2);
			radio2.setChecked(true);
			break;
		case 2:
			RadioButton radio3 = (RadioButton) findViewById(R.id.radioButton3);
			radio3.setChecked(true);
			break;
		}
	}
	
	public void Save(View v) {
		Switch switchview = (Switch) findViewById(R.id.switchOn);
		if (switchview.isChecked()) {
			Preferences.xKeepOn = true;
		}
		else {
			Preferences.xKeepOn = false;
		}
		
		Switch switchview2 = (Switch) findViewById(R.id.switchPersistent);
		if (switchview2.isChecked()) {
			Preferences.xKeepPersistent = true;
		}
		else {
			Preferences.xKeepPersistent = false;
		}
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		int choice = spinner.getSelectedItemPosition();
		// A position outside 0 to 5, such as the -1 given when nothing is selected, leaves
		// xInterval unchanged.
		switch (choice) {
		case 0: 
			Preferences.xInterval = 5;
			break;
		case 1:
			Preferences.xInterval = 10;
			break;
		case 2:
			Preferences.xInterval = 15;
			break;
		case 3:
			Preferences.xInterval = 20; 
			break;
		case 4:
			Preferences.xInterval = 30;
			break;
		case 5:
			Preferences.xInterval = 60;
			break;
		}
		
		// Checked in order, so with none checked xScanType keeps its old value, and with more than
		// one checked the later one wins.
		RadioButton radio = (RadioButton) findViewById(R.id.radioButton);
		if (radio.isChecked()){
			Preferences.xScanType = 0;
		}			
		RadioButton radio2 = (RadioButton) findViewById(R.id.radioButton2);
		if (radio2.isChecked()){
			Preferences.xScanType = 1;
		}
		RadioButton radio3 = (RadioButton) findViewById(R.id.radioButton3);
		if (radio3.isChecked()){
			Preferences.xScanType = 2;
		}
		
		// Saved before the restart below, so the new scan thread loads the new settings on its
		// first pass.
		DatabaseHandler db = new DatabaseHandler(this);
		db.storePreferences();
		
		boolean xOn = isMyServiceRunning(AutoWifiForegroundService.class);
		if (!xOn) {
			 xOn = isMyServiceRunning(AutoWifiService.class);
		}
		
		// Stops both services, whichever one runs, then starts the one the persistent switch now
		// selects. The stop action lets the foreground service drop its notification, and the
		// start sent right after keeps it running.
		if (xOn) {//live update your settings
			Intent stopIntent = new Intent(this, AutoWifiForegroundService.class);
			stopIntent.setAction(AutoWifiForegroundService.stopTheService);
			startService(stopIntent);	
			
			Intent myIntent = new Intent(this, AutoWifiService.class);
			stopService(myIntent);
			
			if (switchview2.isChecked()) {
				Intent startIntent = new Intent(this, AutoWifiForegroundService.class);
				startIntent.setAction(AutoWifiForegroundService.startTheService);
				startService(startIntent);
			}
			else {
				Intent myIntent2 = new Intent(this, AutoWifiService.class);
				startService(myIntent2);
			}			
		}
		
		Toast.makeText(this, "Saved!" , Toast.LENGTH_LONG).show();
	}
	
	public void SetList(View v) {
		Intent i = new Intent(this, SelectiveList.class);
	    startActivity(i);		  		   
	    
	    this.finish();
	}
	
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public void Home(View v) {
		onBackPressed();
	}
	
	public void Rate(View v) {		
		// Opens this app's store page through a market URI built from the package name.
		Intent viewIntent =
			new Intent(Intent.ACTION_VIEW,
			    Uri.parse("market://details?id=" + getPackageName()));
		
		startActivity(viewIntent);
	}
	
	/**
	 * MainActivity finished itself when it opened this screen, so going back starts it again.
	 */
	public void onBackPressed() {
		Intent i = new Intent(this, MainActivity.class);
	    startActivity(i);	    
	    
	    this.finish();
	}
}
