/*
 * Drives the real activity under Robolectric, idling the main looper in 30 ms steps so that each
 * tick runs one pass of the view's loop. The tests pin the spawner's random draws to place a
 * chosen vehicle and send touches in field coordinates through the view. They then check the
 * state, the shadows of the sound pool and vibrator, and the rendered pixels.
 */
package com.CtiyRacing.game.CrossRoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.CtiyRacing.game.basic.Vehicle;
import com.city.racing.crossroad.R;
import com.priroren.crossroad.audio.SoundManager;
import com.priroren.crossroad.vehicle.CircleEffect;
import com.priroren.crossroad.vehicle.GameOverPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

/** The jobs of the game, each played through CrossRoadActivity as it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrossRoadActivityTest {
    /**
     * The colour the view shows on bare road, compared against rendered pixels.
     */
    private static final int ROAD = 0xff5a5a5a;

    private ActivityController<CrossRoadActivity> controller;
    private CrossRoadView view;
    private CrossRoadGameState state;
    private ShadowSoundPool sounds;

    @Before
    public void start() throws Exception {
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(CrossRoadActivity.class).setup();
        view = controller.get().view;
        state = view.state;
        // The pool is private, so reflection fetches it to reach the shadow that records which
        // resources were played.
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        sounds = shadowOf((SoundPool) pool.get(state.soundManager));
    }

    @Test
    public void startShowsTheFieldAndTheFirstVehicleComesAndMoves() {
        assertEquals(ROAD, pixel(600, 450));
        // One vehicle is already present, brought in by the zero spawn timer that newGame sets.
        assertEquals(1, state.vehicles.size());
        Vehicle first = state.vehicles.get(0);
        // Two ticks pass first so the vehicle is moving before its position is taken.
        ticks(2);
        int left = first.getLeft();
        int top = first.getTop();
        ticks(1);
        assertTrue(left != first.getLeft() || top != first.getTop());
    }

    @Test
    public void carDrivesThroughScoresAndLeavesAndTheLevelRises() {
        clearField();
        // One point short of level 2.
        state.score = 9;
        Vehicle car = spawn(4, false, 0);
        ticks(150);
        assertEquals(9, state.score);
        ticks(10);
        assertEquals(10, state.score);
        // The level is 1 + 10 / 10 = 2.
        assertEquals(2, state.level);
        assertTrue(sounds.wasResourcePlayed(R.raw.add_score));
        assertTrue(state.vehicles.contains(car));
        ticks(60);
        assertFalse(state.vehicles.contains(car));
        // Leaving the field adds no second point.
        assertEquals(10, state.score);
    }

    @Test
    public void tapBrakesTheCarItHitsForTwoHundredUpdates() {
        clearField();
        Vehicle car = spawn(4, false, 0);
        ticks(40);
        // The point (300, 207) is ahead of the car; 207 is the row used for lane 4 throughout
        // these tests.
        tap(300, 207);
        ticks(1);
        assertEquals("a tap ahead of the car brakes nothing", 4, car.getSpeed());
        ticks(40);
        // brakePoint is cleared after every update, so the car does not brake when it later
        // reaches the old tap.
        assertEquals("and does not wait there for it", 4, car.getSpeed());
        assertFalse(sounds.wasResourcePlayed(R.raw.brakes));

        tap((car.getLeft() + car.getRight()) / 2f, 207);
        // The tap also adds its circle effect to the sprites.
        assertTrue(state.sprites.get(0) instanceof CircleEffect);
        ticks(1);
        assertEquals(0, car.getSpeed());
        assertTrue(sounds.wasResourcePlayed(R.raw.brakes));
        // The car is braked on the first update and is still braked after 198 more; the next
        // update restores speed 4.
        ticks(198);
        assertEquals(0, car.getSpeed());
        ticks(1);
        assertEquals(4, car.getSpeed());
    }

    @Test
    public void swipeAlongTheLanePushesTheCar() {
        clearField();
        // Type 4 in lane 4, which moves at speed 2, as asserted below.
        Vehicle bike = spawn(4, false, 4);
        ticks(40);
        float centerX = (bike.getLeft() + bike.getRight()) / 2f;
        // Lane 4 enters at the left edge, so a leftward swipe is against it and a rightward one is
        // along it.
        swipe(centerX, 207, centerX - 100, 207);
        ticks(1);
        assertEquals("a swipe against the lane does nothing", 2, bike.getSpeed());
        assertEquals(0, state.pushCount);

        swipe(centerX, 207, centerX + 100, 207);
        ticks(1);
        assertEquals(12, bike.getSpeed());
        assertTrue(sounds.wasResourcePlayed(R.raw.ac_motor));
        // The push also runs PushFeedback, whose 30 ms vibration the shadow records.
        assertEquals(30, shadowOf(view.getContext().getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(1, state.pushCount);
    }

    @Test
    public void followerSlowsBehindASlowerCarAndSpeedsUpWhenFree() {
        clearField();
        Vehicle bike = spawn(4, false, 4);
        ticks(30);
        Vehicle sedan = spawn(4, false, 0);
        // One counter bounds all the waiting loops below, with rising caps, so a failing case ends
        // instead of hanging.
        int updates = 0;
        while (sedan.getSpeed() == 4 && updates++ < 200) {
            ticks(1);
        }
        // The sedan has come up behind the bike and dropped to the bike's speed.
        assertEquals(2, sedan.getSpeed());
        while (state.vehicles.contains(bike) && updates++ < 600) {
            assertEquals(2, sedan.getSpeed());
            ticks(1);
        }
        // The sedan is back to 4 once the bike has left the field, with no crash.
        assertEquals(4, sedan.getSpeed());
        assertFalse(state.crashed);

        clearField();
        bike = spawn(4, false, 4);
        ticks(30);
        sedan = spawn(4, false, 0);
        while (sedan.getSpeed() == 4 && updates++ < 800) {
            ticks(1);
        }
        // The slowed sedan is braked by a tap on its rear edge.
        tap(sedan.getLeft(), 207);
        ticks(100);
        assertEquals("a slowed follower stays braked once the lane clears", 0, sedan.getSpeed());
    }

    @Test
    public void pushedCarRunsIntoTheOneAheadAndCrashesThere() {
        clearField();
        Vehicle bike = spawn(4, false, 4);
        ticks(30);
        Vehicle sedan = spawn(4, false, 0);
        ticks(3);
        float centerX = (sedan.getLeft() + sedan.getRight()) / 2f;
        // Three ticks after entry, a rightward swipe pushes the sedan into the bike ahead.
        swipe(centerX, 207, centerX + 100, 207);
        for (int i = 0; i < 20 && !state.crashed; i++) {
            ticks(1);
        }
        assertTrue(state.crashed);
        // The crash is recorded within 15 field pixels of the bike's rear, on lane 4's row.
        assertTrue(Math.abs(state.crashPoint[0] - bike.getLeft()) <= 15);
        assertEquals(207, state.crashPoint[1]);
    }

    @Test
    public void stoppedCarBlinksAndHonks() {
        clearField();
        Vehicle car = spawn(4, false, 0);
        ticks(40);
        tap((car.getLeft() + car.getRight()) / 2f, 207);
        // Fifty ticks after the brake, the spot 40 px ahead of the car is still bare road; sixty
        // ticks later it is lit.
        ticks(50);
        float ahead = car.getRight() + 40;
        assertEquals(ROAD, pixel(ahead, 207));
        ticks(60);
        assertNotEquals("lights blink in front of the car", ROAD, pixel(ahead, 207));
        // There is no horn through 174 updates after braking, and it sounds on the 175th.
        ticks(64);
        assertFalse(sounds.wasResourcePlayed(R.raw.horn));
        ticks(1);
        assertTrue(sounds.wasResourcePlayed(R.raw.horn));
    }

    @Test
    public void crossingCrashEndsTheGameAndATapStartsANewOne() {
        clearField();
        state.score = 3;
        spawn(4, false, 0);
        ticks(30);
        // A second vehicle enters in lane 0, whose path crosses lane 4's.
        spawn(0, false, 0);
        for (int i = 0; i < 100 && !state.crashed; i++) {
            ticks(1);
        }
        assertTrue(state.crashed);
        assertTrue(sounds.wasResourcePlayed(R.raw.crash));
        assertTrue(state.sprites.get(state.sprites.size() - 1) instanceof GameOverPanel);
        // After 60 more ticks the game is over, and the score of 3 is recorded as both best and
        // total.
        ticks(60);
        assertTrue(state.gameOver);
        assertEquals(3, state.bestScore);
        assertEquals(3, state.totalScore);
        // Robolectric gives each test fresh preferences, so the best score started at 0.
        assertTrue(state.newRecord);

        // Any tap on an ended game starts a new one, resetting the score and sprites.
        tap(400, 240);
        assertFalse(state.gameOver);
        assertFalse(state.crashed);
        assertEquals(0, state.score);
        assertTrue(state.sprites.isEmpty());
        // newGame's zero spawn timer replaces the hold-back set by clearField, so one tick brings
        // in a vehicle.
        ticks(1);
        assertEquals(1, state.vehicles.size());
        assertEquals(3, state.bestScore);
    }

    @Test
    public void policeCarSoundsItsSirenScoresAndLeavesWithoutEndingTheGame() {
        clearField();
        state.score = 2;
        // A 0 from the one-in-twenty draw makes the spawner build a Car, which this test treats as
        // the police car.
        Vehicle police = spawn(4, true, 0);
        assertTrue(sounds.wasResourcePlayed(R.raw.alarm_police));
        for (int i = 0; i < 250 && state.vehicles.contains(police); i++) {
            ticks(1);
        }
        assertFalse(state.vehicles.contains(police));
        assertFalse(state.gameOver);
        assertEquals(3, state.score);
        // totalScore stays 0, so nothing was recorded as a finished game.
        assertEquals(0, state.totalScore);
    }

    @Test
    public void pauseOnTheIconAndResumeOnATapLeavingThePauseOutOfTheSpeed() throws Exception {
        clearField();
        Vehicle car = spawn(4, false, 0);
        for (int i = 0; i < 5; i++) {
            // Real sleeps between ticks are needed because pausing and resuming measure wall-clock
            // time.
            Thread.sleep(5);
            ticks(1);
        }
        // Before pausing, the pause icon covers (750, 15).
        assertNotEquals(ROAD, pixel(750, 15));
        // This is the centre of the icon's 40x40 box.
        tap(768, 33);
        assertTrue(state.paused);
        assertEquals("the pause icon goes", ROAD, pixel(750, 15));
        int left = car.getLeft();
        // Ticks while paused move nothing.
        ticks(10);
        assertEquals(left, car.getLeft());

        // A 300 ms pause, after which any tap resumes play.
        Thread.sleep(300);
        tap(400, 400);
        assertFalse(state.paused);
        // Two ticks are checked: the first sees the pause length in pausedTime, and the second is
        // a normal step.
        for (int i = 0; i < 2; i++) {
            float before = state.speedSum;
            Thread.sleep(10);
            ticks(1);
            assertTrue("a pause counts in no speed sample", state.speedSum > before);
        }
        assertNotEquals(left, car.getLeft());

        // Pausing the activity pauses the game through onPause.
        controller.pause();
        assertTrue(state.paused);
    }

    @Test
    public void spawnerWaitsForAFreeEntryAndSpacesVehiclesByLevel() {
        clearField();
        // Every draw gives lane 4, no police car, and type 0.
        state.random = draws(4, 1, 0);
        state.spawnTimer = 0;
        // The first tick spawns a vehicle and sets the timer to 100; 99 more ticks bring the timer
        // to 1.
        ticks(100);
        assertEquals(1, state.vehicles.size());
        ticks(1);
        // The 101st tick takes the timer to 0 and spawns.
        assertEquals("level 1 spaces them by 100 updates", 2, state.vehicles.size());

        clearField();
        // Score 90 is level 10, so the gap is max(30, 100 - 90) = 30 updates.
        state.score = 90;
        state.random = draws(4, 1, 3);
        state.spawnTimer = 0;
        // The timer runs out after 30 updates, but type 3 still blocks lane 4's entry, so the
        // spawner keeps retrying.
        ticks(36);
        assertEquals("the bus still blocks the entry", 1, state.vehicles.size());
        ticks(10);
        assertEquals(2, state.vehicles.size());
    }

    /** A new game with the spawner held back, so that each test brings in its own vehicles. */
    private void clearField() {
        state.newGame();
        // Integer.MAX_VALUE cannot count down to 0 within any test.
        state.spawnTimer = Integer.MAX_VALUE;
    }

    /** Lets the state's own spawner bring in one vehicle of the given lane and kind. */
    private Vehicle spawn(int lane, boolean police, int type) {
        // The lane must be free on this tick, or no vehicle is added.
        state.random = draws(lane, police ? 0 : 1, type);
        state.spawnTimer = 0;
        ticks(1);
        state.spawnTimer = Integer.MAX_VALUE;
        return state.vehicles.get(state.vehicles.size() - 1);
    }

    /** The spawner's draws: always this lane (of 8), police (0 of 20) or not, and type (of 5). */
    private static Random draws(int lane, int police, int type) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                // The spawner calls nextInt only with bounds 8, 20 and 5, so the bound tells which
                // draw is being asked for.
                return bound == 8 ? lane : bound == 20 ? police : type;
            }
        };
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // Idling for 30 ms runs the loop's one pending 30 ms repost, so each call is one loop
            // tick.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    private void touch(long downTime, long eventTime, int action, float x, float y) {
        // Field coordinates are scaled to view pixels, the inverse of the view's fieldX and
        // fieldY.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action,
                x * view.getWidth() / 800, y * view.getHeight() / 480, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(now, now, MotionEvent.ACTION_DOWN, x, y);
        // 50 ms between down and up keeps this a single tap for the GestureDetector.
        touch(now, now + 50, MotionEvent.ACTION_UP, x, y);
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        touch(now, now, MotionEvent.ACTION_DOWN, fromX, fromY);
        // The swipe covers 100 field px in 20 ms with intermediate moves, meant to register as a
        // fling.
        touch(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(now, now + 20, MotionEvent.ACTION_MOVE, toX, toY);
        touch(now, now + 20, MotionEvent.ACTION_UP, toX, toY);
    }

    /** The colour that the view shows at a point of the field. */
    private int pixel(float x, float y) {
        // The whole view is rendered, so the result is the scaled frame as onDraw paints it.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel((int) (x * view.getWidth() / 800), (int) (y * view.getHeight() / 480));
    }
}
