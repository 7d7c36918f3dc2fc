package com.priveno.topflightmahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Stack;

/**
 * Holds one board's tiles and drawing settings. Side neighbours sit two grid units apart in X;
 * tiles within one unit in both X and Y overlap.
 */
public class Game {

	public int[] Counts;   // Number of free tiles of each type, filled by GetClickable
	
	Paint TilePaint;
	
	int TilesetImagesId = 1;
	
	Bitmap TileFaceImages = null;
	int TileFaceImageWidth = 32;
	
	Bitmap NormalTile = null;
	Bitmap InvalidTile = null;
	Bitmap NoMatchTile = null;
	Bitmap NormalTileHighlighted = null;
	Bitmap InvalidTileHighlighted = null;
	Bitmap NoMatchTileHighlighted = null;
	Bitmap NormalTileSelected = null;
	Bitmap InvalidTileSelected = null;
	Bitmap NoMatchTileSelected = null;
	Bitmap NormalTileFill = null;
	Bitmap NoMatchTileFill = null;
	Bitmap InvalidTileFill = null;
	
	// Settings that control drawing of tiles
	boolean UseCharacterSet = false;
	int FontSize = 5;
	double TileHeightRatio = 1.0;  // TileHeight/TileWidth
	float OffsetX = 0;
	float OffsetY = 0;
	
	int TileWidth = 40;
	int TileHeight = 60;
	int TileDepth = 8;
	int TilePadding = 5;
	
	// Normal tile layout
	int LayoutX = 63;
	int LayoutY = 63;
	int LayoutZ = 15;
	int MinLayoutX = 5;
	int MinLayoutY = 5;
	int MinLayoutZ = 1;
	
	int PatternIndex = 0;
	boolean ShowLabels = true;
	
	int TileFontSize = 10;
	float TileBaseLine = 0;
	
	// Tile currently highlighted by keyboard navigation
	Tile CurrentlyHighlightedTile = null;
	
	// TileSet variables
	Stack<Tile> TileSet = new Stack<Tile>();
	Stack<Tile> UndoList = new Stack<Tile>();
	
    /**
     * Returns the first tile on layer z within one unit of (x, y) in both X and Y, or null;
     * ignoreTile lets a tile skip itself.
     */
    public Tile CheckSpaceAvailable(int x, int y, int z, Tile ignoreTile) {
        for (int index = 0; index < TileSet.size(); index++) {
            if (TileSet.get(index) != ignoreTile && TileSet.get(index).X <= x + 1 && TileSet.get(index).X >= x - 1 && TileSet.get(index).Y <= y + 1 && TileSet.get(index).Y >= y - 1 && TileSet.get(index).Z == z)
                return TileSet.get(index);
        }
        return null;
    }
    
    public void HighlightNextTile(String Direction) {
    	Direction = Direction.toUpperCase();
    	
    	// The first call highlights the last tile, which CreateTileSet's sort puts on the top
    	// layer; an empty TileSet has nothing to highlight.
    	if (TileSet.isEmpty()) { return; }
    	if (CurrentlyHighlightedTile == null) {
    		// Get the last tile (the highest tile from the batch)
    		CurrentlyHighlightedTile = TileSet.get(TileSet.size() - 1);
			CurrentlyHighlightedTile.IsHighlighted = true;
    	} else {
	    	Tile NextTile = null;
	    	
    		// Any direction other than these four leaves the highlight unchanged.
    		if (Direction.equals("UP")) { NextTile = GetNextTileUp(CurrentlyHighlightedTile); }
    		if (Direction.equals("DOWN")) { NextTile = GetNextTileDown(CurrentlyHighlightedTile); }
    		if (Direction.equals("LEFT")) { NextTile = GetNextTileLeft(CurrentlyHighlightedTile); }
    		if (Direction.equals("RIGHT")) { NextTile = GetNextTileRight(CurrentlyHighlightedTile); }
    		
    		if (NextTile != null) {
    			CurrentlyHighlightedTile.IsHighlighted = false;
    			
    			NextTile.IsHighlighted = true;
    			CurrentlyHighlightedTile = NextTile;
    		}
    	} 
    }
    
