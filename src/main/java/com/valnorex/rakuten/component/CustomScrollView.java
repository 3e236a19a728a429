/*
 * Makes touch scrolling depend on the view's enabled state. While disabled, the view neither
 * intercepts touches nor consumes them, so events reach children and go back up to parents
 * unhandled.
 */
package com.valnorex.rakuten.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * setEnabled(false) の間はタッチでスクロールしない ScrollView
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled also skips super, so no drag or fling starts from a
        // touch, while scrolling from code still works.
        return isEnabled() && super.onTouchEvent(ev);
    }
}
