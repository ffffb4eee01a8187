/*
 * Lists purchasable packages in a grid, built from an encrypted payment config fetched from the
 * server, and starts an in-app purchase when one is tapped. onCreateView binds the views, wires
 * the close and update-info buttons, then calls clientGetPaymentConfig. That method shows the
 * progress bar, decrypts the data field, passes packageID to parsePackages and installs the
 * adapter. The update-info button sends logged-in users to the forced update screen after a quick
 * login, or to the user view otherwise. initVariables registers the fragment with the EventBus so
 * logout and close-loading events can finish the host activity.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.adapter.PackagesGridAdapter;
import com.selrifen.v5.commons.DebugMode;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.IAPMakeHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Payment screen that lists the in-app packages from the server payment config. Tapping a package
 * starts a purchase through SelriFen.
 */
public class UserGooglePaymentScreen extends BaseFragment implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Stays null until a config reply containing a packages key arrives.
     */
    List<PackagesModel> packagesList;
    private GridView packagesItem;
    /**
     * Restored in onCreate and handed to JsonUtil.parsePackages; it is null if NewInstance was
     * given null.
     */
    private String packageID;
    private NetworkOperator networkOperator;
    private ProgressBar progressBar;
    private Picasso picasso;
    private ImageButton btnClose;
    /**
     * Built in initVariables and read for isLogin and loginType.
     */
    private EncryptedPreferences encryptedPreferences;
    private GamotaPreferencesHelper preferenceHelper;
    private Button btnUpdateUserInfo;
    /**
     * Used only by the update-info button to drop taps that isSpam flags.
     */
    private SpamClick spamClick = new SpamClick();
    private IAPMakeHelper iapMakeHelper;

    /**
     * Stores packageID in the arguments so onCreate can restore it after recreation.
     */
    public static UserGooglePaymentScreen NewInstance(String packageID) {
        Bundle args = new Bundle();
        args.putString("packageID", packageID);
        UserGooglePaymentScreen fragment = new UserGooglePaymentScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageID = getArguments().getString("packageID");
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        picasso = Picasso.get();
        // Registration is what lets the two @Subscriber methods at the end receive their events.
        EventBus.getDefault().register(this);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // Values are readable only with the same encryption password they were written with.
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
    }

    /**
     * Nothing is loaded here; the config request starts from onCreateView.
     */
    @Override
    public void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_google_payment, container, false);
        ButterKnife.bind(this, mParent);

        packagesItem = ButterKnife.findById(mParent, R.id.packagesItem);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        progressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnUpdateUserInfo = ButterKnife.findById(mParent, R.id.com_gamota_button_update_info_user);

        // Notifies the SDK callback, when one is set, before finishing the host activity.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                }
                getActivity().finish();
            }
        });

        btnUpdateUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flagged taps are dropped silently; a user who is not logged in also gets no
                // response.
                if (spamClick.isSpam())
                    return;
                if (encryptedPreferences.getBoolean("isLogin", false)) {
                    // A login_quick session opens the forced update screen with true; every other
                    // login type opens the general user view.
                    if (encryptedPreferences.getString("loginType", "").equals("login_quick")) {
                        ScreenUtil.showForceUpdateUserInfo(mContext, true);
                    } else {
                        ScreenUtil.showUserView(mContext, 0, 0);
                    }
                }
            }
        });
        if (encryptedPreferences.getBoolean("isLogin", false))
            createLoginResult();
        // Runs on every view creation, so recreating the view fetches the config and rebuilds the
        // grid again.
        clientGetPaymentConfig();
        return mParent;
    }

    private void clientGetPaymentConfig() {
        // Needs progressBar bound, so this must run after the findById calls in onCreateView.
        showDialog();
        networkOperator.clientGetPaymentConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        // This reply uses the key errorCode rather than error_code; a missing key
                        // throws into the catch.
                        int errCode = jsonObject.getInt("errorCode");
                        // A non-zero code, an empty data string or a config without packages
                        // leaves the grid empty, with the progress bar hidden and no message.
                        if (errCode == 0) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                // data arrives encrypted and is decrypted with a fixed key;
                                // DebugMode receives the decrypted text.
                                final String iapPackages = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
                                DebugMode.run(mContext, "payment_config", iapPackages);
                                // Throws JSONException when the decrypted text is not a JSON
                                // object, which leads to the error dialog below.
                                JSONObject objData = new JSONObject(iapPackages);
                                if (objData.has("packages")) {
                                    packagesList = JsonUtil.parsePackages(objData, packageID);
                                    PackagesGridAdapter adapter = new PackagesGridAdapter(mContext, packagesList, picasso);
                                    packagesItem.setAdapter(adapter);
                                    packagesItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                            // position indexes packagesList, the same list the
                                            // adapter was built from, so it must not be reassigned
                                            // without resetting the adapter.
                                            SelriFen.getInstance().makePaymentWithProductId(packagesList.get(position).getPackageId());
                                            if (SelriFen.adjustConfigObj != null) {
                                                if (SelriFen.adjustConfigObj.has("package_click")) {
                                                }
                                            }
                                        }
                                    });
                                    // Tracked only after the adapter is in place, so a config
                                    // without packages records no load event.
                                    Tracking.getInstance().init(mContext).trackEvent("payment_screen_load");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure shows the same dialog text as a null body.
                        ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                    }
                } else {
                    ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures get a toast rather than the error dialog used for bad replies.
                t.printStackTrace();
                dimissDialog();
                ErrorNotifier.showErrorToast(mContext, mContext.getString(R.string.com_gamota_network_error));
            }
        });
    }

    /**
     * Required by View.OnClickListener; every button here has its own anonymous listener, so no
     * click is routed to this method.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void dimissDialog() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Delivered for the EventBus tag EventLogout; only a true payload finishes the activity.
     */
    @Subscriber(tag = "EventLogout")
    private void onEventLogout(boolean isLogout) {
        if (isLogout) {
            getActivity().finish();
        }
    }

    /**
     * Every CloseLoadingFragment event finishes the host activity, whatever boolean it carries.
     */
    @Subscriber(tag = "CloseLoadingFragment")
    private void onCloseLoadingFragment(boolean isCloseLoading) {
        getActivity().finish();
    }

}
