/*
 * Stand-in for the PDF viewer library's view (a native renderer, not served): only the members the
 * app calls. It draws no page; load() reads the document's page count (the Android port of PDFBox) and reports it to
 * the load and page-change listeners, as the library does once a document is open.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * The argument is ignored and no page is drawn, unlike the library, where
         * swipeVertical(true) lays the pages out to be swiped up and down instead of sideways.
         */
        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /**
         * Opens the document on the view's thread once the view is attached; a file that is no PDF
         * is logged and reported to no listener.
         */
        public void load() {
            post(new Runnable() {
                @Override
                public void run() {
                    int pageCount;
                    PDFBoxResourceLoader.init(getContext());
                    try (PDDocument document = PDDocument.load(file)) {
                        pageCount = document.getNumberOfPages();
                    } catch (IOException e) {
                        Log.e("PDFView", "load: " + e.getMessage());
                        return;
                    }
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(pageCount);
                    }
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(defaultPage, pageCount);
                    }
                }
            });
        }
    }
}
