package com.quavobex.droid_quavobex.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that always reports its children as scrollable, so nested scrolling views keep their gestures.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager (Context context) {
        super(context);
    }

    public CustomViewPager (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true for every child makes the pager yield horizontal drags to any child, so
        // swiping between pages by drag is effectively blocked.
        return true;
    }
}
