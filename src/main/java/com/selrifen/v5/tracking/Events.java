/*
 * Holds String constants, each a lowercase snake_case identifier, grouped by area: app open and
 * purchase, sign-in and registration, popups, storage, sharing, payment, support, an in-app
 * browser, an SDK button, account verification and linking, and inbox. Each is a static final
 * String set from a literal, so its value is copied at compile time into any class that reads it.
 * Changing a value therefore requires those classes to be recompiled. All values are distinct, and
 * all but two are the constant's name in lowercase.
 */
package com.selrifen.v5.tracking;

public class Events {
    public static final String APP_OPEN = "app_open";
    public static final String APP_PURCHASE = "app_purchase";

    /**
     * These five constants are declared in the order 1, 3, 7, 30, 15, and each value is its name
     * in lowercase.
     */
    public static final String RR1 = "rr1";
    public static final String RR3 = "rr3";
    public static final String RR7 = "rr7";
    public static final String RR30 = "rr30";
    public static final String RR15 = "rr15";
    /**
     * There is one constant per sign-in method: normal, Google, Facebook and quick. The
     * CLICK_BUTTON_LOGIN_ group below covers the same four methods.
     */
    public static final String LOGIN_NORMAL = "login_normal";
    public static final String LOGIN_GOOGLE = "login_google";
    public static final String LOGIN_FACEBOOK = "login_facebook";
    public static final String LOGIN_QUICK = "login_quick";
    public static final String REGISTER_STEP1 = "register_step1";
    public static final String REGISTER_STEP2 = "register_step2";
    public static final String REGISTER_STEP3 = "register_step3";
    public static final String REGISTER_STEP4 = "register_step4";

    public static final String FORGOT_PASSWORD = "forgot_password";
    public static final String LEVEL_UP = "level_up";

    public static final String VIP_ARCHIVED = "vip_archived";

    public static final String CHARACTER_CREATED = "character_created";
    /**
     * These use the same four sign-in methods as the LOGIN_ group, with a click_button_ prefix.
     */
    public static final String CLICK_BUTTON_LOGIN_FACEBOOK = "click_button_login_facebook";
    public static final String CLICK_BUTTON_LOGIN_GOOGLE = "click_button_login_google";

    public static final String CLICK_BUTTON_LOGIN_NORMAL = "click_button_login_normal";
    public static final String CLICK_BUTTON_LOGIN_QUICK = "click_button_login_quick";

    public static final String REGISTER_CLOSE = "register_close";

    public static final String API_OPEN_FAILED = "api_open_failed";
    public static final String LOGIN_SHOW = "login_show";
    public static final String REGISTER_SHOW = "register_show";

    /**
     * LOGIN_SUCCESS and CLICK_RECHARGE_PACKAGE each have a separate variant whose value adds
     * _unique.
     */
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_SUCCESS_UNIQUE = "login_success_unique";

    public static final String REGISTER_FAILED = "register_failed";
    public static final String LOGIN_FAILED = "login_failed";

    public static final String CLICK_RECHARGE_PACKAGE_UNIQUE = "click_recharge_package_unique";
    public static final String CLICK_RECHARGE_PACKAGE = "click_recharge_package";
    /**
     * The constant is spelled COUNTINUE but its value is click_continue_game. Anything that
     * matches on the string sees the value, so search for both spellings when tracing it.
     */
    public static final String CLICK_COUNTINUE_GAME = "click_continue_game";



    public static final String LOGOUT = "logout";
    public static final String LOGIN_CLOSE = "login_close";
    public static final String SIGN_UP = "sign_up";
    public static final String KEEP_LOGIN = "keep_login";
    public static final String LINK_ACCOUNT = "link_account";
    public static final String SWITCH_ACCOUNT = "switch_account";

    public static final String PROFILE_SHOW = "profile_show";
    /**
     * Each popup kind (image, webview, fullscreen, slide, native) has open and close constants.
     * Image, slide and native also have a click constant, while webview and fullscreen do not.
     */
    public static final String POPUP_IMAGE_OPEN = "popup_image_open";
    public static final String POPUP_IMAGE_CLOSE = "popup_image_close";
    public static final String POPUP_IMAGE_CLICK = "popup_image_click";

    public static final String POPUP_WEBVIEW_OPEN = "popup_webview_open";
    public static final String POPUP_WEBVIEW_CLOSE = "popup_webview_close";

