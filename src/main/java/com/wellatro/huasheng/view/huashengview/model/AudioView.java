/*
 * Audio clip icon: holds a file path, toggles playback through the AudioManager singleton, and
 * swaps its image between idle, playing and paused. play() hands AudioManager a Handler that
 * resets the view when it gets a message, while stop() forces the idle state. A static mode flag
 * and a repeating wobble animation mark delete mode.
 */
package com.wellatro.huasheng.view.huashengview.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.utils.AudioManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 音频模型
 */

public class AudioView extends ImageView{

    public long beginTime;
    public String path;
    public String duration;
    public int mode;
    /**
     * Static, so setDeleteMode on any one instance changes the mode seen by every AudioView.
     */
    public static int MODE_TYPE=0;
    public static final String MODEL_TYPE="audio_type";
    public static final int MODE_DELETE=1;
    public static final int MODE_NORMAL=0;

    private int [] voiceList;
    private boolean isPlay;
    private Handler audioFinishHandler;
    private Handler playDeleteAnimationHandler;

    private Runnable playDeleteAnimationRunnable;
    private ValueAnimator roatationA;

    int index;

    /**
     * Neither constructor registers with EventBus.
     */
    public AudioView(Context context) {
        super(context);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the idle icon; does not depend on voiceList, so it may run before init(String).
     */
    public void init(AudioTable table){
        setBackgroundResource(R.mipmap.speak_4);
        setImageResource(R.mipmap.speak_4);
    }

    public void init(String path){
        this.path=path;
         voiceList = new int[]{
                 R.mipmap.speak_1, R.mipmap.speak_2,
                 R.mipmap.speak_3};
        setImageResource(R.mipmap.speak_4);
    }


    public boolean isPlay(){
        return isPlay;
    }

    public void play(){
        if(audioFinishHandler==null) {
            // Created once and reused on later calls; any message it receives, whatever its
            // content, resets the icon and the playing flag.
            audioFinishHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    //音频播放结束,恢复停止状态
                    stopStatus();
                    isPlay=false;
                }
            };
        }
        AudioManager.getInstance().play(path,0,audioFinishHandler);
        // AudioManager.play runs on every call and the flag alone picks the icon: from idle the
        // first call shows pause_icon, the second shows speak_pause.
        isPlay=!isPlay;
        if(isPlay) {
            playStatus();
        }else{
            pauseStatus();
        }
    }

    public void stop(){
        // Asks AudioManager to stop only when this view thinks it is playing, but restores the
        // idle icon either way.
        if(isPlay){
            isPlay=false;
            AudioManager.getInstance().stop();
        }
        stopStatus();
    }

    private void playStatus(){
        setImageResource(R.mipmap.pause_icon);
    }

    public void  pauseStatus(){
        setImageResource(R.mipmap.speak_pause);
    }

    public void stopStatus(){
        setImageResource(R.mipmap.speak_4);
    }

    public void setDeleteMode(boolean isDeleteMode){
        if(isDeleteMode){
            MODE_TYPE= MODE_DELETE;
        }else{
            MODE_TYPE= MODE_NORMAL;
        }
    }


    public void startDeleteAnimation() {
        // Cancels any earlier wobble first so two animators never drive the rotation at once.
        stopDeleteAnimation();
        roatationA = Glider.glide(Skill.CubicEaseInOut, 100, ObjectAnimator.ofFloat(this, "Rotation", new float[]{-15, 15}));
        roatationA.setRepeatMode(ValueAnimator.REVERSE);
        // Each swing between -15 and 15 degrees lasts 100 ms, so 10000 repeats keep it wobbling
        // for roughly 1000 seconds unless stopped.
        roatationA.setRepeatCount(10000);
        roatationA.setDuration(100);
        roatationA.start();
    }

    public void stopDeleteAnimation() {
        if (roatationA != null && roatationA.isRunning()) {
            roatationA.cancel();
            // Resets the angle so a cancelled wobble does not leave the icon tilted.
            setRotation(0);

        }
    }



}
