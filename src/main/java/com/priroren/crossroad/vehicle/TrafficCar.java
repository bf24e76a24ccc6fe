/*
 * Simulates one car crossing a four-way road junction. Each update() call rebuilds the car's
 * bounding box from its lane and travel position. It then tests that box against every vehicle in
 * the shared game list for crashes. Unless the game has crashed, it also handles leaving the
 * screen, tap-to-brake, following a slower leader, the idle blink and horn, swipe-to-push, scoring
 * and a speed sample. draw() moves the car by its current speed, paints the sprite with smoke or
 * flash overlays, and sets the width and height that update() reads, so the two calls alternate
 * over shared fields. Most cross-car state lives on the game object: the vehicle list, the tap and
 * swipe points consumed here, the crash point and flag, the score, the push count and the speed
 * totals.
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
import com.priroren.crossroad.audio.SoundManager.CarEvent;
import com.city.racing.crossroad.R;

import java.util.Random;

/**
 * One instance per car on screen. Its lane fixes both the road axis it moves along and which of
 * the four position fields changes.
 */
public final class TrafficCar implements Vehicle {
    /**
     * One smoke image per travel direction, selected in draw with lane / 2, so lanes 0-1, 2-3, 4-5
     * and 6-7 map to entries 0 to 3.
     */
    private final static int[] smokeFrames = new int[]{
        R.drawable.smoke_0, R.drawable.smoke_1, R.drawable.smoke_2, R.drawable.smoke_3
    };

    /**
     * Twelve sprites arranged as four directions of three variants each, in the same lane-pair
     * order as the smoke frames; the constructor's frameIndex selects one of them.
     */
    private final static int[] sedanFrames = new int[]{
        R.drawable.ab0_0, R.drawable.ab0_1, R.drawable.ab0_2, R.drawable.ab0_3,
        R.drawable.ab0_4, R.drawable.ab0_5, R.drawable.ab0_6, R.drawable.ab0_7,
        R.drawable.ab0_8, R.drawable.ab0_9, R.drawable.ab0_10, R.drawable.ab0_11
    };

    private final static int[] wagonFrames = new int[]{
        R.drawable.ab1_0, R.drawable.ab1_1, R.drawable.ab1_2, R.drawable.ab1_3,
        R.drawable.ab1_4, R.drawable.ab1_5, R.drawable.ab1_6, R.drawable.ab1_7,
        R.drawable.ab1_8, R.drawable.ab1_9, R.drawable.ab1_10, R.drawable.ab1_11
    };

    private final static int[] vanFrames = new int[]{
        R.drawable.ab2_0, R.drawable.ab2_1, R.drawable.ab2_2, R.drawable.ab2_3,
        R.drawable.ab2_4, R.drawable.ab2_5, R.drawable.ab2_6, R.drawable.ab2_7,
        R.drawable.ab2_8, R.drawable.ab2_9, R.drawable.ab2_10, R.drawable.ab2_11
    };

    /**
     * Each image appears three times, so the random variant 0 to 2 chosen in the constructor
     * always gives the same bus picture for a direction.
     */
    private final static int[] busFrames = new int[]{
        R.drawable.ab3_0, R.drawable.ab3_0, R.drawable.ab3_0, R.drawable.ab3_1, R.drawable.ab3_1, R.drawable.ab3_1,
        R.drawable.ab3_2, R.drawable.ab3_2, R.drawable.ab3_2, R.drawable.ab3_3, R.drawable.ab3_3, R.drawable.ab3_3
    };

    /**
     * Some images are repeated, so different variant indexes can land on the same picture; the
     * constructor's index only reaches entries 0 to 11.
     */
    private final static int[] bikeFrames = new int[]{
        R.drawable.ab4_0, R.drawable.ab4_1, R.drawable.ab4_1, R.drawable.ab4_2, R.drawable.ab4_3, R.drawable.ab4_3,
        R.drawable.ab4_4, R.drawable.ab4_5, R.drawable.ab4_4, R.drawable.ab4_6, R.drawable.ab4_7,
        R.drawable.ab4_6, R.drawable.ab4_8, R.drawable.ab4_9
    };

    /**
     * One headlight flash image per travel direction, indexed by lane / 2 like the smoke frames.
     */
    private final static int[] flashFrames = {R.drawable.flash_0, R.drawable.flash_1, R.drawable.flash_2, R.drawable.flash_3};

    private Resources resources = null;
    private CrossRoadGameState game = null;

    /** Draw brushes */
    private Paint paint = null;

    /** Bitmaps */
    private Bitmap[] bitmaps = null;
    /**
     * Per-instance caches handed to SpriteAnimator together with the matching resource id arrays.
     */
    private Bitmap[] smokeBitmaps = new Bitmap[smokeFrames.length];
    private Bitmap[] flashBitmaps= new Bitmap[flashFrames.length];

    /**
     * Chosen once in the constructor and left unchanged, so a car keeps the same sprite for its
     * whole life.
     */
    private int frameIndex = 0;
    private int[] frames = null;

    /** From left to right */
    private int lane = 0;

    /**
     * Pixels added to the car's position on each draw call; it is 0 while braking, crashed, or
     * stuck behind a stopped leader.
     */
    private int speed = 0;
    private int angle = 0;
    /**
     * The speed a car returns to when its brake timer runs out.
     */
    private int baseSpeed = 0;
    private Random random = null;

