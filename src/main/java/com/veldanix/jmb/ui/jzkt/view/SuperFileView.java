/*
 * Shows one file inside this FrameLayout. show() calls the FilePathListener with this view so the
 * caller can prepare a file and pass it to displayFile. displayFile replaces the current content
 * with a child chosen by file extension: a decoded bitmap in an ImageView, the file's text in a
 * scrolling TextView, or a centred name-and-size label. release() drops the listener and the
 * content.
 */
package com.veldanix.jmb.ui.jzkt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 文件浏览 view：show() 让调用方通过 FilePathListener 准备文件，displayFile(File) 把文件显示出来。
 * 图片直接显示，文本文件显示其内容，其他文件（pdf、doc 等）显示文件名与大小。
 */
public class SuperFileView extends FrameLayout {

    public interface FilePathListener {
        void onGetFilePath(SuperFileView superFileView);
    }

    private FilePathListener filePathListener;

    public SuperFileView(Context context) {
        super(context);
    }

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGetFilePathListener(FilePathListener listener) {
        this.filePathListener = listener;
    }

    /**
     * 请求调用方提供要显示的文件
     */
    public void show() {
        if (filePathListener != null) {
            filePathListener.onGetFilePath(this);
        }
    }

    /**
     * @return 文件不存在或为空时返回 false
     */
    public boolean displayFile(File file) {
        // Null, missing or zero-length files return false before the current content is touched.
        if (file == null || !file.exists() || file.length() <= 0) {
            return false;
        }
        // Old content is removed before the type is known, so a failed bitmap decode below returns
        // false and leaves the view empty.
        removeAllViews();
        // Lowercased with Locale.ROOT so names like PHOTO.JPG match whatever the device language.
        String name = file.getName().toLowerCase(Locale.ROOT);
        View content;
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                return false;
            }
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
            content = imageView;
        } else if (name.endsWith(".txt") || name.endsWith(".csv") || name.endsWith(".json")
                || name.endsWith(".xml") || name.endsWith(".html") || name.endsWith(".htm")) {
            TextView textView = createTextView(readText(file));
            textView.setGravity(Gravity.START);
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.addView(textView);
            content = scrollView;
        } else {
            // Other types, such as pdf, show only the name and the formatted size on two lines.
            content = createTextView(file.getName() + "\n" + formatSize(file.length()));
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return true;
    }

    public void release() {
        filePathListener = null;
        removeAllViews();
    }

    private TextView createTextView(String text) {
        TextView textView = new TextView(getContext());
        // 16dp converted to pixels; at density 2.0 the padding is 32px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    private static String readText(File file) {
        StringBuilder builder = new StringBuilder();
        // Each line gets '\n' appended, so the text always ends with a newline. On a read error,
        // whatever was read so far is returned.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    private static String formatSize(long size) {
        // Example: 1023 gives 1023B, 1536 gives 1.5KB and 5242880 gives 5.0MB. Locale.ROOT keeps
        // the decimal point a dot.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.ROOT, "%.1fMB", size / 1024f / 1024f);
    }
}
