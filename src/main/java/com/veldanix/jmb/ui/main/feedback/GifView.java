/*
 * ImageView that plays a GIF from a local file through Glide; the three constructors only pass
 * through to AppCompatImageView.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 显示本地 GIF 图片（动画）.
 */
public class GifView extends AppCompatImageView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the GIF file at the given path; a missing file clears the view.
     */
    public void setMovieResourcePath(String path) {
        // A null path or an absent file clears any image shown before, rather than keeping an old
        // animation.
        if (path == null || !new File(path).exists()) {
            setImageDrawable(null);
            return;
        }
        // asGif decodes the file as an animated GIF, and Glide loads it asynchronously into this
        // view.
        Glide.with(getContext()).asGif().load(new File(path)).into(this);
    }
}
