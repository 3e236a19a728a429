/*
 * A ScrollView that reports every scroll offset change to one optional callback, passing only the
 * new x and y after the base class has handled the change.
 */
package com.valnorex.rakuten.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private OnScrollViewChangedCallback mOnScrollChangedCallback;

    public interface OnScrollViewChangedCallback {
        void onScroll(int scrollX, int scrollY);
    }

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The field is read once into a local, and with no callback registered the change is
        // simply not reported.
        OnScrollViewChangedCallback callback = mOnScrollChangedCallback;
        if (callback != null) {
        	callback.onScroll(x, y);
        }
    }

    /**
     * Replaces any earlier callback, and passing null stops the reports.
     */
    public void setOnScrollChangedCallback(OnScrollViewChangedCallback callback) {
    	mOnScrollChangedCallback = callback;
    }
}
