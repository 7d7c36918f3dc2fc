/*
 * Shows a settings screen whose four spinners and three checkboxes read and write integer values
 * in the private "Mahjong" shared-preferences file. onCreate first sets each widget from the
 * stored value, with a fallback for missing or unknown values, and only then attaches a listener
 * that writes the new value back with a synchronous commit. Spinner positions are zero-based,
 * while tileset and tileshape are stored one-based, so those listeners convert between the two.
 * Changing the language also updates the locale and relaunches this activity, so the screen is
 * rebuilt in the new language.
 */
package com.priveno.topflightmahjong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

/**
 * Holds no fields; every setting lives in the preferences file, so each onCreate rebuilds the
 * whole screen from it.
 */
public class Settings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-bar request has to come before setContentView, which is why the window is set
		// up before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.activity_settings);
		
        // Each listener below opens the "Mahjong" file again by name instead of capturing this
        // local, and both refer to the same store.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
		
		// create tileset spinner
		Spinner spinner = findViewById(R.id.tileset);
		// Stored ids are one-based, so 1 selects position 0 and 2 selects position 1; a missing
		// key or any other number falls back to position 0.
		int tileset = pref.getInt("tileset",1); // default to tileset 1
		switch (tileset) {
	        case 1:
				spinner.setSelection(0);
				break;
	        case 2:
				spinner.setSelection(1);
				break;
	        default:
				spinner.setSelection(0);
	    }
		// The listener writes position plus one, so position 1 stores 2; any position past 1
		// stores 1, matching the read fallback.
		spinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	SharedPreferences pref = getApplicationContext().getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = pref.edit();
			    	switch (position) {
				        case 0:
				        	editor.putInt("tileset",1);
				            break;
				        case 1:
				        	editor.putInt("tileset",2);
				            break;
				        default:
				        	editor.putInt("tileset",1);
				    }
			    	editor.commit();
			    }
		    }
		);

		// create tileshape spinner
		spinner = findViewById(R.id.tileshape);
		// A missing or unknown value falls back to 3, which is shown at position 2; a stored 1,
		// for example, selects position 0.
		int tileshape = pref.getInt("tileshape",3); // default to tileshape 3
		switch (tileshape) {
	        case 1:
				spinner.setSelection(0);
				break;
	        case 2:
				spinner.setSelection(1);
				break;
	        case 3:
				spinner.setSelection(2);
				break;
	        default:
				spinner.setSelection(2);
	    }
		spinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	SharedPreferences pref = getApplicationContext().getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = pref.edit();
			    	// Positions 0 to 2 become stored ids 1 to 3, and any later position is saved
			    	// as 3, the same fallback used when reading.
			    	switch (position) {
				        case 0:
				        	editor.putInt("tileshape",1);
				            break;
				        case 1:
				        	editor.putInt("tileshape",2);
				            break;
				        case 2:
				        	editor.putInt("tileshape",3);
				            break;
				        default:
				        	editor.putInt("tileshape",3);
				    }
			    	editor.commit();
			    }
		    }
		);
		
		// create language spinner
		spinner = findViewById(R.id.language);
		// Language ids equal spinner positions 0 through 3, and 0 is both the default and the
		// fallback for out-of-range ids.
		int language = pref.getInt("language",0); // default to language 0
		switch (language) {
	        case 1:
				spinner.setSelection(1);
				break;
	        case 2:
				spinner.setSelection(2);
				break;
	        case 3:
				spinner.setSelection(3);
				break;
	        default:
				spinner.setSelection(0);
	    }
		spinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	SharedPreferences pref = getApplicationContext().getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = pref.edit();
			    	String language = "";
			    	// The previous id is read before the new one is committed so that the two can
			    	// be compared below.
			    	int OldLanguageId = pref.getInt("language",0); // default to language 0
			    	switch (position) {
				        case 1:
				        	editor.putInt("language",1);
				        	language = "en";
				            break;
				        case 2:
				        	editor.putInt("language",2);
				        	language = "fr";
				            break;
				        case 3:
				        	editor.putInt("language",3);
				        	language = "es";
				            break;
				        default:
				        	editor.putInt("language",0);
				        	language = "";
				    }
			    	// commit writes synchronously, so the relaunched activity's onCreate already
			    	// reads the new language id.
			    	editor.commit();
			    	// Because ids equal positions, this compares the old id with the new one:
			    	// choosing the language already stored leaves the activity in place, while a
			    	// different choice updates the locale and restarts it.
			    	if (OldLanguageId != position) {
			    		Functions.setLocale(language,getApplicationContext());
			    		// refresh Settings activity so language changes take effect
			        	Intent refresh = new Intent(getApplicationContext(), Settings.class);
			        	startActivity(refresh);
			        	// Finishing the old instance keeps Back from returning to the screen in
			        	// the previous language.
			        	finish();
			    	}
			    }
		    }
		);
		
		// create tilecolour spinner
		spinner = findViewById(R.id.tilecolour);
		// Colour ids equal positions 0 and 1; missing or other values select position 0, and the
		// listener writes any position past 1 as 0.
		int tilecolour = pref.getInt("tilecolour",0); // default to tilecolour 0
		switch (tilecolour) {
	        case 0:
				spinner.setSelection(0);
				break;
	        case 1:
				spinner.setSelection(1);
				break;
	        default:
				spinner.setSelection(0);
	    }
		spinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	SharedPreferences pref = getApplicationContext().getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = pref.edit();
			    	switch (position) {
				        case 0:
				        	editor.putInt("tilecolour",0);
				            break;
				        case 1:
				        	editor.putInt("tilecolour",1);
				            break;
				        default:
				        	editor.putInt("tilecolour",0);
				    }
			    	editor.commit();
			    }
		    }
		);

		
		// got two states: (0)unchecked, (1)checked
		// get the preference showMahjongButtons = 0 (false) / 1 (true)
		CheckBox chk = findViewById(R.id.chkShowMahjongButtons);
		// Unlike the other two checkboxes, any stored value other than 0 or 1 shows this box
		// checked, while a missing key shows it unchecked.
		int showMahjongButtons = pref.getInt("showMahjongButtons",0);// default to false
		switch (showMahjongButtons) {
	        case 0:
	        	chk.setChecked(false);
				break;
	        case 1:
	        	chk.setChecked(true);
				break;
	        default:
	        	chk.setChecked(true);
	    }
		chk.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        // save user touches preferences
			    	SharedPreferences pref = getApplicationContext().getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = pref.edit();
			    	// Saving turns the boolean into 1 or 0, so only those two values are ever
			    	// written, whatever value was read.
			    	if (isChecked) {
			    		editor.putInt("showMahjongButtons",1);
			    	} else {
			    		editor.putInt("showMahjongButtons",0);
			    	}
			    	editor.commit();
			    }
		    }
		);
		
		// got two states: (0)unchecked, (1)checked
		// get the preference TouchscreenCursorMode = 0 (false) / 1 (true)
		chk = findViewById(R.id.chkTouchscreenCursorMode);
		// A missing key or any value other than 1 leaves the box unchecked.
		int TouchscreenCursorMode = pref.getInt("TouchscreenCursorMode",0);// default to false
		switch (TouchscreenCursorMode) {
			case 0:
				chk.setChecked(false);
				break;
			case 1:
				chk.setChecked(true);
				break;
			default:
				chk.setChecked(false);
		}
		chk.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// save user touches preferences
					SharedPreferences pref = getApplicationContext().getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					if (isChecked) {
						editor.putInt("TouchscreenCursorMode",1);
					} else {
						editor.putInt("TouchscreenCursorMode",0);
					}
					// Each change is committed at once, so the stored mode matches the box even if
					// the activity is destroyed right after.
					editor.commit();
				}
			}
		);

		// got two states: (0)unchecked, (1)checked
		// get the preference showLabels = 0 (false) / 1 (true)
		chk = findViewById(R.id.chkShowLabels);
		// Any value other than 0 or 1 shows the box unchecked, even though a missing key defaults
		// to checked.
		int showLabels = pref.getInt("showLabels",1);// default to true, as Mahjong reads it
		switch (showLabels) {
			case 0:
				chk.setChecked(false);
				break;
			case 1:
				chk.setChecked(true);
				break;
			default:
				chk.setChecked(false);
		}
		chk.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// save user touches preferences
					SharedPreferences pref = getApplicationContext().getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					if (isChecked) {
						editor.putInt("showLabels",1);
					} else {
						editor.putInt("showLabels",0);
					}
					editor.commit();
				}
			}
		);
}
}
