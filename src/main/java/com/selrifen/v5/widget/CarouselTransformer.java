package com.selrifen.v5.widget;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.selrifen.v5.commons.Util;

/**
 * Carousel look for a padded ViewPager: the centred page is full size and raised, its neighbours
 * shrink and sink as they move away from the centre.
 */
public class CarouselTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private final int maxElevation;

    public CarouselTransformer(Context context) {
        maxElevation = Util.convertDPToPixels(context, 8);
    }

    @Override
    public void transformPage(View page, float position) {
        // The pager reports positions from its left padding, so the centred page is shifted back
        // to 0 here.
        ViewPager pager = (ViewPager) page.getParent();
        int clientWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        if (clientWidth > 0) {
            position -= (float) pager.getPaddingLeft() / clientWidth;
        }
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        ViewCompat.setElevation(page, maxElevation * (1f - distance));
    }
}
