// Plain stand-in renderer for the PDF view (the PDF library is not served here): load() reads the file it is given,
// counts its pages ("/Type /Page" objects) and draws a plain page naming the file, the page shown and the count.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public File file;
    public int pageCount;
    public int currentPage;
    public boolean swipeEnabled;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(40);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (file != null) canvas.drawText(file.getName() + "  " + (currentPage + 1) + " / " + pageCount, 20, 60, paint);
    }

    public class Configurator {
        private final File source;
        private int defaultPage;
        private boolean swipe;

        Configurator(File source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        /**
         * Reads and counts on the calling thread and returns once done, whereas the library
         * decodes in the background and reports errors to a listener; here an unreadable file just
         * gives zero pages.
         */
        public void load() {
            int pages = 0;
            try {
                Matcher m = PAGE.matcher(new String(Files.readAllBytes(source.toPath()), StandardCharsets.ISO_8859_1));
                while (m.find()) pages++;
            } catch (IOException e) {
                pages = 0;
            }
            file = source;
            pageCount = pages;
            currentPage = defaultPage;
            swipeEnabled = swipe;
            invalidate();
        }
    }
}
