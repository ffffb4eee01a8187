/*
 * Exercises the parts a game uses outside the SDK screens. These are the floating support button
 * added to the window manager, Facebook photo and link sharing with results handed to a proxy
 * callback, pings against local ports, push notifications and their receiver, debug-mode messages,
 * and the custom toast. Helpers store a logged-in session in preferences, write small PNGs to the
 * cache, find the button among the window manager's views, and set device memory and permissions
 * for sharing. shared is compared as one string, so the callbacks must arrive in the expected
 * order.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.google.firebase.messaging.RemoteMessage;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.PingTest;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.TestMode;
import com.selrifen.v5.listener.SelriFenCallback;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.receiver.PushTracking;
import com.selrifen.v5.service.PushHandler;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.widget.CustomToast;
import com.selrifen.v5.widget.FloatingActionButton;
import com.selrifen.v5.widget.FloatingButtonSupport;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The parts a game uses beside the screens: support button, Facebook share, ping, push, debug messages. */
public class GameSideTest extends SdkTestBase {
    /**
     * Each entry is the callback's method name, a colon and the user name, in arrival order.
     */
    private final List<String> shared = new ArrayList<>();

    /**
     * Marks user 7, player07, as logged in. The share callbacks and the ping's client_info both
     * report this stored session.
     */
    private void storeSession() {
        prefs().edit().putBoolean("isLogin", true).putString("userId", "7").putString("userName", "player07").apply();
    }

