/*
 * Receives the delivery broadcast and, when it carries a non-empty url extra, opens that url with
 * an ACTION_VIEW intent. Broadcasts with any other action are ignored.
 */
package com.selrifen.v5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PushTracking extends BroadcastReceiver {
    private Context context;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        String action = intent.getAction();
        if ("com.gamota.sdk.notification.delivery".equals(action)) {
            String title = intent.getStringExtra("title");

            String url = intent.getStringExtra("url");

            // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so no
            // activity starts in either case.
            if (!TextUtils.isEmpty(url)) {
                Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A receiver's context is not an Activity, and starting an activity from such a
                // context requires FLAG_ACTIVITY_NEW_TASK.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }
        }
    }
}
