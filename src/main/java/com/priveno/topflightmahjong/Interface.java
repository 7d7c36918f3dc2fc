/*
 * Builds and draws the bitmaps for a tile board on an Android Canvas. CreateTileImages reads the
 * tile positions in game.TileSet, sizes tiles to fit the display, centers the board, and stores
 * nine prerendered tile bitmaps plus an optional face atlas in Game fields. drawTileSet and
 * GetClickedTile then read those same fields, so CreateTileImages must run before either of them.
 * Positions are in half-tile units, and each layer is drawn shifted up and left by TileDepth. Tile
 * bitmaps come from CreateBlankTile, which stacks darkened rounded boxes through roundRect to show
 * a side.
 */
package com.priveno.topflightmahjong;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

public class Interface
{
	public static Bitmap CreateBlankTile(int width, int height, int depth, int TileColor, int BorderColor, Bitmap fillPattern) 
	{
		return CreateBlankTile(width, height, depth, TileColor, BorderColor, 1, fillPattern);
	}
	
	public static Bitmap CreateBlankTile(int width, int height, int depth, int TileColor, int BorderColor, int BorderWidth, Bitmap fillPattern) 
	{
		// The bitmap is larger than the face by depth on both axes, leaving room for the side
		// layers drawn below and to the right of it.
		Bitmap TileImage = Bitmap.createBitmap(width + depth, height + depth, Bitmap.Config.ARGB_8888);	
		Canvas canvas = new Canvas(TileImage);
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// Paints depth copies back to front, the farthest at offset (depth, depth) first, so each
		// nearer copy overlaps it and the stack reads as the tile's side. The black layer's alpha
		// falls as copies get nearer: with depth 8, x=8 gives 192, x=4 gives 128 and x=1 gives 80.
		// With depth 0 no side is drawn. The shared paint can be reused because each roundRect
		// call clears its shader.
		for(float x = depth; x > 0; x -= 1) roundRect(canvas, (int)x, (int)x, width, height, depth, TileColor, paint, fillPattern, (int)(192-128*(1.0-x/depth))); 
		// The face goes on last at the origin with alpha 0, so its pattern is not darkened, and it
		// gets the border from the other roundRect overload.
		roundRect(canvas, 0, 0, width, height, depth, TileColor, BorderColor, BorderWidth, fillPattern, 0);
		
		return TileImage;
	}
	
	/**
	 * Finds the topmost unmatched tile under a touch point, or returns null. The distance argument
	 * sets the hit window in half-tile units: a tile at X is hit when X lies in [tilex - distance,
	 * tilex + distance - 1], so distance 1 accepts exactly the two half-units the tile covers.
	 * Example with TileWidth 60, layer 0 and a touch 130 px right of OffsetX: 130/60*2 = 4.33,
	 * which floors to 4, so tiles with X 3 or 4 match.
	 */
	public static Tile GetClickedTile(Game game, float XCoord, float YCoord, int distance){
		int tilex, tiley, tilez, CurrentTileX, CurrentTileY;
		
		// Offset the touch coordinates as well, need to check from top z layer first
		for (tilez = game.LayoutZ; tilez >= 0; tilez--) {
			// Tile coordinates are stored in half-tile units
			tilex = (int)(Math.floor(((XCoord - game.OffsetX + (game.TileDepth * tilez)) / game.TileWidth) * 2));
			// Adding TileDepth*tilez, here and for tilex, undoes the up-left shift that
			// drawTileSet applies to layer tilez. Layers are tried from LayoutZ down, so a tile
			// resting on another is found before the one beneath it.
			tiley = (int)(Math.floor(((YCoord - game.OffsetY + (game.TileDepth * tilez)) / game.TileHeight) * 2));
			
			for(int index = 0; index < game.TileSet.size(); index++) {
				// Only tiles with MatchType 0 can be picked. Within one layer, the first match in
				// TileSet order is returned.
				if(game.TileSet.get(index).MatchType == 0) {
					CurrentTileX = game.TileSet.get(index).X;
					CurrentTileY = game.TileSet.get(index).Y;
					if (game.TileSet.get(index).Z == tilez) {
						if(CurrentTileX >= tilex - distance && CurrentTileX <= tilex + distance - 1) {
							if(CurrentTileY >= tiley - distance && CurrentTileY <= tiley + distance - 1) {
								return game.TileSet.get(index);
							}
						}
					}
				} 
			}
		}
		
		// Reached when no layer has a pickable tile inside the window, which includes touches
		// outside the board.
		return null;
		
	}

