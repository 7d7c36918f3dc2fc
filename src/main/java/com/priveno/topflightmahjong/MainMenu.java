/*
 * Shows the main menu as rows of letter tiles on a board view, using its own Game object whose
 * tiles carry characters instead of mahjong faces. Each of the six items sits on row Y = 3 × index
 * + 1. The keyboard moves a selected index and marks that row's tiles with MatchType 2, while a
 * touch is turned into a row from its Y position. Both paths end in RunMenuItem, which opens the
 * matching screen. When Application.CurrentGame is null the Resume row is drawn as unavailable and
 * keyboard moves skip it.
 */
package com.priveno.topflightmahjong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Stack;

public class MainMenu extends Activity 
{
	/**
	 * Board holding only the menu letter tiles, kept apart from the game in play.
	 */
	Game MenuBoard = null;
	Context context = null;
	/**
	 * Last touch point, -1 until the first touch; MenuClicked reads only LastY.
	 */
	float LastY = -1;
	float LastX = -1;
	/**
	 * Index 0 to 5 of the highlighted item, or -1 while nothing is highlighted.
	 */
	int MenuSelected = -1;
	
	/**********************
	 *   KEY PRESSES      *
	 **********************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = true;

		// Only the first event of a press acts, so a held key moves one row.
		if (event.getRepeatCount()==0)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_Q:
					MoveUp();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_A:
					MoveDown();
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					Pressed();
					break;
				case KeyEvent.KEYCODE_SPACE:
					Pressed();
					break;
				case KeyEvent.KEYCODE_ENTER:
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


	/***********
	 * MoveUp  *
	 ***********/
	public void MoveUp()
	{
		Log.e("Mahjong", "MoveUp");
		// With nothing highlighted, the first Up starts from row 1 and lands on row 0.
		if (MenuSelected==-1) MenuSelected=1;
		if (MenuSelected>0 && MenuSelected<=5) 
			{
				MenuSelected--;
				// Without a game, row 1 is skipped, so a move up from 2 lands on 0.
				if (MenuSelected==1 && Application.CurrentGame==null) MenuSelected -= 1;
				for (int index=0; index<MenuBoard.TileSet.size();index++)
				{
					// The new row's tiles get MatchType 2, and any tile still holding 2 from the
					// old row is reset to 0; tiles set to 1 are left alone.
					if (MenuBoard.TileSet.get(index).Y==MenuSelected*3+1) MenuBoard.TileSet.get(index).MatchType=2;
					else if (MenuBoard.TileSet.get(index).MatchType==2) MenuBoard.TileSet.get(index).MatchType=0;
				}
			}
		DisplayPattern();
	}


