/*
 * Shows a popup that loads a URL into the inherited web view, with the URL and a title taken from
 * a JSON string in the fragment arguments. onCreate stores the arguments and onCreateView parses
 * them, configures the web view, the title, the close button and the opt-out checkbox, then sends
 * an open tracking event. The fragment itself handles close-button clicks, which send a close
 * event and finish the activity. The popup id, alertID, keys both the tracking events and the
 * stored opt-out.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.listener.WebviewCallback;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseWebViewFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWebviewScreen extends BaseWebViewFragment implements View.OnClickListener {
    private static final String ARG_JSON_STRING_DATA = "jsonStringData";
    private static final String ARG_ACTION_TYPE = "actionType";
    private String TAG = "PopupWebviewScreen";
    private ImageButton btnClose;
    private CheckBox checkBoxShowToday;
    private String jsonStringData;
    private String actionType;
    /**
     * This default is kept when the JSON has no "alertID" or is empty.
     */
    private String alertID = "00000";

    public static PopupWebviewScreen NewInstance(String jsonStringData, String actionType) {
        Bundle args = new Bundle();
        args.putString(ARG_JSON_STRING_DATA, jsonStringData);
        args.putString(ARG_ACTION_TYPE, actionType);
        PopupWebviewScreen fragment = new PopupWebviewScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String initTag() {
        return TAG;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects the arguments set by NewInstance, since the bundle is used without a null check.
        jsonStringData = bundle.getString(ARG_JSON_STRING_DATA);
        actionType = bundle.getString(ARG_ACTION_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_webview, container, false);
        ButterKnife.bind(this, mParent);
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);


        // The fragment itself is the listener, so onClick tells views apart by id.
        btnClose.setOnClickListener(this);
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);

        // When the data is empty, parsing is skipped entirely: there is no web view load, no
        // checkbox listener and no open event.
        if (!TextUtils.isEmpty(jsonStringData)) {
            try {
                JSONObject jsonData = new JSONObject(jsonStringData);
                if (jsonData.has("alertID")) {
                    alertID = jsonData.getString("alertID");
                }
                if (jsonData.has("isNotShowToday")) {
                    Boolean isNotShowToday = jsonData.getBoolean("isNotShowToday");
                    if (isNotShowToday) {
                        checkBoxShowToday.setVisibility(View.VISIBLE);
                    } else {
                        checkBoxShowToday.setVisibility(View.GONE);
                    }
                } else {
                    checkBoxShowToday.setVisibility(View.GONE);
                }

                // The "webview" value is read as text and parsed again. Both "title" and "url" are
                // required; if either is missing, the JSONException skips the load, the checkbox
                // wiring and the open tracking.
                if (jsonData.has("webview")) {
                    String jsonText = jsonData.getString("webview");
                    if (!TextUtils.isEmpty(jsonText)) {
                        JSONObject jsonObject = new JSONObject(jsonText);

                        //get data from json object
                        String title = jsonObject.getString("title");
                        String url = jsonObject.getString("url");

                        initWebView(true, false, url, "normal", new WebviewCallback() {
                            @Override
                            public void onClickFullscreen(Boolean isFullScreen) {

                            }
                        });
                        setCheckBoxShowToday();
                        // The title is written onto btnBack, which is found in the layout above.
                        btnBack.setText(title);
                        Map<String, Object> attribs = new HashMap<String, Object>();
                        attribs.put("popup_id", alertID);
                        Tracking.getInstance().init(mContext).trackCustomEvent("popup_webview_open", Tracking.convertToJson(attribs));
                        // Close-button visibility changes only when "button" is present and
                        // non-empty. In that case "cancel" equal to 1 shows it, and any other
                        // value or a missing key hides it. Without "button", the layout's own
                        // visibility is kept.
                        if (jsonObject.has("button")) {
                            String button = jsonObject.getString("button");
                            if (!TextUtils.isEmpty(button)) {
                                JSONObject buttonObj = new JSONObject(button);
                                if (buttonObj.has("cancel")) {
                                    int cancel = buttonObj.getInt("cancel");
                                    if (cancel == 1) {
                                        btnClose.setVisibility(View.VISIBLE);
                                    } else {
                                        btnClose.setVisibility(View.GONE);
                                    }
                                } else {
                                    btnClose.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mParent;
    }

    /**
     * Same behaviour as in the slide popup: checking the box stores the opt-out flag and the time
     * under alertID and closes the activity, while unchecking is ignored.
     */
    private void setCheckBoxShowToday() {
        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceHelper.setIsNotShowToday(alertID, true);
                    preferenceHelper.setTimeNotShowToday(alertID, Util.getTimeStamp());
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.com_gamota_btnClose) {
            Map<String, Object> attribs = new HashMap<String, Object>();
            attribs.put("popup_id", alertID);
            Tracking.getInstance().init(mContext).trackCustomEvent("popup_webview_close", Tracking.convertToJson(attribs));
            getActivity().finish();
        }
    }
}
