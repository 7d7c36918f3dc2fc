/*
 * Static holders for win, loss and best-time arrays, initially null.
 */
package com.priveno.topflightmahjong;

import java.io.Serializable;

public class SaveData implements Serializable {
	
	static int [] Wins = null;
	static int [] Losses = null;
	static int [] BestTimes = null;
	
}