	/**
	 * Draws every non-null tile in TileSet list order, so a tile later in the list paints over
	 * earlier ones. A tile's top-left corner is x/2*TileWidth - TileDepth*z + OffsetX, and y works
	 * the same way. The local black bold paint serves for bitmaps and labels, while text faces use
	 * game.TilePaint.
	 */
	public static void drawTileSet(Canvas canvas, Game game)
	{
		int id, z, y, x;
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint.setTextSize(game.FontSize);
		paint.setFilterBitmap(true);
		
		for(int index = 0; index < game.TileSet.size(); index++) {
     		if(game.TileSet.get(index) != null) {
         		z = game.TileSet.get(index).Z;
         		y = game.TileSet.get(index).Y; 
         		x = game.TileSet.get(index).X;
         		// Id -1 gets the plain normal tile with no face and no state choice. It also gets
         		// no label, because labels need Id >= 0.
         		if(game.TileSet.get(index).Id == -1) {
                    canvas.drawBitmap(game.NormalTile, x / 2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX, 
                    		y / 2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY, paint);
                } else {
                	Bitmap tileimg;
                	// Selection wins over highlight. Within each state, MatchType 0 picks the
                	// normal bitmap, 1 picks the no-match one and any other value picks the
                	// invalid one; these are the nine bitmaps built in CreateTileImages.
                	if(game.TileSet.get(index).IsSelected) {
                		switch(game.TileSet.get(index).MatchType) {
	                		case 0:
	                			tileimg = game.NormalTileSelected;
	                			break;
	                		case 1:
	                    		tileimg = game.NoMatchTileSelected;
	                			break;
                    		default:
                    			tileimg = game.InvalidTileSelected;
                            	break;
                		}
                	} else if (game.TileSet.get(index).IsHighlighted) {
                		switch(game.TileSet.get(index).MatchType) {
	                		case 0:
	                			tileimg = game.NormalTileHighlighted;
	                			break;
	                		case 1:
	                    		tileimg = game.NoMatchTileHighlighted;
	                			break;
                			default:
                				tileimg = game.InvalidTileHighlighted;
                				break;
                		}
                	} else {
                		switch(game.TileSet.get(index).MatchType) {
		                	case 0:
		                		tileimg = game.NormalTile;
		                		break;
		                	case 1:
		                		tileimg = game.NoMatchTile;
		                		break;
                			default:
                				tileimg = game.InvalidTile;
                				break;
                		}
                	}
                	canvas.drawBitmap(tileimg, x / 2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX, 
                			y / 2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY, paint);
                	Rect bounds = new Rect();
                    // Three face modes are tried in order: Id as a character code, a character
                    // from the tileset's string in Data.TilesetCharacters, or a cell of the
                    // TileFaceImages atlas.
                    if(game.UseCharacterSet) {
                        // %c formats the int Id as the character with that code.
                        String Character = String.format("%c", game.TileSet.get(index).Id);
                        game.TilePaint.getTextBounds(Character, 0, Character.length(), bounds);
                        // Centers the glyph horizontally by taking half the tile width minus the
                        // glyph's bounds center. The baseline sits at the face's bottom edge, (y +
                        // 2)/2 half-units down, raised by TileBaseLine. Math.floor snaps both
                        // coordinates to whole pixels.
                        float	CharX = (float) Math.floor(x / 2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX + ((game.TileWidth/2)-(bounds.exactCenterX())));
                		float	CharY = (float) Math.floor((y + 2) / 2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY - game.TileBaseLine);
                		canvas.drawText(Character, CharX, CharY, game.TilePaint);
                    } else if(Data.TilesetCharacters[game.TilesetImagesId - 1] != null) {
                    	// Id indexes into the tileset's character string, so that string must be
                    	// longer than the largest Id.
                    	String Character = String.format("%c", Data.TilesetCharacters[game.TilesetImagesId - 1].charAt(game.TileSet.get(index).Id));
                        game.TilePaint.getTextBounds(Character, 0, Character.length(), bounds);
                        float CharX = (float) Math.floor(x / 2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX + ((game.TileWidth/2)-(bounds.exactCenterX())));
                		float CharY = (float) Math.floor((y + 2) / 2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY - game.TileBaseLine);
                		canvas.drawText(Character, CharX, CharY, game.TilePaint);
                    } else {
                        // Ids below 8 map one to one to atlas cells. Higher Ids share one cell per
                        // group of four: Ids 8 to 11 give 6+2 = 8, Id 12 gives 9 and Id 35 gives
                        // 14.
                        if(game.TileSet.get(index).Id < 8) {
                        	id = game.TileSet.get(index).Id;
                        } else {
                        	id = 6+(game.TileSet.get(index).Id/4);
                        }
                        Rect srcRect = new Rect();
                		RectF destRect = new RectF();
                		// The atlas is six square cells wide, each TileFaceImageWidth on a side.
                		// For example, id 14 is column 14 % 6 = 2 and row 14 / 6 = 2.
                		srcRect.set( (id % 6) * game.TileFaceImageWidth, (id / 6) * game.TileFaceImageWidth, ((id % 6) + 1) * game.TileFaceImageWidth -1, ((id / 6) + 1) * game.TileFaceImageWidth -1);
                		
                        // The cell is scaled into the TileWidth by TileHeight face, inset by
                        // TilePadding on every side.
                        float destX =  x/2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX + game.TilePadding;
                		float destX2 = (x/2.0f + 1) * game.TileWidth - game.TileDepth * z + game.OffsetX - 1 - game.TilePadding;
                		float destY = y/2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY + game.TilePadding;
                		float destY2 = (y/2.0f + 1) * game.TileHeight - game.TileDepth * z  + game.OffsetY - 1 - game.TilePadding;
                		destRect.set(destX,destY, destX2, destY2);
                		canvas.drawBitmap(game.TileFaceImages, srcRect, destRect, paint);
                    }
                }
                // Labels use the same id mapping as the atlas. They are drawn near the face's
                // top-left corner, 5 px in and one FontSize down.
                if(game.ShowLabels && game.TileSet.get(index).Id >= 0) {
                    if(game.TileSet.get(index).Id < 8) {
                        canvas.drawText(Data.Labels[game.TilesetImagesId - 1][game.TileSet.get(index).Id], x / 2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX + 5,
                        		y / 2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY + game.FontSize, paint);
                    } else {
                    	canvas.drawText(Data.Labels[game.TilesetImagesId - 1][6+(game.TileSet.get(index).Id/4)], x / 2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX + 5,
                                y / 2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY + game.FontSize, paint);
                    }
                }
			}
		}
	}

