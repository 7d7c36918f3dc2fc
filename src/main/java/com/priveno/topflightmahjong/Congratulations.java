/*
 * Shows an end-of-game summary: it reads a message, win and loss counts, the current time and the
 * best time from the launching intent's extras, fills the text views and loads a banner ad if the
 * layout has one. Its two button handlers either open NewGame and close this screen, or only close
 * it.
 */
package com.priveno.topflightmahjong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Congratulations extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    
        // Set up the view 
	    setContentView(R.layout.congratulations_dialog2);
	    
	    // Get details passed in from previous activity
        String Msg = "";
	    // -1 marks a missing value; getInt also falls back to -1 when a key is absent, and such
	    // values are shown as a dash or --:--.
	    int Wins = -1;
	    int Losses = -1;
	    int Seconds = -1;
	    int BestTime = -1;
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	Msg = extras.getString("Msg");	  
	    	Wins = extras.getInt("Wins",-1);  
	    	Losses = extras.getInt("Losses",-1);  
	    	Seconds = extras.getInt("Seconds",-1);  
	    	BestTime = extras.getInt("BestTime",-1);        	
        }
	    
	    	    
	    TextView tvResult = findViewById(R.id.tvResult);
	    TextView tvWins = findViewById(R.id.tvWins);
	    TextView tvLosses = findViewById(R.id.tvLosses);
	    TextView tvCurrentTime = findViewById(R.id.tvCurrentTime);
	    TextView tvBestTime = findViewById(R.id.tvBestTime);
	    
	    tvResult.setText(Msg);
	    if (Wins != -1) { 
	    	tvWins.setText(String.format("%d", Wins)); 
	    } else {
	    	tvWins.setText("-"); 
	    }
	    if (Losses != -1) { 
	    	tvLosses.setText(String.format("%d", Losses)); 
	    } else {
	    	tvLosses.setText("-"); 
	    }
	    if (Seconds == -1) { tvCurrentTime.setText("--:--"); } else { tvCurrentTime.setText(Functions.FormatTime(Seconds)); }
	    if (BestTime == -1) { tvBestTime.setText("--:--"); } else { tvBestTime.setText(Functions.FormatTime(BestTime)); }
        	    
		AdView mAdView = findViewById(R.id.adInterGameView);
		// The ad view is optional in the layout; without it no ad request is made.
		if (mAdView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		
    }
	
	public void NewGame(View view) {
		// Show the NewGame activity
		Intent intent = new Intent(getApplicationContext(), NewGame.class);
        startActivity(intent);
        // Finishing here removes this screen, so leaving NewGame does not come back to it.
        finish();
	}

	public void MainMenu(View view) {
		// Only closes this screen, returning to the activity that started it.
		finish();
	}
	
}
