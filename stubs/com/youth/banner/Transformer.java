// Stand-in for the library com.youth.banner 1.x (Banner), which cannot be had here.
// Only the page animations the app names; the others of the library fall back to the plain one.
package com.youth.banner;

import androidx.viewpager.widget.ViewPager.PageTransformer;

import com.youth.banner.transformer.DefaultTransformer;
import com.youth.banner.transformer.DepthPageTransformer;

public class Transformer {
    public static Class<? extends PageTransformer> Default = DefaultTransformer.class;
    public static Class<? extends PageTransformer> DepthPage = DepthPageTransformer.class;
}
