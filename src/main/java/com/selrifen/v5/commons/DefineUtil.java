package com.selrifen.v5.commons;

/**
 * Turns a module name (as popups send it in openType) into the tabs of the user screen: tab 0
 * user info, 1 inbox, 2 news/events, 3 invite code, 4 support; and, in the news tab, 0 news and
 * 1 events.
 */
public class DefineUtil {
    /**
     * A module whose tab the settings hide, and an unknown name, open the user info tab.
     */
    public static int positionModule(String mode, GamotaPreferencesHelper preferenceHelper) {
        switch (mode) {
            case "inbox":
                return preferenceHelper.getFloatButtonInboxStatus() ? 1 : 0;
            case "infomation":
            case "news":
            case "event":
                return preferenceHelper.getFloatButtonNewsStatus() || preferenceHelper.getFloatButtonEventStatus() ? 2 : 0;
            case "invite_code":
                return preferenceHelper.getFloatButtonInviteCodeStatus() ? 3 : 0;
            case "support":
                return preferenceHelper.getFloatButtonSupportStatus() ? 4 : 0;
            default:
                return 0;
        }
    }

    public static int positionTabInfomation(String mode) {
        return mode.equals("event") ? 1 : 0;
    }
}
