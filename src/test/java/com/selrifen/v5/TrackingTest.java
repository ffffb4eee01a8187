package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;
import com.gmolog.sdk.GMOLogSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.tracking.AdjustTracking;
import com.selrifen.v5.tracking.Tracking;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Event tracking: which sink gets an event under which settings. Firebase and Adjust have no
 * remote side here: Firebase's logEvent is shadowed and Adjust's handler swapped to record what the SDK hands them.
 */
@Config(shadows = TrackingTest.FirebaseSink.class, instrumentedPackages = "com.google.firebase.analytics")
public class TrackingTest extends SdkTestBase {
    static final List<String> firebase = new ArrayList<>();
    static final List<Bundle> firebaseParams = new ArrayList<>();
    static final List<AdjustEvent> adjust = new ArrayList<>();

    @Implements(FirebaseAnalytics.class)
    public static class FirebaseSink {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            firebase.add(name);
            firebaseParams.add(params);
        }
    }

    @Before
    public void clearSinks() throws Exception {
        // Adjust's own handler, which the game's Adjust.onCreate would make, is swapped for one that keeps the events.
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        handler.set(Adjust.getDefaultInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IActivityHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("trackEvent")) adjust.add((AdjustEvent) args[0]);
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        firebase.clear();
        firebaseParams.clear();
        adjust.clear();
        GMOLogSDK.getInstance().loggedEvents.clear();
        TikTokBusinessSdk.trackedEvents.clear();
    }

    @After
    public void clearAdjustMap() {
        SelriFen.adjustConfigObj = null;
    }

    private static TTBaseEvent lastTikTok() {
        return TikTokBusinessSdk.trackedEvents.get(TikTokBusinessSdk.trackedEvents.size() - 1);
    }

    @Test
    public void customEventReachesEverySinkWithItsParameters() throws Exception {
        prefs().edit().putBoolean("isLogin", true).putString("userId", "42").putString("userName", "player42").apply();
        SelriFen.getInstance().setRole("r1", "Hero", "s1", "Server 1");
        GamotaPreferencesHelper.getInstance().init(game).setTrackingLogServer("on");
        SelriFen.adjustConfigObj = new JSONObject("{\"level_up\": \"lvl123\"}");

        Tracking.getInstance().init(game).trackCustomEvent("level_up", "{\"level\": 5}");

        assertEquals("[level_up]", firebase.toString());
        Bundle params = firebaseParams.get(0);
        assertEquals("player42", params.getString("user_name"));
        assertEquals("42", params.getString("gamota_user_id"));
        assertEquals("Hero", params.getString("role_name"));
        assertEquals("5", params.getString("level"));

        assertEquals(1, adjust.size());
        assertEquals("lvl123", adjust.get(0).eventToken);
        assertEquals("5", adjust.get(0).partnerParameters.get("level"));
        assertEquals("r1", adjust.get(0).partnerParameters.get("role_id"));

        String[] logged = GMOLogSDK.getInstance().loggedEvents.get(0);
        assertEquals("level_up", logged[0]);
        JSONObject properties = new JSONObject(logged[1]);
        assertEquals("player42", properties.getString("user_name"));
        assertEquals("5", properties.getString("level"));

        assertEquals("ACHIEVE_LEVEL", lastTikTok().eventName);
        assertEquals("5", lastTikTok().properties.get("level"));

        AdjustTracking.trackLevelUp("lvl456", "6", "player42");
        assertEquals("lvl456", adjust.get(1).eventToken);
        assertEquals("6", adjust.get(1).partnerParameters.get("level"));
        assertEquals("player42", adjust.get(1).partnerParameters.get("user_id"));
    }

    @Test
    public void settingsChooseTheSinks() throws Exception {
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance().init(game);
        Tracking tracking = Tracking.getInstance().init(game);

        // Defaults: Firebase on, log server off, no Adjust map; an unmapped name goes to TikTok as is.
        tracking.trackEvent("login_show");
        assertEquals("[login_show]", firebase.toString());
        assertTrue(adjust.isEmpty());
        assertTrue(GMOLogSDK.getInstance().loggedEvents.isEmpty());
        assertEquals("login_show", lastTikTok().eventName);
        assertTrue(lastTikTok().properties.containsKey("gmo_device_id"));
        assertTrue(!lastTikTok().properties.containsKey("user_name"));

        // Firebase "off"; log server "on" skips app_open only; a map without the event sends no Adjust event.
        helper.setTrackingFirebase("off");
        helper.setTrackingLogServer("on");
        SelriFen.adjustConfigObj = new JSONObject("{\"rr7\": \"rr7tok\"}");
        tracking.trackEvent("app_open");
        assertEquals("LAUNCH_APP", lastTikTok().eventName);
        assertTrue(GMOLogSDK.getInstance().loggedEvents.isEmpty());
        tracking.trackEvent("rr1");
        assertEquals("UNLOCK_ACHIEVEMENT", lastTikTok().eventName);
        assertEquals("rr1", GMOLogSDK.getInstance().loggedEvents.get(0)[0]);
        assertEquals("[login_show]", firebase.toString());
        assertTrue(adjust.isEmpty());
        tracking.trackEvent("rr7");
        assertEquals("rr7tok", adjust.get(0).eventToken);
        assertEquals("JOIN_GROUP", lastTikTok().eventName);
    }
}
