package com.selrifen.v5.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.selrifen.v5.R;

/**
 * Shows an error to the user, briefly as a toast or as a dialog that waits for OK. The dialog
 * needs a context that can show windows, such as an Activity.
 */
public class ErrorNotifier {
    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
