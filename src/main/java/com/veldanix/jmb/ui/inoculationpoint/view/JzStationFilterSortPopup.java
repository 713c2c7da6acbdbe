/*
 * Bottom popup for picking one sort option from a list laid out as wrapping chips. The constructor
 * marks the option whose code equals the current sort type's code. Each tap then moves the single
 * selection to the tapped option's code. Clear deselects every option, after which confirm shows a
 * tip and stays open. Otherwise confirm hands the first selected TypeInfo to the listener and
 * dismisses. Selection lives on the TypeInfo objects passed in, which the adapter shares.
 */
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
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class JzStationFilterSortPopup extends BasePopupWindow implements View.OnClickListener {

    private final BasicActivity activity;
    /**
     * Current sort choice from the caller. It must be non-null, since restoreSelection reads its
     * code.
     */
    private StationSearchParamsInfo.TypeInfo selectedType;
    private List<StationSearchParamsInfo.TypeInfo> typeList;
    private JzStationFilterSortPopup.SelectionListener listener;
    private JzStationFilterSortAdapter adapter;

    public JzStationFilterSortPopup(Context context, StationSearchParamsInfo.TypeInfo sortType, List<StationSearchParamsInfo.TypeInfo> typeList) {
        super(context);
        this.activity = (BasicActivity) context;
        this.selectedType = sortType;
        this.typeList = typeList;

        setContentView(createContentView());
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
        setBackPressEnable(true);
        setPopupFadeEnable(false);

        // Runs before initViews so the adapter's first bind shows the restored choice.
        restoreSelection();
        initViews();
    }

    public void setListener(JzStationFilterSortPopup.SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(JzStationFilterSortPopup.SelectionListener listener) {
        setListener(listener);
    }

    /**
     * 在筛选条下方弹出
     */
    public void showBelow(View anchor) {
        showPopupWindow(anchor);
    }

    private View createContentView() {
        return createPopupById(R.layout.pop_jz_station_filter_sort_layout);
    }

    private void initViews() {
        TextView textClear = findViewById(R.id.text_clear);
        TextView textConfirm = findViewById(R.id.text_confirm);

        setViewClickListener(this, textClear);
        ClickUtils.Companion.setSingleClickListener(textConfirm, 500, this);

        initRecycler();
    }

    private void initRecycler() {
        RecyclerViewSupportEmpty sortRecycler = findViewById(R.id.recycler_sort);
        // ROW with FLEX_START wraps chips left to right onto new lines, and CENTER centres each
        // chip within its line.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity, FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.CENTER);

        sortRecycler.setLayoutManager(layoutManager);
        //设置底部弹窗高度，为当前屏幕高度的1/2
        sortRecycler.setMaxHeight(AppDroid.getInstance().displayHeight / 2);
        adapter = new JzStationFilterSortAdapter(getContext(), typeList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection is decided by code, not by identity: every option sharing the tapped
                // code is marked and all others are cleared. The whole list is then rebound
                // because several rows may change.
                StationSearchParamsInfo.TypeInfo selectInfo = (StationSearchParamsInfo.TypeInfo) adapter.getItem(position);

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
            // Example: current code "2" with options 1, 2 and 3 leaves only option 2 selected. A
            // code that matches none leaves all options clear, and confirm then shows the tip.
            if (TextUtils.equals(selectedType.getCode(), info.getCode())) {
                info.setSelected(true);
            } else {
                info.setSelected(false);
            }
        }
    }

    /**
     * Called only by clear. It leaves no selection, so a later confirm stops at the tip dialog.
     */
    private void setAllSelected(boolean isSelected) {
        for (StationSearchParamsInfo.TypeInfo info : typeList) {
            info.setSelected(isSelected);
        }

        //刷新列表显示
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBeforeDismiss() {
        // The library calls this before closing. The listener hears of every close, then the base
        // class decides whether the dismissal proceeds.
        listener.onDismiss();
        return super.onBeforeDismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_TOP).toShow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_clear) {
            setAllSelected(false);
        } else if (v.getId() == R.id.text_confirm) {
            //创建返回结果
            StationSearchParamsInfo.TypeInfo result = null;

            //最终结果的检索处理
            for (StationSearchParamsInfo.TypeInfo info : typeList) {
                // Takes the first selected option in list order. Several options can be flagged
                // only when they share a code.
                if (info.isSelected()) {
                    result = info;
                    break;
                }
            }

            if (result == null) {
                // Returning before dismiss keeps the popup open so an option can still be picked.
                activity.showLongMessageDialog(getContext().getString(R.string.jzdw_search_sort_tip));
                return;
            }

            if (listener != null) {
                listener.onConfirm(result);
            }
            // Dismissing after the callback also fires onDismiss via onBeforeDismiss().
            dismiss();
        }
    }

    /**
     * From this popup, onConfirm always receives a non-null option.
     */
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
