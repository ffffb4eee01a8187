/*
 * Holds one web view for two pages, the news and event links from the saved preferences, and
 * switches it between them by tab. The starting tab comes from the fragment arguments, and its
 * page is loaded by initWebView in normal mode, so links open inside the web view and no callback
 * is needed.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseWebViewFragment;

import butterknife.ButterKnife;

/**
 * News tab of the account centre: a news and an event tab, each showing its configured page.
 */
public class InfomationScreen extends BaseWebViewFragment {
    private static final String TAG = "InfomationScreen";
    private int tabLayoutCurrentItem;

    /**
     * tabLayoutCurrentItem picks the starting tab: 0 news, 1 event.
     */
    public static InfomationScreen NewInstance(int tabLayoutCurrentItem) {
        Bundle args = new Bundle();
        args.putInt("tabLayoutCurrentItem", tabLayoutCurrentItem);
        InfomationScreen fragment = new InfomationScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, the news tab, when the argument is absent.
        tabLayoutCurrentItem = getArguments().getInt("tabLayoutCurrentItem", 0);
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public String initTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_screen_infomation, container, false);
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        TabLayout tabLayout = ButterKnife.findById(mParent, R.id.com_gamota_tab_infomation);

        final String[] links = {preferenceHelper.getFloatButtonNewsLink(), preferenceHelper.getFloatButtonEventLink()};
        tabLayout.addTab(tabLayout.newTab().setText(R.string.com_gamota_tab_user_info));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.com_gamota_infomation_event));
        // Any value other than 1 falls back to 0, so an argument of 5 opens the news tab instead
        // of indexing past links.
        int position = tabLayoutCurrentItem == 1 ? 1 : 0;
        // The tab is selected before the listener is added, so this selection does not fire
        // onTabSelected and the first page is loaded only once, by initWebView.
        tabLayout.getTabAt(position).select();
        initWebView(true, false, links[position], "normal", null);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mWebView.loadUrl(links[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // This reloads whatever the web view shows now, which may be a page reached by a
                // link rather than the tab's own url.
                doRefresh();
            }
        });
        return mParent;
    }
}
