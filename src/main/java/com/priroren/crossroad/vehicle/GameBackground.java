/*
 * Paints the static background image at the canvas origin. While the shared game state's paused
 * flag is false, it also paints a second image at (748, 13). Each image comes from a one-entry id
 * table passed to SpriteAnimator.getBitmap with an instance array of matching size. update does
 * nothing.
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

public final class GameBackground implements Vehicle {
	private static final int[] backgroundIds = new int[]{R.drawable.bg0,};
	private static final int[] pauseIds = new int[] {R.drawable.pasue_0};
	
	private Bitmap[] backgroundBitmaps;
	private Bitmap[] pauseBitmaps;
	private CrossRoadGameState gameState;
	private Paint paint;
	private Resources resources;

	public GameBackground(Resources resources, CrossRoadGameState state) {
		backgroundBitmaps = new Bitmap[backgroundIds.length];
		pauseBitmaps = new Bitmap[pauseIds.length];
		this.paint = state.getPaint();
		this.resources = resources;
        this.gameState = state;
	}

	@Override
	public final void update() {
	}

	@Override
	public final void draw(Canvas canvas) {
		// The background is painted first so the pause image drawn next lands on top of it.
		canvas.drawBitmap(
				SpriteAnimator.getBitmap(
						resources, 
						backgroundBitmaps, 
						backgroundIds,
						0), 
				0, 
				0, 
				paint);
		
		// The flag is read on every draw, so the overlay shows or goes away on the first frame
		// after the flag changes.
		if (!gameState.paused) {
			canvas.drawBitmap(
				SpriteAnimator.getBitmap(
						this.resources,
						pauseBitmaps,
						pauseIds,
						0),
						748,
						13,
						this.paint);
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
