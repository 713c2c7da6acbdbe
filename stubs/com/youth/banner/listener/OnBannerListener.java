// Stand-in for the library com.youth.banner 1.x (Banner), which cannot be had here
// (the served banner 2.x has another API).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
