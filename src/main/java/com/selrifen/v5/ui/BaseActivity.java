/*
 * Hosts one SDK screen per launch: onCreate reads the "fragment" intent extra, initLayout sizes
 * and centers the window for that key, and showFragment maps the same key to a screen factory
 * whose fragment replaceFragment puts into com_gamota_container. Most openers take their arguments
 * straight from intent extras, and the popup openers also keep the raw popup JSON in dataAlert.
 * onBackPressed reads that JSON, or the tab index from the intent or the "UserCurrentTab" event,
 * to decide whether back closes the activity. Facebook shares and the payment-close broadcast also
 * finish the activity and report outcomes through SelriFen's sdkCallback.
 */
package com.selrifen.v5.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceiptHelper;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.screen.AccountLinkScreen;
import com.selrifen.v5.ui.screen.AccountVerifyScreen;
import com.selrifen.v5.ui.screen.BrowserScreen;
import com.selrifen.v5.ui.screen.ChoosePaymentScreen;
import com.selrifen.v5.ui.screen.LoadingScreen;
import com.selrifen.v5.ui.screen.LoginScreen;
import com.selrifen.v5.ui.screen.PhoneVerifyScreen;
import com.selrifen.v5.ui.screen.PopupFullScreenScreen;
import com.selrifen.v5.ui.screen.PopupImageScreen;
import com.selrifen.v5.ui.screen.PopupScreen;
import com.selrifen.v5.ui.screen.PopupSlideScreen;
import com.selrifen.v5.ui.screen.PopupWebviewScreen;
import com.selrifen.v5.ui.screen.RegisterScreen;
import com.selrifen.v5.ui.screen.UserForceUpdateScreen;
import com.selrifen.v5.ui.screen.UserGooglePaymentScreen;
import com.selrifen.v5.ui.screen.UserScreen;
import com.selrifen.v5.ui.screen.UserSupportScreen;
import com.selrifen.v5.ui.screen.dialog.DialogScreen;
import com.selrifen.v5.ui.screen.dialog.StorageDialogScreen;
import com.selrifen.v5.ui.screen.dialog.SwitchAccountDialogScreen;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final activity whose fields are all filled in onCreate, so preferenceHelper, callbackManager and
 * encryptedPreferences are null until onCreate has run.
 */
public final class BaseActivity extends AppCompatActivity {
    /**
     * Single container that every screen fragment replaces; initLayout and the share openers also
     * change its background and margins.
     */
    private FrameLayout com_gamota_container;
    /**
     * Screen key from the "fragment" intent extra, read before initLayout and again in
     * showFragment, then checked by onBackPressed; null when the extra is absent.
     */
    private String fragment;
    /**
     * Starts at -1, meaning no tab recorded yet; set from the intent by openScreenAbout (default
     * 0) or by the "UserCurrentTab" event, and on UserAbout back only finishes when it is 0, 1 or
     * 5.
     */
    private int tabHostCurentItem = -1;
    /**
     * Initial tab index handed to UserScreen; defaults to 0 when the extra is missing.
     */
    private int tabLayoutCurrentItem = 0;
    private GamotaPreferencesHelper preferenceHelper;
    /**
     * Display size in pixels, captured once by getScreenSize before initLayout, which uses it as
     * the full-screen size and as the upper bound for popup sizes.
     */
    private int screenW, screenH;
    private String TAG = "BaseActivity";

