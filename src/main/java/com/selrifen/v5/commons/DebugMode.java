package com.selrifen.v5.commons;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logs and toasts a named value only while debug mode is on (the same flag TestMode reads);
 * otherwise it does nothing.
 */
public class DebugMode {
    public static void run(Context context, String name, String value) {
        if (GamotaPreferencesHelper.getInstance().init(context).isDebugMode()) {
            Log.d("DebugMode", name + ": " + value);
            Toast.makeText(context, name + ": " + value, Toast.LENGTH_SHORT).show();
        }
    }
}
