package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.listener.WebviewCallback;
import com.selrifen.v5.ui.BaseWebViewFragment;

/**
 * Shows one page given by its arguments. UserScreen uses it for the profile and invite-code tabs.
 */
public class WebviewScreen extends BaseWebViewFragment {
    private String TAG = "WebviewScreen";
    private String url, title;
    private boolean useToolbar;
    private LinearLayout toolbar;

    public static WebviewScreen NewInstance(String url, String title, boolean useToolbar) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("useToolbar", useToolbar);
        WebviewScreen fragment = new WebviewScreen();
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
        url = args.getString("url");
        title = args.getString("title");
        useToolbar = args.getBoolean("useToolbar");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_webview, container, false);
        ButterKnife.bind(this, mParent);

        mWebView = ButterKnife.findById(mParent, R.id.webView);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        toolbar = ButterKnife.findById(mParent, R.id.com_gamota_webview_toolbar);

        // The back button's text carries the page title.
        btnBack.setText(title);
        setupToolbar();

        // The fullscreen callback is left empty, so this screen ignores fullscreen changes from
        // the page.
        initWebView(true, false, url, "normal", new WebviewCallback() {
            @Override
            public void onClickFullscreen(Boolean isFullscreen) {

            }
        });
        Log.e("webview_url", url);

        return mParent;
    }

    /**
     * UserScreen always passes false, so the toolbar stays hidden inside its tabs.
     */
    private void setupToolbar() {
        if (useToolbar) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns this screen's tag to the base class.
     */
    @Override
    public String initTag() {
        return TAG;
    }

    private View.OnClickListener onClickListenerClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().finish();
        }
    };
}
