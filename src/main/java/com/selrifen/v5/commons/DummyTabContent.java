package com.selrifen.v5.commons;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Fills a TabHost tab with an empty view; the tab's real content is a fragment added elsewhere.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
    private final Context mContext;

    public DummyTabContent(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(mContext);
    }
}
