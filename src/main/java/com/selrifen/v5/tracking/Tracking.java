/*
 * Builds event parameters from encrypted preferences (device id, logged-in user, stored role and
 * server) and sends each named event to Adjust, Firebase Analytics, the GMOLogSDK log server and
 * TikTok. The singleton must get init before trackEvent or getParams, because both read the
 * context and preference objects that init stores. doTrackEvent is the single dispatch point.
 * Adjust fires only when the remote config maps the event to a token, and Firebase and the log
 * server depend on on/off switches in the preference helper. TikTok always receives the event,
 * under a standard name where one is mapped. The static helpers turn one Bundle into each
 * backend's format.
 */
package com.selrifen.v5.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.commons.DebugMode;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.gmolog.sdk.GMOLogSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracking  {

    /**
     * Created lazily by getInstance and holds no usable state until init runs.
     */
    private static Tracking defaultInstance = null;
    /**
     * Supplies the isLogin flag and the stored role and server values read on every event; null
     * until init.
     */
    private EncryptedPreferences encryptedPreferences;
    /**
     * Supplies the Firebase and log-server on/off switches read in doTrackEvent; null until init.
     */
    private GamotaPreferencesHelper preferenceHelper;

    public static String TAG = "Tracking";
    private Context context;

    /**
     * The null check is repeated inside the class lock so that two threads that both pass the
     * first check do not each construct an instance.
     */
    public static Tracking getInstance(){
        if(defaultInstance == null){
            synchronized (Tracking.class) {
                if(defaultInstance == null){
                    defaultInstance = new Tracking();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Returns this so callers can chain getInstance().init(ctx).trackEvent(...); calling it again
     * replaces the stored context and preference objects.
     */
    public Tracking init(Context context){
        encryptedPreferences = new EncryptedPreferences.Builder(context).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        this.context = context;
        return this;
    }

    /**
     * Sends the event with only the general parameters: the device id, plus user and role fields
     * when they are stored.
     */
    public void trackEvent(String eventName) {
        doTrackEvent(eventName, getEventValueGeneral(context, encryptedPreferences));
    }

    /**
     * customParams is a JSON object string whose keys are laid over the general parameters, so a
     * custom key such as role_id replaces the stored value.
     */
    public void trackCustomEvent(String eventName, String customParams) {
        doTrackEvent(eventName, getEventValueCustom(context, encryptedPreferences, customParams));
    }

    private void doTrackEvent(String eventName, Bundle param) {
        DebugMode.run(context, "TrackEvent", eventName);
        // Adjust takes an event token rather than a name, so events with no entry in
        // adjustConfigObj never reach Adjust. A JSONException from the lookup only prints its
        // trace, and the remaining backends still get the event.
        if(SelriFen.adjustConfigObj != null && SelriFen.adjustConfigObj.has(eventName)) {
            try {
                Adjust.trackEvent(createAdjustEvent(param, SelriFen.adjustConfigObj.getString(eventName)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The comparison is exact and case-sensitive, so any value other than "on" disables this
        // backend.
        if(preferenceHelper.getTrackingFirebase().equals("on")){
            FirebaseAnalytics.getInstance(context).logEvent(eventName, param);
        }

        //app_open is not sent to the log server
        if(preferenceHelper.getTrackingLogServer().equals("on") && !eventName.equals("app_open")){
            // The Bundle is copied into a map and then serialized, so the log SDK receives a JSON
            // text such as {"gmo_device_id":"...","role_id":"12"}.
            JSONObject properties = new JSONObject(createGMOLogEvent(param));
            GMOLogSDK.getInstance().logEvent(eventName, properties.toString());
        }

        // map known events to TikTok standard event names
        switch (eventName) {
            // TikTok gets every event regardless of the preference switches, so app_open, which is
            // kept from the log server, still arrives here as LAUNCH_APP.
            case "app_open":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.LAUNCH_APP.toString()));
                break;
            case "login_success":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.LOGIN.toString()));
                break;
            case "login_success_unique":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.SUBSCRIBE.toString()));
                break;
            case "character_created":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.CREATE_ROLE.toString()));
                break;
            case "click_recharge_package":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.SEARCH.toString()));
                break;
            case "click_recharge_package_unique":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.CREATE_GROUP.toString()));
                break;
            case "rr3":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.ADD_PAYMENT_INFO.toString()));
                break;
            case "rr7":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.JOIN_GROUP.toString()));
                break;
            case "level_up":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.ACHIEVE_LEVEL.toString()));
                break;
            case "ten_minutes":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.START_TRIAL.toString()));
                break;
            case "rr1":
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, EventName.UNLOCK_ACHIEVEMENT.toString()));
                break;
            default:
                // Unmapped events go to TikTok under their own name, so custom events are still
                // recorded there.
                TikTokBusinessSdk.trackTTEvent(createTiktokEvent(param, eventName));
                break;
        }
    }

    //convert JSON string params to bundle, on top of the general event params
    //{"recharge_action_id":"333","recharge_rp_id":"444","user_name":"5555","recharge_package":"666","pingback_value":"asdfghhfds","is_first_recharge":"1","package_id":"123","server_id":"2222","server_name":"3333","role_id":"6666","role_name":"4444","roleValue1":"fsaf","roleValue2":"fdsaf","roleValue3":"fdsaf","remark1":"fsaf","remark2":"fsafasf"}
    public static Bundle getEventValueCustom(Context context, EncryptedPreferences eP, String custom) {
        // The general bundle is built first and custom keys are written over it with putString, so
        // on a key clash the custom value wins.
        Bundle bundle = getEventValueGeneral(context, eP);
        if (custom != null && !custom.isEmpty()) {
            try {
                // An empty object "{}" makes names() return null, so keys.length() throws a
                // NullPointerException that the catch below absorbs. Malformed JSON throws a
                // JSONException instead. Either way the general bundle is still returned.
                JSONObject jsonObject = new JSONObject(custom);
                JSONArray keys = jsonObject.names();
                if (keys.length() > 0) {
                    for (int i = 0; i < keys.length (); ++i) {
                        String key = keys.getString (i); // Here's your key
                        // getString turns numbers and booleans into text, so {"server_id":2222} is
                        // stored as the string "2222".
                        String value = jsonObject.getString (key); // Here's your value
                        bundle.putString(key, value);
                    }
                }
            } catch (NullPointerException | JSONException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }


    public static String convertToJson(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * The same cached login-session user id is used both as the user property named
     * setCustomerUserId and as the analytics user id.
     */
    public static void setUserProperty(FirebaseAnalytics firebaseAnalytics, GamotaPreferencesHelper preferencesHelper) {
        firebaseAnalytics.setUserProperty("setCustomerUserId", preferencesHelper.getCacheLoginSessionUserID());
        firebaseAnalytics.setUserId(preferencesHelper.getCacheLoginSessionUserID());
    }

    public static Bundle getEventValueGeneral(Context context, EncryptedPreferences eP) {
        Bundle bundle = new Bundle();
        // The device id comes from the preference helper singleton initialised here, not from an
        // instance field, so this static method works without Tracking.init.
        bundle.putString("gmo_device_id", Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(context)));
        // User id and name are added only when the isLogin flag is true; otherwise no user fields
        // appear in the bundle.
        if (eP.getBoolean("isLogin", false)) {
            GMOUserLoginResult loginResult = Util.createLoginResult(context, eP);
            bundle.putString("gamota_user_id", loginResult.getUserId());
            bundle.putString("user_name", loginResult.getUserName());
        }
        // Role and server fields are added only when roleId and roleName both differ from the
        // "00000" fallback. Server name and id are not checked, so they can still be "00000".
        if (!eP.getString("roleId","00000").equals("00000") && !eP.getString("roleName", "00000").equals("00000")) {
            bundle.putString("role_id", eP.getString("roleId","00000"));
            bundle.putString("role_name", eP.getString("roleName","00000"));
            bundle.putString("server_name", eP.getString("serverName","00000"));
            bundle.putString("server_id", eP.getString("serverId","00000"));
        }
        return bundle;
    }

    public static TTBaseEvent createTiktokEvent(Bundle params, String eventName) {
        // Each bundle entry is copied as a property with its original object type.
        TTBaseEvent.Builder builder = TTBaseEvent.newBuilder(eventName);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.addProperty(key, params.get(key));
            }
        }
        return builder.build();
    }

    public static AdjustEvent createAdjustEvent(Bundle params, String eventToken) {
        // Bundle values become Adjust partner parameters as strings, and each one is also written
        // to the debug log along with the event token.
        AdjustEvent event = new AdjustEvent(eventToken);
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                Log.d("AdjustEvent", "eventToken: " + eventToken + " Key: " + key + " Value: " + value.toString());
                event.addPartnerParameter(key, value.toString());
            }
        }
        return event;
    }

    /**
     * Entries keep their original object types, and JSONObject converts them when the map is
     * serialized in doTrackEvent.
     */
    public static ConcurrentHashMap createGMOLogEvent(Bundle params) {
        ConcurrentHashMap prop = new ConcurrentHashMap();
        if (params != null) {
            for (String key : params.keySet()) {
                prop.put(key, params.get(key));
            }
        }
        return prop;
    }

    //set role params using role ID, role name, servername, serverID
    public static Bundle paramsRole(Context context, EncryptedPreferences eP) {
        // Unlike getEventValueGeneral, this always writes the four role and server keys, using
        // "00000" for any value that is not stored.
        Bundle param = getEventValueGeneral(context, eP);
        param.putString("role_id", eP.getString("roleId","00000"));
        param.putString("role_name", eP.getString("roleName","00000"));
        param.putString("server_name", eP.getString("serverName","00000"));
        param.putString("server_id", eP.getString("serverId", "00000"));
        return param;
    }

    //get params GMO DeviceID, User ID, User Name
    public JSONObject getParams(){
        // Holds the same fields as getEventValueGeneral but uses the key user_id instead of
        // gamota_user_id, returned as JSON rather than as a Bundle.
        JSONObject obj = new JSONObject();
        try {
            obj.put("gmo_device_id", Util.getGMODeviceId(GamotaPreferencesHelper.getInstance().init(context)));
            if(encryptedPreferences.getBoolean("isLogin", false)) {
                GMOUserLoginResult result = Util.createLoginResult(context, encryptedPreferences);
                obj.put("user_id", result.getUserId());
                obj.put("user_name", result.getUserName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    //get params GMO DeviceID, User ID, User Name plus role ID, role name, server name, server ID
    public JSONObject getParamsRole(){
        // Starts from getParams and always adds the four role and server keys, with "00000" where
        // nothing is stored, whereas the Bundle path skips them.
        JSONObject obj = getParams();
        try {
            obj.put("role_id", encryptedPreferences.getString("roleId", "00000"));
            obj.put("role_name", encryptedPreferences.getString("roleName", "00000"));
            obj.put("server_name", encryptedPreferences.getString("serverName", "00000"));
            obj.put("server_id", encryptedPreferences.getString("serverId", "00000"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
