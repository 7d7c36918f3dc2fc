package com.priveno.topflightmahjong;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view every screen draws its board in; the activity sets GameBoard and invalidates.
 */
public class MahjongBoardView extends View {

	public Game GameBoard = null;

	public MahjongBoardView(Context context) {
		super(context);
	}

	public MahjongBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (GameBoard != null) {
			Interface.drawTileSet(canvas, GameBoard);
		}
	}
}
