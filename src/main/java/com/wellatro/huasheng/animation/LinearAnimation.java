/*
 * Linear interpolation from b at t = 0 to b + c at t = d; d must be non-zero.
 */
package com.wellatro.huasheng.animation;

public class LinearAnimation {
    public static float Linear(float t,float b,float c,float d){
        return c*t/d+b;
    }
}
