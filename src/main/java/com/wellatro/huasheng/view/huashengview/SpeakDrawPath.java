/*
 * One recorded drawing path with its paint and its start time. Creating it starts a one-shot
 * timer: for 350 ms, deadTime stays non-zero and setalpha can make the paint partly transparent.
 * When the timer fires, it zeroes deadTime, cancels itself and asks the owning view to redraw from
 * the timer thread.
 */
package com.wellatro.huasheng.view.huashengview;

import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpeakDrawPath {
    public boolean isOver = false;
    public Path path = null;
    public Paint paint = null;
    public long beginTime = 0;
    public List<String> tempQuadCoordinateList = null;

    public int paintColor = 0;
    public int paintWidth = 0;

    /**
     * Non-zero only from startTime until the timer fires, and this is the window in which setalpha
     * has any effect.
     */
    public int deadTime = 0;
    private static final int DEAD_TIME = 5;
    private Timer timer = null;
    private View view = null;

    public SpeakDrawPath(View view, long time) {
        beginTime = time;
        this.view = view;
        tempQuadCoordinateList = new ArrayList<>();
        startTime();
    }

    public void startTime(){
        deadTime = DEAD_TIME;
        // Each call creates a new Timer and replaces the field, so stopTime cancels only the most
        // recent one.
        timer = new Timer();
        // The first run comes after 350 ms and cancels the timer, so the 1 ms period never repeats
        // the task.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                deadTime = 0;
                timer.cancel();
                view.postInvalidate();
            }
        },350,1);
    }

    public void stopTime() {
        timer.cancel();
    }

    public void setalpha(){
        // After the timer has fired, deadTime is 0 and the paint alpha is left as it is.
        if (deadTime != 0){
            if (paint != null){
               paint.setAlpha(204);
            }
        }
    }
}
