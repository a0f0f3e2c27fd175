/*
 * Stand-in for the PDF viewer library's listener (not served).
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
