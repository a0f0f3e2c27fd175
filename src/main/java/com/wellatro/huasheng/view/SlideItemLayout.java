/*
 * A list row whose content child can be dragged left to reveal a red delete button behind it,
 * snapping open or closed on release. The constructor inserts the button at child index 0, so the
 * content view from XML is expected at index 1; that is the view being translated. onTouchEvent
 * moves the content between 0 and minus the button width, and startAnimation eases it to either
 * end. saveTranslationX carries the offset between gestures and animations, while currentstate and
 * changeBottomState keep the button enabled only when the row is open. SlideItemCallBack receives
 * deleteClick from the button and itemClick when a release leaves the row closed.
 */
package com.wellatro.huasheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.wellatro.huasheng.callback.SlideItemCallBack;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.AutoRelativeLayout;

public class SlideItemLayout extends AutoRelativeLayout {
    private static final int OPEN_ANIMATION = 1 ;
    private static final int CLOSE_ANIMATION = 2 ;
    private Button  bottomView ;
    private SlideItemCallBack slideItemCallBack;
    /**
     * Content offset as the last gesture or animation left it. It ranges from 0 (closed) to minus
     * the button width (open).
     */
    private float saveTranslationX;
    /**
     * currentstate reuses the animation constants as the open/closed state.
     */
    private int currentstate  = CLOSE_ANIMATION ;
    private AnimatorSet animationSet;
    private ValueAnimator openAnimation;
    private ValueAnimator closeAnimation;
    private AutoRelativeLayout moveView ;
    float  startX;
    public SlideItemLayout(Context context) {
        this(context, null);

    }

