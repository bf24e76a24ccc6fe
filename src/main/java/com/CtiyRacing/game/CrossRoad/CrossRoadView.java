/*
 * Ties the game state to the screen. A self-reposting main-looper task advances the state and
 * paints into a fixed field-sized bitmap, and onDraw stretches that bitmap over the view. Touches
 * go through a GestureDetector: tap routes taps to restart, resume, pause or brake, and flings are
 * written into the state's swipe fields, which the next update reads and then clears. Input
 * handling and game steps all run on the main looper, one after another.
 */
package com.CtiyRacing.game.CrossRoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.CtiyRacing.game.basic.Vehicle;
import com.priroren.crossroad.vehicle.CircleEffect;
import com.priroren.crossroad.vehicle.GameBackground;
import com.priroren.crossroad.vehicle.ScoreDisplay;

import java.util.ArrayList;

/**
 * The field: runs the game every 30 ms, draws each frame into an 800x480 bitmap that is scaled to
 * the view, and hands the player's taps and swipes to the state in field coordinates.
 */
public final class CrossRoadView extends View implements Runnable {
    private static final int FIELD_WIDTH = 800;
    private static final int FIELD_HEIGHT = 480;

    final CrossRoadGameState state;
    private final GameBackground background;
    private final ScoreDisplay scoreDisplay;
    private final Bitmap frame = Bitmap.createBitmap(FIELD_WIDTH, FIELD_HEIGHT, Bitmap.Config.ARGB_8888);
    private final Canvas frameCanvas = new Canvas(frame);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;

    public CrossRoadView(Context context) {
        super(context);
        state = new CrossRoadGameState(context);
        background = new GameBackground(getResources(), state);
        scoreDisplay = new ScoreDisplay(getResources(), state);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector receive the rest of the
                // gesture, so taps and flings are reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(fieldX(e.getX()), fieldY(e.getY()));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                state.swipeStart[0] = fieldX(e1.getX());
                state.swipeStart[1] = fieldY(e1.getY());
                state.swipeEnd[0] = fieldX(e2.getX());
                state.swipeEnd[1] = fieldY(e2.getY());
                // Velocities are scaled by the same view-to-field ratio as positions.
                state.swipeVelocity[0] = fieldX(velocityX);
                state.swipeVelocity[1] = fieldY(velocityY);
                return true;
            }
        });
        // This starts the loop; the first tick runs once the main looper processes the post.
        handler.post(this);
    }

    /** One tick of the loop. */
    @Override
    public void run() {
        // While crashed, the step is skipped but frames are still drawn, so the sprites keep
        // animating. While paused or over, the last frame simply stays on screen.
        if (!state.paused && !state.gameOver) {
            if (!state.crashed) {
                state.update();
            }
            drawFrame();
        }
        // The task is reposted on every tick, even when nothing ran, so play continues as soon as
        // the flags clear; only stop ends the loop.
        handler.postDelayed(this, 30);
    }

    /**
     * Vehicles move as they are drawn. Both lists are walked over a copy: vehicles remove
     * themselves in update, and the tap circles in draw.
     */
    private void drawFrame() {
        // The drawing order sets the layering: background, then vehicles, then score, then sprites
        // on top.
        background.draw(frameCanvas);
        for (Vehicle vehicle : new ArrayList<>(state.vehicles)) {
            vehicle.draw(frameCanvas);
        }
        scoreDisplay.draw(frameCanvas);
        for (Vehicle sprite : new ArrayList<>(state.sprites)) {
            sprite.draw(frameCanvas);
        }
        // This only marks the view for onDraw, which copies the frame to the screen.
        invalidate();
    }

    private void tap(float x, float y) {
        // The checks run in this order, so any tap restarts an ended game or resumes a paused one
        // before the icon or braking is considered.
        if (state.gameOver) {
            state.newGame();
        } else if (state.paused) {
            state.resume();
        } else if (748 <= x && x < 788 && 13 <= y && y < 53) {
            pause();
        } else {
            state.brakePoint[0] = x;
            state.brakePoint[1] = y;
            state.sprites.add(new CircleEffect(getResources(), state, x, y));
        }
    }

    /** Pauses play, with one frame more so that the pause icon goes. */
    void pause() {
        if (!state.paused && !state.gameOver) {
            state.pause();
            drawFrame();
        }
    }

    void stop() {
        // After this, no further tick runs, so the released sound pool is not played again by the
        // loop.
        handler.removeCallbacks(this);
        state.soundManager.release();
    }

    private float fieldX(float x) {
        // For example, on a view 1600 px wide, x = 400 maps to field x = 200.
        return x * FIELD_WIDTH / getWidth();
    }

    private float fieldY(float y) {
        return y * FIELD_HEIGHT / getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null source rectangle takes the whole bitmap, stretched to fill the view.
        canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
}
