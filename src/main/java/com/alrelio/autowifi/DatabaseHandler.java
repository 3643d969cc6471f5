/*
 * Keeps the Preferences fields in a one-row SQLite table. storePreferences replaces the row with
 * the current static values, and getPreferences copies the stored row back into them. Both run
 * under the Preferences.class lock. Booleans are stored as 1 or 0 and the host list as one
 * comma-terminated string.
 */
package com.alrelio.autowifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "AutoWifi";
 
    // Preferences table name
    private static final String TABLE_PREFERENCES = "preferences";
 
    // Preferences table column names
    private static final String KEY_ID = "id";
    private static final String KEY_KEEPON = "keepon";
    private static final String KEY_KEEPPERSISTENT = "keeppersistent";
    private static final String KEY_SCANTYPE = "type";
    private static final String KEY_SCANINTERVAL = "interval";
    private static final String KEY_SCANHOSTS = "hosts";
    private static final String KEY_NOTFIRSTTIME = "notfirst";
    
 
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here sets the indexes getPreferences reads: id 0, keepon 1,
        // keeppersistent 2, type 3, interval 4, hosts 5, notfirst 6.
        String CREATE_PREFERENCES_TABLE = "CREATE TABLE " + TABLE_PREFERENCES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_KEEPON + " INTEGER,"
                + KEY_KEEPPERSISTENT + " INTEGER," + KEY_SCANTYPE + " INTEGER," + KEY_SCANINTERVAL + " INTEGER," + KEY_SCANHOSTS + " TEXT,"
                + KEY_NOTFIRSTTIME + " INTEGER" + ")";
        db.execSQL(CREATE_PREFERENCES_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREFERENCES);
 
        // Create tables again
        onCreate(db);
    }
    
    void storePreferences() {
    	synchronized (Preferences.class) {
	    	SQLiteDatabase db = this.getWritableDatabase();
 
	        ContentValues values = new ContentValues();
        
	        // Deleting first leaves just the row of this save, since getPreferences reads every
	        // row and ends with the last one.
	        db.delete(TABLE_PREFERENCES, null, null);
        
	        if (Preferences.xKeepOn) {
	        	values.put(KEY_KEEPON, 1);
	        }
	        else {
	        	values.put(KEY_KEEPON, 0);
	        }
        
	        if (Preferences.xKeepPersistent) {
	        	values.put(KEY_KEEPPERSISTENT, 1);
	        }
	        else {
	        	values.put(KEY_KEEPPERSISTENT, 0);
	        }
        
	        values.put(KEY_SCANTYPE, Preferences.xScanType);
	        values.put(KEY_SCANINTERVAL, Preferences.xInterval);
	        // Hosts go in as one string with a comma after each name, for example Home,Work, for
	        // two names.
	        values.put(KEY_SCANHOSTS, Preferences.GetAllHosts());
        
	        if (Preferences.xNotFirstTime) {
	        	values.put(KEY_NOTFIRSTTIME, 1);
	        }
	        else {
	        	values.put(KEY_NOTFIRSTTIME, 0);
	        }
 
	        // Inserting Row
	        db.insert(TABLE_PREFERENCES, null, values);
	        db.close(); // Closing database connection
    	}
    }
    
    /**
     * Resets the static fields with Preferences.Clear, then loads each row in turn, so with
     * several rows the last one wins. On an empty table, as on first run, the fields Clear resets
     * keep their reset values, such as interval 0. The others keep what they held, so
     * xNotFirstTime stays false and MainActivity opens FirstTime.
     */
    public void getPreferences() {
    	// Loads and stores take turns on one lock, so neither meets the other's half-reset fields.
    	synchronized (Preferences.class) {
	    	Preferences.Clear();
    	
	        String selectQuery = "SELECT  * FROM " + TABLE_PREFERENCES;
 
	        SQLiteDatabase db = this.getWritableDatabase();
	        Cursor cursor = db.rawQuery(selectQuery, null);
 	
	        // looping through all rows and loading them into Preferences
	        if (cursor.moveToFirst()) {
	            do {            	
	            	// Values come back as strings and are parsed; 1 means true and any other
	            	// number means false.
	            	int keepon = Integer.parseInt(cursor.getString(1));
	            	if (keepon == 1) {
	            		Preferences.xKeepOn = true;
	            	}
	            	else {
	            		Preferences.xKeepOn = false;
	            	}
            	
	            	int keeppers = Integer.parseInt(cursor.getString(2));
	            	if (keeppers == 1) {
	            		Preferences.xKeepPersistent = true;
	            	}
	            	else {
	            		Preferences.xKeepPersistent = false;
	            	}
            	
	            	Preferences.xScanType = Integer.parseInt(cursor.getString(3));   
	            	Preferences.xInterval = Integer.parseInt(cursor.getString(4));   
            	
	            	String hosts = cursor.getString(5);
	            	// ReceiveHosts splits the stored string back into xHosts.
	            	Preferences.ReceiveHosts(hosts);
            	
	            	int notfirsttime = Integer.parseInt(cursor.getString(6));
	            	if (notfirsttime == 1) {
	            		Preferences.xNotFirstTime = true;
	            	}
	            	else {
	            		Preferences.xNotFirstTime = false;
	            	}
            	
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        db.close(); // Closing database connection
    	}
    } 
}