    /** Dimensions */
    private int width = 0;
    /**
     * Copied from the current bitmap in draw, so both stay 0 until the first draw and the box
     * built in update has zero size before then.
     */
    private int height = 0;

    /** Rectangle border */
    private int left = 0; // left border
    /**
     * The edges are recomputed at the start of every update and are what the other vehicles read
     * through the getters.
     */
    private int right = 0; // right border
    private int top = 0; // top border
    private int bottom = 0; // bottom border

    /** State flags */
    private boolean pushed = false;
    /**
     * Makes sure each car adds to the score only once.
     */
    private boolean scored = false;
    /**
     * Set by a tap and cleared by the timer or by a push; while it is set, the push smoke is
     * hidden.
     */
    private boolean braking = false;
    /**
     * Toggled by the horn cycle in update and read by draw to show the flash.
     */
    private boolean blinking = false;
    /** Brake time counter */
    private int brakeTimer = 0;

    /** Horn timing */
    private int tick = 0;

    /** Statistics calculation */
    private long lastTime = 0;
    private long now = 0;

    /** Car type */
    private int carType = 0;

    /** Position */
    private int northY = 0;
    /**
     * Each lane uses only one of these four fields. The starting values put the car just outside
     * the 800 by 480 playfield on its entry side, for example lane 0's box ends at y 0 and lane
     * 6's starts at x 799.
     */
    private int southY = 479;
    private int westX = 0;
    private int eastX = 799;

    /** Overlap avoiding with preceding vehicle */
    private int savedSpeed = 0;
    
    /** Statistics */
    private int lastCenterX = 0;
    /**
     * Center from the previous update, used for the speed statistic; lastCenterX equal to 0 means
     * no earlier sample has been taken yet.
     */
    private int lastCenterY = 0;

    /**
     * Builds a car for lane 0 to 7 and type 0 to 4. The constructor only picks sprites and speeds;
     * the box and size are filled in later by update and draw.
     */
    public TrafficCar(Resources res, CrossRoadGameState game, int lane, int type) {
        // Uses the game's shared Paint for all drawing instead of creating one per car.
        this.paint = game.getPaint();

        this.resources = res;
        this.game = game;
        this.random = new Random();

        // Random variant 0, 1 or 2 within a direction's group of three sprites.
        this.frameIndex = random.nextInt(3);
        this.lane = lane;
        this.carType = type;

        // The type picks the sprite set and base speed. A type outside 0 to 4 leaves frames null,
        // and the bitmap array allocation below then throws a NullPointerException.
        switch (type) {
            case 0:
                this.frames = sedanFrames;
                this.baseSpeed = 4;
                break;
            case 1:
                this.frames = wagonFrames;
                this.baseSpeed = 4;
                break;
            case 2:
                this.frames = vanFrames;
                this.baseSpeed = 3;
                break;
            case 3:
                this.frames = busFrames;
                this.baseSpeed = 3;
                break;
            case 4:
                this.frames = bikeFrames;
                this.baseSpeed = 2;
                break;
        }
        // Every car starts moving at its type's base speed.
        this.speed = baseSpeed;
        this.bitmaps = new Bitmap[frames.length];
        // Moves the index into the direction's group of three. Example: lane 5 with random variant
        // 2 gives 2 + 6 = 8, the last west-to-east sprite. Lanes 0 and 1 keep an offset of 0.
        switch (this.lane)
        {
            case 2:
            case 3:
                this.frameIndex+=3;
                break;
            case 4:
            case 5:
                this.frameIndex+=6;
            break;
            case 6:
            case 7:
                this.frameIndex+=9;
            break;
        }
    }

    /**
     * Chooses the acceleration sound for a push from the car type. Types 0, 1 and 3 share the car
     * sound.
     */
    private void playEngineSound() {
        switch (carType) {
            case 0:
            case 1:
            case 3:
                game.playSound(CarEvent.AcCar);
                break;
            case 2:
                game.playSound(CarEvent.AcTruck);
                break;
            case 4:
                game.playSound(CarEvent.AcMotor);
                break;
        }
    }

    /**
     * Clears the shared tap and swipe data once a push has used it. This way no other car tested
     * later in the same pass reacts to the same gesture. Points are set to -1 and the velocity to
     * 0, which also fails the velocity thresholds of more than 100 in the push checks.
     */
    private void resetPushVectors() {
        game.brakePoint[0] = -1;
        game.brakePoint[1] = -1;
        game.swipeStart[0] = -1;
        game.swipeStart[1] = -1;
        game.swipeEnd[0] = -1;
        game.swipeEnd[1] = -1;
        game.swipeVelocity[0] = 0;
        game.swipeVelocity[1] = 0;
    }

