/*
 * ViewPager whose swiping can be turned off, and whose one-argument page jumps can skip the scroll
 * animation.
 */
package com.prisanex.sexy.cute.girl.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可限制滑动的ViewPager
 */
public class ScrollableViewPager extends ViewPager {

    private boolean swipeEnabled = true;
    /**
     * When true, setCurrentItem(int) switches pages without smooth scrolling.
     */
    private boolean instantScroll;

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置子页面跳转时,滑动动画速度 ,true代表无动画切换
     */

    public void setInstantScroll(boolean scroll) {
        instantScroll = scroll;
    }

    /**
     * 是否可滑动
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping off, the pager neither intercepts nor consumes touches, so drags reach the
        // children; setCurrentItem still changes pages.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }


    @Override
    public void setCurrentItem(int item) {
        // Only this overload is redirected; setCurrentItem(item, true) still animates.
        if (instantScroll) {
            setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }
}
