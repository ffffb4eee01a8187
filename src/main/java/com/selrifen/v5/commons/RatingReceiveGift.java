/*
 * Shows the in-app review prompt and, once the rating flow reports success, notifies the SDK
 * callback and requests a rating reward from a given URL. getInstance hands out one lazily created
 * instance. init must run before receive, because the success handler uses the network operator
 * and preference helper that init sets.
 */
package com.selrifen.v5.commons;

import android.content.Context;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.listener.InAppRatingCallback;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RatingReceiveGift {
    private static RatingReceiveGift defaultInstance = null;

    private Context mContext;
    private NetworkOperator networkOperator;
    private GamotaPreferencesHelper preferenceHelper;

    public static RatingReceiveGift getInstance() {
        if (null == defaultInstance) {
            synchronized (RatingReceiveGift.class) {
                if (null == defaultInstance) {
                    defaultInstance = new RatingReceiveGift();
                }
            }
        }
        return defaultInstance;
    }

    public RatingReceiveGift init(Context context) {
        this.mContext = context;
        this.networkOperator = NetworkOperator.getInstance().init(context);
        this.preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        return this;
    }

    public void receive(final String url) {
        SelriFen.getInstance().showInAppReview(new InAppRatingCallback() {
            @Override
            public void onRatingSuccess() {
                if(SelriFen.getInstance().sdkCallback != null){
                    SelriFen.getInstance().sdkCallback.onRatingSuccess();
                }

                // The token is appended after "?", so url is taken as an address with no query
                // string of its own; the token is built from the advertising id held by the
                // preference helper.
                String urlRatingGift = url + "?token=" + networkOperator.paramsConfig(preferenceHelper.getGoogleAdvertising());
                DebugMode.run(mContext, "onRatingSuccess",  urlRatingGift);

                // The response data is only logged through DebugMode, and a failed request is
                // ignored with no retry or notice.
                networkOperator.ratingReceiveGift(urlRatingGift, new CancelableCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        JSONObject data = JsonUtil.getResponseData(response);
                        DebugMode.run(mContext, "onRatingSuccessRespone",  data.toString());
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            }
        });
    }
}
