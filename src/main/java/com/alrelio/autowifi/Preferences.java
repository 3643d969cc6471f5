/*
 * Holds the app's settings in static fields shared by the activities, the receiver, the scan
 * threads and DatabaseHandler, which loads and saves them under this class's lock.
 */
package com.alrelio.autowifi;

import java.util.ArrayList;

public class Preferences {
	//public variables
	public static boolean xNotFirstTime = false;
	public static int xInterval = 10;
	public static int xScanType = 0;
	
	public static ArrayList<String> xHosts = new ArrayList<String>();
	
	public static boolean xKeepOn = false;
	public static boolean xKeepPersistent = false;
	
	//public functions
	public static String GetAllHosts() {
		// Puts a comma after every name, so Home and Work give Home,Work, and an empty list gives
		// an empty string.
		String allHosts = "";
		for (String name : xHosts) {
			allHosts = allHosts + name + ",";			
		}
		
		return allHosts;
	}
	
	public static void ReceiveHosts(String allHosts) {
		String singlehost = "";
		
		xHosts.clear();
		
		// A name is added only when its comma is reached, which is the form GetAllHosts writes;
		// "Home,Work," gives Home and Work.
		for (int x = 0; x < allHosts.length(); x++) {
			if (allHosts.charAt(x) == ',') {			
				xHosts.add(singlehost);
				
				singlehost = "";
			}
			else {
				singlehost = singlehost + allHosts.charAt(x);
			}
		}
	}
	
	public static void Clear() {
    	xInterval = 0;
    	xScanType = 0;
    	xHosts.clear();
    	
    	xKeepOn = false;
	}
}
