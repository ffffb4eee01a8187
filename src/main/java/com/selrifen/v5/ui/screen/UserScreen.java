package com.selrifen.v5.ui.screen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.InboxData;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Account panel with five tabs. The TabHost's own tab strip is hidden, and the custom buttons
 * drive it. onTabChanged swaps the fragment shown in realtabcontent. The tab indexes are 0 user
 * info, 1 inbox, 2 news, 3 invite code and 4 support.
 */
public class UserScreen extends BaseFragment implements TabHost.OnTabChangeListener {
    private FrameLayout frTabVertical;
    private NetworkOperator networkOperator;
    private TextView notiInboxUnread;
    private TabHost tabHost;
    private String packageID;
    private ImageView newsUnreadDot, logoSDK;
    private Button btnInbox, btnNews, btnLogout, btnTabUserInfo, btnTabSupport, btnTabIC;
    private RelativeLayout viewButtonInbox, viewButtonNews, viewButtonSupport, viewButtonUserInfo, viewButtonIC;
    private ImageButton btnClose;
    private int viewPagerCurentItem;
    int tabLayoutCurrentItem = 0;
    private Button selectedButton = null;

    /**
     * viewPagerCurentItem picks the starting tab (0..4). tabLayoutCurrentItem is handed on to
     * InfomationScreen when the news tab is first created.
     */
    public static UserScreen NewInstance(int viewPagerCurentItem, String packageId, int tabLayoutCurrentItem) {
        Bundle args = new Bundle();
        args.putInt("viewPagerCurentItem", viewPagerCurentItem);
        args.putInt("tabLayoutCurrentItem", tabLayoutCurrentItem);
        args.putString("packageID", packageId);
        UserScreen fragment = new UserScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects creation through NewInstance. Without arguments, getArguments() is null and
        // these reads throw.
        Bundle args = getArguments();
        viewPagerCurentItem = args.getInt("viewPagerCurentItem", 0);
        tabLayoutCurrentItem = args.getInt("tabLayoutCurrentItem", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user, container, false);
        ButterKnife.bind(this, mParent);
        // Registration lets the @Subscriber methods below, such as onDisplayInboxUnread, receive
        // posts with their tag.
        EventBus.getDefault().register(this);

        networkOperator = NetworkOperator.getInstance().init(getContext());

        btnTabUserInfo = ButterKnife.findById(mParent, R.id.btnTabUserInfo);
        viewButtonUserInfo = ButterKnife.findById(mParent, R.id.com_gamota_view_button_user_info);
        viewButtonInbox = ButterKnife.findById(mParent, R.id.com_gamota_view_button_inbox);
        btnInbox = ButterKnife.findById(mParent, R.id.btnInbox);
        viewButtonNews = ButterKnife.findById(mParent, R.id.com_gamota_view_button_news);
        btnNews = ButterKnife.findById(mParent, R.id.btnNews);
        btnTabSupport = ButterKnife.findById(mParent, R.id.btnTabSupport);
        viewButtonSupport = ButterKnife.findById(mParent, R.id.com_gamota_view_button_support);
        btnTabIC = ButterKnife.findById(mParent, R.id.btnTabInviteCode);
        viewButtonIC = ButterKnife.findById(mParent, R.id.com_gamota_view_button_ic);
        newsUnreadDot = ButterKnife.findById(mParent, R.id.com_gamota_news_unread);
        logoSDK = ButterKnife.findById(mParent, R.id.com_gamota_sdk_logo);
        btnLogout = ButterKnife.findById(mParent, R.id.btnLogout);
        tabHost = ButterKnife.findById(mParent, R.id.tabhost);
        notiInboxUnread = ButterKnife.findById(mParent, R.id.com_gamota_noti_inbox_unread);
        frTabVertical = ButterKnife.findById(mParent, R.id.frTabVertical);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // The views must already be looked up here, because initTabHost sets their listeners and
        // backgrounds and selects the starting tab.
        initTabHost();
        checkShowTab();
        // Requests page 1 of the inbox only to read the unread total for the badge. A failed
        // request leaves the badge as laid out.
        getInboxList();
        // Picasso runs only when a logo address is stored. Otherwise the layout's own image stays.
        if (!preferenceHelper.getSDKLogo().isEmpty()) {
            Picasso.get().load(preferenceHelper.getSDKLogo()).fit().centerCrop().into(logoSDK);
        }

        return mParent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The news dot follows a persisted flag, which is cleared when the news button is clicked.
        if (preferenceHelper.isShowBadge()) {
            newsUnreadDot.setVisibility(View.VISIBLE);
        } else {
            newsUnreadDot.setVisibility(View.GONE);
        }
    }

