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
		// The bitmap is grown by depth in both directions to leave room for the side layers
		// stacked below and to the right of the face.
		Bitmap Tile = Bitmap.createBitmap(width + depth, height + depth, Bitmap.Config.ARGB_8888);	
		Canvas canvas1 = new Canvas(Tile);
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// The side layers are drawn back to front, from offset depth down to 1, so each nearer
		// layer covers the one behind it and the face drawn next covers them all. The darkening
		// alpha falls from 192 toward 64: with depth 4 the layers get 192, 160, 128 and 96. With
		// depth 0 nothing is drawn here.
		for(float x = depth; x > 0; x -= 1) roundRect(canvas1, (int)x, (int)x, width, height, depth, TileColor, paint, fillPattern, (int)(192-128*(1.0-x/depth))); 
		// The face is drawn at the origin with the border and no darkening (alpha 0).
		roundRect(canvas1, 0, 0, width, height, depth, TileColor, BorderColor, BorderWidth, fillPattern, 0);
		
		return Tile;
	}
	
	public static Tile GetClickedTile(Game Game1, float XCoord, float YCoord, int distance){
		int tilex, tiley, tilez, CurrentTileX, CurrentTileY;
		
		// Offset the touch coordinates as well, need to check from top z layer first
		for (tilez = Game1.LayoutZ; tilez >= 0; tilez--) {
			// Tile coordinates are stored in half-tile units
			tilex = (int)(Math.floor(((XCoord - Game1.OffsetX + (Game1.TileDepth * tilez)) / Game1.TileWidth) * 2));
			tiley = (int)(Math.floor(((YCoord - Game1.OffsetY + (Game1.TileDepth * tilez)) / Game1.TileHeight) * 2));
			
			for(int index = 0; index < Game1.TileSet.size(); index++) {
				// Only tiles with MatchType 0 can be picked. The first match in TileSet order is
				// returned, or null when nothing lies under the point.
				if(Game1.TileSet.get(index).MatchType == 0) {
					CurrentTileX = Game1.TileSet.get(index).X;
					CurrentTileY = Game1.TileSet.get(index).Y;
					if (Game1.TileSet.get(index).Z == tilez) {
						// A tile spans two half-tile units, so distance 1 accepts tiles whose X is
						// tilex-1 or tilex, which is any tile under the point. Each larger
						// distance widens the window by one unit on each side.
						if(CurrentTileX >= tilex - distance && CurrentTileX <= tilex + distance - 1) {
							if(CurrentTileY >= tiley - distance && CurrentTileY <= tiley + distance - 1) {
								return Game1.TileSet.get(index);
							}
						}
					}
				} 
			}
		}
		
		return null;
		
	}

	public static void drawTileSet(Canvas canvas, Game game)
	{
		int id, z, y, x;
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint.setTextSize(game.FontSize);
		paint.setFilterBitmap(true);
		
		// Tiles are painted in TileSet order, so a later entry overlaps an earlier one.
		for(int index = 0; index < game.TileSet.size(); index++) {
     		if(game.TileSet.get(index) != null) {
         		z = game.TileSet.get(index).Z;
         		y = game.TileSet.get(index).Y; 
         		x = game.TileSet.get(index).X;
         		// Id -1 draws a plain tile with no face. The label check below skips it as well.
         		if(game.TileSet.get(index).Id == -1) {
                    canvas.drawBitmap(game.NormalTile, x / 2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX, 
                    		y / 2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY, paint);
                } else {
                	Bitmap tileimg;
                	// Selected wins over highlighted. MatchType 0 and 1 pick their own images, and
                	// any other value picks the invalid ones.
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
                    if(game.UseCharacterSet) {
                        String Character = String.format("%c", game.TileSet.get(index).Id);
                        game.TilePaint.getTextBounds(Character, 0, Character.length(), bounds);
                        float	CharX = (float) Math.floor(x / 2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX + ((game.TileWidth/2)-(bounds.exactCenterX())));
                		// (y + 2) / 2 rows puts the text base on the tile's bottom edge, raised by
                		// TileBaseLine.
                		float	CharY = (float) Math.floor((y + 2) / 2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY - game.TileBaseLine);
                		canvas.drawText(Character, CharX, CharY, game.TilePaint);
                    } else if(Data.TilesetCharacters[game.TilesetImagesId - 1] != null) {
                    	String Character = String.format("%c", Data.TilesetCharacters[game.TilesetImagesId - 1].charAt(game.TileSet.get(index).Id));
                        game.TilePaint.getTextBounds(Character, 0, Character.length(), bounds);
                        float CharX = (float) Math.floor(x / 2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX + ((game.TileWidth/2)-(bounds.exactCenterX())));
                		float CharY = (float) Math.floor((y + 2) / 2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY - game.TileBaseLine);
                		canvas.drawText(Character, CharX, CharY, game.TilePaint);
                    } else {
                        if(game.TileSet.get(index).Id < 8) {
                        	id = game.TileSet.get(index).Id;
                        } else {
                        	// Ids below 8 map straight to a face. From 8 on, each run of four ids
                        	// shares one face, so 8..11 use face 8, 12..15 use face 9, and 40 uses
                        	// face 16.
                        	id = 6+(game.TileSet.get(index).Id/4);
                        }
                        Rect srcRect = new Rect();
                		RectF destRect = new RectF();
                		// The face sheet is a grid six cells wide, with square cells
                		// TileFaceImageWidth on a side. For example, id 9 with 64-pixel cells is
                		// column 3, row 1, so the source is (192,64)-(255,127).
                		srcRect.set( (id % 6) * game.TileFaceImageWidth, (id / 6) * game.TileFaceImageWidth, ((id % 6) + 1) * game.TileFaceImageWidth -1, ((id / 6) + 1) * game.TileFaceImageWidth -1);
                		
                        // The destination is the tile face inset by TilePadding on each side.
                        float destX =  x/2.0f * game.TileWidth - game.TileDepth * z + game.OffsetX + game.TilePadding;
                		float destX2 = (x/2.0f + 1) * game.TileWidth - game.TileDepth * z + game.OffsetX - 1 - game.TilePadding;
                		float destY = y/2.0f * game.TileHeight - game.TileDepth * z + game.OffsetY + game.TilePadding;
                		float destY2 = (y/2.0f + 1) * game.TileHeight - game.TileDepth * z  + game.OffsetY - 1 - game.TilePadding;
                		destRect.set(destX,destY, destX2, destY2);
                		canvas.drawBitmap(game.TileFaceImages, srcRect, destRect, paint);
                    }
                }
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

	public static void CreateTileImages(Context context, int DisplayWidth, int DisplayHeight, int NormalColor, int NoMatchColor, int InvalidColor, int SelectedColor, Game Game1)
	{	
		int	HighlightedColor = Color.parseColor("#0000FF");
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		SharedPreferences pref = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
		// Wood textures are used only for tilecolour 0. Any fill still null afterwards, including
		// one whose load failed, becomes a 10x10 bitmap in the plain colour.
		if(pref.getInt("tilecolour", 0) == 0) {
			Game1.NormalTileFill = LoadBitmap(context, "Backgrounds/LightWood128x128.png");
			Game1.NoMatchTileFill = LoadBitmap(context, "Backgrounds/MediumWood128x128.png");
			Game1.InvalidTileFill = LoadBitmap(context, "Backgrounds/DarkWood128x128.png");
		} 
		if(Game1.NormalTileFill == null) {
			Game1.NormalTileFill = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			Game1.NormalTileFill.eraseColor(NormalColor);
		}
		if(Game1.NoMatchTileFill == null) {
			Game1.NoMatchTileFill = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			Game1.NoMatchTileFill.eraseColor(NoMatchColor);
		}
		if(Game1.InvalidTileFill == null) {
			Game1.InvalidTileFill = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			Game1.InvalidTileFill.eraseColor(InvalidColor);
		}
		
		// The extents start at 1, grow to the largest tile coordinates, and are then raised to the
		// minimums.
		Game1.LayoutX = 1;
		Game1.LayoutY = 1;
		Game1.LayoutZ = 1;

		for(int tilei = 0; tilei < Game1.TileSet.size(); tilei++) {
			if(Game1.TileSet.get(tilei) != null) {
				if(Game1.TileSet.get(tilei).X > Game1.LayoutX) Game1.LayoutX = Game1.TileSet.get(tilei).X;
				if(Game1.TileSet.get(tilei).Y > Game1.LayoutY) Game1.LayoutY = Game1.TileSet.get(tilei).Y;
				if(Game1.TileSet.get(tilei).Z > Game1.LayoutZ) Game1.LayoutZ = Game1.TileSet.get(tilei).Z;
			}
		}
		if(Game1.LayoutX < Game1.MinLayoutX) Game1.LayoutX = Game1.MinLayoutX;
		if(Game1.LayoutY < Game1.MinLayoutY) Game1.LayoutY = Game1.MinLayoutY;
		if(Game1.LayoutZ < Game1.MinLayoutZ) Game1.LayoutZ = Game1.MinLayoutZ;

		// The 99 and 0 starting bounds assume tile coordinates lie between them.
		double MinX = 99, MaxX=0, MinY=99, MaxY=0, MinXFloor=99, MinYFloor=99;
		double RequiredWidth, RequiredHeight,Padding;

		// Padding is 2% of the smaller display side, for example 21.6 for 1080x1920.
		Padding=DisplayWidth * 0.02;

		if (Padding > (DisplayHeight * 0.02)) Padding=(DisplayHeight * 0.02);
			
		for (int tilei=0; tilei < Game1.TileSet.size(); tilei++)
		{
			if ((Game1.TileSet.get(tilei).X - Game1.TileSet.get(tilei).Z / Data.TileHeightDivisor) < MinX) MinX=Game1.TileSet.get(tilei).X - Game1.TileSet.get(tilei).Z / Data.TileHeightDivisor;
			if (Game1.TileSet.get(tilei).X                                                            < MinXFloor) MinXFloor=Game1.TileSet.get(tilei).X;
			if ((Game1.TileSet.get(tilei).Y - Game1.TileSet.get(tilei).Z / Data.TileHeightDivisor) < MinY) MinY=Game1.TileSet.get(tilei).Y - Game1.TileSet.get(tilei).Z / Data.TileHeightDivisor;
			if (Game1.TileSet.get(tilei).Y                                                            < MinYFloor) MinYFloor=Game1.TileSet.get(tilei).Y;
			if ((Game1.TileSet.get(tilei).X + 2 - (Game1.TileSet.get(tilei).Z - 1) / Data.TileHeightDivisor) > MaxX) MaxX=Game1.TileSet.get(tilei).X + 2 - (Game1.TileSet.get(tilei).Z - 1) / Data.TileHeightDivisor;
			if ((Game1.TileSet.get(tilei).Y + 2 -  Game1.TileSet.get(tilei).Z / Data.TileHeightDivisor) > MaxY) MaxY=Game1.TileSet.get(tilei).Y + 2 - Game1.TileSet.get(tilei).Z / Data.TileHeightDivisor;
		}
			
		RequiredWidth =  MaxX - (MinXFloor + (MinX-MinXFloor)*2);
		RequiredHeight = MaxY - (MinYFloor + (MinY-MinYFloor)*2);
			
		if (RequiredWidth < Game1.MinLayoutX) RequiredWidth = Game1.MinLayoutX;
		if (RequiredHeight < Game1.MinLayoutY) RequiredHeight = Game1.MinLayoutY;
			
		// Required sizes are in half-tile units, hence the *2. For example, 960 usable pixels over
		// 30 units gives 64-pixel tiles.
		Game1.TileWidth=(int)(((DisplayWidth-Padding*2)/RequiredWidth)*2);
		Game1.TileHeight=(int)(((DisplayHeight-Padding*2)/RequiredHeight)*2);
			
		// check size will fit height
		if(Game1.TileWidth*Game1.TileHeightRatio > Game1.TileHeight)Game1.TileWidth=(int)(Game1.TileHeight/Game1.TileHeightRatio); else Game1.TileHeight=(int)(Game1.TileWidth*Game1.TileHeightRatio);
		// Depth follows the final width, so it must come after the aspect fit above.
		Game1.TileDepth=(int)(Game1.TileWidth/Data.TileHeightDivisor);	
		
		// Center Tiles on screen
		Game1.OffsetX = (float)((DisplayWidth-(Game1.TileWidth*RequiredWidth/2))/2 - Game1.TileWidth*(MinXFloor+(MinX-MinXFloor)*2)/2);
		Game1.OffsetY = (float)((DisplayHeight-(Game1.TileHeight*RequiredHeight/2))/2 - Game1.TileHeight*(MinYFloor+(MinY-MinYFloor)*2)/2);

		// Create Font
		Game1.FontSize = Game1.TileHeight/5;
		// The font size is a fifth of the tile height, at least 5, and 0 when labels are hidden.
		if (Game1.FontSize < 5) Game1.FontSize = 5;
		if (Game1.ShowLabels == false) Game1.FontSize = 0;
		
		// The fills and tile sizes must be set before these calls. Selected and highlighted images
		// get a 3-pixel border; the plain ones get 1.
		Game1.NormalTile = CreateBlankTile(Game1.TileWidth, Game1.TileHeight, Game1.TileDepth, NormalColor, Color.parseColor("#000000"), 1, Game1.NormalTileFill);
		Game1.NoMatchTile = CreateBlankTile(Game1.TileWidth, Game1.TileHeight, Game1.TileDepth, NoMatchColor, Color.parseColor("#000000"), 1, Game1.NoMatchTileFill);
		Game1.InvalidTile = CreateBlankTile(Game1.TileWidth, Game1.TileHeight, Game1.TileDepth, InvalidColor, Color.parseColor("#000000"), 1, Game1.InvalidTileFill);
		Game1.NormalTileSelected = CreateBlankTile(Game1.TileWidth, Game1.TileHeight, Game1.TileDepth, NormalColor, SelectedColor, 3, Game1.NormalTileFill);
		Game1.NoMatchTileSelected = CreateBlankTile(Game1.TileWidth, Game1.TileHeight, Game1.TileDepth, NoMatchColor, SelectedColor, 3, Game1.NoMatchTileFill);
		Game1.InvalidTileSelected = CreateBlankTile(Game1.TileWidth, Game1.TileHeight, Game1.TileDepth, InvalidColor, SelectedColor, 3, Game1.InvalidTileFill);
		Game1.NormalTileHighlighted = CreateBlankTile(Game1.TileWidth, Game1.TileHeight, Game1.TileDepth, NormalColor, HighlightedColor, 3, Game1.NormalTileFill);
		Game1.NoMatchTileHighlighted = CreateBlankTile(Game1.TileWidth, Game1.TileHeight, Game1.TileDepth, NoMatchColor, HighlightedColor, 3, Game1.NoMatchTileFill);
		Game1.InvalidTileHighlighted = CreateBlankTile(Game1.TileWidth, Game1.TileHeight, Game1.TileDepth, InvalidColor, HighlightedColor,3, Game1.InvalidTileFill);
		
		// Pick the largest face image set that fits the tile
		if(!Game1.UseCharacterSet && Data.TilesetCharacters[Game1.TilesetImagesId - 1] == null){
			// The 128 sheet needs a tile width above 64 plus the padding on both sides.
			if (Game1.TileWidth > Game1.TilePadding *2 + 64) {     
				Game1.TileFaceImages = LoadBitmap(context, "Tileset1-128.png");
				Game1.TileFaceImageWidth = 128;
			}
	        // Smaller sheets are tried only while TileFaceImages is still null, so a failed larger
	        // load falls through to the next size.
	        if (Game1.TileWidth > Game1.TilePadding *2 + 32 && Game1.TileFaceImages == null) {     
	            Game1.TileFaceImages = LoadBitmap(context, "Tileset1-64.png"); 
	            Game1.TileFaceImageWidth = 64;
	        }
	        if (Game1.TileFaceImages == null) {     
	            Game1.TileFaceImages = LoadBitmap(context, "Tileset1-32.png"); 
	            Game1.TileFaceImageWidth = 32;
	        }
		}
		
		Game1.SetFontSize(context);

	}
	
    public static 	Bitmap LoadBitmap(Context ctx, String Filename)
  	{
  		AssetManager	assets = ctx.getAssets();
  		InputStream		istr;
  		Bitmap			img = null;
  		
  		try
  		{
  			istr = assets.open(Filename);
  			// decodeStream returns null for data it cannot decode, so callers get null in that
  			// case as well as for a missing asset.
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
  	
    public static void roundRect(Canvas ctx, int x, int y, int width, int height, int radius, int fillcolor, int bordercolor, int borderwidth, Bitmap fillPattern, int alpha)
	{
		Paint	paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The border pass draws the whole rect in the border colour, then the inset face with the
		// pattern darkened by alpha. It then adds a gloss: white fading out over the top 15% and a
		// dark band over the bottom 10%.
		if(borderwidth > 0) {
			roundRect(ctx, x, y, width, height, radius, bordercolor, paint, null, alpha);
			Shader	lg;
			lg = new LinearGradient(0, 0, 0, height, new int[] { Color.argb(alpha, 0, 0, 0), Color.argb(alpha, 0, 0, 0) }, new float[] { 0.0f, 1.0f }, Shader.TileMode.CLAMP);
			paint.setShader(lg);
			roundRect(ctx, x+borderwidth, y+borderwidth, width-borderwidth*2, height-borderwidth*2, radius, bordercolor, paint, fillPattern, alpha);
			lg = new LinearGradient(0, 0, 0, height, new int[] { Color.argb(255, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 0, 0, 0), Color.argb(80, 0, 0, 0) }, new float[] { 0.0f, 0.15f, 0.9f, 1.0f }, Shader.TileMode.CLAMP);
			paint.setShader(lg);
			// The gradient shader set above supplies the colour for this pass.
			roundRect(ctx, x+borderwidth, y+borderwidth, width-borderwidth*2, height-borderwidth*2, radius, fillcolor, paint, null, alpha);
		} else {
			roundRect(ctx, x, y, width, height, radius, fillcolor, paint, fillPattern, alpha);
		}
	}
	
    public static 	void roundRect(Canvas ctx, int x, int y, int width, int height, int radius, int fillcolor, Paint paint, Bitmap fillPattern, int alpha)
	{
		paint.setColor(fillcolor);
		Shader	lg;
		// This draws black at the given alpha over the pattern. Alpha 0 leaves the pattern
		// unchanged, while 192 leaves about a quarter of its brightness. Without a pattern, the
		// caller's shader or the plain colour is used instead.
		lg = new LinearGradient(0, 0, 0, height, new int[] { Color.argb(alpha, 0, 0, 0), Color.argb(alpha, 0, 0, 0) }, new float[] { 0.0f, 1.0f }, Shader.TileMode.CLAMP);
		if(fillPattern != null) {
			Shader	patternBMPshader = new BitmapShader(fillPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); 
			ComposeShader	shader = new ComposeShader(patternBMPshader, lg, PorterDuff.Mode.SRC_OVER);
			
			paint.setShader(shader);
		}
		ctx.drawRoundRect(new RectF(x, y, width+x, height+y), radius, radius, paint);	
		// The same Paint is reused across calls, so the shader is cleared to keep it from leaking
		// into the next draw.
		paint.setShader(null);
	}
  	
}
