/*
 * Gallery subclass that only adds an int counter, galleryCount, which starts at 0 and is set and
 * read by callers; the class itself never reads it.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class ImageGallery extends Gallery {
      private int galleryCount = 0;

      public ImageGallery(Context context) {
            super(context);
      }

      public ImageGallery(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
      }

      public ImageGallery(Context context, AttributeSet attrs) {
            super(context, attrs);
      }

      public int getGalleryCount() {
            return galleryCount;
      }

      public void setGalleryCount(int galleryCount) {
            this.galleryCount = galleryCount;
      }
}
