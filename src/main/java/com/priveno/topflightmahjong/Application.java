/*
 * Keeps app-wide state in static fields, including the current game and the game being edited. On
 * startup and on each configuration change, it reads the stored language preference and passes the
 * matching code to Functions.setLocale. onCreate also records the instance for getInstance and
 * calls Data.Init before the locale is applied.
 */
package com.priveno.topflightmahjong;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

// Holds global state such as the current game
public class Application extends android.app.Application {
	
	public static Application getInstance() {
        return singleton;
    }
	
	/**
	 * Set in onCreate, so getInstance returns null until that has run.
	 */
	private static Application singleton;
	
	public static Game CurrentGame = null;
	
	// Game being edited
	public static Game GameBeingEdited = null;
	public static int GameBeingEditedPatternId = 0;
	public static String GameBeingEditedMode = "Add";
	
    @Override
    public final void onCreate() {
        super.onCreate();
        singleton = this;
     
        Data.Init(this.getApplicationContext());
        
        // Apply the language chosen in the preferences
        SharedPreferences pref = getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
    	String language = "";
    	// Stored values 1 to 3 map to en, fr and es; 0 and any other value keep the empty default.
    	switch (pref.getInt("language", 0)) {
    	case 0:
    		language = ""; 
    		break;
    	case 1:
    		language = "en"; 
    		break;
    	case 2:
    		language = "fr"; 
    		break;
    	case 3:
    		language = "es"; 
    		break;
    	}
                        	
    	Functions.setLocale(language, this.getApplicationContext());
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Repeats the preference lookup from onCreate so the stored language is applied again
		// after every configuration change.
		SharedPreferences pref = getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
    	String language = "";
    	switch (pref.getInt("language", 0)) {
    	case 0:
    		language = ""; 
    		break;
    	case 1:
    		language = "en"; 
    		break;
    	case 2:
    		language = "fr"; 
    		break;
    	case 3:
    		language = "es"; 
    		break;
    	}
                        	
    	Functions.setLocale(language, this.getApplicationContext());
	}
    
}
