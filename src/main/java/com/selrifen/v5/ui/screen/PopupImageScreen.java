/*
 * Shows an image popup whose banner, close button, click action and "do not show today" checkbox
 * are configured from a JSON string passed in the fragment arguments. onCreateView parses the JSON
 * once. When an image url exists, it tracks an open event, loads the banner with Picasso and
 * attaches a banner click handler that dispatches on openType. The alertID field, read from the
 * JSON, is shared by every tracking event and preference write. The close button and a ticked
 * checkbox finish the host activity, and so does every banner action except "none".
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.RatingReceiveGift;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseWebViewFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupImageScreen extends BaseWebViewFragment implements View.OnClickListener {

    private String TAG = "PopupImageScreen";

    private String jsonStringData;
    private String actionType;
    private ImageView banner;
    private ImageButton btnClose;
    private CheckBox checkBoxShowToday;
    private ProgressBar progressBar;
    private GamotaPreferencesHelper preferenceHelper;

    /**
     * Popup id used in tracking and preference keys when the JSON has no alertID; handlers read
     * the field when they fire, so they see the parsed value.
     */
    private String alertID = "00000";
    private long mLastClickTime = 0;
    /**
     * Gates banner clicks: a click it reports as spam is dropped before the click limit, tracking
     * or any navigation happen.
     */
    private SpamClick mSpamClick = new SpamClick();

    /**
     * Data goes through a Bundle so the framework can rebuild the fragment with it; onCreate reads
     * both keys back.
     */
    public static PopupImageScreen NewInstance(String jsonStringData, String actionType) {

        Bundle args = new Bundle();
        args.putString("jsonStringData", jsonStringData);
        args.putString("actionType", actionType);

        PopupImageScreen fragment = new PopupImageScreen();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        jsonStringData = bundle.getString("jsonStringData");
        Log.e("jsonAlert", jsonStringData);
        actionType = bundle.getString("actionType");

        // Obtained here because the banner click and checkbox handlers both write through it.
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
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_image, container, false);
        ButterKnife.bind(this, mParent);

        banner = ButterKnife.findById(mParent, R.id.banner);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnClose.setOnClickListener(this);
        progressBar = ButterKnife.findById(mParent, R.id.progressBar);
        checkBoxShowToday = ButterKnife.findById(mParent,R.id.com_gamota_checkbox_show_today);

        // The spinner is hidden only in Picasso's onSuccess, so it stays visible while loading,
        // after a failed load, and when no image url is given.
        progressBar.setVisibility(View.VISIBLE);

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
                if(jsonObject.has("image")){
                    // The image value is read as a string and parsed again, so it can arrive as a
                    // nested object or as a JSON-encoded string.
                    String image = jsonObject.getString("image");

                    if (!TextUtils.isEmpty(image)){
                        // Declared final so the banner click handler can read openType and
                        // openLink from it later.
                        final JSONObject alertImageJSObject = new JSONObject(image);

                        if (alertImageJSObject.has("url")){
                            String url = alertImageJSObject.getString("url");
                            // Trimming makes a url of only spaces count as empty, which skips the
                            // load, the open event and the click handler.
                            String imageUrl = url.trim();

                            if (!TextUtils.isEmpty(imageUrl)) {
                                Map<String, Object> properties = new HashMap<>();
                                properties.put("popup_id", alertID);
                                Tracking.getInstance().init(mContext)
                                        .trackCustomEvent("popup_image_open", Tracking.convertToJson(properties));
                                // Picasso loads the image asynchronously; the callback runs later
                                // on success, after onCreateView has already returned.
                                Picasso.get().load(imageUrl).into(banner, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });

                                banner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The spam check runs first, so rapid repeat taps do not
                                        // count against the click limit or send duplicate click
                                        // events.
                                        if(mSpamClick.isSpam()){
                                            return;
                                        }
                                        Util.setupClickLimit(preferenceHelper, alertID);
                                        Map<String, Object> properties = new HashMap<>();
                                        properties.put("popup_id", alertID);
                                        Tracking.getInstance().init(mContext)
                                                .trackCustomEvent("popup_image_click", Tracking.convertToJson(properties));
                                        try {
                                            // "link" opens openLink in the browser, and "rate"
                                            // passes openLink to the rating helper. "none" does
                                            // nothing, and any other value is posted on the event
                                            // bus under "ShowModuleFromPopup". For example,
                                            // openType "events" posts "events" and then finishes.
                                            // Every branch except "none" closes the host activity,
                                            // and a missing openType leaves the popup open.
                                            if (alertImageJSObject.has("openType")) {
                                                String openType = alertImageJSObject.getString("openType");
                                                if (openType.equals("link")) {
                                                    // getString throws if openLink is missing; the catch
                                                    // then skips finish, so the popup stays open.
                                                    String openLink = alertImageJSObject.getString("openLink");
                                                    Util.openDefaultBrowser(getContext(), openLink);
                                                    getActivity().finish();
                                                } else if (openType.equals("rate")) {
                                                    String openLink = alertImageJSObject.getString("openLink");
                                                    RatingReceiveGift.getInstance().init(mContext).receive(openLink);
                                                    getActivity().finish();
                                                } else if (!openType.equals("none")){
                                                    EventBus.getDefault().post(openType, "ShowModuleFromPopup");
                                                    getActivity().finish();
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        if (alertImageJSObject.has("button")) {
                            // A cancel of 0 or a missing cancel hides the close button, and any
                            // other number shows it, for example cancel 1. Without a button key,
                            // the layout's visibility is kept.
                            JSONObject buttonObject = new JSONObject(alertImageJSObject.getString("button"));
                            if (buttonObject.has("cancel")) {
                                if (buttonObject.getInt("cancel") == 0) {
                                    btnClose.setVisibility(View.GONE);
                                } else {
                                    btnClose.setVisibility(View.VISIBLE);
                                }
                            } else {
                                btnClose.setVisibility(View.GONE);
                            }
                        }
                        // The checkbox handler is wired whenever the image object parsed, even
                        // when it had no url or no button section.
                        setCheckBoxShowToday();
                    }
                }
            } catch (JSONException e) {
                // A JSON error stops at the failing step; earlier settings stay and the view is
                // still returned.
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
        // Only the close button uses this listener; it tracks the close with the alert id and then
        // finishes the host activity.
        if (view.getId() == R.id.com_gamota_btnClose) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("popup_id", alertID);
            Tracking.getInstance().init(mContext)
                    .trackCustomEvent("popup_image_close", Tracking.convertToJson(properties));
            getActivity().finish();
        }
    }

}
