/*
 * Robolectric tests that drive the Mahjong activity through touches, keys, menu items and
 * recreation. The play helper writes a one-layer board straight into Application.CurrentGame
 * before building the activity, so the activity starts on that board. The other helpers tap tile
 * centres, write int preferences into the same "Mahjong" store that Data reads, and follow the
 * intent to Congratulations once a game ends. The After hook clears CurrentGame so no test starts
 * on another test's board.
 */
package com.priveno.topflightmahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MahjongTest {

	// Boards of one layer as groups of x, y, Id; Id / 4 is the type
	private static final int[] SQUARE = { 0, 0, 0, 2, 0, 4, 0, 2, 5, 2, 2, 1 };
	/**
	 * Matching the two end tiles of type 0 leaves types 1 and 2 side by side, so no move is left.
	 */
	private static final int[] LOSE = { 0, 0, 0, 2, 0, 4, 4, 0, 8, 6, 0, 1 };

	@After
	public void clear() {
		Application.CurrentGame = null;
	}

	// Starts Mahjong on a board made with CreateTileSet and Ids set by position
	private static ActivityController<Mahjong> play(int... v) {
		String pattern = "";
		// z is always 0 here, so y * 16 is the only other term; x 2, y 4 gives 2112, written 0840.
		for (int i = 0; i < v.length; i += 3) pattern += String.format("%04x", v[i] * 1024 + v[i + 1] * 16);
		Application.CurrentGame = new Game();
		Application.CurrentGame.CreateTileSet(pattern, 0);
		for (Tile t : Application.CurrentGame.TileSet)
			for (int i = 0; i < v.length; i += 3)
				if (t.X == v[i] && t.Y == v[i + 1]) t.Id = v[i + 2];
		return Robolectric.buildActivity(Mahjong.class).setup();
	}

	private static Tile at(int x, int y) {
		for (Tile t : Application.CurrentGame.TileSet) if (t.X == x && t.Y == y) return t;
		return null;
	}

	// A touch on the face centre of the layer 0 tile at x, y
	private static void tap(Mahjong m, int x, int y) {
		Game g = Application.CurrentGame;
		// Grid units are half tiles, so the tile at x starts x/2 widths in and its centre sits at
		// (x + 1) / 2 widths; x 2 gives 1.5 widths past OffsetX.
		TestSupport.tap(m.findViewById(R.id.llBoard), (x + 1) / 2f * g.TileWidth + g.OffsetX, (y + 1) / 2f * g.TileHeight + g.OffsetY);
	}

	private static void set(String key, int value) {
		// Mode 0 opens the same private store that Data uses.
		RuntimeEnvironment.getApplication().getSharedPreferences("Mahjong", 0).edit().putInt(key, value).commit();
	}

	private static String texts(Activity a, int... ids) {
		String s = "";
		for (int id : ids) s += ((TextView) a.findViewById(id)).getText() + "|";
		return s;
	}

	private static Congratulations end(Mahjong m) {
		assertTrue(m.isFinishing());
		// Congratulations is built from the intent Mahjong started as it finished.
		return Robolectric.buildActivity(Congratulations.class, shadowOf(m).getNextStartedActivity()).setup().get();
	}

	@Test
	public void touchesSelectDropSwitchAndMatchFreeTilesOnly() {
		// Two rows of five; column c holds type c
		Mahjong m = play(0, 0, 0, 2, 0, 4, 4, 0, 8, 6, 0, 12, 8, 0, 16, 0, 2, 1, 2, 2, 5, 4, 2, 9, 6, 2, 13, 8, 2, 17).get();
		Tile a = at(0, 0), e = at(8, 0);
		tap(m, 0, 0);
		assertTrue(a.IsSelected);
		// A second tap on the selected tile drops the selection.
		tap(m, 0, 0);
		assertFalse(a.IsSelected);
		// The middle tile at 4,0 has neighbours on both sides, so it is not taken.
		tap(m, 4, 0);
		assertNull(m.SelectedTile);
		tap(m, 0, 0);
		// E is type 4 and A is type 0, so the selection moves to E instead of making a match.
		tap(m, 8, 0);
		assertTrue(e.IsSelected && !a.IsSelected);
		// The tile under E is type 4 too, so the pair goes and E sits on top of UndoList.
		tap(m, 8, 2);
		assertEquals(8, Application.CurrentGame.TileSet.size());
		assertSame(e, Application.CurrentGame.UndoList.peek());
		assertNull(m.SelectedTile);
		shadowOf(m).clickMenuItem(R.id.main_menu);
		assertTrue(m.isFinishing());
	}

	@Test
	public void cursorPadAndKeysMoveTheHighlightAndPressOnlyTilesOnTheBoard() {
		set("TouchscreenCursorMode", 1);
		Mahjong m = play(SQUARE).get();
		View pad = m.findViewById(R.id.llBoard);
		// With TouchscreenCursorMode 1 the board acts as a pad. Taps at the top middle, the left
		// middle and the centre steer the highlight and then press it, ending with 0,0 selected.
		TestSupport.press(m, KeyEvent.KEYCODE_DPAD_DOWN);
		TestSupport.tap(pad, pad.getWidth() / 2, 1);
		TestSupport.tap(pad, 1, pad.getHeight() / 2);
		TestSupport.tap(pad, pad.getWidth() / 2, pad.getHeight() / 2);
		assertTrue(at(0, 0).IsSelected);
		// A and P step down and right to the type 0 tile at 2,2, and SPACE matches it with 0,0,
		// leaving two tiles.
		TestSupport.press(m, KeyEvent.KEYCODE_A);
		TestSupport.press(m, KeyEvent.KEYCODE_P);
		TestSupport.press(m, KeyEvent.KEYCODE_SPACE);
		assertEquals(2, Application.CurrentGame.TileSet.size());
		// The highlighted tile has just gone, so CENTER selects nothing.
		TestSupport.press(m, KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(m.SelectedTile);
		TestSupport.press(m, KeyEvent.KEYCODE_O);
		TestSupport.press(m, KeyEvent.KEYCODE_Q);
		assertTrue(at(2, 0).IsHighlighted);
	}

	@Test
	public void undoFromMenuAndBackPutsPairsBackWithTheirNeighbours() {
		// Row A B C (types 1 1 0) and D, E, F below (types 0 2 2)
		Mahjong m = play(0, 0, 4, 2, 0, 5, 4, 0, 0, 0, 4, 1, 0, 8, 8, 4, 8, 9).get();
		// C and D are both type 0 and free, so they go first, which frees B to pair with A.
		tap(m, 4, 0);
		tap(m, 0, 4);
		tap(m, 0, 0);
		tap(m, 2, 0);
		assertEquals(2, Application.CurrentGame.TileSet.size());
		// Menu undo brings back A and B, and BACK brings back C and D. B is then rated blocked (2)
		// again between A and C.
		shadowOf(m).clickMenuItem(R.id.undo);
		TestSupport.press(m, KeyEvent.KEYCODE_BACK);
		assertEquals(6, Application.CurrentGame.TileSet.size());
		assertEquals(2, at(2, 0).MatchType);
		assertFalse(m.isFinishing());
		// With UndoList empty, BACK leaves the activity.
		TestSupport.press(m, KeyEvent.KEYCODE_BACK);
		assertTrue(m.isFinishing());
	}

	@Test
	public void longBackLeavesWithoutUndoing() {
		Mahjong m = play(SQUARE).get();
		tap(m, 0, 0);
		tap(m, 2, 2);
		long t = SystemClock.uptimeMillis();
		// A BACK down, its long-press repeat and the key up leave at once and keep both undo
		// entries.
		m.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		m.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_LONG_PRESS));
		m.dispatchKeyEvent(new KeyEvent(t, t + 700, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		assertTrue(m.isFinishing());
		assertEquals(2, Application.CurrentGame.UndoList.size());
	}

	@Test
	public void recreateKeepsTilesUndoListPatternAndTime() {
		// Row A B C (types 2 1 0) and D, E, F below (types 0 1 2)
		ActivityController<Mahjong> c = play(0, 0, 8, 2, 0, 4, 4, 0, 0, 0, 4, 1, 0, 8, 5, 4, 8, 9);
		Mahjong m = c.get();
		// The index is set by hand so the test can see it survive recreation.
		Application.CurrentGame.PatternIndex = 1;
		tap(m, 4, 0);
		tap(m, 0, 4);
		tap(m, 2, 0);
		tap(m, 0, 8);
		String tiles = Game.EncodeTileStack(Application.CurrentGame.TileSet) + Game.EncodeTileStack(Application.CurrentGame.UndoList);
		// This moves the start 64.5 seconds earlier, which reads as 65 whole seconds after
		// recreation.
		m.StartTime -= 64500;
		m = c.recreate().get();
		Game g = Application.CurrentGame;
		assertEquals(tiles, Game.EncodeTileStack(g.TileSet) + Game.EncodeTileStack(g.UndoList));
		assertEquals("1 65", g.PatternIndex + " " + m.TotalSeconds);
		// Both undo steps survive recreation: two BACKs restore the row, and B is blocked again.
		TestSupport.press(m, KeyEvent.KEYCODE_BACK);
		TestSupport.press(m, KeyEvent.KEYCODE_BACK);
		assertEquals(2, at(2, 0).MatchType);
	}

	@Test
	public void settingsShowTheBarAndChangeLabelsTilesetAndTileColour() {
		Mahjong m = null;
		// Pass 0 runs on the default preferences, and pass 1 runs after four of them are written.
		for (int a = 0; a < 2; a++) {
			if (a == 1) {
				set("showMahjongButtons", 1);
				set("showLabels", 0);
				set("tileset", 2);
				set("tilecolour", 1);
			}
			m = play(SQUARE).get();
			Game g = Application.CurrentGame;
			View board = m.findViewById(R.id.llBoard);
			// Drawing once fills FontSize, TilesetImagesId and NormalTileFill, which the assertion
			// reads.
			board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
			// Defaults: bar hidden, labels on, tileset 1, fill 128 wide. Changed: bar shown,
			// FontSize 0, tileset 2, fill 10 wide.
			assertEquals(a == 0 ? View.GONE + " true 1 128" : View.VISIBLE + " false 2 10", m.findViewById(R.id.llMahjongButtons).getVisibility() + " " + (g.FontSize > 0) + " " + g.TilesetImagesId + " " + g.NormalTileFill.getWidth());
		}
		tap(m, 0, 0);
		tap(m, 2, 2);
		// The undo button in the now visible bar puts the matched pair back.
		TestSupport.click(m, R.string.undo);
		assertEquals(4, Application.CurrentGame.TileSet.size());
	}

	@Test
	public void lastPairWinsAndTheChooserShowsTheSavedRecord() {
		Mahjong m = play(0, 0, 0, 2, 0, 1).get();
		// 64.5 seconds back shows as 01:05 for both the current time and the best time.
		m.StartTime -= 64500;
		tap(m, 0, 0);
		tap(m, 2, 0);
		// A won game clears CurrentGame.
		assertNull(Application.CurrentGame);
		Congratulations c = end(m);
		assertEquals(c.getString(R.string.You_Win) + "|1|0|01:05|01:05|", texts(c, R.id.tvResult, R.id.tvWins, R.id.tvLosses, R.id.tvCurrentTime, R.id.tvBestTime));
		// Reloading Data reads back the record Mahjong saved, which the chooser label shows with
		// no-break spaces.
		Data.Init(c);
		TestSupport.click(c, R.string.NewGame);
		NewGame n = Robolectric.buildActivity(NewGame.class, shadowOf(c).getNextStartedActivity()).setup().get();
		assertEquals("1\u00a0win, 0\u00a0losses, best time:\u00a001:05|", texts(n, R.id.tvNewGameLabel));
	}

	@Test
	public void noMoveLeftCountsALossAndMainMenuGreysResumeAgain() {
		Mahjong m = play(LOSE).get();
		// The menu is built and stopped before the game ends, so that its restart can show the
		// change.
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup().pause().stop();
		tap(m, 0, 0);
		tap(m, 6, 0);
		Congratulations c = end(m);
		assertEquals(c.getString(R.string.You_Lose) + "|0|1|--:--|--:--|", texts(c, R.id.tvResult, R.id.tvWins, R.id.tvLosses, R.id.tvCurrentTime, R.id.tvBestTime));
		TestSupport.click(c, R.string.main_menu);
		assertTrue(c.isFinishing());
		// With the game over, Resume is greyed again: all ten letters of ResumeGame have MatchType
		// 1.
		menu.restart();
		int greyed = 0;
		for (Tile t : menu.get().MenuBoard.TileSet) if (t.MatchType == 1) greyed++;
		assertEquals(10, greyed);
		// The loss was saved under built-in pattern 0.
		Data.Init(c);
		assertEquals(1, Data.Losses[0]);
	}
}
