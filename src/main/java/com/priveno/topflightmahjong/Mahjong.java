/*
 * Runs one game of tile matching on a board view, taking input from touches, the D-pad or letter
 * keys, and the options menu. A touch only records coordinates, and the later click handler turns
 * them into a tile pick or, in cursor mode, a highlight move. A pick goes through TileClicked,
 * which pairs tiles whose Id divided by 4 agree, removes them, pushes them on the undo stack and
 * asks the game whether it was won or lost. Every step works on the shared Application.CurrentGame
 * and then redraws through DisplayPattern. Play time is TotalSeconds plus the time since
 * StartTime, and the saved state holds the tile set, undo stack, pattern index and time, so a
 * rotation rebuilds the game.
 */
package com.priveno.topflightmahjong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Mahjong extends Activity 
{
	long StartTime;														// The date.time in milliseconds that the game started
	
	/**
	 * Application context taken in onCreate; later preference reads go through it.
	 */
	Context context = null;
	/**
	 * Last touch point on the board view, -1 until the first touch; BoardClicked reads it because
	 * the click itself carries no coordinates.
	 */
	float LastX = -1;
	float LastY = -1;
	/**
	 * First tile of a pending pair, or null; its IsSelected flag is kept in step with this field.
	 */
	Tile SelectedTile = null;
	/**
	 * Whole seconds played before StartTime; each update adds the elapsed time rounded up.
	 */
	int TotalSeconds = 0;
	/**
	 * Saved setting: 0 picks the tile under the touch, and any other value treats the board as a 3
	 * by 3 grid of cursor moves.
	 */
	int TouchscreenCursorMode = 0;
	
	/**********************
	 *   KEY PRESSES      *
	 **********************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = true;

		// Only the first event of a press acts, so holding a key moves the highlight once instead
		// of repeating.
		if (event.getRepeatCount()==0)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					// Tracking Back lets the system report a long press to onKeyLongPress; the
					// short press is handled in onKeyUp.
					event.startTracking();
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_Q:
					MoveHighlightedTile("UP");
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_A:
					MoveHighlightedTile("DOWN");
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_O:
					MoveHighlightedTile("LEFT");
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_P:
					MoveHighlightedTile("RIGHT");
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_SPACE:
					Pressed();
					break;
				default:
					handled = super.onKeyDown(keyCode,event);
				break;
			}
		}
		else
		{
			handled = super.onKeyDown(keyCode,event);
		}
		return handled;
	}

	
	/********************
	 *  MoveHighlightedTile *
	 ********************/
	public void MoveHighlightedTile(String Direction) 
	{
		Application.CurrentGame.HighlightNextTile(Direction);
		DisplayPattern();
	}


	/********************
	 *     Pressed      *
	 ********************/
	public void Pressed()
	{
		// The highlighted tile may still be referenced after its pair was removed, so it is acted
		// on only while it is in the tile set.
		if (Application.CurrentGame.CurrentlyHighlightedTile!=null && Application.CurrentGame.TileSet.contains(Application.CurrentGame.CurrentlyHighlightedTile))
		{
			TileClicked(Application.CurrentGame.CurrentlyHighlightedTile);
		}
	}
	
	
	/*******************************
	 *  onCreateOptionsMenu        * 
	 *******************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mahjong, menu);
	    return true;
	}
	
		
	/*******************************
	 *  onOptionsItemSelected      *
	 *---------------------------- *
	 *  This is the main menu      *
	 *     found under the "..."   *
	 *******************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;
		
		switch (item.getItemId()) 
		{
			case R.id.main_menu:
				// Closing the screen leaves Application.CurrentGame set, so the main menu can
				// still resume it.
				finish();
				break;
			case R.id.undo:
				Undo();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
	    }
	    return handled;
	}


	/*******************************
	 *  onSaveInstanceState        * 
	 *******************************/
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
    	long CurrentTime = System.currentTimeMillis();
    	// Elapsed time is rounded up to whole seconds, so 2500 ms adds 3. Resetting StartTime
    	// afterwards keeps the same span from being counted again.
    	int UpdateBySeconds = (int) Math.ceil( (CurrentTime-StartTime) / 1000.0 );
    	TotalSeconds += UpdateBySeconds;
    	StartTime = CurrentTime;

		// Both stacks are stored as strings and decoded again in onCreate.
		String GameTileSetString = Game.EncodeTileStack(Application.CurrentGame.TileSet);
		String GameUndoString = Game.EncodeTileStack(Application.CurrentGame.UndoList);
		
    	savedInstanceState.putInt("TotalSeconds",TotalSeconds);
        savedInstanceState.putInt("PatternIndex", Application.CurrentGame.PatternIndex);
        savedInstanceState.putString("GameTileSetString", GameTileSetString);
        savedInstanceState.putString("GameUndoString", GameUndoString);
        super.onSaveInstanceState(savedInstanceState);
	}


    /*******************************
	 *  onCreate()                 * 
	 *******************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.activity_mahjong);
		context = getApplicationContext();


		// The same "Mahjong" file holds every setting read here.
		SharedPreferences pref = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
		TouchscreenCursorMode = pref.getInt("TouchscreenCursorMode", 0);
		

		int showMahjongButtons = pref.getInt("showMahjongButtons",0);
		
		if (showMahjongButtons==0)
		{
			LinearLayout llMahjongButtons = findViewById(R.id.llMahjongButtons);
			llMahjongButtons.setVisibility(View.GONE);
		}


		/******************************************
		 * RECOVER THE PREVIOUS STATE OF THE GAME *
		 ******************************************/
		if (savedInstanceState != null)
		{
			String GameTileSetString = savedInstanceState.getString("GameTileSetString");
			String GameUndoString = savedInstanceState.getString("GameUndoString");
			int PatternIndex = savedInstanceState.getInt("PatternIndex");
	        // A new Game is filled from the saved strings and replaces Application.CurrentGame, so
	        // a rotation does not depend on that static surviving.
	        Game RestoredGame = new Game();
	        RestoredGame.PatternIndex = PatternIndex;
	        RestoredGame.TileSet = Game.DecodeTileStack(GameTileSetString);
	        // Decoded tiles get their link counts rebuilt by adding each tile to the counts once.
	        for (int index=0;index<RestoredGame.TileSet.size();index++)
	        {
				RestoredGame.UpdateLinkedTileCounts(RestoredGame.TileSet.get(index),1);
	        }
	        RestoredGame.UndoList = Game.DecodeTileStack(GameUndoString);
	        Application.CurrentGame = RestoredGame;
		}
		
		// Reached when no game was restored and none was started elsewhere; the screen closes
		// instead of drawing an empty board.
		if (Application.CurrentGame==null)
		{
			Toast.makeText(getApplicationContext(), "There is no Game currently in progress", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// A missing setting defaults to 1, so labels are shown.
		int ShowLabels = pref.getInt("showLabels", 1);
		if (ShowLabels==0)
		{
			Application.CurrentGame.ShowLabels = false;
		}
		else
		{
			Application.CurrentGame.ShowLabels = true;
		}
		

		
		/****************************************************************
		 * GRAB THE TOUCH COORDINATES FROM THE ONTOUCHLISTENER.
		 * USE THESE LATER TO GET THE BOARDCLICKED FROM THE ONCLICK.
		 ***************************************************************/
		MahjongBoardView boardView = findViewById(R.id.llBoard);
		boardView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				LastX = event.getX();
				LastY = event.getY();
				// Returning false lets the view go on to handle the touch, so its click still
				// fires and BoardClicked reads the stored point.
				return false;
			}
		});
 
		
		/****************************************************************
		 * GET SCREEN HEIGHT/WIDTH INFORMATION FROM
		 * THE BOARDVIEW LINEARLAYOUT WHEN IT IS
		 * DRAWN IN THE VIEW.
		 ***************************************************************/
		ViewTreeObserver obs = boardView.getViewTreeObserver();
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
			@Override
			public void onGlobalLayout() 
			{
				MahjongBoardView boardView = findViewById(R.id.llBoard);
				int width  = boardView.getWidth(); 
				int height = boardView.getHeight(); 

				// The listener runs on every layout pass; passes before the view has a size are
				// skipped, as the tile images need real dimensions.
				if (width>0 && height>0)
				{
			    	SharedPreferences pref = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
					int TileShape = pref.getInt("tileshape", 3);
					// Shapes 1 and 2 fix the ratio at 1.0 and 1.4; shape 3 and any unknown value
					// pick by orientation, so a 720 by 1280 board gets 1.4 and a 1280 by 720 one
					// gets 1.0.
					switch (TileShape)
					{
					case 1: Application.CurrentGame.TileHeightRatio=1.0; break;
					case 2: Application.CurrentGame.TileHeightRatio=1.4; break;
					default: 
					case 3: if (width<height) { Application.CurrentGame.TileHeightRatio=1.4; } else { Application.CurrentGame.TileHeightRatio=1.0;  }; break;
					}
					int TileBackgroundColor   = Color.parseColor("#ffffe8");
					int TileBorderColor       = Color.parseColor("#bbbbbb");
					int TileHighlightColor    = Color.parseColor("#ff0000");
			    	// Tile images are rebuilt for the current size, then the clickable tiles are
			    	// worked out again before the redraw.
			    	Interface.CreateTileImages(context, width, height, TileBackgroundColor, TileBorderColor, Color.parseColor("#c0a0a0"), TileHighlightColor, Application.CurrentGame);
			    	Application.CurrentGame.GetClickable();
					DisplayPattern();
				}
			}
		});


		/*******************************************************************
		 * Restore the time already played and restart the clock, so that
		 * rotating the phone in the middle of a game keeps the total game
		 * time correct.
		 *******************************************************************/
		if (savedInstanceState!=null)
		{
			TotalSeconds = savedInstanceState.getInt("TotalSeconds");
		}
		else
		{
	    	TotalSeconds = 0;
		}
    	// The clock restarts at creation, so time from before a rotation comes only from the saved
    	// TotalSeconds.
    	StartTime = System.currentTimeMillis();
	}


	/****************
	 * BoardClicked *
	 **************** 
	 * When the board is clicked, either pick the tile under the touch point,
	 * or in cursor mode move the highlight (or press the highlighted tile)
	 * depending on which third of the board was touched.
	 * 
	 */
	public void BoardClicked(View view) 
	{
		if (TouchscreenCursorMode == 0)
		{
			
			// Looks up with argument 1 first and falls back to argument 2 only when nothing was
			// found; a touch that hits no tile does nothing.
			Tile ClickedTile = Interface.GetClickedTile(Application.CurrentGame,LastX, LastY, 1);
			if (ClickedTile==null)
			{
				ClickedTile = Interface.GetClickedTile(Application.CurrentGame,LastX, LastY, 2);
			}
			if (ClickedTile!=null)
			{
				TileClicked(ClickedTile);
			}
		}
		else
		{
			MahjongBoardView boardView = findViewById(R.id.llBoard);
			float llWidth  = boardView.getWidth();
			float llHeight = boardView.getHeight();

			int Left   = 0;
			int Right  = 0;
			int Up     = 0;
			int Down   = 0;
			// Each third is tested on its own, so a corner gives two moves. On a 900 by 1500 board
			// a touch at (100, 1400) moves down, then left, and one at (450, 750) is in no edge
			// third and presses the highlighted tile.
			if (LastX < llWidth / 3) Left   = 1;
			if (LastX > llWidth / 3 * 2) Right  = 1;
			if (LastY < llHeight / 3) Up     = 1;
			if (LastY > llHeight / 3 * 2) Down   = 1;
			if (Down==1) MoveHighlightedTile("DOWN");
			if (Up==1) MoveHighlightedTile("UP");
			if (Left==1) MoveHighlightedTile("LEFT");
			if (Right==1) MoveHighlightedTile("RIGHT");
			if (Left==0 && Right==0 && Up==0 && Down==0) Pressed();
			DisplayPattern();
		}
	}

	
	/***************
	 * TileClicked *
	 ***************
	 * One of the clickable tiles was clicked on. If it was the first tile 
	 * clicked then set it as the selected tile, else check to see if it makes 
	 * a match.
	 * 
	 */
	public void TileClicked(Tile NewTile) 
	{
		int z = NewTile.Z;
		int y = NewTile.Y;
		int x = NewTile.X;
		Game game = Application.CurrentGame;

		// Only tiles whose MatchType is 0 respond; any other tile is ignored without a redraw.
		if (NewTile.MatchType==0)
		{
			if (SelectedTile!=null)
			{
				int z1 = SelectedTile.Z;
				int y1 = SelectedTile.Y;
				int x1 = SelectedTile.X;
				// Tiles are compared by position, not by reference.
				if (z==z1 && y==y1 && x==x1)
				{
					// If clicked the currently selected tile, then cancel that selection
					SelectedTile.IsSelected = false;
					SelectedTile = null;
				}
				else
				{
					// If there is a currently selected tile, see if the clicked tile makes a match.
					// If it does, then delete both of the matching tiles, otherwise highlight 
					// the tile which has been clicked and lose the selection from the previous one.
					if (NewTile.Id / 4 == SelectedTile.Id / 4)
					{
						// A match has been made
						SelectedTile.IsSelected = false;
						// Link counts are lowered while both tiles are still in the set, and the
						// group count drops by the two tiles removed.
						game.UpdateLinkedTileCounts(SelectedTile, -1);
						game.UpdateLinkedTileCounts(NewTile, -1);
						game.Counts[NewTile.Id / 4] = game.Counts[NewTile.Id / 4] - 2;
						game.TileSet.remove(NewTile);
						game.TileSet.remove(SelectedTile);
						// The pair is pushed together so Undo can pop two tiles; SelectedTile goes
						// on top and comes back first.
						game.UndoList.push(NewTile);
						game.UndoList.push(SelectedTile);
						SelectedTile = null;
						// GetClickable recomputes which tiles can be picked and reports the game
						// state; 1 ends as a win, 2 as a loss, and other values keep play going.
						int Result = game.GetClickable();
						switch (Result)
						{
						case 1: // The user has won the game
							long CurrentTime = System.currentTimeMillis();
					    	// StartTime is not reset here because the screen finishes straight
					    	// after.
					    	int UpdateBySeconds = (int) Math.ceil( (CurrentTime-StartTime) / 1000.0 );
					    	TotalSeconds += UpdateBySeconds;
							String Msg = getResources().getString(R.string.You_Win);
							Intent intent = new Intent(getApplicationContext(), Congratulations.class);
							intent.putExtra("Msg", Msg);
					        // Statistics are kept only for a non-negative pattern index; otherwise
					        // the result screen gets just the message.
					        if (game.PatternIndex >= 0)
					        {
					        	// A stored best below zero counts as unset and is always replaced;
					        	// otherwise a best of 300 is replaced by 250 but not by 320.
					        	if (TotalSeconds < Data.BestTimes[game.PatternIndex] || Data.BestTimes[game.PatternIndex]<0) Data.BestTimes[game.PatternIndex] = TotalSeconds;
					        	Data.Wins[game.PatternIndex] += 1;
					        	Data.SaveStats(getApplicationContext());
				   	         	intent.putExtra("Wins",Data.Wins[game.PatternIndex]);
				   	         	intent.putExtra("Losses",Data.Losses[game.PatternIndex]);
				   	         	intent.putExtra("Seconds",TotalSeconds);
				   	         	intent.putExtra("BestTime",Data.BestTimes[game.PatternIndex]);
					        }
					        startActivity(intent);
							// Clearing the shared game before finishing stops the main menu from
							// offering to resume a finished game.
							Application.CurrentGame = null;
							finish();
							break;
						case 2: // The user has lost the game
							String Msg2 = getResources().getString(R.string.You_Lose);
							Intent intent2 = new Intent(getApplicationContext(), Congratulations.class);
							intent2.putExtra("Msg", Msg2);
					        if (game.PatternIndex >= 0)
					        {
					        	Data.Losses[game.PatternIndex] += 1;
					        	Data.SaveStats(getApplicationContext());
					        	intent2.putExtra("Wins",Data.Wins[game.PatternIndex]);
					        	intent2.putExtra("Losses",Data.Losses[game.PatternIndex]);
					        	intent2.putExtra("BestTime",Data.BestTimes[game.PatternIndex]);
					        }
					        startActivity(intent2);
							Application.CurrentGame = null;
							finish();
							break;
						}
					} 
					else 
					{
						// No match has been made, so highlight the tile which has just been clicked
						SelectedTile.IsSelected = false;
						NewTile.IsSelected = true;
						SelectedTile = NewTile;
					}
				}
			} 
			else 
			{
				// Nothing currently selected, so highlight this tile
				SelectedTile = NewTile;
				NewTile.IsSelected = true;
			}
			DisplayPattern();
		}
	}

	
	/***********************
	 * DisplayPattern      *
	 ***********************
	 * Redraw the board for the current game
	 */
	public void DisplayPattern() 
	{
		if (Application.CurrentGame != null)
		{
	    	SharedPreferences pref = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
			// The tileset setting is read on every redraw, so a changed setting shows on the next
			// move.
			Application.CurrentGame.TilesetImagesId = pref.getInt("tileset", 1);
			MahjongBoardView boardView = findViewById(R.id.llBoard);
			int width  = boardView.getWidth(); 
			int height = boardView.getHeight(); 
			// Before the first layout the view has no size, and the global layout listener does
			// the drawing instead.
			if (width > 0 && height > 0) 
			{
				boardView.GameBoard = Application.CurrentGame;
				boardView.invalidate();
			}
		}
	}

	
	/************
	 * NewGame  *
	 ************/
	public void NewGame(View v)
	{
		NewGame();
	}
	
	public void NewGame()
	{
		Intent intent = new Intent(getApplicationContext(), NewGame.class);
        startActivity(intent);
        // Finishing here means leaving the New Game screen does not return to this board.
        finish();
	}
	
	
	/***********
	 * Exit    *
	 ***********/
	public void Exit(View v)
	{
		finish();
	}


	/***********
	 * Undo    *
	 ***********/
	public void Undo(View v)
	{
		Undo();
	}
	public void Undo()
	{
		Game game = Application.CurrentGame;
		// Nothing happens when there is no game or nothing to undo.
		if (game!=null && game.UndoList.isEmpty()==false) 
		{
			// The top two entries are the pair from one match, pushed together in TileClicked.
			Tile Tile1 = game.UndoList.pop();
			Tile Tile2 = game.UndoList.pop();
			Tile1.IsHighlighted = false;
			game.TileSet.push(Tile1);
			Tile2.IsHighlighted = false;
			game.TileSet.push(Tile2);
			// Links are counted again for every tile, as tiles decoded after a restore carry none
			for (Tile t : game.TileSet) { t.TopCount = 0; t.LeftCount = 0; t.RightCount = 0; }
			for (Tile t : game.TileSet) { game.UpdateLinkedTileCounts(t,1); }
			// The two tiles were pushed on top of the set, so it is sorted again before the
			// clickable tiles are recomputed.
			Game.sort(game.TileSet);
			// Both tiles share one group, so that group's count goes back up by two.
			game.Counts[Tile1.Id / 4] = game.Counts[Tile1.Id / 4] + 2;
			game.GetClickable();
			// A selection that is no longer clickable after the undo is dropped.
			if (SelectedTile != null && SelectedTile.MatchType!=0)
			{
				SelectedTile.IsSelected = false;
				SelectedTile = null;
			}
			DisplayPattern();
		}
	}
	
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) 
    {
    	boolean handled = true;
    	// A long press of Back closes the game without undoing anything.
    	if (keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		finish();
    	}
    	else
    	{
    		handled = super.onKeyLongPress(keyCode,event);
    	}
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
    	boolean handled = true;
    	if (keyCode==KeyEvent.KEYCODE_BACK && !event.isCanceled())
    	{
    		// A short Back press undoes one match while any remain, and closes the screen only
    		// once the undo stack is empty.
    		if (Application.CurrentGame.UndoList.isEmpty()==false)
    		{
    			Undo();
    		}
    		else
    		{
    			finish();
    		}
    	}
    	else
    	{
    		handled = super.onKeyUp(keyCode,event);
    	}
        return handled;
    }
}
