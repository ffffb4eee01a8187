/*
 * Shows a full-screen popup whose page loads into a web view, configured from a JSON string passed
 * in the fragment arguments. NewInstance packs the JSON, action type and HTML into a Bundle, and
 * onCreate reads them back and gets the preferences helper. onCreateView then uses that helper for
 * the checkbox label language and the checkbox handler. It parses the JSON, takes the alert id,
 * and decides whether the "do not show today" checkbox is visible. When a fullscreen object is
 * present, it loads that object's url, wires the checkbox and tracks an open event. The close
 * button and a ticked checkbox each finish the host activity.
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
import android.widget.ScrollView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.listener.WebviewCallback;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseWebViewFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupFullScreenScreen extends BaseWebViewFragment implements View.OnClickListener {

    private String TAG = "PopupFullScreenScreen";

    private String jsonStringData;
    private String htmlData;
    private String actionType;
    private ScrollView scrollView;
    private ImageButton btnClose;
    private CheckBox checkBoxShowToday;
    private GamotaPreferencesHelper preferenceHelper;

    /**
     * Popup id used in tracking and preference keys when the JSON has no alertID. Listeners
     * registered in onCreateView read this field when they fire, so they see the value parsed from
     * the JSON.
     */
    private String alertID = "00000";

    /**
     * Data travels through a Bundle so the framework can rebuild the fragment with the same
     * values; onCreate reads them back under these three keys.
     */
    public static PopupFullScreenScreen NewInstance(String jsonStringData, String actionType, String htmlData) {

        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);
        args.putString("htmlData", htmlData);

        PopupFullScreenScreen fragment = new PopupFullScreenScreen();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must exist, so the fragment has to be built through NewInstance rather
        // than the no-arg constructor.
        Bundle bundle = getArguments();
        jsonStringData = bundle.getString("jsonStringData");
        actionType = bundle.getString("actionType");
        htmlData = bundle.getString("htmlData");

        // Obtained here because onCreateView reads the language from it and the checkbox handler
        // writes the opt-out through it.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }
    @Override
    public String initTag() {
        return TAG;
    }
    @Override
    public void loadData() {

    }
    @Override
    public void initVariables() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_fullscreen, container, false);
        ButterKnife.bind(this, mParent);

        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        checkBoxShowToday = ButterKnife.findById(mParent,R.id.com_gamota_checkbox_show_today);

        btnClose.setOnClickListener(this);

        // Any language other than "vi" gets the English label.
        if (preferenceHelper.getLang().equals("vi")){
            checkBoxShowToday.setText("Không hiển thị hôm nay");
        }else {
            checkBoxShowToday.setText("Do not show today");
        }

        // With null or empty JSON nothing below runs: the checkbox keeps its layout visibility, no
        // page loads and no open event is tracked.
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
                if(jsonObject.has("fullscreen")){
                    // The value is read as a string and parsed again, so it can arrive either as a
                    // nested object or as a JSON-encoded string.
                    String fullscreenData = jsonObject.getString("fullscreen");

                    if (!TextUtils.isEmpty(fullscreenData)){
                        JSONObject fullScreenObj = new JSONObject(fullscreenData);
                        // getString throws when url is absent, which jumps to the catch and leaves
                        // the web view unloaded and nothing tracked.
                        String url = fullScreenObj.getString("url");

                        // The callback records the click limit for this alert id when the page
                        // reports a fullscreen click.
                        initWebView(true, false, url,"fullscreen", new WebviewCallback() {
                            @Override
                            public void onClickFullscreen(Boolean fullscreen) {
                                Util.setupClickLimit(preferenceHelper, alertID);
                            }
                        });

                        // The checkbox handler is attached only on this path, so without usable
                        // fullscreen data ticking the box does nothing.
                        setCheckBoxShowToday();

                        Map<String, Object> properties = new HashMap<>();
                        properties.put("popup_id", alertID);
                        Tracking.getInstance().init(mContext)
                                .trackCustomEvent("popup_fullscreen_open", Tracking.convertToJson(properties));
                    }
                }


            } catch (JSONException e) {
                // Malformed JSON stops processing at the failing step; settings made before it
                // stay and the view is still returned.
                e.printStackTrace();
            }
        }
        return mParent;
    }
    /**
     * Ticking stores the opt-out flag and the current timestamp for this alert id, then closes the
     * host activity; unticking is ignored.
     */
    private void setCheckBoxShowToday(){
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
    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener; the id check keeps any other
        // view from triggering a close.
        if (view.getId() == R.id.com_gamota_btnClose) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("popup_id", alertID);
            Tracking.getInstance().init(mContext)
                    .trackCustomEvent("popup_fullscreen_close", Tracking.convertToJson(properties));
            getActivity().finish();
        }
    }

}
