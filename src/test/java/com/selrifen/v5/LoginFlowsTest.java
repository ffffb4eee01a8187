/*
 * Drives the login screen through Robolectric for every path except a plain successful credential
 * login: field validation, a server refusal, a lost network, the Play now quick account, Facebook
 * and Google. Each test opens the screen with openLogin, clicks a button, then polls with
 * waitUntil until an asynchronous outcome shows up: either an alert message read by dialogMessage
 * or a user in loggedIn. It then checks the loginType and other values kept in prefs(), whether
 * the screen is finishing, and that calls stays empty when nothing should reach the game. The
 * Facebook and Google tests act as the outside providers by feeding activity results back into the
 * screen.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** The login screen's other ways in: its validation rules, Play now, Facebook and Google. */
public class LoginFlowsTest extends SdkTestBase {

    /**
     * Returns the text of the latest dialog only while it is a showing AlertDialog, else null. A
     * dismissed or non-alert dialog therefore counts as none, which lets waitUntil(() ->
     * dialogMessage() != null) poll until an alert is up.
     */
    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * Clicks Login with whatever the fields hold now and checks at once, without waiting, that the
     * given error row became visible and that its text view shows the message resource. The caller
     * must set the fields first.
     */
    private void assertLoginError(BaseActivity login, int errorRow, int errorText, int message) {
        view(login, R.id.com_gamota_btnLogin).performClick();
        assertEquals(View.VISIBLE, view(login, errorRow).getVisibility());
        assertEquals(login.getString(message), ((TextView) view(login, errorText)).getText().toString());
    }

