package com.cytavio.whowins.helper;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page swipe animation: the page moving left slides away as usual, the page coming from the right
 * fades in and grows from three quarters of its size while staying in place.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int _pageWidth = page.getWidth();
        if (position < -1) {
            // Off screen to the left.
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else if (position <= 1) {
            page.setAlpha(1 - position);
            // Cancels the default slide so the page stays in place.
            page.setTranslationX(_pageWidth * -position);
            float _scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(_scaleFactor);
            page.setScaleY(_scaleFactor);
        } else {
            // Off screen to the right.
            page.setAlpha(0);
        }
    }
}
