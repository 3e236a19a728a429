/*
 * Shows a prize summary (title, description, image, price, ticket count and reservation text) and
 * asks the user to confirm or cancel. The constructor stores the context and listener. onCreate
 * sets the content view and calls setLayout, which binds the views and wires both buttons. setData
 * calls setLayout again and fills the views, so it only has an effect once the content view
 * exists. Either button dismisses the dialog and then notifies the listener. show and showAndHide
 * cast the context to Activity, so the dialog must be built with an Activity.
 */
package com.valnorex.rakuten.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.global.MLString;

public class Dialog_ReserveCheck extends Dialog implements View.OnClickListener {

	private final Context context;
    private ReserveCheckListener listener;

    private StyledTextView prize_title;
    private StyledTextView prize_description;
    private ImageView prize_image;
    private StyledTextView play_price;
    private StyledTextView play_ticket;
    private StyledTextView reserve_info;

    private StyledTextView btn_cancel;
    private StyledTextView btn_confirm;

    public interface ReserveCheckListener {
        void onConfirm();
        void onCancel();
    }

	public Dialog_ReserveCheck(Context context, ReserveCheckListener listener) {
		super(context);

        this.context = context;
        this.listener = listener;

		// Order matters here. setCanceledOnTouchOutside(true) also marks the dialog cancelable,
		// and the next call clears that flag. As a result, neither back nor an outside touch
		// cancels the dialog, and it closes through its buttons.
		setCanceledOnTouchOutside(true);
		setCancelable(false);
	}

    /**
     * Lookups return null until setContentView has run, which is why the buttons are null-checked.
     * Calling this again rebinds the views and sets the same click listener again.
     */
    private void setLayout() {
        prize_title = findViewById(R.id.prize_title);
        prize_description = findViewById(R.id.prize_description);
        prize_image = findViewById(R.id.prize_image);
        play_price = findViewById(R.id.play_price);
        play_ticket = findViewById(R.id.play_ticket);
        reserve_info = findViewById(R.id.reserve_info);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);

        if (btn_cancel != null) {
            btn_cancel.setText(MLString.localized("#btn_cancel"));
            btn_cancel.setOnClickListener(this);
        }

        if (btn_confirm != null) {
            btn_confirm.setText(MLString.localized("#btn_confirm"));
            btn_confirm.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.btn_cancel:
                // The dialog is closed before the listener runs, so the callback always sees it
                // already dismissed. A null listener just closes it.
                dismiss();
                if (listener != null)
                    listener.onCancel();
                break;

            case R.id.btn_confirm:
                dismiss();
                if (listener != null)
                    listener.onConfirm();
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reserve_check);
		// The window background is made transparent so only the layout's own background is drawn
		// around the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setLayout();
	}

    /**
     * If the dialog has never been created, prize_title is null and the method returns without
     * storing any data. Call it after show or showAndHide. Only prize_title is checked, so the
     * other views are assumed to be present whenever it is.
     */
    public void setData(String prize_title_str, String prize_description_str, int price, int ticket, String time_str, String prize_image_url) {
        setLayout();

        if (prize_title == null)
            return;

        prize_title.setText(prize_title_str);
        prize_description.setText(prize_description_str);
        // The integers are shown as plain decimal text, so a price of 300 appears as "300".
        play_price.setText(String.valueOf(price));
        play_ticket.setText(String.valueOf(ticket));
        reserve_info.setText(time_str);

        // The image is loaded as a bitmap with no animation or transformation. It bypasses the
        // memory cache but is kept in the disk cache. The same placeholder image shows while
        // loading and after a failure.
        Glide.with(prize_image).asBitmap().load(prize_image_url)
            .dontAnimate()
            .dontTransform().skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.ic_empty_product_image)
            .error(R.drawable.ic_empty_product_image)
            .into(prize_image);
    }

    @Override
    public void show() {
        // The dialog is skipped only when no app activity is visible and the owning activity is
        // finishing. The isShowing check stops a second show of a dialog that is already up.
        if(MyApplication.isActivityVisible() || !((Activity) context).isFinishing()) {
            if (!isShowing()) {
                super.show();
            }
        }
    }

    /**
     * Showing and dismissing at once runs onCreate on first use. This binds the views, so setData
     * can fill them without the dialog staying on screen.
     */
    public void showAndHide() {
        if(MyApplication.isActivityVisible() || !((Activity) context).isFinishing()) {
            if (!isShowing()) {
                super.show();
                super.dismiss();
            }
        }
    }
}