    @Test
    public void badFieldsShowTheirErrorsAndAWrongPasswordTheServersMessage() throws Exception {
        // Creates the account, so the later attempt with secret2 has an existing user to be
        // refused for its password.
        register("player01", "secret1");
        BaseActivity login = openLogin();
        EditText username = view(login, R.id.com_gamota_edit_username);
        EditText password = view(login, R.id.com_gamota_edit_password);
        // "abc12" is rejected with username_characters; the assertion runs right after the click,
        // so this check happens before any request.
        username.setText("abc12");
        assertLoginError(login, R.id.com_gamota_input_view_username_error, R.id.com_gamota_input_username_text_error,
                R.string.username_characters);
        // A space gives its own whitespace error rather than the characters error.
        username.setText("abc de");
        assertLoginError(login, R.id.com_gamota_input_view_username_error, R.id.com_gamota_input_username_text_error,
                R.string.username_contain_white_space1);
        // With a valid username and an empty password, the error moves to the password row, and
        // the username row is hidden again.
        username.setText("player01");
        assertLoginError(login, R.id.com_gamota_input_view_password_error, R.id.com_gamota_input_password_text_error,
                R.string.com_gamota_password_empty);
        assertEquals(View.GONE, view(login, R.id.com_gamota_input_view_username_error).getVisibility());

        // A wrong password passes the local checks, so the click sends a request. The server's
        // message appears in an alert, nothing reaches the game, the screen stays open and isLogin
        // stays false.
        password.setText("secret2");
        view(login, R.id.com_gamota_btnLogin).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals("Wrong password", dialogMessage());
        assertTrue(calls.isEmpty());
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));

        // With no active network the next click shows no_network_connection at once, with no
        // waiting, so this check comes before any request.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(login, R.id.com_gamota_btnLogin).performClick();
        assertEquals(login.getString(R.string.no_network_connection), dialogMessage());
    }

    @Test
    public void playNowSavesTheQuickAccountAndLogsInWithItNextTime() throws Exception {
        // The helper is read afterwards to see which quick-account credentials Play now saved.
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance().init(game);
        BaseActivity login = openLogin();
        // With no stored quick account, Play now creates one: loginType becomes login_quick, and
        // the new username and a non-empty password are stored in the helper.
        view(login, R.id.com_gamota_btnPlay).performClick();
        waitUntil(() -> loggedIn != null);
        String userId = loggedIn.getUserId();
        assertEquals("login_quick", prefs().getString("loginType", ""));
        assertEquals(loggedIn.getUserName(), helper.getQuickLoginUsername());
        assertFalse(helper.getQuickLoginPassword().isEmpty());
        assertTrue(login.isFinishing());

        // Next time the stored credentials go to game/login (saved as a credential login).
        loggedIn = null;
        // The second Play now reuses the stored credentials and logs in the same user, but it is
        // recorded as login_appota; after both logins calls holds exactly two entries.
        view(openLogin(), R.id.com_gamota_btnPlay).performClick();
        waitUntil(() -> loggedIn != null);
        assertEquals(userId, loggedIn.getUserId());
        assertEquals("login_appota", prefs().getString("loginType", ""));
        assertEquals(calls.toString(), 2, calls.size());
    }

    @Test
    public void refusedQuickCredentialsAreResetForAFreshQuickAccount() throws Exception {
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance().init(game);
        // Stored quick credentials that the server refuses make Play now show the quick-login
        // alert instead of logging in.
        helper.setQuickLoginUsername("quick404");
        helper.setQuickLoginPassword("gone");
        // Device id before the reset, so the test can show that the reset gives a new one.
        String oldDevice = Util.getGMODeviceId(helper);
        BaseActivity login = openLogin();
        view(login, R.id.com_gamota_btnPlay).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals(login.getString(R.string.v6_com_gamota_alert_quick_login), dialogMessage());
        assertTrue(calls.isEmpty());
        // Kept so that its positive button can still be pressed after the Wrong password alert has
        // become the latest dialog.
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();

        // A credential login that fails after Play Now shows the server's message, not the reset.
        register("player09", "secret9");
        ((EditText) view(login, R.id.com_gamota_edit_username)).setText("player09");
        ((EditText) view(login, R.id.com_gamota_edit_password)).setText("secret8");
        view(login, R.id.com_gamota_btnLogin).performClick();
        waitUntil(() -> "Wrong password".equals(dialogMessage()));

        // Confirming the reset starts a fresh quick account: a new device id, a new quick username
        // matching the logged-in user, login_quick, and a finishing screen.
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> loggedIn != null);
        assertEquals("login_quick", prefs().getString("loginType", ""));
        assertNotEquals(oldDevice, helper.getGmoDeviceId());
        assertEquals(loggedIn.getUserName(), helper.getQuickLoginUsername());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logsInWithFacebook() throws Exception {
        BaseActivity login = openLogin();
        view(login, R.id.com_gamota_btn_fb).performClick();

        // Facebook's side: its activity answers the request LoginManager started with a token.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The request that LoginManager put into the started intent supplies the application id
        // and permissions that the token must carry.
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("fb-token-1", request.getApplicationId(), "fb-user-1",
                request.getPermissions(), null, null, null, null, null, null);
        Intent answer = new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.Companion.createTokenResult(request, token));
        // Returning the token result with RESULT_OK to that same intent makes the screen continue
        // as after a real Facebook sign-in.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, answer);

        waitUntil(() -> loggedIn != null);
        assertEquals("login_facebook", prefs().getString("loginType", ""));
        // The session keeps the same access token as the user handed to the game.
        assertEquals(loggedIn.getAccessToken(), prefs().getString("accessToken", ""));
        assertTrue(login.isFinishing());
    }

    /**
     * GoogleAuthUtil.getToken cannot run under Robolectric (no Play services to hand out a token),
     * so the screen's own task gets no token, sends nothing and shows the default error; the test
     * then hands the task's onPostExecute the token getToken would have returned.
     */
    @Test
    public void logsInWithGoogle() throws Exception {
        BaseActivity login = openLogin();
        view(login, R.id.com_gamota_btn_gg).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The Google button starts the sign-in activity, which is recognised here by its intent
        // action.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());

        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google"));
        // Answers with a signed-in account under the extra that the sign-in result is read from.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The token step fails as the method comment explains, so there is exactly one default
        // error toast and no alert dialog.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(login.getString(R.string.com_gamota_error), ShadowToast.getTextOfLatestToast());
        assertNull(dialogMessage());

        // Once the user grants access on Google's consent screen, the token is asked for again.
        Fragment screen = login.getSupportFragmentManager().getFragments().get(0);
        // The retry after consent fails the same way, so the count must reach two before the test
        // goes on.
        screen.onActivityResult(55664, Activity.RESULT_OK, new Intent());
        waitUntil(() -> ShadowToast.shownToastCount() == 2);

        // RetrieveTokenTask is an inner class of LoginScreen, so its constructor takes the
        // enclosing screen. Neither that constructor nor onPostExecute is public, so both need
        // setAccessible.
        Class<?> task = Class.forName("com.selrifen.v5.ui.screen.LoginScreen$RetrieveTokenTask");
        Constructor<?> create = task.getDeclaredConstructor(screen.getClass());
        create.setAccessible(true);
        Method onPostExecute = task.getDeclaredMethod("onPostExecute", String.class);
        onPostExecute.setAccessible(true);
        // Passing a token straight into onPostExecute runs the screen's Google login on it, ending
        // in login_google and a finishing screen.
        onPostExecute.invoke(create.newInstance(screen), "google-token-1");

        waitUntil(() -> loggedIn != null);
        assertEquals("login_google", prefs().getString("loginType", ""));
        assertTrue(login.isFinishing());
    }
}
