// Stand-in for the library com.youth.banner 1.x (Banner), which cannot be had here.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Loader for plain ImageViews; subclasses load the path into the view.
 */
public abstract class ImageLoader implements ImageLoaderInterface<View> {

    @Override
    public View createImageView(Context context) {
        return new ImageView(context);
    }
}
