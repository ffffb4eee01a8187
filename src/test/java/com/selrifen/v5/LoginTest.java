/*
 * Covers the plain credential login. A registered user logs in and the session lands in the
 * encrypted preferences, and an empty username is stopped before any request, leaving calls empty.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void logsInWithUsernameAndPassword() throws Exception {
        register("player01", "secret1");
        BaseActivity login = openLogin();
        ((EditText) view(login, R.id.com_gamota_edit_username)).setText("player01");
        ((EditText) view(login, R.id.com_gamota_edit_password)).setText("secret1");
        // The login request is asynchronous, so the test waits for loggedIn before reading
        // anything.
        view(login, R.id.com_gamota_btnLogin).performClick();

        waitUntil(() -> loggedIn != null);
        assertEquals("player01", loggedIn.getUserName());
        EncryptedPreferences session = prefs();
        assertTrue(session.getBoolean("isLogin", false));
        // A credential login is recorded as login_appota, together with the access token the game
        // received.
        assertEquals("login_appota", session.getString("loginType", ""));
        assertEquals(loggedIn.getAccessToken(), session.getString("accessToken", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyUsernameShowsItsError() {
        BaseActivity login = openLogin();
        // With both fields empty, the click stops at the username check synchronously, so no
        // waiting is needed.
        view(login, R.id.com_gamota_btnLogin).performClick();

        assertEquals(View.VISIBLE, view(login, R.id.com_gamota_input_view_username_error).getVisibility());
        assertEquals(login.getString(R.string.com_gamota_username_empty1),
                ((TextView) view(login, R.id.com_gamota_input_username_text_error)).getText().toString());
        assertTrue(calls.isEmpty());
    }
}
