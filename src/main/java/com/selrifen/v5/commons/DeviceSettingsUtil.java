package com.selrifen.v5.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class DeviceSettingsUtil {
    /**
     * Opens the system storage settings, where the user can free space.
     */
    public static void openSettingStorage(Context context) {
        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
