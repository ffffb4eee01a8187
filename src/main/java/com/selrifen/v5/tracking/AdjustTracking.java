/*
 * Wraps the Adjust SDK. Each method builds one event from a tracking code, adds the username as
 * the user_id partner parameter and submits the event.
 */
package com.selrifen.v5.tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustTracking {
    public static void trackEvent(String tracking_code, String username) {
        AdjustEvent event = new AdjustEvent(tracking_code);
        event.addPartnerParameter("user_id", username);
        Adjust.trackEvent(event);
    }

    /**
     * Works like trackEvent but also adds a level partner parameter taken from levelup.
     */
    public static void trackLevelUp(String tracking_code, String levelup, String username) {
        AdjustEvent event = new AdjustEvent(tracking_code);
        event.addPartnerParameter("user_id", username);
        event.addPartnerParameter("level", levelup);
        Adjust.trackEvent(event);
    }
}
