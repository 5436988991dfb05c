// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener (PDF view library):
// told the zero-based page now shown and the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