	/**
	 * Fills LayoutX/Y/Z, TileWidth, TileHeight, TileDepth, OffsetX/Y, FontSize, the three fills
	 * and the nine tile bitmaps. When faces are images, it also fills TileFaceImages and
	 * TileFaceImageWidth.
	 */
	public static void CreateTileImages(Context context, int DisplayWidth, int DisplayHeight, int NormalColor, int NoMatchColor, int InvalidColor, int SelectedColor, Game game)
	{	
		int	HighlightedColor = Color.parseColor("#0000FF");
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		// With tilecolour 0, which is also the value when unset, the three fills are wood textures
		// from the assets. A fill still null afterwards, because loading failed or another colour
		// was chosen with no fill set before, becomes a 10x10 bitmap of the plain colour that the
		// shader repeats.
		SharedPreferences pref = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
		if(pref.getInt("tilecolour", 0) == 0) {
			game.NormalTileFill = LoadBitmap(context, "Backgrounds/LightWood128x128.png");
			game.NoMatchTileFill = LoadBitmap(context, "Backgrounds/MediumWood128x128.png");
			game.InvalidTileFill = LoadBitmap(context, "Backgrounds/DarkWood128x128.png");
		} 
		if(game.NormalTileFill == null) {
			game.NormalTileFill = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			game.NormalTileFill.eraseColor(NormalColor);
		}
		if(game.NoMatchTileFill == null) {
			game.NoMatchTileFill = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			game.NoMatchTileFill.eraseColor(NoMatchColor);
		}
		if(game.InvalidTileFill == null) {
			game.InvalidTileFill = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			game.InvalidTileFill.eraseColor(InvalidColor);
		}
		
		// Each layout size starts at 1, grows to the largest X, Y or Z among the non-null tiles,
		// and is then raised to the game's minimum. LayoutZ is the first layer GetClickedTile
		// searches.
		game.LayoutX = 1;
		game.LayoutY = 1;
		game.LayoutZ = 1;

		for(int tilei = 0; tilei < game.TileSet.size(); tilei++) {
			if(game.TileSet.get(tilei) != null) {
				if(game.TileSet.get(tilei).X > game.LayoutX) game.LayoutX = game.TileSet.get(tilei).X;
				if(game.TileSet.get(tilei).Y > game.LayoutY) game.LayoutY = game.TileSet.get(tilei).Y;
				if(game.TileSet.get(tilei).Z > game.LayoutZ) game.LayoutZ = game.TileSet.get(tilei).Z;
			}
		}
		if(game.LayoutX < game.MinLayoutX) game.LayoutX = game.MinLayoutX;
		if(game.LayoutY < game.MinLayoutY) game.LayoutY = game.MinLayoutY;
		if(game.LayoutZ < game.MinLayoutZ) game.LayoutZ = game.MinLayoutZ;

		double MinX = 99, MaxX=0, MinY=99, MaxY=0, MinXFloor=99, MinYFloor=99;
		double RequiredWidth, RequiredHeight,Padding;

		// Padding is 2% of the smaller display side: 1080 by 1920 gives min(21.6, 38.4) = 21.6 px.
		Padding=DisplayWidth * 0.02;

		if (Padding > (DisplayHeight * 0.02)) Padding=(DisplayHeight * 0.02);
			
		// Finds the board's extent in half-tile units. MinXFloor and MinYFloor are the smallest
		// raw positions. MinX and MinY also subtract each tile's Z / TileHeightDivisor shift. MaxX
		// and MaxY are the far edges, since a tile spans 2 half-units.
		for (int tilei=0; tilei < game.TileSet.size(); tilei++)
		{
			if ((game.TileSet.get(tilei).X - game.TileSet.get(tilei).Z / Data.TileHeightDivisor) < MinX) MinX=game.TileSet.get(tilei).X - game.TileSet.get(tilei).Z / Data.TileHeightDivisor;
			if (game.TileSet.get(tilei).X                                                            < MinXFloor) MinXFloor=game.TileSet.get(tilei).X;
			if ((game.TileSet.get(tilei).Y - game.TileSet.get(tilei).Z / Data.TileHeightDivisor) < MinY) MinY=game.TileSet.get(tilei).Y - game.TileSet.get(tilei).Z / Data.TileHeightDivisor;
			if (game.TileSet.get(tilei).Y                                                            < MinYFloor) MinYFloor=game.TileSet.get(tilei).Y;
			if ((game.TileSet.get(tilei).X + 2 - (game.TileSet.get(tilei).Z - 1) / Data.TileHeightDivisor) > MaxX) MaxX=game.TileSet.get(tilei).X + 2 - (game.TileSet.get(tilei).Z - 1) / Data.TileHeightDivisor;
			if ((game.TileSet.get(tilei).Y + 2 -  game.TileSet.get(tilei).Z / Data.TileHeightDivisor) > MaxY) MaxY=game.TileSet.get(tilei).Y + 2 - game.TileSet.get(tilei).Z / Data.TileHeightDivisor;
		}
			
		// The width runs from MinXFloor + 2*(MinX - MinXFloor) to MaxX, so twice each shift below
		// the floor is counted as extra room on the near side.
		RequiredWidth =  MaxX - (MinXFloor + (MinX-MinXFloor)*2);
		RequiredHeight = MaxY - (MinYFloor + (MinY-MinYFloor)*2);
			
		if (RequiredWidth < game.MinLayoutX) RequiredWidth = game.MinLayoutX;
		if (RequiredHeight < game.MinLayoutY) RequiredHeight = game.MinLayoutY;
			
		// Dividing the free width by the half-unit count gives pixels per half-tile, and doubling
		// that gives a tile width. Example: 1080 px with padding 21.6 and RequiredWidth 30 gives
		// (1036.8 / 30) * 2 = 69.12, which truncates to 69.
		game.TileWidth=(int)(((DisplayWidth-Padding*2)/RequiredWidth)*2);
		game.TileHeight=(int)(((DisplayHeight-Padding*2)/RequiredHeight)*2);
			
		// check size will fit height
		if(game.TileWidth*game.TileHeightRatio > game.TileHeight)game.TileWidth=(int)(game.TileHeight/game.TileHeightRatio); else game.TileHeight=(int)(game.TileWidth*game.TileHeightRatio);
		// After the check above, width and height keep TileHeightRatio and both fit, because
		// whichever dimension would overflow was cut to match the other. Depth is then derived
		// from the final width.
		game.TileDepth=(int)(game.TileWidth/Data.TileHeightDivisor);	
		
		// Center Tiles on screen
		game.OffsetX = (float)((DisplayWidth-(game.TileWidth*RequiredWidth/2))/2 - game.TileWidth*(MinXFloor+(MinX-MinXFloor)*2)/2);
		// Each offset centers the board: half the space left over after the board's pixel size,
		// minus the pixel position of its first half-unit. With the numbers above, 69 * 30 / 2 =
		// 1035 and (1080 - 1035) / 2 = 22.5, so a left edge at 0 gives OffsetX 22.5.
		game.OffsetY = (float)((DisplayHeight-(game.TileHeight*RequiredHeight/2))/2 - game.TileHeight*(MinYFloor+(MinY-MinYFloor)*2)/2);

		// Create Font
		game.FontSize = game.TileHeight/5;
		// FontSize is a fifth of the tile height but never below 5, so a 90 px tile gives 18. It
		// becomes 0 when labels are hidden.
		if (game.FontSize < 5) game.FontSize = 5;
		if (game.ShowLabels == false) game.FontSize = 0;
		
		// Builds nine bitmaps: each fill with a 1 px black border, with a 3 px SelectedColor
		// border, and with a 3 px blue border. drawTileSet picks among them by state and
		// MatchType.
		game.NormalTile = CreateBlankTile(game.TileWidth, game.TileHeight, game.TileDepth, NormalColor, Color.parseColor("#000000"), 1, game.NormalTileFill);
		game.NoMatchTile = CreateBlankTile(game.TileWidth, game.TileHeight, game.TileDepth, NoMatchColor, Color.parseColor("#000000"), 1, game.NoMatchTileFill);
		game.InvalidTile = CreateBlankTile(game.TileWidth, game.TileHeight, game.TileDepth, InvalidColor, Color.parseColor("#000000"), 1, game.InvalidTileFill);
		game.NormalTileSelected = CreateBlankTile(game.TileWidth, game.TileHeight, game.TileDepth, NormalColor, SelectedColor, 3, game.NormalTileFill);
		game.NoMatchTileSelected = CreateBlankTile(game.TileWidth, game.TileHeight, game.TileDepth, NoMatchColor, SelectedColor, 3, game.NoMatchTileFill);
		game.InvalidTileSelected = CreateBlankTile(game.TileWidth, game.TileHeight, game.TileDepth, InvalidColor, SelectedColor, 3, game.InvalidTileFill);
		game.NormalTileHighlighted = CreateBlankTile(game.TileWidth, game.TileHeight, game.TileDepth, NormalColor, HighlightedColor, 3, game.NormalTileFill);
		game.NoMatchTileHighlighted = CreateBlankTile(game.TileWidth, game.TileHeight, game.TileDepth, NoMatchColor, HighlightedColor, 3, game.NoMatchTileFill);
		game.InvalidTileHighlighted = CreateBlankTile(game.TileWidth, game.TileHeight, game.TileDepth, InvalidColor, HighlightedColor,3, game.InvalidTileFill);
		
		// Pick the largest face image set that fits the tile
		if(!game.UseCharacterSet && Data.TilesetCharacters[game.TilesetImagesId - 1] == null){
			// Sizes are tried from 128 down. A failed load leaves TileFaceImages null and falls
			// through to the next size, and 32 is the last resort. Example: TilePadding 4 and
			// TileWidth 69 give 69 > 72 false and 69 > 40 true, so the 64 px set is used.
			if (game.TileWidth > game.TilePadding *2 + 64) {     
				game.TileFaceImages = LoadBitmap(context, "Tileset1-128.png");
				game.TileFaceImageWidth = 128;
			}
	        if (game.TileWidth > game.TilePadding *2 + 32 && game.TileFaceImages == null) {     
	            game.TileFaceImages = LoadBitmap(context, "Tileset1-64.png"); 
	            game.TileFaceImageWidth = 64;
	        }
	        if (game.TileFaceImages == null) {     
	            game.TileFaceImages = LoadBitmap(context, "Tileset1-32.png"); 
	            game.TileFaceImageWidth = 32;
	        }
		}
		
		// Called last, after the tile sizes and FontSize are final.
		game.SetFontSize(context);

	}
	
