/*
 * Shows a form where a signed-in user updates username, email and, when the stored
 * shouldUpdateInfo flag is set, a password. The fields are prefilled from a getUserInfo request
 * made with the stored access token. onCreateView binds the views and uses shouldUpdateInfo to
 * show either the password field or a change-password button. That choice is stored in
 * requireUpdatePassword, which onClick and the update callback read later. The update button
 * validates the fields and sends them through NetworkOperator; on error code 0 the reply updates
 * the quick-login cache and the encrypted preferences, then finishes the host activity. The
 * change-password button opens a separate dialog that posts old and new passwords through another
 * updateUserInfo overload.
 */
package com.selrifen.v5.ui.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.LogUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserForceUpdateScreen extends BaseFragment implements View.OnClickListener {
    private boolean isForceUpdate;
    private NetworkOperator networkOperator;
    private GamotaPreferencesHelper preferenceHelper;
    /**
     * Read once in initVariables; the success path of updateUserInfo resets the stored value to 0
     * but leaves this field as it was.
     */
    private int firstLogin;
    private EditText editUserName, editPassword, editEmail;
    private Button btnUpdate, btnClose, btnChangePass;
    /**
     * True when the form shows the password field. It is set in onCreateView from
     * shouldUpdateInfo. onClick then demands a non-empty password, and the success path then
     * caches that password for quick login.
     */
    private boolean requireUpdatePassword;
    private long mLastClickTime = 0;

    @Override
    public void initVariables() {
        // The update callback uses preferenceHelper, so initVariables must have run before an
        // update reply arrives.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // Defaults to 0 when the key has never been written.
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public void loadData() {
        // The request is asynchronous and its callback writes into editUserName and editEmail, so
        // those views must already be bound by onCreateView when the response arrives.
        getUserInfo();
    }

    private void getUserInfo() {
        networkOperator.getUserInfo(encryptedPreferences.getString("accessToken", ""), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // When getResponseData gives null, nothing is filled in and no error is shown.
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                LogUtil.log("get_info", jsonObject);
                if (jsonObject != null) {
                    try {
                        // A missing error_code throws into the catch; any non-zero code leaves the
                        // form untouched without a message.
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Each getString throws JSONException when its key is absent. So a
                            // reply missing any of email, phone or username stores and shows none
                            // of them, not even the values read before the missing key.
                            String email = data.getString("email");
                            String phoneNumber = data.getString("phone");
                            String userNameAppota = data.getString("username");
                            // The phone number is only persisted, not shown; apply writes in the
                            // background.
                            encryptedPreferences.edit().putString("phone", phoneNumber).apply();
                            editUserName.setText(userNameAppota);
                            editEmail.setText(email);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures are only logged, with no message to the user.
                t.printStackTrace();
            }
        });
    }

    /**
     * Stores the flag in the arguments Bundle so it survives fragment recreation; onCreate reads
     * it back.
     */
    public static UserForceUpdateScreen NewInstance(boolean isForceUpdate) {
        Bundle args = new Bundle();
        args.putBoolean("isForceUpdate", isForceUpdate);
        UserForceUpdateScreen fragment = new UserForceUpdateScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only for instances built through NewInstance; a fragment made
        // with the bare constructor would throw here.
        isForceUpdate = getArguments().getBoolean("isForceUpdate", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_info, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editUserName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_editEmail);
        btnUpdate = ButterKnife.findById(mParent, R.id.com_gamota_btn_update);
        btnChangePass = ButterKnife.findById(mParent, R.id.com_gamota_btn_change_pass);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        // The fragment is the shared listener for all three buttons, and onClick dispatches on the
        // view id.
        btnClose.setOnClickListener(this);
        btnChangePass.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        if (firstLogin == 1)
            editUserName.setEnabled(true);
        else
            editUserName.setEnabled(true);
        // With shouldUpdateInfo true, the password field is shown and change-password is hidden,
        // so a password goes with the update. With it false, the field is hidden and the separate
        // change-password dialog is offered. A successful update clears the flag, so the next view
        // shows the second mode.
        if (encryptedPreferences.getBoolean("shouldUpdateInfo", false)) {
            editPassword.setVisibility(View.VISIBLE);
            btnChangePass.setVisibility(View.GONE);
            requireUpdatePassword = true;
        } else {
            editPassword.setVisibility(View.GONE);
            requireUpdatePassword = false;
            btnChangePass.setVisibility(View.VISIBLE);
            // A View holds one click listener, so this replaces the fragment set above and a tap
            // opens the dialog instead of reaching onClick.
            btnChangePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangePass();
                }
            });
        }
        return mParent;
    }

    /**
     * Builds its own dialog with old and new password fields and a button. The local btnUpdate
     * hides the fragment field of the same name.
     */
    private void showChangePass() {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        final View childView = LayoutInflater.from(mContext).inflate(R.layout.com_gamota_layout_change_pass, null);
        final EditText edtOldPass = childView.findViewById(R.id.com_gamota_edit_old_pass);
        final EditText edtNewPass = childView.findViewById(R.id.com_gamota_edit_new_pass);
        final Button btnUpdate = childView.findViewById(R.id.com_gamota_btn_update);
        // Created up front but shown only after both fields pass the empty check, and dismissed in
        // either callback.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        // The alert dialog handle is not kept, so neither callback below closes it.
        new AlertDialog.Builder(mContext).setView(childView).show();
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either empty field shows the generic error and sends nothing. TextUtils.isEmpty
                // checks length only, so "  " counts as filled.
                if (TextUtils.isEmpty(edtOldPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }
                if (TextUtils.isEmpty(edtNewPass.getText().toString())) {
                    showErrorDefault();
                    return;
                }
                dialog.show();
                // Sends the token followed by the old and new password, each read again from its
                // field at tap time.
                networkOperator.updateUserInfo(encryptedPreferences.getString("accessToken", ""), edtOldPass.getText().toString(), edtNewPass.getText().toString(), new CancelableCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dialog.dismiss();
                        JSONObject jsonObject = JsonUtil.getResponseData(response);
                        if (jsonObject != null) {
                            try {
                                // The server message is toasted whatever the reply says, so the
                                // text alone tells success from failure. A reply without message
                                // falls into the catch, and a null body shows nothing.
                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorDefault();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        dialog.dismiss();
                        t.printStackTrace();
                        showErrorDefault();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close and update buttons reach here: change-password has its own listener in
        // the mode without a password and is hidden in the other.
        int id = v.getId();
        if (id == R.id.com_gamota_button_close) {
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        } else if (id == R.id.com_gamota_btn_update) {
            // Stays null when the password field is hidden.
            String pass = null;
            if (requireUpdatePassword) {
                if (TextUtils.isEmpty(editPassword.getText().toString())) {
                    ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.password_please_input));
                    return;
                }
                pass = editPassword.getText().toString();
            }
            // Checked here before any progress dialog appears; updateUserInfo repeats the check.
            if (TextUtils.isEmpty(editEmail.getText().toString())) {
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.email_empty));
                return;
            }
            updateUserInfo(pass);
        }
    }

    private void updateUserInfo(String pass) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        // Shown before validation, so each early return below must dismiss it first.
        progressDialog.show();
        if (TextUtils.isEmpty(editUserName.getText().toString())) {
            progressDialog.dismiss();
            // These validation texts are fixed strings, unlike the string resources used in
            // onClick.
            ErrorNotifier.showErrorToast(mContext, "Tên đăng nhập không được để trống");
            return;
        }
        if (TextUtils.isEmpty(editEmail.getText().toString())) {
            progressDialog.dismiss();
            ErrorNotifier.showErrorToast(mContext, "Email không được để trống");
            return;
        }
        networkOperator.updateUserInfo(encryptedPreferences.getString("accessToken", ""), editUserName.getText().toString(),
                editPassword.getText().toString(),
                editEmail.getText().toString()
                , new CancelableCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Dismissed before parsing so every outcome, including a null body, clears
                        // the spinner.
                        progressDialog.dismiss();
                        JSONObject jsonObject = JsonUtil.getResponseData(response);
                        if (jsonObject != null) {
                            try {
                                // Runs for any parsed reply before error_code is read, so a
                                // rejected update still sets this value to 5.
                                preferenceHelper.setForceUpdateInfoQuickLogin(5);
                                int error_code = jsonObject.getInt("error_code");
                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                // Only error_code 0 counts as success. In that case the new
                                // credentials are cached for quick login (the password only when
                                // the form asked for it), shouldUpdateInfo and firstLogin are
                                // cleared, and loginType becomes login_appota, so the next view
                                // creation no longer demands a password.
                                if (error_code == 0) {
                                    preferenceHelper.setQuickLoginUsername(editUserName.getText().toString());
                                    if (requireUpdatePassword) preferenceHelper.setQuickLoginPassword(editPassword.getText().toString());
                                    encryptedPreferences.edit()
                                            .putBoolean("shouldUpdateInfo", false)
                                            .putInt("firstLogin", 0)
                                            .putString("loginType", "login_appota")
                                            .putString("userName", editUserName.getText().toString())
                                            .apply();
                                    // Only error code 0 finishes the activity; any other code
                                    // leaves the form open with the server message shown.
                                    if (mContext != null) {
                                        getActivity().finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorDefault();
                            }

                        } else {
                            // A null body reports the generic error, unlike getUserInfo, which
                            // stays silent.
                            showErrorDefault();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                        progressDialog.dismiss();
                        showErrorDefault();
                    }
                });
    }

    /**
     * Generic fallback toast for unparsable replies and network failures on this screen and in the
     * change-password dialog.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    /**
     * Shows a caller-supplied message through the same toast helper.
     */
    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
