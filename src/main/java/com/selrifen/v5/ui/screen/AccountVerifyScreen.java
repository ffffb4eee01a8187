/*
 * Prompts the user to verify the account. OK opens the account profile page in the in-app browser,
 * with the stored access token and the device language. Cancel closes the activity. When
 * isForceVerifyAccount is set, Cancel is hidden and OK loses its margins. The screen subscribes to
 * bus events when its view is built.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.widget.CustomToast;

/**
 * Asks the user to verify the account in a web page. It closes itself when AccountVerifySuccess or
 * EventLogout is posted.
 */
public class AccountVerifyScreen extends BaseFragment {
    private String TAG = "AccountVerifyScreen";
    private boolean isForceVerifyAccount;
    private Button btnOK,btnCancel;
    /**
     * The flag travels in the fragment arguments so it survives recreation; onCreate reads it
     * back.
     */
    public static AccountVerifyScreen NewInstance(boolean isForceVerifyAccount) {

        Bundle args = new Bundle();
        args.putBoolean("isForceVerifyAccount", isForceVerifyAccount);
        AccountVerifyScreen fragment = new AccountVerifyScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires the fragment to come from NewInstance, since getArguments is otherwise null.
        isForceVerifyAccount = bundle.getBoolean("isForceVerifyAccount");
    }

    @Override
    public void initVariables() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_accout_verify_dialog, container, false);
        // Receives the tagged AccountVerifySuccess and EventLogout events handled below.
        EventBus.getDefault().register(this);
        btnOK = ButterKnife.findById(mParent, R.id.com_gamota_account_verify_ok);
        btnCancel = ButterKnife.findById(mParent, R.id.com_gamota_account_verify_cancel);
        Tracking.getInstance().init(mContext).trackEvent("account_verify_showview");
        // Forced mode removes the only way out on this screen besides verifying. OK's margins are
        // zeroed so it sits alone in the row.
        if (isForceVerifyAccount) {
            btnCancel.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btnOK.getLayoutParams();
            params.setMargins(0,0,0,0);
            btnOK.setLayoutParams(params);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });


        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.getInstance().init(mContext).trackEvent("account_verify_start");
                // Reads the session when the button is pressed, so the URL carries the token
                // stored at that moment.
                GMOUserLoginResult loginResult = Util.createLoginResult(mContext,encryptedPreferences);
                String url = "https://api.sdkhost.example/profile/infor?access_token="+loginResult.getAccessToken()+"&lang="+Util.getDeviceLanguage();
                ScreenUtil.doShowBrowser(mContext,url,"");
            }
        });

        return mParent;
    }

    @Override
    public void loadData() {
    }

    /**
     * Unlike the link screen, verification success does not call the host SDK callback; it only
     * tracks, toasts and closes.
     */
    @Subscriber(tag = "AccountVerifySuccess") private void onAccountVerifySuccess(boolean event){
        Tracking.getInstance().init(mContext).trackEvent("account_verify_success");
        CustomToast.makeText(mContext, Util.getStringFromResource(getContext(),R.string.com_gamota_account_verify_success),Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    @Subscriber(tag = "EventLogout") private void onLogout(boolean event){
        getActivity().finish();
    }

}
