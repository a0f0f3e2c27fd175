/*
 * Quadratic easing: t is elapsed time, b the start, c the change and d the duration. Each curve
 * returns b at t = 0 and b + c at t = d.
 */
package com.wellatro.huasheng.animation;

public class QuadAnimation {
    public static float easeIn(float t,float b,float c,float d){
        t/=d;
        return c*t*t+b;
    }
    public static float easeOut(float t,float b,float c,float d){
        t/=d;
        return -c*t*(t-2)+b;
    }
    public static float easeInOut(float t,float b,float c,float d){
        // At the midpoint t becomes 1, so the second branch runs with t = 0 and returns b + c/2.
        t/=d/2;
        if(t<1){
            return c/2*t*t+b;
        }
        t--;
        return -c/2*(t*(t-2)-1)+b;
    }
}
