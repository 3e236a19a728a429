/*
 * Lets the user pull a layout downward with a finger and dismiss the activity by dragging far
 * enough. setTitleView attaches a ViewVerticalScrollObserverHelper to the title view, and that
 * helper's callbacks drive this class. setTopLayout must supply the view to move, because every
 * callback returns early while it is null. During a pull the view follows the accumulated
 * distance. On release past one fifth of the screen height it slides away and the activity
 * finishes; otherwise it springs back.
 */
package com.valnorex.rakuten.helper;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnorex.rakuten.global.Globals;

/**
 * 縦方向に指によりスクロールさせるLayoutが画面高さの1/5を超えて離されたら、縦方向に100%スクロールさせてActivityを終了する実装
 * 
 */
@SuppressLint("NewApi")
public class VerticalFollowFingerHelper implements
		ViewVerticalScrollObserverHelper.OnViewVerticalScrollListener {

	private Activity activity;
	private View backBtn;
	private final TimeInterpolator overInterpolator = new OvershootInterpolator(
			1f);
	private final TimeInterpolator accInterpolator = new AccelerateInterpolator();
	/**
	 * Set to false once the dismiss animation starts, so other code can tell that the activity is
	 * closing through a drag.
	 */
	public boolean isNormallyFinished = true;
	private Globals globals;
	private View topLayout;

	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 */
	public VerticalFollowFingerHelper(Activity activity) {
		this.activity = activity;
		globals = Globals.getInstance(activity);
	}

	/**
	 * tilte layoutをinstanceにセットするともに、タッチ移動時にアニメーション処理ができるようにviewにiterfaceをセットします
	 * 
	 * @param titleView
	 */
	public void setTitleView(View titleView) {

		// Only LinearLayout and RelativeLayout get an observer, so any other title view type never
		// starts a drag.
		if (titleView instanceof LinearLayout) {
			LinearLayout linearLayout = ((LinearLayout) titleView);
			ViewVerticalScrollObserverHelper mHelper = new ViewVerticalScrollObserverHelper(
					linearLayout);
			mHelper.setOnViewScrollListener(this);
		} else if (titleView instanceof RelativeLayout) {
			RelativeLayout relativeLayout = ((RelativeLayout) titleView);
			ViewVerticalScrollObserverHelper mHelper = new ViewVerticalScrollObserverHelper(
					relativeLayout);
			mHelper.setOnViewScrollListener(this);
		}
	}

	/**
	 * Rotates the back button to -90 degrees when a pull starts and back to 0 when it is released
	 * short, over 300 ms each; without a button it does nothing.
	 */
	private void rotateArrow(boolean isOpen) {
		if (null == backBtn) {
			return;
		}

		// Setting the pivot to the centre makes the button turn in place instead of around its
		// top-left corner.
		backBtn.setPivotX(backBtn.getWidth() / 2);
		backBtn.setPivotY(backBtn.getHeight() / 2);
		if (isOpen) {
			backBtn.animate().rotation(-90.0f).setDuration(300)
					.setInterpolator(accInterpolator);
		} else {
			backBtn.animate().rotation(0.0f).setDuration(300)
					.setInterpolator(accInterpolator);
		}
	}

	private void scrollDown() {
		if (null == topLayout) {
			return;
		}
		isNormallyFinished = false;
		// Translating by the view's own height moves it fully below its resting place before the
		// activity closes.
		topLayout.animate().translationY(topLayout.getHeight())
				.setInterpolator(accInterpolator)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					// The activity finishes only when the animation ends normally; a cancelled
					// animation leaves it open.
					@Override
					public void onAnimationEnd(Animator animation) {
						// view消す
						activity.finish();

					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});

	}

	@Override
	public void onScrollChanged(View v, int delta, int sumDelta) {

		if (null == topLayout) {
			return;
		}

		// The observer reports sumDelta 0 on the first move of a pull, because it zeroes that
		// move's delta, so this marks the start of a pull.
		if (sumDelta == 0) {
			rotateArrow(true);
		}

		// The translation is set directly rather than animated, so the layout tracks the finger
		// with no lag.
		topLayout.setTranslationY(sumDelta);
	}

	@Override
	public void onScrollFinished(View v, int sumDelta) {
		if (null == topLayout) {
			return;
		}

		// For example, with a screen height of 1920 the threshold is 384 by integer division, so a
		// release at 400 dismisses and a release at 384 springs back.
		if (sumDelta > globals.methods.getScreenHeight() / 5) {
			scrollDown();
		} else {
			rotateArrow(false);
			// OvershootInterpolator(1f) lets the layout pass 0 slightly before it settles.
			topLayout.animate().setDuration(300).translationY(0)
					.setInterpolator(overInterpolator);
		}
	}

    @Override
    public void onScrollOvered(View v, int sumDelta) {

    }

    public void setTopLayout(View view) {
        topLayout = view;
    }
}
