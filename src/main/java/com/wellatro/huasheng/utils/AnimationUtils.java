/*
 * Static helpers that run property animations on Android views with nineoldandroids, taking their
 * easing curves from Glider and Skill. Each animating method builds a new AnimatorSet, sets its
 * duration and starts it at once, so it returns without waiting and keeps no state between calls.
 * playGifForScal does not animate: it maps a scale value onto one frame of a PowerImageView's
 * AnimationDrawable.
 */
package com.wellatro.huasheng.utils;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.wellatro.huasheng.view.PowerImageView;

/**
 * 动画工具类
 */

public class AnimationUtils {

    /**
     * Shows the view while scale is under max, at the frame of its animation that scale has reached
     * on its way from max to min; hides it at max and above.
     */
    public static void playGifForScal(PowerImageView view, float scale, int max, float min) {
        view.setVisibility(scale < max ? View.VISIBLE : View.GONE);
        // A drawable that is not an AnimationDrawable, or a null one, fails instanceof, so the
        // view is only shown or hidden.
        if (scale < max && view.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable frames = (AnimationDrawable) view.getDrawable();
            // With max 4, min 1 and scale 2.5, share is 1.5/3 = 0.5. Below min the cap keeps share
            // at 1, and if max equals min the float division gives infinity, which the cap also
            // turns into 1.
            float share = Math.min(1f, (max - scale) / (max - min));
            // The cast truncates, so with 11 frames a share of 0.5 picks index 5, and the last
            // frame is reached only when share is exactly 1.
            frames.selectDrawable((int) (share * (frames.getNumberOfFrames() - 1)));
        }
    }

    public static void zoomInAnimation(View view, float from, float to, int duration) {
        AnimatorSet set = new AnimatorSet();
        // Both axes scale together around the view's current pivot, which this method leaves as it
        // is.
        set.playTogether(
                Glider.glide(Skill.QuintEaseOut, duration
                        , ObjectAnimator.ofFloat(view, "scaleX", from, to))
                , Glider.glide(Skill.QuintEaseOut, duration
                        , ObjectAnimator.ofFloat(view, "scaleY", from, to))
        );
        // The set's duration is pushed down to every child, matching the duration Glider was given
        // for its easing.
        set.setDuration(duration);
        set.start();
    }

    public static void zoomAndTransAnimation(View view, float from, float to, int x, int y, int duration) {
        AnimatorSet set = new AnimatorSet();
        // Integer division truncates (a width of 101 gives 50), and before layout a zero size puts
        // the pivot at the corner.
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        // With a single value, each translation animates from the view's current offset to x or y.
        set.playTogether(
                Glider.glide(Skill.QuintEaseOut, duration
                        , ObjectAnimator.ofFloat(view, "scaleX", from, to))
                , Glider.glide(Skill.QuintEaseOut, duration
                        , ObjectAnimator.ofFloat(view, "scaleY", from, to))
                , Glider.glide(Skill.QuintEaseOut, duration
                        , ObjectAnimator.ofFloat(view, "translationX", x))
                , Glider.glide(Skill.QuintEaseOut, duration
                        , ObjectAnimator.ofFloat(view, "translationY", y))
        );
        set.setDuration(duration);
        set.start();
    }

    public static void rotationAndZoomAnimation(View view, int duration, float degrees) {
        AnimatorSet set = new AnimatorSet();
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        set.play(
                Glider.glide(Skill.QuintEaseOut, duration
                        , ObjectAnimator.ofFloat(view, "rotation", view.getRotation() + degrees))
        );
        set.setDuration(duration);
        set.start();
    }

    public static void downAndUpTranslationAnimation(float to, boolean repeat, View view,
                                                     int duration) {

        AnimatorSet set = new AnimatorSet();

        // BackEaseOut overshoots to and settles back on to, starting from the current
        // translationY.
        ValueAnimator translation = Glider.glide(Skill.BackEaseOut, duration
                , ObjectAnimator.ofFloat(view, "translationY", to));
        // When repeat is set, the view moves back and forth between its start and to with no end.
        if (repeat) {
            translation.setRepeatMode(ValueAnimator.REVERSE);
            translation.setRepeatCount(ValueAnimator.INFINITE);
        }

        set.play(translation);
        set.setDuration(duration);
        set.start();
    }

    public static void alphaAndTranslationAnimation(float fromA, float toA, float fromY,
                                                    View view, int duration) {

        AnimatorSet set = new AnimatorSet();
        ValueAnimator alpha = Glider.glide(Skill.CubicEaseIn, duration
                , ObjectAnimator.ofFloat(view, "alpha", fromA, toA));
        // Translation always ends at 0, so a fromY of 100 slides the view up 100 pixels into its
        // laid-out place while the alpha fades from fromA to toA.
        ValueAnimator translation = Glider.glide(Skill.CubicEaseIn, duration
                , ObjectAnimator.ofFloat(view, "translationY", fromY, 0));

        set.playTogether(alpha, translation);
        set.setDuration(duration);
        set.start();
    }

    public static void translationXAnimation(View view, float fromT, float endT, int duration) {
        AnimatorSet set = new AnimatorSet();
        // A single QuintEaseOut child that moves translationX from fromT to endT.
        set.playTogether(
                Glider.glide(Skill.QuintEaseOut, duration
                        , ObjectAnimator.ofFloat(view, "translationX",fromT,endT))
        );
        set.setDuration(duration);
        set.start();
    }

}