    /**
     * Writes an 8x8 ARGB PNG at quality 100 into the game's cache dir. The file serves as the
     * floating icon or the photo to share.
     */
    private File png(String name) throws Exception {
        File file = new File(game.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Returns the first FloatingActionButton among the views the window manager's shadow holds, or
     * null once it was removed.
     */
    private FloatingActionButton floatingButton() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof FloatingActionButton) return (FloatingActionButton) v;
        }
        return null;
    }

    /**
     * Sends a single-pointer touch with down and event time 0 and no meta state, at x and y in the
     * view's own coordinates.
     */
    private static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatingButtonShowsOverTheGameDragsAndOpensSupport() throws Exception {
        // Picasso's content provider must be set up before it can load the icon from the file URI.
        Robolectric.setupContentProvider(PicassoProvider.class);
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance().init(game);
        helper.setFloatButtonSupportIcon("file://" + png("icon.png").getPath());
        helper.setFloatButtonSupportStatus(true);
        // The constructor adds the button to the window manager at once; with both flags false it
        // starts visible.
        FloatingButtonSupport support = new FloatingButtonSupport(game, false, false);

        FloatingActionButton button = floatingButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        ImageView icon = button.findViewById(R.id.com_gamota_floating);
        waitUntil(() -> { // Picasso batches its results on a delayed message: let time pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return icon.getDrawable() != null;
        });

        // Touches go to the content child, and the drag moves the window's layout params, which
        // the asserts read directly.
        View content = button.getChildAt(0);
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) button.getLayoutParams();
        // Down at (10, 200), then move to (60, 100). x becomes 50, the 60-10 horizontal move,
        // while y stays at 200.
        touch(content, MotionEvent.ACTION_DOWN, 10, 200);
        touch(content, MotionEvent.ACTION_MOVE, 60, 100);
        assertEquals(50, position.x);
        assertEquals(200, position.y);
        touch(content, MotionEvent.ACTION_UP, 60, 100);
        assertEquals(0, position.x); // lifted on the left half: snaps to the left edge
        assertEquals(200, position.y);
        assertNull(shadowOf(game).getNextStartedActivity()); // a drag is no tap

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // taps within 1 s of the last are ignored
        // A down and up only 4 px and 2 px apart counts as a tap. It opens UserAbout on tab 4.
        touch(content, MotionEvent.ACTION_DOWN, 20, 210);
        touch(content, MotionEvent.ACTION_UP, 24, 212);
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals("UserAbout", opened.getStringExtra("fragment"));
        assertEquals(4, opened.getIntExtra("tabHostCurentItem", -1));

        // Removing twice checks that a second cleanResources after the button is gone does not
        // throw.
        support.cleanResources();
        assertNull(floatingButton());
        support.cleanResources();

        // A button created hidden shows and hides again on the game's call.
        FloatingButtonSupport hidden = new FloatingButtonSupport(game, true, true);
        // Created with both flags true, the window exists but its content is not shown until
        // setVisibility(true).
        assertFalse(floatingButton().getChildAt(0).isShown());
        hidden.setVisibility(true);
        assertTrue(floatingButton().getChildAt(0).isShown());
        hidden.setVisibility(false);
        assertFalse(floatingButton().getChildAt(0).isShown());
    }

    /** The game's callback, recording which share result came with which user. */
    private void recordShares() {
        // A dynamic proxy answers every SelriFenCallback method with null. It records only calls
        // whose first argument is a GMOUserLoginResult, so the share results are kept with their
        // user.
        SelriFen.getInstance().sdkCallback = (SelriFenCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SelriFenCallback.class}, (proxy, method, args) -> {
                    if (args != null && args[0] instanceof GMOUserLoginResult) {
                        shared.add(method.getName() + ":" + ((GMOUserLoginResult) args[0]).getUserName());
                    }
                    return null;
                });
    }

    private void deviceCanShare() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 << 20 bytes is 2048 MB of total memory, enough for the share screen's RAM check.
        // The next test shows that check failing without it.
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Also grants the INTERNET permission to the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * Facebook's native protocol puts the dialog arguments in a bundle extra, with the share
     * content under params.
     */
    private static Bundle dialogParams(Intent toFacebook) {
        return toFacebook.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
    }

    @Test
    public void sharesPhotoAndLinkAndHandsTheResultToTheGame() throws Exception {
        deviceCanShare();
        storeSession();
        recordShares();
        // A current Facebook access token is set before sharing; the next test clears it to reach
        // the error path.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user",
                null, null, null, null, null, null, null));

        ScreenUtil.showShareScreenFacebook(game, png("shot.png").getPath());
        BaseActivity share = openStarted(game);
        ShadowActivity.IntentForResult dialog = shadowOf(share).getNextStartedActivityForResult();
        // The photo share carries exactly one media item, the PNG.
        assertEquals(1, dialogParams(dialog.intent).getStringArray("media").length);
        Bundle posted = new Bundle();
        posted.putString("post_id", "123_456");
        // A result carrying a post_id counts as success. The game gets onShareFacebookSuccess with
        // the stored user name, and the share screen finishes.
        shadowOf(share).receiveResult(dialog.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, posted, null));
        assertEquals("[onShareFacebookSuccess:player07]", shared.toString());
        assertTrue(share.isFinishing());

        ScreenUtil.showShareLinkFacebook(game, "https://example.com/news/1");
        share = openStarted(game);
        dialog = shadowOf(share).getNextStartedActivityForResult();
        assertEquals("https://example.com/news/1", dialogParams(dialog.intent).getString("link"));
        // A canceled result with an error maps to onShareFacebookFail, appended after the earlier
        // success.
        shadowOf(share).receiveResult(dialog.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookException("denied")));
        assertEquals("[onShareFacebookSuccess:player07, onShareFacebookFail:player07]", shared.toString());
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareNeedsRamAndReportsOnlyAStoredUser() throws Exception {
        // Without deviceCanShare the RAM check fails: a toast warns, no Facebook dialog opens, and
        // the screen stays.
        recordShares();
        ScreenUtil.showShareScreenFacebook(game, png("shot.png").getPath());
        BaseActivity share = openStarted(game);
        assertEquals("Device bạn đang thiếu RAM!", ShadowToast.getTextOfLatestToast());
        // the newest start is still this screen's own: no Facebook dialog was opened
        assertEquals(BaseActivity.class.getName(), shadowOf(share).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(share.isFinishing());

        // Without a Facebook login the photo cannot be shown: Facebook's own activity answers with the error.
        deviceCanShare();
        AccessToken.setCurrentAccessToken(null);
        ScreenUtil.showShareScreenFacebook(game, png("shot.png").getPath());
        share = openStarted(game);
        ShadowActivity.IntentForResult dialog = shadowOf(share).getNextStartedActivityForResult();
        // The Facebook activity is built from the dialog intent, and its result code and intent
        // are fed back to the share screen.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, dialog.intent).setup().get();
        shadowOf(share).receiveResult(dialog.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertTrue(shared.isEmpty()); // no stored session, no callback
        assertTrue(share.isFinishing());
    }

    /**
     * Runs the ping in the background, and waits until its callback has set the result before
     * returning it.
     */
    private PingTest.PingResult ping(String server, int attempts) throws Exception {
        AtomicReference<PingTest.PingResult> result = new AtomicReference<>();
        PingTest.pingAsync(game, server, attempts, result::set);
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void pingMeasuresALocalPortWithTheStoredUser() throws Exception {
        storeSession();
        // Three attempts to the backend's open port all connect. Loss is therefore 0 percent,
        // latency and jitter are non-negative, and client_info names the stored user.
        PingTest.PingResult result = ping("127.0.0.1:" + backend.getPort(), 3);
        assertEquals(3, result.successfulAttempts);
        assertEquals(0.0, result.packetLoss, 0);
        assertTrue(result.latency >= 0 && result.jitter >= 0);
        JSONObject json = result.toJson();
        assertEquals("success", json.getString("status"));
        assertEquals("player07", json.getJSONObject("client_info").getString("username"));
        assertEquals("7", json.getJSONObject("client_info").getString("gamota_user_id"));
    }

    @Test
    public void pingOfAClosedPortLosesEveryAttempt() throws Exception {
        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves that port closed for the
        // ping.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        PingTest.PingResult result = ping("127.0.0.1:" + closed, 2);
        assertEquals(0, result.successfulAttempts);
        // With both attempts failed, loss is 100 percent and latency and jitter report 0. The
        // status is failed, and with no stored session client_info has no username.
        assertEquals(100.0, result.packetLoss, 0);
        assertEquals(0.0, result.latency, 0);
        assertEquals(0.0, result.jitter, 0);
        JSONObject json = result.toJson();
        assertEquals("failed", json.getString("status"));
        assertFalse(json.getJSONObject("client_info").has("username"));
    }

    @Test
    public void pushShowsANotificationWhoseTapOpensTheUrl() throws Exception {
        // Robolectric builds and creates the service, so the handler runs with a context.
        PushHandler handler = Robolectric.setupService(PushHandler.class);
        // A data-only message with a title, body and url.
        handler.onMessageReceived(new RemoteMessage.Builder("123@fcm.googleapis.com")
                .addData("title", "Event").addData("body", "Starts now").addData("url", "https://example.com/event").build());

        Notification notification = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Event", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starts now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap sends a broadcast rather than starting an activity. It carries the delivery
        // action and the title.
        PendingIntent tap = notification.contentIntent;
        assertTrue(shadowOf(tap).isBroadcast());
        assertEquals("com.gamota.sdk.notification.delivery", shadowOf(tap).getSavedIntent().getAction());
        assertEquals("Event", shadowOf(tap).getSavedIntent().getStringExtra("title"));

        // The tap's broadcast goes to the receiver the manifest declares for it.
        Intent delivery = shadowOf(tap).getSavedIntent();
        // The receiver is found in the manifest by the delivery action, which checks the
        // declaration. It is then created by reflection and given the same intent.
        String receiver = game.getPackageManager().queryBroadcastReceivers(delivery, 0).get(0).activityInfo.name;
        assertEquals(PushTracking.class.getName(), receiver);
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(RuntimeEnvironment.getApplication(), delivery);
        // The receiver opens the message URL with ACTION_VIEW from the application context.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/event", opened.getDataString());

        String pkg = game.getPackageName();
        // The manifest also registers PushHandler for the messaging event within this package.
        assertEquals(PushHandler.class.getName(), game.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(pkg), 0).get(0).serviceInfo.name);
    }

    @Test
    public void debugMessagesShowOnlyInDebugMode() {
        // Before debug mode is on, neither the toast nor the dialog form of TestMode.run shows
        // anything, and tracked events stay silent.
        TestMode.run(game, "hidden", true);
        TestMode.run(game, "hidden", false);
        Tracking.getInstance().init(game).trackEvent("login_show");
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        GamotaPreferencesHelper.getInstance().init(game).setIsDebugMode(true);
        // In debug mode, true shows a toast and false an AlertDialog titled Test Mode. Tracked
        // events then toast their name.
        TestMode.run(game, "as toast", true);
        assertEquals("as toast", ShadowToast.getTextOfLatestToast());
        TestMode.run(game, "as dialog", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Test Mode", shadowOf(dialog).getTitle().toString());
        assertEquals("as dialog", shadowOf(dialog).getMessage().toString());
        Tracking.getInstance().init(game).trackEvent("login_show");
        assertEquals("TrackEvent: login_show", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customToastShowsTheMessageInItsTypesStyle() {
        // Given a Toast duration, makeText uses the success style: the verify-success icon and the
        // success shape.
        CustomToast.makeText(game, "Linked", Toast.LENGTH_LONG).show();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        View view = toast.getView();
        assertEquals("Linked", ((TextView) view.findViewById(R.id.toast_text)).getText().toString());
        assertEquals(R.drawable.com_gamota_account_verify_success,
                shadowOf(((ImageView) view.findViewById(R.id.toast_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.com_gamota_success_shape,
                shadowOf(view.findViewById(R.id.toast_type).getBackground()).getCreatedFromResId());

        // Passing CustomToast.ERROR in the same argument selects the error icon and the error
        // shape.
        view = CustomToast.makeText(game, "Failed", CustomToast.ERROR).getView();
        assertEquals(R.drawable.com_gamota_icon_error,
                shadowOf(((ImageView) view.findViewById(R.id.toast_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.com_gamota_error_shape,
                shadowOf(view.findViewById(R.id.toast_type).getBackground()).getCreatedFromResId());
    }
}
