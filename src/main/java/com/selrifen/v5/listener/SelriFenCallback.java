package com.selrifen.v5.listener;

import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * What the game is told by the SDK. The game hands one to SelriFen.init.
 */
public interface SelriFenCallback {
    void onLoginSuccess(GMOUserLoginResult userLoginResult);

    void onLogout();

    void onAccountLinkSuccess();

    void onClosePaymentView();

    void onShareFacebookSuccess(GMOUserLoginResult userLoginResult);

    void onShareFacebookFail(GMOUserLoginResult userLoginResult);

    void onRatingSuccess();

    void onPaymentFailed(String message, String packageID);

    void onPaymentSuccess(GMOPaymentResult paymentResult, String productId);

    /**
     * The state the game wants sent with a new purchase (for example its own order id); null
     * sends "".
     */
    String getPaymentState(String productId);
}
