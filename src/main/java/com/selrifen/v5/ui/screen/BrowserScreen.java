/*
 * Hosts a web page inside the app, with a toolbar for close, back, forward, refresh and open in
 * the default browser. NewInstance stores url, title and canClose in the fragment arguments, and
 * onCreate reads them back. onCreateView binds the views, sets up each toolbar listener and hands
 * the url to initWebView from BaseWebViewFragment. The navigation helpers doGoBack, doGoForward
 * and doRefresh also come from that base class. Every toolbar action records a tracking event
 * first.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.listener.WebviewCallback;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseWebViewFragment;

public class BrowserScreen extends BaseWebViewFragment {
    private String url, title;
    /**
     * When false, the close button is hidden.
     */
    private boolean canClose;
    private String TAG = "BrowserScreen";
    private ImageButton btnClose,btnGoForward,btnGoBack,btnRefresh,btnOpenDefault;

    /**
     * Keeping the values in arguments lets the system restore them when it recreates the fragment.
     */
    public static BrowserScreen NewInstance(String url, String title, boolean canClose) {

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("canClose", canClose);
        BrowserScreen fragment = new BrowserScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        title = bundle.getString("title");
        canClose = bundle.getBoolean("canClose");
    }

    @Override
    public void initVariables() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_browser, container, false);
        ButterKnife.bind(this,mParent);
        // mWebView, btnBack and mProgressBar are fields of BaseWebViewFragment. They are assigned
        // here, ahead of the initWebView call at the end.
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        btnGoForward = ButterKnife.findById(mParent, R.id.com_gamota_button_forward);
        btnGoBack = ButterKnife.findById(mParent, R.id.com_gamota_button_goback);
        btnRefresh = ButterKnife.findById(mParent, R.id.com_gamota_button_refresh);
        btnOpenDefault = ButterKnife.findById(mParent, R.id.com_gamota_button_open);
        if (canClose){
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);

        }
        mProgressBar = ButterKnife.findById(mParent,R.id.progressBar);
        // The title is shown as the back button's text rather than in a separate header.
        btnBack.setText(title);
        btnClose.setOnClickListener(onClickListenerClose);
        btnGoBack.setOnClickListener(onClickListenerGoBack);
        btnGoForward.setOnClickListener(onClickListenerGoForward);
        btnOpenDefault.setOnClickListener(onClickListenerOpenDefaultBrowser);
        btnRefresh.setOnClickListener(onClickListenerRefresh);
        // The fullscreen callback is empty, so fullscreen requests from the page change nothing on
        // this screen.
        initWebView(true,false,url,"normal",new WebviewCallback(){
            @Override
            public void onClickFullscreen(Boolean isFullscreen) {

            }
        });
        // Query string is left out since it may carry an access token
        Log.e("devlog_url", url == null ? "null" : url.split("\\?")[0]);
        Tracking.getInstance().init(mContext).trackEvent("browser_sdk_open");
        return mParent;
    }

    @Override
    public void loadData() {
    }

    @Override
    public String initTag() {
        // Gives the base class this screen's tag.
        return TAG;
    }

    private View.OnClickListener onClickListenerClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracking.getInstance().init(mContext).trackEvent("browser_sdk_close");
            // Finishes the hosting activity, not only this fragment.
            getActivity().finish();
        }
    };

    private View.OnClickListener onClickListenerGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracking.getInstance().init(mContext).trackEvent("browser_sdk_goback");
            doGoBack();
        }
    };

    private View.OnClickListener onClickListenerGoForward = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracking.getInstance().init(mContext).trackEvent("browser_sdk_gofoward");
            doGoForward();
        }
    };

    private View.OnClickListener onClickListenerOpenDefaultBrowser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracking.getInstance().init(mContext).trackEvent("browser_sdk_click_browser_default");
            // Uses the url this screen was opened with, not the page now shown. After the user has
            // navigated away, the external browser still opens the starting address.
            Util.openDefaultBrowser(mContext,url);
        }
    };

    private View.OnClickListener onClickListenerRefresh = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracking.getInstance().init(mContext).trackEvent("browser_sdk_refresh");
            doRefresh();
        }
    };

}