    public Tile GetNextTileUp(Tile CurrentTile) {
        Tile NextTile = null;
        
        // Find the nearest tile row above, closest in X to the current tile
        for (int index = 0; index < TileSet.size(); index++) {
            if (TileSet.get(index).Y < CurrentTile.Y - 1) {
	            if (NextTile == null) {
	            	NextTile = TileSet.get(index);
	            } else if (TileSet.get(index).Y > NextTile.Y) {
	            	NextTile = TileSet.get(index);
	            } else if (TileSet.get(index).Y == NextTile.Y) {
	            	// Check X value
	            	if (Math.abs(TileSet.get(index).X - CurrentTile.X) < Math.abs(NextTile.X - CurrentTile.X)) {
	            		NextTile = TileSet.get(index);
	            	}
	            }
            }
        }
        
        // Now find the highest tile at that position on the screen
        if (NextTile != null) {
        	// That tile may be covered, so take the topmost tile over that spot.
        	NextTile = GetHighestTile(NextTile.X, NextTile.Y);
        }
        
        return NextTile;
    }
    
    public Tile GetHighestTile(int X, int Y) {
        Tile NextTile;
        // Checks layers LayoutZ + 1 down to 0; tiles higher up are never found, and null means
        // nothing covers the spot.
        int Z = LayoutZ + 1;
        
        do {
        	NextTile = CheckSpaceAvailable(X, Y, Z, null);
        	Z -= 1;
        } while (NextTile == null && Z >= 0);
        
        return NextTile;
    }
    
    public Tile GetNextTileDown(Tile CurrentTile) {
        Tile NextTile = null;
        
     // Find the nearest tile row below, closest in X to the current tile
        for (int index = 0; index < TileSet.size(); index++) {
            if (TileSet.get(index).Y > CurrentTile.Y + 1) {
	            if (NextTile == null) {
	            	NextTile = TileSet.get(index);
	            } else if (TileSet.get(index).Y < NextTile.Y) {
	            	NextTile = TileSet.get(index);
	            } else if (TileSet.get(index).Y == NextTile.Y) {
	            	// Check X value
	            	if (Math.abs(TileSet.get(index).X - CurrentTile.X) < Math.abs(NextTile.X - CurrentTile.X)) {
	            		NextTile = TileSet.get(index);
	            	}
	            }
            }
        }
        
        // Now find the highest tile at that position on the screen
        if (NextTile != null) {
        	NextTile = GetHighestTile(NextTile.X, NextTile.Y);
        }
        
        return NextTile;
    }
    
    public Tile GetNextTileLeft(Tile CurrentTile) {
        Tile NextTile = null;
        
     // Find the nearest tile column to the left, closest in Y to the current tile
        for (int index = 0; index < TileSet.size(); index++) {
            if (TileSet.get(index).X < CurrentTile.X - 1) {
	            if (NextTile == null) {
	            	NextTile = TileSet.get(index);
	            } else if (TileSet.get(index).X > NextTile.X) {
	            	NextTile = TileSet.get(index);
	            } else if (TileSet.get(index).X == NextTile.X) {
	            	// Check Y value
	            	if (Math.abs(TileSet.get(index).Y - CurrentTile.Y) < Math.abs(NextTile.Y - CurrentTile.Y)) {
	            		NextTile = TileSet.get(index);
	            	}
	            }
            }
        }
        
        // Now find the highest tile at that position on the screen
        if (NextTile != null) {
        	NextTile = GetHighestTile(NextTile.X, NextTile.Y);
        }
        
        return NextTile;
    }
    
    public Tile GetNextTileRight(Tile CurrentTile) {
        Tile NextTile = null;
        
     // Find the nearest tile column to the right, closest in Y to the current tile
        for (int index = 0; index < TileSet.size(); index++) {

            if (TileSet.get(index).X > CurrentTile.X + 1) {
	            if (NextTile == null) {
	            	NextTile = TileSet.get(index);
	            } else if (TileSet.get(index).X < NextTile.X) {
	            	NextTile = TileSet.get(index);
	            } else if (TileSet.get(index).X == NextTile.X) {
	            	// Check Y value
	            	if (Math.abs(TileSet.get(index).Y - CurrentTile.Y) < Math.abs(NextTile.Y - CurrentTile.Y)) {
	            		NextTile = TileSet.get(index);
	            	}
	            }
            }
        }
        
        // Now find the highest tile at that position on the screen
        if (NextTile != null) {
        	NextTile = GetHighestTile(NextTile.X, NextTile.Y);
        }
        
        return NextTile;
    }
    
