package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.inoculationpoint.model.StationSearchParamsInfo;
import com.veldanix.jmb.utils.ClickUtils;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.c;
import razerdp.util.animation.h;

/**
 * Bottom popup offering single-choice sorting; the confirm button requires exactly one chosen
 * item.
 */
public class JzStationFilterSortPopup extends BasePopupWindow implements View.OnClickListener {

    private final BasicActivity activity;
    private StationSearchParamsInfo.TypeInfo selectedType;
    private List<StationSearchParamsInfo.TypeInfo> typeList;
    private JzStationFilterSortPopup.SelectionListener listener;
    private JzStationFilterSortAdapter adapter;

    public JzStationFilterSortPopup(Context context, StationSearchParamsInfo.TypeInfo sortType, List<StationSearchParamsInfo.TypeInfo> typeList) {
        super(context);
        this.activity = (BasicActivity) context;
        this.selectedType = sortType;
        this.typeList = typeList;

        o(Gravity.BOTTOM);
        o(true);
        k(true);
        m(false);

        // Restore runs before the adapter is built; selectedType must not be null, because its
        // code is read for every item.
        restoreSelection();
        initViews();
    }

    public void setListener(JzStationFilterSortPopup.SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View a() {
        return e(R.layout.pop_jz_station_filter_sort_layout);
    }

    private void initViews() {
        TextView textClear = f(R.id.text_clear);
        TextView textConfirm = f(R.id.text_confirm);

        a(this, textClear);
        ClickUtils.Companion.setSingleClickListener(textConfirm, 500, this);

        initRecycler();
    }

    private void initRecycler() {
        RecyclerViewSupportEmpty sortRecycler = f(R.id.recycler_sort);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity, FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.CENTER);

        sortRecycler.setLayoutManager(layoutManager);
        //设置底部弹窗高度，为当前屏幕高度的1/2
        sortRecycler.setMaxHeight(AppDroid.getInstance().stateFlag / 2);
        adapter = new JzStationFilterSortAdapter(u(), typeList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StationSearchParamsInfo.TypeInfo selectInfo = (StationSearchParamsInfo.TypeInfo) adapter.getItem(position);

                // Enforces single choice by clearing every item except those whose code matches
                // the tapped one.
                for (StationSearchParamsInfo.TypeInfo info : typeList) {
                    if (TextUtils.equals(info.getCode(), selectInfo.getCode())) {
                        info.setSelected(true);
                    } else {
                        info.setSelected(false);
                    }
                }

                //更新单选后的状态
                adapter.notifyDataSetChanged();
            }
        });
        sortRecycler.setAdapter(adapter);
    }

    private void restoreSelection() {
        //恢复选中状态
        for (StationSearchParamsInfo.TypeInfo info : typeList) {
            // Items are compared by code, so a TypeInfo from an earlier list with the same code
            // still restores the selection.
            if (TextUtils.equals(selectedType.getCode(), info.getCode())) {
                info.setSelected(true);
            } else {
                info.setSelected(false);
            }
        }
    }

    private void setAllSelected(boolean isSelected) {
        for (StationSearchParamsInfo.TypeInfo info : typeList) {
            info.setSelected(isSelected);
        }

        //刷新列表显示
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean b() {
        // listener is used without a null check; it must be set before dismissal.
        listener.onDismiss();
        return super.b();
    }

    @Override
    public Animation c() {
        return c.a().a(h.w).a();
    }

    @Override
    public Animation d() {
        return c.a().a(h.A).a();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_clear) {
            // Clearing leaves nothing selected, so confirm then shows the tip and refuses to
            // close.
            setAllSelected(false);
        } else if (v.getId() == R.id.text_confirm) {
            //创建返回结果
            StationSearchParamsInfo.TypeInfo result = null;

            //最终结果的检索处理
            for (StationSearchParamsInfo.TypeInfo info : typeList) {
                // The first selected item wins; single choice means at most one should be set.
                if (info.isSelected()) {
                    result = info;
                    break;
                }
            }

            if (result == null) {
                activity.showLongMessageDialog((CharSequence) u().getString(R.string.jzdw_search_sort_tip));
                return;
            }

            if (listener != null) {
                listener.onConfirm(result);
            }
            // Dismissing after the callback also fires onDismiss via b().
            N();
        }
    }

    public interface SelectionListener {
        /**
         * 点击确定时的回调
         *
         * @param selectType 单选方式的选项
         */
        void onConfirm(StationSearchParamsInfo.TypeInfo selectType);

        /**
         * 弹框消失时的回调
         */
        void onDismiss();
    }

}
