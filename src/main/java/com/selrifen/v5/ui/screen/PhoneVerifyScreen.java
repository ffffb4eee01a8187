/*
 * Two panels share the screen: the phone panel collects a country code and number, and the OTP
 * panel appears only after the server accepts the send. sendOtp builds the full number, stores it
 * in phone on success and swaps the panels. verifyOtp sends that stored number with the typed code
 * and finishes the activity when the server accepts it. Both requests go through readAnswer, which
 * reads error_code rather than the errorCode key used by the inbox and payment screens. The
 * country code field is filled from the code stored from the service and can be changed only
 * through a bottom sheet.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.ui.screen.dialog.CountryCodeBottomSheetDialog;
import com.selrifen.v5.widget.CustomToast;

import butterknife.ButterKnife;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Verifies the logged-in account's phone in two steps: the phone gets an OTP from
 * game/send_phone_otp, then the code is checked by game/verify_phone_otp. The server's message
 * is shown for every answer; a verified phone closes the screen.
 */
public class PhoneVerifyScreen extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PhoneVerifyScreen";
    private NetworkOperator networkOperator;
    private LinearLayout layoutPhone, layoutOtp;
    private EditText editCountryCode, editPhone, editOtp;
    private TextView tvOtpSent;
    private Button btnSendOtp, btnVerify, btnClose;
    private ProgressBar progressBar;
    /**
     * The phone the code was sent to; the verify step sends this same value.
     */
    private String phone;

    /**
     * Takes no arguments; everything the screen needs comes from the user and the preferences.
     */
    public static PhoneVerifyScreen NewInstance() {
        return new PhoneVerifyScreen();
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_screen_phone_verify, container, false);
        layoutPhone = ButterKnife.findById(mParent, R.id.com_gamota_layout_phone);
        layoutOtp = ButterKnife.findById(mParent, R.id.com_gamota_layout_otp);
        editCountryCode = ButterKnife.findById(mParent, R.id.com_gamota_edit_country_code);
        editPhone = ButterKnife.findById(mParent, R.id.com_gamota_edit_phone);
        editOtp = ButterKnife.findById(mParent, R.id.com_gamota_edit_otp);
        tvOtpSent = ButterKnife.findById(mParent, R.id.com_gamota_text_otp_sent);
        btnSendOtp = ButterKnife.findById(mParent, R.id.com_gamota_button_send_otp);
        btnVerify = ButterKnife.findById(mParent, R.id.com_gamota_button_verify);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        progressBar = ButterKnife.findById(mParent, R.id.com_gamota_progress_bar);

        btnSendOtp.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Prefilled through Util from the country code stored from the service.
        editCountryCode.setText(Util.getDefaultPhoneCountryCode(mContext, preferenceHelper.getCountryCodeFromService()));
        // Not focusable, so a tap opens the country-code sheet instead of the keyboard.
        editCountryCode.setFocusable(false);
        // Once focus is off, this click listener is the only way to change the field.
        editCountryCode.setOnClickListener(this);
        return mParent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.com_gamota_button_send_otp) {
            sendOtp();
        } else if (id == R.id.com_gamota_button_verify) {
            verifyOtp();
        } else if (id == R.id.com_gamota_edit_country_code) {
            showCountryCodeDialog();
        } else if (id == R.id.com_gamota_button_close) {
            // Closing notifies no SDK callback, unlike the close button on the payment screen.
            getActivity().finish();
        }
    }

    private void showCountryCodeDialog() {
        CountryCodeBottomSheetDialog dialogFragment = new CountryCodeBottomSheetDialog();
        dialogFragment.setOnCountryCodeSelectedListener(countryCode -> {
            // Digits only, e.g. "+1-876" gives "1876".
            editCountryCode.setText(countryCode.getCode().replaceAll("\\D", ""));
        });
        // The sheet is shown on getParentFragmentManager, so it belongs to the manager that holds
        // this screen.
        dialogFragment.show(getParentFragmentManager(), dialogFragment.getTag());
    }

    /**
     * Country code digits followed by the local number without its leading zero, e.g. "84" and
     * "0912345678" give "84912345678".
     */
    private void sendOtp() {
        // Only the phone text is trimmed; the country code field is used as it stands.
        String phoneStr = editPhone.getText().toString().trim();
        // An empty or blank number stops here with an inline error and sends nothing.
        if (TextUtils.isEmpty(phoneStr)) {
            editPhone.setError(Util.getStringFromResource(mContext, R.string.com_gamota_phoneverify_step2_validate_phone_empty));
            editPhone.requestFocus();
            return;
        }
        // This is final because the callback below reads it. phone is assigned only on success, so
        // a rejected send keeps the earlier value, if there is one.
        final String phoneToVerify = editCountryCode.getText().toString() + Util.removeLeadingZero(phoneStr);
        progressBar.setVisibility(View.VISIBLE);
        networkOperator.sendPhoneOtp(phoneToVerify, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The bar is hidden before the answer is read, so it clears on both accepted and
                // rejected answers.
                progressBar.setVisibility(View.GONE);
                JSONObject res = readAnswer(response);
                if (res != null) {
                    phone = phoneToVerify;
                    // Shows the exact number the code went to, with the country code included.
                    tvOtpSent.setText(getString(R.string.com_gamota_phoneverify_code_sent, phone));
                    layoutPhone.setVisibility(View.GONE);
                    layoutOtp.setVisibility(View.VISIBLE);
                    editOtp.requestFocus();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressBar.setVisibility(View.GONE);
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_network_error));
            }
        });
    }

    private void verifyOtp() {
        // The code is trimmed and sent as text; its length and format are left to the server.
        String otp = editOtp.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            editOtp.setError(Util.getStringFromResource(mContext, R.string.com_gamota_phoneverify_code_empty));
            editOtp.requestFocus();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Uses phone from the last accepted send, not the current text of the phone field, so
        // editing the number after sending has no effect here.
        networkOperator.verifyPhoneOtp(phone, otp, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                // A rejected code keeps the OTP panel open for another try.
                if (readAnswer(response) != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressBar.setVisibility(View.GONE);
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_network_error));
            }
        });
    }

    /**
     * Shows the server's message and returns the answer when its error_code is 0, else null.
     */
    private JSONObject readAnswer(Response<ResponseBody> response) {
        JSONObject res = JsonUtil.getAnswerOrShowError(mContext, response, "error_code");
        // optString gives an empty string for a missing message, so an answer without one shows no
        // toast.
        if (res != null && !TextUtils.isEmpty(res.optString("message"))) {
            CustomToast.makeText(mContext, res.optString("message"), Toast.LENGTH_LONG).show();
        }
        return res;
    }
}