    private Context context;
    /**
     * Created only when the UserPayment screen opens; onDestroy unregisters it only when it is
     * non-null.
     */
    private ClosePaymentViewReceiver closePaymentViewReceiver;
    /**
     * Raw popup JSON kept by the popup openers so that forceAlert and forceCheckUpdate can parse
     * it on back press; stays null for other screens, which makes both methods do nothing.
     */
    private String dataAlert;
    private EncryptedPreferences encryptedPreferences;
    /**
     * Shared by both share dialogs; onActivityResult forwards results here so the registered share
     * callbacks fire.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private NetworkOperator networkOperator;
    LogReceiptHelper db;

    /* ********************************************************************
     * Declare Life circle function
     * *******************************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLayout, since findViewById needs the container view to
        // exist.
        setContentView(R.layout.com_gamota_activity_main);

        // Set first because setLanguage, setMarginRightLayout and the share callbacks all read
        // this field.
        context = this;
        networkOperator = NetworkOperator.getInstance().init(context);
        db = new LogReceiptHelper(context);

        // Registration is what lets the @Subscriber method onUserCurrentTab receive
        // "UserCurrentTab" posts.
        EventBus.getDefault().register(this);
        // Popups can be smaller than the screen, so a touch outside the window must not close the
        // activity.
        setFinishOnTouchOutside(false);
        // Must run before initLayout, which compares popup sizes against screenW and screenH.
        getScreenSize();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(this);
        setLanguage(Util.getDeviceLanguage());
        // Read here, before initLayout, because the window size depends on the key.
        fragment = getIntent().getStringExtra("fragment");
        initLayout();

        //create encrypted preferences
        encryptedPreferences = new EncryptedPreferences.Builder(this).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();

        //create session callback facebook
        FacebookSdk.sdkInitialize(this);
        // Created before showFragment so the share openers can register callbacks against it;
        // onActivityResult assumes it is non-null.
        callbackManager = CallbackManager.Factory.create();

        // Runs last, once the layout, preferences and callback manager all exist for the screens
        // and share flows to use.
        showFragment();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the slide animation applies to this closing
        // transition.
        this.overridePendingTransition(R.anim.com_gamota_slide_from_right, R.anim.com_gamota_slide_to_left);
    }

    /* ********************************************************************
     * Event bus function
     * *******************************************************************
     */

    @Subscriber(tag = "UserCurrentTab")
    private void onUserCurrentTab(int item) {
        // Tracks the tab the user screen reports, so onBackPressed can decide whether back on
        // UserAbout closes the activity.
        tabHostCurentItem = item;
    }

    /* ********************************************************************
     * Custom init view
     * *******************************************************************
     */

