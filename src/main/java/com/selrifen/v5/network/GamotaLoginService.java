/*
 * Declares Retrofit endpoints for player accounts: password, device, Apple, Google and Facebook
 * sign-in, registration, profile and password changes, social linking, existence checks and phone
 * OTP. Registration and the sign-in calls put api_key and lang in the query string. Calls keyed by
 * a token send it as the access_token query parameter, and all other values go as form fields.
 * Several calls take a hash, some with a ts, which the caller computes and this interface only
 * forwards. Each method returns an unexecuted Call of a raw ResponseBody.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GamotaLoginService {
    /**
     * Because this is a GET, both the token and lang travel in the URL.
     */
    @GET("game/get_info")
    Call<ResponseBody> getUserInfo(@Query("access_token") String key, @Query("lang") String lang);

    /**
     * api_key and lang go in the query string, and the seven account fields go in the form body.
     * All nine are Strings passed by position, so callers must keep this exact order.
     */
    @FormUrlEncoded
    @POST("game/register")
    Call<ResponseBody> register(@Query("api_key") String apiKey,
                                @Query("lang") String lang,
                                @Field("username") String username,
                                @Field("password") String password,
                                @Field("device_id") String deviceId,
                                @Field("fullname") String fullname,
                                @Field("birthday") String birthday,
                                @Field("phone") String phone,
                                @Field("hash") String hash);

    /**
     * login, loginApple, loginGoogle and loginFacebook all end with the same five fields:
     * device_id, device_os, device_os_version, client_version and pid. Only the credential fields
     * before them differ.
     */
    @FormUrlEncoded
    @POST("game/login")
    Call<ResponseBody> login(@Query("api_key") String apiKey,
                             @Query("lang") String lang,
                             @Field("username") String username,
                             @Field("password") String password,
                             @Field("device_id") String deviceId,
                             @Field("device_os") String deviceOs,
                             @Field("device_os_version") String deviceOsVersion,
                             @Field("client_version") String clientVersion,
                             @Field("pid") String pid);

    @FormUrlEncoded
    @POST("game/login_apple")
    Call<ResponseBody> loginApple(@Query("api_key") String apiKey,
                             @Query("lang") String lang,
                             @Field("apple_code") String appleCode,
                             @Field("apple_fullname") String appleFullName,
                             @Field("device_id") String deviceId,
                             @Field("device_os") String deviceOs,
                             @Field("device_os_version") String deviceOsVersion,
                             @Field("client_version") String clientVersion,
                             @Field("pid") String pid);

    /**
     * Sends client_id, grant_type and request_token as form fields and puts nothing in the query
     * string. The leading slash makes it resolve to /oauth/access_token at the host root.
     */
    @FormUrlEncoded
    @POST("/oauth/access_token")
    Call<ResponseBody> getAccessToken(@Field("client_id") String clientID,
                                      @Field("grant_type") String grantType,
                                      @Field("request_token") String requestToken);

    @FormUrlEncoded
    @POST("game/login_google")
    Call<ResponseBody> loginGoogle(@Query("api_key") String apiKey,
                                    @Query("lang") String lang,
                                    @Field("google_access_token") String googleToken,
                                    @Field("device_id") String deviceId,
                                    @Field("device_os") String deviceOs,
                                    @Field("device_os_version") String deviceOsVersion,
                                    @Field("client_version") String clientVersion,
                                    @Field("pid") String pid);

    @POST("game/logout")
    Call<ResponseBody> logout(@Query("access_token") String key);

    /**
     * Identifies the player by device fields only, with no credential. It is the only sign-in call
     * that also sends carrier and sdk_version.
     */
    @FormUrlEncoded
    @POST("game/quickLogin")
    Call<ResponseBody> quickLogin(@Query("api_key") String apiKey,
                                  @Query("lang") String lang,
                                  @Field("device_id") String deviceId,
                                  @Field("device_os") String deviceOs,
                                  @Field("device_os_version") String deviceOsVersion,
                                  @Field("client_version") String clientVersion,
                                  @Field("carrier") String carrier,
                                  @Field("pid") String pid,
                                  @Field("sdk_version") String sdkVersion);

    /**
     * Sends the token in the query string and device_id plus a caller-computed hash in the form.
     * Unlike linkSocial and the OTP calls, it has no ts field.
     */
    @FormUrlEncoded
    @POST("game/delete_account")
    Call<ResponseBody> deleteAccount(@Query("access_token") String key,
                                     @Field("device_id") String deviceId,
                                     @Field("hash") String hash);

    @FormUrlEncoded
    @POST("game/login_facebook")
    Call<ResponseBody> loginFacebook(@Query("api_key") String apiKey,
                                     @Query("lang") String lang,
                                     @Field("facebook_access_token") String fbToken,
                                     @Field("device_id") String deviceId,
                                     @Field("device_os") String deviceOs,
                                     @Field("device_os_version") String deviceOsVersion,
                                     @Field("client_version") String clientVersion,
                                     @Field("pid") String pid);

    /**
     * This method and the next both post to game/update_profile and differ only in arity: six
     * Strings here, five in the next. Java picks the method by argument count, so adding or
     * removing one argument silently switches which fields are sent.
     */
    @FormUrlEncoded
    @POST("game/update_profile")
    Call<ResponseBody> updateUserInfo(@Query("access_token") String key,
                                      @Query("lang") String lang,
                                      @Field("device_id") String deviceId,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("email") String email);

    /**
     * Here the fourth argument is the current password, sent as current_password. The fifth is the
     * new password, sent as password, the same key that carries the password in the six-argument
     * form.
     */
    @FormUrlEncoded
    @POST("game/update_profile")
    Call<ResponseBody> updateUserInfo(@Query("access_token") String key,
                                      @Query("lang") String lang,
                                      @Field("device_id") String deviceId,
                                      @Field("current_password") String password,
                                      @Field("password") String newPassword);

    /**
     * The token is sent twice, as the access_token query parameter and as the access_token form
     * field, and each comes from its own argument. The server receives both.
     */
    @FormUrlEncoded
    @POST("/game/link_social")
    Call<ResponseBody> linkSocial(@Query("access_token") String key,
                                  @Query("lang") String lang,
                                  @Field("access_token") String accessToken,
                                  @Field("link_type") String linkType,
                                  @Field("social_token") String socialToken,
                                  @Field("ts") String ts,
                                  @Field("hash") String hash);

    /**
     * These three methods hit the same endpoint with one lookup field each. Their signatures are
     * all (String, String), so Java needs the distinct names to tell them apart.
     */
    @FormUrlEncoded
    @POST("/game/check_user_exist")
    Call<ResponseBody> checkUserExistByPhone(@Field("phone") String phone, @Field("hash") String hash);

    @FormUrlEncoded
    @POST("/game/check_user_exist")
    Call<ResponseBody> checkUserExistByUsername(@Field("username") String username, @Field("hash") String hash);

    @FormUrlEncoded
    @POST("/game/check_user_exist")
    Call<ResponseBody> checkUserExistByEmail(@Field("email") String email, @Field("hash") String hash);

    /**
     * sendOTP and verifyOTP share the phone, ts and hash fields. verifyOTP adds code between phone
     * and ts, so the argument order differs between the two.
     */
    @FormUrlEncoded
    @POST("/game/send_phone_otp")
    Call<ResponseBody> sendOTP(@Query("access_token") String key,
                               @Field("phone") String phone,
                               @Field("ts") String ts,
                               @Field("hash") String hash);

    @FormUrlEncoded
    @POST("/game/verify_phone_otp")
    Call<ResponseBody> verifyOTP(@Query("access_token") String key,
                            @Field("phone") String phone,
                            @Field("code") String code,
                            @Field("ts") String ts,
                            @Field("hash") String hash);
}
