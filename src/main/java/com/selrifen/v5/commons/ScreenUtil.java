package com.selrifen.v5.commons;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseActivity;

/**
 * Every screen opens BaseActivity. The "fragment" extra chooses what it shows. The other extras
 * are read by that screen, so key names, including spellings like "tabHostCurentItem", must match
 * the reader exactly.
 */
public class ScreenUtil {
    /**
     * Opens the user screen with a slide-in animation. tabHostItem and tabLayoutItem pick the
     * tabs, and packageID is sent empty.
     */
    public static void showUserView(Context context, int tabHostItem, int tabLayoutItem) {
        //Enter and exit animation
        Bundle LeftToRightAnim = ActivityOptions.makeCustomAnimation(context, R.anim.com_gamota_slide_from_left, R.anim.com_gamota_slide_to_right).toBundle();

        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "UserAbout");
        loadingView.putExtra("tabHostCurentItem", tabHostItem);
        loadingView.putExtra("tabLayoutCurrentItem", tabLayoutItem);
        loadingView.putExtra("packageID", "");
        context.startActivity(loadingView, LeftToRightAnim);
    }

    /**
     * Uses the same slide animation as showUserView.
     */
    public static void showPaymentView(Context context, String packageID) {
        // Enter and exit animation
        Bundle LeftToRightAnim = ActivityOptions.makeCustomAnimation(context, R.anim.com_gamota_slide_from_left, R.anim.com_gamota_slide_to_right).toBundle();

        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "UserPayment");
        loadingView.putExtra("packageID", packageID);
        context.startActivity(loadingView, LeftToRightAnim);
    }

    /**
     * No animation is used here. The key is spelled "viewPagerCurentItem".
     */
    public static void showEntryView(Context context, int currentItem) {
        Intent entryView = new Intent(context, BaseActivity.class);
        entryView.putExtra("fragment", "Entry");
        entryView.putExtra("viewPagerCurentItem", currentItem);
        context.startActivity(entryView);
    }

    /**
     * fragmentType names the screen directly, so it must be a value BaseActivity knows.
     */
    public static void showPopupView(Context context, String fragmentType, String responseDataJson, String userResponse) {
        Intent popUpView = new Intent(context, BaseActivity.class);
        popUpView.putExtra("fragment", fragmentType);
        popUpView.putExtra("jsonStringData", responseDataJson);
        popUpView.putExtra("actionType", userResponse);
        context.startActivity(popUpView);
    }

    /**
     * canClose is passed as a boxed Boolean. doShowBrowser is the same call with canClose always
     * true.
     */
    public static void showBrowserView(Context context, String url, String title, Boolean canClose) {
        Intent directPopup = new Intent(context, BaseActivity.class);
        directPopup.putExtra("fragment", "BrowserFragment");
        directPopup.putExtra("url", url);
        directPopup.putExtra("title", title);
        directPopup.putExtra("canClose", canClose);
        context.startActivity(directPopup);
    }

    public static void showLoadingView(Context context) {
        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "LoadingFragment");
        context.startActivity(loadingView);
    }

    public static void alertDialogView(Context context, String title, String message) {
        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "AlertDialogFragment");
        loadingView.putExtra("title", title);
        loadingView.putExtra("message", message);
        context.startActivity(loadingView);
    }

    public static void showLoginView(Context context) {
        Intent loginView = new Intent(context, BaseActivity.class);
        loginView.putExtra("fragment", "LoginFragment");
        context.startActivity(loginView);
    }

    public static void showRegisterView(Context context) {
        Intent registerView = new Intent(context, BaseActivity.class);
        registerView.putExtra("fragment", "RegisterFragment");
        context.startActivity(registerView);
    }

    public static void showForceUpdateUserInfo(Context context, boolean forceUpdate) {
        Intent userInfo = new Intent(context, BaseActivity.class);
        userInfo.putExtra("fragment", "UserInfo");
        userInfo.putExtra("isForceUpdate", forceUpdate);
        context.startActivity(userInfo);
    }

    /**
     * DefineUtil turns mode into the two tab positions for the user screen.
     */
    public static void showModuleView(Context context, String mode, GamotaPreferencesHelper preferenceHelper) {
        int moduleType = DefineUtil.positionModule(mode, preferenceHelper);
        int tabLayoutItem = DefineUtil.positionTabInfomation(mode);

        ScreenUtil.showUserView(context, moduleType, tabLayoutItem);
    }

    public static void showShareLinkFacebook(Context context, String urlToShare) {
        Intent facebookShare = new Intent(context, BaseActivity.class);
        facebookShare.putExtra("fragment", "ShareLinkFacebook");
        facebookShare.putExtra("url", urlToShare);
        context.startActivity(facebookShare);
    }

    /**
     * Uses the "NoFragment" value and passes only the file path.
     */
    public static void showShareScreenFacebook(Context context, String filePath) {
        Intent facebookShare = new Intent(context, BaseActivity.class);
        facebookShare.putExtra("fragment", "NoFragment");
        facebookShare.putExtra("filePath", filePath);
        context.startActivity(facebookShare);
    }

    /**
     * buyId is stored under the key "packageInfo".
     */
    public static void showChoosePaymentScreen(Context context, String packageId, String buyId) {
        Intent shareView = new Intent(context, BaseActivity.class);
        shareView.putExtra("fragment", "ChoosePayment");
        shareView.putExtra("packageId", packageId);
        shareView.putExtra("packageInfo", buyId);
        context.startActivity(shareView);
    }

    public static void doShowBrowser(Context context, String url, String title) {
        Intent directPopup = new Intent(context, BaseActivity.class);
        directPopup.putExtra("fragment", "BrowserFragment");
        directPopup.putExtra("url", url);
        directPopup.putExtra("title", title);
        directPopup.putExtra("canClose", true);
        context.startActivity(directPopup);
    }

    /**
     * This reuses the alert keys: mode goes into "title" and packageID into "message".
     */
    public static void showStorageDialog(Context context, String mode, String packageID) {
        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "StorageDialogFragment");
        loadingView.putExtra("title", mode);
        loadingView.putExtra("message", packageID);
        context.startActivity(loadingView);
    }

    public static void showSwitchAccountDialog(Context context, String title, String message) {
        Log.e("get_info2","showSwitchAccountDialog");

        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "SwitchAccountDialogFragment");
        loadingView.putExtra("title", title);
        loadingView.putExtra("message", message);
        context.startActivity(loadingView);
    }

    /**
     * This and showAccountLinkDialog both use the key "isForceVerifyAccount".
     */
    public static void showAccountVerifyDialog(Context context, boolean isForceVerifyAccount) {
        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "AccountVerifDialogFragment");
        loadingView.putExtra("isForceVerifyAccount", isForceVerifyAccount);
        context.startActivity(loadingView);
    }

    public static void showAccountLinkDialog(Context context, boolean isForceVerify) {
        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "AccountLinkDialogFragment");
        loadingView.putExtra("isForceVerifyAccount", isForceVerify);
        context.startActivity(loadingView);
    }

    public static void showPhoneVerifyView(Context context) {
        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "PhoneVerifyFragment");
        context.startActivity(loadingView);
    }
}
