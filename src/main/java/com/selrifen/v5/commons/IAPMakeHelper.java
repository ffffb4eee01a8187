/*
 * Runs Google Play in-app purchases for the SDK. It checks the network and the saved role and
 * server values, connects the BillingClient, can fetch a server package config to pick the
 * product, then queries product details and launches the purchase flow. Purchases that arrive as
 * new through purchasesUpdatedListener, or as still owned through queryPurchasesAsync, are
 * consumed and logged locally, to CRM, to a backup endpoint and to the server, and they are sent
 * for verification only after a successful consume. init must run before initBillingClient, and
 * both must run before any payment or query call; receiptInfo, packageID and mSku are shared state
 * that each step overwrites.
 */
package com.selrifen.v5.commons;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.listener.OnMakePaymentListener;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.model.ReceiptInfo;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class IAPMakeHelper {
    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the packages parsed from the payment config; getPaymentConfig replaces it on each
     * successful fetch and buys only the first entry.
     */
    List<PackagesModel> packagesList = new LinkedList<>();
    Activity mContext;
    private EncryptedPreferences encryptedPreferences;
    private GamotaPreferencesHelper preferenceHelper;
    private NetworkOperator networkOperator;
    private OnMakePaymentListener onMakePaymentListener;
    private BillingClient billingClient;
    /**
     * Set by doMakePayment before connecting. In config mode it is passed with the config to
     * JsonUtil.parsePackages, and it is reported back in onPaymentFailed.
     */
    private String packageID;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Rebuilt by every createInfoReceipt call. Its order id is the key that logIAPVerifyFailed and
     * deleteReceiptLocal use to find the local log row, so the most recently built receipt decides
     * which row they touch.
     */
    private ReceiptInfo receiptInfo;
    /**
     * Product id of the most recent purchaseItem call, copied into every receipt built afterwards.
     */
    private String mSku;
    /**
     * Guards both public payment entry points: when isSpam returns true the call is dropped
     * silently.
     */
    private SpamClick spamClick = new SpamClick();
    LogReceiptHelper db;

    /**
     * When non-null, getStatePayment returns this value and the SDK callback is never asked for a
     * payment state.
     */
    private String orderId = null;

    /**
     * Must run before any other method, because it creates the preferences, network operator and
     * local receipt database that the rest of the class reads without null checks.
     */
    public void init(Activity context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // These encrypted preferences are where role, server, user and login values are read
        // throughout the class.
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();

        // Local store of receipts for new purchases, keyed by order id, so a failed verification
        // can be updated and resent later.
        db = new LogReceiptHelper(this.mContext);
    }

    /**
     * Needs mContext, so it must run after init. The listener passed here receives every result of
     * launchBillingFlow; the field is initialised at construction, so it is already non-null when
     * this runs.
     */
    public void initBillingClient() {
        Log.e("pre-reg", "initBillingClient");
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    public void setOnMakePaymentListener(OnMakePaymentListener listener) {
        this.onMakePaymentListener = listener;
    }

    /**
     * Set OrderID
     *
     * @param orderId value returned as the payment state
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Config route: after billing connects, the server payment config is fetched and its first
     * matching package is bought instead of packageID directly.
     */
    public void makePaymentWithConfig(String packageID) {
        if (spamClick.isSpam()) return;
        doMakePayment(packageID, true);
    }

    /**
     * Direct route: after billing connects, packageID is bought as a Play product id.
     */
    public void makePayment(String packageID) {
        if (spamClick.isSpam()) return;
        doMakePayment(packageID, false);

    }

    /**
     * Validate and make payment
     *
     * @param packID package to purchase
     */
    private void doMakePayment(final String packID, boolean isConfig) {
        // An offline device stops here with a dialog, before any tracking, billing connection or
        // state change.
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorDialog(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_network_error));
            return;
        }
        // The click is tracked only after the network check passes, but before the role check.
        Tracking.getInstance().init(mContext).trackEvent("package_click");

        String roleId = encryptedPreferences.getString("roleId", "00000");
        String roleName = encryptedPreferences.getString("roleName", "00000");
        String serverId = encryptedPreferences.getString("serverId", "00000");
        String serverName = encryptedPreferences.getString("serverName", "00000");

        // "00000" is the fallback for a missing key, so if any of the four values was never saved,
        // no purchase starts. For example, a stored roleId "12" with no serverId saved is still
        // rejected.
        if (roleId.equals("00000") || roleName.equals("00000") || serverId.equals("00000") || serverName.equals("00000")) {
            ErrorNotifier.showErrorDialog(mContext, Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp_no_set_role_message));
            return;
        }

        this.packageID = packID;
        // Each call opens a new connection with its own listener, so the requested flag inside
        // startConnection guards one payment attempt only.
        startConnection(isConfig);
    }

    /**
     * Builds the target string sent to the server. For example, userName "abc" and userId "42"
     * give "username:abc|userid:42"; missing values leave the fields empty, as in
     * "username:|userid:".
     */
    private String getTarget() {
        String userName = encryptedPreferences.getString("userName", "");
        String userId = encryptedPreferences.getString("userId", "");

        return "username:" + userName + "|userid:" + userId;
    }

    /**
     * Shows a dialog only; it neither logs the failure nor tells the SDK callback.
     */
    private void showIAPFailed(int code, String source) {
        ScreenUtil.alertDialogView(mContext, "Notice", getBillingErrorMessage(code, source));
    }

    /**
     * Does nothing when no SDK callback is registered; otherwise it reports the message together
     * with the current packageID.
     */
    private void callbackIAPFailed(String message) {
        if (SelriFen.getInstance().sdkCallback != null) {
            SelriFen.getInstance().sdkCallback.onPaymentFailed(message, packageID);
        }
    }

    /**
     * Codes that no case lists, including OK, keep the default name "SERVICE_TIMEOUT". For
     * example, USER_CANCELED with source "Purchases" gives "[Purchases] Google Billing Error:
     * USER_CANCELED".
     */
    private String getBillingErrorMessage(int code, String source) {
        String errorName = "SERVICE_TIMEOUT";
        switch (code) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errorName = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                errorName = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                errorName = "USER_CANCELED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                errorName = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorName = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                errorName = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errorName = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                errorName = "ERROR";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                errorName = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errorName = "ITEM_NOT_OWNED";
                break;
            default:
                break;
        }
        return "[" + source + "] Google Billing Error: " + errorName;
    }

    private void logIAPFailed(int code, String source, Purchase purchase) {
        // Uses the same formatted message the user sees as the receipt message, so CRM and dialog
        // texts match.
        doLogIAPFailed(getBillingErrorMessage(code, source), code, purchase);
    }

    private void doLogIAPFailed(String message, int code, Purchase purchase) {
        createInfoReceipt(message, code, purchase);
        // The key "sdk-iap-v3" is sent with every CRM log in this class.
        logIAPFailedToCRM("sdk-iap-v3", new Gson().toJson(receiptInfo));
    }

    /**
     * Overwrites the shared receiptInfo. With a null purchase, the order id, receipt, token and
     * signature are empty strings and the package name comes from the app context, so any later
     * lookup by order id searches for "".
     */
    private void createInfoReceipt(String message, int code, Purchase purchase) {
        receiptInfo = new ReceiptInfo();
        receiptInfo.setApiKey(Util.getApiKey(encryptedPreferences, mContext));
        receiptInfo.setUserId(encryptedPreferences.getString("userId", ""));
        receiptInfo.setUserName(encryptedPreferences.getString("userName", ""));
        receiptInfo.setSku(mSku);
        receiptInfo.setTarget(getTarget());
        receiptInfo.setRoleId(encryptedPreferences.getString("roleId", "00000"));
        receiptInfo.setRoleName(encryptedPreferences.getString("roleName", "00000"));
        receiptInfo.setServerId(encryptedPreferences.getString("serverId", "00000"));
        receiptInfo.setServerName(encryptedPreferences.getString("serverName", "00000"));
        // May call into the SDK callback through getStatePayment, so building a receipt can run
        // host code.
        receiptInfo.setState(getStatePayment());

        if (purchase != null) {
            receiptInfo.setOrderId(purchase.getOrderId());
            receiptInfo.setReceipt(purchase.getOriginalJson());
            receiptInfo.setPackageName(purchase.getPackageName());
            receiptInfo.setPurchaseToken(purchase.getPurchaseToken());
            receiptInfo.setSignature(purchase.getSignature());
        } else {
            receiptInfo.setOrderId("");
            receiptInfo.setReceipt("");
            receiptInfo.setPackageName(mContext.getPackageName());
            receiptInfo.setPurchaseToken("");
            receiptInfo.setSignature("");
        }

        receiptInfo.setErrorCode(code);
        receiptInfo.setMessage(message);
    }

    private void logBillingToTelegramBackup(String billingBackup) {
        // Sends the receipt JSON and ignores the outcome in both callbacks.
        networkOperator.IAPToTelegramBackup(billingBackup, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Opens its own connection and, from the setup callback, queries owned INAPP purchases. Each
     * one is handled as not new, so a consume failure stays silent and verification sends an empty
     * payment state.
     */
    public void queryPurchasesAsync() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            public void onQueryPurchasesResponse(
                                    BillingResult billingResult, List<Purchase> purchases) {
                                // consume and verify purchases that are still owned
                                if (purchases.size() > 0) {
                                    // Each owned purchase is consumed and verified on its own, and
                                    // each one rebuilds the shared receiptInfo.
                                    for (Purchase purchase : purchases) {
                                        handlePurchase(purchase, false);
                                    }
                                }
                            }
                        }
                );
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * isConfig is captured for the listener's lifetime, so a reconnect resumes the same route.
     */
    private void startConnection(boolean isConfig) {
        billingClient.startConnection(new BillingClientStateListener() {
            // The request goes out on the first successful setup only.
            private boolean requested;

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (requested) return;
                    requested = true;
                    // packageID is read when setup finishes, not when the connection was
                    // requested.
                    if (isConfig) getPaymentConfig();
                    else purchaseItem(packageID);
                }
                else {
                    // A failed setup only shows a dialog, and requested stays false, so a later
                    // successful setup from a reconnect can still start the request.
                    showIAPFailed(billingResult.getResponseCode(), "BillingSetupFinished");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ErrorNotifier.showErrorToast(mContext, "Google Billing Reconnect!");
                // Reconnects only: the request already went out, so no purchase is started again.
                // Each disconnect also shows a toast.
                billingClient.startConnection(this);
            }
        });
    }

    /**
     * The purchase is consumed before server verification, and verification runs only after a
     * successful consume. isNewPurchase decides whether consume failures reach the user and the
     * SDK callback.
     */
    private void handlePurchase(final Purchase purchase, final Boolean isNewPurchase) {
        // The token identifies the purchase to consume; once consumed, the same product can be
        // bought again.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            // Logging runs on every consume result, success or failure, before the branches below,
            // so even failed consumes reach the local store, CRM, backup and server logs.
            logBilling(purchase, isNewPurchase);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // New purchases carry the payment state; restored purchases send an empty state.
                // The receipt passed is the purchase's original JSON.
                verifyBilling(getResponseData(purchase), purchase.getOrderId(), getSignature(purchase), isNewPurchase ? getStatePayment() : "", getTarget());
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Skip the error
            }
            else if(isNewPurchase){
                // Only new purchases report consume failures to CRM, the dialog and the SDK
                // callback, all with the source tag "Consume".
                logIAPFailed(billingResult.getResponseCode(), "Consume", purchase);
                showIAPFailed(billingResult.getResponseCode(), "Consume");
                callbackIAPFailed(getBillingErrorMessage(billingResult.getResponseCode(), "Consume"));
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * An explicit orderId wins. Otherwise the SDK callback is asked, and a missing callback or a
     * null answer becomes "". For example, orderId "A1" returns "A1"; a null orderId with a
     * callback returning null returns "".
     */
    public String getStatePayment() {
        String pState;
        if (orderId == null) {
            pState = "";
            if (SelriFen.getInstance().sdkCallback != null) {
                pState = SelriFen.getInstance().sdkCallback.getPaymentState(null);

                if (pState == null)
                    pState = "";

                // The trailing "|" shows an empty state in the log.
                Log.e("PState", pState + "|");
            }
        } else {
            pState = orderId;
        }
        return pState;
    }

    private String getResponseData(Purchase purchase) {
        return  purchase.getOriginalJson();
    }

    private String getSignature(Purchase purchase) {
        return purchase.getSignature();
    }

    /**
     * The receipt JSON, target and signature are sent through logReceiptConfirm, whose response is
     * only logged.
     */
    private void logBillingToServer(Purchase purchase, Boolean isNewPurchase) {
        // only new purchases carry the payment state
        if (isNewPurchase) {
            logReceiptConfirm(getResponseData(purchase), getStatePayment(), getTarget(), getSignature(purchase));
        } else {
            logReceiptConfirm(getResponseData(purchase), "", getTarget(), getSignature(purchase));
        }
    }

    private void logBilling(Purchase purchase, Boolean isNewPurchase){
        // The message marks where the purchase came from, and the receipt is built with error code
        // 0.
        String message = isNewPurchase ? "GP_SUCCESS" : "FETCHING_PURCHASES" ;
        createInfoReceipt(message, 0, purchase);
        String data = new Gson().toJson(receiptInfo);
        // log to local if purchase new
        if (isNewPurchase) logBillingToLocal(data, "create", receiptInfo.getOrderId());
        // log to CRM
        if (!isNewPurchase) logIAPFailedToCRM("sdk-iap-v3", data);
        // backup
        logBillingToTelegramBackup(data);

        // log to server
        logBillingToServer(purchase, isNewPurchase);
    }

    /**
     * The action "create" inserts a row; any other value updates the row with this order id. The
     * time is stored as the string form of Util.getTimeStamp.
     */
    private void logBillingToLocal(String billingBackup, String action, String orderId) {
        LogReceipt logReceipt = new LogReceipt();
        logReceipt.setOrderId(orderId);
        logReceipt.setReceipt(billingBackup);
        logReceipt.setTime(Integer.toString(Util.getTimeStamp()));
        if (action.equals("create"))
            db.createLogReceipt(logReceipt);
        else
            db.updateLogReceipt(logReceipt);
    }

    /**
     * On success the response data is decrypted with Util.getDecryptData, parsed, and its
     * "packages" filtered through JsonUtil.parsePackages. A nonzero errorCode, empty data, a
     * missing "packages" key or an empty result ends the flow with nothing shown.
     */
    private void getPaymentConfig() {
        networkOperator.clientGetPaymentConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject == null) {
                    ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error)+". JsonObject = null");
                    return;
                }
                try {
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 0) {
                        String data = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            String responseData = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
                            // DebugMode.run receives the decrypted config text.
                            DebugMode.run(mContext, "clientGetPaymentConfig", responseData);
                            JSONObject object = new JSONObject(responseData);
                            if (object.has("packages")) {
                                packagesList = JsonUtil.parsePackages(object, packageID);
                                if (packagesList.size() > 0) {
                                    // Only the first parsed package is bought; its package id is
                                    // used as the Play product id.
                                    purchaseItem(packagesList.get(0).getPackageId());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed config shows the same generic dialog as a missing response body.
                    ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error)+". JsonObject = null");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                // A network failure while fetching the config shows a toast, not a dialog.
                ErrorNotifier.showErrorToast(mContext, mContext.getString(R.string.com_gamota_network_error));
            }
        });
    }

    private void purchaseItem(String productID) {
        // mSku is set before the query, so failure receipts built later carry the product that was
        // asked for.
        mSku = productID;
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Only the first returned details entry is used; an empty list shows a
                            // toast and starts no flow.
                            if (productDetailsList.size() > 0) {
                                ProductDetails productDetails = productDetailsList.get(0);
                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build()
                                        );
                                BillingFlowParams billingFlowParams =
                                        BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .build();
                                // The outcome of the flow arrives asynchronously in
                                // purchasesUpdatedListener, not here.
                                billingClient.launchBillingFlow(mContext, billingFlowParams);
                            } else {
                                Toast.makeText(mContext, "Package not found!", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            // A failed details query shows a dialog only; the SDK callback is not
                            // told.
                            showIAPFailed(billingResult.getResponseCode(), "ProductDetails");
                        }
                    }
                }
        );
    }

    private void logReceiptConfirm(String paymentToken, String pState, String target, String signature) {
        // The response is logged under "log_confirm", and a failure is dropped.
        networkOperator.logReceiptConfirm(paymentToken, pState, target, signature, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                LogUtil.log("log_confirm", jsonObject);
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Verify billing
     *
     * @param receipt receipt data
     * @param orderId Google Play order id
     */
    private void verifyBilling(String receipt, String orderId, String signature, String pState, String target) {
        // Fires before the network check, so the listener hears that confirmation started even
        // when it then fails at once.
        if (onMakePaymentListener != null) {
            onMakePaymentListener.onPaymentConfirm();
        }

        // Client-side failure codes are -1 offline, -5 non-200 HTTP, -4 no JSON body, -3 parse
        // error and -6 request failure; a nonzero server errorCode is shown as it is.
        if (!Util.isNetworkConnected(mContext)) {
            logIAPVerifyFailed(-1, "NETWORK_ERROR");
            showIAPVerifyFailed("Đã có lỗi xảy ra! [Code = -1]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
            return;
        }

        networkOperator.confirmPayment(receipt, signature, pState, target, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // get result from api.http.status
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "sdk/google-receipt-confirm");
                if (response.code() != 200) {
                    // The HTTP status code itself is stored as the error code in the local row.
                    logIAPVerifyFailed(response.code(), "HTTP_ERROR");
                    showIAPVerifyFailed("Đã có lỗi xảy ra! [Code = -5]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                    return;
                }

                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject == null) {
                    logIAPVerifyFailed(response.code(), "NO_RESPONSE");
                    showIAPVerifyFailed("Đã có lỗi xảy ra! [Code = -4]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                    return;
                }

                try {
                    int errorCode = jsonObject.getInt("errorCode");
                    // On errorCode 0, the receipt JSON is read for packageName, productId,
                    // purchaseTime and purchaseState. If any key is missing, a JSONException is
                    // thrown and the -3 branch runs even though the server accepted the receipt.
                    if (errorCode == 0) {
                        String message = jsonObject.getString("message");

                        // Payment success or purchased yet
                        JSONObject objectReceipt = new JSONObject(receipt);
                        GMOPaymentResult gmoPaymentResult = new GMOPaymentResult();
                        gmoPaymentResult.setPackageName(objectReceipt.getString("packageName"));
                        gmoPaymentResult.setProductId(objectReceipt.getString("productId"));
                        gmoPaymentResult.setPurchaseTime(objectReceipt.getLong("purchaseTime"));
                        gmoPaymentResult.setPurchaseState(objectReceipt.getInt("purchaseState"));

                        // Tracking
                        boolean isLogin = encryptedPreferences.getBoolean("isLogin", false);
                        // The purchase event is tracked only for a logged-in user.
                        if (isLogin) {
                            Tracking.getInstance().init(mContext).trackEvent("app_purchase");
                        }

                        if (SelriFen.getInstance().sdkCallback != null) {
                            SelriFen.getInstance().sdkCallback.onPaymentSuccess(gmoPaymentResult, objectReceipt.getString("productId"));
                            // The SDK callback is told of success and then asked to close the
                            // payment view, in that order.
                            SelriFen.getInstance().sdkCallback.onClosePaymentView();
                        }

                        // The local row for the current receiptInfo order id is removed, because
                        // the purchase no longer needs a retry log.
                        deleteReceiptLocal();
                        ScreenUtil.alertDialogView(mContext, "Thông báo", "Chúc mừng bạn nạp thành công: " + message);

                        if (onMakePaymentListener != null) {
                            onMakePaymentListener.onPaymentCompleted();
                        }

                        Map<String, Object> params = new HashMap<>();
                        params.put("package_id", objectReceipt.getString("productId"));
                        params.put("package_name", objectReceipt.getString("packageName"));
                        // This orderId is the method parameter, the Google Play order id, which
                        // hides the field of the same name.
                        params.put("partner_transaction_id", orderId);
                        Tracking.getInstance().init(mContext).trackCustomEvent("payment_success", Tracking.convertToJson(params));

                    } else {
                        String message = jsonObject.getString("message");
                        // The server message is saved to the local row and shown in the dialog,
                        // with the server errorCode placed in the title.
                        logIAPVerifyFailed(errorCode, message);

                        showIAPVerifyFailed("Đã có lỗi xảy ra! [Code = " + errorCode+"]", message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logIAPVerifyFailed(response.code(), "PARSE_JSON_ERROR");
                    showIAPVerifyFailed("Đã có lỗi xảy ra! [Code = -3]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                logIAPVerifyFailed(-6, "NETWORK_ERROR_EXCEPTION");
                showIAPVerifyFailed("Đã có lỗi xảy ra! [Code = -6]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
            }
        });
    }

    /**
     * Both the dialog and onPaymentFailed depend on mContext being non-null.
     */
    private void showIAPVerifyFailed(String title, String message) {
        if (mContext != null) {
            ScreenUtil.alertDialogView(mContext, title, message);
            if (onMakePaymentListener != null) {
                onMakePaymentListener.onPaymentFailed();
            }
        }
    }

    /**
     * Acts only when a local row exists for the current receiptInfo order id and that row's order
     * id is not empty. The stored JSON is read back, given the new code and message, written over
     * the row and resent to CRM. Restored purchases have no row unless an earlier one with that
     * order id remains, so for them nothing happens.
     */
    private void logIAPVerifyFailed(int code, String message) {
        if (db.isExistsReceiptLocal(receiptInfo.getOrderId())) {
            String orderId =  db.getLogReceipt(receiptInfo.getOrderId()).getOrderId();
            if (!orderId.isEmpty()){
                String receipt = db.getLogReceipt(receiptInfo.getOrderId()).getReceipt();
                Gson gson = new Gson();
                ReceiptInfo _receiptInfo = gson.fromJson(receipt, ReceiptInfo.class);
                _receiptInfo.setErrorCode(code);
                _receiptInfo.setMessage(message);

                String data = gson.toJson(_receiptInfo);
                logBillingToLocal(data, "update", receiptInfo.getOrderId());
                Log.e("iap_local_save", receiptInfo.getOrderId());

                logIAPFailedToCRM("sdk-iap-v3", data);
            }
        }
    }

    /**
     * A CRM response with errorCode 0 deletes the local row matching receiptInfo at the time the
     * response arrives, which may be a receipt built after the request was sent.
     */
    private void logIAPFailedToCRM(final String key, String receipt) {
        networkOperator.logBillingToCRM(key, receipt, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int errorCode = jsonObject.getInt("errorCode");
                        if (errorCode == 0) {
                            deleteReceiptLocal();
                        }
                    } catch (JSONException e) {
                        // A malformed CRM response keeps the local row.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Deletes only when a row exists for the current receiptInfo order id and its stored order id
     * is not empty.
     */
    private void deleteReceiptLocal(){
        if (db.isExistsReceiptLocal(receiptInfo.getOrderId())) {
            String order_id = db.getLogReceipt(receiptInfo.getOrderId()).getOrderId();
            if (!order_id.isEmpty()) {
                Log.e("iap_local", order_id);
                db.deleteOrderId(receiptInfo.getOrderId());
            }
        }
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Only OK with a non-empty list handles purchases, each as new. A user cancel only
            // notifies the SDK callback, with no log or dialog. OK with a null or empty list falls
            // into the last branch and is named by the default, for example "[Purchases] Google
            // Billing Error: SERVICE_TIMEOUT".
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, true);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                callbackIAPFailed(getBillingErrorMessage(billingResult.getResponseCode(), "Purchases"));
            } else {
                // Handle any other error codes.
                logIAPFailed(billingResult.getResponseCode(), "Purchases", null);
                // The failure is logged with a null purchase, so that receipt has an empty order
                // id and the app's package name.
                showIAPFailed(billingResult.getResponseCode(), "Purchases");
                callbackIAPFailed(getBillingErrorMessage(billingResult.getResponseCode(), "Purchases"));
            }
        }
    };
}
