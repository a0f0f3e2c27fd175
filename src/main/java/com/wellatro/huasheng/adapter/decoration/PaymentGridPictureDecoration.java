/*
 * Only chooses the arguments; the offsets come from GridPicDecoration, with the 20-unit gap scaled
 * to the screen width by AutoUtils.
 */
package com.wellatro.huasheng.adapter.decoration;

import com.zhy.autolayout.utils.AutoUtils;

/**
 * Spacing of the page grid where the free pages are picked: the photo-grid spacing with a gap of
 * 20 px of the design, 2 columns unless the layout manager says otherwise.
 */
public class PaymentGridPictureDecoration extends GridPicDecoration {

    public PaymentGridPictureDecoration() {
        super(AutoUtils.getPercentWidthSize(20), 2);
    }
}
