/*
 * Unit tests for Game and the click lookup in Interface, run under Robolectric on a 360 by 640 dp
 * screen. Each test builds a board with the game helper. The helper turns x, y, z, Id groups into
 * a pattern, lets CreateTileSet link the tiles, and then overwrites the Ids by position. It
 * finally rates the board with GetClickable, so the counts and MatchType fields are filled before
 * any assertion reads them.
 */
package com.priveno.topflightmahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Stack;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameTest {

	// A board from groups of x, y, z, Id
	private static Game game(int... v) {
		String pattern = "";
		// Four hex digits per tile, as in Data.Patterns, so x 2, y 0, z 1 gives 2049, written
		// 0801.
		for (int i = 0; i < v.length; i += 4) pattern += String.format("%04x", v[i] * 1024 + v[i + 1] * 16 + v[i + 2]);
		Game game = new Game();
		game.CreateTileSet(pattern, 0);
		// CreateTileSet picks its own Ids, so the wanted ones are set afterwards by matching each
		// tile's position.
		for (Tile t : game.TileSet)
			for (int i = 0; i < v.length; i += 4)
				if (t.X == v[i] && t.Y == v[i + 1] && t.Z == v[i + 2]) t.Id = v[i + 3];
		game.GetClickable();
		return game;
	}

	@Test
	public void createTileSetLinksAndSortsTilesAndGetClickableRatesTheBoard() {
		// Row A B C with T on B
		Game g = game(4, 0, 0, 1, 0, 0, 0, 0, 2, 0, 0, 8, 2, 0, 1, 4);
		// Each tile is six hex digits, the four-digit position and then the Id in two. The layer 0
		// row comes out left to right before the top tile T.
		assertEquals("000000080008100001080104", Game.EncodeTileStack(g.TileSet));
		Tile a = g.TileSet.get(0), b = g.TileSet.get(1), t = g.TileSet.get(3);
		assertEquals("1 1 1 1 0", b.LeftCount + " " + b.RightCount + " " + b.TopCount + " " + (a.LeftCount + a.RightCount) + " " + a.TopCount);
		String types = "";
		for (Tile tile : g.TileSet) types += tile.MatchType;
		assertEquals("0201", types);
		assertEquals(2, g.Counts[0]);
		// Taking T away with -1 leaves B with nothing on top.
		g.UpdateLinkedTileCounts(t, -1);
		assertEquals(0, b.TopCount);
		g.TileSet.get(2).Id = 12;
		assertEquals(2, g.GetClickable());
		// An empty board rates as 1, and the blank board in the next test rates as 0.
		assertEquals(1, new Game().GetClickable());
		int ids = 0;
		// Mode 0 gives the three tiles the Ids 0, 1 and 2 in some order, hence the bitmask 7.
		g.CreateTileSet("000008001000", 0);
		for (Tile tile : g.TileSet) ids |= 1 << tile.Id;
		assertEquals(7, ids);
		g.CreateTileSet("00000801", 2);
		assertEquals(4, g.TileSet.get(1).Id);
		g.CreateTileSet("0000", 1);
		assertEquals(-1, g.TileSet.get(0).Id);
	}

	@Test
	public void encodeAndDecodeTileStackRoundTrip() {
		String code = Game.EncodeTileStack(game(3, 4, 5, 10, 60, 62, 15, 143).TileSet);
		// 3*1024 + 4*16 + 5 = 3141 = 0c45 and Id 10 = 0a; 60*1024 + 62*16 + 15 = 62447 = f3ef and
		// Id 143 = 8f.
		assertEquals("0c450af3ef8f", code);
		Stack<Tile> back = Game.DecodeTileStack(code);
		assertEquals(code, Game.EncodeTileStack(back));
		// A blank board (Ids -1) comes back blank and can be rated
		Game blank = new Game();
		blank.CreateTileSet("00000800", 1);
		blank.TileSet = Game.DecodeTileStack(Game.EncodeTileStack(blank.TileSet));
		assertEquals(-1, blank.TileSet.get(1).Id);
		assertEquals(0, blank.GetClickable());
	}

	@Test
	public void highlightNextTileFollowsTheDirectionToTheTopTile() {
		// A 2x2 square, Ids 0 to 3, with Id 4 on the lower right
		Game g = game(0, 0, 0, 0, 2, 0, 0, 1, 0, 2, 0, 2, 2, 2, 0, 3, 2, 2, 1, 4);
		String path = "";
		// From no highlight DOWN lands on the top tile, and lowercase left acts like LEFT. LEFT at
		// the edge stays put, and DOWN from tile 1 climbs to tile 4 on the stack rather than tile
		// 3 under it.
		for (String d : new String[] { "DOWN", "left", "LEFT", "UP", "RIGHT", "DOWN", "DOWN" }) {
			g.HighlightNextTile(d);
			path += g.CurrentlyHighlightedTile.Id;
		}
		assertEquals("4220144", path);
		int lit = 0;
		for (Tile t : g.TileSet) if (t.IsHighlighted) lit++;
		assertEquals(1, lit);
	}

	@Test
	public void getClickedTileTakesTheTopFreeTileAndWidensWithDistance() {
		// Row A B C with T on B; A, C and T free of one type; tiles 40x60, depth 8
		Game g = game(0, 0, 0, 0, 2, 0, 0, 4, 4, 0, 0, 1, 2, 0, 1, 2);
		Tile a = g.TileSet.get(0), t = g.TileSet.get(3);
		// The last argument widens the reach: at 1 the point 76, 56 hits nothing, and at 2 it
		// finds T.
		assertSame(t, Interface.GetClickedTile(g, 52, 22, 1));
		assertSame(a, Interface.GetClickedTile(g, 20, 30, 1));
		assertNull(Interface.GetClickedTile(g, 76, 56, 1));
		assertSame(t, Interface.GetClickedTile(g, 76, 56, 2));
	}
}
