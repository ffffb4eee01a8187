/*
 * Drives the account screens as a game would use them. Each test logs a player in and opens a
 * screen through ScreenUtil from the game activity. It then acts on the screen's views, or hands
 * the screen the result a sign-in provider would give, and checks toasts, whether the screen
 * finishes, stored preferences and the game callbacks recorded in calls. Where a change must reach
 * the server, a later login against the backend confirms it. The waits on calls and toast counts
 * are needed because the network answers arrive asynchronously after a click.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.screen.AccountLinkScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

/**
 * Account link, the verify prompt, profile update and change password, and the switch-account
 * dialog, each opened through ScreenUtil as a game opens it.
 */
public class AccountTest extends SdkTestBase {

    /**
     * Custom toasts keep their message in a toast_text view rather than as the toast's own text,
     * so the shadow's plain text is read only when the latest toast has no custom view. Call this
     * only after some toast was shown.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        View custom = toast.getView();
        return custom != null ? ((TextView) custom.findViewById(R.id.toast_text)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds a Facebook login result whose token expires 3600000 ms (one hour) from now and grants
     * only the email permission, with nothing declined. The link screen only needs the token
     * string, which the backend ties to an account.
     */
    private static LoginResult facebookLogin(String token) {
        AccessToken accessToken = new AccessToken(token, "app", "fb-user", Collections.singleton("email"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date(), new Date());
        return new LoginResult(accessToken, Collections.singleton("email"), Collections.emptySet());
    }

    /**
     * Asks ScreenUtil for the link screen and returns the activity it started. The force flag
     * decides whether the continue button and the back press can leave the screen, as
     * linkButtonsFollowTheForcedFlag checks.
     */
    private BaseActivity openLink(boolean force) {
        ScreenUtil.showAccountLinkDialog(game, force);
        return openStarted(game);
    }

    /**
     * The link screen is the fragment in the container. The tests call its Facebook success
     * callback and its onActivityResult on it directly, in place of the real sign-in flows.
     */
    private static AccountLinkScreen linkScreen(BaseActivity activity) {
        return (AccountLinkScreen) activity.getSupportFragmentManager().findFragmentById(R.id.com_gamota_container);
    }

    @Test
    public void linksFacebookToTheLoggedInAccount() throws Exception {
        logIn("player01", "secret1");
        BaseActivity link = openLink(false);
        // The link screen prefills the username of the player who is logged in.
        assertEquals("player01", ((EditText) view(link, R.id.com_gamota_edit_username)).getText().toString());

        // Facebook's side: the login result handed to the callback the screen registered.
        linkScreen(link).onSuccess(facebookLogin("fb-token-1"));
        // The link request completes asynchronously, so the test waits for the game callback
        // before checking the success toast and that the screen closed itself.
        waitUntil(() -> calls.contains("onAccountLinkSuccess"));
        assertEquals(link.getString(R.string.com_gamota_account_link_success), toastText());
        assertTrue(link.isFinishing());

        // The server now knows the Facebook identity as this account.
        JSONObject login = await(cb -> NetworkOperator.getInstance().init(game).loginFacebook("fb-token-1", cb));
        // A later Facebook login with the same token resolves to player01, which shows the server
        // stored the link.
        assertEquals("player01", login.getJSONObject("data").getString("username"));
    }

    @Test
    public void linkRefusalShowsTheServerMessageAndStays() throws Exception {
        // Logging in with fb-taken first gives that Facebook identity an account of its own, so
        // player02's link attempt below is refused.
        await(cb -> NetworkOperator.getInstance().init(game).loginFacebook("fb-taken", cb));
        logIn("player02", "secret2");
        BaseActivity link = openLink(false);

        linkScreen(link).onSuccess(facebookLogin("fb-taken"));
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The refusal comes as a plain toast with the server's message, and the screen neither
        // reports success nor finishes.
        assertEquals("This facebook account is linked to another user", ShadowToast.getTextOfLatestToast());
        assertFalse(calls.contains("onAccountLinkSuccess"));
        assertFalse(link.isFinishing());

        // Google's token cannot be had here, so nothing is sent and the default error shows; once
        // the user grants access on Google's consent screen, the token is asked for again.
        view(link, R.id.com_gamota_button_account_link_google).performClick();
        // The Google button starts the sign-in activity for a result. Its reply carries a
        // signed-in account, but the token request cannot succeed here, so the second toast is the
        // default error.
        ShadowActivity.IntentForResult started = shadowOf(link).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google"));
        shadowOf(link).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(link.getString(R.string.com_gamota_error), ShadowToast.getTextOfLatestToast());
        // Sending OK for request code 55664 makes the screen ask for the token again. That shows a
        // third toast and still no success.
        linkScreen(link).onActivityResult(55664, Activity.RESULT_OK, new Intent());
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(calls.contains("onAccountLinkSuccess"));
    }

    @Test
    public void linkButtonsFollowTheForcedFlag() throws Exception {
        logIn("player03", "secret3");
        BaseActivity forced = openLink(true);
        // A forced link hides the continue button and ignores the back press, so the player cannot
        // leave without linking.
        assertEquals(View.GONE, view(forced, R.id.com_gamota_button_continue).getVisibility());
        forced.onBackPressed();
        assertFalse(forced.isFinishing());

        // Email linking opens the profile page with the stored session in the SDK browser.
        view(forced, R.id.com_gamota_button_account_link_email).performClick();
        // The browser is started from the game activity, so the intent is read from game's shadow
        // and not from the link screen's. Its URL carries the stored access token.
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals("BrowserFragment", browser.getStringExtra("fragment"));
        assertTrue(browser.getStringExtra("url").contains("access_token=" + prefs().getString("accessToken", "")));

        BaseActivity free = openLink(false);
        // Unforced, the continue button is visible and simply finishes the screen.
        assertEquals(View.VISIBLE, view(free, R.id.com_gamota_button_continue).getVisibility());
        view(free, R.id.com_gamota_button_continue).performClick();
        assertTrue(free.isFinishing());
    }

    @Test
    public void verifyPromptOpensProfileAndCancelsUnlessForced() throws Exception {
        logIn("player04", "secret4");
        ScreenUtil.showAccountVerifyDialog(game, false);
        BaseActivity verify = openStarted(game);
        // Unforced, OK opens the profile page in the SDK browser with the session token, and
        // cancel finishes the prompt.
        view(verify, R.id.com_gamota_account_verify_ok).performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals("BrowserFragment", browser.getStringExtra("fragment"));
        assertTrue(browser.getStringExtra("url").contains("access_token=" + prefs().getString("accessToken", "")));
        view(verify, R.id.com_gamota_account_verify_cancel).performClick();
        assertTrue(verify.isFinishing());

        ScreenUtil.showAccountVerifyDialog(game, true);
        BaseActivity forced = openStarted(game);
        // Forced, the cancel button is gone and back is ignored.
        assertEquals(View.GONE, view(forced, R.id.com_gamota_account_verify_cancel).getVisibility());
        forced.onBackPressed();
        assertFalse(forced.isFinishing());
    }

    @Test
    public void updatesProfileFromTheFilledForm() throws Exception {
        logIn("player05", "secret5");
        // The quick-login password is stored first, so the test can check afterwards that an
        // update with no password field leaves it untouched.
        helper().setQuickLoginPassword("secret5");
        ScreenUtil.showForceUpdateUserInfo(game, true);
        BaseActivity info = openStarted(game);
        EditText username = view(info, R.id.com_gamota_editUserName);
        // The form fills itself from a profile request, so the test waits for the username. The
        // same response stored the phone in preferences.
        waitUntil(() -> username.getText().toString().equals("player05"));
        assertEquals("84912345678", prefs().getString("phone", ""));

        ((EditText) view(info, R.id.com_gamota_editEmail)).setText("p5@example.com");
        username.setText("player05b");
        // The submit sends the new email and username. On success the screen finishes, and the
        // stored username and login type follow the update.
        view(info, R.id.com_gamota_btn_update).performClick();
        waitUntil(info::isFinishing);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertEquals("player05b", prefs().getString("userName", ""));
        assertEquals("login_appota", prefs().getString("loginType", ""));
        // The form had no password field, so the stored quick-login password stays.
        assertEquals("secret5", new String(Base64.decode(helper().getQuickLoginPassword(), Base64.DEFAULT)));
        // Logging in under the new username with the unchanged password succeeds, so the rename
        // reached the server.
        JSONObject relogin = await(cb -> NetworkOperator.getInstance().init(game).login("player05b", "secret5", cb));
        assertEquals(0, relogin.getInt("error_code"));
    }

    @Test
    public void profileFormRejectsEmptyFields() throws Exception {
        logIn("player06", "secret6");
        ScreenUtil.showForceUpdateUserInfo(game, false);
        BaseActivity info = openStarted(game);
        waitUntil(() -> ((EditText) view(info, R.id.com_gamota_editUserName)).length() > 0);
        // With the email left empty, the update is refused on the device with the email_empty
        // message.
        view(info, R.id.com_gamota_btn_update).performClick();
        assertEquals(info.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());

        // A quick account that must set its password: the password field is shown and required.
        prefs().edit().putBoolean("shouldUpdateInfo", true).apply();
        // With shouldUpdateInfo set, the form shows the password field and hides the
        // change-password button. A filled email with an empty password is still refused, and the
        // screen stays open.
        ScreenUtil.showForceUpdateUserInfo(game, true);
        BaseActivity quick = openStarted(game);
        assertEquals(View.VISIBLE, view(quick, R.id.com_gamota_edit_password).getVisibility());
        assertEquals(View.GONE, view(quick, R.id.com_gamota_btn_change_pass).getVisibility());
        ((EditText) view(quick, R.id.com_gamota_editEmail)).setText("p6@example.com");
        view(quick, R.id.com_gamota_btn_update).performClick();
        assertEquals(quick.getString(R.string.password_please_input), ShadowToast.getTextOfLatestToast());
        assertFalse(quick.isFinishing());
    }

    @Test
    public void changePasswordFormChecksAndSends() throws Exception {
        logIn("player07", "secret7");
        ScreenUtil.showForceUpdateUserInfo(game, false);
        BaseActivity info = openStarted(game);
        // The change-password button opens an AlertDialog over the same screen. Its fields are
        // found in that dialog, not in the activity.
        view(info, R.id.com_gamota_btn_change_pass).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText oldPass = dialog.findViewById(R.id.com_gamota_edit_old_pass);
        EditText newPass = dialog.findViewById(R.id.com_gamota_edit_new_pass);
        View send = dialog.findViewById(R.id.com_gamota_btn_update);

        oldPass.setText("secret7");
        // With only the old password filled, the request is refused on the device with the generic
        // error text.
        send.performClick();
        assertEquals("Có lỗi xảy ra, vui lòng thử lại", ShadowToast.getTextOfLatestToast());

        newPass.setText("newsecret7");
        oldPass.setText("wrong");
        // With both fields filled but a wrong old password, the server's refusal shows as a toast
        // once the answer arrives.
        send.performClick();
        waitUntil(() -> "Current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        oldPass.setText("secret7");
        send.performClick();
        waitUntil(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        NetworkOperator network = NetworkOperator.getInstance().init(game);
        // After the change, the new password logs in with error code 0 and the old one gets error
        // code 2.
        assertEquals(0, await(cb -> network.login("player07", "newsecret7", cb)).getInt("error_code"));
        assertEquals(2, await(cb -> network.login("player07", "secret7", cb)).getInt("error_code"));
    }

    @Test
    public void switchAccountDialogStartsLoginOrLink() throws Exception {
        logIn("player08", "secret8");
        ScreenUtil.showSwitchAccountDialog(game, "Switch", "Use another account?");
        BaseActivity dialog = openStarted(game);
        assertEquals("Use another account?", ((TextView) view(dialog, R.id.com_gamota_alert_dialog_message)).getText().toString());
        // OK on the switch dialog starts the login screen from the game and finishes the dialog.
        view(dialog, R.id.com_gamota_alert_dialog_ok).performClick();
        assertEquals("LoginFragment", shadowOf(game).getNextStartedActivity().getStringExtra("fragment"));
        assertTrue(dialog.isFinishing());

        ScreenUtil.showSwitchAccountDialog(game, "Switch", "Use another account?");
        // Cancel opens the account link screen unforced and starts nothing else, so the next
        // started activity is null.
        view(openStarted(game), R.id.com_gamota_alert_dialog_cancel).performClick();
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals("AccountLinkDialogFragment", link.getStringExtra("fragment"));
        assertFalse(link.getBooleanExtra("isForceVerifyAccount", true));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
