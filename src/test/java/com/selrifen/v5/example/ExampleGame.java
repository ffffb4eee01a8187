package com.selrifen.v5.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrifen.stub.StubBackend;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.listener.SelriFenCallback;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, under Robolectric as the Android host: init the SDK with an Activity and a
 * callback that prints what it gets, point it at the stand-in backend, open the login screen and
 * print what it shows. Run: mvn -B test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        StubBackend backend = StubBackend.start(0);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GamotaPreferencesHelper.getInstance().init(game).setDefaultDomain("http://127.0.0.1:" + backend.getPort() + "/");
        SelriFen.getInstance().init(game, new SelriFenCallback() {
            public void onLoginSuccess(GMOUserLoginResult user) { System.out.println("game: onLoginSuccess " + user.getUserName()); }
            public void onLogout() { System.out.println("game: onLogout"); }
            public void onAccountLinkSuccess() { System.out.println("game: onAccountLinkSuccess"); }
            public void onClosePaymentView() { System.out.println("game: onClosePaymentView"); }
            public void onShareFacebookSuccess(GMOUserLoginResult user) { System.out.println("game: onShareFacebookSuccess"); }
            public void onShareFacebookFail(GMOUserLoginResult user) { System.out.println("game: onShareFacebookFail"); }
            public void onRatingSuccess() { System.out.println("game: onRatingSuccess"); }
            public void onPaymentFailed(String message, String packageID) { System.out.println("game: onPaymentFailed " + message); }
            public void onPaymentSuccess(GMOPaymentResult result, String productId) { System.out.println("game: onPaymentSuccess " + productId); }
            public String getPaymentState(String productId) { return ""; }
        });

        ScreenUtil.showLoginView(game);
        BaseActivity login = Robolectric.buildActivity(BaseActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        System.out.println("The login screen shows:");
        print(login.findViewById(android.R.id.content), "  ");

        // A player who has no account yet taps "Play now".
        login.findViewById(com.selrifen.v5.R.id.com_gamota_btnPlay).performClick();
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        backend.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof EditText ? " hint=\"" + ((EditText) view).getHint() + "\""
                : view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
