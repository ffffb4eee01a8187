/*
 * Shows a message to testers only when the stored debug mode flag is on, either as a long toast or
 * as a titled dialog with an OK button.
 */
package com.selrifen.v5.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class TestMode {
    public static void run(Context context, String message, Boolean isFromAlertDialog) {
        GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);

        if (preferenceHelper.isDebugMode()) {
            // True picks a toast and false a dialog; isFromAlertDialog is a boxed Boolean, so
            // passing null throws NullPointerException on unboxing.
            if (isFromAlertDialog) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Test Mode");
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        }
    }
}
