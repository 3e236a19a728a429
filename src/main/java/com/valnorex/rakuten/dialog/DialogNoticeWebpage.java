/*
 * Shows a web page inside the pop layout's frame as a translucent full-screen dialog. onCreate
 * wires the web view through WebViewHelper with a bridge name, progress bar and default clients,
 * then loads the URL. It then starts the pop animation and, if a game screen was set, asks that
 * screen to go full screen. The frame drawable can be chosen in the constructor. show keeps the
 * window unfocusable until the immersive flags are set.
 */
package com.valnorex.rakuten.dialog;

import androidx.core.content.res.ResourcesCompat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.helper.PopAnimationHelper;
import com.valnorex.rakuten.helper.WebViewHelper;

public class DialogNoticeWebpage extends Dialog implements View.OnClickListener {
    private Context context;
    public PopAnimationHelper popHelper;
    private RelativeLayout crane_pop_layout;

    private String requestUrl;

    private WebView webView;
    private WebViewHelper webHelper;
    /**
     * Assign before show; onCreate reads it only once.
     */
    public Activity_Game activity_game = null;
    private Activity_Base activity_base;

    private PopAnimationHelper.AnimFinishListener animFinishListener = null;

    /**
     * Used as the pop background; the second constructor replaces it.
     */
    private int frameDrawableID = R.drawable.crane_pop_webpage_frame;

    public DialogNoticeWebpage(Activity_Base context, String requestUrl) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;
        this.requestUrl = requestUrl;
        this.activity_base = context;

        // 외부 백버튼으로 exit처리
        setCancelable(false);
        this.frameDrawableID = R.drawable.crane_pop_webpage_frame;

        popHelper = new PopAnimationHelper(this.context, this);
    }

    public DialogNoticeWebpage(Activity_Base context, String requestUrl, int frameDrawableID) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;
        this.requestUrl = requestUrl;
        this.activity_base = context;

        // 외부 백버튼으로 exit처리
        setCancelable(false);
        this.frameDrawableID = frameDrawableID;

        popHelper = new PopAnimationHelper(this.context, this);
    }

    @Override
    public void onBackPressed() {
        popHelper.runExitAnimation(animFinishListener);
    }

    private void setLayout() {
        crane_pop_layout = findViewById(R.id.crane_pop_layout);

        webView = findViewById(R.id.crane_web_view);
        // Alpha 0, so the frame behind the page shows through.
        webView.setBackgroundColor(0x00FFFFFF);

        webHelper = new WebViewHelper(context, webView, activity_base);
        webHelper.setBridge("VALNOREX");
        webHelper.setProgBar(findViewById(R.id.web_progbar));
        webHelper.setDefaultChromeClient();
        webHelper.setDefaultWebClient();
        webHelper.setDialogInstance(this);

        // Setting a background drawable can reset padding to the drawable's own, so the padding is
        // saved here and restored after.
        int paddingLeft = crane_pop_layout.getPaddingLeft();
        int paddingTop = crane_pop_layout.getPaddingTop();
        int paddingRight = crane_pop_layout.getPaddingRight();
        int paddingBottom = crane_pop_layout.getPaddingBottom();

        crane_pop_layout.setBackgroundResource(frameDrawableID);
        crane_pop_layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    }

    private void setInit() {
        WebSettings webSetting = webView.getSettings();
        // Wide viewport plus overview mode zooms the page out to fit its width.
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);

        webView.loadUrl(requestUrl);

        //BODY 버튼 처리
        findViewById(R.id.crane_pop_close).setOnClickListener(this);
    }

    /**
     * Dismisses only when the helper's check returns true; otherwise the dialog stays open.
     */
    public void closeStartedExternalApp() {
        if (webHelper.lookAndClearStartedExternalAppFlag()) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Drawable backgroundImageDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.color.a01_1, null);
        getWindow().setBackgroundDrawable(backgroundImageDrawable);
        setContentView(R.layout.layout_pop);

        setLayout();

        setInit();

        popHelper.setPopLayout(crane_pop_layout);
        popHelper.startAnimation();

        if (activity_game != null) {
            activity_game.showFullScreen();
        }

        // The keyboard leaves the layout as it is instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so any click routed here hides the close button.
        findViewById(R.id.crane_pop_close).setVisibility(View.INVISIBLE);

        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.crane_pop_close:
                popHelper.runExitAnimation(animFinishListener);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void show() {
        // The window stays unfocusable while it appears, the immersive sticky and hidden
        // navigation flags go on its decor view, and only then is focus allowed, so the dialog
        // does not take focus before the bars are hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