    /**
     * The badge is updated only when errorCode is 0 and "data" is a non-empty string holding
     * InboxData. Any other outcome leaves the badge unchanged.
     */
    private void getInboxList() {
        networkOperator.getInboxList(1, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject result = JsonUtil.getResponseData(response);
                if (result != null) {
                    try {
                        // getInt and getString throw JSONException when the key is missing. The
                        // catch below turns that into a log entry and no badge change.
                        int errorCode = result.getInt("errorCode");
                        if (errorCode == 0) {
                            String data = result.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                Gson gson = new Gson();
                                InboxData inboxData = gson.fromJson(data, InboxData.class);
                                setupInboxUnread(inboxData.getTotal_unread());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    /**
     * Zero or negative counts hide the badge. The text is still set, and it is capped: 5 shows "5"
     * and 150 shows "99+".
     */
    private void setupInboxUnread(int unread) {
        if (unread > 0) {
            notiInboxUnread.setVisibility(View.VISIBLE);
        } else {
            notiInboxUnread.setVisibility(View.GONE);
        }

        String unreadTxt = String.valueOf(unread);

        if (unread > 99) {
            unreadTxt = "99+";
        }
        notiInboxUnread.setText(unreadTxt);
    }

    /**
     * Lets other screens push a new unread count under the "DisplayInboxUnread" tag, keeping this
     * badge in step.
     */
    @Subscriber(tag = "DisplayInboxUnread")
    private void onDisplayInboxUnread(int unread) {
        setupInboxUnread(unread);
    }


    private void initTabHost() {
        tabHost.setup();
        // INVISIBLE rather than GONE, so the hidden strip still takes its layout space.
        tabHost.getTabWidget().setVisibility(View.INVISIBLE);

        View.OnClickListener onClickListener;
        // These tags must match the fragment tags in onTabChanged. Their order must match the
        // indexes passed to setCurrentTab.
        createTab("user_info", "UserInfo");
        createTab("inbox", "Inbox");
        createTab("infomation", "Infomation");
        createTab("invite_code", "Invite Code");
        createTab("support", "Support");

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("fauk", "ok");
                // Only the last clicked button is bold. selectedButton starts null, so the first
                // click only sets bold. Logout is bolded too before the screen closes.
                if (selectedButton != null) {
                    selectedButton.setTypeface(null, Typeface.NORMAL);
                }

                Button clickedButton = (Button) view;
                clickedButton.setTypeface(null, Typeface.BOLD);
                selectedButton = clickedButton;

                int id = view.getId();
                if (id == R.id.btnTabUserInfo) {
                    viewPagerCurentItem = 0;
                    tabUserInfoActive();
                    checkCurrentTab(viewPagerCurentItem);
                    Tracking.getInstance().init(mContext).trackEvent("profile_show");
                } else if (id == R.id.btnInbox) {
                    viewPagerCurentItem = 1;
                    tabInboxActive();
                    checkCurrentTab(viewPagerCurentItem);
                } else if (id == R.id.btnNews) {
                    viewPagerCurentItem = 2;
                    tabNewsActive();
                    checkCurrentTab(viewPagerCurentItem);

                    //  READ NEWS
                    newsUnreadDot.setVisibility(View.GONE);
                    // Persisting false keeps the dot hidden on later opens as well, because
                    // onViewCreated reads this flag.
                    preferenceHelper.setShowBadge(false);
                } else if (id == R.id.btnTabInviteCode) {
                    viewPagerCurentItem = 3;
                    tabInviteCodeActive();
                    checkCurrentTab(viewPagerCurentItem);
                    Tracking.getInstance().init(mContext).trackEvent("invited_friend_show");
                } else if (id == R.id.btnTabSupport) {
                    viewPagerCurentItem = 4;
                    tabSupportActive();
                    checkCurrentTab(viewPagerCurentItem);
                    Tracking.getInstance().init(mContext).trackEvent("support_show");
                } else if (id == R.id.btnLogout) {
                    logout();
                }
            }
        };

        btnTabUserInfo.setOnClickListener(onClickListener);
        btnInbox.setOnClickListener(onClickListener);
        btnNews.setOnClickListener(onClickListener);
        btnTabIC.setOnClickListener(onClickListener);
        btnTabSupport.setOnClickListener(onClickListener);
        btnLogout.setOnClickListener(onClickListener);

        // Index 2 opens news when the news or the event flag is on, as checkShowTab shows its
        // button. Otherwise it opens support, and reports support's index 4. Values outside 0..4
        // select no button here.
        if (viewPagerCurentItem == 0) {
            tabUserInfoActive();
        } else if (viewPagerCurentItem == 1) {
            tabInboxActive();
        } else if (viewPagerCurentItem == 2) {
            boolean isShowNews = preferenceHelper.getFloatButtonNewsStatus();
            boolean isShowEvent = preferenceHelper.getFloatButtonEventStatus();
            if ((!isShowNews) && (!isShowEvent)) {
                viewPagerCurentItem = 4;
                tabSupportActive();
            } else {
                tabNewsActive();
            }
        } else if (viewPagerCurentItem == 3) {
            tabInviteCodeActive();
        } else if (viewPagerCurentItem == 4) {
            tabSupportActive();
        }
        // Set only now, so the starting tab creates just its own fragment, once. Later clicks
        // report each change.
        tabHost.setOnTabChangedListener(this);
        onTabChanged(tabHost.getCurrentTabTag());

        // Announces the starting index to subscribers of "UserCurrentTab", as each button click
        // does.
        checkCurrentTab(viewPagerCurentItem);

    }

    /**
     * Tab button visibility comes from persisted feature flags. News shows when either the news or
     * the event flag is on.
     */
    private void checkShowTab() {
        boolean isShowInbox = preferenceHelper.getFloatButtonInboxStatus();
        if (isShowInbox) {
            viewButtonInbox.setVisibility(View.VISIBLE);
        } else {
            viewButtonInbox.setVisibility(View.GONE);
        }

        boolean isShowNews = preferenceHelper.getFloatButtonNewsStatus();
        boolean isShowEvent = preferenceHelper.getFloatButtonEventStatus();
        if ((isShowNews) || (isShowEvent)) {
            viewButtonNews.setVisibility(View.VISIBLE);
        } else {
            viewButtonNews.setVisibility(View.GONE);
        }

        boolean isShowIC = preferenceHelper.getFloatButtonInviteCodeStatus();
        if (isShowIC) {
            viewButtonIC.setVisibility(View.VISIBLE);
        } else {
            viewButtonIC.setVisibility(View.GONE);
        }

        boolean isShowSupport = preferenceHelper.getFloatButtonSupportStatus();
        if (isShowSupport) {
            // "00000" is the default for an absent key. Support shows only when it is enabled and
            // both role id and role name are stored.
            String roleID = encryptedPreferences.getString("roleId", "00000");
            String roleName = encryptedPreferences.getString("roleName", "00000");
            if (!roleID.equals("00000") && !roleName.equals("00000")) {
                viewButtonSupport.setVisibility(View.VISIBLE);
            } else {
                viewButtonSupport.setVisibility(View.GONE);
            }
        } else {
            viewButtonSupport.setVisibility(View.GONE);
        }
    }

    /**
     * DummyTabContent only fills the TabHost slot. The visible content is the fragment added in
     * onTabChanged.
     */
    private void createTab(String tag, String label) {
        TabHost.TabSpec spec;
        spec = tabHost.newTabSpec(tag);
        spec.setIndicator(label);
        spec.setContent(new DummyTabContent(mContext));
        tabHost.addTab(spec);
    }

    /**
     * Resets all five tab backgrounds so exactly one is marked afterwards. Logout is not a tab and
     * is left alone.
     */
    private void tabUnSelected() {
        btnTabUserInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnInbox.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabIC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
    }

    /**
     * Each tab method relabels, clears and switches the tab, then highlights its button.
     * setCurrentTab triggers onTabChanged when the index changes.
     */
    private void tabUserInfoActive() {
        setTextFromTab();
        tabUnSelected();
        tabHost.setCurrentTab(0);
        btnTabUserInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabInboxActive() {
        setTextFromTab();
        tabUnSelected();
        tabHost.setCurrentTab(1);
        btnInbox.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabNewsActive() {
        setTextFromTab();
        tabUnSelected();
        tabHost.setCurrentTab(2);
        btnNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabInviteCodeActive() {
        setTextFromTab();
        tabUnSelected();
        tabHost.setCurrentTab(3);
        btnTabIC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    private void tabSupportActive() {
        setTextFromTab();
        tabUnSelected();
        tabHost.setCurrentTab(4);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
    }

    /**
     * Labels are re-read from resources on every tab switch, logout included.
     */
    private void setTextFromTab() {
        btnTabUserInfo.setText(mContext.getString(R.string.com_gamota_tab_user_account));
        btnInbox.setText(mContext.getString(R.string.com_gamota_tab_user_inbox));
        btnNews.setText(mContext.getString(R.string.com_gamota_tab_user_info));
        btnTabIC.setText(mContext.getString(R.string.com_gamota_invite_code));
        btnTabSupport.setText(mContext.getString(R.string.com_gamota_tab_user_support));
        btnLogout.setText(mContext.getString(R.string.com_gamota_logout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onTabChanged(String tabId) {
        // Fragments are found by tab tag, and each tag maps to a fixed class. Changing a tab's
        // screen type means changing its cast. user_info and invite_code both use WebviewScreen.
        FragmentManager fm = getFragmentManager();
        WebviewScreen screen_user_info = (WebviewScreen) fm.findFragmentByTag("user_info");
        InboxEntryScreen screen_inbox = (InboxEntryScreen) fm.findFragmentByTag("inbox");
        InfomationScreen screen_information = (InfomationScreen) fm.findFragmentByTag("infomation");
        WebviewScreen screen_ic = (WebviewScreen) fm.findFragmentByTag("invite_code");
        UserSupportScreen screen_support = (UserSupportScreen) fm.findFragmentByTag("support");

        FragmentTransaction ft = fm.beginTransaction();
        // Profile address with the device language appended as "?lang=" plus the language value.
        String user_url = preferenceHelper.getProfileUrl() + "?lang=" + Util.getDeviceLanguage();

        // Fresh instances are built for every tab on each change, but attachFragment adds one only
        // on the first visit to that tab.
        attachFragment(ft, screen_user_info, WebviewScreen.NewInstance(user_url, Util.getStringFromResource(mContext, R.string.com_gamota_tab_user_account), false), tabId, "user_info");
        attachFragment(ft, screen_inbox, new InboxEntryScreen(), tabId, "inbox");
        attachFragment(ft, screen_information, InfomationScreen.NewInstance(tabLayoutCurrentItem), tabId, "infomation");
        attachFragment(ft, screen_ic, WebviewScreen.NewInstance(preferenceHelper.getFloatButtonICLink(), Util.getStringFromResource(mContext, R.string.com_gamota_invite_code), false), tabId, "invite_code");
        attachFragment(ft, screen_support, new UserSupportScreen(), tabId, "support");
        // One transaction: every existing tab fragment is detached, and only the chosen one is
        // attached or added.
        ft.commit();
    }

    /**
     * Detach keeps a fragment in the manager, so returning to its tab re-attaches the same
     * instance instead of creating a new one.
     */
    private void attachFragment(FragmentTransaction ft, Fragment screen, Fragment newFragmentInstance, String tabId, String tag) {
        if (screen != null) {
            ft.detach(screen);
        }
        // Tags are compared ignoring case. A null screen means the tab is visited for the first
        // time, so the new instance is added under its tag.
        if (tabId.equalsIgnoreCase(tag)) {
            if (screen == null) {
                ft.add(R.id.realtabcontent, newFragmentInstance, tag);
            } else {
                ft.attach(screen);
            }
        }
    }

    private void checkCurrentTab(int currentViewPagerItem) {
        EventBus.getDefault().post(currentViewPagerItem, "UserCurrentTab");
    }

    /**
     * The logout event is posted before the activity finishes, so subscribers of "EventLogout" are
     * notified from this screen.
     */
    private void logout() {
        EventBus.getDefault().post(true, "EventLogout");
        getActivity().finish();
    }

}
