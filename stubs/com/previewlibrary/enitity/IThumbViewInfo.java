/*
 * Stand-in for the image preview library (com.previewlibrary, "ZoomPreviewPicture"), which the
 * registry does not serve.
 */
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/**
 * One image (or video) handed to the preview.
 */
public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
