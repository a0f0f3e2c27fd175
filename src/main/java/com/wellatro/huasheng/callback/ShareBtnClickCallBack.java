/*
 * Callback for a share button, given the work's database id and its bitmap.
 */
package com.wellatro.huasheng.callback;

import android.graphics.Bitmap;

public interface ShareBtnClickCallBack {
	void onClick(final String dbWid, final Bitmap bitmap);
}
