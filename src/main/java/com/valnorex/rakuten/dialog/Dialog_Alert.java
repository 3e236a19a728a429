/*
 * Shows a message with up to two buttons, whose text and options are stored by setters before
 * show. onCreate inflates the layout, finds the views and calls setInit. setInit applies the text,
 * button visibility and colours and starts the pop animation, and it does nothing while the views
 * are still missing. Cancel and confirm run the exit animation and hand the listener call to it.
 * The back key exits without any callback.
 */
package com.valnorex.rakuten.dialog;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.helper.PopAnimationHelper;

public class Dialog_Alert extends Dialog implements View.OnClickListener {
    /**
     * 画面を閉じる前に出す種別。Activity_Game.didShowAlert に個別の case はない
     */
    public static final int DIALOG_TYPE_ERROR_NOTICE = 0;

    private Context context;
    private RelativeLayout popLayout;
    private StyledTextView pop_text;
    private StyledTextView btn_cancel;
    private StyledTextView btn_confirm;

    /**
     * Empty titles keep the button labels from the layout.
     */
    private String msg = "";
    private String cancelTitle = "";
    private String confirmTitle = "";
    private boolean isUseCancelBtn = true;
    private boolean isNoUseAllBtn = false;

    public PopAnimationHelper popHelper;
    private AlertResultListener alertListener;

    public Dialog_Alert(Context context) {
        super(context);
        this.context = context;

        popHelper = new PopAnimationHelper(context, this);

        setCanceledOnTouchOutside(true);
        setCancelable(false);
    }

    public interface AlertResultListener {
        void onConfirmAlertResult();

        void onCancelAlertResult();
    }

    private void setLayout() {
        popLayout = findViewById(R.id.popLayout);
        pop_text = findViewById(R.id.pop_text);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Null listener, so neither result callback runs on back.
        popHelper.runExitAnimation(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 취소 버튼
            case R.id.btn_cancel:
                // The listener call is handed to the animation helper as its finish listener
                // rather than run here.
                popHelper.runExitAnimation(() -> {
                    if (alertListener != null) {
                        alertListener.onCancelAlertResult();
                    }
                });
                break;

            // 확인 버튼
            case R.id.btn_confirm:
                popHelper.runExitAnimation(() -> {
                    if (alertListener != null) {
                        alertListener.onConfirmAlertResult();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it sits between super and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_alert);
        // Transparent window background, so only the layout's own shapes show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setLayout();

        setInit();
    }

    public void setAlertListener(AlertResultListener listener) {
        this.alertListener = listener;
    }

    public void setCancelTitle(String title) {
        this.cancelTitle = title;
    }

    public void setConfirmTitle(String title) {
        this.confirmTitle = title;
    }

    public void setInit() {
        // pop_text is null before onCreate, so an early call returns here and onCreate calls it
        // again.
        if (pop_text == null) return;
        pop_text.setText(this.msg);

        if (cancelTitle.length() > 0) {
            btn_cancel.setText(cancelTitle);
        }

        if (confirmTitle.length() > 0) {
            btn_confirm.setText(confirmTitle);
        }

        // With one button the confirm button takes a different background colour; text colours are
        // the same either way.
        if (isUseCancelBtn) {
            btn_cancel.setVisibility(View.VISIBLE);

            btn_cancel.setTextColor(ContextCompat.getColor(context, R.color.confirm_text));
            btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.popup_background));
            btn_confirm.setTextColor(ContextCompat.getColor(context, R.color.confirm_text));
        } else {
            btn_cancel.setVisibility(View.GONE);

            btn_cancel.setTextColor(ContextCompat.getColor(context, R.color.confirm_text));
            btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.popup_background_one_btn));
            btn_confirm.setTextColor(ContextCompat.getColor(context, R.color.confirm_text));
        }

        // Overrides the choice above and hides both buttons.
        if(isNoUseAllBtn){
            btn_cancel.setVisibility(View.GONE);
            btn_confirm.setVisibility(View.GONE);
        }

        popHelper.setPopLayout(popLayout);
        // Each call replays the pop animation.
        popHelper.startAnimation();
    }

    public void setIsUseCancelBtn(boolean val) {
        this.isUseCancelBtn = val;
    }

    public void setMsg(String msg) {
        // Turns a literal backslash followed by n into a line break, so text holding those two
        // characters shows on two lines.
        this.msg = msg.replace("\\n", "\n");
    }

    public void setNoUseBtn(boolean val){
        this.isNoUseAllBtn = val;
    }

    @Override
    public void show() {
        // The context must be an Activity. The dialog opens if the app is visible or the activity
        // is not finishing, and not again while it is already showing.
        if (MyApplication.isActivityVisible() || ((Activity)context).isFinishing() == false) {
            if (!isShowing()) {
                super.show();
            }
        }
    }

    public void updateMessage(String message){
        // Works only after onCreate has found pop_text.
        pop_text.setText(message);
    }
}