    /**
     * Runs one simulation step. It builds the box first, because the crash, brake, follow and push
     * tests all read it. The other vehicles' boxes are whatever their own latest update left, so
     * the result depends on the order of the list.
     */
    @Override
    public void update() {
        int centerX = 0;
        int centerY = 0;

        // Stays false unless the follow check runs, and that check only runs for cars that have
        // not been pushed.
        boolean free = false;

        // Vertical lanes (0 to 3) are centered on fixed x values 330, 375, 424 and 468 and move
        // along y. Horizontal lanes are centered on y 207, 247, 287 and 332 and move along x. The
        // moving edge is the car's front: bottom for southbound, top for northbound, right for
        // eastbound and left for westbound.
        switch (lane) {
            case 0: // from north to south, outer line
                left = 330 - width / 2;
                right = 330 + width / 2;
                top = northY - height;
                bottom = northY;
                break;
            case 1: // from north to south, inner line
                left = 375 - width / 2;
                right = 375 + width / 2;
                top = northY - height;
                bottom = northY;
                break;
            case 2: // from south to north, outer line
                left = 424 - width / 2;
                right = 424 + width / 2;
                top = southY;
                bottom = southY + height;
                break;
            case 3: // from south to north, inner line
                left = 468 - width / 2;
                right = 468 + width / 2;
                top = southY;
                bottom = southY + height;
                break;
            case 4: // from west to east, north line
                left = westX - width;
                right = westX;
                top = 207 - height / 2;
                bottom = 207 + height / 2;
                break;
            case 5: // from west to east, south line
                left = westX - width;
                right = westX;
                top = 247 - height / 2;
                bottom = 247 + height / 2;
                break;
            case 6: // from east to west, north line
                left = eastX;
                right = eastX + width;
                top = 287 - height / 2;
                bottom = 287 + height / 2;
                break;
            case 7: // from east to west, south line
                left = eastX;
                right = eastX + width;
                top = 332 - height / 2;
                bottom = 332 + height / 2;
                break;
        }

        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;

        // Traffic crash events
        for (int i = 0; i < game.vehicles.size(); i++) {
            // The other vehicle's box as set by its last update; the list also holds this car,
            // which is excluded further down by the equals checks.
            int lb = game.vehicles.get(i).getLeft();
            int rb = game.vehicles.get(i).getRight();
            int tb = game.vehicles.get(i).getTop();
            int bb = game.vehicles.get(i).getBottom();
            int bCenterX = (lb + rb) / 2;
            int bCenterY = (tb + bb) / 2;
            int deltaX = centerX - bCenterX;
            int deltaY = centerY - bCenterY;
            // Half the sum of the two sizes, less 5 px, so boxes may touch slightly without
            // counting as a crash. Example: a 40 px wide car against an 80 px wide one gives (40 +
            // 80) / 2 - 5 = 55, so the centers must be within 55 px horizontally.
            int gapX = (right - left + game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2 - 5;
            int gapY = (bottom - top + game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2 - 5;

            // Cars sharing a lane crash as soon as their shrunk boxes overlap. Cars in different
            // lanes go to the direction-aware crossing test below.
            if (lane == game.vehicles.get(i).getLane()) {
                if (Math.abs(deltaX) <= gapX && Math.abs(deltaY) <= gapY) {
                    if (game.vehicles.get(i).equals(this) == false) {
                        switch (lane) {
                            case 0: // from north to south, outer line
                            case 1: // from north to south, inner line
                                if (centerY < bCenterY) {
                                    game.crashPoint[0] = centerX;
                                    game.crashPoint[1] = bottom;
                                }
                            case 2: // from south to north, outer line
                            case 3: // from south to north, inner line
                                if (centerY > bCenterY) {
                                    game.crashPoint[0] = centerX;
                                    game.crashPoint[1] = top;
                                }
                            case 4: // from west to east, north line
                            case 5: // from west to east, south line
                                if (centerX < bCenterX) {
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = centerY;
                                }
                            case 6: // from east to west, north line
                            case 7: // from east to west, south line
                                if (centerX > bCenterX) {
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = centerY;
                                }
                        }

                        // Any same-lane overlap stops this car, raises the game-wide crash flag
                        // and plays the crash sound. Clearing pushed returns the car to the follow
                        // logic if play continues.
                        speed = 0;
                        game.crashed = true;
                        game.playSound(CarEvent.Crash);
                        pushed = false;
                    }
                }
            } else {
                // Crossing crash
                switch (lane) {
                    case 0: // from north to south, outer line
                    case 1: // from north to south, inner line
                        // Counts only a hit where this southbound car's front runs into the other
                        // car. The other car's center must be below (deltaY < 0), the boxes must
                        // overlap, and the horizontal overlap gapX - |deltaX| must be at least the
                        // vertical overlap gapY + deltaY. Example: with both gaps 55, deltaX -20
                        // and deltaY -50, the overlaps are 35 and 5, so this car's bottom touched
                        // the other car's side and it counts.
                        if (deltaY < 0 && Math.abs(deltaX) <= gapX && -deltaY <= gapY && gapX - Math.abs(deltaX) >= gapY + deltaY && game.vehicles.get(i).equals(this) == false) {
                            // If this car's center lies beyond the other car's half-width, only a
                            // corner touched, so the crash point moves to that front corner.
                            // Otherwise it sits at the middle of the front edge.
                            if (centerX <= bCenterX) // left of the other vehicle
                            {
                                if (-deltaX > (game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2) { // corner crash
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = bottom;
                                } else { // lateral crash
                                    game.crashPoint[0] = centerX;
                                    game.crashPoint[1] = bottom;
                                }
                            } else // right of the other vehicle
                            {
                                if (deltaX > (game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2) { // corner crash
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = bottom;
                                } else // lateral crash
                                {
                                    game.crashPoint[0] = centerX;
                                    game.crashPoint[1] = bottom;
                                }
                            }

                            // Only the car that drove into the other one is stopped here. The
                            // other car is stopped only through its own check or by the global
                            // crash flag in draw.
                            speed = 0;
                            game.crashed = true;
                            game.playSound(CarEvent.Crash);
                            pushed = false;
                        }
                        break;
                    case 2: // from south to north, outer line
                    case 3: // from south to north, inner line
                        // Mirror of the southbound test for northbound cars: the other car must be
                        // above (deltaY > 0), and the contact is on this car's top edge.
                        if (deltaY > 0 && Math.abs(deltaX) <= gapX && deltaY <= gapY && gapX - Math.abs(deltaX) >= gapY - deltaY && game.vehicles.get(i).equals(this) == false) {
                            if (centerX <= bCenterX) // left of the other vehicle
                            {
                                if (-deltaX > (game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2) { // corner crash
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = top;
                                } else { // lateral crash
                                    game.crashPoint[0] = centerX;
                                    game.crashPoint[1] = top;
                                }
                            } else // right of the other vehicle
                            {
                                if (deltaX > (game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2) { // corner crash
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = top;
                                } else // lateral crash
                                {
                                    game.crashPoint[0] = centerX;
                                    game.crashPoint[1] = top;
                                }
                            }
                            speed = 0;
                            game.crashed = true;
                            game.playSound(CarEvent.Crash);
                            pushed = false;
                        }
                        break;
                    case 4: // from west to east, north line
                    case 5: // from west to east, south line
                        // For eastbound cars the other car must be to the right. The horizontal
                        // overlap gapX + deltaX must not exceed the vertical one, which means the
                        // front (right edge) struck the side of a crossing car.
                        if (deltaX < 0 && -deltaX <= gapX && Math.abs(deltaY) <= gapY && gapX + deltaX <= gapY - Math.abs(deltaY) && game.vehicles.get(i).equals(this) == false) {
                            // The corner-or-side choice is made along y here, because the front
                            // edge of a horizontal car is vertical.
                            if (centerY <= bCenterY) // above the other vehicle
                            {
                                if (-deltaY > (game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2) { // corner crash
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = bottom;
                                } else { // lateral crash
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = centerY;
                                }
                            } else // below the other vehicle
                            {
                                if (deltaY > (game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2) { // corner crash
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = top;
                                } else // lateral crash
                                {
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = centerY;
                                }
                            }

                            speed = 0;
                            game.crashed = true;
                            game.playSound(CarEvent.Crash);
                            pushed = false;
                        }
                        break;
                    case 6: // from east to west, north line
                    case 7: // from east to west, south line
                        // Westbound mirror of the eastbound test: the other car must be to the
                        // left, and the contact is on this car's left edge.
                        if (deltaX > 0 && deltaX <= gapX && Math.abs(deltaY) <= gapY && gapX - deltaX <= gapY - Math.abs(deltaY) && game.vehicles.get(i).equals(this) == false) {
                            if (centerY <= bCenterY) // above the other vehicle
                            {
                                if (-deltaY > (game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2) { // corner crash
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = bottom;
                                } else { // lateral crash
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = centerY;
                                }
                            } else // below the other vehicle
                            {
                                if (deltaY > (game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2) { // corner crash
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = top;
                                } else // lateral crash
                                {
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = centerY;
                                }
                            }

                            speed = 0;
                            game.crashed = true;
                            game.playSound(CarEvent.Crash);
                            pushed = false;
                        }
                        break;
                }
            }
        }

        /******************
         * Driving events *
         ******************/
        if (game.crashed == false) {
            // Check for border crossing
            switch (lane) {
                // Removes the car once its whole box has left the screen on the exit side.
                // Example: a car 80 px tall in lane 0 is removed once northY goes past 479 + 80 =
                // 559.
                case 0: // from north to south, outer line
                case 1: // from north to south, inner line
                    if (height + 479 < northY) {
                        game.vehicles.remove(this);
                    }
                    break;
                case 2: // from south to north, outer line
                case 3: // from south to north, inner line
                    // The box bottom is southY + height, so this check passes once that bottom is
                    // above y 0.
                    if (-height > southY) {
                        game.vehicles.remove(this);
                    }
                    break;
                case 4: // from west to east, north line
                case 5: // from west to east, south line
                    // The box left edge is westX - width, so this check passes once that edge is
                    // past x 799.
                    if (width + 799 < westX) {
                        game.vehicles.remove(this);
                    }
                    break;
                case 6: // from east to west, north line
                case 7: // from east to west, south line
                    // The box right edge is eastX + width, so this check passes once that edge is
                    // left of x 0.
                    if (-width > eastX) {
                        game.vehicles.remove(this);
                    }
                    break;
            }

            // Player brake event
            if (left - 30 <= game.brakePoint[0] && game.brakePoint[0] <= right + 30 && top - 30 <= game.brakePoint[1] && game.brakePoint[1] <= bottom + 30) {
                // The tap counts if it falls within 30 px of the box. The point is then cleared so
                // that it stops only one car.
                game.brakePoint[0] = -1;
                game.brakePoint[1] = -1;
                speed = 0;
                // A speed saved behind a leader is dropped, so a clear lane does not end the brake.
                savedSpeed = 0;
                braking = true;
                game.playSound(CarEvent.Brakes);
                // After 200 updates, counting this one, the timer below brings the base speed
                // back.
                brakeTimer = 200;
            }

            // Timed brake event
            if (braking == true) {
                // The timer only runs while braking is set. A push clears braking, and the car
                // then keeps its pushed speed.
                --brakeTimer;

                if (brakeTimer == 0) // time out
                {
                    // The car resumes at its base speed, not at any speed it had before braking,
                    // so a push boost is not restored.
                    speed = baseSpeed;
                    braking = false;
                }
            }

            centerX = (left + right) / 2;
            centerY = (top + bottom) / 2;

            // Vehicle overlap avoiding
            if (pushed == false) {
                // The car is assumed free until some leader in the same lane is found close ahead
                // of it.
                free = true;
                for (int i = 0; i < game.vehicles.size(); i++) {
                    if (game.vehicles.get(i).getLane() == lane) {
                        int lb = game.vehicles.get(i).getLeft();
                        int rb = game.vehicles.get(i).getRight();
                        int tb = game.vehicles.get(i).getTop();
                        int bb = game.vehicles.get(i).getBottom();
                        int bCenterX = (lb + rb) / 2;
                        int bCenterY = (tb + bb) / 2;
                        boolean is_ahead = false;

                        // Judge if preceding vehicle
                        switch (lane) {
                            case 0: // from north to south, outer line
                            case 1: // from north to south, inner line
                                // The sign test follows the travel direction: the leader has the
                                // larger y when moving south, the smaller y when moving north, and
                                // likewise along x for the horizontal lanes.
                                if (centerY < bCenterY) {
                                    is_ahead = true;
                                }
                                break;
                            case 2: // from south to north, outer line
                            case 3: // from south to north, inner line
                                if (centerY > bCenterY) {
                                    is_ahead = true;
                                }
                                break;
                            case 4: // from west to east, north line
                            case 5: // from west to east, south line
                                if (centerX < bCenterX) {
                                    is_ahead = true;
                                }
                                break;
                            case 6: // from east to west, north line
                            case 7: // from east to west, south line
                                if (centerX > bCenterX) {
                                    is_ahead = true;
                                }
                                break;
                        }

                        // A 10 px margin is added to the combined half-sizes, so following starts
                        // a little before the boxes would actually touch.
                        if (Math.abs(centerX - bCenterX) <= (right - left + game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2 + 10 && Math.abs(centerY - bCenterY) <= (bottom - top + game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2 + 10) {
                            if (game.vehicles.get(i).equals(this) == false) {
                                if (is_ahead == true) {
                                    free = false;

                                    // The car drops to the leader's speed and keeps its previous
                                    // speed for later. Example: a speed 4 car behind a speed 2
                                    // bike stores 4 and moves at 2. A leader stopped at 0 stops
                                    // this car too.
                                    if (speed > game.vehicles.get(i).getSpeed()) {
                                        savedSpeed = speed;
                                        speed = game.vehicles.get(i).getSpeed();
                                    }
                                }
                            }
                        }
                    }
                }

                // The stored speed comes back only on an update where no close leader was found. A
                // tap brake sets savedSpeed to 0 so that it cannot come back this way.
                if (free == true && savedSpeed != 0) {
                    speed = savedSpeed;
                    savedSpeed = 0;
                }
            }

            // Horn event
            if (speed == 0) {
                // While the car is stopped, the counter runs in a 200-update cycle: flash on for
                // updates 101 to 130, off for 131 to 145, and on again for 146 to 174.
                ++tick;

                if (100 < tick && tick <= 130) {
                    blinking = true;
                }
                if (130 < tick && tick <= 145) {
                    blinking = false;
                }

                if (145 < tick && tick <= 175) {
                    blinking = true;
                }
                // On update 175 the flash turns off and the horn sounds once. The flash stays off
                // until the counter is reset.
                if (175 <= tick) {
                    if (175 == tick) {
                        game.playSound(CarEvent.Horn);
                    }

                    blinking = false;
                }

                // Restarts the cycle, so a car that stays stopped flashes and honks again every
                // 200 updates.
                if (200 == tick) {
                    tick = 0;
                }
            } else {
                // Any movement ends the cycle, so the next stop starts counting from 0 again.
                tick = 0;
                blinking = false;
            }

            // Player push events
            switch (lane) {
                case 0: // from north to south, outer line
                case 1: // from north to south, inner line
                    // The swipe must start within 30 px of the box, with 60 px more allowed on the
                    // side the car drives toward, below it for southbound cars.
                    if (left - 30 <= game.swipeStart[0] && game.swipeStart[0] <= right + 30 && top - 30 <= game.swipeStart[1] && game.swipeStart[1] <= bottom + 30 + 60) {
                        float x1 = Math.abs(game.swipeEnd[0] - game.swipeStart[0]);
                        float y1 = game.swipeEnd[1] - game.swipeStart[1];

                        // The swipe must be fast enough along the direction of travel (velocity
                        // over 100), end in that direction, and be steeper than 45 degrees,
                        // because the sideways movement x1 must be less than the forward movement
                        // y1. The y1 > 0 test comes first, so the ratio never divides by zero.
                        if (game.swipeVelocity[1] > 100 && y1 > 0 && x1 / y1 < 1) {
                            if (game.swipeVelocity[1] > 1000) {
                                game.swipeVelocity[1] = 1000;
                            }

                            // The velocity is capped at 1000, so one push adds at most 10.
                            // Example: base speed 4 with a velocity of 650 gives a speed of 10.
                            speed += game.swipeVelocity[1] / 100;
                            // Being pushed turns off the follow logic above, so a pushed car keeps
                            // its speed until it crashes or is tapped.
                            pushed = true;
                            playEngineSound();
                            game.pushFeedback.trigger();
                            braking = false;
                            ++game.pushCount;
                            // Consumes the gesture so that one swipe pushes at most one car.
                            resetPushVectors();
                        }
                    }
                    break;
                case 2: // from south to north, outer line
                case 3: // from south to north, inner line
                    // For northbound cars the 60 px allowance extends above the box, toward the
                    // direction of travel.
                    if (left - 30 <= game.swipeStart[0] && game.swipeStart[0] <= right + 30 && top - 30 - 60 <= game.swipeStart[1] && game.swipeStart[1] <= bottom + 30) {
                        float x1 = Math.abs(game.swipeEnd[0] - game.swipeStart[0]);
                        float y1 = game.swipeStart[1] - game.swipeEnd[1];

                        // Northbound swipes have negative y velocity. y1 is measured from start to
                        // end so that it is positive for an upward swipe.
                        if (game.swipeVelocity[1] < -100 && y1 > 0 && x1 / y1 < 1) {
                            if (game.swipeVelocity[1] < -1000) {
                                game.swipeVelocity[1] = -1000;
                            }

                            // Subtracting the negative, capped velocity adds up to 10 to the
                            // speed.
                            speed -= game.swipeVelocity[1] / 100;
                            pushed = true;
                            playEngineSound();
                            game.pushFeedback.trigger();
                            braking = false;
                            ++game.pushCount;
                            resetPushVectors();
                        }
                    }
                    break;
                case 4: // from west to east, north line
                case 5: // from west to east, south line
                    // Eastbound version: the swipe must be to the right and mostly horizontal, and
                    // the extra 60 px is on the right of the box.
                    if (left - 30 <= game.swipeStart[0] && game.swipeStart[0] <= right + 30 + 60 && top - 30 <= game.swipeStart[1] && game.swipeStart[1] <= bottom + 30) {
                        float x1 = game.swipeEnd[0] - game.swipeStart[0];
                        float y1 = Math.abs(game.swipeEnd[1] - game.swipeStart[1]);

                        if (game.swipeVelocity[0] > 100 && x1 > 0 && y1 / x1 < 1) {
                            if (game.swipeVelocity[0] > 1000) {
                                game.swipeVelocity[0] = 1000;
                            }

                            speed += game.swipeVelocity[0] / 100;
                            pushed = true;
                            playEngineSound();
                            game.pushFeedback.trigger();
                            braking = false;
                            ++game.pushCount;
                            resetPushVectors();
                        }
                    }
                    break;
                case 6: // from east to west, north line
                case 7: // from east to west, south line
                    // Westbound version: the swipe velocity must be negative along x, and the
                    // extra 60 px is on the left of the box.
                    if (left - 30 - 60 <= game.swipeStart[0] && game.swipeStart[0] <= right + 30 && top - 30 <= game.swipeStart[1] && game.swipeStart[1] <= bottom + 30) {
                        float x1 = game.swipeStart[0] - game.swipeEnd[0];
                        float y1 = Math.abs(game.swipeEnd[1] - game.swipeStart[1]);

                        if (game.swipeVelocity[0] < -100 && x1 > 0 && y1 / x1 < 1) {
                            if (game.swipeVelocity[0] < -1000) {
                                game.swipeVelocity[0] = -1000;
                            }

                            speed -= game.swipeVelocity[0] / 100;
                            pushed = true;
                            playEngineSound();
                            game.pushFeedback.trigger();
                            braking = false;
                            ++game.pushCount;
                            resetPushVectors();
                        }
                    }
                    break;
            }

            // Add score
            if (scored == false) {
                // Scoring uses the box from the start of this update, since nothing in update
                // moves the car.
                centerX = (left + right) / 2;
                centerY = (top + bottom) / 2;

                // A car scores once its center passes a fixed line beyond the crossing in its
                // direction, shifted by half the car width: 413 for southbound, 147 for
                // northbound, 559 for eastbound and 251 for westbound.
                switch (lane) {
                    case 0: // from north to south, outer line
                    case 1: // from north to south, inner line
                        if (centerY > 413 + width / 2) {
                            ++game.score;

                            game.playSound(CarEvent.AddScore);

                            scored = true;
                        }
                        break;
                    case 2: // from south to north, outer line
                    case 3: // from south to north, inner line
                        if (centerY < 147 - width / 2) {
                            ++game.score;

                            game.playSound(CarEvent.AddScore);

                            scored = true;
                        }
                        break;
                    case 4: // from west to east, north line
                    case 5: // from west to east, south line
                        if (centerX > 559 + width / 2) {
                            ++game.score;

                            game.playSound(CarEvent.AddScore);

                            scored = true;
                        }
                        break;
                    case 6: // from east to west, north line
                    case 7: // from east to west, south line
                        if (centerX < 251 - width / 2) {
                            ++game.score;

                            game.playSound(CarEvent.AddScore);

                            scored = true;
                        }
                        break;
                }
            }

            // Calculate average vehicle speed
            centerX = (left + right) / 2;
            centerY = (top + bottom) / 2;
            // The time is read from the wall clock, so a sample covers the real time between two
            // updates.
            now = System.currentTimeMillis();

            // Adding pausedTime moves the start of this interval forward so time spent paused
            // is not counted. The state resets it to 0 after the update pass.
            lastTime += game.pausedTime;

            // The first update only records a center. Samples start from the second update, once
            // lastCenterX is not 0.
            if (lastCenterX != 0) {
                switch (lane) {
                    case 0: // from north to south, outer line
                    case 1: // from north to south, inner line
                        // Adds the forward movement in pixels per millisecond, positive in the
                        // direction of travel. Example: moving 8 px in 40 ms adds 0.2. Dividing
                        // speedSum by speedSamples gives the average.
                        game.speedSum = game.speedSum + (float) (centerY - lastCenterY) / (now - lastTime);
                        ++game.speedSamples;
                        break;
                    case 2: // from south to north, outer line
                    case 3: // from south to north, inner line
                        game.speedSum = game.speedSum + (float) (lastCenterY - centerY) / (now - lastTime);
                        ++game.speedSamples;
                        break;
                    case 4: // from west to east, north line
                    case 5: // from west to east, south line
                        game.speedSum = game.speedSum + (float) (centerX - lastCenterX) / (now - lastTime);
                        ++game.speedSamples;
                        break;
                    case 6: // from east to west, north line
                    case 7: // from east to west, south line
                        game.speedSum = game.speedSum + (float) (lastCenterX - centerX) / (now - lastTime);
                        ++game.speedSamples;
                        break;
                }
            }

            // Saves this update's center and time as the base for the next sample.
            lastCenterX = centerX;
            lastCenterY = centerY;
            lastTime = now;
        }
    }

    /**
     * Moves the car by speed along its lane axis and paints it. Movement happens here, so the box
     * used by update and the getters trails the drawn sprite by one step.
     */
    @Override
    public void draw(Canvas canvas) {
        // Once any crash is flagged, every car stops moving on its next draw.
        if (game.crashed == true) {
            speed = 0;
        }

        // SpriteAnimator gets this car's cache array along with the resource ids and frame index.
        Bitmap bitmap = SpriteAnimator.getBitmap(resources, bitmaps, frames, frameIndex);
        // These sizes feed the box that the next update builds.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        
        // The smoke and flash images both depend only on direction (lane / 2), not on car type.
        Bitmap smokeBitmap = SpriteAnimator.getBitmap(resources, smokeBitmaps, smokeFrames, lane/2);
        Bitmap flashBitmap = SpriteAnimator.getBitmap(resources, flashBitmaps, flashFrames, lane/2);

        switch (lane) {
            case 0: // from north to south, outer line
                // A southbound car moves by adding speed to y; the bitmap is placed with its
                // bottom edge at northY.
                northY += speed;

                Matrix matrix = new Matrix();
                matrix.setRotate(angle);
                
                matrix.postTranslate(330 - width / 2, northY - height);

                canvas.drawBitmap(bitmap, matrix, paint);
                // Smoke shows only while a push is in effect and no brake has been tapped since.
                if(pushed == true && braking == false)
                {                    
                    Matrix smokeMatrix = new Matrix();
                    // Placed behind the car, above its top edge, using the box from the last
                    // update rather than the position just moved.
                    smokeMatrix.postTranslate((left+right)/2-33, top-244);
                    canvas.drawBitmap(smokeBitmap, smokeMatrix, paint);           
                }
                // The flash is hidden once the game has crashed, even if the blink cycle had it
                // turned on.
                if(blinking == true && game.crashed == false)
                {
                    
                    Matrix flashMatrix = new Matrix();
                    // Placed at the front of the car, overlapping its bottom edge by 17 px.
                    flashMatrix.postTranslate((left+right)/2-31, bottom-17);
                    canvas.drawBitmap(flashBitmap, flashMatrix, paint);  
                }
                
                break;
            case 1: // from north to south, inner line
                northY += speed;

                Matrix matrix2 = new Matrix();
                matrix2.setRotate(angle);
                
                matrix2.postTranslate(375 - width / 2, northY - height);

                canvas.drawBitmap(bitmap, matrix2, paint);
                if(pushed == true && braking == false)
                {                    
                    Matrix smokeMatrix = new Matrix();
                    
                    smokeMatrix.postTranslate((left+right)/2-33, top-244);
                    canvas.drawBitmap(smokeBitmap, smokeMatrix, paint);           
                }
                
                if(blinking == true && game.crashed == false)
                {
                    Matrix flashMatrix = new Matrix();
                    flashMatrix.postTranslate((left+right)/2-31, bottom-17);
                    canvas.drawBitmap(flashBitmap, flashMatrix, paint);  
                }
                break;
            case 2: // from south to north, outer line
                // A northbound car moves by lowering y, with the bitmap's top edge at southY.
                southY -= speed;

                Matrix matrix3 = new Matrix();
                matrix3.setRotate(angle);
                
                matrix3.postTranslate(424 - width / 2, southY);

                canvas.drawBitmap(bitmap, matrix3, paint);
                if(pushed == true && braking == false)
                {                    
                    Matrix smokeMatrix = new Matrix();                    
                    // For northbound cars the smoke trails below the bottom edge.
                    smokeMatrix.postTranslate((left+right)/2-33, bottom);
                    canvas.drawBitmap(smokeBitmap, smokeMatrix, paint);           
                }
                if(blinking == true && game.crashed == false)
                {
                    Matrix flashMatrix = new Matrix();
                    // For northbound cars the flash sits 65 px above the top edge.
                    flashMatrix.postTranslate((left+right)/2-31, top-65);
                    canvas.drawBitmap(flashBitmap, flashMatrix, paint);  
                }
                break;
            case 3: // from south to north, inner line
                southY -= speed;

                Matrix matrix4 = new Matrix();
                matrix4.setRotate(angle);
                
                matrix4.postTranslate(468 - width / 2, southY);

                canvas.drawBitmap(bitmap, matrix4, paint);
                if(pushed == true && braking == false)
                {                    
                    Matrix smokeMatrix = new Matrix();                    
                    smokeMatrix.postTranslate((left+right)/2-33, bottom);
                    canvas.drawBitmap(smokeBitmap, smokeMatrix, paint);           
                }
                if(blinking == true && game.crashed == false)
                {
                    Matrix flashMatrix = new Matrix();
                    flashMatrix.postTranslate((left+right)/2-31, top-65);
                    canvas.drawBitmap(flashBitmap, flashMatrix, paint);  
                }
                break;
            case 4: // from west to east, north line
                // An eastbound car moves right, with the bitmap's right edge at westX.
                westX += speed;

                Matrix matrix5 = new Matrix();
                matrix5.setRotate(angle);
                
                matrix5.postTranslate(westX - width, 207 - height / 2);

                canvas.drawBitmap(bitmap, matrix5, paint);
                if(pushed == true && braking == false)
                {                    
                    Matrix smokeMatrix = new Matrix();                    
                    // For eastbound cars the smoke trails 244 px to the left of the car and is
                    // centered on its row.
                    smokeMatrix.postTranslate(left-244, (top + bottom) / 2-33);
                    canvas.drawBitmap(smokeBitmap, smokeMatrix, paint);           
                }
                if(blinking == true && game.crashed == false)
                {
                    
                    Matrix flashMatrix = new Matrix();
                    // For eastbound cars the flash overlaps the front (right) edge by 17 px.
                    flashMatrix.postTranslate(right-17, (top + bottom) / 2-31);
                    canvas.drawBitmap(flashBitmap, flashMatrix, paint);  
                }
                break;
            case 5: // from west to east, south line
                westX += speed;

                Matrix matrix6 = new Matrix();
                matrix6.setRotate(angle);
                
                matrix6.postTranslate(westX - width, 247 - height / 2);

                canvas.drawBitmap(bitmap, matrix6, paint);
                if(pushed == true && braking == false)
                {                    
                    Matrix smokeMatrix = new Matrix();                    
                    smokeMatrix.postTranslate(left-244, (top + bottom) / 2-33);
                    canvas.drawBitmap(smokeBitmap, smokeMatrix, paint);           
                }
                if(blinking == true && game.crashed == false)
                {
                    
                    Matrix flashMatrix = new Matrix();
                    flashMatrix.postTranslate(right-17, (top + bottom) / 2-31);
                    canvas.drawBitmap(flashBitmap, flashMatrix, paint);  
                }
                break;
            case 6: // from east to west, north line
                // A westbound car moves left, with the bitmap's left edge at eastX.
                eastX -= speed;

                Matrix matrix7 = new Matrix();
                matrix7.setRotate(angle);
                
                matrix7.postTranslate(eastX, 287 - height / 2);

                canvas.drawBitmap(bitmap, matrix7, paint);
                if(pushed == true && braking == false)
                {                    
                    Matrix smokeMatrix = new Matrix();                    
                    // For westbound cars the smoke starts at the right (rear) edge.
                    smokeMatrix.postTranslate(right, (top + bottom) / 2-33);
                    canvas.drawBitmap(smokeBitmap, smokeMatrix, paint);           
                }
                if(blinking == true && game.crashed == false)
                {
                    Matrix flashMatrix = new Matrix();
                    // For westbound cars the flash sits 65 px to the left of the front edge.
                    flashMatrix.postTranslate(left-65, (top + bottom) / 2-31);
                    canvas.drawBitmap(flashBitmap, flashMatrix, paint);  
                }
                break;
            case 7: // from east to west, south line
                eastX -= speed;

                Matrix matrix8 = new Matrix();
                matrix8.setRotate(angle);
                
                matrix8.postTranslate(eastX, 332 - height / 2);

                canvas.drawBitmap(bitmap, matrix8, paint);
                if(pushed == true && braking == false)
                {                    
                    Matrix smokeMatrix = new Matrix();                    
                    smokeMatrix.postTranslate(right, (top + bottom) / 2-33);
                    canvas.drawBitmap(smokeBitmap, smokeMatrix, paint);           
                }
                if(blinking == true && game.crashed == false)
                {
                    Matrix flashMatrix = new Matrix();
                    flashMatrix.postTranslate(left-65, (top + bottom) / 2-31);
                    canvas.drawBitmap(flashBitmap, flashMatrix, paint);  
                }
                break;
        }
    }

    /**
     * Returns the edge set by the latest update, which is what other cars use for their crash and
     * follow checks.
     */
    @Override
    public int getLeft() {
        return left;
    }

    @Override
    public int getTop() {
        return top;
    }

    @Override
    public int getRight() {
        return right;
    }

    @Override
    public int getBottom() {
        return bottom;
    }

    @Override
    public int getLane() {
        return lane;
    }

    /**
     * Read by cars behind this one; they drop to this value when they close in on it.
     */
    @Override
    public int getSpeed() {
        return speed;
    }
}
