/*
 * Keeps SDK settings and small pieces of runtime state in one private SharedPreferences file, with
 * a typed getter and setter for each value. Callers get the single lazily created instance from
 * getInstance and must pass a Context to init before any other call, because every accessor uses
 * the preference handle and shared editor that init fills in. Setters put a value through the one
 * shared Editor and commit it synchronously, so the value is on disk when the setter returns. Some
 * keys take a caller-supplied suffix, such as an alert key, a device id or a notification type, so
 * one accessor pair covers many entries. Every get, set and clear method is synchronized on the
 * instance, so callers never use the shared editor at the same time.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.selrifen.v5.SelriFen;

/**
 * The instance holds only the preference handle, its editor and the last Context. Values live in
 * the preferences file opened by init, so they survive process restarts until the app's data is
 * removed.
 */
public class GamotaPreferencesHelper {
    /**
     * Set by the first init call only. Later init calls keep this handle even when given a
     * different Context.
     */
    SharedPreferences prefHelper;
    /**
     * One Editor is reused by almost every setter and by clearSDKButtonNotiCheck. Each setter
     * commits right after its put, so no edit stays pending from one call to the next.
     */
    SharedPreferences.Editor editorHelper;

    /**
     * Overwritten on every init call. Only the two country getters read it, as the argument to
     * Util.getCountryCode for their fallback value.
     */
    Context context;

