/*
 * Plain data holder for one tile: selection and highlight flags, a match type, X/Y/Z position, an
 * id and three counts, all starting at false or zero.
 */
package com.priveno.topflightmahjong;

public class Tile {
	public boolean IsSelected;
	public boolean IsHighlighted;
	public int MatchType;
	public int X;
	public int Y;
	public int Z;
	public int Id;
	public int TopCount;
	public int LeftCount;
	public int RightCount;
	
	public Tile() {
		IsSelected = false;
		IsHighlighted = false;
		MatchType = 0;
		X = 0;
		Y = 0;
		Z = 0;
		Id = 0;
		TopCount = 0;
		LeftCount = 0;
		RightCount = 0;
	}
}
