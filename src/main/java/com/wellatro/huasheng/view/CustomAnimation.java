/*
 * Runs view animations through the nineoldandroids animator classes, with easing curves applied by
 * Glider. The main path, recordEndAnimation, chains three animator sets. The first moves and
 * shrinks a view toward a point, and its end listener starts a spin of a second image view. The
 * spin's easing callback then triggers a near-instant reset of the first view and notifies the
 * caller. shakeSpeakAllAnimation keeps its Handler and Runnable in static fields, so a later stop
 * call can cancel the callback posted by an earlier start call.
 */
package com.wellatro.huasheng.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;
import java.util.Map;

public class CustomAnimation {
    private Handler timeHandler;
    private static int shakeDirection;
    /**
     * Static so the stop branch of shakeSpeakAllAnimation can reach the Handler created by an
     * earlier start call; replaced on every start.
     */
    private static Handler shakeSpeakAllAnimationHandler;

    private static int fristAnimation = 1;

    public static void setTranslationAnimation(Matrix initMatrix,int time,int duration,int isTrue){
        final float[] initMatrixArray = new float[9];
        initMatrix.getValues(initMatrixArray);

        final Handler timeHandler = new Handler();
        final Runnable animationRunnable = new Runnable() {

            @Override
            public void run() {

            }
        };
    }

    private Runnable AnimationRunnable;
    /**
     * With isStart true, builds a fresh Handler and Runnable and posts the runnable once after 100
     * ms. With isStart false, removes that pending runnable, and does nothing if start was never
     * called. Two starts in a row overwrite both static fields, so a later stop can only cancel
     * the second post.
     */
    public static void shakeSpeakAllAnimation(final List<Map<String ,Object>> speakList,boolean isStart,final View drawView){
        if (isStart) {
            shakeSpeakAllAnimationHandler = new Handler();
            shakeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each map must hold a Matrix under "matrix" and a Bitmap under "bitmap";
                    // other types throw ClassCastException, and a missing matrix throws
                    // NullPointerException at getValues.
                    for (Map<String ,Object> item : speakList){
                        Matrix matrix = (Matrix) item.get("matrix");
                        Bitmap map = (Bitmap) item.get("bitmap");
                        float[] initMatrixArray = new float[9];
                        matrix.getValues(initMatrixArray);
                    }
                    drawView.invalidate();
                }
            };
            shakeSpeakAllAnimationHandler.postDelayed(shakeRunnable,100);
        }else{
            if (shakeSpeakAllAnimationHandler != null){
                shakeSpeakAllAnimationHandler.removeCallbacks(shakeRunnable);
            }
        }
    }

    /**
     * Shared with the stop branch; removeCallbacks cancels only the runnable this field refers to
     * at that moment.
     */
    private static Runnable shakeRunnable;

    /**
     * corrdiination must hold at least two floats, x then y. speakView is placed there first, so
     * it appears where view shrinks to. Example: with {120, -40}, view slides 120 px right and 40
     * px up while scaling from 1 to 0.2 over 300 ms; then speakView spins 360 degrees there over
     * 500 ms.
     */
    public static void recordEndAnimation(final View view, final ImageView speakView , float[] corrdiination , final AnmiationEndLisitener lisitener){
        final AnimatorSet restoreSet = new AnimatorSet();
        AnimatorSet changeSet = new AnimatorSet();
        final AnimatorSet rotateSet = new AnimatorSet();
        Skill en = Skill.CubicEaseIn;

        speakView.setTranslationX(corrdiination[0]);
        speakView.setTranslationY(corrdiination[1]);

        rotateSet.playTogether(
                Glider.glide(Skill.CircEaseOut, 500f, ObjectAnimator.ofFloat(speakView, "rotation", 0.0f,360f),new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {
                        // The end of the spin is detected from the easing time value reaching the
                        // 500 duration given to Glider, not from an Animator end listener; at that
                        // point speakView hides, view is reset and the caller is notified.
                        if (time>=500) {
                            speakView.setVisibility(View.GONE);
                            restoreSet.start();
                            lisitener.animationEnd();
                        }
                    }
                })
        );
        rotateSet.setDuration(500);
        restoreSet.playTogether(
                Glider.glide(en,1f,ObjectAnimator.ofFloat(view,"translationX",0)),
                Glider.glide(en,1f,ObjectAnimator.ofFloat(view,"translationY",0)),
                Glider.glide(en,1f,ObjectAnimator.ofFloat(view,"scaleX",1f)),
                Glider.glide(en,1f,ObjectAnimator.ofFloat(view,"scaleY",1f))
        );
        // A 1 ms duration makes the reset to translation 0 and scale 1 effectively instant,
        // putting view back to its original state while it is still invisible.
        restoreSet.setDuration(1);
        changeSet.playTogether(
                Glider.glide(en,300f,ObjectAnimator.ofFloat(view,"translationX",0,corrdiination[0])),
                Glider.glide(en,300f,ObjectAnimator.ofFloat(view,"translationY",0,corrdiination[1])),
                Glider.glide(en,300f,ObjectAnimator.ofFloat(view,"scaleX",1f,0.2f)),
                Glider.glide(en,300f,ObjectAnimator.ofFloat(view,"scaleY",1f,0.2f))
        );
        changeSet.setDuration(300);

        changeSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // speakView takes view's place at the same coordinates just as the spin begins,
                // and view is hidden rather than removed so its layout space is kept.
                rotateSet.start();
                speakView.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        changeSet.start();
    }


    /**
     * Callback run from the spin's easing listener, after restoreSet has been started.
     */
    public interface AnmiationEndLisitener{
        public void animationEnd();
    }

}
