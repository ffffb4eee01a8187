package com.selrifen.v5.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * Base of every SDK screen. The shared fields are ready from onAttach, so screens may use them in
 * onCreate. initVariables runs in onCreate, before the view is built; loadData runs once the view
 * exists. Screens register themselves on EventBus; they are unregistered here when destroyed.
 */
public abstract class BaseFragment extends Fragment {
    protected View mParent;
    protected Context mContext;
    protected GamotaPreferencesHelper preferenceHelper;
    protected EncryptedPreferences encryptedPreferences;
    protected FirebaseAnalytics mFirebaseAnalytics;

    public abstract void initVariables();

    public abstract void loadData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        encryptedPreferences = new EncryptedPreferences.Builder(context).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the url in the SDK browser, which can always be closed.
     */
    protected void doShowBrowser(String url, String title) {
        ScreenUtil.doShowBrowser(mContext, url, title);
    }

    protected GMOUserLoginResult createLoginResult() {
        return Util.createLoginResult(mContext, encryptedPreferences);
    }

    /**
     * Height of the theme's action bar in pixels, 0 when the theme defines none.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, mContext.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
