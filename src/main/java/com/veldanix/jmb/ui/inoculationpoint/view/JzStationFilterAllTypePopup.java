/*
 * Bottom popup for multi-choice filtering across several categories of options. The constructor
 * first marks TypeInfo objects selected from a map of category name to comma-joined codes. It then
 * builds a list whose rows let the user toggle options directly on those same objects. Clear
 * resets every flag. Confirm rebuilds a category-to-codes map in the same format, counts the
 * chosen options, hands both to the SelectionListener and dismisses. Selection lives on the
 * TypeInfo objects passed in, so flags changed in the popup remain on them after it closes.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.inoculationpoint.model.SearchAllTypeInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.StationSearchParamsInfo.TypeInfo;
import com.veldanix.jmb.utils.ClickUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class JzStationFilterAllTypePopup extends BasePopupWindow implements View.OnClickListener {

    private final BasicActivity activity;
    /**
     * Category name to comma-separated selected codes, read only by restoreSelection. Null means
     * nothing is preselected.
     */
    private final Map<String, String> selectedCodes;
    /**
     * Categories whose TypeInfo flags serve both as the adapter's data and as the selection state
     * read on confirm.
     */
    private final List<SearchAllTypeInfo> allTypes;
    private JzStationFilterAllTypePopup.SelectionListener listener;
    private JzStationFilterAllTypeAdapter adapter;

    public JzStationFilterAllTypePopup(Context context,
                                       Map<String, String> selectedCodes,
                                       List<SearchAllTypeInfo> allTypes) {
        super(context);
        this.activity = (BasicActivity) context;
        this.selectedCodes = selectedCodes;
        this.allTypes = allTypes;

        setContentView(createContentView());
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
        setBackPressEnable(true);
        setPopupFadeEnable(false);

        // Must run before initViews so the adapter's first bind already sees the restored flags.
        // initViews must in turn run before clearSelection is usable, because initViews creates
        // the adapter.
        restoreSelection();
        initViews();
    }

    public void setListener(JzStationFilterAllTypePopup.SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(JzStationFilterAllTypePopup.SelectionListener listener) {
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
        // Confirm is wired through the single-click helper while clear uses a plain listener. Both
        // arrive in onClick.
        ClickUtils.Companion.setSingleClickListener(textConfirm, 500, this);

        initRecycler();
    }

    private void initRecycler() {
        RecyclerViewSupportEmpty typeRecycler = findViewById(R.id.recycler_sort);
        typeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        //设置底部弹窗高度，为当前屏幕高度的1/2
        typeRecycler.setMaxHeight(AppDroid.getInstance().displayHeight / 2);
        adapter = new JzStationFilterAllTypeAdapter(getContext(), allTypes);
        typeRecycler.setAdapter(adapter);
    }

    private void restoreSelection() {
        //无选定情况则直接返回
        if (this.selectedCodes == null) return;

        // Flags are only ever set to true here. Options not named in the map keep whatever flag
        // they already carry.
        for (SearchAllTypeInfo info : allTypes) {
            List<TypeInfo> typeList = info.getTypeList();

            //查看某个项目类别中已经被选中的项目类型
            String sCode = this.selectedCodes.get(info.getTypeName());
            // isEmpty covers both a category missing from the map (null) and an empty string, so
            // the category is skipped in either case.
            if (TextUtils.isEmpty(sCode)) {
                //该项目类别不存在已选中
                continue;
            }

            for (TypeInfo type : typeList) {
                // Matching compares whole comma-separated entries of the joined string, so a code
                // contained inside a longer selected code is not marked selected.
                if (("," + sCode + ",").contains("," + type.getCode() + ",")) {
                    // Example: selected "12,3" becomes ",12,3,", which contains ",3," but not
                    // ",2,", so only the option with code 3 is marked.
                    type.setSelected(true);
                }
            }
        }
    }

    private void clearSelection() {
        for (SearchAllTypeInfo info : allTypes){
            for (TypeInfo type : info.getTypeList()){
                type.setSelected(false);
            }
        }

        //清除后需要刷新列表
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBeforeDismiss() {
        // The library calls this before closing. The listener is told first, then the base class's
        // result decides whether the dismissal goes ahead.
        listener.onDismiss();
        return super.onBeforeDismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // The content slides in from its top edge, and the dismiss animation translates it back
        // toward the top.
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_TOP).toShow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_clear){
            clearSelection();
        }else if (v.getId() == R.id.text_confirm){
            //创建返回结果
            Map<String, String> result = new LinkedHashMap<>();
            // Counts selected options across all categories, not the number of categories placed
            // in the result.
            int totalCount = 0;

            for (SearchAllTypeInfo info : allTypes){
                String typeName = info.getTypeName();
                StringBuilder builder = new StringBuilder();

                for (TypeInfo type : info.getTypeList()){
                    if (type.isSelected()){
                        totalCount++;
                        builder.append(type.getCode()).append(",");
                    }
                }

                //处理结果，去掉最后一个逗号分隔符
                if (builder.length() > 0){
                    // Each selected code is followed by a comma, so the last comma is cut: codes a
                    // and b build "a,b," and store "a,b". A category with nothing selected gets no
                    // key. LinkedHashMap keeps the categories in allTypes order.
                    result.put(typeName, builder.substring(0, builder.length() - 1));
                }
            }

            if (listener != null){
                listener.onConfirm(result, totalCount);
            }
            // Dismissing here also triggers onBeforeDismiss(), so onDismiss runs after onConfirm.
            dismiss();
        }
    }

    /**
     * onConfirm fires only from the confirm button. onDismiss fires on each close through
     * onBeforeDismiss, after onConfirm when confirm closes the popup.
     */
    public interface SelectionListener {
        /**
         * 点击确定时的回调
         *
         * @param typeCodeMap 不同的类型名称，以及对应类型项的code，多个code之间使用“,”分隔
         * @param types       当前已选中的项目数
         */
        void onConfirm(Map<String, String> typeCodeMap, int types);

        /**
         * 弹框消失时的回调
         */
        void onDismiss();
    }
}
