package com.gmolog.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GMOLog analytics SDK (not served by any registry here). It keeps every event it
 * is given, as "name" + the JSON properties, in {@link #loggedEvents}.
 */
public class GMOLogSDK {
    private static final GMOLogSDK instance = new GMOLogSDK();
    public final List<String[]> loggedEvents = new CopyOnWriteArrayList<>();

    public static GMOLogSDK getInstance() {
        return instance;
    }

    public void logEvent(String eventName, String properties) {
        loggedEvents.add(new String[]{eventName, properties});
    }
}
