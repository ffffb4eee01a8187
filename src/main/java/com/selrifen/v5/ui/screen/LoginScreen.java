/*
 * Runs a login screen fragment that signs a user in by one of four paths: username and password, a
 * stored or newly created quick-login account, Facebook, or Google. Each path sets loginType,
 * shows the shared progress dialog and sends a request through NetworkOperator. The JSON reply is
 * judged by its error_code, and zero leads to loginSuccess, which stores the user, posts a
 * LoginSuccess event, records tracking events and finishes the host activity. Facebook and Google
 * first come back through onActivityResult: Facebook through its callback manager, Google through
 * a sign-in result and then a background token fetch. Stored preferences decide which buttons and
 * logos show, fill in the last username and hold the quick-login account.
 */
package com.selrifen.v5.ui.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.LogUtil;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.libs.kayvannj.PermissionUtil;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginScreen extends BaseFragment implements FacebookCallback<LoginResult>,  GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private static final String TAG = "GameSDK_LoginScreen";
    private long mLastClickTime = 0;
    private LinearLayout viewUsernameError, viewPasswordError;
    private TextView tvUsernameError, tvPasswordError, tvForgotPassword, btnRegister, tvPrivacy, termBtn;
    private PermissionUtil.PermissionRequestObject mRequestObject;
    private TextInputEditText editUsername, editPassword;
    private TextInputLayout inputLayoutUsername, inputLayoutPassword;
    private Button btnLogin;
    private ImageButton btnLoginFacebook, btnLoginGoogle, btnClose;
    LinearLayout btnPlayNow;
    private ImageView imgLog18, logoSDK;
    /**
     * Created in initVariables and registered with LoginManager, so Facebook results passed to it
     * in onActivityResult reach this fragment's onSuccess, onCancel or onError.
     */
    private CallbackManager callbackManager;
    /**
     * Built in initGoogleClient from onCreateView; signIn takes its sign-in intent from it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * One non-cancelable dialog shared by every login path; showDialog and dimissDialog check
     * isShowing, so extra calls to either do nothing.
     */
    private ProgressDialog progressDialog;
    /**
     * The two request codes differ so onActivityResult can tell a Google sign-in result from the
     * result of the access-grant screen opened by RetrieveTokenTask.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    /** The Google account whose token is asked for, kept to ask again once access is granted. */
    private String googleAccountName;
    private GamotaPreferencesHelper preferenceHelper;
    private NetworkOperator networkOperator;
    /**
     * Each login path overwrites this before its request. loginSuccess passes it on when saving
     * the user, and caches the username only when it still holds the credential-login value it
     * starts with.
     */
    private String loginType = "login_appota";
    /**
     * Set to true by the Play Now button and back to false by a credential login, so only a failed
     * login with the stored quick-login account takes the quick-login reset branch.
     */
    private boolean isQuickLogin = false;

    //Create factory pattern Object
    public static LoginScreen newInstance() {
        // Returns a new fragment with no arguments set; all setup happens in initVariables and
        // onCreateView.
        return new LoginScreen();
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        // The Facebook SDK is set up before the callback manager is created and this fragment is
        // registered, so the Facebook login in loginFacebook has a place to report to.
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // After this call, results of logInWithReadPermissions arrive at this fragment's
        // FacebookCallback methods, once onActivityResult has passed them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }


    /**
     * Inflates the layout, looks up every view, wires listeners, and applies the stored options
     * for social buttons, logos and the close button before returning the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login, container, false);
        ButterKnife.bind(this, mParent);
        // Registration lets the @Subscriber method onLoginSuccess receive LoginSuccess events,
        // including the one loginSuccess posts itself.
        EventBus.getDefault().register(this);
        editUsername = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        inputLayoutUsername = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_username);
        viewUsernameError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_username_error);
        tvUsernameError = ButterKnife.findById(mParent, R.id.com_gamota_input_username_text_error);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        inputLayoutPassword = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_password);
        viewPasswordError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_password_error);
        tvPasswordError = ButterKnife.findById(mParent, R.id.com_gamota_input_password_text_error);
        btnLogin = ButterKnife.findById(mParent, R.id.com_gamota_btnLogin);
        btnLoginFacebook = ButterKnife.findById(mParent, R.id.com_gamota_btn_fb);
        btnLoginGoogle = ButterKnife.findById(mParent, R.id.com_gamota_btn_gg);
        btnPlayNow = ButterKnife.findById(mParent, R.id.com_gamota_btnPlay);
        tvForgotPassword = ButterKnife.findById(mParent, R.id.com_gamota_forgot_password);
        btnRegister = ButterKnife.findById(mParent, R.id.com_gamota_button_register);
        tvPrivacy = ButterKnife.findById(mParent, R.id.com_gamota_privacy);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
        imgLog18 = ButterKnife.findById(mParent, R.id.com_gamota_logo18);
        logoSDK = ButterKnife.findById(mParent, R.id.com_gamota_sdk_logo);
        termBtn = ButterKnife.findById(mParent, R.id.com_gamota_privacy_button);

        btnClose.setOnClickListener(onClickListenerClose);
        // The Google client is built here, before any click can reach signIn, which needs it.
        initGoogleClient();

        // Gives both fields their focus padding, live validation on each change, and Done-key
        // handling.
        inputFocus(editUsername, inputLayoutUsername, false);
        inputFocus(editPassword, inputLayoutPassword, false);

        // The cached username is written only after a successful credential login and cleared when
        // a social or quick login is chosen, so this fills the field only for someone who last
        // used username and password.
        if (!TextUtils.isEmpty(preferenceHelper.getCacheLoginSessionUsername())) {
            editUsername.setText(preferenceHelper.getCacheLoginSessionUsername());
        }

        // Login, Facebook, Google and Play Now share one onClick, which branches on the view id;
        // the other buttons have their own listeners.
        btnLogin.setOnClickListener(this);
        btnLoginFacebook.setOnClickListener(this);
        btnLoginGoogle.setOnClickListener(this);
        btnPlayNow.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(forgotPasswordclickListener);
        btnRegister.setOnClickListener(onClickListenerRegister);

        initTextPolicyAndTerm();
        initLoginSocial();

        // The close button starts hidden and shows only when the stored value is exactly "on"; any
        // other string keeps it hidden.
        btnClose.setVisibility(View.GONE);
        if (preferenceHelper.getCloseLoginView().equals("on")) {
            btnClose.setVisibility(View.VISIBLE);
        }

        return mParent;
    }

    /**
     * Each button is first made visible and then hidden when its stored option is false, so the
     * result depends only on the preferences, not on the layout default. The age logo is loaded
     * with Picasso only when enabled, and the SDK logo only when a non-empty image address is
     * stored; otherwise logoSDK keeps whatever the layout gives it.
     */
    private void initLoginSocial() {

        btnLoginFacebook.setVisibility(View.VISIBLE);
        if (!preferenceHelper.getOptionFacebook()) {
            btnLoginFacebook.setVisibility(View.GONE);
        }

        btnLoginGoogle.setVisibility(View.VISIBLE);
        if (!preferenceHelper.getOptionGoogle()) {
            btnLoginGoogle.setVisibility(View.GONE);
        }

        btnPlayNow.setVisibility(View.VISIBLE);
        if (!preferenceHelper.getOptionQuickLogin()) {
            btnPlayNow.setVisibility(View.GONE);
        }

        imgLog18.setVisibility(View.GONE);
        if (preferenceHelper.get18LogoStatus()) {
            imgLog18.setVisibility(View.VISIBLE);
            Picasso.get().load(preferenceHelper.get18LogoImage()).fit().into(imgLog18);
        }

        if (!preferenceHelper.getSDKLogo().isEmpty()) {
            Picasso.get().load(preferenceHelper.getSDKLogo()).fit().into(logoSDK);
        }
    }

    /**
     * Opens the stored terms address in the in-app browser view when tapped.
     */
    private void initTextPolicyAndTerm() {

        termBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtil.showBrowserView(mContext, preferenceHelper.getTerms(), "Privacy", true);
            }
        });
        // OR-ing in the underline flag keeps the view's other paint flags.
        termBtn.setPaintFlags(termBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Email is requested because handleSignInResult uses the account email as the account name for
     * the token request.
     */
    private void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Credential login, also used for a stored quick-login account. With no network it posts a
     * LoginError event, shows an alert and sends nothing. Otherwise a reply with error_code 0 goes
     * to loginSuccess, and any other code either offers a quick-login reset or shows the server
     * message.
     */
    private void login(String username, String password) {
        if (!Util.isNetworkConnected(mContext)) {
            EventBus.getDefault().post(getString(R.string.no_network_connection), "LoginError");
            showErrorWithMessage(getString(R.string.no_network_connection));
            return;
        }
        // The dialog is dismissed first in both callbacks, before the reply is handled.
        showDialog();
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/login");
                JSONObject data = JsonUtil.getResponseData(response);
                if (data == null) return;
                try {
                    int responseCode = data.getInt("error_code");
                    if (responseCode == 0) {
                        // Some replies wrap the user fields in a "data" object; when it is absent,
                        // the top-level object goes to loginSuccess as it is.
                        if (data.has("data")) data = data.getJSONObject("data");
                        loginSuccess(data, "login_normal");
                    } else {
                        // Only a login started from Play Now with the stored account reaches this
                        // branch. Pressing OK clears the stored device id, the quick-login
                        // username and password and their update info, then calls quickLogin to
                        // get a new account.
                        if (isQuickLogin) {
                            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        preferenceHelper.clearGmoDeviceId();
                                        preferenceHelper.clearQuickLoginUsername();
                                        preferenceHelper.clearQuickLoginPassword();
                                        preferenceHelper.clearForceUpdateInfoQuickLogin();
                                        quickLogin();
                                    }
                                }
                            };
                            new AlertDialog.Builder(mContext).setMessage(Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_quick_login)).setPositiveButton(
                                    Util.getStringFromResource(mContext, R.string.ok), onClick).show();
                        } else {
                            // The failure is tracked with the server message and the same message
                            // is shown in an alert.
                            trackLoginFailed("login_normal", data.getString("message"));
                            showErrorWithMessage(data.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDefault();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
                t.printStackTrace();
                showErrorDefault();
                trackLoginFailed("login_normal", t.toString());
            }
        });
    }

    /**
     * The login type is always recorded; the message is added only when it is not empty.
     */
    private void trackLoginFailed(String loginType, String message) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("login_type", loginType);
        if (!message.isEmpty()) properties.put("message", message);
        Tracking.getInstance().init(mContext).trackCustomEvent("login_failed", Tracking.convertToJson(properties));
    }

    /**
     * Saves the user from the reply under the current loginType into encryptedPreferences, then
     * builds the posted login result from that storage, so the save must come first. For a
     * credential login the stored userId and userName are copied into the session cache used to
     * fill the username field next time. Tracking runs before the host activity is finished.
     */
    private void loginSuccess(JSONObject data, String typeTracking) throws JSONException {
        Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, data, getActivity());
        // This event also reaches onLoginSuccess in this fragment, which calls close as well;
        // close checks getActivity for null, so the second call does no harm.
        EventBus.getDefault().post(Util.createLoginResult(getActivity(), encryptedPreferences), "LoginSuccess");
        if (loginType.equals("login_appota")) {
            preferenceHelper.setCacheLoginSessionUserID(encryptedPreferences.getString("userId", ""));
            preferenceHelper.setCacheLoginSessionUsername(encryptedPreferences.getString("userName", ""));
        }

        trackLoginSuccess(typeTracking);
        close();
    }

    /**
     * Records the one-time event first, then the general login_success event, then the event named
     * by typeTracking, for example "login_facebook".
     */
    private void trackLoginSuccess(String typeTracking) {
        Log.e(TAG, "trackLoginSuccess");
        trackLoginSuccessUnique();
        Tracking.getInstance().init(mContext).trackEvent("login_success");
        Tracking.getInstance().init(mContext).trackEvent(typeTracking);
    }

    /**
     * The login_success_unique event is sent only while the stored flag is false; the flag is set
     * right after, so later logins skip it.
     */
    private void trackLoginSuccessUnique() {
        if (!GamotaPreferencesHelper.getInstance().init(mContext).getIsLoginSuccessUnique()) {
            Log.e("LOGIN_SUCCESS_UNIQUE", "true");
            Tracking.getInstance().init(mContext).trackEvent("login_success_unique");
            GamotaPreferencesHelper.getInstance().init(mContext).setLoginSuccessUnique(true);
        }
    }

    /**
     * Asks the server for a quick-login account with no credentials. With no network it shows a
     * toast, unlike login, which shows an alert. Replies are handled as in login, except that only
     * JSONException is caught here.
     */
    private void quickLogin() {
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier
                .showErrorToast(mContext, Util.getStringFromResource(getContext(), R.string.no_network_connection));
            return;
        }
        showDialog();
        loginType = "login_quick";
        networkOperator.quickLogin(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/quickLogin");
                JSONObject data = JsonUtil.getResponseData(response);
                LogUtil.log("loginq", data);
                if (data == null) return;
                try {
                    int responseCode = data.getInt("error_code");
                    if (responseCode == 0) {
                        if (data.has("data")) data = data.getJSONObject("data");
                        loginSuccess(data, "login_quick");
                    } else {
                        trackLoginFailed("login_quick", data.getString("message"));
                        showErrorWithMessage(data.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorDefault();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                dimissDialog();
                showErrorDefault();
                trackLoginFailed("login_quick", t.toString());
            }
        });
    }

    /**
     * Starts the Facebook read-permission login for public_profile and email from this fragment.
     * The result comes back through onActivityResult and callbackManager to onSuccess, which sends
     * the token to the server.
     */
    private void loginFacebook() {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorWithMessage(Util.getStringFromResource(getContext(), R.string.no_network_connection));
            return;
        }
        loginType = "login_facebook";
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The Facebook access token string is the only value sent on for the server login.
        loginToFacebook(loginResult.getAccessToken().getToken());
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        showErrorDefault();
    }

    /**
     * Exchanges a Facebook access token for a user on the server; the reply is handled as in
     * login, with failures tracked as login_facebook.
     */
    private void loginToFacebook(String accessToken) {
        showDialog();
        networkOperator.loginFacebook(accessToken, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/login_facebook");
                JSONObject data = JsonUtil.getResponseData(response);
                if (data == null) return;
                try {
                    int responseCode = data.getInt("error_code");
                    if (responseCode == 0) {
                        if (data.has("data")) data = data.getJSONObject("data");
                        loginSuccess(data, "login_facebook");
                    } else {
                        trackLoginFailed("login_facebook", data.getString("message"));
                        showErrorWithMessage(data.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDefault();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
                t.printStackTrace();
                showErrorDefault();
                trackLoginFailed("login_facebook", t.toString());
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callback manager first, since Facebook login
        // reports through this fragment's onActivityResult. Request code RC_SIGN_IN is then
        // treated as Google sign-in, and a granted REQ_SIGN_IN_REQUIRED asks for the token again.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Log.e("dev_google", "onActivityResult");
            // The sign-in result is read from the returned intent; handleSignInResult ignores any
            // result that is not a success.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQ_SIGN_IN_REQUIRED && resultCode == Activity.RESULT_OK) {
            new RetrieveTokenTask().execute(googleAccountName);
        }
    }

    /**
     * Passes permission results on to the pending permission request object so that its callbacks
     * run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mRequestObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * loginType is set before the sign-in screen opens, so loginSuccess later saves the user as a
     * Google login.
     */
    private void signIn() {
        loginType = "login_google";
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * On success the account email is kept in googleAccountName so a token request that first
     * needs the user's consent can be repeated from onActivityResult.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            googleAccountName = acct.getEmail();
            new RetrieveTokenTask().execute(googleAccountName);
        }
    }

    /**
     * Fetches a Google OAuth token in the background, because GoogleAuthUtil.getToken blocks, then
     * sends it to the server on the main thread in onPostExecute.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            // GoogleAuthUtil takes scopes as "oauth2:" followed by space-separated scope names.
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
            } catch (IOException e) {
                // IOException and GoogleAuthException leave token null, which onPostExecute turns
                // into the default error toast.
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // The exception carries an intent that asks the user to grant access. Its result
                // comes back under REQ_SIGN_IN_REQUIRED, not RC_SIGN_IN; until then nothing is
                // sent, so the task is cancelled and onPostExecute does not run.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
                cancel(false);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPostExecute(String accessToken) {
            super.onPostExecute(accessToken);
            // No token was fetched, so there is nothing to send to the server.
            if (accessToken == null) {
                showErrorDefault();
                return;
            }
            showDialog();
            // Unlike the other paths, this callback dismisses the dialog after handling the reply,
            // so it stays up while loginSuccess runs.
            networkOperator.loginGoogle(accessToken, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/login_google");
                    JSONObject data = JsonUtil.getResponseData(response);
                    if (data != null) {
                        try {
                            int responseCode = data.getInt("error_code");
                            if (responseCode == 0) {
                                if (data.has("data")) data = data.getJSONObject("data");
                                loginSuccess(data, "login_google");
                            } else {
                                trackLoginFailed("login_google", data.getString("message"));
                                showErrorWithMessage(data.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDefault();
                        }
                    }
                    dimissDialog();
                }

                @Override
                public void onFailure(Throwable t) {
                    // A transport failure is tracked with the throwable text before the dialog is
                    // dismissed and the toast is shown.
                    trackLoginFailed("login_google", t.toString());
                    dimissDialog();
                    showErrorDefault();
                }
            });
        }
    }

    /**
     * A failed Google Play services connection shows the default error toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showErrorDefault();
    }

    /**
     * Each button first records a click event. Facebook, Google and Play Now clear the cached
     * username so the field is not filled in next time. Play Now calls quickLogin when either
     * stored quick-login value is empty; otherwise it Base64-decodes the stored password and goes
     * through the credential login with isQuickLogin set, so a rejected login offers the reset
     * dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.com_gamota_btnLogin) {
            Tracking.getInstance().init(mContext).trackEvent("click_button_login_normal");
            // The && stops early: while the username is invalid the password is not checked and
            // its error is not shown.
            if (isValidateUsername() && isValidatePassword()) {
                isQuickLogin = false;
                login(editUsername.getText().toString(), editPassword.getText().toString());
            }
        } else if (id == R.id.com_gamota_btn_fb) {
            Tracking.getInstance().init(mContext).trackEvent("click_button_login_facebook");
            preferenceHelper.clearCacheLoginSessionUsername();
            loginFacebook();
        } else if (id == R.id.com_gamota_btn_gg) {
            Tracking.getInstance().init(mContext).trackEvent("click_button_login_google");
            preferenceHelper.clearCacheLoginSessionUsername();
            signIn();
        } else if (id == R.id.com_gamota_btnPlay) {
            Tracking.getInstance().init(mContext).trackEvent("click_button_login_quick");
            preferenceHelper.clearCacheLoginSessionUsername();
            isQuickLogin = true;
            if (TextUtils.isEmpty(preferenceHelper.getQuickLoginUsername()) || TextUtils
                .isEmpty(preferenceHelper.getQuickLoginPassword())) {
                quickLogin();
            } else {
                // The bytes are turned into a String with the platform default charset.
                byte[] bData = Base64.decode(preferenceHelper.getQuickLoginPassword(), Base64.DEFAULT);
                String passwordDecode = new String(bData);
                login(preferenceHelper.getQuickLoginUsername(), passwordDecode);
            }
        }
    }

    /**
     * A password only has to be non-empty here; on failure the field takes focus and its error row
     * shows.
     */
    private boolean isValidatePassword() {
        if (TextUtils.isEmpty(editPassword.getText().toString())) {
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            showInputError(viewPasswordError, tvPasswordError,
                    Util.getStringFromResource(getContext(), R.string.com_gamota_password_empty));
            return false;
        } else {
            hideInputError(viewPasswordError);
            return true;
        }
    }

    /**
     * A username fails when it is empty, shorter than six characters, or holds any whitespace,
     * checked in that order; on failure the field takes focus and the matching error shows. For
     * example, "ab cd" has length 5 and gets the length error, while "abc def" has length 7 and
     * gets the whitespace error.
     */
    private boolean isValidateUsername() {
        if (TextUtils.isEmpty(editUsername.getText().toString())) {
            editUsername.setFocusableInTouchMode(true);
            editUsername.requestFocus();
            showInputError(viewUsernameError, tvUsernameError,
                    Util.getStringFromResource(getContext(), R.string.com_gamota_username_empty1));
            return false;
        } else {
            if (editUsername.getText().toString().length() < 6) {
                editUsername.setFocusableInTouchMode(true);
                editUsername.requestFocus();
                showInputError(viewUsernameError, tvUsernameError,
                        Util.getStringFromResource(getContext(), R.string.username_characters));
                return false;
            } else if (Pattern.compile("\\s").matcher(editUsername.getText().toString()).find()) {
                editUsername.setFocusableInTouchMode(true);
                editUsername.requestFocus();
                showInputError(viewUsernameError, tvUsernameError,
                        Util.getStringFromResource(getContext(), R.string.username_contain_white_space1));
                return false;
            } else {
                hideInputError(viewUsernameError);
                return true;
            }
        }
    }
    private void hideInputError(final LinearLayout view) {
        view.setVisibility(View.GONE);
    }

    private void showInputError(final LinearLayout viewError, TextView tvError, String error) {
        viewError.setVisibility(View.VISIBLE);
        tvError.setText(error);
    }

    /**
     * Posts CloseLoginViewSuccess with an empty payload before finishing, so subscribers learn
     * that the screen closed without a login.
     */
    private View.OnClickListener onClickListenerClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracking.getInstance().init(mContext).trackEvent("login_close");
            EventBus.getDefault().post("", "CloseLoginViewSuccess");
            close();
        }
    };

    /**
     * With the stored switch set to "webview", registration opens in the in-app browser view; any
     * other value opens the native register screen.
     */
    private View.OnClickListener onClickListenerRegister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracking.getInstance().init(mContext).trackEvent("register_show");
            if (preferenceHelper.getSwitchLoginView().equals("webview")) {
                // The three %s slots take, in order, the API key from the manifest, the stored
                // device id and the device language.
                String url = String.format(
                        "https://id.gameportal.example/register_v2?sdk=true&api_key=%s&device_id=%s&lang=%s",
                        Util.getApiKeyFromManifest(mContext),
                        Util.getAppotaDeviceId(encryptedPreferences),
                        Util.getDeviceLanguage());
                Log.e("urlRegister", url);
                ScreenUtil.showBrowserView(mContext, url, "", true);
            } else {
                ScreenUtil.showRegisterView(mContext);
            }
        }
    };


    private View.OnClickListener forgotPasswordclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracking.getInstance().init(mContext).trackEvent("forgot_password");
            // The language is appended as a "?lang=" query to the stored support address.
            ScreenUtil.showBrowserView(mContext, preferenceHelper.getSupportForgotPassword() + "?lang=" + Util.getDeviceLanguage(),
                    Util.getStringFromResource(getContext(), R.string.com_gamota_forgot), true);
        }
    };

    /**
     * isCheckNumber is not read in the body. Each listener compares editText with the fields to
     * decide which validation or action applies.
     */
    private void inputFocus(final TextInputEditText editText, final TextInputLayout inputLayout, final boolean isCheckNumber) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with an empty field sets the top padding to 0dp; a field that still
                // has text keeps the 8dp top padding it got on focus.
                if (!hasFocus) {
                    if (editText.getText().toString().length() == 0) {
                        inputLayout.setPadding(
                                Util.convertDPToPixels(mContext, 12),
                                Util.convertDPToPixels(mContext, 0),
                                Util.convertDPToPixels(mContext, 12),
                                Util.convertDPToPixels(mContext, 5));
                    }
                } else {
                    inputLayout.setPadding(
                            Util.convertDPToPixels(mContext, 12),
                            Util.convertDPToPixels(mContext, 8),
                            Util.convertDPToPixels(mContext, 12),
                            Util.convertDPToPixels(mContext, 5));
                    // The password is cleared every time its field gains focus, so any earlier
                    // entry must be typed again.
                    if (editText == editPassword) {
                        editPassword.setText("");
                    }
                }
            }
        });
        // Validation runs on every text change, so the error rows show and hide as the user types.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText == editUsername) {
                    isValidateUsername();
                }
                if (editText == editPassword) {
                    isValidatePassword();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the password field hides the keyboard and runs the same validated login
                // as the button. Done on the username field is consumed with no action, and other
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editText == editPassword) {
                        hideKeyboard(v);
                        if (isValidateUsername() && isValidatePassword()) {
                            isQuickLogin = false;
                            login(editUsername.getText().toString(), editPassword.getText().toString());
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void hideKeyboard(TextView v) {
        // The keyboard is hidden for the window that owns the field that sent the action.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nothing to load; the screen is driven by user actions and server replies.
     */
    @Override public void loadData() { }

    /**
     * Exceptions from show are logged and swallowed so a reply that arrives late cannot crash the
     * screen.
     */
    private void showDialog() {
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dimissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the host activity; the null check covers a fragment that is already detached, such
     * as on the second close after a LoginSuccess event.
     */
    private void close() {
        try {
            if (getActivity() != null) getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Generic failure path used for transport errors, parse errors and Google or Facebook
     * failures.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(getContext(), R.string.com_gamota_error));
    }
    /**
     * A null or empty message shows nothing, so a blank server message produces no alert.
     */
    private void showErrorWithMessage(String message) {
        if (message != null && !TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton(
                    Util.getStringFromResource(mContext, R.string.ok), null).show();
        }
    }

    /**
     * Receives LoginSuccess events posted on the EventBus and finishes the host activity.
     */
    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult result) {
        close();
    }
}
