/*
 * Builds every backend request from a few caller arguments plus values it reads itself. The api
 * key, device id, language, app version and pid come from preferences and the package; the session
 * and role come from encrypted preferences. init must run first, since it sets the context,
 * preference stores and Retrofit services that all request methods use. Each method holds the
 * values it both sends and hashes in locals so that the request and its hash agree, then enqueues
 * the call. Results reach the given CancelableCallback on the main thread.
 */
package com.selrifen.v5.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * The one door to the SDK backend. Each call takes only what its screen knows and fills the
 * request's other fields (api key, device, session, role, timestamps and hashes) itself.
 * A "hash" or "sign" field is the MD5 hex of the request's other field values joined in their
 * declared order.
 */
public class NetworkOperator {
    /**
     * Sent as the SDK version and also hashed into getPaymentLink and logReceiptConfirm, so
     * changing it changes those hashes.
     */
    private static final String SDK_VERSION = "5.0";
    private static final String DEVICE_OS = "android";
    /**
     * Source label that IAPToTelegramBackup passes to the same CRM log endpoint that
     * logBillingToCRM uses.
     */
    private static final String TELEGRAM_BACKUP_SOURCE = "sdk-iap-backup";

    /**
     * Created lazily by getInstance; its fields stay null until init.
     */
    private static NetworkOperator defaultInstance;

    private Context mContext;
    private GamotaPreferencesHelper preferenceHelper;
    private EncryptedPreferences encryptedPreferences;
    private String baseUrl;
    private GamotaApiService apiService;
    private GamotaLoginService loginService;

