/*
 * Blocks swipe paging while isSwipeHold is true. Both touch hooks then return false without
 * calling super, so only setCurrentItem can change the page.
 */
package com.valnorex.rakuten.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * スワイプでのページ切替を止められる ViewPager (初期状態は停止、フッターのタブで切り替える)
 */
public class CustomViewPager extends ViewPager {
    /**
     * Starts as true, so swipes stay off until setSwipeHold(false) is called.
     */
    private boolean isSwipeHold = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true の間はスワイプを受け付けない (setCurrentItem は有効)
     */
    public void setSwipeHold(boolean hold) {
        isSwipeHold = hold;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isSwipeHold && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isSwipeHold && super.onTouchEvent(ev);
    }
}
