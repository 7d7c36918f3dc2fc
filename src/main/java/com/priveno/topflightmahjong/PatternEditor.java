/*
 * Lets the player build or change a tile layout and store it as a custom pattern. In Add mode a
 * floating tile (MatchType 2) follows touch or the cursor keys, and SetTileLocation stacks it on
 * the highest layer it can rest on. Pressing, or lifting the finger, fixes that tile and spawns
 * the next one at the same spot. In Delete mode one tile is highlighted (MatchType 1) and pressing
 * removes it. CurrentGame, NewTile, OldTile and Mode are shared by all handlers; onPause strips
 * the floating tile and highlight and stashes the game in Application for onCreate to restore, and
 * Save checks the tiles and writes them into Data.CustomPatterns.
 */
package com.priveno.topflightmahjong;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class PatternEditor extends Activity {

    /**
     * 0 opens an empty board, a value above 0 is a built-in index plus one, and a value below 0 is
     * a custom pattern with -1 meaning custom 0. After a successful Save it is always negative.
     */
    int PatternId = 0;
    Game CurrentGame = null;
    float LastX = -1;
    float LastY = -1;
    /**
     * Either "Add" or "Delete"; it is set by AddMode, by DeleteMode and by restoring a stashed
     * session.
     */
    String Mode = "Add";
    /**
     * The tile currently highlighted for deletion. Its MatchType is set back to 0 whenever the
     * selection moves, Add mode starts or the editor pauses.
     */
    Tile OldTile = null;
    /**
     * The floating tile. It sits inside TileSet while it is being placed and is null when there is
     * none, as in Delete mode.
     */
    Tile NewTile = null;
    Context context = null;
    /**
     * 0 places tiles where the board is touched, and 1 treats the board's thirds as a direction
     * pad; onCreate reads it from preferences with default 0.
     */
    int TouchscreenCursorMode = 1;

    /**
     * The floating tile is removed and the highlight cleared before stashing, so the stashed game
     * holds only fixed, unmarked tiles.
     */
    protected void onPause()
    {
        if (NewTile !=null) {
            DeleteTile(NewTile);
            NewTile = null;
        }

        if (OldTile != null) {
            OldTile.MatchType = 0;
            OldTile = null;
        }

        //keep the game being edited so it can be restored when the editor is created again
        Application.GameBeingEdited = CurrentGame;
        Application.GameBeingEditedPatternId= PatternId;
        Application.GameBeingEditedMode = Mode;

        super.onPause();
    }

    // The floating tile that onPause took out is put back
    protected void onResume()
    {
        super.onResume();
        if (Mode == "Add") {
            AddMode();
        }
    }

    /**
     * Arrows or O/Q/A/P move the cursor, and Centre/Space presses; every key is still passed to
     * super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_O:
                MoveLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_Q:
                MoveUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_A:
                MoveDown();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_P:
                MoveRight();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER: //center nav
            case KeyEvent.KEYCODE_SPACE:
                Pressed();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.activity_patterneditor);

        context = getApplicationContext();
        SharedPreferences settings = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
        TouchscreenCursorMode = settings.getInt("TouchscreenCursorMode", 0);

        MahjongBoardView ll = findViewById(R.id.llBoard);
        ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float X = event.getX();
				float Y = event.getY();
				boolean KeepEvent = false;

				MahjongBoardView ll = findViewById(R.id.llBoard);
				float llWidth = ll.getWidth();
				float llHeight = ll.getHeight();

                // The board origin is pushed right and down by one TileDepth per layer plus the
                // board offset, so that amount is taken off before a touch is turned into grid
                // units.
                float depthoffsetx = (CurrentGame.TileDepth * CurrentGame.LayoutZ) + CurrentGame.OffsetX;
                float depthoffsety = (CurrentGame.TileDepth * CurrentGame.LayoutZ) + CurrentGame.OffsetY;



				switch (TouchscreenCursorMode){
				case 0: 
						
						if (Mode == "Add") {

                            if (NewTile == null) {
                                AddNewTile();
                            }

                            // Touching an existing tile snaps to its coordinates, so the new tile
                            // lands on it. Elsewhere the grid unit is half a tile: 100 px past the
                            // offset with 40 px wide tiles gives floor(100/40*2) = 5.
                            Tile ClickedTile = Interface.GetClickedTile(CurrentGame, X, Y, 0);

                            int tilex = 0;
                            int tiley = 0;
                            if (ClickedTile == null){
                                tilex = (int) Math.floor((X - depthoffsetx) / CurrentGame.TileWidth * 2);
                                tiley = (int) Math.floor((Y - depthoffsety) / CurrentGame.TileHeight * 2);
                            } else {
                                tilex = ClickedTile.X;
                                tiley = ClickedTile.Y;
                            }

                            SetTileLocation(tilex, tiley);
							
							// Down and move events only reposition the tile; lifting the finger
							// fixes it where it rests.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								FixNewTile();
							}									

							DisplayPattern();

						} else if (Mode == "Delete") {

							Tile ClickedTile = Interface.GetClickedTile(CurrentGame, X, Y, 1);
							if (ClickedTile != null){							

								// The touched tile is removed only when the finger lifts.
								if (event.getAction() == MotionEvent.ACTION_UP) {
									
									DeleteTile(ClickedTile);
								}	

								SetLabel();
								DisplayPattern();
								
							}
							
						}
						// Returning true claims the gesture so later move and lift events keep
						// coming; case 1 leaves KeepEvent false.
						KeepEvent = true;
					break;
				case 1:
					//touching near an edge moves the cursor, touching the centre presses
					
					int Left = 0;
					int Right = 0;
					int Up = 0;
					int Down = 0;
					
					//find out which third of the board has been touched
					if (X < llWidth / 3) {
						Left = 1;
					}
					if (X > llWidth / 3 * 2) {
						Right = 1;
					}
					if (Y < llHeight / 3) {
						Up = 1;
					}																							
					if (Y > llHeight / 3 * 2) {
						Down = 1;
					}
					
					// Example on a 300x600 board: X below 100 means left, above 200 right, Y below
					// 200 up and above 400 down; a corner touch moves on both axes.
					if (Down == 1) {
						MoveDown();
					}									
					if (Up == 1) {
						MoveUp();
					}																																				
					if (Left == 1) {
						MoveLeft();
					}									
					if (Right == 1) {
						MoveRight();
					}
					
					// Only the middle ninth presses. This branch acts on every event it receives,
					// with no check of the action.
					if (Left == 0 && Right == 0 && Up == 0 && Down == 0) {
						Pressed();
					}
					DisplayPattern();

			}
				
						
			return KeepEvent;
			}
		});
		
		// A fresh game for a new pattern or one to load; it is replaced below when a stashed
		// session exists.
		CurrentGame = new Game();
        CurrentGame.MinLayoutX = 20;
        CurrentGame.MinLayoutY = 20;
        CurrentGame.MinLayoutZ = 5;
        CurrentGame.TilesetImagesId = 2;
 		
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
		    PatternId = extras.getInt("PatternId", 0);
		}

		
		// The stash is cleared once it is taken, so it restores only one time; NewGame.EditPattern
		// also clears it before a fresh edit.
		if (Application.GameBeingEdited != null) {
			
			CurrentGame = Application.GameBeingEdited;
			PatternId = Application.GameBeingEditedPatternId;
            Mode = Application.GameBeingEditedMode;

            Application.GameBeingEdited = null;
		} else {
			
			// PatternId 3 loads Patterns[2]; -1 loads custom 0 and -2 loads custom 1; 0 leaves the
			// board empty.
			if (PatternId > 0) {
				CurrentGame.CreateTileSet(Data.Patterns[PatternId - 1],2);
				Toast.makeText(getApplicationContext(),  "Edited Pattern will be saved as a custom pattern rather than modifying the original", Toast.LENGTH_LONG ).show();
			} else if (PatternId < 0) {
				//custom pattern
				CurrentGame.CreateTileSet(Data.CustomPatterns.get((0  - (PatternId + 1))),2);
			}

		}

		SetLabel();

        // After SetLabel, so the floating tile is not counted, and before the first layout, so
        // the grid is laid out around it
        if (Mode == "Add") {
            AddMode();
        }
        else {
            DeleteMode();
        }
		
		ViewTreeObserver obs = ll.getViewTreeObserver();    
        // Tile size depends on the board size, so the tile shape and images are recomputed on each
        // layout pass once the board has a size. The shape rules match NewGame.CreatePattern.
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	
            	MahjongBoardView ll = findViewById(R.id.llBoard);
                int width = ll.getWidth();
                int height = ll.getHeight();
            	                	                
                if (width > 0 && height > 0) {

                    switch (context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE).getInt("tileshape", 3)){
                        case 1:
                            CurrentGame.TileHeightRatio = 1;
                            break;
                        case 2:
                            CurrentGame.TileHeightRatio = 1.4;
                            break;
                        case 3:
                            if (width < height) {
                                CurrentGame.TileHeightRatio = 1.4;
                            } else {
                                CurrentGame.TileHeightRatio = 1;
                            }
                            break;
                        default:
                            if (width < height) {
                                CurrentGame.TileHeightRatio = 1.4;
                            } else {
                                CurrentGame.TileHeightRatio = 1;
                            }
                    }


                    Interface.CreateTileImages(context,width,height,Color.parseColor("#ffffe8"),

                            Color.parseColor("#bbbbbb"),

                            Color.parseColor("#c0a0a0"),

                            Color.parseColor("#ff0000"), //red
                            CurrentGame);


        			DisplayPattern();
                	
                }  
            }
        });
             
        

	}

    /**
     * Creates the floating tile at the origin with MatchType 2 and pushes it onto TileSet, so it
     * is drawn and counted with the fixed tiles until it is fixed or removed.
     */
    public void AddNewTile() {


        Tile tile = new Tile();

        tile.X = 0;
        tile.Y = 0;
        tile.Z = 0;
        tile.MatchType = 2;
        tile.Id = 0;

        CurrentGame.TileSet.push(tile);
        NewTile = tile;
        // Lifted onto any tile already at (0, 0)
        SetTileLocation(0, 0);
    }

	/**
	 * Counts every tile in TileSet, the floating one included when present; 144 is the limit Save
	 * enforces.
	 */
	public void SetLabel(){
        TextView tvLabel= findViewById(R.id.tvLabel);
        tvLabel.setText(CurrentGame.TileSet.size() + " tiles of 144 max");
	}
	
	/**
	 * Needs NewTile to be non-null. Setting MatchType to 0 makes it an ordinary tile. The next
	 * floating tile is then moved to the same x and y, where SetTileLocation finds the fixed tile
	 * and lifts the new one above it.
	 */
	public void FixNewTile() {

		NewTile.MatchType = 0;

        final int tilex = NewTile.X;
		final int tiley = NewTile.Y;

		NewTile = null;
		// Runs before AddNewTile, so the shown count leaves out the new floating tile.
		SetLabel();
		AddNewTile();
        SetTileLocation(tilex,tiley);
		
	}

	
	/**
	 * Scans layers from LayoutZ down. At the first layer where another tile clashes and the layer
	 * above is free, the floating tile goes one higher with Id (z+1)*4. Example: with LayoutZ 5
	 * and one tile at (2,2,0), layers 5 to 1 find no clash, layer 0 clashes and layer 1 is free,
	 * giving (2,2,1) with Id 4. With no clash anywhere, layer 0 is used if free. Negative
	 * coordinates leave the tile where it was, so moving past the left or top edge does nothing.
	 */
	public void SetTileLocation(int tilex, int tiley) {

        Tile ClashingTile =  null;

        int tilez = CurrentGame.LayoutZ;

        while (tilez >= 0) {

            ClashingTile = null;

            if (tilex >= 0 && tiley >= 0) {
                ClashingTile = CurrentGame.CheckSpaceAvailable(tilex, tiley, tilez, NewTile);
            }

            // The top layer is checked but never stacked on, since z+1 would be above LayoutZ.
            if ((ClashingTile != null) && (tilez < CurrentGame.LayoutZ)) {
                if (CurrentGame.CheckSpaceAvailable(tilex, tiley, tilez + 1, NewTile) == null) {

                    NewTile.X = tilex;
                    NewTile.Y = tiley;
                    NewTile.Z = tilez + 1;
                    NewTile.Id = (tilez + 1) * 4;

                    // The tile's position and layer just changed, so TileSet is re-sorted to keep
                    // the order Game.sort defines.
                    Game.sort(CurrentGame.TileSet);

                    DisplayPattern();
                    return;
                }
            }

            tilez--;
        }

        //If we seek back and there are no blockages
        if (tilex >= 0 && tiley >= 0) {
            if (CurrentGame.CheckSpaceAvailable(tilex, tiley, 0, NewTile) == null) {
                NewTile.X = tilex;
                NewTile.Y = tiley;
                NewTile.Z = 0;
                NewTile.Id = 0;

                Game.sort(CurrentGame.TileSet);
                DisplayPattern();

            }
        }


	}
	
	public void MoveVertical(int Direction){

	}

    /**
     * In Add mode this moves the floating tile one grid step, creating it first if needed. In
     * Delete mode it asks the game for the next tile in that direction and selects the top tile at
     * that spot. MoveDown, MoveLeft and MoveRight work the same way.
     */
    public void MoveUp() {
        if (Mode == "Add") {
            if (NewTile == null) {
                AddNewTile();
            }
            SetTileLocation(NewTile.X, NewTile.Y - 1);
        }else{
            CurrentGame.HighlightNextTile("UP");
            Tile NextTile = CurrentGame.CurrentlyHighlightedTile;
            if (NextTile != null) {
                SelectTileForPossibleDeletion(NextTile);
            }
        }
    }

    /**
     * Clears the old highlight, then searches from one above LayoutZ down to 0 at NextTile's x and
     * y. The topmost tile there gets MatchType 1, even when the game highlighted a lower one.
     */
    public void SelectTileForPossibleDeletion(Tile NextTile) {
        if (OldTile != null) {
            OldTile.MatchType = 0;
        }

        int tilez = CurrentGame.LayoutZ + 1;
        do {
            OldTile = CurrentGame.CheckSpaceAvailable(NextTile.X, NextTile.Y, tilez, null);
            tilez--;
        } while ((OldTile == null) && (tilez >= 0));

        // A highlight left on a tile deleted by touch finds nothing to mark
        if (OldTile != null) {
            OldTile.MatchType = 1;
        }

        DisplayPattern();
    }

    public void MoveDown() {
        if (Mode == "Add") {
            if (NewTile == null) {
                AddNewTile();
            }
            SetTileLocation(NewTile.X, NewTile.Y + 1);
        }else{
            CurrentGame.HighlightNextTile("DOWN");
            Tile NextTile = CurrentGame.CurrentlyHighlightedTile;
            if (NextTile != null) {
                SelectTileForPossibleDeletion(NextTile);
            }

        }
    }

    public void MoveLeft() {
        if (Mode == "Add") {
            if (NewTile == null) {
                AddNewTile();
            }
        SetTileLocation(NewTile.X - 1, NewTile.Y);
    }else{
        CurrentGame.HighlightNextTile("LEFT");
        Tile NextTile = CurrentGame.CurrentlyHighlightedTile;
        if (NextTile != null) {
            SelectTileForPossibleDeletion(NextTile);
        }
    }
}

    public void MoveRight() {
        if (Mode == "Add") {
            if (NewTile == null) {
                AddNewTile();
            }
        SetTileLocation(NewTile.X + 1, NewTile.Y);
    }else{
        CurrentGame.HighlightNextTile("RIGHT");
        Tile NextTile = CurrentGame.CurrentlyHighlightedTile;
        if (NextTile != null) {
            SelectTileForPossibleDeletion(NextTile);
        }
    }
}

    /**
     * In Add mode AddNewTile runs first, so FixNewTile always has a tile to fix.
     */
    public void Pressed() {
        if (Mode == "Add") {
            if (NewTile == null) {
                AddNewTile();
            }
            FixNewTile();
            DisplayPattern();
        } else {
            // After a deletion the last tile in TileSet is selected next. An empty set falls back
            // to Add mode so there is still a tile to work with.
            if (OldTile != null) {
                DeleteTile(OldTile);
                SetLabel();

                //autoselect the most recent tile
                if (CurrentGame.TileSet.size() > 0) {
                    OldTile = CurrentGame.TileSet.get(CurrentGame.TileSet.size() - 1);
                    OldTile.MatchType = 1;
                    CurrentGame.CurrentlyHighlightedTile = OldTile; //allows the game and this form to stay in sync over which tile is selected
                }else {
                    AddMode();
                }
                DisplayPattern();
                }


            }
    }

    /**
     * Does nothing until there is a game and the board has a size.
     */
    public void DisplayPattern()
    {
        if (CurrentGame != null) {

        MahjongBoardView ll = findViewById(R.id.llBoard);
        int width = ll.getWidth();
        int height = ll.getHeight();

        if (width > 0 && height > 0) {

        ll.GameBoard = CurrentGame;
        ll.invalidate();
    }
        }
    }

   /**
    * Matches by identity and removes only the first match; a tile not in the set is ignored.
    */
   public void DeleteTile(Tile tile){

       for (int a = 0;a < CurrentGame.TileSet.size();a++) {
           if (CurrentGame.TileSet.get(a) == tile) {
               CurrentGame.TileSet.remove(a);
               break;
           }
       }
    }

    public void AddMode(View view) {
        AddMode();
    }

    /**
     * The floating tile is made only when none exists, so repeated calls add at most one.
     */
    public void AddMode() {

        Mode = "Add";

        if (OldTile != null) {
            OldTile.MatchType = 0;
        }

        OldTile = null;

        if (NewTile == null) {
            AddNewTile();
        }

        DisplayPattern();

    }

    public void DeleteMode(View view) {
        DeleteMode();
    }

    public void DeleteMode() {


        Mode = "Delete";

        //delete the newtile if it exists, so we don't have two tiles in delete mode
        if (NewTile != null) {

            DeleteTile(NewTile);
            NewTile = null;
        }

        // With the direction-pad cursor there is no touch to pick a tile, so the last tile is
        // selected up front.
        if (TouchscreenCursorMode == 1 && CurrentGame.TileSet.size() > 0){
            OldTile = CurrentGame.TileSet.get(CurrentGame.TileSet.size() - 1);
            OldTile.MatchType = 1;
        }

        DisplayPattern();

    }

    public void Save(View view) {
        Save();
    }

	public void Save(){
		
		//are there any new tiles?  if so take it out, it shouldn't exist in tileset		
		if (NewTile != null) {
            // Taken out first so the floating tile is neither counted nor saved.
            DeleteTile(NewTile);
			NewTile = null;
		}				
		
		//check we've got tiles, not too many and an even number since we won't be able to complete the puzzle otherwise
		if (CurrentGame.TileSet.size() > 0) {

			if (CurrentGame.TileSet.size() <= 144) {
		
				if (CurrentGame.TileSet.size() % 2 == 0) {
				

					String Pattern = CurrentGame.ConvertTileSetToPattern(CurrentGame.TileSet);
	
					if (Pattern != "") {
	
						// A PatternId of 0 or above (new or built-in) is appended and then points
						// at the new entry: with 3 customs after the push, PatternId becomes -3,
						// which maps to index 2. A negative id overwrites its own slot, so -1
						// writes index 0.
						if (PatternId >= 0) {
                            Data.CustomPatterns.push(Pattern);
							PatternId = 0 - Data.CustomPatterns.size();
						} else {
							//overwrite that patternId
							Data.CustomPatterns.set(Math.abs(PatternId + 1), Pattern);
						}
						
						//save the new pattern
						Data.SaveCustomPatterns(context);
												
                        Toast.makeText(context, "Pattern has been saved", Toast.LENGTH_LONG).show();
						//Select the pattern you've edited
						Data.PatternIndex = PatternId;
						
						// Returns to NewGame, whose onResume shows the saved pattern. The onPause
						// that follows stashes the game, and EditPattern clears that stash before
						// the next edit.
						finish();
					} else {						
						Toast.makeText(context,  "There appears to have been a error in creating the pattern code", Toast.LENGTH_LONG).show();	
					}
													
				} else {
					Toast.makeText(context,  "You must have an even number of tiles so they can all be matched successfully", Toast.LENGTH_LONG).show();	
				}				
								
			} else {
				Toast.makeText(context,  "At present the game allows a maximum of 144 tiles, this is likely to change in future however", Toast.LENGTH_LONG).show();
			}						
				
		} else {
			Toast.makeText(context,  "You have not entered any tiles", Toast.LENGTH_LONG).show();
		}			
		
		
	}
	
}
