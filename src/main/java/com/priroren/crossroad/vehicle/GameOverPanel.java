/*
 * Plays a crash animation centred on the game state's crash point, then switches to a results
 * screen. Only draw drives the sequence, because update is empty. A frame counter picks the crash
 * image. Once the counter tops out, visible turns false, and each later draw calls finishGame,
 * sets gameOver and paints the results background. It then writes the score, best score and total
 * score as digit images, plus a new-record badge and medal images chosen by flags in the shared
 * state.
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

public final class GameOverPanel implements Vehicle {
    private static final int[] digitIds = new int[] {
    	R.drawable.n_0, R.drawable.n_1, R.drawable.n_2, 
    	R.drawable.n_3, R.drawable.n_4, R.drawable.n_5, 
    	R.drawable.n_6, R.drawable.n_7, R.drawable.n_8,
        R.drawable.n_9};
    private static final int[] crashIds = new int[] {
    	R.drawable.c_0, R.drawable.c_1, R.drawable.c_2, 
    	R.drawable.c_3, R.drawable.c_4, R.drawable.c_5};
    private static final int[] overIds = new int[] {
    	R.drawable.over_0, R.drawable.over_1, R.drawable.over_2, 
    	R.drawable.over_3};
    private Bitmap[] crashBitmaps;
    private Bitmap[] digitBitmaps;
    private Bitmap[] overBitmaps;
    /**
     * Starts true and is set false once the frame count reaches 59. Nothing here sets it true
     * again.
     */
    private boolean visible;
    /**
     * Counts draws up to 59. Divided by 10, it picks one of the six crash images.
     */
    private int frame;
    private CrossRoadGameState gameState;
    private Paint paint;
    private Resources resources;
    
    public GameOverPanel(Resources resources, CrossRoadGameState state) {
    	this.crashBitmaps = new Bitmap[crashIds.length];
    	this.digitBitmaps = new Bitmap[digitIds.length];
    	this.overBitmaps = new Bitmap[overIds.length];
    	this.visible = true;
    	this.frame = 0;
        this.paint = state.getPaint();
        this.resources = resources;
        this.gameState = state;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void draw(Canvas canvas) {
    	// The crash animation runs for 60 frames, then the result screen is shown
    	if (this.frame < 59) {
    		// Draws 1 to 59 raise frame from 1 to 59 and show crash images 0 to 5 (59 / 10 = 5).
    		// The 60th draw finds frame at 59 and turns visible off.
    		this.frame++;
    	}else {
    		this.visible = false;
    	}
        Matrix matrix = new Matrix();
        // frame / 10 spans 0 to 5, one step per crash image in crashIds. The crash image is centred on
        // crashPoint.
        Bitmap crashBitmap = SpriteAnimator.getBitmap(
        		this.resources, this.crashBitmaps, this.crashIds, this.frame / 10);
        int width = crashBitmap.getWidth();
        int height = crashBitmap.getHeight();
        // crashPoint holds [x, y]. Half the bitmap size is taken off so the image's centre lands
        // on that point.
        matrix.postTranslate(this.gameState.crashPoint[0] - (width / 2), this.gameState.crashPoint[1] - (height / 2));
        if (this.visible) {
            canvas.drawBitmap(crashBitmap, matrix, this.paint);
        }
        if (this.visible == false) {
        	// This runs on every draw after the animation, not just once, so finishGame is called
        	// again each frame the results stay up.
        	gameState.finishGame();
        	gameState.gameOver = true;
            canvas.drawBitmap(
            		SpriteAnimator.getBitmap(
            				this.resources, this.overBitmaps, this.overIds, 0), 
            		0, 0, this.paint);
            
            // Digits are drawn right to left, right-aligned
            String s = String.valueOf(this.gameState.score);
            int l1 = s.length(); 
            for (int j = 0; j < l1; j++) {
                // Characters are read from the end, so j = 0 is the ones digit. A negative value
                // would send '-' to Integer.parseInt, which throws NumberFormatException.
                String substring = Character.toString(s.charAt((l1 - 1) - j));
                int digit = Integer.parseInt(substring);
                Bitmap digitBitmap = SpriteAnimator.getBitmap(
                		this.resources, this.digitBitmaps, this.digitIds, digit);
                // Each digit sits one bitmap width further left of 444, and each extra digit moves
                // the whole number 12 px right. For a three-digit score with digit width w, the
                // ones digit starts at 444 - w - 12.
                canvas.drawBitmap(
                		digitBitmap, 
                		444 - (digitBitmap.getWidth() * (j + 1)) - (48 - (l1 * 12)),
                		176, 
                		this.paint);
            }
            
            // Best score uses the same layout as the score row, 77 px lower.
            s = String.valueOf(this.gameState.bestScore);
            int length = s.length(); 
            for (int i = 0; i < length; i++) {
            	final String substring = Character.toString(s.charAt(length - 1 - i));
            	final int digit = Integer.parseInt(substring);
            	final Bitmap digitBitmap = SpriteAnimator.getBitmap(
            			resources, this.digitBitmaps, this.digitIds, digit);
            	canvas.drawBitmap(
            			digitBitmap, 
            			444 - digitBitmap.getWidth() * (i + 1) - (48 - length * 12),
            			253, 
            			this.paint);
            }
            
            // Total score is the third row, with the same layout, at y 333.
            s = String.valueOf(this.gameState.totalScore);
            l1 = s.length(); 
            for (int i = 0; i < l1; i++) {
                String substring = Character.toString(s.charAt(l1 - 1 - i));
                int digit = Integer.parseInt(substring);
                Bitmap digitBitmap = SpriteAnimator.getBitmap(
                		this.resources, this.digitBitmaps, this.digitIds, digit);
                canvas.drawBitmap(
                		digitBitmap, 
                		444 - (digitBitmap.getWidth() * (i + 1)) - (48 - (l1 * 12)),
                		333, 
                		this.paint);
            }
            
            // The new-record badge is the second results image, at (603, 23).
            if (this.gameState.newRecord) {
                canvas.drawBitmap(
                		SpriteAnimator.getBitmap(
                				this.resources, this.overBitmaps, this.overIds, 1), 
                		603, 
                		23, 
                		this.paint);
            }
            
            if (this.gameState.firstMedal) {
                canvas.drawBitmap(
                		SpriteAnimator.getBitmap(
                				this.resources, this.overBitmaps, this.overIds, 2), 
                		508, 
                		222, 
                		this.paint);
            }
            
            // This medal shares the first medal's spot, so if both flags are set it is painted
            // over the first.
            if (this.gameState.secondMedal) {
                canvas.drawBitmap(
                		SpriteAnimator.getBitmap(
                				this.resources, this.overBitmaps, this.overIds, 3), 
                		508, 
                		222, 
                		this.paint);
            }
        }
    }
    
    @Override
    public final int getLeft() {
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
