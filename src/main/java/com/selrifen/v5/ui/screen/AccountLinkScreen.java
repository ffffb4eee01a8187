/*
 * Lets a signed-in user link the account to an email login, Google or Facebook, or skip linking.
 * Facebook login reports back through this fragment's FacebookCallback methods. Google sign-in
 * returns through onActivityResult, and a background task then fetches an OAuth token. Both social
 * paths end in linkAccount, which sends the provider name and token through NetworkOperator. On
 * error code 0 it calls accountLinkSuccess, which notifies the host SDK callback and closes the
 * activity. onCreateView reads loginResult, which initVariables sets, so that call has to come
 * first.
 */
package com.selrifen.v5.ui.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.widget.CustomToast;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements FacebookCallback so that LoginManager can hand Facebook login results straight to
 * this fragment.
 */
public class AccountLinkScreen extends BaseFragment implements FacebookCallback<LoginResult> {
    private String TAG = "AccountLinkScreen";
    /**
     * When true, the continue button is hidden, so the user cannot skip linking from this screen.
     */
    private boolean isForceVerifyAccount;
    private Button btnContinue,btnLinkEmail, btnLinkGoogle, btnLinkFacebook;
    private EditText edtUsername;
    private NetworkOperator networkOperator;
    private ProgressDialog progressDialog;
    private CallbackManager callbackManager;
    /**
     * Session of the current user, rebuilt from encryptedPreferences. It supplies the prefilled
     * username and the access token for the email-link page.
     */
    GMOUserLoginResult loginResult;
    /**
     * The flag travels in the fragment arguments, which onCreate reads back. Android keeps
     * arguments when it recreates a fragment, so the value survives that.
     */
    public static AccountLinkScreen NewInstance(boolean isForceVerifyAccount) {
        Bundle args = new Bundle();
        args.putBoolean("isForceVerifyAccount", isForceVerifyAccount);
        AccountLinkScreen fragment = new AccountLinkScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects the fragment to come from NewInstance; without arguments, bundle is null here.
        isForceVerifyAccount = bundle.getBoolean("isForceVerifyAccount");
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the spinner cannot be dismissed while a link request is in flight.
        progressDialog.setCancelable(false);

        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        // Results reach onSuccess, onCancel and onError only after onActivityResult has passed
        // them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        loginResult = Util.createLoginResult(mContext,encryptedPreferences);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_accout_link_dialog, container, false);
        // Receives the tagged AccountVerifySuccess and EventLogout events handled by the @Subscriber
        // methods below.
        EventBus.getDefault().register(this);
        initGoogleClient();
        btnContinue = ButterKnife.findById(mParent, R.id.com_gamota_button_continue);
        btnLinkEmail = ButterKnife.findById(mParent, R.id.com_gamota_button_account_link_email);
        btnLinkGoogle = ButterKnife.findById(mParent, R.id.com_gamota_button_account_link_google);
        btnLinkFacebook = ButterKnife.findById(mParent, R.id.com_gamota_button_account_link_facebook);
        edtUsername = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        edtUsername.setText(loginResult.getUserName());
        Tracking.getInstance().init(mContext).trackEvent("account_link_showview");
        if (isForceVerifyAccount) {
            btnContinue.setVisibility(View.GONE);
        }
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.getInstance().init(mContext).trackEvent("click_continue_game");
                // Finishes the whole activity, not just this fragment, which skips linking.
                getActivity().finish();
            }
        });

        btnLinkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.getInstance().init(mContext).trackEvent("account_link_email");
                // This screen does not wait for the page. It closes on completion only if an
                // AccountVerifySuccess event is posted to the handler below.
                String url = "https://api.sdkhost.example/profile/infor?access_token="+loginResult.getAccessToken()+"&type=quick_login&lang="+Util.getDeviceLanguage();
                ScreenUtil.doShowBrowser(mContext,url,"");
            }
        });

        btnLinkFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.getInstance().init(mContext).trackEvent("account_link_facebook");
                linkFacebook();
            }
        });
        btnLinkGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.getInstance().init(mContext).trackEvent("account_link_google");
                linkGoogle();
            }
        });
        return mParent;
    }

    @Override
    public void loadData() {

    }


    @Override
    public void onSuccess(LoginResult loginResult) {
        // The Facebook access token string is sent to the server as the credential, under type
        // "facebook".
        linkAccount("facebook", loginResult.getAccessToken().getToken());
    }

    /**
     * A cancelled Facebook login does nothing. No progress dialog has been shown yet, so nothing
     * needs dismissing.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Errors are dropped silently for the same reason: the dialog only appears once linkAccount
     * starts.
     */
    @Override
    public void onError(FacebookException e) {

    }

    /**
     * Shows the dialog only if it is not already up, so repeated calls are harmless. Any exception
     * from show is printed and ignored.
     */
    private void showDialog() {
        try {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showDialog: dismisses only a showing dialog and swallows any exception.
     */
    private void dimissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the provider type and token, keeping the progress dialog up until a reply arrives. The
     * JSON body decides the outcome. For example, {"error_code":0} calls accountLinkSuccess,
     * {"error_code":3,"message":"x"} toasts "x", and a body with no error_code toasts the generic
     * error. A null parsed body only dismisses the dialog and shows no message.
     */
    private void linkAccount(String type, String accessToken) {
        showDialog();
        networkOperator.linkSocial(type,accessToken, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed before any branch, so every outcome, the early return included, leaves
                // no spinner behind.
                dimissDialog();
                JSONObject responseJson = JsonUtil.getResponseData(response);
                if (responseJson != null) {
                    try {

                        int errorCode = responseJson.getInt("error_code");
                        if (errorCode == 0) {
                            accountLinkSuccess();
                            // Returning here skips the server message check, which applies only to
                            // non-zero codes.
                            return;
                        }
                        // A non-zero code without a message closes the dialog and shows nothing.
                        if (responseJson.has("message")) {
                            ErrorNotifier.showErrorToast(mContext,responseJson.getString("message"));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ErrorNotifier.showErrorToast(mContext,Util.getStringFromResource(getContext(),R.string.com_gamota_error));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Transport failures, with no response at all, always show the generic error.
                dimissDialog();
                t.printStackTrace();
                ErrorNotifier.showErrorToast(mContext,Util.getStringFromResource(getContext(),R.string.com_gamota_error));
            }
        });
    }



    ///////////////////////////////////////////GOOGLE
    private static final int RC_SIGN_IN = 0;
    /**
     * Separate from RC_SIGN_IN so that onActivityResult can tell a consent result from a sign-in
     * result.
     */
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    /**
     * Built by initGoogleClient during onCreateView; linkGoogle needs it to create the sign-in
     * intent.
     */
    private GoogleApiClient mGoogleApiClient;
    /** The Google account whose token is asked for, kept to ask again once access is granted. */
    private String googleAccountName;

    // Fetches an OAuth token for the signed-in Google account and links it
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        /**
         * Runs off the main thread because GoogleAuthUtil.getToken blocks on a network call. An
         * IOException or GoogleAuthException leaves token null, and onPostExecute reports that as
         * an error.
         */
        @Override
        protected String doInBackground(String... params) {
            Log.e("devlog_googLogle","doInBackground");
            String accountName = params[0];
            // GoogleAuthUtil takes the "oauth2:" prefix followed by space-separated scopes; here
            // these are profile and email.
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // Thrown when the user still has to grant consent. The returned intent shows that
                // screen; nothing is linked until its result, so onPostExecute does not run.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
                cancel(false);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            Log.e("googleToken","onPostExecute");
            // No token was fetched, so there is nothing to link.
            if (token == null) {
                ErrorNotifier.showErrorToast(mContext,Util.getStringFromResource(getContext(),R.string.com_gamota_error));
                return;
            }
            // The Google OAuth token goes through the same server call as Facebook, under type
            // "google".
            linkAccount("google", token);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to Facebook's callback manager first. Only RC_SIGN_IN is parsed as a
        // Google sign-in result; a granted REQ_SIGN_IN_REQUIRED asks for the token again.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Log.e("devlog_google","onActivityResult");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQ_SIGN_IN_REQUIRED && resultCode == Activity.RESULT_OK) {
            new RetrieveTokenTask().execute(googleAccountName);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled Google sign-in is dropped with no message.
        if (result.isSuccess()) {
            Log.e("devlog_google","handleSignInResult");
            GoogleSignInAccount acct = result.getSignInAccount();
            // The account email serves as the account name for getToken.
            googleAccountName = acct.getEmail();
            new RetrieveTokenTask().execute(googleAccountName);
        }
    }



    /**
     * Opens Google's account picker; its result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void linkGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * requestEmail makes the account email available, and handleSignInResult needs it to ask for a
     * token.
     */
    private void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }
    ///////////////////////////////////////////FACEBOOK
    private void linkFacebook() {
        // Stops before opening Facebook login when there is no connection, and tells the user why.
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorToast(mContext,Util.getStringFromResource(getContext(),R.string.no_network_connection));
            return;
        }

        // Passing this fragment sends the login activity's result to this fragment's
        // onActivityResult, where callbackManager routes it to onSuccess.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }



    /**
     * A verification success is handled exactly like a social link success.
     */
    @Subscriber(tag = "AccountVerifySuccess") private void onAccountVerifySuccess(boolean event){
        accountLinkSuccess();
    }

    @Subscriber(tag = "EventLogout") private void onLogout(boolean event){
        getActivity().finish();
    }

    /**
     * Shared end of every successful path: it tracks, shows a toast, tells the host app, then
     * closes the activity.
     */
    private void accountLinkSuccess(){
        Tracking.getInstance().init(mContext).trackEvent("account_link_success");
        CustomToast.makeText(mContext,Util.getStringFromResource(getContext(),R.string.com_gamota_account_link_success), Toast.LENGTH_LONG).show();

        // The host may not have set sdkCallback; in that case only the toast and the close happen.
        if (SelriFen.getInstance().sdkCallback != null){
            SelriFen.getInstance().sdkCallback.onAccountLinkSuccess();
        }
        getActivity().finish();
    }

}
