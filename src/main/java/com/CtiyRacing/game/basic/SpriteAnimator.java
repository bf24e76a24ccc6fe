/*
 * Static helpers that load sprite bitmaps, decoding lazily into a cache array that the caller owns
 * and indexes in step with its array of ids.
 */
package com.CtiyRacing.game.basic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes sprite frames from drawable resources, each once into the caller's cache.
 */
public final class SpriteAnimator {
    private SpriteAnimator() {
    }

    /**
     * Returns the bitmap of ids[index], decoding it into cache[index] on first use.
     */
    public static Bitmap getBitmap(Resources resources, Bitmap[] cache, int[] ids, int index) {
        // cache and ids must have the same length; if decoding gives null, the bitmap is decoded
        // again on the next call.
        if (cache[index] == null) {
            cache[index] = decodeBitmap(resources, ids[index]);
        }
        return cache[index];
    }

    public static Bitmap decodeBitmap(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}
