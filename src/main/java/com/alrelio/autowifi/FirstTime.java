/*
 * Shows the first-run screen and at once saves default settings with xNotFirstTime set, so later
 * launches of MainActivity skip this screen. Leaving by Home or back opens MainActivity and
 * finishes.
 */
package com.alrelio.autowifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class FirstTime extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_time);	
		
		Preferences.xScanType = 0;
		Preferences.xInterval = 15;
		Preferences.xKeepOn = false;
		Preferences.xKeepPersistent = false;
		Preferences.xNotFirstTime = true;
		
		DatabaseHandler db = new DatabaseHandler(this);
		db.storePreferences();				
	}
	
	public void Home(View v) {
		onBackPressed();
	}
	
	public void onBackPressed() {
		Intent i = new Intent(this, MainActivity.class);
	    startActivity(i);	
	    
	    this.finish();
	}
}
