/*
 * Stand-in for the AndroidPdfViewer library (com.github.barteksc:android-pdf-viewer), whose native
 * pdfium renderer cannot run here. PDFView is a plain view: load() checks that the source is a PDF
 * document, counts its pages, shows the file name and page count as text, and reports the outcome
 * through the OnLoadCompleteListener / OnErrorListener the caller set. Pages are not drawn.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final Pattern PAGE_PATTERN = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final TextView infoView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int pageCount;
    private String documentName;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        infoView = new TextView(context);
        infoView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(infoView, params);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getDocumentName() {
        return documentName;
    }

    private static int countPages(byte[] data) throws IOException {
        if (data.length < 5 || !new String(data, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            throw new IOException("File is not a PDF document");
        }
        // Pages are counted by matching "/Type /Page" markers in the raw bytes, not by parsing the
        // document as the library does. Pages kept in compressed object streams are therefore
        // missed, and then the floor of 1 applies. For example, two plain page objects plus a
        // "/Type /Pages" node give 2, since the lookahead rejects the trailing s.
        Matcher matcher = PAGE_PATTERN.matcher(new String(data, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return Math.max(count, 1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /**
         * This runs on the calling thread and returns only after the whole file is read and
         * scanned, where the library decodes in the background.
         */
        public void load() {
            try {
                byte[] data;
                try (InputStream in = new FileInputStream(file)) {
                    data = readAll(in);
                }
                documentName = file.getName();
                pageCount = countPages(data);
                infoView.setText(documentName + "\n1 / " + pageCount);
                final int pages = pageCount;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onLoadCompleteListener != null) {
                            onLoadCompleteListener.loadComplete(pages);
                        }
                    }
                });
            } catch (final IOException e) {
                pageCount = 0;
                infoView.setText("");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onErrorListener != null) {
                            onErrorListener.onError(e);
                        }
                    }
                });
            }
        }
    }
}
