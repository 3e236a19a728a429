/*
 * Shows a full-screen translucent notice that pops its layout out from the screen centre and puts
 * a body view inside it. onCreate inflates the shared pop layout, hides its web view and starts
 * the pop animation. It then adds the view returned by createCustomBodyView, which subclasses
 * override. The close button and back key run the exit animation instead of dismissing at once.
 */
package com.valnorex.rakuten.dialog;

import androidx.core.content.res.ResourcesCompat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorex.rakuten.R;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.helper.PopAnimationHelper;

public class DialogNoticeCustom extends Dialog implements View.OnClickListener {
    protected Context context;
    protected PopAnimationHelper popHelper;
    protected RelativeLayout crane_pop_layout;
    /**
     * Read only in setLayout during onCreate, so setSizeFitter takes effect only if called before
     * the dialog is first shown.
     */
    private boolean isSizeFitte = false;

    private PopAnimationHelper.AnimFinishListener animFinishListener = null;

    public DialogNoticeCustom(Context context, Globals globals) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;

        // 외부 백버튼으로 exit처리
        setCancelable(false);
        popHelper = new PopAnimationHelper(context, this);
        // The pop starts from the screen centre, e.g. 540, 960 on a 1080 x 1920 screen.
        popHelper.setViewLeft(globals.methods.getScreenWidth() / 2);
        popHelper.setViewTop(globals.methods.getScreenHeight() / 2);
    }

    @Override
    public void onBackPressed() {
        popHelper.runExitAnimation(animFinishListener);
    }

    private void setLayout() {
        crane_pop_layout = findViewById(R.id.crane_pop_layout);

        findViewById(R.id.crane_web_view).setVisibility(View.GONE);

        if (isSizeFitte == true) {
            ViewGroup.LayoutParams layoutParams = crane_pop_layout.getLayoutParams();
            // WRAP_CONTENT lets the pop shrink to its body instead of keeping the layout's set
            // height.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            crane_pop_layout.setLayoutParams(layoutParams);
        }
    }

    private void onCreateCustomBodyView(View viewCustomBody) {
        if (viewCustomBody != null) {
            // Index 0 draws the body first, beneath the layout's existing children.
            crane_pop_layout.addView(viewCustomBody, 0);
            crane_pop_layout.findViewById(R.id.crane_web_view).setVisibility(View.GONE);
        }
    }

    protected View createCustomBodyView() {
        TextView tv = new TextView(context);
        tv.setText("default custom body view");
        return tv;
    }

    public DialogNoticeCustom setSizeFitter() {
        isSizeFitte = true;
        return this;
    }

    private void setInit() {
        //BODY 버튼 처리
        findViewById(R.id.crane_pop_close).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Drawable backgroundImageDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.color.a01_1, null);
        getWindow().setBackgroundDrawable(backgroundImageDrawable);
        setContentView(R.layout.layout_pop);

        setLayout();

        setInit();

        // setLayout has to run first, since it finds the layout the animation moves.
        popHelper.setPopLayout(crane_pop_layout);
        popHelper.startAnimation();

        // Called last so an override can already use crane_pop_layout.
        onCreateCustomBodyView(createCustomBodyView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crane_pop_close:
                // Hidden so it can't be tapped again during the exit, then falls through to the
                // same exit as cancel.
                findViewById(R.id.crane_pop_close).setVisibility(View.INVISIBLE);
                // falls through
            case R.id.btn_cancel:
                popHelper.runExitAnimation(animFinishListener);
                break;
        }
    }
}
