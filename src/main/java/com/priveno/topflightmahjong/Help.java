/*
 * Shows the help layout with no title bar, requested before setContentView as Android requires,
 * and with the force-not-fullscreen window flag cleared.
 */
package com.priveno.topflightmahjong;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

// Shows the rules and the controls
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.activity_help);
	}
}