    public SlideItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 1.通过new构造器方法
        bottomView = new Button(context, null, android.R.attr.borderlessButtonStyle);
        // 2.设置背景颜色
        bottomView.setBackgroundColor(getResources().getColor(
                android.R.color.holo_red_light));
        // 3.设置文本
        bottomView.setText("删除");
        // 4.设置文本颜色
        bottomView.setTextColor(getResources().getColor(android.R.color.white));
        // 5.添加布局参数,宽高
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomView.setLayoutParams(params);
        // 6.把按钮添加给SlideItem
        addView(bottomView, 0);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, rebuilding the listener and AnimatorSet each time; the button
        // state is reapplied on each pass as well.
        init();
        initAnimation();
    }

    private void init(){
        // Picks the content view by position. With fewer than two children, moveView is null.
        moveView  = (AutoRelativeLayout) getChildAt(1);
        // Button state follows currentstate on every layout pass, so a row laid out again while
        // open keeps its button active.
        bottomView.setEnabled(currentstate == OPEN_ANIMATION);
        bottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideItemCallBack != null) {
                    slideItemCallBack.deleteClick();
                }
                // After the delete is reported, the row slides closed.
                startAnimation(CLOSE_ANIMATION);
            }
        });
        bottomView.setClickable(currentstate == OPEN_ANIMATION);
    }
    private void initAnimation(){

        animationSet  = new AnimatorSet();
        // The 30 ms applies to the whole set, matching the duration passed to each Glider
        // animation.
        animationSet.setDuration(30);
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation){
                // The button's enabled state changes only when the slide finishes; while it runs,
                // the button keeps its previous state.
                changeBottomState();
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }


    private void startAnimation(int type  ){
        // Stops any running slide and builds a new AnimatorSet, with the end listener, for this
        // slide.
        animationSet.cancel();
        initAnimation();
        switch (type){
            case  OPEN_ANIMATION:
              // Animates from the current offset, so a slide can begin mid-drag or mid-animation.
              // Opening ends at minus the button width.
              openAnimation   = Glider.glide(Skill.CircEaseOut, 30, ObjectAnimator.ofFloat(moveView, "translationX",moveView.getTranslationX(),
                      -bottomView.getMeasuredWidth()));
                openAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Keeps saveTranslationX in step with each frame, so a touch during the
                        // slide resumes from the visible position.
                        saveTranslationX  = moveView.getTranslationX();
                    }
                });
                // The state changes when the slide starts, not when it ends. onAnimationEnd then
                // reads it in changeBottomState.
                currentstate = OPEN_ANIMATION ;
                animationSet.play(openAnimation) ;

                break;

            case CLOSE_ANIMATION:
                closeAnimation =  Glider.glide(Skill.CircEaseOut, 30, ObjectAnimator.ofFloat(moveView, "translationX",moveView.getTranslationX(),
                        0));
                closeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        saveTranslationX  = moveView.getTranslationX();
                    }
                });
                currentstate = CLOSE_ANIMATION ;
                animationSet.play(closeAnimation) ;

                break;
            default:
                break;

        }
        animationSet.start();


    }

    private void changeBottomState(){
        if(currentstate == CLOSE_ANIMATION ){
            saveTranslationX = 0;
            bottomView.setClickable(false);
            bottomView.setEnabled(false);
        }else{
            // The open offset is the button's measured width, negated: a 200 px button gives -200.
            saveTranslationX  = - bottomView.getMeasuredWidth();
            bottomView.setClickable(true);
            bottomView.setEnabled(true);
        }
    }
    public void openMenu(){
          startAnimation(OPEN_ANIMATION);
    }
    public void closeMenu(){
         startAnimation(CLOSE_ANIMATION);
    }

    public void setSlideItemCallBack(SlideItemCallBack slideItemCallBack) {
        this.slideItemCallBack = slideItemCallBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case  MotionEvent.ACTION_DOWN:
                // Re-applies the saved offset and stops any slide, so the drag starts from a
                // settled position.
                moveView.setTranslationX(saveTranslationX);
                startX = event.getX();
                animationSet.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                // dX is measured from the down point, not from the last move, so each MOVE sets
                // the offset to the saved value plus the total drag.
                float dX = endX-startX;
                // Example with a 200 px button. Open (saved -200) and dragged right 50 gives -150.
                // Closed (0) and dragged left 250 clamps to -200. Dragging right from 0 clamps to
                // 0. A dX of 0 leaves the offset unchanged.
                if(dX>0){
                    if(saveTranslationX+dX>=0){
                        moveView.setTranslationX(0);
                    }
                    if(saveTranslationX+dX<0){
                        moveView.setTranslationX(saveTranslationX+dX);
                    }
                }else if(dX<0){
                    if(Math.abs(saveTranslationX+dX)>=bottomView.getMeasuredWidth()){
                        moveView.setTranslationX(-bottomView.getMeasuredWidth());
                    }
                    if(Math.abs(saveTranslationX+dX)<bottomView.getMeasuredWidth()){
                        moveView.setTranslationX(saveTranslationX+dX);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                saveTranslationX   = moveView.getTranslationX();
                // A release at 0, including a plain tap on a closed row, counts as closed and
                // reports itemClick. A tap on an open row stays at -width, so it stays open
                // without itemClick.
                if(saveTranslationX>=0){
                    moveView.setTranslationX(0);
                    saveTranslationX    =  0 ;
                    currentstate = CLOSE_ANIMATION ;
                    Util.setLog("sad","colse");
                    changeBottomState();
                    if(slideItemCallBack!=null)
                        slideItemCallBack.itemClick();
                }else if(saveTranslationX<=-bottomView.getMeasuredWidth()){
                    moveView.setTranslationX(-bottomView.getMeasuredWidth());
                    saveTranslationX    = -bottomView.getMeasuredWidth() ;
                    currentstate = OPEN_ANIMATION ;
                    changeBottomState();
                    Util.setLog("sad","OPEN_ANIMATION");
                }else {
                    // Between the two ends, half the button width decides the outcome. With 200
                    // px, -120 animates open, -80 animates closed, and exactly -100 opens.
                    if(Math.abs(saveTranslationX)>=(bottomView.getMeasuredWidth()/2)){
                        startAnimation(OPEN_ANIMATION);
                    }else{
                        startAnimation(CLOSE_ANIMATION);
                    }

                }
                break;
            default:
                // Other actions, including ACTION_CANCEL, go to the superclass and leave the
                // offset where it is.
                return super.onTouchEvent(event);
        }
        // DOWN, MOVE and UP are consumed, so the rest of the gesture keeps arriving here.
        return true;
    }
    
}
