package com.selrifen.v5.commons;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Switches the context's resources to language, so its strings are read in it.
     */
    public static void setLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static int convertDPToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Total device memory in MB.
     */
    public static long totalRam(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / (1024 * 1024);
    }

    /**
     * The session saved by saveUserInfoLoginSuccess.
     */
    public static GMOUserLoginResult createLoginResult(Context context, EncryptedPreferences encryptedPreferences) {
        return new GMOUserLoginResult(encryptedPreferences.getString("userId", ""),
                encryptedPreferences.getString("userName", ""),
                encryptedPreferences.getString("accessToken", ""));
    }

    /**
     * Saves the session from a login response's data object: user_id, username and access_token
     * are required; first_login (0/1) and should_update_info (boolean) default to 0 and false.
     * A quick login also keeps the account's username and password for the next Play Now.
     */
    public static void saveUserInfoLoginSuccess(EncryptedPreferences encryptedPreferences, String loginType,
                                                JSONObject data, Activity activity) throws JSONException {
        encryptedPreferences.edit()
                .putBoolean("isLogin", true)
                .putString("userId", data.getString("user_id"))
                .putString("userName", data.getString("username"))
                .putString("accessToken", data.getString("access_token"))
                .putString("loginType", loginType)
                .putInt("firstLogin", data.optInt("first_login", 0))
                .putBoolean("shouldUpdateInfo", data.optBoolean("should_update_info", false))
                .apply();
        if (loginType.equals("login_quick") && data.has("password")) {
            GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(activity);
            preferenceHelper.setQuickLoginUsername(data.getString("username"));
            preferenceHelper.setQuickLoginPassword(data.getString("password"));
        }
    }

    /**
     * The ISO country of the SIM, else of the device locale, upper case (for example "VN").
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getStringFromResource(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * The api key stored under "apiKey", else the one in the manifest.
     */
    public static String getApiKey(EncryptedPreferences encryptedPreferences, Context context) {
        return encryptedPreferences.getString("apiKey", getApiKeyFromManifest(context));
    }

    public static String getApiKeyFromManifest(Context context) {
        return getManifestValue(context, "com.selrifen.v5.ApiKey");
    }

    public static String getGameIdFromManifest(Context context) {
        return getManifestValue(context, "com.selrifen.v5.GameId");
    }

    /**
     * The application meta-data value under name as text, or "" when absent.
     */
    private static String getManifestValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A random id made on first use and kept in the encrypted preferences.
     */
    public static String getAppotaDeviceId(EncryptedPreferences encryptedPreferences) {
        String deviceId = encryptedPreferences.getString("appotaDeviceId", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            encryptedPreferences.edit().putString("appotaDeviceId", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * A random id made on first use and kept until clearGmoDeviceId, which makes the next quick
     * login create a new account.
     */
    public static String getGMODeviceId(GamotaPreferencesHelper preferenceHelper) {
        String deviceId = preferenceHelper.getGmoDeviceId();
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            preferenceHelper.setGmoDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * Now, in seconds since the epoch.
     */
    public static int getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * data is Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext of UTF-8
     * text, under the 256-bit key whose Base64 is base64Key. Returns the text, or "" when it
     * cannot be decrypted.
     */
    public static String getDecryptData(String base64Key, String data) {
        try {
            byte[] key = Base64.decode(base64Key, Base64.DEFAULT);
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(bytes, 0, 16)));
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The dialling code, without "+", of the ISO region given (for example "84" for "VN"), else of
     * the device's own country; "" when neither is known.
     */
    public static String getDefaultPhoneCountryCode(Context context, String region) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        int code = TextUtils.isEmpty(region) ? 0 : phoneNumberUtil.getCountryCodeForRegion(region.toUpperCase(Locale.US));
        if (code == 0) {
            code = phoneNumberUtil.getCountryCodeForRegion(getCountryCode(context));
        }
        return code == 0 ? "" : String.valueOf(code);
    }

    public static String removeLeadingZero(String phone) {
        return phone.replaceFirst("^0+", "");
    }

    public static void openDefaultBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Counts one more click on the popup alertId.
     */
    public static void setupClickLimit(GamotaPreferencesHelper preferenceHelper, String alertId) {
        preferenceHelper.setClickPopupLimit(alertId, preferenceHelper.getClickPopupLimit(alertId) + 1);
    }

    /**
     * The support page (ticket form) for the logged-in user, role and server.
     */
    public static String createSupportUrl(Context context, GamotaPreferencesHelper preferenceHelper, EncryptedPreferences encryptedPreferences) {
        return supportUrl(context, preferenceHelper, encryptedPreferences).build().toString();
    }

    /**
     * The support history (earlier chats and tickets) of the same user.
     */
    public static String createSupportUrlHistory(Context context, GamotaPreferencesHelper preferenceHelper, EncryptedPreferences encryptedPreferences) {
        return supportUrl(context, preferenceHelper, encryptedPreferences).appendPath("history").build().toString();
    }

    /**
     * The support page as opened inside the SDK browser from the floating button.
     */
    public static String createSupportButtonUrl(Context context, GamotaPreferencesHelper preferenceHelper, EncryptedPreferences encryptedPreferences) {
        return supportUrl(context, preferenceHelper, encryptedPreferences).appendQueryParameter("sdk", "true").build().toString();
    }

    private static Uri.Builder supportUrl(Context context, GamotaPreferencesHelper preferenceHelper, EncryptedPreferences encryptedPreferences) {
        return Uri.parse(preferenceHelper.getFloatButtonSupportLink()).buildUpon()
                .appendQueryParameter("api_key", getApiKey(encryptedPreferences, context))
                .appendQueryParameter("access_token", encryptedPreferences.getString("accessToken", ""))
                .appendQueryParameter("role_id", encryptedPreferences.getString("roleId", "00000"))
                .appendQueryParameter("role_name", encryptedPreferences.getString("roleName", "00000"))
                .appendQueryParameter("server_id", encryptedPreferences.getString("serverId", "00000"))
                .appendQueryParameter("server_name", encryptedPreferences.getString("serverName", "00000"))
                .appendQueryParameter("device_id", getGMODeviceId(preferenceHelper))
                .appendQueryParameter("lang", getDeviceLanguage());
    }

    public static void dialPhoneNumber(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
