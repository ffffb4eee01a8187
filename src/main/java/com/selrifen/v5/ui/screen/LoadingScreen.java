/*
 * Registers with EventBus in onCreate, shows only the inflated spinner layout, and finishes its
 * activity on the tagged event; BaseFragment.onDestroy unregisters it.
 */
package com.selrifen.v5.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.ui.BaseFragment;

/**
 * A spinner that back press cannot close. It closes when "CloseLoadingFragment" is posted.
 */
public class LoadingScreen extends BaseFragment {

    @Override
    public void initVariables() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_screen_loading, container, false);
        return mParent;
    }

    @Subscriber(tag = "CloseLoadingFragment")
    private void onCloseLoadingFragment(boolean isCloseLoading) {
        getActivity().finish();
    }
}
