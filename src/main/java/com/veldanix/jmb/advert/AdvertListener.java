/*
 * Inserts native adverts into a list and fills their rows. Since no advert is available, insertAds
 * returns the items unchanged and showAdData hides every advert row, so the list shows only its
 * real content.
 */
package com.veldanix.jmb.advert;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.veldanix.jmb.ui.main.home.view.HomeChildJrkdRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表中的原生广告：广告SDK（com.beizi.fusion）在这里不能展示广告，广告位保持隐藏，列表照常显示。
 */
public class AdvertListener {

    private final Activity activity;
    private final String slotId;
    private final HomeChildJrkdRecycleViewAdapter adapter;

    public AdvertListener(Activity activity, String slotId, HomeChildJrkdRecycleViewAdapter adapter) {
        this.activity = activity;
        this.slotId = slotId;
        this.adapter = adapter;
    }

    /**
     * 重新从第一页开始时清除已插入的广告位
     */
    public void resetAdPosition() {
    }

    /**
     * 每页插入的广告数量与间隔
     */
    public void updateAdConfig(int adCount, int interval) {
    }

    /**
     * 在列表中插入广告位；没有广告时原样返回列表内容。
     */
    public List<Object> insertAds(List<?> items, boolean hasMore) {
        // Always returns a new list, even when items is null (then it is empty). hasMore does not
        // affect the result, and no advert entries are added.
        List<Object> result = new ArrayList<>();
        if (items != null) {
            result.addAll(items);
        }
        return result;
    }

    public void resumeAds() {
    }

    public void destroyAds() {
    }

    /**
     * 请求第position行的广告；没有广告时该行保持隐藏。
     */
    public void showAdData(View itemView, FrameLayout container, View closeButton, int position) {
        // Hides the close button and the whole row as well as emptying the container, so an advert
        // row takes no visible space. All three views must be non-null.
        container.removeAllViews();
        closeButton.setVisibility(View.GONE);
        itemView.setVisibility(View.GONE);
    }

    /**
     * 第position行的广告已被用户关闭并移出列表。
     */
    public void onAdRemoved(int position) {
    }
}
