/*
 * Moves one car along one of eight fixed lanes of a crossroads, plays its four-frame sprite
 * animation, and reports crashes and scores to the shared CrossRoadGameState. The constructor
 * picks the start edge and first animation frame from the lane number. draw() advances the
 * position by speed, measures the sprite and paints it. update() turns that position and size into
 * a bounding box, tests it against every vehicle in game.vehicles, removes the car once it is off
 * screen and awards one point when it clears the junction. State is shared through game.vehicles,
 * game.crashPoint, game.crashed, game.score and game.carsPassed, and update() relies on the width
 * and height measured by the previous draw().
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

public final class Car implements Vehicle {
    /**
     * Current sprite frame, an index into frames; it cycles through four frames starting at
     * lastFrameIndex.
     */
    private int frameIndex;
    private int[] frames;
    /**
     * Sixteen drawable ids in four groups of four, one group per lane pair: 0–3 for lanes 0 and 1,
     * 4–7 for lanes 2 and 3, 8–11 for lanes 4 and 5, and 12–15 for lanes 6 and 7, as chosen in the
     * constructor.
     */
    private static final int[] frameIds = new int[]{
            R.drawable.jc0_0,
            R.drawable.jc0_1,
            R.drawable.jc0_2,
            R.drawable.jc0_3,
            R.drawable.jc0_4,
            R.drawable.jc0_5,
            R.drawable.jc0_6,
            R.drawable.jc0_7,
            R.drawable.jc0_8,
            R.drawable.jc0_9,
            R.drawable.jc0_10,
            R.drawable.jc0_11,
            R.drawable.jc0_12,
            R.drawable.jc0_13,
            R.drawable.jc0_14,
            R.drawable.jc0_15
    };
    /**
     * Bitmap slots parallel to frames, passed with the ids to SpriteAnimator.getBitmap.
     */
    private Bitmap[] bitmaps;
    /**
     * First frame of this lane's group; it stays fixed after the constructor and anchors the
     * four-frame cycle in draw().
     */
    private int lastFrameIndex;
    private Resources resources;
    // lane: 0 and 1 move down, 2 and 3 move up, 4 and 5 move right, 6 and 7 move left
    private int direction;
    /**
     * Pixels moved per draw() call; it starts at maxSpeed and is set to zero by any crash.
     */
    private int speed;
    /**
     * Degrees passed to Matrix.setRotate before each sprite is placed in draw().
     */
    private int angle;
    private int maxSpeed;
    /**
     * Sprite size taken from the last drawn bitmap; it is zero until draw() runs once, so an
     * update() before the first draw sees a zero-sized box.
     */
    private int width;
    private int height;
    /**
     * Bounding box rebuilt in update(), and read by other vehicles through the getters for their
     * own collision tests.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;
    private long startTime;
    private long lastTime;
    private Paint paint;
    private CrossRoadGameState game;
    /**
     * Set when the car earns its point, so it scores at most once.
     */
    private boolean scored;

    /**
     * Leading-edge position along the lane: yFromTop is the bottom edge of a car moving down,
     * yFromBottom the top edge of one moving up, xFromLeft the right edge of one moving right, and
     * xFromRight the left edge of one moving left.
     */
    private int yFromTop;
    private int yFromBottom;
    private int xFromLeft;
    private int xFromRight;
    private int spare1;
    private int spare2;

    /**
     * 自定义构造方法
     **/
    public Car(Resources r, CrossRoadGameState g, int d) {

        width = height = left = right = top = bottom = frameIndex = angle = maxSpeed = speed = lastFrameIndex = xFromLeft = spare1 = spare2 = 0;
        startTime = lastTime = 0;
        scored = false;
        yFromTop = 0;
        // Start positions put each body just outside its entry edge: a down-moving car with its
        // bottom at 0 lies above the top, and an up-moving car with its top at 479 lies below.
        yFromBottom = 479;
        xFromLeft = 0;
        xFromRight = 799;

        //paint
        paint = g.getPaint();

        //resources
        resources = r;

        //game
        game = g;

        //direcion
        direction = d;

        //frames
        frames = frameIds;

        //speed
        maxSpeed = 5;
        // Cars start at full speed, and nothing in this class raises speed again after a crash.
        speed = maxSpeed;

        //bitmaps
        bitmaps = new Bitmap[frames.length];

        //frameIndex (lanes 0 and 1 start at frame 0)
        switch (direction) {
            // Each lane pair starts on its own group of four frames; lanes 0 and 1 keep the
            // default frame 0.
            case 2:
            case 3:
                frameIndex = 4;
                break;

            case 4:
            case 5:
                frameIndex = 8;
                break;

            case 6:
            case 7:
                frameIndex = 12;
                break;
        }
        // Kept so draw() can wrap back to the first frame of the group.
        lastFrameIndex = frameIndex;

        // 开启警笛
        g.playSound(CarEvent.AlarmPolice);
    }

    /**
     * 更新车的位置
     **/
    @Override
    public final void update() {

        //vehicle width and height
        int vehicleWidth = width;
        // These are the dimensions measured by the previous draw(), not by this update.
        int vehicleHeight = height;

        // Builds the box from the lane's fixed centre line and the leading edge; for example, lane
        // 0 with width 40, height 80 and yFromTop 100 gives left 310, right 350, top 20 and bottom
        // 100.
        switch (direction) {
            case 0:
                left = 330 - vehicleWidth / 2;
                right = 330 + vehicleWidth / 2;
                top = yFromTop - vehicleHeight;
                bottom = yFromTop;
                break;

            case 1:
                left = 375 - vehicleWidth / 2;
                right = 375 + vehicleWidth / 2;
                top = yFromTop - vehicleHeight;
                bottom = yFromTop;
                break;

            // Up-moving lanes hang the body below yFromBottom, so top is the leading edge.
            case 2:
                left = 424 - vehicleWidth / 2;
                right = 424 + vehicleWidth / 2;
                top = yFromBottom;
                bottom = yFromBottom + vehicleHeight;
                break;

            case 3:
                left = 468 - vehicleWidth / 2;
                right = 468 + vehicleWidth / 2;
                top = yFromBottom;
                bottom = yFromBottom + vehicleHeight;
                break;

            // Right-moving lanes put the body to the left of xFromLeft, so right is the leading
            // edge.
            case 4:
                left = xFromLeft - vehicleWidth;
                right = xFromLeft;
                top = 207 - vehicleHeight / 2;
                bottom = 207 + vehicleHeight / 2;
                break;

            case 5:
                left = xFromLeft - vehicleWidth;
                right = xFromLeft;
                top = 247 - vehicleHeight / 2;
                bottom = 247 + vehicleHeight / 2;
                break;

            // Left-moving lanes put the body to the right of xFromRight, so left is the leading
            // edge.
            case 6:
                left = xFromRight;
                right = xFromRight + vehicleWidth;
                top = 287 - vehicleHeight / 2;
                bottom = 287 + vehicleHeight / 2;
                break;

            case 7:
                left = xFromRight;
                right = xFromRight + vehicleWidth;
                top = 332 - vehicleHeight / 2;
                bottom = 332 + vehicleHeight / 2;
                break;
        }

        // vehicle center point
        int vehicleCenterX = (left + right) / 2;
        int vehicleCenterY = (top + bottom) / 2;

        // collision detect
        for (int i = 0; i < game.vehicles.size(); ++i) {
            // other vehicle center point
            int otherVehicleCenterX = (game.vehicles.get(i).getLeft() + game.vehicles.get(i).getRight()) / 2;
            int otherVehicleCenterY = (game.vehicles.get(i).getTop() + game.vehicles.get(i).getBottom()) / 2;

            // Two boxes overlap on an axis when the distance between their centres is at most the
            // sum of their half sizes; widths 40 and 60 give distanceInitialX 50, so centres 50
            // apart still touch and centres 51 apart do not.
            int distanceBetweenCentersX = vehicleCenterX - otherVehicleCenterX;
            int distanceBetweenCentersY = vehicleCenterY - otherVehicleCenterY;
            int distanceInitialX = ((right - left) + (game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft())) / 2;
            int distanceInitialY = ((bottom - top) + (game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop())) / 2;

            // For a car in the same lane, any overlap stops this car, sets the shared crashed flag
            // and plays the crash sound. The equals(this) test keeps the car from colliding with
            // itself in the list it scans.
            if (direction == game.vehicles.get(i).getLane()) {
                // 方向一致
                if (Math.abs(distanceBetweenCentersX) <= distanceInitialX
                        && Math.abs(distanceBetweenCentersY) <= distanceInitialY
                        && !game.vehicles.get(i).equals(this)) {
                    switch (direction) {
                        case 0:
                        case 1:
                            if (vehicleCenterY < otherVehicleCenterY) {
                                game.crashPoint[0] = vehicleCenterX;
                                game.crashPoint[1] = bottom;
                            }
                        case 2:
                        case 3:
                            if (vehicleCenterY > otherVehicleCenterY) {
                                game.crashPoint[0] = vehicleCenterX;
                                game.crashPoint[1] = top;
                            }
                        case 4:
                        case 5:
                            if (vehicleCenterX < otherVehicleCenterX) {
                                game.crashPoint[0] = right;
                                game.crashPoint[1] = vehicleCenterY;
                            }
                        case 6:
                        case 7:
                            if (vehicleCenterX > otherVehicleCenterX) {
                                game.crashPoint[0] = left;
                                game.crashPoint[1] = vehicleCenterY;
                            }
                    }
                    speed = 0;
                    game.crashed = true;
                    game.playSound(CarEvent.Crash);
                }
            } else {
                // 方向不一致
                switch (direction) {
                    case 0:
                    case 1:
                        // A cross-lane hit counts for this car only when its own front runs into
                        // the other car. For a down-moving car the other centre must be lower (dy
                        // < 0), both axes must overlap, and the horizontal overlap must be at
                        // least the vertical one, which puts the contact on the bottom edge. For
                        // example, overlaps of 30 across and 10 down count, while 5 across and 20
                        // down are a side contact and are ignored here.
                        if (distanceBetweenCentersY < 0
                                && Math.abs(distanceBetweenCentersX) <= distanceInitialX
                                && -distanceBetweenCentersY <= distanceInitialY
                                && (distanceInitialX - Math.abs(distanceBetweenCentersX))
                                >= (distanceInitialY + distanceBetweenCentersY)
                                && !game.vehicles.get(i).equals(this)) {
                            // The crash point lies on the bottom edge. It is the right corner when
                            // the other centre is more than its half width to the right, and this
                            // car's centre otherwise; an other car 40 wide with its centre 25 to
                            // the right gives 25 > 20, so the right corner.
                            if (vehicleCenterX <= otherVehicleCenterX) {
                                if (-distanceBetweenCentersX > (game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2) {
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = bottom;
                                } else {
                                    game.crashPoint[0] = vehicleCenterX;
                                    game.crashPoint[1] = bottom;
                                }
                            } else {
                                if (distanceBetweenCentersX > (game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2) {
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = bottom;
                                } else {
                                    game.crashPoint[0] = vehicleCenterX;
                                    game.crashPoint[1] = bottom;
                                }
                            }
                            speed = 0;
                            game.crashed = true;
                            game.playSound(CarEvent.Crash);
                        }
                        break;

                    case 2:
                    case 3:
                        // Mirror of the down-moving test for up-moving cars: the other centre must
                        // be higher (dy > 0), and the crash point lies on the top edge.
                        if (distanceBetweenCentersY > 0
                                && Math.abs(distanceBetweenCentersX) <= distanceInitialX
                                && distanceBetweenCentersY <= distanceInitialY
                                && (distanceInitialX - Math.abs(distanceBetweenCentersX))
                                >= (distanceInitialY - distanceBetweenCentersY)
                                && !game.vehicles.get(i).equals(this)) {
                            if (vehicleCenterX <= otherVehicleCenterX) {
                                if (-distanceBetweenCentersX > (game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2) {
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = top;
                                } else {
                                    game.crashPoint[0] = vehicleCenterX;
                                    game.crashPoint[1] = top;
                                }
                            } else {
                                if (distanceBetweenCentersX > (game.vehicles.get(i).getRight() - game.vehicles.get(i).getLeft()) / 2) {
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = top;
                                } else {
                                    game.crashPoint[0] = vehicleCenterX;
                                    game.crashPoint[1] = top;
                                }
                            }
                            speed = 0;
                            game.crashed = true;
                            game.playSound(CarEvent.Crash);
                        }
                        break;

                    case 4:
                    case 5:
                        // For right-moving cars the front is the right edge. The other centre must
                        // be to the right, and the horizontal overlap must not exceed the vertical
                        // one, so the contact is on the right side rather than on the top or
                        // bottom.
                        if (distanceBetweenCentersX < 0
                                && -distanceBetweenCentersX <= distanceInitialX
                                && Math.abs(distanceBetweenCentersY) <= distanceInitialY
                                && (distanceInitialX + distanceBetweenCentersX)
                                <= (distanceInitialY - Math.abs(distanceBetweenCentersY))
                                && !game.vehicles.get(i).equals(this)) {
                            // The crash point lies on the right edge. It is at the bottom or top
                            // corner when the other centre is more than its half height away, and
                            // at this car's vertical centre otherwise.
                            if (vehicleCenterY <= otherVehicleCenterY) {
                                if (-distanceBetweenCentersY > (game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2) {
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = bottom;
                                } else {
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = vehicleCenterY;
                                }
                            } else {
                                if (distanceBetweenCentersY > (game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2) {
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = top;
                                } else {
                                    game.crashPoint[0] = right;
                                    game.crashPoint[1] = vehicleCenterY;
                                }
                            }
                            speed = 0;
                            game.crashed = true;
                            game.playSound(CarEvent.Crash);
                        }
                        break;

                    case 6:
                    case 7:
                        // Mirror of the right-moving test for left-moving cars: the other centre
                        // must be to the left, and the contact lies on the left edge.
                        if (distanceBetweenCentersX > 0
                                && distanceBetweenCentersX <= distanceInitialX
                                && Math.abs(distanceBetweenCentersY) <= distanceInitialY
                                && (distanceInitialX - distanceBetweenCentersX)
                                <= (distanceInitialY - Math.abs(distanceBetweenCentersY))
                                && !game.vehicles.get(i).equals(this)) {
                            if (vehicleCenterY <= otherVehicleCenterY) {
                                if (-distanceBetweenCentersY > (game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2) {
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = bottom;
                                } else {
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = vehicleCenterY;
                                }
                            } else {
                                if (distanceBetweenCentersY > (game.vehicles.get(i).getBottom() - game.vehicles.get(i).getTop()) / 2) {
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = top;
                                } else {
                                    game.crashPoint[0] = left;
                                    game.crashPoint[1] = vehicleCenterY;
                                }
                            }
                            speed = 0;
                            game.crashed = true;
                            game.playSound(CarEvent.Crash);
                        }
                        break;
                }
            }

        }

        // remove the vehicle once it has left the screen
        switch (direction) {
            case 0:
            case 1:
                // The car is removed once its whole body has passed the far edge; for height 80
                // that means yFromTop above 559, so that top exceeds 479.
                if (vehicleHeight + 479 < yFromTop) {
                    game.vehicles.remove(this);
                }
                break;

            case 2:
            case 3:
                // An up-moving car leaves once its bottom edge, yFromBottom plus height, is above
                // 0.
                if (-vehicleHeight > yFromBottom) {
                    game.vehicles.remove(this);
                }
                break;

            case 4:
            case 5:
                // A right-moving car leaves once its left edge, xFromLeft minus width, passes 799.
                if (vehicleWidth + 799 < xFromLeft) {
                    game.vehicles.remove(this);
                }
                break;

            case 6:
            case 7:
                // A left-moving car leaves once its right edge, xFromRight plus width, is left of
                // 0.
                if (-vehicleWidth > xFromRight) {
                    game.vehicles.remove(this);
                }
                break;
        }

        // score condition
        if (!scored) {
            // The centre is recomputed from the box built above. A point is awarded once the
            // centre passes a fixed line beyond the junction, and each lane pair offsets that line
            // by half the sprite width.
            vehicleCenterX = (left + right) / 2;
            vehicleCenterY = (top + bottom) / 2;
            switch (direction) {
                case 0:
                case 1:
                    // Down-moving lanes score when the centre is below 330 plus half the width;
                    // for width 40 the centre must exceed 350.
                    if (vehicleCenterY > (330 + vehicleWidth / 2)) {
                        game.score += 1;
                        game.carsPassed++;
                        game.playSound(CarEvent.AddScore);
                        scored = true;
                    }
                    break;

                case 2:
                case 3:
                    // Up-moving lanes score when the centre is above 150 minus half the width; for
                    // width 40 the centre must be below 130.
                    if (vehicleCenterY < (150 - vehicleWidth / 2)) {
                        game.score += 1;
                        game.carsPassed++;
                        game.playSound(CarEvent.AddScore);
                        scored = true;
                    }
                    break;

                case 4:
                case 5:
                    // Right-moving lanes score when the centre is past 500 plus half the width.
                    if (vehicleCenterX > (500 + vehicleWidth / 2)) {
                        game.score += 1;
                        game.carsPassed++;
                        game.playSound(CarEvent.AddScore);
                        scored = true;
                    }
                    break;

                case 6:
                case 7:
                    // Left-moving lanes score when the centre is left of 300 minus half the width.
                    if (vehicleCenterX < (300 - vehicleWidth / 2)) {
                        game.score += 1;
                        game.carsPassed++;
                        game.playSound(CarEvent.AddScore);
                        scored = true;
                    }
                    break;
            }
        }
    }

    /**
     * 绘制自身
     **/
    @Override
    public final void draw(Canvas c) {

        //bitmapUpdate
        if (game.crashed) {
            // crashed is shared on the game object, so after any crash every car stops when it
            // next draws.
            speed = 0;
        }
        // Looks up the bitmap for the current frame from the id list and the parallel bitmaps
        // array.
        Bitmap bitmap = SpriteAnimator.getBitmap(resources, bitmaps, frames, frameIndex);

        //frameIndex
        if (frameIndex - lastFrameIndex < 3) {
            ++frameIndex;
        } else {
            frameIndex -= 3;
        }

        //bitmap width and height
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        //draw function
        switch (direction) {
            case 0:
                // Movement happens here, not in update(). The leading edge advances by speed
                // before the sprite is placed, and the translation puts the bitmap's top-left
                // corner where update() puts the box's top-left corner.
                yFromTop += speed;
                Matrix matrix_coming_from_north = new Matrix();
                matrix_coming_from_north.setRotate(angle);
                matrix_coming_from_north.postTranslate(330 - width / 2, yFromTop - height);
                c.drawBitmap(bitmap, matrix_coming_from_north, paint);
                break;

            case 1:
                yFromTop += speed;
                Matrix matrix_turn_left_coming_from_north = new Matrix();
                matrix_turn_left_coming_from_north.setRotate(angle);
                matrix_turn_left_coming_from_north.postTranslate(375 - width / 2, yFromTop - height);
                c.drawBitmap(bitmap, matrix_turn_left_coming_from_north, paint);
                break;

            case 2:
                // Up-moving lanes subtract speed so the car rises on screen.
                yFromBottom -= speed;
                Matrix matrix_coming_from_south = new Matrix();
                matrix_coming_from_south.setRotate(angle);
                matrix_coming_from_south.postTranslate(424 - width / 2, yFromBottom);
                c.drawBitmap(bitmap, matrix_coming_from_south, paint);
                break;

            case 3:
                yFromBottom -= speed;
                Matrix matrix_turn_left_coming_from_south = new Matrix();
                matrix_turn_left_coming_from_south.setRotate(angle);
                matrix_turn_left_coming_from_south.postTranslate(468 - width / 2, yFromBottom);
                c.drawBitmap(bitmap, matrix_turn_left_coming_from_south, paint);
                break;

            case 4:
                // Right-moving lanes add speed to the right edge.
                xFromLeft += speed;
                Matrix matrix_coming_from_west = new Matrix();
                matrix_coming_from_west.setRotate(angle);
                matrix_coming_from_west.postTranslate(xFromLeft - width, 207 - height / 2);
                c.drawBitmap(bitmap, matrix_coming_from_west, paint);
                break;

            case 5:
                xFromLeft += speed;
                Matrix matrix_turn_left_coming_from_west = new Matrix();
                matrix_turn_left_coming_from_west.setRotate(angle);
                matrix_turn_left_coming_from_west.postTranslate(xFromLeft - width, 247 - height / 2);
                c.drawBitmap(bitmap, matrix_turn_left_coming_from_west, paint);
                break;

            case 6:
                // Left-moving lanes subtract speed from the left edge.
                xFromRight -= speed;
                Matrix matrix_coming_from_east = new Matrix();
                matrix_coming_from_east.setRotate(angle);
                matrix_coming_from_east.postTranslate(xFromRight, 287 - height / 2);
                c.drawBitmap(bitmap, matrix_coming_from_east, paint);
                break;

            case 7:
                xFromRight -= speed;
                Matrix matrix_turn_left_coming_from_east = new Matrix();
                matrix_turn_left_coming_from_east.setRotate(angle);
                matrix_turn_left_coming_from_east.postTranslate(xFromRight, 332 - height / 2);
                c.drawBitmap(bitmap, matrix_turn_left_coming_from_east, paint);
                break;
        }
    }

    /**
     * get the two-dimensional geometric coordinates
     **/
    @Override
    public final int getLeft() {
        // The getters return the box from the last update(), which other vehicles read during
        // their collision checks.
        return left;
    }

    @Override
    public final int getTop() {
        return top;
    }

    @Override
    public final int getRight() {
        return right;
    }

    @Override
    public final int getBottom() {
        return bottom;
    }

    /**
     * get direction
     **/
    @Override
    public final int getLane() {
        // The lane number 0–7 doubles as the direction, and the same-lane collision test compares
        // these values.
        return direction;
    }

    /**
     * get speed
     **/
    @Override
    public final int getSpeed() {
        // Returns zero once this car has crashed or the shared crashed flag has stopped it in
        // draw().
        return speed;
    }
}
