/*
 * Animates a dialog's layout so it appears to grow out of a given screen rectangle and shrink back
 * into it. The caller sets the layout and the rectangle (left, top, width, height), then calls
 * startAnimation. That method waits for the first pre-draw to measure the layout and work out the
 * offset and scale. runEnterAnimation starts from that offset and scale and springs to natural
 * size. runExitAnimation reuses the same values to shrink and fade back, and when it ends it
 * dismisses the dialog and calls the listener.
 */
package com.valnorex.rakuten.helper;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valnorex.rakuten.global.Globals;

public class PopAnimationHelper {
    public interface AnimFinishListener{
        void onFinishAnim();
    }
    private View popLayout;
    private Context context;
    private Globals global;
    private Dialog dialog;


    private final int ANIM_DURATION = 300;
    private final TimeInterpolator overInterpolator = new OvershootInterpolator(1.2f);
    private final TimeInterpolator decInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * The source rectangle in screen pixels; left at 0 these make the popup grow from a zero-size
     * point at the top-left corner.
     */
    private int viewLeft = 0;
    private int viewTop = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    private EditText editView;
    private float widthScale;
    private float heightScale;

    /**
     * Set only in startAnimation's pre-draw pass, and runExitAnimation relies on them, so the exit
     * only returns to the rectangle after the entry has been measured.
     */
    private int leftDelta;
    private int topDelta;
    public PopAnimationHelper(Context context, Dialog dialog){
        this.context = context;
        this.dialog = dialog;
        this.global = Globals.getInstance(context);
    }

    @SuppressLint("NewApi")
    public void runEnterAnimation(){
        // The pivot is the top-left corner, so scaling plus translation together line the layout
        // up with the source rectangle's corner.
        popLayout.setPivotX( 0f );
        popLayout.setPivotY( 0f );
        popLayout.setScaleX( widthScale );
        popLayout.setScaleY( heightScale );
        popLayout.setTranslationX( leftDelta );
        popLayout.setTranslationY( topDelta );

        popLayout.animate().setDuration(ANIM_DURATION)
                .scaleX( 1.f ).scaleY( 1.f )
                .translationX(0f).translationY(0f)
                .setInterpolator(overInterpolator).setListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if( editView != null && context != null){
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null){
                        imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @SuppressLint("NewApi")
    public void runExitAnimation( final AnimFinishListener animListener ){
        popLayout.animate().setDuration(ANIM_DURATION)
                .scaleX( widthScale ).scaleY( heightScale )
                .translationX(leftDelta).translationY(topDelta)
                .setInterpolator(decInterpolator).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if( dialog != null ){
                    if(dialog.isShowing())
                        dialog.dismiss();
                }

                if( animListener != null)
                    animListener.onFinishAnim();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // View.animate() returns the same animator, so the fade to transparent runs together with
        // the shrink and uses the same duration.
        popLayout.animate().alpha(0f);
    }

    public void setPopLayout( View popLayout ){
        this.popLayout = popLayout;
    }
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewLeft(int viewLeft) {
        this.viewLeft = viewLeft;
    }

    public void setViewTop(int viewTop) {
        this.viewTop = viewTop;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Measuring is deferred to the pre-draw callback because the layout has no size or screen
     * position until it has been laid out.
     */
    public void startAnimation(){
        popLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so the measurement and enter animation run
                        // once; returning true lets the first frame draw.
                        popLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                        int[] screenLocation = new int[2];
                        popLayout.getLocationOnScreen(screenLocation);

                        // Example: rectangle left 390 with the layout drawn at screen x 90 gives
                        // leftDelta 300, so the layout starts shifted 300px right.
                        leftDelta = viewLeft - screenLocation[0];
                        topDelta = viewTop - screenLocation[1];

                        // Example: a 300px rectangle over a 900px-wide layout gives widthScale
                        // 0.333, so the layout starts at one third of its width.
                        widthScale = (float) viewWidth / popLayout.getWidth();
                        heightScale = (float) viewHeight / popLayout.getHeight();
                        runEnterAnimation();
                        return true;
                    }
                });
    }
}
