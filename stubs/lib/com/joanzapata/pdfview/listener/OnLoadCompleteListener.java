/*
 * Stand-in for the PDF viewer library's listener (not served).
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
