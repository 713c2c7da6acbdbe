/*
 * Stateless wrapper around Glide for resource ids, URL strings and drawables, where several
 * methods are plain aliases of load. The string and drawable forms share roundOptions, which
 * converts a radius in dp to pixels and adds optional placeholder and error images. All forms
 * return early when the context or view is null.
 */
package com.veldanix.jmb.framework.ui.base.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 用 Glide 加载本地或网络图片
 */
public class ImageLoaderBuilder {

    /**
     * 加载资源图片
     */
    public void load(Context context, ImageView imageView, int resId) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(resId).into(imageView);
    }

    public void loadImage(Context context, ImageView imageView, int resId) {
        load(context, imageView, resId);
    }

    public void loadResource(Context context, ImageView imageView, int resId) {
        load(context, imageView, resId);
    }

    /**
     * @param radius      圆角半径（dp）
     * @param placeholder 占位图，0 表示不设置
     * @param errorImage  失败图，0 表示不设置
     */
    public void load(Context context, ImageView imageView, String url, int radius, int placeholder, int errorImage) {
        // This check must come first because roundOptions reads display metrics from the context.
        if (context == null || imageView == null) {
            return;
        }
        // The URL goes to Glide exactly as given, without being rewritten.
        Glide.with(context).load(url).apply(roundOptions(context, radius, placeholder, errorImage)).into(imageView);
    }

    public void load(Context context, ImageView imageView, Drawable drawable, int radius, int placeholder, int errorImage) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(drawable).apply(roundOptions(context, radius, placeholder, errorImage)).into(imageView);
    }

    public void loadRoundImage(Context context, ImageView imageView, String url, int radius, int placeholder, int errorImage) {
        load(context, imageView, url, radius, placeholder, errorImage);
    }

    public void loadRoundImage(Context context, ImageView imageView, Drawable drawable, int radius, int placeholder, int errorImage) {
        load(context, imageView, drawable, radius, placeholder, errorImage);
    }

    private static RequestOptions roundOptions(Context context, int radiusDp, int placeholder, int errorImage) {
        RequestOptions requestOptions = new RequestOptions();
        // Scaled by screen density and truncated toward zero. For example, 8 dp at density 2.0
        // gives 16 px, while 1 dp at density 0.75 gives 0 and so no rounding.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                context.getResources().getDisplayMetrics());
        // Rounding always comes together with CenterCrop, so the corners fall on the cropped
        // shape. A radius of 0 adds no crop either.
        if (radius > 0) {
            requestOptions = requestOptions.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
        }
        if (placeholder != 0) {
            requestOptions = requestOptions.placeholder(placeholder);
        }
        if (errorImage != 0) {
            requestOptions = requestOptions.error(errorImage);
        }
        return requestOptions;
    }
}
