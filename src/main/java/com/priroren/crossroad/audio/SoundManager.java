/*
 * Preloads one sound per CarEvent into a SoundPool when constructed and plays each by its event's
 * ordinal. The view releases the pool when it stops.
 */
package com.priroren.crossroad.audio;

import android.content.Context;
import android.media.SoundPool;

import com.city.racing.crossroad.R;

/**
 * Loads each event's raw sound into a SoundPool and plays it on demand.
 */
public final class SoundManager {
    public enum CarEvent {
        AcCar(R.raw.ac_car),
        AcTruck(R.raw.ac_truck),
        AcMotor(R.raw.ac_motor),
        Brakes(R.raw.brakes),
        Horn(R.raw.horn),
        Crash(R.raw.crash),
        AddScore(R.raw.add_score),
        AlarmPolice(R.raw.alarm_police);

        private final int resId;

        CarEvent(int resId) {
            this.resId = resId;
        }
    }

    private final SoundPool soundPool;
    /**
     * Indexed by enum ordinal, so each event maps to the id that its load returned.
     */
    private final int[] soundIds = new int[CarEvent.values().length];

    public SoundManager(Context context) {
        // At most eight sounds play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(8).build();
        for (CarEvent event : CarEvent.values()) {
            soundIds[event.ordinal()] = soundPool.load(context, event.resId, 1);
        }
    }

    public void play(CarEvent event) {
        // Plays at full volume on both sides, with priority 1, no loop and normal rate.
        soundPool.play(soundIds[event.ordinal()], 1f, 1f, 1, 0, 1f);
    }

    public void release() {
        soundPool.release();
    }
}
