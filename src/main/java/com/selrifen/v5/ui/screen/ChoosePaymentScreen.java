/*
 * Takes a package id and its display text as fragment arguments, shows the text and three buttons,
 * and ends the hosting activity on each path except a failed web-payment lookup. Google Play hands
 * the package id to SelriFen's configured payment and finishes at once. Web payment asks
 * NetworkOperator for a link, opens it in the SDK browser with the package text as its title, then
 * finishes. Close tells the SDK callback, if one is set, and finishes. The progress bar is shown
 * only while the link request is in flight.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;

import butterknife.ButterKnife;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows the package to buy and the ways to pay for it: Google Play through the payment config,
 * or the web payment page from sdk/get-payment-link opened in the SDK browser.
 */
public class ChoosePaymentScreen extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ChoosePaymentScreen";
    private String packageId, packageInfo;
    private NetworkOperator networkOperator;
    private ProgressBar progressBar;

    /**
     * Both values go into the arguments bundle rather than into fields, so they are read back in
     * onCreate and survive the fragment being recreated by the system.
     */
    public static ChoosePaymentScreen NewInstance(String packageId, String packageInfo) {
        Bundle args = new Bundle();
        args.putString("packageId", packageId);
        args.putString("packageInfo", packageInfo);
        ChoosePaymentScreen fragment = new ChoosePaymentScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so initVariables has already run by now; that is fine
        // because it needs only mContext, which onAttach sets, and not these values.
        packageId = getArguments().getString("packageId");
        packageInfo = getArguments().getString("packageInfo");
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
        mParent = inflater.inflate(R.layout.com_gamota_screen_choose_payment, container, false);
        TextView tvPackageInfo = ButterKnife.findById(mParent, R.id.com_gamota_text_package_info);
        Button btnGooglePlay = ButterKnife.findById(mParent, R.id.com_gamota_button_google_play);
        Button btnWebPayment = ButterKnife.findById(mParent, R.id.com_gamota_button_web_payment);
        Button btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        progressBar = ButterKnife.findById(mParent, R.id.com_gamota_progress_bar);

        tvPackageInfo.setText(packageInfo);
        btnGooglePlay.setOnClickListener(this);
        btnWebPayment.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        return mParent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.com_gamota_button_google_play) {
            // The activity is finished straight after the payment call, so this screen neither
            // waits for nor shows the payment outcome.
            SelriFen.getInstance().makePaymentWithConfig(packageId);
            getActivity().finish();
        } else if (id == R.id.com_gamota_button_web_payment) {
            openPaymentLink();
        } else if (id == R.id.com_gamota_button_close) {
            // The callback may be unset, so it is checked before onClosePaymentView is called.
            if (SelriFen.getInstance().sdkCallback != null) {
                SelriFen.getInstance().sdkCallback.onClosePaymentView();
            }
            getActivity().finish();
        }
    }

    /**
     * The answer is {"errorCode": 0, "data": {"url": ...}}; any other code shows its message.
     */
    private void openPaymentLink() {
        progressBar.setVisibility(View.VISIBLE);
        networkOperator.getPaymentLink(packageId, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                JSONObject res = JsonUtil.getAnswerOrShowError(mContext, response, "errorCode");
                // A null answer ends the handler with the progress bar already hidden and the
                // screen left open.
                if (res == null) {
                    return;
                }
                try {
                    // A missing data object or url throws JSONException and lands in the catch
                    // below, which keeps the activity open and shows the generic error.
                    doShowBrowser(res.getJSONObject("data").getString("url"), packageInfo);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_error));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressBar.setVisibility(View.GONE);
                ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_network_error));
            }
        });
    }
}
