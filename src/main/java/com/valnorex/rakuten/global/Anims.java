/*
 * Loads six view animations from anim resources when constructed with a Context, and exposes them
 * as public fields that callers read directly.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valnorex.rakuten.R;

public class Anims {
    public Animation aniShortUp;
    public Animation aniCountUp;
    public Animation aniClickScaleUp;
    public Animation aniClickScaleDown;
    public Animation aniFadeIn;
    public Animation aniShake;

    /**
     * Every field is assigned here, so each is non-null once the constructor returns.
     */
    public Anims(Context context) {
        aniShortUp = AnimationUtils.loadAnimation(context, R.anim.aniv_short_up);
        aniCountUp = AnimationUtils.loadAnimation(context, R.anim.count_up);
        aniClickScaleUp = AnimationUtils.loadAnimation(context, R.anim.scale_up_fast);
        aniClickScaleDown = AnimationUtils.loadAnimation(context, R.anim.scale_down_fast);
        aniFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_very_dark_slowly);
        aniShake = AnimationUtils.loadAnimation(context, R.anim.shake_x);
    }
}