    public static final String POPUP_FULLSCREEN_OPEN = "popup_fullscreen_open";
    public static final String POPUP_FULLSCREEN_CLOSE = "popup_fullscreen_close";

    public static final String POPUP_SLIDE_OPEN = "popup_slide_open";
    public static final String POPUP_SLIDE_CLICK = "popup_slide_click";
    public static final String POPUP_SLIDE_CLOSE = "popup_slide_close";

    public static final String POPUP_NATIVE_OPEN = "popup_native_open";
    public static final String POPUP_NATIVE_CLICK = "popup_native_click";
    public static final String POPUP_NATIVE_CLOSE = "popup_native_close";




    public static final String TEN_MINUTES = "ten_minutes";

    public static final String STORAGE_POPUP = "storage_popup";
    public static final String STORAGE_POPUP_CLEAN = "storage_popup_clean";
    public static final String STORAGE_POPUP_CANCEL = "storage_popup_cancel";

    public static final String SHARE_FACEBOOK = "share_facebook";
    public static final String SHARE_LINK_FACEBOOK = "share_link_facebook";

    /**
     * The value payment_screen_load drops the final ed of the name PAYMENT_SCREEN_LOADED. This is
     * the second of the two constants whose value is not simply its name in lowercase.
     */
    public static final String PAYMENT_SCREEN_LOADED = "payment_screen_load";
    public static final String PAYMENT_SUCCESS = "payment_success";
    public static final String INVITED_FRIEND_SHOW = "invited_friend_show";

    public static final String SEND_MESSENGER = "send_messenger";
    public static final String OPEN_GROUP = "open_group";
    public static final String OPEN_FANPAGE = "open_fanpage";
    public static final String OPEN_RATING_VIEW = "open_rating_view";

    public static final String SUPPORT_SHOW = "support_show";
    public static final String SUPPORT_HOTLINE = "support_hotline";
    public static final String SUPPORT_TICKET = "support_ticket";
    public static final String SUPPORT_CHAT = "support_chat";

    public static final String BROWSER_SDK_OPEN = "browser_sdk_open";
    public static final String BROWSER_SDK_GOFOWARD = "browser_sdk_gofoward";
    public static final String BROWSER_SDK_GOBACK = "browser_sdk_goback";
    public static final String BROWSER_SDK_REFRESH = "browser_sdk_refresh";
    public static final String BROWSER_SDK_CLOSE = "browser_sdk_close";
    public static final String BROWSER_SDK_CLICK_BROWSER_DEFAULT = "browser_sdk_click_browser_default";

    public static final String NEWS_SHOW = "news_show";

    /**
     * Provides show and click constants for the button itself and for its support entry.
     */
    public static final String SDK_BUTTON_SHOW = "sdk_button_show";
    public static final String SDK_BUTTON_CLICK = "sdk_button_click";
    public static final String SDK_BUTTON_SUPPORT_SHOW = "sdk_button_support_show";
    public static final String SDK_BUTTON_SUPPORT_CLICK = "sdk_button_support_click";

    /**
     * The account link constants include one per link method (Facebook, Google, email) plus
     * showview and success.
     */
    public static final String ACCOUNT_VERIFY_START = "account_verify_start";
    public static final String ACCOUNT_VERIFY_SHOWVIEW = "account_verify_showview";
    public static final String ACCOUNT_VERIFY_SUCCESS = "account_verify_success";
    public static final String PHONE_VERIFY_SHOWVIEW = "phone_verify_showview";
    public static final String PHONE_VERIFY_SUCCESS = "phone_verify_success";
    public static final String ACCOUNT_LINK_SHOWVIEW = "account_link_showview";
    public static final String ACCOUNT_LINK_FACEBOOK = "account_link_facebook";
    public static final String ACCOUNT_LINK_GOOGLE = "account_link_google";
    public static final String ACCOUNT_LINK_EMAIL = "account_link_email";
    public static final String ACCOUNT_LINK_SUCCESS = "account_link_success";

    public static final String INBOX_SHOW = "inbox_show";
    public static final String INBOX_READ = "inbox_read";

    /**
     * PACKAGE_CLICK is separate from CLICK_RECHARGE_PACKAGE, and the two values differ.
     */
    public static final String PACKAGE_CLICK = "package_click";
    public static final String EVENT_SHOW = "event_show";
}
