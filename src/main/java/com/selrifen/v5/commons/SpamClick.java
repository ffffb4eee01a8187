package com.selrifen.v5.commons;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within one second of the last accepted one is spam.
 */
public class SpamClick {
    private static final long INTERVAL = 1000;
    private long lastClickTime = -INTERVAL;

    public boolean isSpam() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
