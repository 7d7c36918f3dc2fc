/*
 * Robolectric tests for the Settings screen on a fixed 360x640 dp xhdpi screen: stored preferences
 * appear in its spinners and checkboxes, each change is written back to the "Mahjong" preferences,
 * a language choice restarts Settings and relabels the main menu's tile board, the stored language
 * is applied on Application start, and Help shows its texts. Helpers idle the main looper after
 * opening or selecting, so posted work runs before the asserts.
 */
package com.priveno.topflightmahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Locale;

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
public class SettingsTest {

	@After
	public void restoreLanguage() {
		// Runs after every test because the language tests change the application's locale, which
		// would otherwise carry into later tests.
		Functions.setLocale("", RuntimeEnvironment.getApplication());
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Mahjong", 0);
	}

	private static Settings open() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private static void pick(Settings settings, int id, int position) {
		((Spinner) settings.findViewById(id)).setSelection(position);
		// Spinner selection callbacks are posted, so the looper must idle before the choice
		// reaches the preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Spinner positions, then the boxes: show buttons, cursor mode, show labels
	private static String shown(Settings settings) {
		String text = "";
		for (int id : new int[] { R.id.tileset, R.id.tileshape, R.id.tilecolour })
			text += ((Spinner) settings.findViewById(id)).getSelectedItemPosition();
		for (int id : new int[] { R.id.chkShowMahjongButtons, R.id.chkTouchscreenCursorMode, R.id.chkShowLabels })
			text += ((CheckBox) settings.findViewById(id)).isChecked() ? "y" : "n";
		return text;
	}

	@Test
	public void eachSettingShowsTheStoredValueAndStoresEachChange() {
		Settings settings = open();
		// Defaults: tileset 0, tileshape 2, tilecolour 0, buttons and cursor mode off, labels on.
		assertEquals("020nny", shown(settings));
		pick(settings, R.id.tileset, 1);
		pick(settings, R.id.tileshape, 0);
		pick(settings, R.id.tilecolour, 1);
		for (int id : new int[] { R.id.chkShowMahjongButtons, R.id.chkTouchscreenCursorMode, R.id.chkShowLabels })
			settings.findViewById(id).performClick();
		SharedPreferences p = prefs();
		// Stored numbers are not the spinner positions: tileset position 1 stores 2 and tileshape
		// position 0 stores 1, while each clicked box flips its 0 or 1.
		assertEquals("211110", "" + p.getInt("tileset", 0) + p.getInt("tileshape", 0) + p.getInt("tilecolour", 0)
				+ p.getInt("showMahjongButtons", 0) + p.getInt("TouchscreenCursorMode", 0) + p.getInt("showLabels", 1));
		// A fresh Settings maps the stored values back to positions 1, 0, 1 and all three flipped
		// boxes.
		assertEquals("101yyn", shown(open()));
		MahjongBoardView preview = Robolectric.buildActivity(NewGame.class).setup().get().findViewById(R.id.llPattern);
		// The stored tileshape reaches the NewGame preview as a tile height ratio of 1.0.
		assertEquals(1.0, preview.GameBoard.TileHeightRatio, 0);
	}

	@Test
	public void languageRestartsSettingsAndTheMenuInIt() {
		Locale device = Locale.getDefault();
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
		Settings settings = open();
		pick(settings, R.id.language, 2);
		assertEquals(2, prefs().getInt("language", 0));
		assertTrue(settings.isFinishing());
		// Changing language finishes this Settings and starts a new one so its texts are reloaded.
		assertEquals(Settings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Settings french = open();
		assertFalse(french.isFinishing());
		assertEquals("Afficher les étiquettes des tuiles", ((CheckBox) french.findViewById(R.id.chkShowLabels)).getText());
		// The menu is cycled through a restart so it rebuilds its board in the new language.
		menu.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		Game board = menu.get().MenuBoard;
		String row = "";
		int right = 0;
		for (Tile tile : board.TileSet) {
			if (tile.Y == 1) {
				// Tile ids on row 1 are character codes, so the row spells the menu entry.
				row += (char) tile.Id;
				right = Math.max(right, tile.X);
			}
		}
		assertEquals("Nouvellepartie", row);
		// X counts half tiles: the rightmost tile's right edge, (X/2)*TileWidth + OffsetX +
		// TileWidth, must fit inside the content width.
		assertTrue(right / 2 * board.TileWidth + board.OffsetX + board.TileWidth <= menu.get().findViewById(R.id.mainmenu_content).getWidth());
		pick(french, R.id.language, 0);
		// Position 0 brings back the device locale saved at the start.
		assertEquals(device, Locale.getDefault());
		assertEquals("Settings", RuntimeEnvironment.getApplication().getString(R.string.Settings));
	}

	@Test
	public void appStartAppliesTheStoredLanguage() {
		// commit writes synchronously, so onCreate reads the new language.
		prefs().edit().putInt("language", 3).commit();
		((Application) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals("Ajustes", RuntimeEnvironment.getApplication().getString(R.string.Settings));
	}

	@Test
	public void helpShowsRulesAndControls() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		ArrayList<View> found = new ArrayList<>();
		for (int id : new int[] { R.string.help_rules, R.string.help_controls })
			help.getWindow().getDecorView().findViewsWithText(found, help.getString(id), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(2, found.size());
	}
}