	/*************
	 * MoveDown  *
	 *************/
	public void MoveDown()
	{
		Log.e("Mahjong", String.format("MoveDown(%d) started", MenuSelected));
		// From -1 the first Down lands on 0; at 5 nothing moves.
		if (MenuSelected>=-1 && MenuSelected<5) 
		{
			MenuSelected++;
			// Skips the Resume row when there is no game, so a move down from 0 goes straight to
			// 2.
			if (MenuSelected==1 && Application.CurrentGame==null) MenuSelected += 1;
			for (int index=0; index<MenuBoard.TileSet.size();index++)
			{
				if (MenuBoard.TileSet.get(index).Y==MenuSelected*3+1) MenuBoard.TileSet.get(index).MatchType=2;
				else if (MenuBoard.TileSet.get(index).MatchType==2) MenuBoard.TileSet.get(index).MatchType=0;
			}
		}
		Log.e("Mahjong", String.format("MoveDown(%d) finished", MenuSelected));
		DisplayPattern();
	}

	
	/************
	 * Pressed  *
	 ************/
	public void Pressed()
	{
		// Does nothing until a row has been highlighted.
		if (MenuSelected>=0 && MenuSelected<=5) RunMenuItem(MenuSelected);
	}
	
	
	/***************
	 * setMenuItems  *
	 ***************/
    public void setMenuItems()
    {
		int CurrentTileId = 0;
		Resources res = getResources();
		// Tiles are rebuilt from scratch, so repeated calls do not stack copies.
		MenuBoard.TileSet = new Stack<Tile>();
		int a;
		String MenuItems[] = new String[] 
		{
				res.getString(R.string.NewGame),
				res.getString(R.string.ResumeGame),
				res.getString(R.string.PatternEditor),
				res.getString(R.string.Settings),
				res.getString(R.string.Help),
				res.getString(R.string.Exit)
		};
		int MaxMenuLength = 1;
		// The widest label is measured before the asterisk is added, so the marker does not change
		// the spacing of the other rows.
		for (a=0; a<MenuItems.length; a++) { if (MenuItems[a].length() > MaxMenuLength) MaxMenuLength = MenuItems[a].length(); }
		if (Application.CurrentGame==null) MenuItems[1]="*"+MenuItems[1];
		for (a=0; a<MenuItems.length; a++)
		{
			// Letters advance two units, so starting at MaxMenuLength minus the length plus 1
			// centres words without spaces. With a longest label of 9, a 4-letter word starts at 6
			// and spans 6 to 13, and an 8-letter one starts at 2 and spans 2 to 17, both centred
			// on 10.
			CurrentTileId = AddMenuText(MenuItems[a], MenuBoard, MaxMenuLength-MenuItems[a].length()+1, a*3+1, CurrentTileId);
		}
		// The highlighted row keeps its highlight in the new tiles
		for (a=0; a<MenuBoard.TileSet.size(); a++) { if (MenuBoard.TileSet.get(a).Y==MenuSelected*3+1) MenuBoard.TileSet.get(a).MatchType=2; }
    }
    
    
	/***************
	 * onRestart   *
	 ***************/
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	// If this function is called upon return from either the Settings page or the New Game page then the following command will refresh the title text.
    	setMenuItems();
    	// The rows may have changed length (a new language), so the tiles are sized again
    	findViewById(R.id.mainmenu_content).requestLayout();
		DisplayPattern();
    }
    
    
	/**********************
	 *  onCreate()        * 
	 *--------------------*
	 ***********************/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.activity_main_menu);

		context = getApplicationContext();
		// The menu uses a Game only as a drawing surface: character tiles, a fixed tileset and
		// tile ratio, and no labels.
		MenuBoard  = new Game();
		MenuBoard.UseCharacterSet    = true;
		MenuBoard.TilesetImagesId    = 2;
		MenuBoard.TileHeightRatio    = 1.4;
		MenuBoard.ShowLabels = false;
		MenuBoard.TileSet = new Stack<Tile>();
		
		MahjongBoardView boardView = findViewById(R.id.mainmenu_content);
		boardView.GameBoard = MenuBoard;
		
		/****************************************************************
		 * GRAB THE TOUCH COORDINATES FROM THE ONTOUCHLISTENER.
		 * USE THESE LATER TO GET THE MENUCLICK event.
		 ***************************************************************/
		boardView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				LastX = event.getX();
				LastY = event.getY();
				// Returning false lets the view handle the touch, so its click still reaches
				// MenuClicked with the stored position.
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
				MahjongBoardView boardView = findViewById(R.id.mainmenu_content);
				int width  = boardView.getWidth(); 
				int height = boardView.getHeight(); 

				// Runs on every layout pass, rebuilding the rows and their images for the current
				// size; the requestLayout in onRestart leads here too.
				setMenuItems();
				int TileBackgroundColor   = Color.parseColor("#ffffe8");
				int TileBorderColor       = Color.parseColor("#bbbbbb");
				int TileHighlightColor    = Color.parseColor("#ff0000");
				Interface.CreateTileImages(context,width,height,TileBackgroundColor,TileBorderColor,Color.parseColor("#c0a0a0"),TileHighlightColor,MenuBoard);
				DisplayPattern();
			}
		});

		

        AdView mAdView = findViewById(R.id.adBannerView);
        // The banner is loaded only when the layout includes it.
        if (mAdView!=null)
        {
	        AdRequest adRequest = new AdRequest.Builder().build();
	        mAdView.loadAd(adRequest);
        }
	}
	
	
	/****************
	 * MenuClicked  *
	 **************** 
	 * Work out which menu row was clicked from the last touch position
	 * and run that menu item.
	 * 
	 */
	public void MenuClicked(View view) 
	{
		// Measures in half tile heights from the board's top offset, and item a covers values 3a+1
		// and 3a+2. With OffsetY 40 and TileHeight 60, a touch at y 280 gives 8 and runs item 2;
		// values such as 0, 3 or 6 fall between rows and do nothing.
		int tiley = (int) Math.floor(((LastY - MenuBoard.OffsetY) / MenuBoard.TileHeight) * 2);
		if (tiley == 1 || tiley == 2) RunMenuItem(0);
		else if (tiley == 4 || tiley == 5) RunMenuItem(1);
		else if (tiley == 7 || tiley == 8) RunMenuItem(2);
		else if (tiley == 10 || tiley == 11) RunMenuItem(3);
		else if (tiley == 13 || tiley == 14) RunMenuItem(4);
		else if (tiley == 16 || tiley == 17) RunMenuItem(5);
	}

	
	/*******************
	 * RunMenuItem     *
	 *******************/
	public void RunMenuItem(int MenuNo)
	{
		switch (MenuNo)
		{
		case 0: 
			// New Game
			Intent newgameintent = new Intent(this, NewGame.class);
			startActivity(newgameintent);
			break;
		case 1: 
			// Resume Game
			if (Application.CurrentGame != null)
			{
				Intent resumeintent = new Intent(this, Mahjong.class);
				startActivity(resumeintent);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "There is no game currently in play to resume", Toast.LENGTH_LONG).show();
			}
			break;
		case 2: 
			// Pattern Editor
			Application.GameBeingEdited = null;
			Application.GameBeingEditedPatternId = 0;
			Intent patterneditorintent = new Intent(this, PatternEditor.class);
			startActivity(patterneditorintent);
			break;
		case 3: 
			// Settings
			Intent settingsintent = new Intent(this, Settings.class);
			startActivity(settingsintent);
			break;
		case 4: 
			// Help
			Intent helpintent = new Intent(this, Help.class);
			startActivity(helpintent);
			break;
		case 5: 
			// Exit
			finish();
			break;
		}
	}
	

	/***************
	 * AddMenuText *
	 ***************/
	private int AddMenuText(String Menu, Game board, int CurrentXPos, int CurrentY, int CurrentTileId) 
	{
		// This function runs through the Menu string and adds a tile for each letter.
		// An asterisk gives the letters after it MatchType 1, so they show as unavailable.
		// Spaces just add one to the value of CurrentX.
    	Tile NewTile;
    	char ch;
    	int CurrentZ = 0;
    	int MatchType = 0;
    	// A tile is created before each character is examined, but only letters are pushed. A
    	// space moves one unit, the asterisk moves none, and a letter moves two.
    	for (int TextIndex = 0; TextIndex < Menu.length(); TextIndex++) 
    	{
    		NewTile = new Tile();
    		NewTile.X = CurrentXPos;
    		NewTile.Y = CurrentY;
    		NewTile.Z = CurrentZ;
    		NewTile.MatchType = MatchType;
    		ch = Menu.charAt(TextIndex);
    		if (ch == ' ') 
    		{
    			CurrentXPos++;
    		}
    		else if (ch == '*') 
    		{
    			MatchType = 1;
    		}
    		else 
    		{
    			// The tile's Id holds the character itself.
    			NewTile.Id = ch;
    			board.TileSet.push(NewTile);
    			CurrentTileId++;
    			CurrentXPos += 2;
    		}
    	}
    	// Returns the running count of letter tiles so the next row carries on from it.
    	return CurrentTileId;
    }  
	
	
	/**********************
	 * DisplayPattern     *
	 **********************/
	public void DisplayPattern() 
	{
		MahjongBoardView boardView = findViewById(R.id.mainmenu_content);
		// Only a redraw is requested, since the view was pointed at MenuBoard in onCreate.
		boardView.invalidate();
	}

}
