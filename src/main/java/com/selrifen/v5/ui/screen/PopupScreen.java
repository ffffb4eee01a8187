/*
 * Shows a native text popup with a title, a body and up to two buttons, all configured from a JSON
 * string passed in the fragment arguments. onCreateView parses the JSON and stores the alert id,
 * the OK flag and the target url in fields. onClick later reads those fields to decide what each
 * button does. An open event is tracked when the native section is present, and click and close
 * events carry the same alert id. Whether OK closes the host activity depends on the actionType
 * argument, while cancel and close always close it.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupScreen extends BaseFragment implements View.OnClickListener {

    private String jsonStringData;
    private String actionType;
    private ScrollView scrollView;
    private Button btnClose;
    private TextView tvAlertNativeContent;
    private Button dialogButtonOK;
    private Button dialogButtonCancel;
    private LinearLayout dialogButton;
    /**
     * Target of the OK button. It is set to "" when the native JSON has no url, so onClick opens
     * nothing; it is assigned only when a button section exists.
     */
    private String urlAlertNativeData;
    /**
     * The button.ok value from the JSON, which stays 0 when absent; onClick opens the url only
     * when it is 1.
     */
    private int btnOKData;

    private CheckBox checkBoxShowToday;
    private GamotaPreferencesHelper preferenceHelper;

    private long mLastClickTime = 0;
    private String alertID = "00000";

    /**
     * Data goes through a Bundle so the framework can rebuild the fragment with it; onCreate reads
     * both keys back.
     */
    public static PopupScreen NewInstance(String jsonStringData, String actionType) {

        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);

        PopupScreen fragment = new PopupScreen();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        jsonStringData = bundle.getString("jsonStringData");
        // onClick calls equals on actionType, so it must be non-null by the time OK is pressed.
        actionType = bundle.getString("actionType");

        // Obtained here because the checkbox handler writes the opt-out through it.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @Override
    public void loadData() {

    }
    @Override
    public void initVariables() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert, container, false);
        ButterKnife.bind(this, mParent);

        tvAlertNativeContent = ButterKnife.findById(mParent, R.id.tvAlertNativeContent);
        dialogButtonOK = ButterKnife.findById(mParent, R.id.dialogButtonOK);
        dialogButtonCancel = ButterKnife.findById(mParent, R.id.dialogButtonCancel);
        dialogButton = ButterKnife.findById(mParent, R.id.dialogButton);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnClose.setOnClickListener(this);
        checkBoxShowToday = ButterKnife.findById(mParent,R.id.com_gamota_checkbox_show_today);

        // With null or empty JSON nothing below runs: no text is set, no buttons are wired and no
        // open event is tracked.
        if (!TextUtils.isEmpty(jsonStringData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonStringData);
                if(jsonObject.has("alertID")){
                    alertID = jsonObject.getString("alertID");
                }
                // The checkbox is shown only when isNotShowToday is present and true; a missing
                // key or false hides it.
                if(jsonObject.has("isNotShowToday")){
                    boolean isNotShowToday = jsonObject.getBoolean("isNotShowToday");
                    if (isNotShowToday){
                        checkBoxShowToday.setVisibility(View.VISIBLE);
                    }else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }
                }else {
                    checkBoxShowToday.setVisibility(View.GONE);
                }
                if(jsonObject.has("native")){
                    String nativeAlert = jsonObject.getString("native");
                    if (nativeAlert != null && !TextUtils.isEmpty(nativeAlert)){

                        // The open event is sent before the native object is parsed, so it is
                        // tracked even if parsing below fails.
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("popup_id", alertID);
                        Tracking.getInstance().init(mContext)
                                .trackCustomEvent("popup_native_open", Tracking.convertToJson(properties));

                        tvAlertNativeContent.setVisibility(View.VISIBLE);
                        dialogButton.setVisibility(View.VISIBLE);

                        // title, content and button are required. A missing one throws into the
                        // catch, leaving later steps, including the checkbox handler, undone.
                        JSONObject jsonNative = new JSONObject(nativeAlert);
                        String title = jsonNative.getString("title");
                        String content = jsonNative.getString("content");
                        // The title is shown as the text of the close button, not in a separate
                        // title view.
                        btnClose.setText(title);
                        tvAlertNativeContent.setText(content);

                        String btn = jsonNative.getString("button");
                        if (!TextUtils.isEmpty(btn)){
                            JSONObject btnObj = new JSONObject(btn);

                            if(btnObj.has("ok")){
                                // OK is shown only for exactly 1, so ok 0 or ok 2 hides it, and so
                                // does a missing key.
                                btnOKData = btnObj.getInt("ok");
                                if (btnOKData == 1) {
                                    dialogButtonOK.setVisibility(View.VISIBLE);
                                }else {
                                    dialogButtonOK.setVisibility(View.GONE);
                                }
                            }else {
                                dialogButtonOK.setVisibility(View.GONE);
                            }

                            if(btnObj.has("cancel")){
                                // Cancel follows the same rule: visible only for 1, hidden for any
                                // other value or when absent.
                                int cancel = btnObj.getInt("cancel");
                                if (cancel == 1) {
                                    dialogButtonCancel.setVisibility(View.VISIBLE);
                                }else {
                                    dialogButtonCancel.setVisibility(View.GONE);
                                }
                            }else {
                                dialogButtonCancel.setVisibility(View.GONE);
                            }

                            if (jsonNative.has("url")){
                                urlAlertNativeData = jsonNative.getString("url");
                            }else {
                                urlAlertNativeData = "";
                            }

                            // The listeners are attached only inside this block, so with an empty
                            // button string neither dialog button responds and the url stays
                            // unset.
                            dialogButtonOK.setOnClickListener(this);
                            dialogButtonCancel.setOnClickListener(this);

                        }
                        // This handler is wired only when the native section parsed. Ticking
                        // stores the opt-out flag and the timestamp, then finishes; unticking is
                        // ignored.
                        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked){
                                    preferenceHelper.setIsNotShowToday(alertID, true);
                                    preferenceHelper.setTimeNotShowToday(alertID, Util.getTimeStamp());
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mParent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialogButtonOK) {

            // Only ok 1 with a non-empty url tracks the click and opens the browser. Either branch
            // finishes the host activity unless actionType is "check-update". For example, ok 1, a
            // url and "check-update" open the browser but leave the popup open.
            if (btnOKData == 1) {
                if (!TextUtils.isEmpty(urlAlertNativeData)) {
                    final Map<String, Object> properties = new HashMap<>();
                    properties.put("popup_id", alertID);
                    Tracking.getInstance().init(mContext)
                            .trackCustomEvent("popup_native_click", Tracking.convertToJson(properties));
                    Util.openDefaultBrowser(getContext(), urlAlertNativeData);
                }

                if (!actionType.equals("check-update")) {
                    getActivity().finish();
                }
            }else {
                if (!actionType.equals("check-update")) {
                    getActivity().finish();
                }
            }

        } else if (id == R.id.dialogButtonCancel || id == R.id.com_gamota_btnClose) {
            // Cancel and the close button track the close and finish the host activity, whatever
            // the actionType.
            final Map<String, Object> properties = new HashMap<>();
            properties.put("popup_id", alertID);
            Tracking.getInstance().init(mContext)
                    .trackCustomEvent("popup_native_close", Tracking.convertToJson(properties));
            getActivity().finish();
        }
    }

}
