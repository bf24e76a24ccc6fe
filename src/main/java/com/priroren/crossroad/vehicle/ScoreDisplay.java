/*
 * Paints the in-game strip along the top edge: a label image at (15, 13), then the game state's
 * level and score, each in its own digit set. Each number becomes a string, and each character
 * indexes a ten-entry id table passed to SpriteAnimator.getBitmap. The label is instead fetched
 * with SpriteAnimator.decodeBitmap on every draw. update does nothing.
 */
package com.priroren.crossroad.vehicle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.CtiyRacing.game.CrossRoad.CrossRoadGameState;
import com.CtiyRacing.game.basic.SpriteAnimator;
import com.CtiyRacing.game.basic.Vehicle;
import com.city.racing.crossroad.R;

public final class ScoreDisplay implements Vehicle {
    private static final int[] digitIds = new int[] {
    	R.drawable.s_00, R.drawable.s_01, R.drawable.s_02, 
    	R.drawable.s_03, R.drawable.s_04, R.drawable.s_05, 
    	R.drawable.s_06, R.drawable.s_07, R.drawable.s_08, 
    	R.drawable.s_09};
    /**
     * Second digit set, used only for the score. Index n holds digit n, as in digitIds.
     */
    private static final int[] altDigitIds = new int[] {
    	R.drawable.s_10, R.drawable.s_11, R.drawable.s_12, 
    	R.drawable.s_13, R.drawable.s_14, R.drawable.s_15, 
    	R.drawable.s_16, R.drawable.s_17, R.drawable.s_18, 
    	R.drawable.s_19};
    private Bitmap[] digitBitmaps;
    private Bitmap[] altDigitBitmaps;
	private Resources resources;
	private Paint paint;
	private CrossRoadGameState gameState;

	public ScoreDisplay(Resources resources, CrossRoadGameState state) {
		this.digitBitmaps = new Bitmap[digitIds.length];
		this.altDigitBitmaps = new Bitmap[altDigitIds.length];
        this.paint = state.getPaint();
        this.resources = resources;
        this.gameState = state;
	}

	@Override
	public final void update() {
	}

	@Override
	public final void draw(Canvas canvas) {
        canvas.drawBitmap(
        		SpriteAnimator.decodeBitmap(resources, R.drawable.s_010), 15, 13, paint);
        // Left value is drawn left to right
        String s = String.valueOf(gameState.level);
        int l = s.length();
        for (int i = 0; i < l; i++) {
            int digit = Integer.parseInt(Character.toString(s.charAt(i)));
            Bitmap b = SpriteAnimator.getBitmap(
            		this.resources, this.digitBitmaps, this.digitIds, digit);
            // Digits sit on a fixed 20 px pitch whatever the bitmap width. A level of 12 puts '1'
            // at x 100 and '2' at 120.
            canvas.drawBitmap(b, (i + 1) * 20 + 80, 13, this.paint);
        }
        // Score is drawn right to left, right-aligned
        s = String.valueOf(gameState.score);
        l = s.length();
        for (int i = 0; i < l; i++) {
            // The index runs from the last character. A negative score would hand '-' to
            // Integer.parseInt, which throws NumberFormatException.
            int digit = Integer.parseInt(Character.toString(s.charAt((l - 1) - i)));
            Bitmap b = SpriteAnimator.getBitmap(
            		resources, altDigitBitmaps, altDigitIds, digit);
            // A score of 305 puts '5' at x 700, '0' at 680 and '3' at 660. The ones digit stays
            // put as the score gains digits.
            canvas.drawBitmap(b, 720 - ((i + 1) * 20), 13, this.paint);
        }
	}

	@Override
	public final int getLeft() {
		// Like every other bound, lane and speed getter here, returns 0.
		return 0;
	}

	@Override
	public final int getTop() {
		return 0;
	}

	@Override
	public final int getRight() {
		return 0;
	}

	@Override
	public final int getBottom() {
		return 0;
	}

	@Override
	public final int getLane() {
		return 0;
	}

	@Override
	public final int getSpeed() {
		return 0;
	}
}