    public void SetFontSize(Context ctx) {
    	Paint paintTileSetImage = new Paint();
    	paintTileSetImage.setColor(Color.BLACK);
   	 
    	Typeface myTypeface = Typeface.createFromAsset(ctx.getAssets(),"fonts/Inconsolata-Regular.ttf");
    	paintTileSetImage.setTypeface(myTypeface);
    	
    	// Pick a number and reduce until the text size fits or looks OK
    	Rect bounds = new Rect();
    	int FontSize = this.TileHeight + 10;  // Set font size at default
    	// This should obviously never need to be larger than the tile size
    	
    	int Padding = this.TileWidth/10;
    	
    	// First find the biggest text height that fits
    	String TilesetCharacters = Data.TilesetCharacters[this.TilesetImagesId-1];
    	if (TilesetCharacters == null || TilesetCharacters == "") { TilesetCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz~^"; }
    	
    	// Shrinks one point at a time from TileHeight + 9 until the string's height fits; with
    	// defaults Padding is 4, so the limit is 60 - 8 = 52.
    	do {
	    	FontSize = FontSize - 1;
	    	paintTileSetImage.setTextSize(FontSize);
	    	paintTileSetImage.getTextBounds(TilesetCharacters, 0, TilesetCharacters.length(), bounds);
    	} while (bounds.height() > this.TileHeight - Padding * 2);
    	    	
    	int MaxWidth = this.TileWidth - Padding * 2;
    	do {
	    	// MaxWidth holds the widest single character from the previous pass (the available
	    	// width at first, so scaling by 1); widest 40 with 32 available gives FontSize * 32 /
	    	// 40.
	    	FontSize = FontSize * (this.TileWidth - Padding * 2) / MaxWidth;   // Scale the font size to the available width
	    	
	    	// Now find the biggest *character* width that fits
	        MaxWidth = -1;
	    	for (int index = 0; index < TilesetCharacters.length(); ++index) {
		    	paintTileSetImage.setTextSize(FontSize);
		    	paintTileSetImage.getTextBounds(TilesetCharacters, index, index + 1, bounds);
		    	if (MaxWidth < bounds.width()) { MaxWidth = bounds.width(); }
	    	}
    	} while (MaxWidth > this.TileWidth - Padding * 2);
    	
    	// Applied after fitting, so small tiles can get text wider than measured.
    	if (FontSize < 10) { FontSize = 10; }
    	TileFontSize = FontSize;
    	// bounds here holds the last single character measured, not the whole string.
    	TileBaseLine = (TileHeight - bounds.height())/2;
	    	
    	TilePaint = paintTileSetImage;
    }
    
    // Work out which tiles are currently clickable
    public int GetClickable() {
        // One slot per type, Id / 4, covering Ids 0 to 143; a blank Id -1 lands in slot 0 because
        // -1 / 4 is 0.
        Counts = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        int ValidMoves = 0;
        int TotalTiles = 0;

        for (int index = 0; index < TileSet.size(); index++) {
            if (TileSet.get(index) != null) {
            	TotalTiles += 1;
            	
	            // Free means nothing on top and at least one side count of zero. MatchType 0 is
	            // free with a partner, 1 free without one, 2 blocked.
	            if (TileSet.get(index).TopCount == 0 && (TileSet.get(index).LeftCount == 0 || TileSet.get(index).RightCount == 0)) {
		            TileSet.get(index).MatchType = 0;
                    // Increase count for this tile type
                    Counts[TileSet.get(index).Id / 4] += 1;
                } else {
		            TileSet.get(index).MatchType = 2;
                }
            }
        }
                        
        for (int index = 0; index < TileSet.size(); index++) {
            if (TileSet.get(index) != null) {
                // See if the number of tiles of this id is in the matched count
                if (Counts[TileSet.get(index).Id / 4] < 2) {
                	// Change the match type to 1 if it is not already set to 0
                	if (TileSet.get(index).MatchType == 0) {
	                	TileSet.get(index).MatchType = 1;
	                }
                } else {
                	// Counts every tile, free or blocked, whose type has two or more free tiles,
                	// so any non-zero total means a pair can be taken.
                	ValidMoves = ValidMoves + 1;
                }
            }
        }
        
        // Checked first so an empty board reports a win rather than no moves.
        if (TotalTiles == 0) { return 1; }  // Well done you've completed the level
        if (ValidMoves == 0) { return 2; }  // No moves available, try again
        return 0;   // Some valid moves available
    }
    
    // Load pattern to TileSet 
    public void CreateTileSet(String Pattern, int BlankTiles) {
        TileSet = new Stack<Tile>();
        
        // Four hex digits per tile, so Pattern length must be a multiple of 4.
        for (int index = 0; index < Pattern.length() / 4; index++) {
	        Tile NewTile = new Tile();
            // BlankTiles 1 gives every tile Id -1, 2 gives an Id per layer once Z is parsed, any
            // other value Ids 0 to n-1, four per type.
            if (BlankTiles == 1) {
                NewTile.Id = -1;
            } else if (BlankTiles == 2) {
            	NewTile.Id = NewTile.Z * 4;
            } else {
            	NewTile.Id = index; 
            }
            TileSet.push(NewTile);
        }
                
        // Ids are shuffled before positions are read, so they land randomly on the fixed pattern
        // positions.
        if (BlankTiles == 0) { Shuffle(); }
        
        for (int index = 0; index < Pattern.length(); index+=4) {
            int value = Integer.parseInt(Pattern.substring(index, index + 4), 16);
            // Decodes x * 1024 + y * 16 + z: "0c45" is 3141, giving x 3, y 4, z 5.
            int x = value / 1024;
            int y = (value - (x * 1024)) / 16;
            int z = value % 16;
            TileSet.get(index/4).Z = z;
            TileSet.get(index/4).Y = y;
            TileSet.get(index/4).X = x;
            if (BlankTiles == 2) {
	            TileSet.get(index/4).Id = z * 4;
            }
        }
        
        for (int index = 0; index < TileSet.size(); index++) {
            UpdateLinkedTileCounts(TileSet.get(index), 1);
        }
        
        sort(TileSet);
    } 
    
    // Write the pattern out as a hex string of the stack of tiles
    public static String EncodeTileStack(Stack<Tile> TileStack) {
        String TileStackText = "";
        for (int index = 0; index < TileStack.size(); index++) {
	        // Six hex digits per tile, four for position and two for Id: X 3, Y 4, Z 5, Id 10
	        // gives "0c450a".
	        int value = (TileStack.get(index).X * 1024) + (TileStack.get(index).Y * 16) + (TileStack.get(index).Z);
	        String hexValue = "000" + Integer.toHexString (value);
	        TileStackText += hexValue.substring(hexValue.length() - 4);
	        
	        // Only the low two hex digits of Id are kept, so Id -1 is written "ff", which
	        // DecodeTileStack reads back as -1.
	        hexValue = "0" + Integer.toHexString (TileStack.get(index).Id);
	        TileStackText += hexValue.substring(hexValue.length() - 2);
        }
        return TileStackText;
    }
    
    public static Stack<Tile> DecodeTileStack(String TileStackText) {
        Stack<Tile> TileStack = new Stack<Tile>();
        for (int index = 0; index < TileStackText.length(); index+=6) {
            String hexvalue = TileStackText.substring(index, index + 4);
            int value = Integer.parseInt(hexvalue, 16);
            int x = value / 1024;
            int y = (value - (x * 1024)) / 16;
            int z = value % 16;
            int Id = Integer.parseInt(TileStackText.substring(index + 4, index + 6), 16);
            if (Id == 255) { Id = -1; }
            Tile DecodedTile = new Tile();
            DecodedTile.Id = Id;
            DecodedTile.X = x;
            DecodedTile.Y = y;
            DecodedTile.Z = z;
            TileStack.push(DecodedTile);
        }
        return TileStack;
    }
    
    /**
     * Same order as DisplaySortComparator; sort relies on -1 meaning strictly smaller.
     */
    public static int compare(Tile a, Tile b)
    {
        if (a.Z < b.Z)
            return -1;
        else if (a.Z > b.Z)
            return 1;
        else {
            int a2 = a.Y + a.X;
            int b2 = b.Y + b.X;
            if (a2 < b2)
                return -1;
            else if (a2 > b2)
                return 1;
            else
                return 0;
        }
    }
    
	// Quicksort of a stack using only stack operations
	public static Stack<Tile> sort(Stack<Tile> s) {
		if (!s.isEmpty()) {
			Tile pivot = s.pop(); // could do better here 
			Stack<Tile> left = new Stack<Tile>(); 
			Stack<Tile> right = new Stack<Tile>(); 
			while (!s.isEmpty()) {
				Tile other = s.pop();
				if (compare(other, pivot) == -1)
					left.push(other);
				else right.push(other); 
			}
			sort(left); sort(right);
			// Rebuilding through tmp leaves s ascending from the bottom, so the last element is
			// greatest; s is sorted in place and returned.
			Stack<Tile> tmp = new Stack<Tile>(); 
			while (!right.isEmpty())
				tmp.push(right.pop());
			tmp.push(pivot);
			while (!left.isEmpty())
				tmp.push(left.pop());
			while (!tmp.isEmpty())
				s.push(tmp.pop());
		}
		return s;
	}
    
    // Used to add or remove linked tile count when a tile is removed.
    public void UpdateLinkedTileCounts(Tile LinkedTile, int Direction) {
        // Direction +1 adds LinkedTile's effect and -1 removes it. Same-layer tiles at X - 2
        // change LeftCount and at X + 2 RightCount, within one unit in Y; tiles one layer below
        // within one unit in X and Y change TopCount.
        int X = LinkedTile.X;
        int Y = LinkedTile.Y;
        int Z = LinkedTile.Z;
        
        for (int index = 0; index < TileSet.size(); index++) {
            if (TileSet.get(index).Z == Z) {
                if (TileSet.get(index).X == X - 2 && TileSet.get(index).Y >= Y - 1 && TileSet.get(index).Y <= Y + 1) {
                    TileSet.get(index).LeftCount = TileSet.get(index).LeftCount + Direction;
                }
                if (TileSet.get(index).X == X +2 && TileSet.get(index).Y >= Y - 1 && TileSet.get(index).Y <= Y + 1) {
                    TileSet.get(index).RightCount = TileSet.get(index).RightCount + Direction;
                }
            } else if (TileSet.get(index).Z == Z - 1 && TileSet.get(index).X >= X - 1 && TileSet.get(index).X <= X + 1 && TileSet.get(index).Y >= Y - 1 && TileSet.get(index).Y <= Y + 1) {
                TileSet.get(index).TopCount = TileSet.get(index).TopCount + Direction;
            }
        }                
    }
    
    // An easy shuffle function
    private void Shuffle() {
        // Fisher-Yates: each step swaps index currentIndex - 1 with a random index from 0 to it
        // inclusive.
        int currentIndex = TileSet.size(), randomIndex;
        Tile temporaryValue;

        // While there remain elements to shuffle...
        while (0 != currentIndex) {
            // Pick a remaining element...
            randomIndex = (int)Math.floor(Math.random() * currentIndex);
            currentIndex -= 1;
    
            // And swap it with the current element.
            temporaryValue = TileSet.get(currentIndex);
            TileSet.set(currentIndex, TileSet.get(randomIndex));
            TileSet.set(randomIndex, temporaryValue);
        }
    }
    
    // Write the pattern out as a hex string of the stack of tiles
    public String ConvertTileSetToPattern(Stack<Tile> TileSet) {
        // Same four-digit format CreateTileSet reads, with Ids left out; the parameter hides the
        // TileSet field.
        String Pattern = "";
        
        for (int index = 0; index < TileSet.size(); index++) {
	        int value = (TileSet.get(index).X * 1024) + (TileSet.get(index).Y * 16) + (TileSet.get(index).Z);
	        String hexValue = "000" + Integer.toHexString (value);
	        Pattern += hexValue.substring(hexValue.length() - 4);
        }
        
        return Pattern;
    }
}
