/*
 * Drives the phone-verify screen end to end against the local backend. After an SDK login it
 * checks the empty-field errors, sends a code to a number, tries a wrong code and then the one the
 * backend recorded, and finally asks the backend for the account's info to confirm that the phone
 * was saved as verified. Each network step is awaited with waitUntil, which idles the main looper
 * until the screen changes.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Verifying the logged-in account's phone with the code the backend sent it by SMS. */
public class PhoneVerifyTest extends SdkTestBase {

    /**
     * Returns null until some toast has been shown, so waitUntil can poll it from the start.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void verifiesThePhoneWithTheSmsCodeAfterAWrongOne() throws Exception {
        logIn("player01", "secret1");

        ScreenUtil.showPhoneVerifyView(game);
        BaseActivity screen = openStarted(game);
        EditText phone = view(screen, R.id.com_gamota_edit_phone);
        EditText code = view(screen, R.id.com_gamota_edit_otp);
        view(screen, R.id.com_gamota_button_send_otp).performClick();
        // No phone has been typed yet, so the send button only flags the phone field.
        assertEquals(screen.getString(R.string.com_gamota_phoneverify_step2_validate_phone_empty), phone.getError().toString());

        ((EditText) view(screen, R.id.com_gamota_edit_country_code)).setText("84");
        phone.setText("0987654321");
        view(screen, R.id.com_gamota_button_send_otp).performClick();
        waitUntil(() -> view(screen, R.id.com_gamota_layout_otp).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(screen, R.id.com_gamota_layout_phone).getVisibility());
        // The leading 0 of the typed number is dropped: "84" plus "0987654321" becomes
        // "84987654321", which the sent-code text and the backend both use.
        assertTrue(((TextView) view(screen, R.id.com_gamota_text_otp_sent)).getText().toString().contains("84987654321"));
        String sms = backend.sentOtp("84987654321");
        assertNotNull(sms);

        view(screen, R.id.com_gamota_button_verify).performClick();
        assertEquals(screen.getString(R.string.com_gamota_phoneverify_code_empty), code.getError().toString());
        // Picks a six-digit code that is sure to differ from the real one: "111111" if the real
        // code is "000000", else "000000".
        code.setText(sms.equals("000000") ? "111111" : "000000");
        view(screen, R.id.com_gamota_button_verify).performClick();
        waitUntil(() -> "Wrong OTP code".equals(toast()));
        assertFalse(screen.isFinishing());

        code.setText(sms);
        view(screen, R.id.com_gamota_button_verify).performClick();
        waitUntil(screen::isFinishing);
        // Reads the account back with the saved access token, so the asserts check the backend's
        // record rather than the screen.
        JSONObject info = await(cb -> NetworkOperator.getInstance().init(game).getUserInfo(prefs().getString("accessToken", ""), cb));
        assertEquals("84987654321", info.getJSONObject("data").getString("phone"));
        assertTrue(info.getJSONObject("data").getBoolean("phone_verified"));
    }
}
