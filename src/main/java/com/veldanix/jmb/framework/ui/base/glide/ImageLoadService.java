/*
 * Declares the image-loading operations that GlideImageService implements, so callers can load
 * URLs, files, drawables, resource ids and GIFs through one interface.
 */
package com.veldanix.jmb.framework.ui.base.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public interface ImageLoadService {
    void loadUrlWithPlaceholder(Context context, ImageView imageView, String url, int placeholder, int errorImage);

    void loadUrl(Context context, ImageView imageView, String url);

    void loadCircleUrl(Context context, ImageView imageView, String url, int placeholder, int errorImage);

    void loadCircleUrlDefault(Context context, ImageView imageView, String url);

    void loadDrawableWithOptions(Context context, ImageView imageView, Drawable drawable,int radius,int placeholder,int errorImage);

    void loadUrlWithOptions(Context context, ImageView imageView, String url, int radius, int placeholder, int errorImage);

    /**
     * Loads with rounded corners and no placeholder or error ids; GlideImageService passes -1 for
     * both.
     */
    void loadUrlWithRadius(Context context, ImageView imageView, String url, int radius);

    void loadGifUrl(Context context, ImageView imageView, String url, int placeholder, int errorImage);

    /**
     * Blocks until the download completes; GlideImageService returns null when the download fails
     * or the wait is interrupted.
     */
    File downloadFile(Context context, String url);

    /**
     * Maps a URL before it is loaded; GlideImageService returns it unchanged.
     */
    String resolveUrl(String text);

    void loadFile(Context context, ImageView imageView, File icon);

    void loadDrawable(Context context, ImageView imageView, Drawable drawable);

    void loadResId(Context context, ImageView imageView, Integer icon);

}
