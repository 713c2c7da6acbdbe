/*
 * Wraps Glide so callers can load URLs, files, drawables, resource ids and GIFs into image views
 * with one call each. Most loaders use AppDroid's current context when given a null one. They
 * build a RequestOptions from GlideOptions or from the shared requestOptions field, and many
 * finish through targetFor, so a target set on the instance receives those loads. Each URL passes
 * through resolveUrl first. The setters change state that later calls read, so they must run
 * before the load they should affect.
 */
package com.veldanix.jmb.framework.ui.base.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.veldanix.jmb.AppDroid;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class GlideImageService implements ImageLoadService {

    /**
     * When set, it replaces the placeholder options in loadUrlWithPlaceholder and is applied by
     * loadFile, loadDrawable and loadResId; the rounded, circle and GIF loads ignore it.
     */
    RequestOptions requestOptions;

    /**
     * Target shared by every load that goes through targetFor; while it is set, the ImageView
     * passed to those loads is not used.
     */
    private DrawableImageViewTarget target;

    public GlideImageService() {
    }

    public GlideImageService(DrawableImageViewTarget target) {
        this.target = target;
    }

    public void setTarget(DrawableImageViewTarget target) {
        this.target = target;
    }

    /**
     * Returns this so the options can be set while chaining into a load call.
     */
    public GlideImageService setRequestOptions(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    @Override
    public void loadUrlWithPlaceholder(Context context, ImageView imageView, String url, int placeholder, int errorImage) {
        if (context == null)
            context = AppDroid.getInstance().getCurrentContext();
        // With shared options, the placeholder and errorImage arguments are ignored.
        if (requestOptions != null) {
            Glide.with(context).load(resolveUrl(url))
                    .apply(requestOptions).into(targetFor(imageView));
        } else {
            Glide.with(context).load(resolveUrl(url))
                    .apply(GlideOptions.placeholderOptions(placeholder, errorImage)).into(targetFor(imageView));
        }
    }

    @Override
    public void loadUrl(Context context, ImageView imageView, String url) {
        // Delegates with -1 for both the placeholder and the error resource ids.
        loadUrlWithPlaceholder(context, imageView, url, -1, -1);
    }

    @Override
    public void loadCircleUrl(Context context, ImageView imageView, String url, int placeholder, int errorImage) {
        if (context == null)
            context = AppDroid.getInstance().getCurrentContext();
        // Loads straight into imageView, bypassing targetFor and any target set on this service.
        Glide.with(context).load(resolveUrl(url))
                .apply(GlideOptions.circleOptions(placeholder, errorImage)).into(imageView);
    }

    @Override
    public void loadCircleUrlDefault(Context context, ImageView imageView, String url) {
        loadCircleUrl(context, imageView, url, -1, -1);
    }

    @Override
    public void loadDrawableWithOptions(Context context, ImageView imageView, Drawable drawable,int radius,int placeholder, int errorImage) {
        if (context == null)
            context = AppDroid.getInstance().getCurrentContext();
        Glide.with(context).load(drawable).apply(GlideOptions.roundedCornerOptions(radius, placeholder, errorImage)).into(targetFor(imageView));
    }

    @Override
    public void loadUrlWithOptions(Context context, ImageView imageView, String url, int radius, int placeholder, int errorImage) {
        if (context == null)
            context = AppDroid.getInstance().getCurrentContext();
        // Ignores requestOptions and always uses center-crop plus rounded corners from
        // GlideOptions.
        Glide.with(context).load(resolveUrl(url)).apply(GlideOptions.roundedCornerOptions(radius, placeholder, errorImage)).into(targetFor(imageView));
    }


    @Override
    public void loadUrlWithRadius(Context context, ImageView imageView, String url, int radius) {
        loadUrlWithOptions(context, imageView, url, radius, -1, -1);
    }

    @Override
    public void loadGifUrl(Context context, ImageView imageView, String url, int placeholder, int errorImage) {
        if (context == null)
            context = AppDroid.getInstance().getCurrentContext();
        // GIFs skip the disk cache through noCacheOptions and, like circle loads, go straight into
        // imageView.
        Glide.with(context).asGif().load(resolveUrl(url))
                .apply(GlideOptions.noCacheOptions(placeholder, errorImage)).into(imageView);
    }

    public void loadGifResource(Context context, ImageView imageView, int imageRes) {
        if (context == null)
            context = AppDroid.getInstance().getCurrentContext();
        Glide.with(context).asGif().load(imageRes)
                .into(imageView);
    }

    public void loadDrawableResource(Context context, ImageView imageView, int imageRes) {
        try {
            // Unlike the other loaders, a null context is not replaced here: nothing is loaded,
            // and any exception thrown while starting the load is printed and swallowed.
            if (context != null)
                Glide.with(context).asDrawable().load(imageRes)
                        .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public File downloadFile(Context context, String avatar) {
        try {
            // submit().get() blocks the calling thread until the download finishes, so this must
            // not run on the main thread.
            File file = Glide.with(context)
                    .download(avatar)
                    .submit().get();
            return file;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached when the wait is interrupted or the download fails, so callers must handle a
        // null file.
        return null;
    }


    @Override
    public String resolveUrl(String url) {
        // Returns the URL unchanged; every URL load passes through here, so a subclass can rewrite
        // URLs in one place.
        return url;
    }

    DrawableImageViewTarget targetFor(ImageView imageView) {
        // Returns a fresh DrawableImageViewTarget per call unless a shared target was set; in that
        // case the shared target is returned for every view.
        return target == null ? new DrawableImageViewTarget(imageView) : target;
    }

    @Override
    public void loadFile(Context context, ImageView imageView, File file) {
        // Without request options a null context falls back to the app's current context; with
        // options a null context loads nothing.
        if (requestOptions == null) {
            if (context == null)
                context = AppDroid.getInstance().getCurrentContext();
            Glide.with(context).load(file).into(targetFor(imageView));
        } else if (context != null) {
            try {
                Glide.with(context).load(file).apply(requestOptions).into(targetFor(imageView));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadDrawable(Context context, ImageView imageView, Drawable drawable) {
        if (context == null)
            context = AppDroid.getInstance().getCurrentContext();
        // Unlike loadFile, this always replaces a null context, whether or not shared options are
        // set.
        if (requestOptions == null) {
            Glide.with(context).load(drawable).into(targetFor(imageView));
        } else {
            Glide.with(context).load(drawable).apply(requestOptions).into(targetFor(imageView));
        }
    }

    @Override
    public void loadResId(Context context, ImageView imageView, Integer icon) {
        if (context == null)
            context = AppDroid.getInstance().getCurrentContext();

        if (requestOptions == null) {
            Glide.with(context).load(icon).into(targetFor(imageView));
        } else {
            Glide.with(context).load(icon).apply(requestOptions).into(targetFor(imageView));
        }
    }

    /**
     * The overloads from here on only forward to the named loaders, giving callers a loadImage or
     * loadGif name for each kind of source.
     */
    public void loadImage(Context context, ImageView imageView, int imageRes) {
        loadDrawableResource(context, imageView, imageRes);
    }

    public void loadGif(Context context, ImageView imageView, int imageRes) {
        loadGifResource(context, imageView, imageRes);
    }

    public void loadImage(Context context, ImageView imageView, Drawable drawable) {
        loadDrawable(context, imageView, drawable);
    }

    public void loadImage(Context context, ImageView imageView, Drawable drawable, int radius, int placeholder, int errorImage) {
        loadDrawableWithOptions(context, imageView, drawable, radius, placeholder, errorImage);
    }

    public void loadImage(Context context, ImageView imageView, String url, int radius) {
        loadUrlWithRadius(context, imageView, url, radius);
    }
}
