/*
 * Adapts the banner's image loading to GlideImageService: displayImage casts the view and hands
 * off to loadImage. loadImage picks a load by the runtime type of path and applies this loader's
 * corner radius, with R.drawable.ad_default as both placeholder and error image.
 */
package com.veldanix.jmb.framework.ui.base.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

  /**
   * Corner radius passed to every load in loadImage; it is 10 unless the radius constructor sets
   * it.
   */
  private int radius = 10;

  public GlideImageLoader(){}

  public GlideImageLoader(int radius){
    this.radius = radius;
  }


  @Override
  public void displayImage(Context context, Object path, View imageView) {
    // Throws ClassCastException if the banner passes a view that is not an ImageView.
    loadImage(context,path,(ImageView) imageView);
  }

  public void loadImage(Context context, Object path, ImageView imageView) {
    if(path instanceof Drawable){
      new GlideImageService().loadDrawableWithOptions(context,imageView,(Drawable) path, radius, R.drawable.ad_default,R.drawable.ad_default);
    }else if(path instanceof String){
      new GlideImageService().loadUrlWithOptions(context,imageView,(String)path, radius, R.drawable.ad_default,R.drawable.ad_default);
    }else if(path instanceof AdInfo){
        // An AdInfo is shown through its download URL; a path of any other type loads nothing.
        String url = ((AdInfo)path).getDownloadUrl();
      new GlideImageService().loadUrlWithOptions(context,imageView,url, radius, R.drawable.ad_default,R.drawable.ad_default);
    }

  }

  /**
   * Loads a url with rounded corners of radius pixels.
   */
  public void loadRoundedImage(Context context, ImageView imageView, String url, int radius, int placeholder, int errorImage) {
    new GlideImageService().loadUrlWithOptions(context, imageView, url, radius, placeholder, errorImage);
  }
}
