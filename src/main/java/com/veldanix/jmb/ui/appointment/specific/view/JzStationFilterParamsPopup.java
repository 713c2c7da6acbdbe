/*
 * Shows a list of filter options in a popup that slides in from the top, pre-marks the current
 * choice and reports the user's pick back to its owner. The constructor inflates the layout, sets
 * gravity and dismiss behaviour, then builds the list at once, so the options and selectedName
 * must be known when the popup is created. A row tap sends the filter type and the chosen option
 * to OptionSelectListener, then closes the popup. A back press calls onDismiss instead, so
 * setListener must be called before the popup can take any input.
 */
package com.veldanix.jmb.ui.appointment.specific.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.specific.model.CommonOptionInfo;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class JzStationFilterParamsPopup extends BasePopupWindow {
    private final List<CommonOptionInfo> options;
    private JzStationFilterParamsPopup.OptionSelectListener listener;
    /**
     * An opaque value kept only so it can be handed back unchanged with each selection.
     */
    private final int filterType;
    private final String selectedName;

    public JzStationFilterParamsPopup(Context context, int filterType, String selectedName, List<CommonOptionInfo> options) {
        super(context);
        setContentView(R.layout.pop_jz_station_filter_params_layout);
        this.filterType = filterType;
        this.selectedName = selectedName;
        this.options = options;

        setPopupGravity(Gravity.BOTTOM);
        // Lets an outside tap or the back button close the popup, while outside touches stay off.
        setOutSideDismiss(true);
        setAlignBackgroundGravity(Gravity.TOP);
        setBackPressEnable(true);
        setOutSideTouchable(false);

        initRecyclerView();
    }

    public void setListener(JzStationFilterParamsPopup.OptionSelectListener listener) {
        this.listener = listener;
    }


    private void initRecyclerView() {
        RecyclerViewSupportEmpty recyclerParams = findViewById(R.id.recycler_params);
        recyclerParams.setLayoutManager(new LinearLayoutManager(getContext()));
        // Caps the list at half of AppDroid's displayHeight so long option lists scroll inside the
        // popup.
        recyclerParams.setMaxHeight(AppDroid.getInstance().displayHeight / 2);

        // The adapter receives the same options list given to the constructor, and the row layout
        // is fixed here.
        final JzStationFilterParamsAdapter adapter = new JzStationFilterParamsAdapter(getContext(), options, R.layout.item_station_filter_params_layout);
        // Passes in the choice made before the popup opened so that row shows as selected when the
        // list first binds.
        adapter.setSelectedName(selectedName);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CommonOptionInfo item = (CommonOptionInfo) adapter.getItem(position);
                // Passes back the filter type given to the constructor, not the tapped row, so the
                // caller can tell which filter this popup belongs to. The listener must be set
                // before a tap or this throws.
                listener.onOptionSelected(JzStationFilterParamsPopup.this.filterType, item);
                // Closing after a pick does not call onDismiss, because only onBackPressed does.
                dismiss();
            }
        });
        recyclerParams.setAdapter(adapter);
    }

    /**
     * Reports either a selection with its filter type or a back-press dismissal, which gives the
     * owner two separate signals.
     */
    public interface OptionSelectListener {
        void onOptionSelected(int filterType, CommonOptionInfo option);
        void onDismiss();
    }

    @Override
    public boolean onBackPressed() {
        // Runs before the base class handles the back press, and throws if no listener was set.
        listener.onDismiss();
        return super.onBackPressed();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Pairs with the dismiss animation below, so the popup slides down from the top and back
        // up when it closes.
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_TOP).toDismiss();
    }
}
