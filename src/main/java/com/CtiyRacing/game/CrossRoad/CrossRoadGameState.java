/*
 * Holds all mutable game data and the single game step that the view's 30 ms loop drives. Each
 * update lets every vehicle act on the shared tap, swipe and pause fields, then clears them so
 * that input lasts exactly one step. It then raises the level from the score and spawns vehicles
 * into free lanes. finishGame folds a finished game into the persisted best and total scores, and
 * newGame resets the field for the next round.
 */
package com.CtiyRacing.game.CrossRoad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;

import com.CtiyRacing.game.basic.Vehicle;
import com.priroren.crossroad.audio.SoundManager;
import com.priroren.crossroad.audio.SoundManager.CarEvent;
import com.priroren.crossroad.vehicle.Car;
import com.priroren.crossroad.vehicle.GameOverPanel;
import com.priroren.crossroad.vehicle.TrafficCar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The state of one game on the 800x480 field, shared by everything drawn on it: the vehicles and
 * sprites, the player's last tap and swipe, the score and the statistics behind the medals.
 */
public final class CrossRoadGameState {
    public final List<Vehicle> vehicles = new ArrayList<>();
    public final List<Vehicle> sprites = new ArrayList<>();

    public final int[] crashPoint = new int[2];
    /**
     * All input points are in field pixels, and -1 in both entries means that no tap or swipe is
     * pending.
     */
    public final float[] brakePoint = new float[2];
    public final float[] swipeStart = new float[2];
    public final float[] swipeEnd = new float[2];
    public final float[] swipeVelocity = new float[2];

    public boolean paused;
    public boolean crashed;
    public boolean gameOver;
    public boolean newRecord;
    public boolean firstMedal;
    public boolean secondMedal;

    public int score;
    public int level;
    public int bestScore;
    public int totalScore;
    public int pushCount;
    public int speedSamples;
    public int carsPassed;
    public float speedSum;
    /**
     * Milliseconds spent paused before the current update: resume adds to it and update zeroes it,
     * so the vehicles see each pause for one step only.
     */
    public long pausedTime;

    public final PushFeedback pushFeedback;
    final SoundManager soundManager;

    /** Updates left until the next vehicle enters; at 0 or below one enters as soon as a lane is free. */
    int spawnTimer;
    /**
     * Package-visible and replaceable, so the tests can fix the lane, kind and type that get
     * drawn.
     */
    Random random = new Random();

    private final Resources resources;
    private final SharedPreferences preferences;
    private final Paint paint = new Paint();
    private long pauseStart;

    public CrossRoadGameState(Context context) {
        resources = context.getResources();
        soundManager = new SoundManager(context);
        pushFeedback = new PushFeedback(context);
        preferences = context.getSharedPreferences("crossroad", Context.MODE_PRIVATE);
        bestScore = preferences.getInt("bestScore", 0);
        totalScore = preferences.getInt("totalScore", 0);
        newGame();
    }

    public Paint getPaint() {
        return paint;
    }

    public void playSound(CarEvent event) {
        soundManager.play(event);
    }

    /**
     * One step of play: every vehicle, the crash panel when a crash has just happened, the level
     * and the next vehicle. The tap and swipe that no car took are dropped.
     */
    public void update() {
        // The list is walked over a copy so that vehicles may add to it or remove from it during
        // their own update.
        for (Vehicle vehicle : new ArrayList<>(vehicles)) {
            vehicle.update();
        }
        // This is cleared only after all vehicles have run, so every vehicle sees the same input
        // in this step.
        brakePoint[0] = brakePoint[1] = swipeStart[0] = swipeStart[1] = swipeEnd[0] = swipeEnd[1] = -1;
        swipeVelocity[0] = swipeVelocity[1] = 0;
        pausedTime = 0;
        // The view calls update only while not crashed, so this is true only on the step whose
        // vehicle updates caused the crash, and the panel is added once.
        if (crashed) {
            sprites.add(new GameOverPanel(resources, this));
        }
        // Ten points per level: score 9 gives level 1, and score 10 gives level 2.
        level = 1 + score / 10;
        // When the drawn lane is not free, the timer stays at or below zero, so a new lane is
        // drawn on every step until one is free.
        if (--spawnTimer <= 0) {
            int lane = random.nextInt(8);
            if (laneFree(lane)) {
                // One draw in twenty gives a Car; the rest give a TrafficCar of one of five types.
                vehicles.add(random.nextInt(20) == 0
                        ? new Car(resources, this, lane)
                        : new TrafficCar(resources, this, lane, random.nextInt(5)));
                // The gap starts at 100 updates and shrinks by 10 per level, stopping at 30. Level
                // 1 gives 100, and level 10 gives max(30, 10) = 30.
                spawnTimer = Math.max(30, 100 - 10 * (level - 1));
            }
        }
    }

    /** A lane is free while no vehicle of it is still past its entry edge. */
    private boolean laneFree(int lane) {
        for (Vehicle vehicle : vehicles) {
            // Lanes 0-1 are blocked by a vehicle still reaching above the top edge, lanes 2-3
            // below row 479, lanes 4-5 past the left edge, and lanes 6-7 past column 799.
            if (vehicle.getLane() == lane
                    && (lane < 2 ? vehicle.getTop() < 0
                    : lane < 4 ? vehicle.getBottom() > 479
                    : lane < 6 ? vehicle.getLeft() < 0
                    : vehicle.getRight() > 799)) {
                return false;
            }
        }
        return true;
    }

    public void pause() {
        paused = true;
        pauseStart = System.currentTimeMillis();
    }

    public void resume() {
        paused = false;
        // The view resumes only while paused, so pauseStart is the value set by the matching
        // pause.
        pausedTime += System.currentTimeMillis() - pauseStart;
    }

    /**
     * Records the game that has ended: the record, best and total scores, and the medals.
     */
    public void finishGame() {
        // The comparison is strictly greater, so tying the best score is no record.
        newRecord = score > bestScore;
        bestScore = Math.max(bestScore, score);
        totalScore += score;
        // apply writes asynchronously; a later state built on the same context reads these values
        // back in its constructor.
        preferences.edit().putInt("bestScore", bestScore).putInt("totalScore", totalScore).apply();
        // This is the average speed per sample. With no samples, 0f/0 is NaN, which fails the
        // comparison, so no medal is given; 1.5 over 10 samples is 0.15 and earns it.
        firstMedal = speedSum / speedSamples >= 0.15f;
        secondMedal = pushCount >= 10;
    }

    /** Empties the field for a new game; best and total scores are kept. */
    public void newGame() {
        vehicles.clear();
        sprites.clear();
        // A zero spawn timer makes the first update bring in a vehicle at once, since the emptied
        // field has every lane free.
        score = pushCount = speedSamples = carsPassed = spawnTimer = 0;
        level = 1;
        paused = crashed = gameOver = newRecord = firstMedal = secondMedal = false;
        speedSum = 0;
        pausedTime = 0;
    }
}
