/*
 * Plays or stops the frame animation held as its drawable; any other kind of drawable is left
 * alone.
 */
package com.wellatro.huasheng.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that plays its frame animation: setplay starts it from its first frame (its callers
 * pass a start of 0), setStop stops it.
 */
public class PowerImageView extends ImageView {

	public PowerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setplay(float start) {
		Drawable drawable = getDrawable();
		// Stopping first makes start run again from the first frame, because start does nothing on
		// an animation that is already running.
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
			((AnimationDrawable) drawable).start();
		}
	}

	public void setStop() {
		Drawable drawable = getDrawable();
		// stop leaves the current frame showing.
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
	}
}
