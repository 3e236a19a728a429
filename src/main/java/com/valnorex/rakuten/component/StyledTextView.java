/*
 * Adds nothing to AppCompatTextView. Its three constructors pass their arguments straight to the
 * parent, so all styling comes from layout attributes and styles.
 */
package com.valnorex.rakuten.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * レイアウトでスタイルを指定して使う TextView
 */
public class StyledTextView extends AppCompatTextView {

    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
