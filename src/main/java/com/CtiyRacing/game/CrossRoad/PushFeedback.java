/*
 * Wraps the system vibrator, and each call to trigger vibrates for 30 milliseconds.
 */
package com.CtiyRacing.game.CrossRoad;

import android.content.Context;
import android.os.Vibrator;

/**
 * The short vibration that answers a push.
 */
public final class PushFeedback {
    private final Vibrator vibrator;

    public PushFeedback(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void trigger() {
        vibrator.vibrate(30);
    }
}
