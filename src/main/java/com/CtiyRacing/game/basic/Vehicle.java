/*
 * The common contract of everything in the game's update and draw loop, with its box in field
 * pixels, its lane and its speed.
 */
package com.CtiyRacing.game.basic;

import android.graphics.Canvas;

/**
 * Anything that is updated and drawn on the field: the vehicles, and the layers and effects that
 * share their loop. The box edges, lane and speed are what the vehicles read of each other.
 */
public interface Vehicle {
    void update();

    void draw(Canvas canvas);

    int getLeft();

    int getTop();

    int getRight();

    int getBottom();

    int getLane();

    int getSpeed();
}