    /**
     * Reads an image from the app's assets by path. It returns null when the asset cannot be
     * opened, because the IOException is caught and logged, and also when BitmapFactory cannot
     * decode it. Callers here test for null and fall back.
     */
    public static 	Bitmap LoadBitmap(Context ctx, String Filename)
  	{
  		AssetManager	assets = ctx.getAssets();
  		InputStream		istr;
  		Bitmap			img = null;
  		
  		try
  		{
  			istr = assets.open(Filename);
  			img = BitmapFactory.decodeStream(istr);
  			istr.close();
  		}
  		catch(IOException e)
  		{
  			e.printStackTrace();
  			img = null;
  		}
  		
  		return img;
  	}
  	
    /**
     * Draws a rounded box with the same corner radius on both axes. With a positive borderwidth it
     * fills the whole box in bordercolor, then draws the inner area twice: once with the pattern
     * darkened by alpha, then once with a gloss overlay. With borderwidth 0 the box is a single
     * patterned fill.
     */
    public static void roundRect(Canvas canvas, int x, int y, int width, int height, int radius, int fillcolor, int bordercolor, int borderwidth, Bitmap fillPattern, int alpha)
	{
		Paint	paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		if(borderwidth > 0) {
			roundRect(canvas, x, y, width, height, radius, bordercolor, paint, null, alpha);
			Shader	lg;
			lg = new LinearGradient(0, 0, 0, height, new int[] { Color.argb(alpha, 0, 0, 0), Color.argb(alpha, 0, 0, 0) }, new float[] { 0.0f, 1.0f }, Shader.TileMode.CLAMP);
			paint.setShader(lg);
			// Both inner boxes shrink by borderwidth on every side, so the first fill shows as a
			// ring. When a pattern is given, the inner call replaces the shader set above.
			roundRect(canvas, x+borderwidth, y+borderwidth, width-borderwidth*2, height-borderwidth*2, radius, bordercolor, paint, fillPattern, alpha);
			// The gloss runs from opaque white at the top, fading to clear by 15% of the height,
			// stays clear until 90%, then rises to alpha 80 black at the bottom. Its span is
			// canvas y 0 to height, which lines up with the face drawn at y 0.
			lg = new LinearGradient(0, 0, 0, height, new int[] { Color.argb(255, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 0, 0, 0), Color.argb(80, 0, 0, 0) }, new float[] { 0.0f, 0.15f, 0.9f, 1.0f }, Shader.TileMode.CLAMP);
			paint.setShader(lg);
			roundRect(canvas, x+borderwidth, y+borderwidth, width-borderwidth*2, height-borderwidth*2, radius, fillcolor, paint, null, alpha);
		} else {
			roundRect(canvas, x, y, width, height, radius, fillcolor, paint, fillPattern, alpha);
		}
	}
	
