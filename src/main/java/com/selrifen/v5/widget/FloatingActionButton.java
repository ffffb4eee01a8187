package com.selrifen.v5.widget;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.selrifen.v5.commons.Util;

/**
 * The window view of the floating support button: a frame that holds the button's content at the
 * normal or the small size. FloatingButtonSupport adds it to the WindowManager and moves it.
 */
public class FloatingActionButton extends FrameLayout {
    private static final int SIZE_NORMAL_DP = 56;
    private static final int SIZE_SMALL_DP = 40;

    private FloatingActionButton(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;
        private boolean useSmallSize;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView, boolean useSmallSize) {
            this.contentView = contentView;
            this.useSmallSize = useSmallSize;
            return this;
        }

        public FloatingActionButton build() {
            FloatingActionButton button = new FloatingActionButton(activity);
            int size = Util.convertDPToPixels(activity, useSmallSize ? SIZE_SMALL_DP : SIZE_NORMAL_DP);
            button.addView(contentView, new FrameLayout.LayoutParams(size, size));
            return button;
        }
    }
}
