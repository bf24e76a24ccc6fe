/*
 * Checks finishGame's record, persistence and medal rules directly on state objects, without the
 * activity. States built on the same application context share the stored preferences within a
 * test.
 */
package com.CtiyRacing.game.CrossRoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules by which finishGame records a game that has ended. */
@RunWith(RobolectricTestRunner.class)
public class CrossRoadGameStateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static CrossRoadGameState finish(CrossRoadGameState state, int score, float speedSum,
            int speedSamples, int pushCount) {
        state.score = score;
        state.speedSum = speedSum;
        state.speedSamples = speedSamples;
        state.pushCount = pushCount;
        state.finishGame();
        return state;
    }

    @Test
    public void recordBestAndTotalAreKeptAcrossStates() {
        CrossRoadGameState first = finish(new CrossRoadGameState(context), 12, 0, 0, 0);
        assertTrue(first.newRecord);

        CrossRoadGameState second = new CrossRoadGameState(context);
        assertEquals(12, second.bestScore);
        assertEquals(12, second.totalScore);
        finish(second, 12, 0, 0, 0);
        assertFalse("a tie is no record", second.newRecord);
        finish(second, 5, 0, 0, 0);
        assertFalse(second.newRecord);

        CrossRoadGameState third = new CrossRoadGameState(context);
        assertEquals(12, third.bestScore);
        // The total is 12 + 12 + 5 = 29, read back by a new state.
        assertEquals(29, third.totalScore);
    }

    @Test
    public void medalsHaveTheirThresholds() {
        CrossRoadGameState state = new CrossRoadGameState(context);
        // 1.5 / 10 = 0.15 meets the speed threshold exactly, and ten pushes meet the second
        // threshold.
        finish(state, 0, 1.5f, 10, 10);
        assertTrue("0.15 px per ms earns the first medal", state.firstMedal);
        assertTrue("ten pushes earn the second medal", state.secondMedal);
        // 1.4 / 10 = 0.14 and nine pushes both fall short.
        finish(state, 0, 1.4f, 10, 9);
        assertFalse(state.firstMedal);
        assertFalse(state.secondMedal);
        finish(state, 0, 0, 0, 0);
        // 0 / 0 is NaN, which fails the >= comparison.
        assertFalse("no samples, no speed medal", state.firstMedal);
    }
}
