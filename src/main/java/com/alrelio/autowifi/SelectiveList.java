package com.alrelio.autowifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Host list for scan type 1: adds and removes the network names kept in Preferences.xHosts.
 */
public class SelectiveList extends Activity {
	ArrayAdapter<String> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selective_list);
		
		DatabaseHandler db = new DatabaseHandler(this);
		// Settings are loaded into Preferences before the adapter is built over xHosts, so stored
		// names show on first draw.
		db.getPreferences();
		
		// The adapter shows Preferences.xHosts itself, so it follows every change to the list.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Preferences.xHosts);
		ListView list = (ListView) findViewById(R.id.listHosts);
		list.setAdapter(adapter);
		
		// Tapping a name removes it.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes xHosts directly because the adapter shows that same list.
				Preferences.xHosts.remove(position);
				Store();
			}
		});
	}
	
	public void Add(View v) {
		EditText text = (EditText) findViewById(R.id.editHost);
		// Surrounding spaces are dropped: "  office " is stored as "office", and a blank entry
		// becomes empty and is refused.
		String host = text.getText().toString().trim();
		
		if (host.isEmpty()) {
			Toast.makeText(this, R.string.empty_host, Toast.LENGTH_LONG).show();
			return;
		}
		
		// Names are not checked for duplicates; adding an existing name appends a second copy.
		Preferences.xHosts.add(host);
		text.setText("");
		Store();
	}
	
	private void Store() {
		DatabaseHandler db = new DatabaseHandler(this);
		// Saves all settings, not just the list, before the view is refreshed.
		db.storePreferences();
		
		// Needed because the list changed underneath the adapter.
		adapter.notifyDataSetChanged();
	}
	
	public void Home(View v) {
		onBackPressed();
	}
	
	/**
	 * Back and Home both return to Settings and close this screen.
	 */
	public void onBackPressed() {
		Intent i = new Intent(this, Settings.class);
	    startActivity(i);	
	    
	    this.finish();
	}
}
