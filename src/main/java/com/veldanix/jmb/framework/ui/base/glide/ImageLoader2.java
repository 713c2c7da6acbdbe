/*
 * Lazily created singleton that passes every URL through GlideImageService.resolveUrl before
 * handing it to Glide with per-call RequestOptions. Each public loader returns early when the
 * context or view is null, so callers need no null checks. The variants differ only in their
 * options: optional placeholder and error image, keeping the current picture, a size override,
 * center cropping, or rounded corners from roundedOptions.
 */
package com.veldanix.jmb.framework.ui.base.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 列表中加载网络图片（Glide）。placeholder 为 0 时不显示占位图。
 */
public class ImageLoader2 {

    private static ImageLoader2 instance;

    private final GlideImageService imageService = new GlideImageService();

    private ImageLoader2() {
    }

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    private boolean canLoad(Context context, ImageView imageView) {
        return context != null && imageView != null;
    }

    private RequestBuilder<Drawable> request(Context context, String url) {
        return Glide.with(context).load(imageService.resolveUrl(url));
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url, 0);
    }

    public void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        if (!canLoad(context, imageView)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // A nonzero placeholder is used as both the placeholder and the error image, and 0 sets
        // neither.
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        request(context, url).apply(options).into(imageView);
    }

    public void displayImage(Context context, ImageView imageView, String url, int placeholder) {
        loadImage(context, imageView, url, placeholder);
    }

    /**
     * 加载失败时保留 ImageView 原有的图片
     */
    public void loadImageFallback(Context context, ImageView imageView, String url) {
        if (!canLoad(context, imageView)) {
            return;
        }
        // The drawable is captured when the call is made and used as both placeholder and error
        // image. The old picture therefore stays visible while loading and after a failure, and a
        // view with no drawable keeps showing nothing.
        Drawable current = imageView.getDrawable();
        request(context, url).apply(new RequestOptions().placeholder(current).error(current)).into(imageView);
    }

    public void loadResizedImage(Context context, ImageView imageView, String url, int width, int height) {
        if (!canLoad(context, imageView)) {
            return;
        }
        request(context, url).apply(new RequestOptions().override(width, height)).into(imageView);
    }

    public void loadCroppedImage(Context context, ImageView imageView, String url, int width, int height) {
        if (!canLoad(context, imageView)) {
            return;
        }
        // The override fixes the target size before centerCrop fills that exact box. For example,
        // 200 by 100 crops any source to a 2:1 shape.
        request(context, url).apply(new RequestOptions().override(width, height).centerCrop()).into(imageView);
    }

    public void loadImageWithPlaceholder(Context context, ImageView imageView, String url, int size) {
        // Sets no placeholder. It only loads a size-by-size square through loadResizedImage.
        loadResizedImage(context, imageView, url, size, size);
    }

    public void loadRoundedImage(Context context, ImageView imageView, String url, int width, int height, int radius) {
        if (!canLoad(context, imageView)) {
            return;
        }
        request(context, url).apply(roundedOptions(width, height, radius)).into(imageView);
    }

    public void loadRoundedDrawable(Context context, ImageView imageView, Drawable drawable, int width, int height, int radius) {
        if (!canLoad(context, imageView)) {
            return;
        }
        // The drawable is loaded directly, so resolveUrl is not involved.
        Glide.with(context).load(drawable).apply(roundedOptions(width, height, radius)).into(imageView);
    }

    private static RequestOptions roundedOptions(int width, int height, int radius) {
        RequestOptions options = new RequestOptions();
        // A size override applies only when both sides are positive, so width 0 with height 100
        // lets Glide size to the view. Corners are rounded after CenterCrop in one
        // MultiTransformation, so they follow the final visible shape. The radius is in pixels
        // here, and 0 or less gives a plain center crop.
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        if (radius > 0) {
            options = options.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
        } else {
            options = options.centerCrop();
        }
        return options;
    }
}
