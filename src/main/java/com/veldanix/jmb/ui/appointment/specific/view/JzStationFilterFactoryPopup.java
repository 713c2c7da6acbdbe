/*
 * Shows a bottom-anchored sheet of factory options with multiple selection, an all toggle, clear
 * and confirm. Selection lives in each option's selected flag, set in place on the list passed in,
 * so the caller's option objects change too. The constructor first applies the preselection from
 * the given map, then builds the views, so the adapter and the all toggle read settled flags. On
 * confirm, an empty map means every factory is chosen, which matches applyPreselection treating an
 * empty map as select-all.
 */
package com.veldanix.jmb.ui.appointment.specific.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.veldanix.jmb.logic.specific.model.CommonSelectOptionInfo;
import com.veldanix.jmb.utils.ClickUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class JzStationFilterFactoryPopup extends BasePopupWindow implements View.OnClickListener {

    private final BasicActivity activity;

    /**
     * Keyed by option name. Only its keys are read, and only to mark options as preselected.
     */
    private final Map<String, String> selectedFactories;
    private final List<CommonSelectOptionInfo> factoryOptions;
    private JzStationFilterFactoryAdapter adapter;

    private TextView text_all;
    private FilterCallback callback;

    /**
     * Context must be a BasicActivity, or the cast throws. applyPreselection has to run before
     * initViews, because updateAllState and the adapter read the flags it sets.
     */
    public JzStationFilterFactoryPopup(Context context, final Map<String, String> selectedFactories, final List<CommonSelectOptionInfo> factoryOptions) {
        super(context);
        setContentView(R.layout.pop_jz_station_filter_factory_layout);

        activity = (BasicActivity) context;
        this.selectedFactories = selectedFactories;
        this.factoryOptions = factoryOptions;

        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
        setBackPressEnable(true);
        setOutSideTouchable(false);

        // 设置预备选择
        applyPreselection();

        initViews();
    }

    public void setCallback(FilterCallback callback) { this.callback = callback; }


    private void initViews() {
        text_all = (TextView) findViewById(R.id.text_all);
        TextView text_clear = (TextView) findViewById(R.id.text_clear);
        TextView text_confirm = (TextView) findViewById(R.id.text_confirm);

        setViewClickListener(this, text_all, text_clear);
        // Only confirm is throttled, to one click per 500 ms. The all and clear texts respond to
        // every tap.
        ClickUtils.INSTANCE.setThrottledClickListener(text_confirm, 500L, this);

        initRecycler();

        updateAllState();
    }

    private void initRecycler() {
        // recycler 初始化
        RecyclerViewSupportEmpty recycler_factory = (RecyclerViewSupportEmpty) findViewById(R.id.recycler_factory);
        recycler_factory.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.item_decoration_line)));
        recycler_factory.addItemDecoration(decoration);
        // Caps the list at half of AppDroid displayHeight, so long lists scroll inside the sheet.
        recycler_factory.setMaxHeight(AppDroid.getInstance().displayHeight / 2);
        // recycler adapter 设置
        adapter = new JzStationFilterFactoryAdapter(getContext(), factoryOptions);
        // Toggles the tapped text view, copies its new state onto the option, then recomputes the
        // all toggle. No notify call is needed, because the view is already updated.
        adapter.setOnItemClickListener(new OnItemClickListener() {
             @Override
             public void onItemClick(View view, int position) {
                 CommonSelectOptionInfo selectOptionInfo = (CommonSelectOptionInfo) adapter.getItem(position);
                 TextView text_factory = (TextView) view;
                 text_factory.setSelected(!text_factory.isSelected());
                 selectOptionInfo.setSelected(text_factory.isSelected());
                 // 更新全选状态
                 updateAllState();
             }
         });
        recycler_factory.setAdapter(adapter);
    }

    private void applyPreselection() {
        // An empty map means no filter, so every option starts selected. Otherwise only options
        // named in the map start selected.
        if (selectedFactories.isEmpty()) { // 未预选择，全选
            for (CommonSelectOptionInfo option : factoryOptions)
                option.setSelected(true);
        }
        else { // 设置选中项
            for (CommonSelectOptionInfo option : factoryOptions)
                option.setSelected(selectedFactories.containsKey(option.getName()));
        }
    }

    /**
     * Sets every flag, then refreshes the whole list so the visible rows pick them up.
     */
    private void selectAll(boolean isAll) {
        for (CommonSelectOptionInfo option : factoryOptions)
            option.setSelected(isAll);
        adapter.notifyDataSetChanged();
    }

    /**
     * True only when every option is selected, so an empty option list counts as all selected.
     * Example: flags [true, false, true] stop at the second item and give false.
     */
    private void updateAllState() {
        boolean all = true;
        for (CommonSelectOptionInfo item : factoryOptions) {
            if (!item.isSelected()) {
                all = false;
                break;
            }
        }
        text_all.setSelected(all);
    }

    /**
     * Calls the callback without a null check, so setCallback must be called before the user can
     * press back.
     */
    @Override
    public boolean onBackPressed() {
        // 调用 dismiss 回调
        callback.onDismissed();
        return super.onBackPressed();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_TOP)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_TOP)
                .toDismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_all) {
            text_all.setSelected(!text_all.isSelected());
            selectAll(text_all.isSelected());
        }
        else if (v.getId() == R.id.text_clear) {
            text_all.setSelected(false);
            selectAll(false);
        }
        else if (v.getId() == R.id.text_confirm) {
            // 构建选择结果
            Map<String, String> selectedFactories = new HashMap<>();
            // When all is on, the map stays empty, which callers read as no factory filter.
            // Otherwise it holds name to number for each selected option.
            if (!text_all.isSelected()) {
                for (CommonSelectOptionInfo option : factoryOptions) {
                    if (!option.isSelected()) continue;
                    selectedFactories.put(option.getName(), option.getNo());
                }
                // With nothing selected, a message is shown, the popup stays open and no callback
                // runs.
                if (selectedFactories.isEmpty()) {
                    activity.showLongMessageDialog(getContext().getString(R.string.jz_station_popup_factory_null_tip));
                    return;
                }
            }
            // 调用 finish 回调
            if (callback != null) callback.onConfirm(selectedFactories, "");
            // Dismisses only after a valid confirm. onDismissed is called only from the back-press
            // path.
            dismiss();
        }
    }

    public interface FilterCallback {

        void onDismissed();

        /**
         * This popup always passes an empty string as factoryChineseName.
         */
        void onConfirm(Map<String, String> selectedFactories, String factoryChineseName);
    }
}
