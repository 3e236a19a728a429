/*
 * Text notice built on the pop dialog: chained setTitle and setMessage store strings before show,
 * and the body displays them. The pop wraps to the text, and a tap anywhere on it dismisses the
 * dialog at once.
 */
package com.valnorex.rakuten.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnorex.rakuten.R;
import com.valnorex.rakuten.global.Globals;

public class DialogNoticeText extends DialogNoticeCustom implements View.OnClickListener {
    private String message;
    private String title;

    public DialogNoticeText(Context context, Globals globals) {
        super(context, globals);
        setSizeFitter();
    }

    public DialogNoticeText setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogNoticeText setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    protected View createCustomBodyView() {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_text, null);

        TextView tv_msg = customView.findViewById(R.id.pop_text_detail);
        tv_msg.setText(this.message);

        TextView tv_title = customView.findViewById(R.id.pop_text_title);
        // A null or empty title hides the title view.
        if(TextUtils.isEmpty(this.title)){
            tv_title.setVisibility(View.GONE);
        }
        tv_title.setText(this.title);

        // Runs inside onCreate after setLayout, so the pop layout exists and taps on it reach
        // onClick below.
        crane_pop_layout.setOnClickListener(this);
        return customView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.crane_pop_layout:
                // Plain dismiss, without the exit animation the close button uses.
                dismiss();
                break;
        }
    }
}
