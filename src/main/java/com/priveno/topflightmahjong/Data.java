package com.priveno.topflightmahjong;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Stack;

/**
 * Data shared by every screen: the built-in and custom patterns, the tile characters and labels,
 * and the record of each built-in pattern (Wins, Losses and BestTimes, declared in SaveData). The
 * record and the custom patterns are kept in the private "Mahjong" preferences.
 */
public class Data extends SaveData {

	// Tile depth is TileWidth / TileHeightDivisor
	static double TileHeightDivisor = 5.0;

	// 0 and up index Patterns, -1 and down index CustomPatterns at -1 - PatternIndex
	static int PatternIndex = 0;

	// Four hex digits a tile: x * 1024 + y * 16 + z
	static String[] Patterns = null;
	static Stack<String> CustomPatterns = new Stack<String>();

	// Characters drawn for tileset 2, read by charAt(Id): Ids 0 to 7 (flowers, seasons) have one
	// each, and from 8 on the four Ids of one type share one. Tileset 1 draws face images.
	static String[] TilesetCharacters = new String[2];

	// Short labels by face: Ids below 8 as they are, others 6 + Id / 4
	static String[][] Labels = new String[2][];

	static {
		String TypeCharacters = "123456789ijklmnopqrstuvwxyzESWNRGB";
		String Characters = "abcdefgh";
		for (int index = 0; index < TypeCharacters.length() * 4; index++) {
			Characters += TypeCharacters.charAt(index / 4);
		}
		TilesetCharacters[1] = Characters;

		String[] FaceLabels = new String[] {
			"F1", "F2", "F3", "F4", "S1", "S2", "S3", "S4",
			"B1", "B2", "B3", "B4", "B5", "B6", "B7", "B8", "B9",
			"D1", "D2", "D3", "D4", "D5", "D6", "D7", "D8", "D9",
			"C1", "C2", "C3", "C4", "C5", "C6", "C7", "C8", "C9",
			"E", "S", "W", "N", "R", "G", "Wh" };
		Labels[0] = FaceLabels;
		Labels[1] = FaceLabels;
	}

	/**
	 * Fills the built-in patterns, then reads back the record and the custom patterns that
	 * SaveStats and SaveCustomPatterns wrote.
	 */
	public static void Init(Context context) {
		Patterns = new String[] {
			// Pyramid: 144 tiles on five layers
			"000008001000180020002800300038004000480050005800002008201020182020202820302038204020482050205820" +
			"004008401040184020402840304038404040484050405840006008601060186020602860306038604060486050605860" +
			"00800880108018802080288030803880408048805080588000a008a010a018a020a028a030a038a040a048a050a058a0" +
			"082110211821202128213021382140214821502108411041184120412841304138414041484150410861106118612061" +
			"286130613861406148615061088110811881208128813081388140814881508110421842204228423042384240424842" +
			"106218622062286230623862406248621843204328433043384340431863206328633063386340632054285430543854",
			// Tower: 36 tiles on three layers
			"000008001000180020002800002008201020182020202820004008401040184020402840006008601060186020602860" +
			"082110211821202108411041184120411022182210421842" };
		PatternIndex = 0;

		SharedPreferences pref = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE);
		Wins = ReadNumbers(pref.getString("Wins", ""), 0);
		Losses = ReadNumbers(pref.getString("Losses", ""), 0);
		BestTimes = ReadNumbers(pref.getString("BestTimes", ""), -1);

		CustomPatterns = new Stack<String>();
		for (String Pattern : pref.getString("CustomPatterns", "").split(",")) {
			if (!Pattern.equals("")) { CustomPatterns.push(Pattern); }
		}
	}

	// One number per built-in pattern from a comma separated list; missing ones get Default
	private static int[] ReadNumbers(String Text, int Default) {
		int[] Numbers = new int[Patterns.length];
		String[] Values = Text.split(",");
		for (int index = 0; index < Numbers.length; index++) {
			Numbers[index] = (index < Values.length && !Values[index].equals("")) ? Integer.parseInt(Values[index]) : Default;
		}
		return Numbers;
	}

	private static String WriteNumbers(int[] Numbers) {
		String Text = "";
		for (int index = 0; index < Numbers.length; index++) {
			Text += (index > 0 ? "," : "") + Numbers[index];
		}
		return Text;
	}

	public static void SaveStats(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE).edit();
		editor.putString("Wins", WriteNumbers(Wins));
		editor.putString("Losses", WriteNumbers(Losses));
		editor.putString("BestTimes", WriteNumbers(BestTimes));
		editor.commit();
	}

	public static void SaveCustomPatterns(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Mahjong", Context.MODE_PRIVATE).edit();
		editor.putString("CustomPatterns", TextUtils.join(",", CustomPatterns));
		editor.commit();
	}
}
