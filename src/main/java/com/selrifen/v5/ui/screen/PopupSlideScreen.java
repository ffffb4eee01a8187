/*
 * Shows a popup whose swipeable carousel of slides comes from a JSON string passed in through the
 * fragment arguments. onCreate stores the arguments, onCreateView binds the views and calls
 * createSlide, and createSlide fills slides, sets up the pager and attaches the listeners that
 * call handleBanner. handleBanner hides the mask on the current page, wires its tap to open the
 * slide's target, and turns taps on the other pages into one-step moves. Every user action (open,
 * close, click, opting out for today) sends a tracking event or stores a preference keyed by
 * alertId, and most of them finish the host activity.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.selrifen.v5.R;
import com.selrifen.v5.adapter.SlideAdapter;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.libs.indicator.CirclePageIndicator;
import com.selrifen.v5.model.SlideModel;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.widget.CarouselTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupSlideScreen extends BaseFragment {

    private static final String ARG_JSON_STRING_DATA = "jsonStringData";
    private static final String ARG_ACTION_TYPE = "actionType";
    private String jsonStringData;
    private String actionType;
    private RelativeLayout layoutViewpager;
    /**
     * Index of the page treated as current. createSlide sets it to the starting page, and the
     * indicator listener updates it on each selection; until the first selection, onPageScrolled
     * passes it to handleBanner.
     */
    private int currentPage = 1;
    /**
     * Stays false until the first onPageSelected. While false, every scroll callback reapplies
     * handleBanner for the starting page.
     */
    private boolean isSelectedBanner = false;
    private ProgressBar progressBar;
    /**
     * Identifies this popup in tracking events and in the per-alert preferences. It keeps this
     * default when the JSON has no "alertID".
     */
    private String alertId = "00000";
    private CheckBox checkBoxShowToday;
    private SpamClick mSpamClick = new SpamClick();

    ViewPager mPager;

    CirclePageIndicator indicator;

    ImageButton btnClose;
    /**
     * Filled only by createSlide, in the same order as the JSON "list". The adapter and the click
     * handlers index into it by pager position.
     */
    ArrayList<SlideModel> slides = new ArrayList<>();

    public PopupSlideScreen() {
        // Required empty public constructor
    }

    public static PopupSlideScreen newInstance(String jsonStringData, String actionType) {
        PopupSlideScreen fragment = new PopupSlideScreen();
        Bundle args = new Bundle();
        args.putString(ARG_JSON_STRING_DATA, jsonStringData);
        args.putString(ARG_ACTION_TYPE, actionType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jsonStringData = getArguments().getString(ARG_JSON_STRING_DATA);
            actionType = getArguments().getString(ARG_ACTION_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_popup_slide, container, false);
        ButterKnife.bind(this, mParent);
        // The fragment must be registered before any "LoadBannerSuccess" post can reach
        // onLoadBannerSuccess.
        EventBus.getDefault().register(this);
        mPager = ButterKnife.findById(mParent, R.id.com_gamota_pager);
        indicator = ButterKnife.findById(mParent, R.id.com_gamota_indicator);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        progressBar = ButterKnife.findById(mParent, R.id.com_gamota_progress_bar);
        layoutViewpager = ButterKnife.findById(mParent, R.id.com_gamota_layout_viewpager);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> attribs = new HashMap<String, Object>();
                attribs.put("popup_id", alertId);
                Tracking.getInstance().init(mContext).trackCustomEvent("popup_slide_close", Tracking.convertToJson(attribs));
                getActivity().finish();
            }
        });
        checkBoxShowToday = ButterKnife.findById(mParent, R.id.com_gamota_checkbox_show_today);
        // Must run after every findById above, because createSlide touches the pager, indicator
        // and checkbox.
        createSlide();
        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    /**
     * Hides the spinner on any "LoadBannerSuccess" post; the isSuccess flag is not checked.
     */
    @Subscriber(tag = "LoadBannerSuccess")
    private void onLoadBannerSuccess(boolean isSuccess) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A JSONException from any getter is printed and swallowed, and it stops setup at that point.
     * For example, a list item with no "openType" leaves the earlier slides in the list but sets
     * no adapter and sends no open event. The checkbox is shown only when "isNotShowToday" is
     * present and true.
     */
    private void createSlide() {
        try {
            JSONObject jsonData = new JSONObject(jsonStringData);
            if (jsonData.has("alertID")) {
                alertId = jsonData.getString("alertID");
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

            if (jsonData.has("slide")) {
                // The "slide" value is read as text and parsed again. This works whether it holds
                // a nested object or a string containing JSON.
                String slide = jsonData.getString("slide");
                JSONObject slideObj = new JSONObject(slide);
                JSONArray jsonArray = slideObj.getJSONArray("list");
                // With an empty list no adapter or listeners are set, but the checkbox listener
                // and the open event below still run.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        SlideModel slideModel = new SlideModel();
                        slideModel.setUrl(object.getString("url"));
                        slideModel.setOpenLink(object.getString("openLink"));
                        slideModel.setOpenType(object.getString("openType"));

                        slides.add(slideModel);
                    }
                    final SlideAdapter adapter = new SlideAdapter(getContext(), slides);
                    mPager.setAdapter(adapter);
                    // With more than two slides the pager starts on the second one, so there is a
                    // neighbour on each side. For example, 3 slides start at index 1, while 1 or 2
                    // slides start at index 0.
                    currentPage = jsonArray.length() > 2? 1 : 0;
                    mPager.setCurrentItem(currentPage);
                    mPager.setClipToPadding(false);
                    // Screen height minus 50dp, scaled by 4/3, gives the target page width. For
                    // example, with a 1080×1920 px landscape screen at density 2: (1080 − 100) ×
                    // 1.3333 ≈ 1306.7. The padding is then (1920 − 1306.7) / 2 ≈ 306, which
                    // centres that width and, with clipToPadding off, lets the neighbours show at
                    // the sides.
                    double heightImage = (getResources().getDisplayMetrics().heightPixels - Util.convertDPToPixels(mContext,45+5)) * 1.3333333333;
                    double padding = (getResources().getDisplayMetrics().widthPixels - heightImage) / 2;
                    mPager.setPadding((int) padding, 0, (int) padding, 0);
                    mPager.setPageMargin(Util.convertDPToPixels(mContext, 5));
                    // A limit equal to the slide count keeps every page attached. handleBanner
                    // depends on this, because it walks the pager's children by index.
                    mPager.setOffscreenPageLimit(slides.size());
                    mPager.setPageTransformer(false, new CarouselTransformer(getContext()));
                    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            if (!isSelectedBanner) {
                                // This uses the field, not position, so only the starting page is
                                // unmasked and made tappable before the user selects anything.
                                handleBanner(currentPage);
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                            isSelectedBanner = true;
                            handleBanner(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    // The indicator gets its own listener, and that one only records the selected
                    // page into currentPage.
                    indicator.setViewPager(mPager);
                    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            currentPage = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
                // This runs whenever "slide" exists, even if the list is empty, so the opt-out
                // checkbox and the open event do not depend on having slides.
                setCheckBoxShowToday();
                Map<String, Object> attribs = new HashMap<String, Object>();
                attribs.put("popup_id", alertId);
                Tracking.getInstance().init(mContext).trackCustomEvent("popup_slide_open", Tracking.convertToJson(attribs));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter hides the field of the same name, so the click handlers below use the page
     * passed in. Views are found by the tags "viewParent" + i and "bannerMask" + i, where i is the
     * child index.
     */
    private void handleBanner(int currentPage) {
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View viewChild = mPager.findViewWithTag("viewParent" + i);
            final RelativeLayout bannerMask = mPager.findViewWithTag("bannerMask" + i);
            if (currentPage == i) {
                bannerMask.setVisibility(View.GONE);
                viewChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeated taps are ignored before any tracking or navigation
                        // happens.
                        if (mSpamClick.isSpam()) {
                            return;
                        }
                        if (slides.size() > 0) {
                            // The click limit is recorded before the click event is tracked and
                            // before the target opens.
                            Util.setupClickLimit(preferenceHelper, alertId);
                            Map<String, Object> attribs = new HashMap<String, Object>();
                            attribs.put("popup_id", alertId);
                            Tracking.getInstance().init(mContext).trackCustomEvent("popup_slide_click", Tracking.convertToJson(attribs));
                            // The value "link" opens openLink in the default browser. Any other
                            // openType is posted on the event bus with the tag
                            // "ShowModuleFromPopup". Both paths then close the popup.
                            String openType = slides.get(currentPage).getOpenType();
                            if (openType.equals("link")) {
                                Util.openDefaultBrowser(getContext(), slides.get(currentPage).getOpenLink());
                            } else {
                                EventBus.getDefault().post(openType, "ShowModuleFromPopup");
                            }
                            getActivity().finish();
                        }
                    }
                });
            } else {
                // j is copied into a final local so the anonymous listener can capture the loop
                // index.
                final int j = i;
                bannerMask.setVisibility(View.VISIBLE);
                viewChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPager.getAdapter() != null) {
                            // A tap on a masked page moves only one step toward it, and never past
                            // either end. For example, from current item 1, tapping page 3 moves
                            // to 2, and tapping page 0 moves to 0.
                            if (j < mPager.getCurrentItem() && mPager.getCurrentItem() != 0) {
                                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                            } else if (j > mPager.getCurrentItem() && mPager.getCurrentItem() != mPager.getAdapter().getCount() - 1) {
                                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Only checking the box does anything: it stores the opt-out flag and the current timestamp
     * under alertId, then closes the popup. Unchecking does nothing.
     */
    private void setCheckBoxShowToday() {
        checkBoxShowToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceHelper.setIsNotShowToday(alertId, true);
                    preferenceHelper.setTimeNotShowToday(alertId, Util.getTimeStamp());
                    getActivity().finish();
                }
            }
        });
    }
}
