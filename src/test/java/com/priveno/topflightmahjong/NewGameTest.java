/*
 * Robolectric tests for the pattern chooser: the record label, stepping through built-in and
 * custom patterns with buttons and keys, and the play and edit actions. The tests change the
 * static Data fields directly, so the After hook clears CurrentGame and CustomPatterns for the
 * next test.
 */
package com.priveno.topflightmahjong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewGameTest {

	@After
	public void clear() {
		Application.CurrentGame = null;
		Data.CustomPatterns.clear();
	}

	private static NewGame start() {
		return Robolectric.buildActivity(NewGame.class).setup().get();
	}

	private static String label(NewGame n) {
		return ((TextView) n.findViewById(R.id.tvNewGameLabel)).getText().toString();
	}

	private static int shown(NewGame n) {
		return ((MahjongBoardView) n.findViewById(R.id.llPattern)).GameBoard.TileSet.size();
	}

	@Test
	public void recordShowsFromTheFirstLayout() {
		NewGame n = start();
		// No-break spaces keep each number with its word, and a pattern never won shows as never
		// completed.
		assertEquals("0\u00a0wins, 0\u00a0losses, best time:\u00a0never completed", label(n));
		Data.Wins[1] = 2;
		Data.Losses[1] = 1;
		Data.BestTimes[1] = 600;
		// P steps to pattern 1, the 36-tile tower. Its record reads loss in the singular and shows
		// 600 seconds as 10:00.
		TestSupport.press(n, KeyEvent.KEYCODE_P);
		assertEquals("2\u00a0wins, 1\u00a0loss, best time:\u00a010:00", label(n));
		assertEquals(36, shown(n));
	}

	@Test
	public void previousAndNextStepThroughBuiltInThenCustomPatternsAndWrap() {
		Data.CustomPatterns.push("00000800");
		Data.CustomPatterns.push("000008001000180020002800");
		NewGame n = start();
		// 0 stands for an on-screen button: next on the first step and previous on the fifth.
		int[] keys = { 0, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_P, 0, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_DPAD_LEFT };
		String path = "";
		for (int a = 0; a < keys.length; a++) {
			if (keys[a] != 0) TestSupport.press(n, keys[a]);
			else TestSupport.click(n, a == 0 ? R.string.next : R.string.previous);
			path += Data.PatternIndex + " ";
			// Index -1 is CustomPatterns 0 with 2 tiles, and -2 is CustomPatterns 1 with 6 tiles.
			if (Data.PatternIndex < 0) assertEquals("Custom pattern " + (Data.PatternIndex == -1 ? 2 : 6), label(n) + " " + shown(n));
		}
		// Next runs from 1 to the last custom at -2, up to -1, then wraps to 0. Previous runs the
		// other way, from 0 to -1, then -2, then the last built-in at 1.
		assertEquals("1 -2 -1 0 -1 -2 1 ", path);
		// With no customs left, next and previous wrap between the two built-in patterns.
		Data.CustomPatterns.clear();
		TestSupport.press(n, KeyEvent.KEYCODE_P);
		assertEquals(0, Data.PatternIndex);
		TestSupport.press(n, KeyEvent.KEYCODE_O);
		assertEquals(1, Data.PatternIndex);
	}

	@Test
	public void playStartsAGameWithAMoveAndEditOpensTheEditor() {
		NewGame n = start();
		TestSupport.press(n, KeyEvent.KEYCODE_P);
		for (int a = 0; a < 4; a++) {
			// Four ways to play: a tap on the preview, CENTER, SPACE and the play button.
			if (a == 0) TestSupport.tap(n.findViewById(R.id.llPattern), 100, 100);
			else if (a == 3) TestSupport.click(n, R.string.play);
			else TestSupport.press(n, a == 1 ? KeyEvent.KEYCODE_DPAD_CENTER : KeyEvent.KEYCODE_SPACE);
			assertEquals(Mahjong.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
			// Each start uses pattern 1 with its 36 tiles, and GetClickable gives 0.
			assertEquals("1 36 0", Application.CurrentGame.PatternIndex + " " + Application.CurrentGame.TileSet.size() + " " + Application.CurrentGame.GetClickable());
			Application.CurrentGame = null;
		}
		TestSupport.click(n, R.string.edit);
		Intent edit = shadowOf(n).getNextStartedActivity();
		assertEquals(PatternEditor.class.getName(), edit.getComponent().getClassName());
		// Built-in pattern 1 is passed to the editor as PatternId 2.
		assertEquals(2, edit.getIntExtra("PatternId", 0));
		Data.CustomPatterns.push("00000800");
		// Two steps back from 1 pass 0 and land on the custom at -1, which is passed as PatternId
		// -1.
		TestSupport.press(n, KeyEvent.KEYCODE_O);
		TestSupport.press(n, KeyEvent.KEYCODE_O);
		TestSupport.click(n, R.string.edit);
		assertEquals(-1, shadowOf(n).getNextStartedActivity().getIntExtra("PatternId", 0));
	}
}
