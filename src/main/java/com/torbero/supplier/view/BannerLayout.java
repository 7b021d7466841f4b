/*
 * Keeps the slides as a list of ImageViews that an inner PagerAdapter hands out directly as pages.
 * setViewRes and setViewUrls build new ImageViews and pass them to setImages, which replaces the
 * list and makes the pager rebuild its pages. The Runnable advance reposts itself every INTERVAL
 * from attach until detach.
 */
package com.torbero.supplier.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Image pager of the home screen: one ImageView per slide, from bundled resources or from URLs
 * (loaded with Glide). While attached it moves on to the next slide every few seconds and wraps
 * around after the last one.
 */
public class BannerLayout extends ViewPager {
    /**
     * Milliseconds between slides.
     */
    private static final int INTERVAL = 4000;
    /**
     * Shared with the adapter, so every change must be followed by notifyDataSetChanged.
     */
    private final List<ImageView> images = new ArrayList<>();
    private final Handler handler = new Handler();
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // Wraps around: with 3 slides, page 2 goes to page 0.
                setCurrentItem((getCurrentItem() + 1) % images.size());
            }
            // Reposts even with one slide, so slides set later still advance.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is the ImageView itself, so the same view is added and returned as the
                // page key.
                container.addView(images.get(position));
                return images.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Tells the pager every page is stale on notifyDataSetChanged, so it removes and
                // re-creates them all when the images are replaced.
                return POSITION_NONE;
            }
        });
    }

    /** Shows one slide per drawable/mipmap id. */
    public void setViewRes(List<Integer> res) {
        List<ImageView> views = new ArrayList<>();
        for (Integer id : res) {
            ImageView image = newImage();
            image.setImageResource(id);
            views.add(image);
        }
        setImages(views);
    }

    /** Shows one slide per image URL. */
    public void setViewUrls(List<String> urls) {
        List<ImageView> views = new ArrayList<>();
        for (String url : urls) {
            ImageView image = newImage();
            // Glide loads into the view asynchronously; the slide is shown empty until the image
            // arrives.
            Glide.with(getContext()).load(url).into(image);
            views.add(image);
        }
        setImages(views);
    }

    private ImageView newImage() {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    private void setImages(List<ImageView> views) {
        images.clear();
        images.addAll(views);
        // Must come after the list changes so the pager sees the new count.
        getAdapter().notifyDataSetChanged();
        // Jumps back to the first slide without a scroll animation.
        setCurrentItem(0, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts auto-advance each time the view is attached.
        handler.postDelayed(advance, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so it does not run after detach.
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
