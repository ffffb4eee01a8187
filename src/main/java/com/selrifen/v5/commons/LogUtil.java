package com.selrifen.v5.commons;

import android.util.Log;

import org.json.JSONObject;

public class LogUtil {
    /**
     * Logs a response body under tag; a null body is logged as "null".
     */
    public static void log(String tag, JSONObject data) {
        Log.d(tag, String.valueOf(data));
    }
}
