/*
 * Bottom popup for choosing districts within one city, with a header entry that toggles all of
 * them. Selection is kept on the CityAreaInfo flags. The constructor restores them from a map
 * keyed by area name, row taps toggle single items, and the header and clear buttons set them all
 * at once. After each change, selectState becomes all, none or partial, and the header icon is
 * redrawn to match. Confirm returns an empty map when everything is selected and a name-to-code
 * map of the chosen districts otherwise. It stays open when none are chosen.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.inoculationpoint.model.StationSearchParamsInfo;
import com.veldanix.jmb.utils.ClickUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class JzStationFilterCityPopup extends BasePopupWindow implements View.OnClickListener {

    /**
     * Tri-state markers compared with TextUtils.equals. Within this class only their distinctness
     * is used.
     */
    private static final String STATE_ALL = "1";
    private static final String STATE_NONE = "2";
    private static final String STATE_PARTIAL = "0";

    private final BasicActivity activity;
    private StationSearchParamsInfo.AreaListInfo areaInfo;
    /**
     * County list taken from areaInfo at construction. Its objects hold the selection flags the
     * adapter renders.
     */
    private List<StationSearchParamsInfo.AreaListInfo.CityAreaInfo> cities;
    private SelectionListener listener;
    private TextView allTextView;
    private JzStationFilterCityAdapter adapter;

    /**
     * Area name to code. It must be non-null because restoreSelection calls isEmpty, and an empty
     * map means every district is selected.
     */
    private final Map<String, String> selectedCodes;

    /**
     * 当前的选择状态，为全选、非全选（但已有选择）、未选择
     */
    private String selectState;

    public JzStationFilterCityPopup(Context context, Map<String, String> selectedCodes,
                                    StationSearchParamsInfo.AreaListInfo areaInfo) {
        super(context);
        this.activity = (BasicActivity) context;
        this.selectedCodes = selectedCodes;
        this.areaInfo = areaInfo;
        this.cities = areaInfo.getCountyList();

        setContentView(createContentView());
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
        setBackPressEnable(true);
        setPopupFadeEnable(false);

        // restoreSelection must come before initViews, whose updateSelectState counts the restored
        // flags to choose the header's first icon.
        restoreSelection();
        initViews();
    }

    public void setListener(JzStationFilterCityPopup.SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(JzStationFilterCityPopup.SelectionListener listener) {
        setListener(listener);
    }

    /**
     * 在筛选条下方弹出
     */
    public void showBelow(View anchor) {
        showPopupWindow(anchor);
    }

    private View createContentView() {
        return createPopupById(R.layout.pop_jz_station_filter_factory_layout);
    }

    private void initViews() {
        allTextView = findViewById(R.id.text_all);
        TextView textClear = findViewById(R.id.text_clear);
        TextView textConfirm = findViewById(R.id.text_confirm);

        // The header shows the city name and also acts as the select-all toggle.
        allTextView.setText(areaInfo.getCityName());
        setViewClickListener(this, allTextView, textClear);
        ClickUtils.Companion.setSingleClickListener(textConfirm, 500, this);

        initRecycler();
        updateSelectState();
    }

    private void initRecycler() {
        RecyclerViewSupportEmpty factoryRecycler = findViewById(R.id.recycler_factory);
        factoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        Drawable drawable = androidx.core.content.
                ContextCompat.getDrawable(getContext(), R.drawable.item_decoration_line);
        // requireNonNull turns a missing divider drawable into an immediate exception rather than
        // passing null to setDrawable.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(drawable));
        factoryRecycler.addItemDecoration(dividerItemDecoration);
        //设置底部弹窗高度，为当前屏幕高度的1/2
        factoryRecycler.setMaxHeight(AppDroid.getInstance().displayHeight / 2);
        adapter = new JzStationFilterCityAdapter(getContext(), cities);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StationSearchParamsInfo.AreaListInfo.CityAreaInfo info = (StationSearchParamsInfo.AreaListInfo.CityAreaInfo) adapter.getItem(position);

                //触发事件的选中
                TextView textFactory = (TextView) view;
                // The view's toggled state drives the model flag. The tri-state is then recounted
                // so the header follows single taps.
                textFactory.setSelected(!textFactory.isSelected());
                info.setSelected(textFactory.isSelected());
                updateSelectState();
            }
        });
        factoryRecycler.setAdapter(adapter);
    }

    private void restoreSelection() {
        // Only the map's keys are compared with area names here. The codes stored as values are
        // not read.
        if (this.selectedCodes.isEmpty()) {
            //无选定情况则直接全部选中
            for (StationSearchParamsInfo.AreaListInfo.CityAreaInfo info : this.cities) {
                info.setSelected(true);
            }
        } else {
            // Example: keys {A} with cities A and B select A and clear B. Any flag already on the
            // objects is overwritten either way.
            for (StationSearchParamsInfo.AreaListInfo.CityAreaInfo info : this.cities) {
                //查看是否存在该区县的数据
                boolean isExist = false;
                for (String areaName : this.selectedCodes.keySet()) {
                    if (TextUtils.equals(areaName, info.getAreaName())) {
                        isExist = true;
                        break;
                    }
                }

                info.setSelected(isExist);
            }
        }
    }

    /**
     * 设置所有区域的选定状态
     *
     * @param isSelected 是否选中
     */
    private void selectAllCities(boolean isSelected) {
        // Changes only the model and refreshes the list. Setting selectState and the header icon
        // is left to the caller, as onClick does.
        for (StationSearchParamsInfo.AreaListInfo.CityAreaInfo info : cities) {
            info.setSelected(isSelected);
        }

        //选定状态改变后需要刷新列表
        adapter.notifyDataSetChanged();
    }

    private void updateSelectState() {
        //选中项目的统计
        int selectedCount = 0;
        int notSelectedCount = 0;
        for (StationSearchParamsInfo.AreaListInfo.CityAreaInfo info : cities) {
            if (info.isSelected()) {
                selectedCount++;
            } else {
                notSelectedCount++;
            }
        }

        //根据选择统计判断更新目前全部区县的选择状态
        if (selectedCount == cities.size()) {
            selectState = STATE_ALL;
        } else if (notSelectedCount == cities.size()) {
            selectState = STATE_NONE;
        } else {
            selectState = STATE_PARTIAL;
        }

        //根据当前的选定状态更新最上面的图标显示（全选、未选、部分选中）
        updateAllTextIcon();
    }

    /**
     * 根据当前的选定状态更新最上面的图标显示（全选、未选、部分选中）
     */
    private void updateAllTextIcon() {
        Drawable iconDrawable;

        // Cleared first so that only the all state leaves the header selected. The partial state
        // uses its own icon, separate from the none icon.
        allTextView.setSelected(false);
        if (TextUtils.equals(selectState, STATE_ALL)) {
            iconDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_factory_selected);
            allTextView.setSelected(true);
        } else if (TextUtils.equals(selectState, STATE_NONE)) {
            iconDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_factory_normal);
        } else {
            iconDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_jzdw_search_all_normal);
        }

        // The icon is placed to the left of the text, sized by the drawable's own bounds.
        allTextView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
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
        // From all, a header tap deselects everything. From partial or none it selects everything,
        // so the header itself never leads to partial.
        if (v.getId() == R.id.text_all) {
            //所有区县的全部选定，则不选
            if (TextUtils.equals(selectState, STATE_ALL)) {
                selectState = STATE_NONE;
                updateAllTextIcon();
                selectAllCities(false);
                return;
            }

            //所有区县的非全选，则更改为全选状态、半开状态切换为全选状态
            if (TextUtils.equals(selectState, STATE_PARTIAL)) {
                selectState = STATE_ALL;
            }
            //全部未选的切换为全部选定
            else if (TextUtils.equals(selectState, STATE_NONE)) {
                selectState = STATE_ALL;
            }

            updateAllTextIcon();
            selectAllCities(true);
        } else if (v.getId() == R.id.text_clear) {
            // Clear behaves like a header tap in the all state.
            selectState = STATE_NONE;
            updateAllTextIcon();
            selectAllCities(false);
        } else if (v.getId() == R.id.text_confirm) {
            //创建返回结果
            Map<String, String> result = new LinkedHashMap<>();

            //非全选状态则需要检索出区县名及相应的编码
            if (!TextUtils.equals(selectState, STATE_ALL)) {
                for (StationSearchParamsInfo.AreaListInfo.CityAreaInfo info : cities) {
                    if (!info.isSelected()) continue;

                    //添加到结果集中
                    result.put(info.getAreaName(), info.getAreaCode());
                }

                //未进行任何区县的选择
                if (result.isEmpty()) {
                    // The dialog is shown and the method returns before dismiss, so the popup
                    // stays open for another choice.
                    activity.showLongMessageDialog(getContext().getString(R.string.person_hint_select_area));
                    return;
                }
            }

            if (listener != null) {
                // This popup always passes an empty string as the second argument.
                listener.onConfirm(result,"");
            }
            dismiss();
        }
    }

    /**
     * onConfirm comes only from confirm, when all districts or at least one district is selected.
     * onDismiss comes on every close, after onConfirm when confirm closes the popup.
     */
    public interface SelectionListener {
        /**
         * 点击确定时的回调
         *
         * @param districtCodeMap 不同的区县名称，以及对应的code
         */
        void onConfirm(Map<String, String> districtCodeMap,String selectCode);

        /**
         * 弹框消失时的回调
         */
        void onDismiss();
    }
}
