/*
 * Forwards every scroll position change of the WebView to at most one callback, which can be
 * replaced or cleared at any time.
 */
package com.valnorex.rakuten.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports each scroll position change to one optional callback, like
 * ObservableScrollView.
 */
public class ObservableWebView extends WebView {
    private OnWebScrollChangedCallback mOnScrollChangedCallback;

    public interface OnWebScrollChangedCallback {
        void onScroll(int scrollX, int scrollY);
    }

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The callback receives only the new x and y, and the old position passed to
        // onScrollChanged is dropped.
        super.onScrollChanged(x, y, oldx, oldy);
        OnWebScrollChangedCallback callback = mOnScrollChangedCallback;
        if (callback != null) {
            callback.onScroll(x, y);
        }
    }

    /**
     * Passing null stops the reports.
     */
    public void setOnScrollChangedCallback(OnWebScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }
}
