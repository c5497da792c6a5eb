/*
 * Stand-in for the PDF renderer's view (the renderer is not served by any reachable registry and
 * is not rebuilt here): PDFBox reads the PDF and counts its pages, and the view shows the current
 * page as "page / count" text. Short names are how the app calls it: a(File).a(page).a(listener).a().
 */
package com.ralvetec.pdf_vudroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvetec.pdf_vudroid.listener.OnPageChangeListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(48);
    }

    public Configurator a(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(text, 32, 96, paint);
    }

    public class Configurator {
        private final File file;
        private int page = 1;
        private OnPageChangeListener listener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator a(int defaultPage) {
            page = defaultPage;
            return this;
        }

        public Configurator a(OnPageChangeListener onPageChangeListener) {
            listener = onPageChangeListener;
            return this;
        }

        /** Loads the file; throws when it can't be read or is not a PDF with pages. */
        public void a() {
            int count;
            try (PDDocument document = Loader.loadPDF(file)) {
                count = document.getNumberOfPages();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (count == 0) {
                throw new IllegalArgumentException("not a PDF with pages: " + file);
            }
            page = Math.max(1, Math.min(page, count));
            text = page + " / " + count;
            invalidate();
            if (listener != null) {
                listener.a(page, count);
            }
        }
    }
}
