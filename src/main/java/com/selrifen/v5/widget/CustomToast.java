package com.selrifen.v5.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.v5.R;

/**
 * Toast with a custom layout. makeText returns a plain Toast, not a CustomToast.
 */
public class CustomToast extends Toast {
    /**
     * Type constants meant to be passed as the type argument of makeText.
     */
    public static int SUCCESS=1;
    public static int WARNING=2;
    public static int ERROR=3;
    public static int CONFUSING=4;

    private static long LONG = 7000;
    private static long SHORT = 4000;

    /**
     * Construct an empty Toast object.  You must call {@link #setView} before you
     * can call {@link #show}.
     *
     * @param context The context to use.  Usually your {@link android.app.Application}
     *                or {@link android.app.Activity} object.
     */
    public CustomToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, String message, int type) {
        // A plain Toast is built here, so CustomToast's own constructor is not used.
        Toast toast = new Toast(context);
        // The type picks only the look; every toast shows long, as the callers ask.
        toast.setDuration(Toast.LENGTH_LONG);
        // Inflated with no parent, so the root layout parameters in the XML are not applied.
        View parent = LayoutInflater.from(context).inflate(R.layout.com_gamota_customtoast, null, false);
        TextView toast_text = parent.findViewById(R.id.toast_text);
        LinearLayout toast_type = parent.findViewById(R.id.toast_type);
        ImageView toast_icon = parent.findViewById(R.id.toast_icon);

        toast_text.setText(message);
            //Background + icon
        if (type == WARNING) {
            toast_type.setBackgroundResource(R.drawable.com_gamota_warning_shape);
            toast_icon.setImageResource(R.drawable.com_gamota_icon_warning);
        } else if (type == ERROR) {
            toast_type.setBackgroundResource(R.drawable.com_gamota_error_shape);
            toast_icon.setImageResource(R.drawable.com_gamota_icon_error);
        } else if (type == CONFUSING) {
            toast_type.setBackgroundResource(R.drawable.com_gamota_confusing_shape);
            toast_icon.setImageResource(R.drawable.com_gamota_icon_confusing);
        } else {
            toast_type.setBackgroundResource(R.drawable.com_gamota_success_shape);
            toast_icon.setImageResource(R.drawable.com_gamota_account_verify_success);
        }

        toast.setView(parent);
        return toast;

    }
}