    /**
     * Fills one rounded box with paint in fillcolor, or with fillPattern repeated on both axes
     * under a black layer of the given alpha. Without a pattern, any shader already on paint is
     * used as it is.
     */
    public static 	void roundRect(Canvas canvas, int x, int y, int width, int height, int radius, int fillcolor, Paint paint, Bitmap fillPattern, int alpha)
	{
		paint.setColor(fillcolor);
		Shader	lg;
		// A single-colour gradient, so alpha 0 leaves the pattern unchanged and higher alpha
		// darkens it more.
		lg = new LinearGradient(0, 0, 0, height, new int[] { Color.argb(alpha, 0, 0, 0), Color.argb(alpha, 0, 0, 0) }, new float[] { 0.0f, 1.0f }, Shader.TileMode.CLAMP);
		if(fillPattern != null) {
			Shader	patternBMPshader = new BitmapShader(fillPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); 
			ComposeShader	shader = new ComposeShader(patternBMPshader, lg, PorterDuff.Mode.SRC_OVER);
			
			paint.setShader(shader);
		}
		canvas.drawRoundRect(new RectF(x, y, width+x, height+y), radius, radius, paint);	
		// Clearing the shader lets the caller reuse the same paint for the next box.
		paint.setShader(null);
	}
  	
}