    private void initLayout() {
        com_gamota_container = findViewById(R.id.com_gamota_container);
        // A value of 0 dp clears any right margin the container got from the layout XML.
        setMarginRightLayout(0);

        // The window attributes are edited in place for the matching key and applied once at the
        // end; keys not listed keep the window's current size but are still centered.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        if (fragment != null) {
            if (fragment.equals("FullscreenWebViewAlert") || fragment.equals("AlertImage") || fragment.equals("PopupSlide")) {
                com_gamota_container.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                // Popup keys get a dimmed backdrop: alpha 128 on the 0–255 scale is about half
                // opacity.
                com_gamota_container.getBackground().setAlpha(128);

                try {
                    String jsonData = this.getIntent().getStringExtra("jsonStringData");
                    if (!TextUtils.isEmpty(jsonData)) {
                        JSONObject data = new JSONObject(jsonData);
                        // A size is applied only when the payload has image, fullscreen or slide
                        // plus popupSize; otherwise the window keeps its size. popupSize is itself
                        // a JSON string nested in a string field, hence the second parse.
                        if ((data.has("image") || data.has("fullscreen") || data.has("slide")) && data.has("popupSize")) {
                            String popupSizeString = data.getString("popupSize");
                            JSONObject popupSize = new JSONObject(popupSizeString);
                            int w = popupSize.getInt("width");
                            int h = popupSize.getInt("height");
                            // Example: on a 1080x1920 screen, popupSize {width:900,height:1200} is
                            // used as given, while a width of 1200 or a height of 0 falls back to
                            // the full 1080x1920.
                            if (w > 0 && h > 0 && w <= screenW && h <= screenH) {
                                params.width = w;
                                params.height = h;
                            } else {
                                params.width = screenW;
                                params.height = screenH;
                            }
                        }

                    } else {
                        // An empty or missing payload means the popup fills the screen.
                        params.width = screenW;
                        params.height = screenH;
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing width or height skips the sizing; any params
                    // already set remain, and the window is still centered below.
                    e.printStackTrace();
                }


            } else if (fragment.equals("LoadingFragment")) {
                params.height = Util.convertDPToPixels(this, 200);
                params.width = Util.convertDPToPixels(this, 200);
                // The cast assumes the container's parent in the layout is a RelativeLayout; the
                // loading box is fixed at 200x200 dp with 30 dp side and 20 dp top and bottom
                // margins.
                RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) com_gamota_container.getLayoutParams();
                childParams.setMargins(Util.convertDPToPixels(this, 30), Util.convertDPToPixels(this, 20), Util.convertDPToPixels(this, 30), Util.convertDPToPixels(this, 20));
                com_gamota_container.setLayoutParams(childParams);
            } else if (fragment.equals("BrowserFragment") || fragment.equals("RegisterFragment") || fragment.equals("LoginFragment") || fragment.equals("PhoneVerifyFragment") || fragment.equals("UserAbout")) {
                // These screens take the whole display.
                params.height = screenH;
                params.width = screenW;
            }
        }
        // Centered gravity is applied for every key, including ones with no size rule.
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
    }

    private void setMarginRightLayout(int i) {
        // The cast requires the container to have margin-capable layout params; setting them again
        // makes the change take effect.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) com_gamota_container.getLayoutParams();
        params.setMargins(0, 0, Util.convertDPToPixels(context, i), 0);
        com_gamota_container.setLayoutParams(params);
    }

    private void showFragment() {
        // Reads the extra again and overwrites the field with the same value.
        fragment = getIntent().getStringExtra("fragment");

        // The switch on a String matches keys exactly and by case; an unknown key opens nothing
        // and leaves an empty container. "NoFragment" and "ShareLinkFacebook" add no fragment and
        // start a Facebook share instead.
        switch (fragment) {
            case "LoginFragment":
                openScreenLogin();
                break;

            case "BrowserFragment":
                browserFragment();
                break;

            case "ChoosePayment":
                choosePaymentFragment();
                break;

            case "LoadingFragment":
                loadingFragment();
                break;

            case "AlertDialogFragment":
                alertDialogFragment();
                break;

            case "StorageDialogFragment":
                storageDialogFragment();
                break;

            case "SwitchAccountDialogFragment":
                switchDialogFragment();
                break;
            case "AccountVerifDialogFragment":
                accountVerifyDialogFragment();
                break;
            case "AccountLinkDialogFragment":
                accountLinkDialogFragment();
                break;

            case "WebViewAlert":
                openScreenAlertWebview();
                break;
            case "FullscreenWebViewAlert":
                openScreenAlertFullScreen();
                break;
            case "AlertImage":
                openScreenAlertImage();
                break;

            case "Alert":
                openScreenAlertNative();
                break;

            case "PhoneVerifyFragment":
                openScreenPhoneVerify();
                break;

            case "UserAbout":
                openScreenAbout();
                break;

            case "UserPayment":
                openPaymentView();
                break;

            case "SupportPayment":
                supportFragment();
                break;

            case "RegisterFragment":
                openScreenRegister();
                break;
            case "NoFragment":
                openScreenShare();
                break;
            case "ShareLinkFacebook":
                openScreenShareLinkFacebook();
                break;
            case "UserInfo":
                openScreenUserInfo();
                break;
            case "PopupSlide":
                openScreenPopupSlide();
                break;
            default:
                break;
        }
    }

    private void openScreenLogin() {
        replaceFragment(LoginScreen.newInstance());
    }

    private void openScreenRegister() {
        replaceFragment(RegisterScreen.newInstance());
    }

    private void openScreenPhoneVerify() {
        replaceFragment(PhoneVerifyScreen.NewInstance());
    }

    private void setLanguage(String language) {
        Util.setLanguage(context, language);
    }

    private void openScreenAbout() {
        // Stored in the fields so onBackPressed sees the starting tab; both extras default to 0
        // when absent.
        tabHostCurentItem = getIntent().getIntExtra("tabHostCurentItem", 0);
        tabLayoutCurrentItem = getIntent().getIntExtra("tabLayoutCurrentItem", 0);
        // This screen reads the "packageID" extra, while choosePaymentFragment reads "packageId";
        // callers must use the exact spelling each one expects.
        String packageId = getIntent().getStringExtra("packageID");
        replaceFragment(UserScreen.NewInstance(tabHostCurentItem, packageId, tabLayoutCurrentItem));
    }

    private void openPaymentView() {
        // Registered through LocalBroadcastManager, so only broadcasts sent through the same local
        // manager in this process reach it; onDestroy unregisters it.
        closePaymentViewReceiver = new ClosePaymentViewReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cl_pmv_ac");
        LocalBroadcastManager.getInstance(this).registerReceiver(closePaymentViewReceiver, filter);

        String packageId = getIntent().getStringExtra("packageID");
        replaceFragment(UserGooglePaymentScreen.NewInstance(packageId));
    }


    private void openScreenShare() {
        // No fragment is added for a share, so the container is made transparent and the share
        // dialog shows over an empty activity.
        com_gamota_container.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        String filePath = this.getIntent().getStringExtra("filePath");
        // The share starts only when Util.totalRam reports more than 1000; otherwise an error
        // toast is shown and the activity stays open with nothing in it.
        if (Util.totalRam(this) > 1000) {
            doShareFacebook(filePath);
        } else {
            ErrorNotifier.showErrorToast(this, "Device bạn đang thiếu RAM!");
        }
    }

    private void openScreenShareLinkFacebook() {
        com_gamota_container.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        String urlLink = this.getIntent().getStringExtra("url");
        // Same memory gate as the photo share, applied to the link share.
        if (Util.totalRam(this) > 1000) {
            doShareLinkFacebook(urlLink);
        } else {
            ErrorNotifier.showErrorToast(this, "Device bạn đang thiếu RAM!");
        }
    }

    private void openScreenUserInfo() {
        boolean isForceUpdate = getIntent().getBooleanExtra("isForceUpdate", false);
        replaceFragment(UserForceUpdateScreen.NewInstance(isForceUpdate));
    }

    private void openScreenPopupSlide() {
        // Kept in dataAlert so that a later back press can read this popup's button rules through
        // forceAlert.
        dataAlert = getIntent().getStringExtra("jsonStringData");
        String actionType = getIntent().getStringExtra("actionType");
        replaceFragment(PopupSlideScreen.newInstance(dataAlert, actionType));
    }

    private void openScreenAlertImage() {
        dataAlert = getIntent().getStringExtra("jsonStringData");
        String actionType = getIntent().getStringExtra("actionType");
        replaceFragment(PopupImageScreen.NewInstance(dataAlert, actionType));
    }

    private void openScreenAlertNative() {
        dataAlert = getIntent().getStringExtra("jsonStringData");
        String actionType = getIntent().getStringExtra("actionType");
        replaceFragment(PopupScreen.NewInstance(dataAlert, actionType));
    }

    private void openScreenAlertWebview() {
        dataAlert = getIntent().getStringExtra("jsonStringData");
        String actionType = getIntent().getStringExtra("actionType");
        replaceFragment(PopupWebviewScreen.NewInstance(dataAlert, actionType));
    }

    private void openScreenAlertFullScreen() {
        dataAlert = getIntent().getStringExtra("jsonStringData");
        // Only the full-screen popup receives the htmlData extra, besides the JSON and actionType
        // that the other popups get.
        String htmlData = getIntent().getStringExtra("htmlData");
        String actionType = getIntent().getStringExtra("actionType");
        replaceFragment(PopupFullScreenScreen.NewInstance(dataAlert, actionType, htmlData));
    }

    private void browserFragment() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // Defaults to false when the caller does not pass canClose.
        boolean canClose = getIntent().getBooleanExtra("canClose", false);
        replaceFragment(BrowserScreen.NewInstance(url, title, canClose));
    }

    private void choosePaymentFragment() {
        String packageId = getIntent().getStringExtra("packageId");
        String packageInfo = getIntent().getStringExtra("packageInfo");
        replaceFragment(ChoosePaymentScreen.NewInstance(packageId, packageInfo));
    }

    private void supportFragment() {
        replaceFragment(new UserSupportScreen());
    }

    private void loadingFragment() {
        replaceFragment(new LoadingScreen());
    }

    private void alertDialogFragment() {
        // getStringExtra gives null for a missing title or message, and that null is passed on to
        // the dialog screen.
        String t = getIntent().getStringExtra("title");
        String m = getIntent().getStringExtra("message");
        replaceFragment(DialogScreen.NewInstance(t, m));
    }

    private void storageDialogFragment() {
        String t = getIntent().getStringExtra("title");
        String m = getIntent().getStringExtra("message");
        replaceFragment(StorageDialogScreen.NewInstance(t, m));
    }


    private void switchDialogFragment() {
        String t = getIntent().getStringExtra("title");
        String m = getIntent().getStringExtra("message");
        replaceFragment(SwitchAccountDialogScreen.NewInstance(t, m));
    }

    private void accountVerifyDialogFragment() {
        // Both account screens read the same "isForceVerifyAccount" extra, which defaults to
        // false.
        boolean isForceVerify = getIntent().getBooleanExtra("isForceVerifyAccount", false);
        replaceFragment(AccountVerifyScreen.NewInstance(isForceVerify));
    }

    private void accountLinkDialogFragment() {
        boolean isForceVerify = getIntent().getBooleanExtra("isForceVerifyAccount", false);
        replaceFragment(AccountLinkScreen.NewInstance(isForceVerify));
    }

    /* ********************************************************************
     * Custom real function screen
     * *******************************************************************
     */

    private void replaceFragment(Fragment fragment) {
        // replace removes whatever fragment is in the container and adds the new one; commit only
        // queues the transaction, so the screen attaches after this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.com_gamota_container, fragment).commit();
    }

    private void getScreenSize() {
        // The display metrics follow the current orientation, so the sizes fit the orientation at
        // the time of onCreate.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenW = displayMetrics.widthPixels;
        screenH = displayMetrics.heightPixels;
    }

    /* ********************************************************************
     * Override function
     * *******************************************************************
     */

    //force alert
    private void forceAlert() {
        // Decides whether back closes a popup by reading its button config from dataAlert; only
        // one section is examined, checked in the order native, image, webview. Each section and
        // its button are JSON strings nested in string fields, so each level is parsed again.
        if (!TextUtils.isEmpty(dataAlert)) {
            try {
                JSONObject data = new JSONObject(dataAlert);
                if (data.has("native")) {
                    String alert = data.getString("native");
                    if (alert != null) {
                        JSONObject native_data = new JSONObject(alert);
                        // getString throws JSONException when "button" is missing; the catch below
                        // then leaves the activity open.
                        String button = native_data.getString("button");
                        if (!TextUtils.isEmpty(button)) {
                            JSONObject data_button = new JSONObject(button);
                            if (data_button.has("ok") && data_button.has("cancel")) {
                                int ok = data_button.getInt("ok");
                                int cancel = data_button.getInt("cancel");
                                // For native, when both keys are present the popup stays open only
                                // if ok and cancel are both 0; for example ok 1, cancel 0
                                // finishes. If either key is missing it also finishes.
                                if (ok == 0 && cancel == 0) {
                                } else {
                                    finish();
                                }

                            } else {
                                finish();
                            }
                        }
                    }

                } else if (data.has("image")) {
                    String image = data.getString("image");
                    if (image != null) {
                        JSONObject image_data = new JSONObject(image);
                        String button = image_data.getString("button");
                        if (!TextUtils.isEmpty(button)) {
                            JSONObject data_button = new JSONObject(button);
                            if (data_button.has("cancel")) {
                                int cancel = data_button.getInt("cancel");
                                // For image, a cancel of 0 keeps the popup open; any other value,
                                // or no cancel key at all, finishes.
                                if (cancel == 0) {
                                } else {
                                    finish();
                                }

                            } else {
                                finish();
                            }
                        }
                    }
                } else if (data.has("webview")) {
                    String webview = data.getString("webview");
                    if (!TextUtils.isEmpty(webview)) {
                        JSONObject webview_data = new JSONObject(webview);
                        if (webview_data.has("button")) {
                            String button = webview_data.getString("button");
                            if (!TextUtils.isEmpty(button)) {
                                JSONObject data_button = new JSONObject(button);
                                if (data_button.has("cancel")) {
                                    int cancel = data_button.getInt("cancel");
                                    // For webview the default is the reverse: only a cancel of
                                    // exactly 1 finishes, and missing keys or other values keep
                                    // the popup open.
                                    if (cancel == 1) {
                                        finish();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Any parse error leaves the activity open.
                e.printStackTrace();
            }
        }
    }

    //force check update
    private void forceCheckUpdate() {
        // For the update alert only the native section matters: a cancel key in its button
        // finishes, whatever its value; an empty dataAlert or a payload without native never
        // closes.
        if (!TextUtils.isEmpty(dataAlert)) {
            try {
                JSONObject data = new JSONObject(dataAlert);
                if (data.has("native")) {
                    String alert = data.getString("native");
                    if (alert != null) {
                        JSONObject native_data = new JSONObject(alert);
                        String button = native_data.getString("button");
                        if (!TextUtils.isEmpty(button)) {
                            JSONObject data_button = new JSONObject(button);
                            if (data_button.has("cancel")) {
                                finish();
                            }
                        }
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // A back press with no fragment key does nothing.
        if (fragment != null) {
            if (fragment.equals("Entry")) {
                // The "Entry" key has no case in showFragment; after this event is posted it also
                // reaches the final else and finishes.
                EventBus.getDefault().post(true, "CloseEntryFragment");
            }

            if (fragment.equals("Alert")) {
                String actionType = getIntent().getStringExtra("actionType");
                // Alert screens need an actionType extra for this comparison; "check-update"
                // routes to forceCheckUpdate and any other value to forceAlert.
                if (actionType.equals("check-update")) {
                    forceCheckUpdate();
                } else {
                    forceAlert();
                }

            } else if (fragment.equals("UserAbout")) {
                // Tabs 0, 1 and 5 close on back; on other tabs the activity stays open, and that
                // tab value may have come from onUserCurrentTab.
                if ((tabHostCurentItem == 0) || (tabHostCurentItem == 1) || (tabHostCurentItem == 5)) {
                    finish();
                }
            } else if (fragment.equals("WebViewAlert") || fragment.equals("AlertImage")) {
                forceAlert();
            } else if (fragment.equals("LoadingFragment") || fragment.equals("AccountVerifDialogFragment") || fragment.equals("AccountLinkDialogFragment")) {
                // back press is ignored on these screens
            } else if (fragment.equals("LoginFragment")) {
                // Posted before the preference check, so listeners receive it even when the login
                // view stays open; it closes only when getCloseLoginView returns "on".
                EventBus.getDefault().post("", "CloseLoginViewSuccess");
                if (preferenceHelper.getCloseLoginView().equals("on")) {
                    finish();
                }

            } else {
                // All remaining keys, including the share, payment and dialog screens, close on
                // back.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that the Facebook share dialogs' registered callbacks receive their
        // results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /* ********************************************************************
     * Share
     * *******************************************************************
     */

    private Bitmap getBitmap(String path) {
        // BitmapFactory.decodeFile returns null when the path can't be decoded as an image.
        return BitmapFactory.decodeFile(new File(path).getAbsolutePath());
    }

    private void doShareFacebook(String urlLink) {
        // A new dialog tied to this activity is made for each share; its callbacks finish the
        // activity.
        shareDialog = new ShareDialog(this);
        Bitmap bitmap = getBitmap(urlLink);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        // On success and on error the result goes to SelriFen's sdkCallback only when the
        // encrypted "isLogin" flag is true and a callback is set; every branch then finishes, and
        // cancel finishes without reporting.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {

                boolean isLogin = encryptedPreferences.getBoolean("isLogin", false);
                if (isLogin) {
                    // The login result is rebuilt from the encrypted preferences so the host gets
                    // the current user with the share outcome.
                    GMOUserLoginResult userLoginResult = Util.createLoginResult(context, encryptedPreferences);
                    if (SelriFen.getInstance().sdkCallback != null) {
                        Log.e("GMO_FACEBOOK_CALLBACK", "done");
                        SelriFen.getInstance().sdkCallback.onShareFacebookSuccess(userLoginResult);
                    }
                }
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("GMO_FACEBOOK_CALLBACK", "error");

                boolean isLogin = encryptedPreferences.getBoolean("isLogin", false);
                if (isLogin) {
                    GMOUserLoginResult userLoginResult = Util.createLoginResult(context, encryptedPreferences);
                    if (SelriFen.getInstance().sdkCallback != null) {
                        SelriFen.getInstance().sdkCallback.onShareFacebookFail(userLoginResult);
                    }
                }

                finish();
            }
        });

        // The dialog appears only when canShow returns true; otherwise no callback fires and the
        // activity stays open with nothing in it.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }
    }

    private void doShareLinkFacebook(String urlLink) {
        shareDialog = new ShareDialog(this);
        // Same reporting rules as the photo share: report only when logged in with a callback set,
        // then finish in every branch.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                boolean isLogin = encryptedPreferences.getBoolean("isLogin", false);
                if (isLogin) {
                    GMOUserLoginResult userLoginResult = Util.createLoginResult(context, encryptedPreferences);
                    if (SelriFen.getInstance().sdkCallback != null) {
                        Log.e("GMO_FACEBOOK_CALLBACK", "done");
                        SelriFen.getInstance().sdkCallback.onShareFacebookSuccess(userLoginResult);
                    }
                }

                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("GMO_FACEBOOK_CALLBACK", "error");

                boolean isLogin = encryptedPreferences.getBoolean("isLogin", false);
                if (isLogin) {
                    GMOUserLoginResult userLoginResult = Util.createLoginResult(context, encryptedPreferences);
                    if (SelriFen.getInstance().sdkCallback != null) {
                        SelriFen.getInstance().sdkCallback.onShareFacebookFail(userLoginResult);
                    }
                }

                finish();
            }
        });

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The link is parsed with Uri.parse and the content is built only once the dialog is
            // known to be showable.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(urlLink))
                    .build();

            shareDialog.show(content);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the payment screen creates the receiver, so other screens skip this; any exception
        // from unregistering is ignored so teardown goes on.
        if (closePaymentViewReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(closePaymentViewReceiver);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * An inner class, so it can reach the outer activity's finish and closes this activity when
     * the payment view should close.
     */
    private class ClosePaymentViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, even though the filter already limits which action
            // reaches this receiver.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("cl_pmv_ac")) {
                    // The host is notified before the activity closes, and only when a callback is
                    // set.
                    if (SelriFen.getInstance().sdkCallback != null) {
                        SelriFen.getInstance().sdkCallback.onClosePaymentView();
                    }

                    // finish runs only if the activity is not already finishing.
                    if (BaseActivity.this != null && !BaseActivity.this.isFinishing())
                        finish();
                }
            }
        }
    }

}
