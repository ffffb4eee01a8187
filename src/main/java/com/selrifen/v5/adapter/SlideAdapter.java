/*
 * Feeds a ViewPager one inflated page per SlideModel, loading each page's image from its URL with
 * Picasso and adding the page to the pager's container. The page view itself is the key handed
 * back to the pager. That is why isViewFromObject compares by identity and why destroyItem casts
 * the key back to a view to remove it.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.SlideModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per slide image. Each page root is tagged "viewParent" + position and holds a mask
 * tagged "bannerMask" + position, which PopupSlideScreen looks up to dim the pages off centre.
 * Every image result is posted as "LoadBannerSuccess" (true when it loaded).
 */
public class SlideAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<SlideModel> slides;

    public SlideAdapter(Context context, ArrayList<SlideModel> slides) {
        this.context = context;
        this.slides = slides;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.com_gamota_item_slide, container, false);
        // For page 2 the root is tagged viewParent2 and its mask bannerMask2, so lookups by tag
        // can tell the pages apart.
        page.setTag("viewParent" + position);
        page.findViewById(R.id.com_gamota_slide_mask).setTag("bannerMask" + position);
        ImageView image = page.findViewById(R.id.com_gamota_slide_image);
        // fit() waits until the image view has a size and then scales the image to it; centerCrop
        // fills the view and trims the excess.
        Picasso.get().load(slides.get(position).getUrl()).fit().centerCrop().into(image, new Callback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(true, "LoadBannerSuccess");
            }

            @Override
            public void onError(Exception e) {
                EventBus.getDefault().post(false, "LoadBannerSuccess");
            }
        });
        // The adapter has to add the page to the container itself, because the pager does not.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
