package com.selrifen.v5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.stub.StubBackend;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.listener.SelriFenCallback;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Does the game's part for each test: a fresh stand-in backend on 127.0.0.1, the domain setting
 * pointed at it, and SelriFen.init with a game Activity and a callback that records every call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Fresh for each test and stopped after it; its port is read with getPort wherever a URL is
     * needed.
     */
    protected StubBackend backend;
    protected Activity game;
    /**
     * One entry per callback in call order; the payment entries carry the message or product id
     * after a colon.
     */
    protected final List<String> calls = new ArrayList<>();
    /**
     * Null until onLoginSuccess runs, so tests poll it to know that a login finished.
     */
    protected GMOUserLoginResult loggedIn;
    protected GMOPaymentResult paid;

    @Before
    public void startSdk() throws Exception {
        // The SDK's singletons outlive one test in Robolectric's sandbox; the app does not.
        for (Class<?> c : new Class<?>[]{SelriFen.class, NetworkOperator.class, GamotaPreferencesHelper.class,
                com.selrifen.v5.tracking.Tracking.class, com.selrifen.v5.commons.RatingReceiveGift.class}) {
            // Each listed class must have a static field named defaultInstance, or
            // getDeclaredField throws and every test fails; nulling it drops the instance an
            // earlier test left behind.
            Field f = c.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The default EventBus keeps its subscriber list across tests; clearing it stops screens
        // from earlier tests from staying subscribed.
        Field subscriptions = EventBus.class.getDeclaredField("subscriptions");
        subscriptions.setAccessible(true);
        ((List<?>) subscriptions.get(EventBus.getDefault())).clear();

        backend = StubBackend.start(0);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The domain is set from the backend's port before SelriFen.init runs.
        GamotaPreferencesHelper.getInstance().init(game).setDefaultDomain("http://127.0.0.1:" + backend.getPort() + "/");
        SelriFen.getInstance().init(game, new SelriFenCallback() {
            public void onLoginSuccess(GMOUserLoginResult result) { loggedIn = result; calls.add("onLoginSuccess"); }
            public void onLogout() { calls.add("onLogout"); }
            public void onAccountLinkSuccess() { calls.add("onAccountLinkSuccess"); }
            public void onClosePaymentView() { calls.add("onClosePaymentView"); }
            public void onShareFacebookSuccess(GMOUserLoginResult result) { calls.add("onShareFacebookSuccess"); }
            public void onShareFacebookFail(GMOUserLoginResult result) { calls.add("onShareFacebookFail"); }
            public void onRatingSuccess() { calls.add("onRatingSuccess"); }
            public void onPaymentFailed(String message, String packageID) { calls.add("onPaymentFailed:" + message); }
            public void onPaymentSuccess(GMOPaymentResult result, String productId) { paid = result; calls.add("onPaymentSuccess:" + productId); }
            // Every product gets the same fixed state.
            public String getPaymentState(String productId) { return "state-1"; }
        });
        // Runs what init posted to the main looper before the test starts.
        idle();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected EncryptedPreferences prefs() {
        // Built anew on each call over the game's context; tests read isLogin, loginType and
        // accessToken through it.
        return new EncryptedPreferences.Builder(game).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving the looper clock, which is
        // why loadUntil uses idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows ten seconds of real time, checking the condition and then idling the looper every
        // 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** Starts the BaseActivity that the last ScreenUtil call asked the given activity to open. */
    protected static BaseActivity openStarted(Activity from) {
        // The intent is consumed here, and setup takes the new activity through create, start and
        // resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Calls a NetworkOperator method as the screens do and waits for the answer's JSON. */
    protected static JSONObject await(java.util.function.Consumer<CancelableCallback<ResponseBody>> request) throws Exception {
        // A one-slot array lets the anonymous callback hand the parsed answer back to this method.
        final JSONObject[] answer = new JSONObject[1];
        request.accept(new CancelableCallback<ResponseBody>() {
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    answer[0] = new JSONObject(response.body().string());
                } catch (Exception e) {
                    // Turns a failed request or an unreadable body into a test failure thrown from
                    // the callback.
                    throw new AssertionError(e);
                }
            }

            public void onFailure(Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** An account on the stand-in backend, made through the SDK's own register call. */
    protected void register(String username, String password) throws Exception {
        // Name, birthday and phone are fixed, so every account made here shares the phone
        // 84912345678.
        JSONObject answer = await(cb -> NetworkOperator.getInstance().init(game)
                .register(username, password, "Test Player", "01/01/2000", "84912345678", cb));
        // error_code 0 is the success answer; the whole answer is the failure message.
        assertTrue(answer.toString(), answer.getInt("error_code") == 0);
    }

    protected BaseActivity openLogin() {
        ScreenUtil.showLoginView(game);
        return openStarted(game);
    }

    /** Registers and logs in through the SDK's calls, saving the session as the login screen does. */
    protected JSONObject logIn(String username, String password) throws Exception {
        register(username, password);
        JSONObject answer = await(cb -> NetworkOperator.getInstance().init(game).login(username, password, cb));
        // Saves the login's data object to the preferences as the screen would, so later code that
        // reads them, such as the access token lookup in PhoneVerifyTest, finds a session.
        Util.saveUserInfoLoginSuccess(prefs(), "login_appota", answer.getJSONObject("data"), game);
        return answer.getJSONObject("data");
    }

    protected GamotaPreferencesHelper helper() {
        // Initialised with the game activity on each call.
        return GamotaPreferencesHelper.getInstance().init(game);
    }
}
