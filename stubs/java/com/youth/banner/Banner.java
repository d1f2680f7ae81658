/*
 * Stand-in for the youth Banner view (com.youth.banner, not served here): an image carousel. It
 * shows one image at a time through the given ImageLoader, moves to the next after the delay while
 * playing, tells the page listener the position shown, and reports a tap with the position.
 */
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows every page in one ImageView whose image is swapped, so there is no swiping, indicator or
 * title, unlike the library's ViewPager-based banner.
 */
public class Banner extends FrameLayout {

    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private ImageView imageView;
    private int delayTime = 2000;
    private int current;
    private boolean playing;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnBannerListener onBannerListener;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (playing && images.size() > 1) {
                showPage((current + 1) % images.size());
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> {
            if (onBannerListener != null && !images.isEmpty()) {
                onBannerListener.OnBannerClick(current);
            }
        });
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.onBannerListener = listener;
        return this;
    }

    public Banner start() {
        removeAllViews();
        imageView = imageLoader.createImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!images.isEmpty()) {
            showPage(0);
        }
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        removeCallbacks(task);
        playing = true;
        postDelayed(task, delayTime);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(task);
    }

    private void showPage(int position) {
        current = position;
        imageLoader.displayImage(getContext(), images.get(position), imageView);
        if (onPageChangeListener != null) {
            // Reports one scroll with zero offset, then the selection, at each switch, instead of
            // the stream of scroll callbacks the library's ViewPager gives while a page moves.
            onPageChangeListener.onPageScrolled(position, 0f, 0);
            onPageChangeListener.onPageSelected(position);
        }
    }
}
