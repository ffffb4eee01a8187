/*
 * Holds one SDK object per process, which the game drives. init ties the encrypted preferences,
 * networking, tracking, Play review and the billing helper to the given Activity, then registers
 * the object on the EventBus. Payment calls go to IAPMakeHelper, which answers through the
 * OnMakePaymentListener methods here; these show or close the loading view. Screens post tagged
 * events, and the private subscribers turn them into calls on the game's callback or into new
 * screens. The other methods use fields that init sets, so init has to run first.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.IAPMakeHelper;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.listener.InAppRatingCallback;
import com.selrifen.v5.listener.OnMakePaymentListener;
import com.selrifen.v5.listener.SelriFenCallback;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The SDK as the game holds it. The game calls init with its Activity and callback once, then
 * opens screens through ScreenUtil and pays through makePaymentWithProductId.
 */
public class SelriFen implements OnMakePaymentListener {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SelriFen defaultInstance;

    /**
     * Receives login success and logout; the subscribers check it for null before calling it.
     */
    public SelriFenCallback sdkCallback;
    public int forceUpdateInfoQuickLogin;
    /**
     * Maps event names to Adjust event tokens; Tracking sends only the mapped events to Adjust.
     */
    public static JSONObject adjustConfigObj;

    private Activity activity;
    private EncryptedPreferences encryptedPreferences;
    private IAPMakeHelper iapMakeHelper;
    private ReviewManager reviewManager;

    /**
     * The second null check, inside the lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static SelriFen getInstance() {
        if (defaultInstance == null) {
            synchronized (SelriFen.class) {
                if (defaultInstance == null) {
                    defaultInstance = new SelriFen();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Calling it again rebinds everything to the new Activity and callback and builds a new
     * billing helper.
     */
    public void init(Activity activity, SelriFenCallback callback) {
        this.activity = activity;
        this.sdkCallback = callback;
        encryptedPreferences = new EncryptedPreferences.Builder(activity).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        NetworkOperator.getInstance().init(activity);
        Tracking.getInstance().init(activity);
        reviewManager = ReviewManagerFactory.create(activity);

        iapMakeHelper = new IAPMakeHelper();
        iapMakeHelper.init(activity);
        iapMakeHelper.initBillingClient();
        iapMakeHelper.setOnMakePaymentListener(this);
        // Purchases still owned from an earlier run are consumed and confirmed now.
        iapMakeHelper.queryPurchasesAsync();

        // Unregistering before registering keeps a repeated init from adding this object to the
        // bus a second time.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    /**
     * The payment code refuses to pay until the game has set its role and server here.
     */
    public void setRole(String roleId, String roleName, String serverId, String serverName) {
        encryptedPreferences.edit()
                .putString("roleId", roleId)
                .putString("roleName", roleName)
                .putString("serverId", serverId)
                .putString("serverName", serverName)
                .apply();
    }

    /**
     * Both payment entry points only delegate; the helper runs the billing flow and answers
     * through the three listener methods below.
     */
    public void makePaymentWithProductId(String productId) {
        iapMakeHelper.makePayment(productId);
    }

    public void makePaymentWithConfig(String packageId) {
        iapMakeHelper.makePaymentWithConfig(packageId);
    }

    /**
     * Play tells nothing of whether the player rated, so the callback runs once the review flow
     * has finished.
     */
    public void showInAppReview(final InAppRatingCallback callback) {
        // When requesting the flow fails, the callback never runs. When it succeeds, the callback
        // waits for the launched flow to finish, whatever its outcome.
        reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                ReviewInfo reviewInfo = request.getResult();
                reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(flow -> callback.onRatingSuccess());
            }
        });
    }

    @Override
    public void onPaymentConfirm() {
        // The loading view stays up until onPaymentCompleted or onPaymentFailed posts
        // CloseLoadingFragment.
        ScreenUtil.showLoadingView(activity);
    }

    @Override
    public void onPaymentCompleted() {
        EventBus.getDefault().post(true, "CloseLoadingFragment");
        // Only a completed payment also sends the local broadcast cl_pmv_ac; a failure just closes
        // the loading view.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("cl_pmv_ac"));
    }

    @Override
    public void onPaymentFailed() {
        EventBus.getDefault().post(true, "CloseLoadingFragment");
    }

    /**
     * The EventBus finds these private handlers by their tag, so each tag must match the string
     * the screen posts with.
     */
    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult result) {
        if (sdkCallback != null) {
            sdkCallback.onLoginSuccess(result);
        }
    }

    @Subscriber(tag = "EventLogout")
    private void onEventLogout(boolean isLogout) {
        // The result of the server logout is ignored: the local session is marked logged out and
        // the game is told at once, whether or not the request succeeds.
        NetworkOperator.getInstance().init(activity).logout(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        encryptedPreferences.edit().putBoolean("isLogin", false).apply();
        if (sdkCallback != null) {
            sdkCallback.onLogout();
        }
    }

    @Subscriber(tag = "ShowModuleFromPopup")
    private void onShowModuleFromPopup(String mode) {
        // The helper is initialised with this Activity before ScreenUtil uses it to open the
        // module named by mode.
        ScreenUtil.showModuleView(activity, mode, GamotaPreferencesHelper.getInstance().init(activity));
    }

    @Subscriber(tag = "StartLinkAccount")
    private void onStartLinkAccount(boolean start) {
        ScreenUtil.showAccountLinkDialog(activity, false);
    }

    @Subscriber(tag = "StartSwitchAccount")
    private void onStartSwitchAccount(boolean start) {
        // The boolean payloads of this event and the link-account event are not read; the event
        // alone opens the screen.
        ScreenUtil.showLoginView(activity);
    }
}
