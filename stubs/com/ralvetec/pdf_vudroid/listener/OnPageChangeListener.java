/*
 * Stand-in for the PDF renderer's page listener (the renderer is not served by any reachable
 * registry). The short name is how the app calls it: a(page, pageCount).
 */
package com.ralvetec.pdf_vudroid.listener;

public interface OnPageChangeListener {
    void a(int page, int pageCount);
}
