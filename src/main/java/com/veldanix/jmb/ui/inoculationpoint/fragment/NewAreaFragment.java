/*
 * Starts the area request as soon as its view exists, and passes area results and failures to
 * AreaFragment's display methods.
 */
package com.veldanix.jmb.ui.inoculationpoint.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;

import java.util.List;

/**
 * 门诊页的“按区域”（AreaFragment）：创建后即请求区域列表。
 * 区域数据由宿主页面的 pointLogic 请求，结果经宿主交给 setPointList / onLoadFailed。
 */
public class NewAreaFragment extends AreaFragment {

    public static final String TAG = "NewAreaFragment";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadStations();
    }

    /**
     * 请求接种区域列表（视图创建之前不请求）
     */
    @Override
    public void loadStations() {
        // An early call is skipped. onActivityCreated calls this again once rootView is set, so
        // the request is still made.
        if (rootView != null) {
            super.loadStations();
        }
    }

    public void setPointList(List<InoculationPointAreaInfo> infos) {
        setAreaInfos(infos);
    }

    public void onLoadFailed() {
        showLoadFailed();
    }
}
