/*
 * Walks the register screen through its four steps, shown one layout at a time: phone with country
 * code, full name and birthday, username, then password. The first test goes from the login screen
 * to a logged-in player. The second feeds each step bad input and waits for each error row; some
 * of those errors depend on the local backend's answers about taken phones and usernames. The
 * helpers all act on the screen field, so it must be set before they run.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The four register steps, their checks against the backend, then the login that follows. */
public class RegisterTest extends SdkTestBase {
    /**
     * The register activity under test; every helper below reads it.
     */
    private BaseActivity screen;

    private void setText(int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    private void next() {
        view(screen, R.id.com_gamota_btn_step_next).performClick();
    }

    private void waitForStep(int layoutId) throws InterruptedException {
        // Next may wait on the backend, so the step's layout is polled rather than checked at
        // once.
        waitUntil(() -> view(screen, layoutId).getVisibility() == View.VISIBLE);
    }

    private void pickBirthYear(int year) {
        // Tapping the birthday field opens a DatePickerDialog, which ShadowDialog returns as the
        // latest dialog.
        view(screen, R.id.com_gamota_edit_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the picked date is 15 January of the given year.
        picker.updateDate(year, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks Next and checks that the step's error row shows the message. */
    private void assertError(int errorRow, int errorText, int message) throws InterruptedException {
        next();
        // The row must be visible and show exactly this message, because it can already be visible
        // with an earlier check's text.
        waitUntil(() -> view(screen, errorRow).getVisibility() == View.VISIBLE
                && ((TextView) view(screen, errorText)).getText().toString().equals(screen.getString(message)));
    }

    @Test
    public void registersFromTheLoginScreenInFourStepsAndLogsIn() throws Exception {
        ScreenUtil.showLoginView(game);
        BaseActivity login = openStarted(game);
        view(login, R.id.com_gamota_button_register).performClick();
        // The register screen is started by the login screen, so its intent is read from login,
        // not from game.
        screen = openStarted(login);

        // Step 1: the country code comes from the bottom sheet, filtered by the search box.
        view(screen, R.id.com_gamota_coutry_code).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.search_country_code)).setText("876");
        RecyclerView list = sheet.findViewById(R.id.recycler_view_country_code);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // The row is created and bound by hand so its name can be read and its click run.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("Jamaica", ((TextView) row.itemView.findViewById(R.id.com_gamota_country_name)).getText().toString());
        row.itemView.performClick();
        idle();
        // Choosing Jamaica fills the code field with "1876".
        assertEquals("1876", ((EditText) view(screen, R.id.com_gamota_coutry_code)).getText().toString());
        setText(R.id.com_gamota_edit_phone, "2101234");
        next();
        waitForStep(R.id.com_gamota_layout_step2);

        setText(R.id.com_gamota_edit_fullname, "Test Player");
        pickBirthYear(2000);
        next();
        waitForStep(R.id.com_gamota_layout_step3);
        // The username is prefilled with the whole phone.
        assertEquals("18762101234", ((EditText) view(screen, R.id.com_gamota_edit_username)).getText().toString());
        // Next with the prefilled username moves on to the password step.
        next();
        waitForStep(R.id.com_gamota_layout_step4);

        setText(R.id.com_gamota_edit_password, "secret@1");
        setText(R.id.com_gamota_edit_repassword, "secret@1");
        next();
        // The SDK callback sets loggedIn once the register flow has logged the new account in.
        waitUntil(() -> loggedIn != null);
        assertEquals("18762101234", loggedIn.getUserName());
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("login_appota", prefs().getString("loginType", ""));
        assertTrue(screen.isFinishing());
        // A successful register finishes both the register screen and the login screen under it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void eachStepShowsItsValidationMessages() throws Exception {
        register("taken01", "secret1");  // phone 84912345678
        ScreenUtil.showRegisterView(game);
        screen = openStarted(game);
        int phoneRow = R.id.com_gamota_input_view_phone_error, phoneText = R.id.com_gamota_input_phone_text_error;
        assertError(phoneRow, phoneText, R.string.com_gamota_phoneverify_step2_validate_phone_empty);
        setText(R.id.com_gamota_coutry_code, "84");
        setText(R.id.com_gamota_edit_phone, "12345");
        // "84" with "12345" gets the second phone message.
        assertError(phoneRow, phoneText, R.string.com_gamota_phoneverify_step2_validate_phone_2);
        setText(R.id.com_gamota_edit_phone, "0912345678");
        // With the leading 0 dropped this is 84912345678, the phone taken01 registered with, so
        // the backend reports it taken and step 1 stays shown.
        assertError(phoneRow, phoneText, R.string.com_gamota_register_validate_phone_exists);
        assertEquals(View.VISIBLE, view(screen, R.id.com_gamota_layout_step1).getVisibility());
        setText(R.id.com_gamota_edit_phone, "0987654321");
        next();
        waitForStep(R.id.com_gamota_layout_step2);

        assertError(R.id.com_gamota_input_view_fullname_error, R.id.com_gamota_input_fullname_text_error,
                R.string.com_gamota_register_validate_fullname);
        setText(R.id.com_gamota_edit_fullname, "Test Player");
        int birthdayRow = R.id.com_gamota_input_view_birthday_error, birthdayText = R.id.com_gamota_input_birthday_text_error;
        assertError(birthdayRow, birthdayText, R.string.com_gamota_register_validate_birthday);
        // A birth year 17 years back is refused with the second birthday message; 18 years back is
        // accepted.
        pickBirthYear(Calendar.getInstance().get(Calendar.YEAR) - 17);
        assertError(birthdayRow, birthdayText, R.string.com_gamota_register_validate_birthday2);
        pickBirthYear(Calendar.getInstance().get(Calendar.YEAR) - 18);
        next();
        waitForStep(R.id.com_gamota_layout_step3);

        int userRow = R.id.com_gamota_input_view_username_error, userText = R.id.com_gamota_input_username_text_error;
        setText(R.id.com_gamota_edit_username, "");
        assertError(userRow, userText, R.string.com_gamota_username_empty);
        setText(R.id.com_gamota_edit_username, "abc12");
        assertError(userRow, userText, R.string.username_characters);
        setText(R.id.com_gamota_edit_username, "abc def");
        assertError(userRow, userText, R.string.username_contain_white_space);
        setText(R.id.com_gamota_edit_username, "abc-def");
        assertError(userRow, userText, R.string.username_invalid);
        // taken01 exists from the register call at the top of the test.
        setText(R.id.com_gamota_edit_username, "taken01");
        assertError(userRow, userText, R.string.com_gamota_register_validate_username_exists);
        setText(R.id.com_gamota_edit_username, "newplayer");
        next();
        waitForStep(R.id.com_gamota_layout_step4);

        // A password without a special character is refused with no message; a mismatch has one.
        setText(R.id.com_gamota_edit_password, "secret1");
        setText(R.id.com_gamota_edit_repassword, "secret1");
        // This Next shows no error to wait on, so idle only runs what it posted.
        next();
        idle();
        setText(R.id.com_gamota_edit_password, "secret@1");
        setText(R.id.com_gamota_edit_repassword, "secret@2");
        assertError(R.id.com_gamota_input_view_repassword_error, R.id.com_gamota_input_repassword_text_error,
                R.string.password_not_match);
        // Gives any late network answer time to arrive before checking that no login happened.
        Thread.sleep(300);
        idle();
        assertNull(loggedIn);
        assertEquals(View.VISIBLE, view(screen, R.id.com_gamota_layout_step4).getVisibility());
    }
}
