/*
 * Hosts one CrossRoadView as the whole screen and passes the activity's pause and destroy on to
 * it. After a pause, coming back to the activity leaves play paused until a tap in the view
 * resumes it.
 */
package com.CtiyRacing.game.CrossRoad;

import android.app.Activity;
import android.os.Bundle;

/**
 * The start: shows the field, pauses the game when the activity pauses and stops it when the
 * activity goes.
 */
public final class CrossRoadActivity extends Activity {
    CrossRoadView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new CrossRoadView(this);
        setContentView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.pause();
    }

    @Override
    protected void onDestroy() {
        view.stop();
        super.onDestroy();
    }
}
