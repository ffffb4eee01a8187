package com.tiktok;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TikTok Business SDK (not served by any registry here). It keeps every event it
 * is given in {@link #trackedEvents}, so what the SDK sends can be read back.
 */
public class TikTokBusinessSdk {
    public static final List<TTBaseEvent> trackedEvents = new CopyOnWriteArrayList<>();

    public static void trackTTEvent(TTBaseEvent event) {
        trackedEvents.add(event);
    }
}
