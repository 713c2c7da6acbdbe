/*
 * Builds the Glide RequestOptions that GlideImageService applies: placeholder and error resources,
 * optionally combined with no disk caching, a circle crop, or center-crop followed by rounded
 * corners.
 */
package com.veldanix.jmb.framework.ui.base.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideOptions {

  public static RequestOptions placeholderOptions(int placeholder, int errorImage){
    return new RequestOptions()
        .placeholder(placeholder)
        .error(errorImage);

  }

  /**
   * DiskCacheStrategy.NONE keeps these loads out of the disk cache; GlideImageService uses it for
   * GIFs.
   */
  public static RequestOptions noCacheOptions(int placeholder, int errorImage){
    return new RequestOptions()
        .placeholder(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .error(errorImage);
  }

  public static RequestOptions circleOptions(int placeholder, int errorImage){
    return new RequestOptions()
        .placeholder(placeholder)
        .error(errorImage)
        .circleCrop();
  }

  public static RequestOptions roundedCornerOptions(int radius, int placeholderImage, int errorImage){
    // The transformations run in order: CenterCrop first fills the target size, then
    // RoundedCornersTransformation rounds all four corners with a margin of 0.
    // DiskCacheStrategy.ALL keeps both the source and the transformed result on disk.
    return RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)))
            .placeholder(placeholderImage)
            .error(errorImage)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
  }

  /**
   * Builds exactly the same options as roundedCornerOptions.
   */
  public static RequestOptions roundedCornerOptionsAll(int radius, int placeholderImage, int errorImage){
    return RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)))
        .placeholder(placeholderImage)
        .error(errorImage)
        .diskCacheStrategy(DiskCacheStrategy.ALL);
  }


  /**
   * BitmapTransformation whose disk-cache identity comes from the ID string below.
   */
  static class FitXYCrop extends BitmapTransformation {

    private static final String ID = "com.veldanix.library_common.framework.image.glide.GlideOptions.FitXYCrop";
    /**
     * The ID is encoded once with Glide's CHARSET, so updateDiskCacheKey feeds the same bytes into
     * each cache key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
      return toTransform;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof CenterCrop;
    }

    @Override
    public int hashCode() {
      return 2121665271;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
      messageDigest.update(ID_BYTES);
    }
  }

}
