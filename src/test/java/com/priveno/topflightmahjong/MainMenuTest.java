/*
 * Robolectric tests for the main menu, whose board spells each entry as a row of tiles. Letters
 * are stored as tile Ids, row n sits at grid y 3n + 1, and a tile with MatchType 1 is greyed. The
 * tests touch rows, step through them with keys, restart the activity and check which screen each
 * row starts. CurrentGame is cleared after each test, so the Resume row starts greyed.
 */
package com.priveno.topflightmahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMenuTest {

	@After
	public void clearGame() {
		Application.CurrentGame = null;
	}

	static MainMenu start() {
		return Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	// The letters of row Y, and how many of them are greyed (MatchType 1)
	static String row(MainMenu menu, int y, int[] greyed) {
		String text = "";
		for (Tile tile : menu.MenuBoard.TileSet) {
			if (tile.Y == y) {
				// Each tile's Id is a character code, so a row reads back as its word.
				text += (char) tile.Id;
				if (tile.MatchType == 1) greyed[0]++;
			}
		}
		return text;
	}

	@Test
	public void startShowsSixRowsWithResumeGreyedWhileNoGame() {
		MainMenu menu = start();
		String[] rows = { "NewGame", "ResumeGame", "PatternEditor", "Settings", "Help", "Exit" };
		for (int a = 0; a < rows.length; a++) {
			int[] greyed = { 0 };
			assertEquals(rows[a], row(menu, a * 3 + 1, greyed));
			// Only the Resume row (a == 1) is greyed, and every letter of it is.
			assertEquals(a == 1 ? rows[a].length() : 0, greyed[0]);
		}
		assertTrue(menu.MenuBoard.TileWidth > 0);
	}

	@Test
	public void touchOnRowRunsIt() {
		MainMenu menu = start();
		MahjongBoardView board = menu.findViewById(R.id.mainmenu_content);
		// Row 3 sits at grid y 10; with half-tile grid units that is 5 tile heights, 4.5 + 0.5,
		// below OffsetY.
		float rowY = menu.MenuBoard.OffsetY + menu.MenuBoard.TileHeight * 3 * 3 / 2f + menu.MenuBoard.TileHeight / 2f;
		TestSupport.tap(board, board.getWidth() / 2f, rowY);
		assertEquals(Settings.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// 1.5 tile heights further down is grid y 13, which is row 4.
		TestSupport.tap(board, board.getWidth() / 2f, rowY + menu.MenuBoard.TileHeight * 3 / 2f);
		assertEquals(Help.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keysSkipGreyedResumeAndRunTheRow() {
		ActivityController<MainMenu> c = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = c.get();
		// The highlight passes over the greyed Resume row: DOWN then A end on row 2, and Q returns
		// to row 0.
		TestSupport.press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		TestSupport.press(menu, KeyEvent.KEYCODE_A);
		assertEquals(2, menu.MenuSelected);
		TestSupport.press(menu, KeyEvent.KEYCODE_Q);
		assertEquals(0, menu.MenuSelected);
		// Back from another screen, the rows are rebuilt with the highlight still on row 0
		c.pause().stop().restart().start().resume();
		for (Tile tile : menu.MenuBoard.TileSet) assertEquals(tile.Y == 1 ? 2 : tile.Y == 4 ? 1 : 0, tile.MatchType);
		TestSupport.press(menu, KeyEvent.KEYCODE_ENTER);
		assertEquals(NewGame.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resumeReopensARunningGame() {
		// Any running game, even an empty one, ungreys Resume.
		Application.CurrentGame = new Game();
		MainMenu menu = start();
		int[] greyed = { 0 };
		row(menu, 4, greyed);
		assertEquals(0, greyed[0]);
		TestSupport.press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		TestSupport.press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		TestSupport.press(menu, KeyEvent.KEYCODE_SPACE);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(Mahjong.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void exitCloses() {
		MainMenu menu = start();
		// Five DOWN presses reach the Exit row, and CENTER finishes the activity.
		for (int a = 0; a < 5; a++) TestSupport.press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		TestSupport.press(menu, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(menu.isFinishing());
	}
}
