/*
 * Opens SDK screens by starting the same BaseActivity each time, with a "fragment" extra naming
 * the screen to show and further extras carrying its parameters. The keys and fragment names are
 * plain strings, so they have to match exactly what BaseActivity reads. None of the intents sets
 * FLAG_ACTIVITY_NEW_TASK, so callers pass a context that can start activities directly, such as an
 * Activity. Only showUserView and showPaymentView pass the slide animation options.
 */
package com.selrifen.v5.commons;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseActivity;

public class ScreenUtil {
    /**
     * tabHostItem and tabLayoutItem pick the tabs inside the user screen, and packageID is always
     * sent empty here.
     */
    public static void showUserView(Context context, int tabHostItem, int tabLayoutItem) {
        //Enter and exit animation
        Bundle LeftToRightAnim = ActivityOptions.makeCustomAnimation(context, R.anim.com_gamota_slide_from_left, R.anim.com_gamota_slide_to_right).toBundle();

        Intent userView = new Intent(context, BaseActivity.class);
        userView.putExtra("fragment", "UserAbout");
        userView.putExtra("tabHostCurentItem", tabHostItem);
        userView.putExtra("tabLayoutCurrentItem", tabLayoutItem);
        userView.putExtra("packageID", "");
        context.startActivity(userView, LeftToRightAnim);
    }

    public static void showPaymentView(Context context, String packageID) {
        // Enter and exit animation
        Bundle LeftToRightAnim = ActivityOptions.makeCustomAnimation(context, R.anim.com_gamota_slide_from_left, R.anim.com_gamota_slide_to_right).toBundle();

        Intent paymentView = new Intent(context, BaseActivity.class);
        paymentView.putExtra("fragment", "UserPayment");
        paymentView.putExtra("packageID", packageID);
        context.startActivity(paymentView, LeftToRightAnim);
    }

    /**
     * The key is spelled "viewPagerCurentItem", as is "tabHostCurentItem" above, and the reading
     * side has to use those exact spellings.
     */
    public static void showEntryView(Context context, int currentItem) {
        Intent entryView = new Intent(context, BaseActivity.class);
        entryView.putExtra("fragment", "Entry");
        entryView.putExtra("viewPagerCurentItem", currentItem);
        context.startActivity(entryView);
    }

    /**
     * fragmentType is passed straight through as the fragment name, so the caller chooses which
     * popup screen appears.
     */
    public static void showPopupView(Context context, String fragmentType, String responseDataJson, String userResponse) {
        Intent popUpView = new Intent(context, BaseActivity.class);
        popUpView.putExtra("fragment", fragmentType);
        popUpView.putExtra("jsonStringData", responseDataJson);
        popUpView.putExtra("actionType", userResponse);
        context.startActivity(popUpView);
    }

    /**
     * canClose is a boxed Boolean, so Java picks the Serializable overload of putExtra, and a null
     * value is stored as null.
     */
    public static void showBrowserView(Context context, String url, String title, Boolean canClose) {
        Intent browserView = new Intent(context, BaseActivity.class);
        browserView.putExtra("fragment", "BrowserFragment");
        browserView.putExtra("url", url);
        browserView.putExtra("title", title);
        browserView.putExtra("canClose", canClose);
        context.startActivity(browserView);
    }

    public static void showLoadingView(Context context) {
        Intent loadingView = new Intent(context, BaseActivity.class);
        loadingView.putExtra("fragment", "LoadingFragment");
        context.startActivity(loadingView);
    }

    public static void alertDialogView(Context context, String title, String message) {
        Intent alertView = new Intent(context, BaseActivity.class);
        alertView.putExtra("fragment", "AlertDialogFragment");
        alertView.putExtra("title", title);
        alertView.putExtra("message", message);
        context.startActivity(alertView);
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
     * DefineUtil maps mode to the tab-host index, using the preference helper, and to the
     * tab-layout index; the user screen is then opened with both.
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
     * Uses the fragment name "NoFragment" and carries only the file path.
     */
    public static void showShareScreenFacebook(Context context, String filePath) {
        Intent facebookShare = new Intent(context, BaseActivity.class);
        facebookShare.putExtra("fragment", "NoFragment");
        facebookShare.putExtra("filePath", filePath);
        context.startActivity(facebookShare);
    }

    /**
     * packageId is stored under "packageId", unlike "packageID" in showPaymentView, and buyId goes
     * under "packageInfo".
     */
    public static void showChoosePaymentScreen(Context context, String packageId, String buyId) {
        Intent choosePaymentView = new Intent(context, BaseActivity.class);
        choosePaymentView.putExtra("fragment", "ChoosePayment");
        choosePaymentView.putExtra("packageId", packageId);
        choosePaymentView.putExtra("packageInfo", buyId);
        context.startActivity(choosePaymentView);
    }

    /**
     * Same as showBrowserView but with canClose fixed to true, passed as a primitive so the
     * boolean overload of putExtra is used.
     */
    public static void doShowBrowser(Context context, String url, String title) {
        Intent browserView = new Intent(context, BaseActivity.class);
        browserView.putExtra("fragment", "BrowserFragment");
        browserView.putExtra("url", url);
        browserView.putExtra("title", title);
        browserView.putExtra("canClose", true);
        context.startActivity(browserView);
    }

    /**
     * Reuses the "title" and "message" keys of the alert screen to carry mode and packageID.
     */
    public static void showStorageDialog(Context context, String mode, String packageID) {
        Intent storageDialog = new Intent(context, BaseActivity.class);
        storageDialog.putExtra("fragment", "StorageDialogFragment");
        storageDialog.putExtra("title", mode);
        storageDialog.putExtra("message", packageID);
        context.startActivity(storageDialog);
    }

    public static void showSwitchAccountDialog(Context context, String title, String message) {
        // Logs at error level on every call.
        Log.e("get_info2","showSwitchAccountDialog");

        Intent switchAccountDialog = new Intent(context, BaseActivity.class);
        switchAccountDialog.putExtra("fragment", "SwitchAccountDialogFragment");
        switchAccountDialog.putExtra("title", title);
        switchAccountDialog.putExtra("message", message);
        context.startActivity(switchAccountDialog);
    }

    public static void showAccountVerifyDialog(Context context, boolean isForceVerifyAccount) {
        Intent accountVerifyDialog = new Intent(context, BaseActivity.class);
        accountVerifyDialog.putExtra("fragment", "AccountVerifDialogFragment");
        accountVerifyDialog.putExtra("isForceVerifyAccount", isForceVerifyAccount);
        context.startActivity(accountVerifyDialog);
    }

    /**
     * The link dialog passes its flag under the same key, "isForceVerifyAccount", as the verify
     * dialog above.
     */
    public static void showAccountLinkDialog(Context context, boolean isForceVerify) {
        Intent accountLinkDialog = new Intent(context, BaseActivity.class);
        accountLinkDialog.putExtra("fragment", "AccountLinkDialogFragment");
        accountLinkDialog.putExtra("isForceVerifyAccount", isForceVerify);
        context.startActivity(accountLinkDialog);
    }

    public static void showPhoneVerifyView(Context context) {
        Intent phoneVerifyView = new Intent(context, BaseActivity.class);
        phoneVerifyView.putExtra("fragment", "PhoneVerifyFragment");
        context.startActivity(phoneVerifyView);
    }
}
