package com.selrifen.v5.commons;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.v5.R;
import com.selrifen.v5.model.PackagesModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class JsonUtil {
    /**
     * The response body (or, for a non-2xx status, the error body) parsed as a JSON object. An
     * empty or non-JSON body gives null. The body can be read only once.
     */
    public static JSONObject getResponseData(Response<ResponseBody> response) {
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        if (body == null) return null;
        try {
            return new JSONObject(body.string());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The answer when its code field ("error_code" or "errorCode", as the api names it) is 0.
     * Otherwise the server's message, or the generic error when there is none, is toasted and
     * null is returned.
     */
    public static JSONObject getAnswerOrShowError(Context context, Response<ResponseBody> response, String codeField) {
        JSONObject res = getResponseData(response);
        try {
            if (res != null && res.getInt(codeField) == 0) {
                return res;
            }
            ErrorNotifier.showErrorToast(context, res != null ? res.getString("message")
                    : Util.getStringFromResource(context, R.string.com_gamota_error));
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorNotifier.showErrorToast(context, Util.getStringFromResource(context, R.string.com_gamota_error));
        }
        return null;
    }

    /**
     * Returns the HTTP status. A non-2xx status is logged to Firebase as "api_http_error" with
     * the api name and the status.
     */
    public static int getResponseHTTPStatus(Response<ResponseBody> response, FirebaseAnalytics firebaseAnalytics, String api) {
        int status = response.code();
        if (!response.isSuccessful()) {
            Bundle params = new Bundle();
            params.putString("api", api);
            params.putInt("http_status", status);
            firebaseAnalytics.logEvent("api_http_error", params);
        }
        return status;
    }

    /**
     * Reads config.packages, each {"package_id", "name", "price", "image"}. An empty packageID
     * keeps every package; otherwise only the package with that id is kept.
     */
    public static List<PackagesModel> parsePackages(JSONObject config, String packageID) throws JSONException {
        List<PackagesModel> packages = new ArrayList<>();
        JSONArray array = config.getJSONArray("packages");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String id = item.getString("package_id");
            if (TextUtils.isEmpty(packageID) || packageID.equals(id)) {
                packages.add(new PackagesModel(id, item.optString("name"), item.optString("price"), item.optString("image")));
            }
        }
        return packages;
    }
}