    //init
    private static GamotaPreferencesHelper defaultInstance;
    /**
     * Checks for null both outside and inside the class lock. Later callers skip the lock, and
     * threads racing on the first call still end up with one shared instance. The returned object
     * throws NullPointerException from any accessor until init has been called.
     */
    public static GamotaPreferencesHelper getInstance() {
        if (defaultInstance == null) {
            synchronized (GamotaPreferencesHelper.class) {
                if (defaultInstance == null) {
                    // The implicit constructor leaves prefHelper and editorHelper null; init is
                    // what fills them.
                    defaultInstance = new GamotaPreferencesHelper();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Must run before any getter or setter. Repeated calls are harmless because the handle and
     * editor are created only while null, so later calls only swap the stored Context. Returns
     * this so calls can be chained, for example getInstance().init(ctx).getLang().
     */
    public GamotaPreferencesHelper init(Context context) {
        if (prefHelper == null) {
            // MODE_PRIVATE limits the file to this app. The file name is fixed, so every init call
            // refers to the same store.
            prefHelper = context.getSharedPreferences("GamotaSDKV5Helper", Context.MODE_PRIVATE);
        }
        if (editorHelper == null) {
            // Depends on prefHelper from the step above, so the order of these two checks matters.
            editorHelper = prefHelper.edit();
        }
        // The Context is stored even when the handle already existed, so country fallbacks use the
        // Context from the most recent init.
        this.context = context;
        return this;
    }

    //Current Pirate ID
    public synchronized void setCurrentPirateID(String pirateID) {
        editorHelper.putString("helper_checkin_current_pirate_id", pirateID);
        // commit writes to disk synchronously on the calling thread and returns a success flag.
        // The flag is dropped here, so the setter returns the same way whether or not the write
        // succeeded.
        editorHelper.commit();
    }

    public synchronized String getCurrentPirateID() {
        // Returns the fixed fallback string until a value has been stored.
        return prefHelper.getString("helper_checkin_current_pirate_id", "appota");
    }

    //domain
    public synchronized void setDefaultDomain(String domain) {
        editorHelper.putString("helper_default_domain", domain);
        editorHelper.commit();
    }

    public synchronized String getDefaultDomain() {
        // The fallback is a bare host name with no scheme or path.
        return prefHelper.getString("helper_default_domain", "api.sdkvendor.example");
    }

    //Game ID
    public synchronized void setGameID(String gameID) {
        // A null gameID is accepted by putString and is later read back as null rather than as the
        // fallback.
        editorHelper.putString("helper_game_id", gameID);
        editorHelper.commit();
    }
    public synchronized String getGameID() {
        // The fallback "00000" is an ordinary string, so "never set" and "set to 00000" look the
        // same to callers.
        return prefHelper.getString("helper_game_id", "00000");
    }

    //Number Alert
    public synchronized void setNumberAlert(String key, int numberAlert) {
        // The caller's key is appended to a fixed prefix, so each key has its own counter. For
        // example, key "abc" is stored under "helper_number_alert_abc".
        editorHelper.putInt("helper_number_alert_" + key, numberAlert);
        editorHelper.commit();
    }
    public synchronized int getNumberAlert(String key) {
        // A key that was never set reads as 0.
        return prefHelper.getInt("helper_number_alert_" + key, 0);
    }

    //Number Alert Login
    public synchronized void setNumberAlertLogin(String key, int numberAlertLogin) {
        // Same suffix scheme as setNumberAlert, with a separate prefix for the login counter.
        editorHelper.putInt("helper_number_alert_login_" + key, numberAlertLogin);
        editorHelper.commit();
    }
    public synchronized int getNumberAlertLogin(String key) {
        // Returns 0 for any key not yet stored.
        return prefHelper.getInt("helper_number_alert_login_" + key, 0);
    }

    //Number Alert Payment
    public synchronized void setNumberAlertPayment(String key, int numberAlertPayment) {
        // Per-key payment counter, stored under "helper_number_alert_payment_" followed by the
        // key.
        editorHelper.putInt("helper_number_alert_payment_" + key, numberAlertPayment);
        editorHelper.commit();
    }
    public synchronized int getNumberAlertPayment(String key) {
        // Returns 0 until the matching setter has stored a value for this key.
        return prefHelper.getInt("helper_number_alert_payment_" + key, 0);
    }

    //Number Alert SetRole
    public synchronized void setNumberAlertSetRole(String key, int numberAlertSetRole) {
        // Per-key counter for the set-role case, under its own prefix.
        editorHelper.putInt("helper_number_alert_setrole_" + key, numberAlertSetRole);
        editorHelper.commit();
    }
    public synchronized int getNumberAlertSetRole(String key) {
        // Returns 0 when nothing is stored under this key.
        return prefHelper.getInt("helper_number_alert_setrole_" + key, 0);
    }

    //Force Update Info Quick Login
    public synchronized void setForceUpdateInfoQuickLogin(int forceUpdateInfoQuickLogin) {
        // A stored value takes priority over the SelriFen field read by the getter below.
        editorHelper.putInt("helper_number_force_update_info_quick_login", forceUpdateInfoQuickLogin);
        editorHelper.commit();
    }
    public synchronized int getForceUpdateInfoQuickLogin() {
        // When the key is absent, the fallback is read from the SelriFen singleton's field at the
        // time of the call. After clearForceUpdateInfoQuickLogin, reads follow whatever that field
        // currently holds.
        return prefHelper.getInt("helper_number_force_update_info_quick_login", SelriFen.getInstance().forceUpdateInfoQuickLogin);
    }
    public synchronized void clearForceUpdateInfoQuickLogin() {
        // Uses a fresh Editor from edit() rather than the shared one, and commits the removal at
        // once.
        prefHelper.edit().remove("helper_number_force_update_info_quick_login").commit();
    }

    //Remain Time Alert
    public synchronized void setRemainTimeAlert(String key, Long remainTimeAlert) {
        // The boxed Long is unboxed for putLong, so a null argument throws NullPointerException
        // before anything is written.
        editorHelper.putLong("helper_remain_time_alert_" + key, remainTimeAlert);
        editorHelper.commit();
    }
    public synchronized Long getRemainTimeAlert(String key) {
        // The int literal 0 widens to a long fallback, and the result is boxed, so this getter
        // never returns null.
        return prefHelper.getLong("helper_remain_time_alert_" + key, 0);
    }

    //Remain Time Alert Login
    public synchronized void setRemainTimeAlertLogin(String key, Long remainTimeAlertLogin) {
        // Unboxes its Long argument in the same way, so null input fails here too.
        editorHelper.putLong("helper_remain_time_alert_login_" + key, remainTimeAlertLogin);
        editorHelper.commit();
    }
    public synchronized Long getRemainTimeAlertLogin(String key) {
        // Returns a boxed 0 when nothing is stored under this key.
        return prefHelper.getLong("helper_remain_time_alert_login_" + key, 0);
    }

    //Remain Time Alert Payment
    public synchronized void setRemainTimeAlertPayment(String key, Long remainTimeAlertPayment) {
        // Per-key long under the payment prefix; a null argument fails when it is unboxed.
        editorHelper.putLong("helper_remain_time_alert_payment_" + key, remainTimeAlertPayment);
        editorHelper.commit();
    }
    public synchronized Long getRemainTimeAlertPayment(String key) {
        // Returns a boxed 0 when the key has never been written.
        return prefHelper.getLong("helper_remain_time_alert_payment_" + key, 0);
    }

    //Remain Time Alert SetRole
    public synchronized void setRemainTimeAlertSetRole(String key, Long remainTimeAlertSetRole) {
        // Per-key long under the set-role prefix; null input throws on unboxing.
        editorHelper.putLong("helper_remain_time_alert_setrole_" + key, remainTimeAlertSetRole);
        editorHelper.commit();
    }
    public synchronized Long getRemainTimeAlertSetRole(String key) {
        // Returns a boxed 0 for any key not yet stored.
        return prefHelper.getLong("helper_remain_time_alert_setrole_" + key, 0);
    }

    //User Alert ID
    public synchronized void setUserAlertID(String UserAlertID) {
        editorHelper.putString("helper_user_alert_id", UserAlertID);
        editorHelper.commit();
    }
    public synchronized String getUserAlertID() {
        // Returns an empty string until a value is stored.
        return prefHelper.getString("helper_user_alert_id", "");
    }

    //GMO Device ID
    public synchronized void setGmoDeviceId(String gmoDeviceId) {
        // Stored once and read back by getGmoDeviceId. The same id can also be passed as the
        // suffix for the per-device popup keys further down.
        editorHelper.putString("helper_gmo_device_id", gmoDeviceId);
        editorHelper.commit();
    }

    public synchronized String getGmoDeviceId() {
        // An empty string means no id has been stored or the id was cleared.
        return prefHelper.getString("helper_gmo_device_id", "");
    }

    public synchronized void clearGmoDeviceId() {
        // Removes the key through a fresh Editor, so the next read returns the empty fallback.
        prefHelper.edit().remove("helper_gmo_device_id").commit();
    }

    //Package ID
    public synchronized void setPackageId(String packageId) {
        editorHelper.putString("helper_package_id", packageId);
        editorHelper.commit();
    }

    public synchronized String getPackageId() {
        // Returns an empty string when no package id has been stored.
        return prefHelper.getString("helper_package_id", "");
    }

    //Support phone
    public synchronized void setSupportPhone(String support_phone) {
        editorHelper.putString("helper_support_phone", support_phone);
        editorHelper.commit();
    }
    public synchronized String getSupportPhone() {
        // Each support contact getter below falls back to an empty string, except the
        // forgot-password and rating getters, which fall back to fixed addresses.
        return prefHelper.getString("helper_support_phone", "");
    }

    //Support website
    public synchronized void setSupportWebsite(String support_website) {
        editorHelper.putString("helper_support_website", support_website);
        editorHelper.commit();
    }
    public synchronized String getSupportWebsite() {
        return prefHelper.getString("helper_support_website", "");
    }

    //Support FbGroup
    public synchronized void setSupportFbGroup(String support_fbgroup) {
        editorHelper.putString("helper_support_fbgroup", support_fbgroup);
        editorHelper.commit();
    }
    public synchronized String getSupportFbGroup() {
        return prefHelper.getString("helper_support_fbgroup", "");
    }

    //Support Fb Fanpage
    public synchronized void setSupportFanpage(String support_fanpage) {
        editorHelper.putString("helper_support_fanpage", support_fanpage);
        editorHelper.commit();
    }
    public synchronized String getSupportFanpage() {
        return prefHelper.getString("helper_support_fanpage", "");
    }

    //Support Messenger
    public synchronized void setSupportMessenger(String support_messenger) {
        editorHelper.putString("helper_support_messenger", support_messenger);
        editorHelper.commit();
    }
    public synchronized String getSupportMessenger() {
        return prefHelper.getString("helper_support_messenger", "");
    }

    //Support Email
    public synchronized void setSupportEmail(String support_email) {
        editorHelper.putString("helper_support_email", support_email);
        editorHelper.commit();
    }
    public synchronized String getSupportEmail() {
        return prefHelper.getString("helper_support_email", "");
    }

    //Support Forgot Password
    public synchronized void setSupportForgotPassword(String support_forgot_password) {
        editorHelper.putString("helper_support_forgot_password", support_forgot_password);
        editorHelper.commit();
    }
    public synchronized String getSupportForgotPassword() {
        // Fixed fallback address used until a value is stored.
        return prefHelper.getString("helper_support_forgot_password", "https://id.sdkvendor.example/forgot_password");
    }

    //Support Rating Url
    public synchronized void setSupportRatingUrl(String support_rating) {
        editorHelper.putString("helper_support_rating_url", support_rating);
        editorHelper.commit();
    }

    public synchronized String getSupportRatingUrl() {
        // Fixed fallback address used until a value is stored.
        return prefHelper.getString("helper_support_rating_url", "https://sdkvendor.example/");
    }

    //AgeWarningStatus
    public synchronized void setAgeWarningStatus(boolean ageWarningStatus) {
        // Stored as a primitive boolean; the getter returns a boxed Boolean.
        editorHelper.putBoolean("helper_age_warning_status", ageWarningStatus);
        editorHelper.commit();
    }

    public synchronized Boolean getAgeWarningStatus() {
        // Returns Boolean.FALSE until a value is stored.
        return prefHelper.getBoolean("helper_age_warning_status", false);
    }

    //AgeWarningImage
    public synchronized void setAgeWarningImage(String ageWarningImage) {
        editorHelper.putString("helper_age_warning_image", ageWarningImage);
        editorHelper.commit();
    }

    public synchronized String getAgeWarningImage() {
        return prefHelper.getString("helper_age_warning_image", "");
    }

    //AgeWarningMessage
    public synchronized void setAgeWarningMessage(String ageWarningMessage) {
        editorHelper.putString("helper_age_warning_message", ageWarningMessage);
        editorHelper.commit();
    }

    public synchronized String getAgeWarningMessage() {
        return prefHelper.getString("helper_age_warning_message", "");
    }

    //Float Menu Json String
    public synchronized void setFloatMenuJsonString(String floatMenuJsonString) {
        editorHelper.putString("helper_floatmenu_jsonstring", floatMenuJsonString);
        editorHelper.commit();
    }

    public synchronized String getFloatMenuJsonString() {
        // Returns the raw stored text; nothing here checks that it is valid JSON.
        return prefHelper.getString("helper_floatmenu_jsonstring", "");
    }

    //Get language CODE
    public synchronized void setLang(String lang) {
        editorHelper.putString("helper_lang", lang);
        editorHelper.commit();
    }
    public synchronized String getLang() {
        // Falls back to "vi" when no language code has been stored.
        return prefHelper.getString("helper_lang", "vi");
    }

    //Clear data (does nothing)
    public synchronized void clearData() {
    }

    //gmo quick login username
    public synchronized void setQuickLoginUsername(String quickUsername) {
        editorHelper.putString("helper_quick_login_username", quickUsername);
        editorHelper.commit();
    }
    public synchronized String getQuickLoginUsername() {
        return prefHelper.getString("helper_quick_login_username", "");
    }
    public synchronized void clearQuickLoginUsername() {
        prefHelper.edit().remove("helper_quick_login_username").commit();
    }

    //gmo quick login password
    public synchronized void setQuickLoginPassword(String quickPassword) {
        // Encodes the password's bytes in the platform default charset with Base64.DEFAULT, which
        // wraps lines and ends the output with a newline. For example, "abc" is stored as
        // "YWJj\n". A null password throws NullPointerException at getBytes.
        byte[] passHash = Base64.encode(quickPassword.getBytes(), Base64.DEFAULT);
        // Stores the encoded text, not the password as given.
        editorHelper.putString("helper_quick_login_password", new String(passHash));
        editorHelper.commit();
    }
    public synchronized String getQuickLoginPassword() {
        // Returns the stored Base64 text exactly as written, including its trailing newline.
        // Base64.decode is needed to get the original bytes back.
        return prefHelper.getString("helper_quick_login_password", "");
    }
    public synchronized void clearQuickLoginPassword() {
        // Removes only the password key; the username is removed separately by
        // clearQuickLoginUsername.
        prefHelper.edit().remove("helper_quick_login_password").commit();
    }

    //IsSignAppInvalid
    public synchronized void setIsSignAppInvalid(boolean isSignAppInvalid) {
        editorHelper.putBoolean("helper_is_sign_app_invalid", isSignAppInvalid);
        editorHelper.commit();
    }

    public synchronized Boolean getIsSignAppInvalid() {
        // Returns Boolean.FALSE until a value is stored.
        return prefHelper.getBoolean("helper_is_sign_app_invalid", false);
    }

    //UserID
    public synchronized void setCacheLoginSessionUserID(String cache_userId) {
        editorHelper.putString("helper_cache_login_session_userid", cache_userId);
        editorHelper.commit();
    }
    public synchronized String getCacheLoginSessionUserID() {
        return prefHelper.getString("helper_cache_login_session_userid", "");
    }
    public synchronized void clearCacheLoginSessionUserID() {
        // Uses a fresh Editor and commits the removal immediately.
        prefHelper.edit().remove("helper_cache_login_session_userid").commit();
    }
    //Username
    public synchronized void setCacheLoginSessionUsername(String cache_username) {
        editorHelper.putString("helper_cache_login_session_username", cache_username);
        editorHelper.commit();
    }
    public synchronized String getCacheLoginSessionUsername() {
        return prefHelper.getString("helper_cache_login_session_username", "");
    }
    public synchronized void clearCacheLoginSessionUsername() {
        // Removes only the username entry, so the cached user id stays until
        // clearCacheLoginSessionUserID is called.
        prefHelper.edit().remove("helper_cache_login_session_username").commit();
    }

    //Google Advertising
    public synchronized void setGoogleAdvertising(String google_advertising_id) {
        editorHelper.putString("helper_google_advertising", google_advertising_id);
        editorHelper.commit();
    }
    public synchronized String getGoogleAdvertising() {
        return prefHelper.getString("helper_google_advertising", "");
    }

    //Option Facebook
    public synchronized void setOptionFacebook(boolean isFacebookOption) {
        editorHelper.putBoolean("helper_option_facebook", isFacebookOption);
        editorHelper.commit();
    }
    public synchronized Boolean getOptionFacebook() {
        // Unlike most flags here, this one falls back to true, so the option reads as enabled
        // until false is stored.
        return prefHelper.getBoolean("helper_option_facebook", true);
    }

    //Option Google
    public synchronized void setOptionGoogle(boolean isGoogleOption) {
        editorHelper.putBoolean("helper_option_google", isGoogleOption);
        editorHelper.commit();
    }
    public synchronized Boolean getOptionGoogle() {
        // Also falls back to true when never set.
        return prefHelper.getBoolean("helper_option_google", true);
    }

    //Option Quick Login
    public synchronized void setOptionQuickLogin(boolean isQuickLoginOption) {
        editorHelper.putBoolean("helper_option_quick_login", isQuickLoginOption);
        editorHelper.commit();
    }
    public synchronized Boolean getOptionQuickLogin() {
        // Also falls back to true when never set.
        return prefHelper.getBoolean("helper_option_quick_login", true);
    }

    //Firebase Token
    public synchronized void setFirebaseToken(String firebase_token) {
        editorHelper.putString("helper_firebase_token", firebase_token);
        editorHelper.commit();
    }
    public synchronized String getFirebaseToken() {
        // Returns an empty string until a token has been stored.
        return prefHelper.getString("helper_firebase_token", "");
    }

    //Terms and Privacy
    public synchronized void setTerms(String terms_url) {
        editorHelper.putString("helper_terms", terms_url);
        editorHelper.commit();
    }
    public synchronized String getTerms() {
        // Fixed fallback address used until a value is stored.
        return prefHelper.getString("helper_terms", "https://sdkvendor.example/privacy.html");
    }

    //Click Popup
    public synchronized void setClickPopupLimit(String gmo_device_id, int click_popup_limit) {
        // No separator is added before the device id, so id "D1" is stored under
        // "helper_click_popup_limitD1".
        editorHelper.putInt("helper_click_popup_limit" + gmo_device_id, click_popup_limit);
        editorHelper.commit();
    }
    public synchronized int getClickPopupLimit(String gmo_device_id) {
        // Must use the same device id string as the setter, because the id is part of the key.
        // Returns 0 when unset.
        return prefHelper.getInt("helper_click_popup_limit" + gmo_device_id, 0);
    }

    //Float Popup is not show today
    public synchronized void setIsNotShowToday(String gmo_device_id, boolean is_not_show_today) {
        // The device id is appended after an underscore, giving one flag per id.
        editorHelper.putBoolean("helper_is_not_show_today_" + gmo_device_id, is_not_show_today);
        editorHelper.commit();
    }

    public synchronized Boolean getIsNotShowToday(String gmo_device_id) {
        // Returns Boolean.FALSE for an id with no stored flag.
        return prefHelper.getBoolean("helper_is_not_show_today_" + gmo_device_id, false);
    }

    public synchronized void clearIsNotShowToday(String gmo_device_id) {
        // Removes only this device's flag; entries for other ids are kept.
        prefHelper.edit().remove("helper_is_not_show_today_" + gmo_device_id).commit();
    }

    //Time Not Show Today
    public synchronized void setTimeNotShowToday(String gmo_device_id, int time_not_show_today) {
        // Adds 24*60*60 = 86400 to the given value before storing it. For example, 1000 is stored
        // as 87400. Inputs above Integer.MAX_VALUE - 86400 wrap around to negative numbers.
        editorHelper.putInt("helper_time_not_show_today_" + gmo_device_id, time_not_show_today + 24*60*60);
        editorHelper.commit();
    }
    public synchronized int getTimeNotShowToday(String gmo_device_id) {
        // Returns the stored sum, not the value passed to the setter, and 0 when nothing is
        // stored.
        return prefHelper.getInt("helper_time_not_show_today_" + gmo_device_id, 0);
    }

    public synchronized void clearTimeNotShowToday(String gmo_device_id) {
        // Removes the entry for this id only, so the next read returns 0.
        prefHelper.edit().remove("helper_time_not_show_today_" + gmo_device_id).commit();
    }


    //Float Button
    public synchronized void setFloatButtonInboxStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_inbox_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonInboxStatus() {
        // The float button status flags below all fall back to false, so each item reads as off
        // until it is enabled.
        return prefHelper.getBoolean("helper_float_button_inbox_status", false);
    }

    public synchronized void setFloatButtonInviteCodeStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_ic_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonInviteCodeStatus() {
        return prefHelper.getBoolean("helper_float_button_ic_status", false);
    }

    public synchronized void setFloatButtonSupportStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_sp_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonSupportStatus() {
        return prefHelper.getBoolean("helper_float_button_sp_status", false);
    }

    public synchronized void setFloatButtonNewsStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_news_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonNewsStatus() {
        return prefHelper.getBoolean("helper_float_button_news_status", false);
    }

    public synchronized void setFloatButtonEventStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_event_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonEventStatus() {
        return prefHelper.getBoolean("helper_float_button_event_status", false);
    }

    public synchronized void setFloatButtonGCStatus(boolean status) {
        editorHelper.putBoolean("helper_float_button_gc_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean getFloatButtonGCStatus() {
        return prefHelper.getBoolean("helper_float_button_gc_status", false);
    }

    //Float Button Tin Tuc
    public synchronized void setFloatButtonNewsLink(String link) {
        editorHelper.putString("helper_float_button_news_link", link);
        editorHelper.commit();
    }
    public synchronized String getFloatButtonNewsLink() {
        // The link getters below all fall back to an empty string.
        return prefHelper.getString("helper_float_button_news_link", "");
    }
    //Float Button Su Kien
    public synchronized void setFloatButtonEventLink(String link) {
        editorHelper.putString("helper_float_button_event_link", link);
        editorHelper.commit();
    }
    public synchronized String getFloatButtonEventLink() {
        return prefHelper.getString("helper_float_button_event_link", "");
    }
    //Float Button Ma Moi
    public synchronized void setFloatButtonICLink(String link) {
        editorHelper.putString("helper_float_button_ic_link", link);
        editorHelper.commit();
    }
    public synchronized String getFloatButtonICLink() {
        return prefHelper.getString("helper_float_button_ic_link", "");
    }
    //Float Button Qua Tang
    public synchronized void setFloatButtonGCLink(String link) {
        editorHelper.putString("helper_float_button_gc_link", link);
        editorHelper.commit();
    }
    public synchronized String getFloatButtonGCLink() {
        return prefHelper.getString("helper_float_button_gc_link", "");
    }
    //Float Button Ho tro
    public synchronized void setFloatButtonSupportLink(String link) {
        editorHelper.putString("helper_float_button_support_link", link);
        editorHelper.commit();
    }
    public synchronized String getFloatButtonSupportLink() {
        return prefHelper.getString("helper_float_button_support_link", "");
    }
    //Float Button Support Icon
    public synchronized void setFloatButtonSupportIcon(String icon_url) {
        editorHelper.putString("helper_float_button_support_icon", icon_url);
        editorHelper.commit();
    }
    public synchronized String getFloatButtonSupportIcon() {
        return prefHelper.getString("helper_float_button_support_icon", "");
    }
    //Float Button Start up Menu
    public synchronized void setFloatButtonStartupMenu(int second) {
        // Stores the value unchanged; the parameter name gives seconds as the unit.
        editorHelper.putInt("helper_float_button_start_up_menu", second);
        editorHelper.commit();
    }
    public synchronized int getFloatButtonStartupMenu() {
        // Falls back to 1 when unset.
        return prefHelper.getInt("helper_float_button_start_up_menu", 1);
    }
    //Float Button Start up Menu Type
    public synchronized void setFloatButtonStartupMenuType(String type) {
        editorHelper.putString("helper_float_button_start_up_menu_type", type);
        editorHelper.commit();
    }
    public synchronized String getFloatButtonStartupMenuType() {
        // Falls back to "sp" when no type has been stored.
        return prefHelper.getString("helper_float_button_start_up_menu_type", "sp");
    }

    //AW Status
    public synchronized void setAWStatus(boolean status) {
        editorHelper.putBoolean("helper_aw_status", status);
        editorHelper.commit();
    }
    public synchronized Boolean getAWStatus() {
        // Returns Boolean.FALSE until a value is stored.
        return prefHelper.getBoolean("helper_aw_status", false);
    }

    //18Logo Status
    public synchronized void set18LogoStatus(boolean status) {
        editorHelper.putBoolean("helper_18_logo_status", status);
        editorHelper.commit();
    }

    public synchronized Boolean get18LogoStatus() {
        // Returns Boolean.FALSE until a value is stored.
        return prefHelper.getBoolean("helper_18_logo_status", false);
    }

    //18Logo Image
    public synchronized void set18LogoImage(String image) {
        editorHelper.putString("helper_18_logo_image", image);
        editorHelper.commit();
    }
    public synchronized String get18LogoImage() {
        return prefHelper.getString("helper_18_logo_image", "");
    }

    //Float 18Plus
    public synchronized void setFloat18PlusDuration(int time) {
        editorHelper.putInt("helper_float_18_plus_duration", time);
        editorHelper.commit();
    }
    public synchronized int getFloat18PlusDuration() {
        // Returns 0 until a duration has been stored.
        return prefHelper.getInt("helper_float_18_plus_duration", 0);
    }
    //Inbox Duration
    public synchronized void setInboxDuration(int time) {
        editorHelper.putInt("helper_inbox_duration",time);
        editorHelper.commit();
    }
    public synchronized int getInboxDuration() {
        // Falls back to 5 * 60 = 300 when unset.
        return prefHelper.getInt("helper_inbox_duration", 5 * 60);
    }

    //Information of SDK Button
    public synchronized void setSDKButtonMessageId(String msg_id) {
        editorHelper.putString("helper_sdk_button_message_id", msg_id);
        editorHelper.commit();
    }

    public synchronized String getSDKButtonMessageId() {
        return prefHelper.getString("helper_sdk_button_message_id", "");
    }

    public synchronized void clearSDKButtonMessageId() {
        // Uses a fresh Editor and commits the removal immediately.
        prefHelper.edit().remove("helper_sdk_button_message_id").commit();
    }

    //save time when top notification show
    public synchronized void setNotificationTopShowTime(String type, long time) {
        // The type string is appended to the key, so each type keeps its own timestamp; for
        // example, type "a" is stored under "helper_notification_top_show_a".
        editorHelper.putLong("helper_notification_top_show_" + type, time);
        editorHelper.commit();
    }

    public synchronized long getNotificationTopShowTime(String type) {
        // 0l is a long literal, so a never-shown type reads as 0.
        return prefHelper.getLong("helper_notification_top_show_" + type, 0l);
    }

    //save SDK Button content width
    public synchronized void setSDKButtonContentWidth(int width) {
        editorHelper.putInt("helper_sdk_button_content_width", width);
        editorHelper.commit();
    }

    public synchronized int getSDKButtonContentWidth() {
        // Returns 0 until a width has been stored.
        return prefHelper.getInt("helper_sdk_button_content_width", 0);
    }

    //Float 18 Plus Status
    public synchronized void setFloat18PlusStatus(String Float18PlusStatus) {
        editorHelper.putString("helper_float_18_plus_status", Float18PlusStatus);
        editorHelper.commit();
    }
    public synchronized String getFloat18PlusStatus() {
        // The status is kept as free text; nothing here restricts its values.
        return prefHelper.getString("helper_float_18_plus_status", "");
    }

    //Float 18 Plus message
    public synchronized void setFloat18PlusMessage(String Float18PlusMessage) {
        editorHelper.putString("helper_float_18_plus_message", Float18PlusMessage);
        editorHelper.commit();
    }
    public synchronized String getFloat18PlusMessage() {
        return prefHelper.getString("helper_float_18_plus_message", "");
    }

    //Float 18 Plus opacity
    public synchronized void setFloat18PlusOpacity(String Float18PlusOpacity) {
        editorHelper.putString("helper_float_18_plus_opacity", Float18PlusOpacity);
        editorHelper.commit();
    }
    public synchronized String getFloat18PlusOpacity() {
        // Opacity is kept as a string with fallback "1", so callers have to parse it themselves.
        return prefHelper.getString("helper_float_18_plus_opacity", "1");
    }

    //Float 18 Plus icon
    public synchronized void setFloat18PlusIcon(String Float18PlusIcon) {
        editorHelper.putString("helper_float_18_plus_icon", Float18PlusIcon);
        editorHelper.commit();
    }
    public synchronized String getFloat18PlusIcon() {
        return prefHelper.getString("helper_float_18_plus_icon", "");
    }

    //SDK LOGO
    public synchronized void setSDKLogo(String SDKLogo) {
        editorHelper.putString("helper_sdk_logo", SDKLogo);
        editorHelper.commit();
    }
    public synchronized String getSDKLogo() {
        return prefHelper.getString("helper_sdk_logo", "");
    }

    //FLOAT SDK ICON
    public synchronized void setFloatSDKIcon(String sdkIcon) {
        editorHelper.putString("helper_float_sdk_icon", sdkIcon);
        editorHelper.commit();
    }
    public synchronized String getFloatSDKIcon() {
        return prefHelper.getString("helper_float_sdk_icon", "");
    }

    //FLOAT SDK Opacity
    public synchronized void setFloatSDKOpacity(String sdkOpacity) {
        editorHelper.putString("helper_float_sdk_opacity", sdkOpacity);
        editorHelper.commit();
    }
    public synchronized String getFloatSDKOpacity() {
        // Same string form and "1" fallback as the 18-plus opacity above.
        return prefHelper.getString("helper_float_sdk_opacity", "1");
    }

    //RoleName
    public synchronized void setRoleName(String roleName) {
        editorHelper.putString("helper_role_name", roleName);
        editorHelper.commit();
    }
    public synchronized String getRoleName() {
        // The role and server getters below all fall back to "00000" when unset.
        return prefHelper.getString("helper_role_name", "00000");
    }

    //RoleID
    public synchronized void setRoleId(String roleId) {
        editorHelper.putString("helper_role_id", roleId);
        editorHelper.commit();
    }
    public synchronized String getRoleId() {
        return prefHelper.getString("helper_role_id", "00000");
    }

    //Server Name
    public synchronized void setServerName(String serverName) {
        editorHelper.putString("helper_server_name", serverName);
        editorHelper.commit();
    }
    public synchronized String getServerName() {
        return prefHelper.getString("helper_server_name", "00000");
    }

    //Server ID
    public synchronized void setServerId(String serverId) {
        editorHelper.putString("helper_server_id", serverId);
        editorHelper.commit();
    }
    public synchronized String getServerId() {
        return prefHelper.getString("helper_server_id", "00000");
    }

    //Profile Url
    public synchronized void setProfileUrl(String profileUrl) {
        editorHelper.putString("helper_profile_url", profileUrl);
        editorHelper.commit();
    }
    public synchronized String getProfileUrl() {
        return prefHelper.getString("helper_profile_url", "");
    }


    //Create at tracking list news
    public synchronized void setListNewsCreatedAt(long time) {
        // This unprefixed key is also removed by clearSDKButtonNotiCheck.
        editorHelper.putLong("list_news_created", time);
        editorHelper.commit();
    }
    public synchronized long getListNewsCreatedAt() {
        // Returns 0L until set or after clearSDKButtonNotiCheck.
        return prefHelper.getLong("list_news_created", 0L);
    }

    //Url news
    public synchronized void setListNewsUrl(String url) {
        editorHelper.putString("list_news_url", url);
        editorHelper.commit();
    }
    public synchronized String getListNewsUrl() {
        // Not touched by clearSDKButtonNotiCheck, so the stored news URL is kept after that reset.
        return prefHelper.getString("list_news_url", "");
    }

    //Support http open outside browser
    public synchronized void setSupportBrowser(String linkBrowser) {
        editorHelper.putString("support_browser", linkBrowser);
        editorHelper.commit();
    }
    public synchronized String getSupportBrowser() {
        return prefHelper.getString("support_browser", "");
    }

    //Tracking FireBase Option
    public synchronized void setTrackingFirebase(String trackingFirebase) {
        editorHelper.putString("tracking_firebase", trackingFirebase);
        editorHelper.commit();
    }
    public synchronized String getTrackingFirebase() {
        // Falls back to "on", while the log-server option below falls back to "off".
        return prefHelper.getString("tracking_firebase", "on");
    }

    //Tracking LogServer Option
    public synchronized void setTrackingLogServer(String trackingLogServer) {
        editorHelper.putString("tracking_logserver", trackingLogServer);
        editorHelper.commit();
    }
    public synchronized String getTrackingLogServer() {
        // Falls back to "off" when unset.
        return prefHelper.getString("tracking_logserver", "off");
    }

    //Status LogServer
    public synchronized void setStatusLogServer(boolean status) {
        editorHelper.putBoolean("StatusLogServer", status);
        editorHelper.commit();
    }
    public synchronized boolean isStatusLogServer() {
        return prefHelper.getBoolean("StatusLogServer", false);
    }

    //Status Verify Phone
    public synchronized void setStatusVerifyPhone(boolean status) {
        editorHelper.putBoolean("StatusVerifyPhone", status);
        editorHelper.commit();
    }
    public synchronized boolean isStatusVerifyPhone() {
        return prefHelper.getBoolean("StatusVerifyPhone", false);
    }

    //Force Update
    public synchronized void setForceUpdateInfo(String infoJson) {
        editorHelper.putString("force_update_info", infoJson);
        editorHelper.commit();
    }
    public synchronized String getForceUpdateInfo() {
        // Returns the raw stored text, or an empty string when none has been stored.
        return prefHelper.getString("force_update_info", "");
    }

    //Float Button Noti
    public synchronized void setFloatButtonNoti(String status) {
        // The comparison ignores case, so "on", "ON" and "On" all store true and any other text
        // stores false. A null status throws NullPointerException before anything is written.
        if (status.equalsIgnoreCase("on")) {
            editorHelper.putBoolean("floatButtonNoti", true);
        } else {
            editorHelper.putBoolean("floatButtonNoti", false);
        }
        editorHelper.commit();
    }
    public synchronized boolean getFloatButtonNoti() {
        // Returns false when unset or after clearSDKButtonNotiCheck.
        return prefHelper.getBoolean("floatButtonNoti", false);
    }

    //Float Button Message
    public synchronized void setFloatButtonMsg(String content) {
        editorHelper.putString("floatButtonMsg", content);
        editorHelper.commit();
    }
    public synchronized String getFloatButtonMsg() {
        return prefHelper.getString("floatButtonMsg", "");
    }

    //Float Button Msg interval
    public synchronized void setFloatButtonMsgInterval(int minute) {
        editorHelper.putInt("floatButtonMsgInterval", minute);
        editorHelper.commit();
    }
    public synchronized int getFloatButtonMsgInterval() {
        // Returns 0 when unset or after clearSDKButtonNotiCheck.
        return prefHelper.getInt("floatButtonMsgInterval", 0);
    }

    //Global Show Badge
    public synchronized void setShowBadge(boolean badge) {
        editorHelper.putBoolean("setShowBadge", badge);
        editorHelper.commit();
    }
    public synchronized boolean isShowBadge() {
        // Returns false when unset or after clearSDKButtonNotiCheck.
        return prefHelper.getBoolean("setShowBadge", false);
    }

    //clear SDK button notification state
    public synchronized void clearSDKButtonNotiCheck() {
        // Removes five keys through the shared editor, committing after each removal, so each
        // commit is a separate disk write. Afterwards the news timestamp reads 0L, the noti flag
        // and badge read false, the message reads "" and the interval reads 0.
        editorHelper.remove("list_news_created").commit();
        editorHelper.remove("floatButtonNoti").commit();
        editorHelper.remove("floatButtonMsg").commit();
        editorHelper.remove("floatButtonMsgInterval").commit();
        editorHelper.remove("setShowBadge").commit();
    }

    // unique: count quick login
    public synchronized void setCountQuickLogin(int countNumber) {
        editorHelper.putInt("com_gamota_count_quick_login", countNumber);
        editorHelper.commit();
    }
    public synchronized int getCountQuickLogin() {
        // Returns 0 until a count is stored or after clearCountQuickLogin.
        return prefHelper.getInt("com_gamota_count_quick_login", 0);
    }
    public synchronized void clearCountQuickLogin() {
        // Uses a fresh Editor, so the count goes back to its 0 fallback.
        prefHelper.edit().remove("com_gamota_count_quick_login").commit();
    }

    //  unique when login success
    public synchronized void setLoginSuccessUnique(boolean status) {
        editorHelper.putBoolean("com_gamota_pref_login_success_unique", status);
        editorHelper.commit();
    }
    public synchronized Boolean getIsLoginSuccessUnique() {
        // Returns Boolean.FALSE until a value is stored.
        return prefHelper.getBoolean("com_gamota_pref_login_success_unique", false);
    }

    // unique when click recharge package
    public synchronized void setClickRechargePackageUnique(boolean status) {
        editorHelper.putBoolean("com_gamota_click_recharge_package_unique", status);
        editorHelper.commit();
    }
    public synchronized Boolean isClickRechargePackageUnique() {
        // Returns Boolean.FALSE until a value is stored.
        return prefHelper.getBoolean("com_gamota_click_recharge_package_unique", false);
    }

    //Status to Enable Debug Mode
    public synchronized void setIsDebugMode(boolean status) {
        editorHelper.putBoolean("IsDebugMode", status);
        editorHelper.commit();
    }

    public synchronized boolean isDebugMode() {
        // Returns false until debug mode has been enabled through the setter.
        return prefHelper.getBoolean("IsDebugMode", false);
    }

    //get CountryCode from Service
    public synchronized void setCountryCodeFromService(String countryCode) {
        editorHelper.putString("com_gamota_country_code_from_service", countryCode);
        editorHelper.commit();
    }

    public synchronized String getCountryCodeFromService() {
        // Java evaluates the fallback argument before getString runs, so
        // Util.getCountryCode(context) is called on every read, even when a value is stored. It
        // uses the Context from the latest init.
        return prefHelper.getString("com_gamota_country_code_from_service", Util.getCountryCode(context));
    }

    //get Country from Service
    public synchronized void setCountryFromService(String country) {
        editorHelper.putString("com_gamota_country_from_service", country);
        editorHelper.commit();
    }

    public synchronized String getCountryFromService() {
        // Uses the same country code fallback as getCountryCodeFromService, so an unset country
        // reads as the device's code.
        return prefHelper.getString("com_gamota_country_from_service", Util.getCountryCode(context));
    }

    //get IP from Service
    public synchronized void setIPFromService(String ipService) {
        editorHelper.putString("com_gamota_ip_from_service", ipService);
        editorHelper.commit();
    }

    public synchronized String getIpFromService() {
        // Returns an empty string until an address has been stored.
        return prefHelper.getString("com_gamota_ip_from_service", "");
    }

    //Ping Test Option
    public synchronized void setPingTest(String pingTest) {
        editorHelper.putString("com_gamota_ping_test",pingTest);
        editorHelper.commit();
    }

    public synchronized String getPingTest() {
        // Falls back to "off" when unset.
        return prefHelper.getString("com_gamota_ping_test", "off");
    }

    //Ping Test Option continue
    public synchronized void setPingTestBackground(String pingTestOption) {
        editorHelper.putString("com_gamota_ping_test_background",pingTestOption);
        editorHelper.commit();
    }

    public synchronized String getPingTestBackground() {
        // Falls back to "off" when unset.
        return prefHelper.getString("com_gamota_ping_test_background", "off");
    }

    //PINGTESTDURATION
    public synchronized void setPingTestDuration(int second) {
        editorHelper.putInt("com_gamota_ping_test_duration",second);
        editorHelper.commit();
    }

    public synchronized int getPingTestDuration() {
        // Returns 0 until a duration has been stored.
        return prefHelper.getInt("com_gamota_ping_test_duration", 0);
    }

    //CloseLoginView
    public synchronized void setCloseLoginView(String closeLoginView) {
        editorHelper.putString("com_gamota_close_login_view",closeLoginView);
        editorHelper.commit();
    }

    public synchronized String getCloseLoginView() {
        // Falls back to "off" when unset.
        return prefHelper.getString("com_gamota_close_login_view", "off");
    }

    //SwitchLoginView
    public synchronized void setSwitchLoginView(String switchLoginView) {
        editorHelper.putString("com_gamota_switch_login_view",switchLoginView);
        editorHelper.commit();
    }

    public synchronized String getSwitchLoginView() {
        // Falls back to "native" when no value has been stored.
        return prefHelper.getString("com_gamota_switch_login_view", "native");
    }

}
