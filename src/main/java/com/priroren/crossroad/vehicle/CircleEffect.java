/*
 * Animates one circle bitmap that grows from zero scale near a fixed point and then removes
 * itself. All the work is in draw: each call advances the progress, scale and offset counters and
 * paints the bitmap through a matrix built from them with the shared game paint. Once progress
 * reaches 1, draw deletes the effect from the game state's sprites collection instead of painting.
 */
package com.priroren.crossroad.vehicle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.CtiyRacing.game.CrossRoad.CrossRoadGameState;
import com.CtiyRacing.game.basic.SpriteAnimator;
import com.CtiyRacing.game.basic.Vehicle;
import com.city.racing.crossroad.R;

public final class CircleEffect implements Vehicle {
    private static final int[] circleIds = new int[] {R.drawable.circle_0};
    
    private Bitmap[] circleBitmaps;
    private float scaleX;
    private float scaleY;
    /**
     * Pixels subtracted from the centre on both axes. It grows 1.25 per draw, which is 25 pixels
     * for each unit of scale.
     */
    private float offset;
    /**
     * Share of the animation done, raised by 0.05 per draw. At 1 or more the effect ends.
     */
    private float progress;
    private float centerX;
    private float centerY;
    private CrossRoadGameState gameState;
    private Paint paint;
    private Resources resources;
    
    public CircleEffect(
    		Resources resources, 
    		CrossRoadGameState state,
    		float x, float y) { 
    	circleBitmaps = new Bitmap[circleIds.length];
    	this.scaleX = 0;
    	this.scaleY = 0;
    	this.offset = 0;
    	this.progress = 0;
    	this.centerX = 0;
    	this.centerY = 0;
        // state must not be null, because both the paint and the sprites collection come from it.
        this.paint = state.getPaint();
        this.resources = resources;
        this.gameState = state;
        this.centerX = x;
        this.centerY = y;
    }

    @Override
    public final void update() {
    	
    }

    @Override
    public final void draw(Canvas canvas) {
    	// The effect removes itself once it has fully grown
    	if (this.progress >= 1.0f) {
    		// The last call paints nothing. With float steps of 0.05, progress reaches about 1
    		// after roughly twenty draws.
    		this.gameState.sprites.remove(this);
    		return;
    	}
    	progress += 0.05;
    	scaleX += 0.05;
    	scaleY += 0.05;
    	offset += 1.25;
        Matrix matrix = new Matrix();
        Bitmap bitmap = SpriteAnimator.getBitmap(
        		this.resources, this.circleBitmaps, this.circleIds, 0);
        // Scale acts about the bitmap's top-left corner before the move. After four draws (scale
        // 0.2, offset 5) that corner sits at (centerX - 5, centerY - 5).
        matrix.preScale(this.scaleX, this.scaleY);
        matrix.postTranslate(this.centerX - this.offset, this.centerY - this.offset);
        canvas.drawBitmap(bitmap, matrix, this.paint);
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
