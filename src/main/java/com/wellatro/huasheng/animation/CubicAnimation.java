/*
 * Cubic easing curves: each returns begin at time 0 and begin + change at time == duration.
 * Halfway through, easeIn gives 12.5% of change and easeOut gives 87.5%.
 */
package com.wellatro.huasheng.animation;

public class CubicAnimation {


    public static float easeIn(float time,float begin,float change,float duration){
        time /= duration;
        return change*time*time*time + begin;
    }

    public static float easeOut(float time,float begin,float change,float duration){
        time = time/duration - 1;
        return change*(time*time*time + 1) + begin;
    }

    public static float easeInOut(float time,float begin,float change,float duration){
        // Splits at half duration. At the midpoint time becomes 1, takes the second branch, drops
        // to -1, and returns begin + change/2.
        time = time/(duration/2);
        if(time < 1)
            return change/2*time*time*time + begin;
        time-=2;
        return change/2*(time*time*time+2)+begin;
    }
}