    public static NetworkOperator getInstance() {
        if (defaultInstance == null) {
            synchronized (NetworkOperator.class) {
                if (defaultInstance == null) {
                    defaultInstance = new NetworkOperator();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * The services are rebuilt whenever the domain setting has changed since the last call.
     */
    public synchronized NetworkOperator init(Context context) {
        // The singleton outlives activities, so it keeps the application context when one exists
        // and uses the given context only as a fallback.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        String url = toBaseUrl(preferenceHelper.getDefaultDomain());
        // Keeping the old services when the URL is unchanged means repeated init calls rebuild
        // nothing.
        if (!url.equals(baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
            apiService = retrofit.create(GamotaApiService.class);
            loginService = retrofit.create(GamotaLoginService.class);
            baseUrl = url;
        }
        return this;
    }

    private static String toBaseUrl(String domain) {
        String url = domain.startsWith("http") ? domain : "https://" + domain;
        return url.endsWith("/") ? url : url + "/";
    }

    public void login(String username, String password, CancelableCallback<ResponseBody> callback) {
        loginService.login(apiKey(), lang(), username, password, deviceId(), DEVICE_OS, Build.VERSION.RELEASE,
                clientVersion(), pid()).enqueue(callback);
    }

    public void quickLogin(CancelableCallback<ResponseBody> callback) {
        // Unlike the other logins, this one takes no credentials and also sends the carrier name
        // and SDK_VERSION.
        loginService.quickLogin(apiKey(), lang(), deviceId(), DEVICE_OS, Build.VERSION.RELEASE, clientVersion(),
                carrier(), pid(), SDK_VERSION).enqueue(callback);
    }

    public void loginFacebook(String facebookToken, CancelableCallback<ResponseBody> callback) {
        loginService.loginFacebook(apiKey(), lang(), facebookToken, deviceId(), DEVICE_OS, Build.VERSION.RELEASE,
                clientVersion(), pid()).enqueue(callback);
    }

    public void loginGoogle(String googleToken, CancelableCallback<ResponseBody> callback) {
        loginService.loginGoogle(apiKey(), lang(), googleToken, deviceId(), DEVICE_OS, Build.VERSION.RELEASE,
                clientVersion(), pid()).enqueue(callback);
    }

    public void register(String username, String password, String fullname, String birthday, String phone,
                         CancelableCallback<ResponseBody> callback) {
        // Read once so that the sent device id and the hashed one are the same value.
        String deviceId = deviceId();
        loginService.register(apiKey(), lang(), username, password, deviceId, fullname, birthday, phone,
                hash(username, password, deviceId, fullname, birthday, phone)).enqueue(callback);
    }

    public void checkUserExistByPhone(String phone, CancelableCallback<ResponseBody> callback) {
        // With one value, the hash is simply the MD5 of the phone number.
        loginService.checkUserExistByPhone(phone, hash(phone)).enqueue(callback);
    }

    public void checkUserExistByUsername(String username, CancelableCallback<ResponseBody> callback) {
        loginService.checkUserExistByUsername(username, hash(username)).enqueue(callback);
    }

    /**
     * Links a Facebook or Google token ("facebook" / "google") to the stored session's account.
     */
    public void linkSocial(String linkType, String socialToken, CancelableCallback<ResponseBody> callback) {
        // The stored token fills both the first and third parameters and is hashed. ts is taken
        // once so that the sent and hashed timestamps match.
        String session = accessToken();
        String ts = String.valueOf(Util.getTimeStamp());
        loginService.linkSocial(session, lang(), session, linkType, socialToken, ts,
                hash(session, linkType, socialToken, ts)).enqueue(callback);
    }

    /**
     * Ends the stored session on the server.
     */
    public void logout(CancelableCallback<ResponseBody> callback) {
        // With no stored session, the token sent is "".
        loginService.logout(accessToken()).enqueue(callback);
    }

    public void getUserInfo(String accessToken, CancelableCallback<ResponseBody> callback) {
        loginService.getUserInfo(accessToken, lang()).enqueue(callback);
    }

    public void updateUserInfo(String accessToken, String username, String password, String email,
                               CancelableCallback<ResponseBody> callback) {
        loginService.updateUserInfo(accessToken, lang(), deviceId(), username, password, email).enqueue(callback);
    }

    public void updateUserInfo(String accessToken, String currentPassword, String newPassword,
                               CancelableCallback<ResponseBody> callback) {
        loginService.updateUserInfo(accessToken, lang(), deviceId(), currentPassword, newPassword).enqueue(callback);
    }

    public void sendPhoneOtp(String phone, CancelableCallback<ResponseBody> callback) {
        String session = accessToken();
        String ts = String.valueOf(Util.getTimeStamp());
        // The hash covers phone and ts only; the session is sent but not hashed.
        loginService.sendOTP(session, phone, ts, hash(phone, ts)).enqueue(callback);
    }

    public void verifyPhoneOtp(String phone, String otp, CancelableCallback<ResponseBody> callback) {
        String session = accessToken();
        String ts = String.valueOf(Util.getTimeStamp());
        loginService.verifyOTP(session, phone, otp, ts, hash(phone, otp, ts)).enqueue(callback);
    }

    public void getInboxList(int page, CancelableCallback<ResponseBody> callback) {
        String apiKey = apiKey();
        int time = Util.getTimeStamp();
        // page and time are hashed as decimal strings joined to the key: with key "k", page 2 and
        // time 100, the input is "k2100".
        apiService.getInboxList(apiKey, page, time, hash(apiKey, String.valueOf(page), String.valueOf(time)))
                .enqueue(callback);
    }

    public void readInbox(String id, CancelableCallback<ResponseBody> callback) {
        String apiKey = apiKey();
        int time = Util.getTimeStamp();
        apiService.readInbox(id, apiKey, time, hash(id, apiKey, String.valueOf(time))).enqueue(callback);
    }

    /**
     * @param ids one message id, or several joined with ","
     */
    public void deleteInbox(String ids, CancelableCallback<ResponseBody> callback) {
        String apiKey = apiKey();
        int time = Util.getTimeStamp();
        // ids is sent and hashed as given, commas included.
        apiService.inboxDeleteMessage(ids, apiKey, time, hash(ids, apiKey, String.valueOf(time))).enqueue(callback);
    }

    public void clientGetPaymentConfig(CancelableCallback<ResponseBody> callback) {
        // The whole request is the encoded token, built with the stored Google advertising id as
        // ad_id.
        apiService.clientGetPaymentConfig(paramsConfig(preferenceHelper.getGoogleAdvertising())).enqueue(callback);
    }

    public void getPaymentLink(String packageId, CancelableCallback<ResponseBody> callback) {
        String apiKey = apiKey();
        String serverId = role("serverId");
        String serverName = role("serverName");
        String roleId = role("roleId");
        String roleName = role("roleName");
        // Role values are read once so that the request and the hash agree, and unset ones are
        // "00000" (see role). The hash order, server before role, follows this call's own
        // parameter order.
        apiService.getPaymentLink(SDK_VERSION, apiKey, serverId, serverName, roleId, roleName, packageId,
                hash(SDK_VERSION, apiKey, serverId, serverName, roleId, roleName, packageId)).enqueue(callback);
    }

    public void confirmPayment(String receipt, String signature, String state, String target,
                               CancelableCallback<ResponseBody> callback) {
        // No hash is sent with this call, and here the role values go roleId, roleName, serverId,
        // serverName, unlike in getPaymentLink.
        apiService.confirmPayment(SDK_VERSION, apiKey(), receipt, signature, state, target, role("roleId"),
                role("roleName"), role("serverId"), role("serverName"), DEVICE_OS, userId(), userName())
                .enqueue(callback);
    }

    public void logReceiptConfirm(String receipt, String state, String target, String signature,
                                  CancelableCallback<ResponseBody> callback) {
        String apiKey = apiKey();
        String roleId = role("roleId");
        String roleName = role("roleName");
        String serverId = role("serverId");
        String serverName = role("serverName");
        String pid = pid();
        String userId = userId();
        String userName = userName();
        // All fourteen sent values are hashed in the order they are passed, signature last; the
        // hash follows the argument order, so the two lists must be changed together.
        apiService.logReceiptConfirm(SDK_VERSION, apiKey, receipt, state, target, roleId, roleName, serverId,
                serverName, DEVICE_OS, pid, userId, userName, signature,
                hash(SDK_VERSION, apiKey, receipt, state, target, roleId, roleName, serverId, serverName, DEVICE_OS,
                        pid, userId, userName, signature)).enqueue(callback);
    }

    public void logBillingToCRM(String source, String message, CancelableCallback<ResponseBody> callback) {
        apiService.logBillingToCRM(source, message).enqueue(callback);
    }

    public void IAPToTelegramBackup(String message, CancelableCallback<ResponseBody> callback) {
        // Same endpoint as logBillingToCRM, only with TELEGRAM_BACKUP_SOURCE as the source.
        apiService.logBillingToCRM(TELEGRAM_BACKUP_SOURCE, message).enqueue(callback);
    }

    public void ratingReceiveGift(String url, CancelableCallback<ResponseBody> callback) {
        // The url is handed to the service as given.
        apiService.ratingReceiveGift(url).enqueue(callback);
    }

    /**
     * The "token" query value of the sdk/* requests: the device, game, session and role as JSON,
     * in URL-safe Base64 so that it can also be appended to a URL as it is.
     */
    public String paramsConfig(String adId) {
        // LinkedHashMap keeps the keys in insertion order for the JSON.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("api_key", apiKey());
        params.put("device_id", deviceId());
        params.put("ad_id", adId);
        params.put("user_id", userId());
        params.put("username", userName());
        params.put("access_token", accessToken());
        params.put("role_id", role("roleId"));
        params.put("role_name", role("roleName"));
        params.put("server_id", role("serverId"));
        params.put("server_name", role("serverName"));
        params.put("lang", lang());
        params.put("os", DEVICE_OS);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("sdk_version", SDK_VERSION);
        params.put("client_version", clientVersion());
        params.put("pid", pid());
        // ts is put as a number, not a string, so it is written unquoted.
        params.put("ts", Util.getTimeStamp());
        byte[] json = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
        // URL-safe Base64 uses '-' and '_' instead of '+' and '/'. NO_PADDING and NO_WRAP drop '='
        // and line breaks, so the token needs no escaping in a query.
        return Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private String apiKey() {
        return Util.getApiKey(encryptedPreferences, mContext);
    }

    private String lang() {
        return Util.getDeviceLanguage();
    }

    private String deviceId() {
        return Util.getGMODeviceId(preferenceHelper);
    }

    private String pid() {
        return preferenceHelper.getCurrentPirateID();
    }

    private String accessToken() {
        // Session fields default to "", so a logged-out device sends empty values rather than
        // failing.
        return encryptedPreferences.getString("accessToken", "");
    }

    private String userId() {
        return encryptedPreferences.getString("userId", "");
    }

    private String userName() {
        return encryptedPreferences.getString("userName", "");
    }

    private String role(String key) {
        // Every role key falls back to "00000" when the game has not stored it.
        return encryptedPreferences.getString(key, "00000");
    }

    private String clientVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unresolvable own package gives an empty client version rather than an error.
            return "";
        }
    }

    private String carrier() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, the carrier is "".
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    private static String hash(String... values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            // Nulls are skipped and no separator is added: hash("a", null, "b") digests "ab", the
            // same as hash("a", "", "b").
            if (value != null) joined.append(value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x writes each byte, negative ones included, as two lowercase hex digits, giving
            // 32 characters for the 16-byte digest.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
