/*
 * Declares the Retrofit endpoints for the main backend: a device check-in, token-only config and
 * logging calls, receipt confirmation, a payment link and an inbox. Retrofit builds the
 * implementation at runtime. Each method returns an unexecuted Call whose raw ResponseBody the
 * caller must parse and close. A path with a leading slash resolves from the host root and ignores
 * any path in the base URL, while a path without one is appended to the base URL's path.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GamotaApiService {
    /**
     * Takes twenty-two String form fields passed by position, so two swapped arguments still
     * compile and reach the server under the wrong keys. Retrofit leaves out a field whose value
     * is null rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("/checkin.php")
    Call<ResponseBody> clientCheckIn(@Field("api_key") String api_key,
                                     @Field("os_version") String os_version,
                                     @Field("lang") String lang,
                                     @Field("id") String id,
                                     @Field("sdk_version") String sdk_version,
                                     @Field("model") String model,
                                     @Field("sdk_build") String sdk_build,
                                     @Field("client") String client,
                                     @Field("bc") String bc,
                                     @Field("token") String token,
                                     @Field("user_groups") String user_groups,
                                     @Field("ad_id") String ad_id,
                                     @Field("attr") String attr,
                                     @Field("user_id") String user_id,
                                     @Field("mccmnc") String mccmnc,
                                     @Field("name") String name,
                                     @Field("resolution") String resolution,
                                     @Field("is_tablet") String is_tablet,
                                     @Field("network") String network,
                                     @Field("status") String status,
                                     @Field("version") String version,
                                     @Field("pid") String pid
                                     );

    /**
     * Each token-only GET sends the token as a query parameter, so the token appears in the
     * request URL, not in a body.
     */
    @GET("sdk/news")
    Call<ResponseBody> getConfig(@Query("token") String token);

    @GET("sdk/check-me")
    Call<ResponseBody> checkMe(@Query("token") String token);

    @FormUrlEncoded
    @POST("sdk/check-version")
    Call<ResponseBody> checkUpdate(@Field("token") String token);
    @FormUrlEncoded
    @POST("sdk/set-role")
    Call<ResponseBody> setRole(@Field("token") String token);

    @FormUrlEncoded
    @POST("sdk/ping-ip-log")
    Call<ResponseBody> pingTest(@Field("token") String token);

    @GET("sdk/get-payment-config")
    Call<ResponseBody> clientGetPaymentConfig(@Query("token") String token);

    /**
     * This path has a leading slash, so with a base path of /api/ it resolves to
     * /sdk/float-button/config, while sdk/login below resolves to /api/sdk/login.
     */
    @GET("/sdk/float-button/config")
    Call<ResponseBody> floatButtonConfig(@Query("token") String token);

    @GET("sdk/login")
    Call<ResponseBody> logLogin(@Query("token") String token);

    /**
     * Form keys here are snake_case and signature is the fourth argument. logReceiptConfirm below
     * uses camelCase keys in another order, so each call must follow its own parameter list.
     */
    @FormUrlEncoded
    @POST("sdk/google-receipt-confirm")
    Call<ResponseBody> confirmPayment(
            @Field("sdk_version") String sdk_version,
            @Field("api_key") String api_key,
            @Field("receipt") String receipt,
            @Field("signature") String signature,
            @Field("state") String state,
            @Field("target") String target,
            @Field("role_id") String role_id,
            @Field("role_name") String role_name,
            @Field("server_id") String server_id,
            @Field("server_name") String server_name,
            @Field("ref_platform") String ref_platform,
            @Field("sdk_userid") String sdk_userid,
            @Field("sdk_username") String sdk_username);

    /**
     * The wire key is the annotation value, not the parameter name: api_key goes out as apiKey and
     * role_id as roleID. Both signature and sign are sent, as the last two arguments.
     */
    @FormUrlEncoded
    @POST("sdk/log-receipt-confirm")
    Call<ResponseBody> logReceiptConfirm(
            @Field("sdkVersion") String sdkVersion,
            @Field("apiKey") String api_key,
            @Field("receipt") String receipt,
            @Field("state") String state,
            @Field("target") String target,
            @Field("roleID") String role_id,
            @Field("roleName") String role_name,
            @Field("serverID") String server_id,
            @Field("serverName") String server_name,
            @Field("refPlatform") String ref_platform,
            @Field("refSource") String refSource,
            @Field("sdkUserID") String sdk_userid,
            @Field("sdkUsername") String sdk_username,
            @Field("signature") String signature,
            @Field("sign") String sign);

    @GET("sdk/open")
    Call<ResponseBody> logOpen(@Query("token") String token);

    @GET("sdk/popup")
    Call<ResponseBody> getPopup(@Query("token") String token);

    @FormUrlEncoded
    @POST("/chatbot/telegram")
    Call<ResponseBody> logBillingToCRM(@Field("source") String source, @Field("message") String message);

    @GET("sdk/support")
    Call<ResponseBody> getSupport(@Query("token") String token);

    @FormUrlEncoded
    @POST("sdk/register-push")
    Call<ResponseBody> registerPush(@Field("token") String token);

    @GET("/sdk/ip-server-config")
    Call<ResponseBody> getIpServer(@Query("token") String token);

    @GET("/sdk/adjust/config")
    Call<ResponseBody> getAdjustConfig(@Query("token") String token);

    @GET
    Call<ResponseBody> ratingReceiveGift(@Url String url);

    /**
     * The query key is spelled apikey here but apiKey in the payment-link and inbox calls. The
     * server receives exactly the annotation text.
     */
    @GET("read/getphone")
    Call<ResponseBody> getPhonenumber(@Query("apikey") String apiKey, @Query("signature") String signature);

    /**
     * Works like ratingReceiveGift: the caller supplies the full URL.
     */
    @GET
    Call<ResponseBody> getListNews(@Url String url);

    /**
     * All eight values go in the query string. Because the path has a leading slash, a base path
     * of /api/ still yields /sdk/get-payment-link.
     */
    @GET("/sdk/get-payment-link")
    Call<ResponseBody> getPaymentLink(@Query("sdkVersion") String sdkVersion,
                                      @Query("apiKey") String apiKey, @Query("serverID") String serverID,
                                      @Query("serverName") String serverName, @Query("roleID") String roleID,
                                      @Query("roleName") String roleName, @Query("packageID") String packageID,
                                      @Query("sign") String sign);

    /**
     * time is an int and is sent as its decimal text, so it must fit in 32 bits. 2000000000 fits
     * under 2147483647, but a millisecond count cast to int would wrap.
     */
    @GET("/read/inbox/read")
    Call<ResponseBody> readInbox(@Query("id") String id, @Query("apiKey") String apiKey, @Query("time") int time,
                                 @Query("sign") String sign);

    /**
     * ids is one String field, so to delete several messages the caller must join their ids into a
     * single value.
     */
    @FormUrlEncoded
    @POST("/read/inbox/delete")
    Call<ResponseBody> inboxDeleteMessage(@Field("ids") String ids, @Field("apiKey") String apiKey,
                                          @Field("time") int time, @Field("sign") String sign);

    /**
     * This path has no leading slash, so unlike the inbox read and delete calls it is appended to
     * the base URL's path.
     */
    @GET("read/inbox/list")
    Call<ResponseBody> getInboxList(@Query("apiKey") String apiKey, @Query("page") int page,
                                    @Query("time") int time, @Query("sign") String sign);

    @FormUrlEncoded
    @POST("sdk/ccu")
    Call<ResponseBody> logCCU(@Field("token") String token);
}
