/*
 * Shows one mahjong layout at a time as a preview with its win, loss and best-time record, and
 * starts either a game or the pattern editor from it. The shared Data.PatternIndex picks the
 * layout: 0 and up index Data.Patterns, and negative values index Data.CustomPatterns, with -1 as
 * custom 0. Next and previous steps change that index, then DisplayPattern rewrites the label and
 * rebuilds the preview through CreatePattern. Both do nothing until the board view has a size, so
 * the layout listener and lifecycle calls retry them. Choosing the pattern fills
 * Application.CurrentGame and hands over to the Mahjong activity.
 */
package com.priveno.topflightmahjong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class NewGame extends Activity {

    /**
     * Set in onCreate and used to read the "Mahjong" preferences and to build tile images.
     */
    Context context = null;

    /**
     * Left/O and Right/P step through layouts, and Centre/Space starts the game; every key is
     * still passed to super, so default handling such as Back keeps working.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_O:
                PreviousPattern();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_P:
                NextPattern();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
                PatternClicked();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }


	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);    		
        setContentView(R.layout.activity_new_game);

        MahjongBoardView ll = findViewById(R.id.llPattern);
        ViewTreeObserver obs = ll.getViewTreeObserver();    
        // The board has no size until the first layout, so the record and preview are shown here
        // once it does.
        // This fires on every layout pass and rebuilds the preview each time.
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                MahjongBoardView ll = findViewById(R.id.llPattern);
                int width = ll.getWidth();
                int height = ll.getHeight();
                    if (width > 0 && height > 0) {
                    DisplayPattern();
                }
            }
        });
	}

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs again when this screen returns from the editor or a game. Before the first layout
        // the board is zero-sized and both calls do nothing, so the layout listener does the first
        // draw.
        CreatePattern(Data.PatternIndex);
        DisplayPattern();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CreatePattern(Data.PatternIndex);
        DisplayPattern();

    }

    public void DisplayPattern()
	{
        MahjongBoardView ll = findViewById(R.id.llPattern);
        int width = ll.getWidth();
        int height = ll.getHeight();


        // Guards against a board with no size, which happens before the first layout pass.
        if (width > 0 && height > 0) {

            TextView tvNewGameLabel= findViewById(R.id.tvNewGameLabel);
            String msg = "";

            // The record arrays are indexed only by built-in pattern index, so custom patterns
            // show a fixed label and keep no record here.
            if (Data.PatternIndex >= 0) {
                // Example: 3 wins gives "3" plus a non-breaking space plus the wins text, so the
                // number never wraps away from its word; exactly one win uses its own singular
                // string.
                if (Data.Wins[Data.PatternIndex] > 1) {
                    msg = Data.Wins[Data.PatternIndex] + "\u00a0" + getString(R.string.wins);
                } else if (Data.Wins[Data.PatternIndex] == 1) {
                    msg = getString(R.string.one_win);
                } else {
                    msg = "0" + "\u00a0" + getString(R.string.wins);
                }

                if (Data.Losses[Data.PatternIndex] > 1) {
                    msg = msg + ", " + Data.Losses[Data.PatternIndex] + "\u00a0" + getString(R.string.Losses);
                } else if (Data.Losses[Data.PatternIndex] == 1) {
                    msg = msg + getString(R.string.one_loss);
                } else {
                    msg = msg + ", 0" + "\u00a0" + getString(R.string.Losses);
                }

                // A best time of 0 means the layout has never been completed.
                if (Data.BestTimes[Data.PatternIndex] > 0)
                {
                    msg += ", " +  getString(R.string.best_time) + ":" + "\u00a0" + Functions.FormatTime(Data.BestTimes[Data.PatternIndex]);
                } else {
                    msg += ", " +  getString(R.string.best_time) + ":" + "\u00a0" + getString(R.string.never_completed);
                }
            }else{
                msg = "Custom pattern";
            }
            tvNewGameLabel.setText(msg);

            // Rebuilds the preview board for the index just shown in the label.
            CreatePattern(Data.PatternIndex);
        }

	}

    /**
     * Returns null while the board has no size. Otherwise it builds a display-only Game with
     * labels off, chooses a tile shape, loads the layout, sizes the tile images to the board and
     * gives the game to the view.
     */
    public Game CreatePattern(int PatternId) {

        MahjongBoardView ll = findViewById(R.id.llPattern);
        int width = ll.getWidth();
        int height = ll.getHeight();

        Game game = null;
        if (width > 0 && height > 0) {

            game = new Game();

            game.ShowLabels = false;


            //now set the tile shape
            //If tile shape is 'Screen Shape' then set it now

            SharedPreferences settings = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE);

            // Preference "tileshape" defaults to 3. A value of 1 gives ratio 1 and 2 gives 1.4; 3
            // or any other value follows the board, so a 400x700 portrait board gets 1.4 and a
            // landscape board gets 1.
            switch (settings.getInt("tileshape", 3)){
                case 1:
                    game.TileHeightRatio = 1;
                    break;
                case 2:
                    game.TileHeightRatio = 1.4;
                    break;
                case 3:
                    //must be screen shape
                    if (width < height) {
                        game.TileHeightRatio = 1.4;
                    } else {
                        game.TileHeightRatio = 1;
                    }
                    break;
                default:
                    if (width < height) {
                        game.TileHeightRatio = 1.4;
                    } else {
                        game.TileHeightRatio = 1;
                    }
            }

            if (PatternId >= 0) {
                game.CreateTileSet(Data.Patterns[PatternId], 1);
            } else { //custom pattern
                // Maps the negative id to a list index: -1 gives 0 and -2 gives 1.
                game.CreateTileSet(Data.CustomPatterns.get((-1 - PatternId)), 1);
            }

            Interface.CreateTileImages(context, width, height, Color.parseColor("#ffffe8"),
                    Color.parseColor("#bbbbbb"),
                    Color.parseColor("#c0a0a0"),
                    Color.parseColor("#ff0000"), //red
                    game);

            // The view draws whatever Game is in GameBoard, and invalidate asks for the redraw.
            ll.GameBoard = game;
            ll.invalidate();

        }

        return game;
    }

    public void PatternClicked(View view) {
        PatternClicked();
    }

    public void PatternClicked()
    {
        //create the new game.  However if all the tiles are inaccessible then the game is unplayable from the start
        //if this happens then recreate the tile set until this situation isn't present
        Application.CurrentGame = new Game();
        Application.CurrentGame.PatternIndex = Data.PatternIndex;

        int PatternHasNoMatch = 1;

        // Each pass rebuilds the tile set on the same Game, and only a GetClickable result of 0
        // ends the loop; each attempt's value is logged.
        while (PatternHasNoMatch != 0) {


            if (Data.PatternIndex>= 0) {
                Application.CurrentGame.CreateTileSet(Data.Patterns[Data.PatternIndex], 0);
            } else {

                //because custom patterns is being used the -1 becomes the index 0
                Application.CurrentGame.CreateTileSet(Data.CustomPatterns.get(-1 - Data.PatternIndex), 0);
            }

            PatternHasNoMatch = Application.CurrentGame.GetClickable();
            Log.e("Mahjong", String.format("PatternHasNoMatch:%d", PatternHasNoMatch));

        }


        // finish removes this screen, so leaving the game does not come back to the chooser.
        Intent intent = new Intent(NewGame.this, Mahjong.class);
        startActivity(intent);
        finish();

    }

    /**
     * Clearing the stash makes the editor load the chosen pattern instead of restoring a session
     * its own onPause left behind.
     */
    public void EditPattern(View view) {

        Application.GameBeingEdited = null; //just make sure we start from the beginning
        Application.GameBeingEditedPatternId = 0;

        //pass the pattern used to edit
        Intent intent = new Intent(NewGame.this, PatternEditor.class);

        //built-in patterns are passed shifted up by one so that 0 means no pattern
        if (Data.PatternIndex >= 0) {
            intent.putExtra("PatternId", Data.PatternIndex + 1);
        }
        else {
            // Custom ids pass unchanged; the editor maps -1 back to custom 0.
            intent.putExtra("PatternId", Data.PatternIndex);
        }

        // This screen is not finished, so returning lands here and onResume redraws using the
        // Data.PatternIndex that the editor's Save may have set.
        startActivity(intent);

    }

    public void NextPattern(View view) {
        NextPattern();
    }

    /**
     * The index cycles through built-ins, then customs, then back to the start. With 5 built-ins
     * and 2 customs the order is 0..4, -2, -1, 0; with no customs it wraps from 4 to 0.
     */
    public void NextPattern(){
        Data.PatternIndex++;
        if (Data.PatternIndex >= Data.Patterns.length){
            if (Data.CustomPatterns.size() > 0) {
                Data.PatternIndex = 0 - Data.CustomPatterns.size();
            } else {
                Data.PatternIndex = 0;
            }
        }

        DisplayPattern();

    }

    public void PreviousPattern(View view) {
        PreviousPattern();
    }

    /**
     * Reverses NextPattern's cycle. With 2 customs: 0 goes to -1, then -2, and then -3 is past the
     * customs, so it wraps to the last built-in. With no customs, 0 goes straight to the last
     * built-in.
     */
    public void PreviousPattern(){
        Data.PatternIndex--;

        if (Data.PatternIndex < 0){
            if ((0 - Data.PatternIndex) > Data.CustomPatterns.size()) { //is the index (Abs) greater than the first custom pattern?
                Data.PatternIndex = Data.Patterns.length - 1; //one minus because it's zero based
            }
        }

        DisplayPattern();
    }

}
