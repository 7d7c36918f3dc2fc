/*
 * Robolectric tests for the pattern editor: placing, stacking and deleting tiles by touch, keys
 * and cursor pad, the save rules, and saving built-in and custom patterns into
 * Data.CustomPatterns. The helpers press buttons in the row under a label by index and tap grid
 * cells as seen from a given layer. The cells helper reads the committed tiles and leaves out
 * those of MatchType 2, such as the tile still waiting to be placed. After each test both the
 * edited game and the running game are cleared.
 */
package com.priveno.topflightmahjong;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PatternEditorTest {

	@After
	public void clear() {
		Application.GameBeingEdited = null;
		Application.CurrentGame = null;
	}

	private static ActivityController<PatternEditor> open(int patternId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatternEditor.class).putExtra("PatternId", patternId);
		return Robolectric.buildActivity(PatternEditor.class, intent).setup();
	}

	private static PatternEditor openedBy(Activity from) {
		return Robolectric.buildActivity(PatternEditor.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	// Button i of the row under the board whose label is labelId
	private static void click(Activity a, int labelId, int i) {
		((ViewGroup) ((ViewGroup) a.findViewById(labelId).getParent()).getChildAt(2)).getChildAt(i).performClick();
		// Runs the work the click posted to the main looper, such as a finish or a toast, before
		// the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A tap on grid (x, y) as seen from layer z
	private static void tap(PatternEditor e, int x, int y, int z) {
		Game g = e.CurrentGame;
		// Each layer shifts the board TileDepth right and down. Grid units are half tiles, so the
		// cell's centre is (x + .5) half widths in.
		TestSupport.tap(e.findViewById(R.id.llBoard), g.OffsetX + g.TileDepth * z + (x + .5f) * g.TileWidth / 2,
				g.OffsetY + g.TileDepth * z + (y + .5f) * g.TileHeight / 2);
	}

	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Committed tiles as sorted "x,y,z"
	private static String cells(Game g) {
		List<String> s = new ArrayList<>();
		for (Tile t : g.TileSet) if (t.MatchType != 2) s.add(t.X + "," + t.Y + "," + t.Z);
		// The cells are sorted as strings, so 10,8,0 comes before 2,2,0.
		Collections.sort(s);
		return String.join(" ", s);
	}

	private static Game read(String pattern) {
		Game g = new Game();
		// Mode 2 builds the tiles, and cells then compares two patterns by position alone.
		g.CreateTileSet(pattern, 2);
		return g;
	}

	@Test
	public void blankEditorFromMainMenuPlacesStacksAndSavesTouchedTiles() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// DOWN and ENTER in the menu open the editor on a blank board.
		TestSupport.press(menu, KEYCODE_DPAD_DOWN);
		TestSupport.press(menu, KEYCODE_ENTER);
		PatternEditor e = openedBy(menu);
		View board = e.findViewById(R.id.llBoard);
		float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
		// While the finger is down the tile is only shown, so the count stays 0.
		TestSupport.touch(board, MotionEvent.ACTION_DOWN, x, y);
		assertEquals("0 tiles of 144 max", label(e, R.id.tvLabel));
		TestSupport.touch(board, MotionEvent.ACTION_UP, x, y);
		// The release placed one tile, and the tap stacks a second one on it at z 1.
		TestSupport.tap(board, x, y);
		assertEquals("2 tiles of 144 max", label(e, R.id.tvLabel));
		assertEquals("8,8,0 8,8,1", cells(e.CurrentGame));
		// Button 2 saves: the new custom becomes index -1 and the editor closes.
		click(e, R.id.tvLabel, 2);
		assertEquals("Pattern has been saved", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, Data.PatternIndex);
		assertTrue(e.isFinishing());
		assertEquals("8,8,0 8,8,1", cells(read(Data.CustomPatterns.get(0))));
	}

	@Test
	public void keysAndCursorPadMoveAndCommitTheFloatingTile() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Mahjong", 0).edit().putInt("TouchscreenCursorMode", 1).commit();
		PatternEditor e = open(0).get();
		// Keys and then pad touches move the floating tile, and CENTER and SPACE each commit it.
		// The count reaches 3, with one tile stacked at 4,1,1.
		for (int key : new int[] { KEYCODE_O, KEYCODE_P, KEYCODE_P, KEYCODE_DPAD_RIGHT, KEYCODE_A, KEYCODE_DPAD_DOWN, KEYCODE_Q, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER })
			TestSupport.press(e, key);
		View board = e.findViewById(R.id.llBoard);
		float w = board.getWidth(), h = board.getHeight();
		TestSupport.touch(board, MotionEvent.ACTION_DOWN, w * 5 / 6, h / 2);
		TestSupport.touch(board, MotionEvent.ACTION_DOWN, w * 5 / 6, h / 2);
		TestSupport.touch(board, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		TestSupport.press(e, KEYCODE_SPACE);
		assertEquals("2,1,0 4,1,0 4,1,1", cells(e.CurrentGame));
		assertEquals("3 tiles of 144 max", label(e, R.id.tvLabel));
	}

	@Test
	public void deleteByTouchAndKeysThenBackToAdd() {
		// Three tiles in a row at x 0, 2 and 4 on layer 0.
		Data.CustomPatterns.push("000008001000");
		PatternEditor e = open(-1).get();
		// Button 1 switches the editor to Delete mode.
		click(e, R.id.tvLabel, 1);
		// In Delete mode a tap on 4,0 removes that tile.
		tap(e, 4, 0, 0);
		assertEquals("0,0,0 2,0,0", cells(e.CurrentGame));
		// LEFT marks a tile and CENTER removes it, leaving one tile rated MatchType 1. SPACE then
		// empties the board, and Mode reads Add again.
		TestSupport.press(e, KEYCODE_DPAD_LEFT);
		TestSupport.press(e, KEYCODE_DPAD_CENTER);
		assertEquals("1 tiles of 144 max", label(e, R.id.tvLabel));
		assertEquals(1, e.CurrentGame.TileSet.get(0).MatchType);
		TestSupport.press(e, KEYCODE_SPACE);
		assertEquals("", cells(e.CurrentGame));
		assertEquals("Add", e.Mode);
		// Keys in Delete mode on the emptied board mark nothing
		click(e, R.id.tvLabel, 1);
		TestSupport.press(e, KEYCODE_DPAD_LEFT);
		assertEquals(null, e.OldTile);
	}

	@Test
	public void firstKeysOnABlankOrLoadedBoard() {
		PatternEditor e = open(0).get();
		click(e, R.id.tvLabel, 1);
		// On a blank board in Delete mode an arrow has no tile to mark.
		TestSupport.press(e, KEYCODE_DPAD_UP);
		assertEquals(null, e.OldTile);
		Data.CustomPatterns.push("0000");
		e = open(-1).get();
		// In Add mode CENTER on a loaded board stacks the floating tile onto the tile at 0,0.
		TestSupport.press(e, KEYCODE_DPAD_CENTER);
		assertEquals("0,0,0 0,0,1", cells(e.CurrentGame));
	}

	@Test
	public void saveRefusesEmptyOddAndTooManyTiles() {
		PatternEditor e = open(0).get();
		click(e, R.id.tvLabel, 2);
		assertEquals("You have not entered any tiles", ShadowToast.getTextOfLatestToast());
		// One placed tile makes an odd count.
		TestSupport.press(e, KEYCODE_SPACE);
		click(e, R.id.tvLabel, 2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must have an even number"));
		// With the one tile placed before, this makes 146 tiles, an even count but over 144.
		for (int a = 0; a < 145; a++) e.CurrentGame.TileSet.push(new Tile());
		click(e, R.id.tvLabel, 2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("At present the game allows a maximum of 144"));
		// None of the refusals saves a pattern or closes the editor.
		assertEquals(0, Data.CustomPatterns.size());
		assertFalse(e.isFinishing());
	}

	@Test
	public void builtInFromChooserIsSavedAsNewCustomThatPlaysAndOutlivesARestart() {
		ActivityController<NewGame> chooser = Robolectric.buildActivity(NewGame.class).setup();
		TestSupport.press(chooser.get(), KEYCODE_P);
		// Button 3 of the chooser opens the built-in tower in the editor.
		click(chooser.get(), R.id.tvNewGameLabel, 3);
		PatternEditor e = openedBy(chooser.get());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Edited Pattern will be saved as a custom"));
		assertEquals("36 tiles of 144 max", label(e, R.id.tvLabel));
		click(e, R.id.tvLabel, 2);
		// Saving turns the built-in layout into custom 0 with the same cells.
		assertEquals(cells(read(Data.Patterns[1])), cells(read(Data.CustomPatterns.get(0))));
		// On resume the chooser picks up the index the save set, so it shows the custom pattern
		// and button 2 plays its 36 tiles.
		chooser.pause().resume();
		assertEquals("Custom pattern", label(chooser.get(), R.id.tvNewGameLabel));
		click(chooser.get(), R.id.tvNewGameLabel, 2);
		assertEquals(36, Application.CurrentGame.TileSet.size());
		String saved = Data.CustomPatterns.get(0);
		// Reloading from preferences gives back the same string, so the save was written to
		// storage.
		Data.Init(RuntimeEnvironment.getApplication());
		assertEquals(saved, Data.CustomPatterns.get(0));
	}

	@Test
	public void customFromChooserIsSavedOverItself() {
		Data.CustomPatterns.push("0000");
		// 2080 is x 8, y 8 and 2880 is x 10, y 8, both on layer 0.
		Data.CustomPatterns.push("20802880");
		// Index -2 selects CustomPatterns 1.
		Data.PatternIndex = -2;
		NewGame chooser = Robolectric.buildActivity(NewGame.class).setup().get();
		click(chooser, R.id.tvNewGameLabel, 3);
		PatternEditor e = openedBy(chooser);
		assertEquals("10,8,0 8,8,0", cells(e.CurrentGame));
		// Taps at the current LayoutZ add tiles at 2,2 and 4,2.
		tap(e, 2, 2, e.CurrentGame.LayoutZ);
		tap(e, 4, 2, e.CurrentGame.LayoutZ);
		click(e, R.id.tvLabel, 2);
		// Saving replaces CustomPatterns 1 in place: the count stays 2, and the other entry and
		// the index are kept.
		assertEquals(2, Data.CustomPatterns.size());
		assertEquals("0000", Data.CustomPatterns.get(0));
		assertEquals("10,8,0 2,2,0 4,2,0 8,8,0", cells(read(Data.CustomPatterns.get(1))));
		assertEquals(-2, Data.PatternIndex);
	}

	@Test
	public void recreateRestoresBoardModeAndCount() {
		ActivityController<PatternEditor> c = open(0);
		tap(c.get(), 2, 2, c.get().CurrentGame.LayoutZ);
		tap(c.get(), 6, 2, c.get().CurrentGame.LayoutZ);
		// Recreation keeps the tiles, the count and Mode, including Delete.
		c.recreate();
		assertEquals("2 tiles of 144 max", label(c.get(), R.id.tvLabel));
		assertEquals("Add", c.get().Mode);
		click(c.get(), R.id.tvLabel, 1);
		c.recreate();
		assertEquals("Delete", c.get().Mode);
		assertEquals("2,2,0 6,2,0", cells(c.get().CurrentGame));
	}

	@Test
	public void pauseAndResumeKeepTheNextPlacedTile() {
		ActivityController<PatternEditor> c = open(0);
		tap(c.get(), 2, 2, c.get().CurrentGame.LayoutZ);
		// The tile waiting to be placed stays in TileSet across pause and resume, so the next tap
		// still commits at the tapped cell.
		c.pause().resume();
		assertTrue(c.get().CurrentGame.TileSet.contains(c.get().NewTile));
		tap(c.get(), 6, 2, c.get().CurrentGame.LayoutZ);
		assertEquals("2,2,0 6,2,0", cells(c.get().CurrentGame));
	}
}
