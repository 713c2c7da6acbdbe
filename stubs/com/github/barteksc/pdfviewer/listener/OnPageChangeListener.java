/*
 * Stand-in for the AndroidPdfViewer library (com.github.barteksc:android-pdf-viewer), whose native
 * pdfium renderer cannot run here.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
