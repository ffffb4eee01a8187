package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;

/**
 * Support tab with chat, hotline and ticket entries. Each tap records a tracking event before
 * acting.
 */
public class UserSupportScreen extends BaseFragment {
    private LinearLayout layoutChatMessenger, layoutCalling, layoutTicket;
    /**
     * This field hides the inherited preferenceHelper. It is assigned in initVariables, and every
     * click handler reads it.
     */
    private GamotaPreferencesHelper preferenceHelper;

    /**
     * Takes no arguments. UserScreen creates this screen with new directly.
     */
    public static UserSupportScreen NewInstance() {
        return new UserSupportScreen();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_support, container, false);
        ButterKnife.bind(this, mParent);

        layoutChatMessenger = ButterKnife.findById(mParent, R.id.com_gamota_layout_messenger);
        layoutCalling = ButterKnife.findById(mParent, R.id.com_gamota_layout_calling);
        layoutTicket = ButterKnife.findById(mParent, R.id.com_gamota_layout_ticket);

        layoutChatMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracking.getInstance().init(mContext).trackEvent("support_chat");
                openMessenger();
            }
        });
        layoutCalling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracking.getInstance().init(mContext).trackEvent("support_hotline");
                openCalling();
            }
        });
        layoutTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracking.getInstance().init(mContext).trackEvent("support_ticket");
                openTicket();
            }
        });

        return mParent;
    }

    /**
     * "webview" opens the page inside the SDK. Any other setting hands the link to the default
     * browser. Chat builds its link with createSupportUrlHistory, and ticket uses
     * createSupportUrl.
     */
    private void openMessenger() {
        if (preferenceHelper.getSupportBrowser().equals("webview")) {
            String urlChat = Util.createSupportUrlHistory(mContext, preferenceHelper, encryptedPreferences);
            doShowBrowser(urlChat, mContext.getString(R.string.v6_com_gamota_header_title_support));
        } else {
            String urlChat = Util.createSupportUrlHistory(mContext, preferenceHelper, encryptedPreferences);
            Util.openDefaultBrowser(mContext, urlChat);
        }
    }

    /**
     * Dials the stored support phone number through Util.
     */
    private void openCalling() {
        Util.dialPhoneNumber(mContext, preferenceHelper.getSupportPhone());
    }

    private void openTicket() {
        if (preferenceHelper.getSupportBrowser().equals("webview")) {
            String urlTicket = Util.createSupportUrl(mContext, preferenceHelper, encryptedPreferences);
            doShowBrowser(urlTicket, mContext.getString(R.string.v6_com_gamota_header_title_support));
        } else {
            String urlTicket = Util.createSupportUrl(mContext, preferenceHelper, encryptedPreferences);
            Util.openDefaultBrowser(mContext, urlTicket);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void initVariables() {
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
    }

    @Override
    public void loadData() {
    }

    @Override
    protected int getActionBarSize() {
        return super.getActionBarSize();
    }
}
