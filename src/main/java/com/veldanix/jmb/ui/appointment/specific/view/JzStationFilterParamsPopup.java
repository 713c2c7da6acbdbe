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
import razerdp.util.animation.h;

public class JzStationFilterParamsPopup extends BasePopupWindow {
    private final List<CommonOptionInfo> options;
    private JzStationFilterParamsPopup.OptionSelectListener listener;
    private final int position;
    private final String selectedName;

    public JzStationFilterParamsPopup(Context context, int position, String selectedName, List<CommonOptionInfo> options) {
        super(context);
        this.position = position;
        this.selectedName = selectedName;
        this.options = options;

        o(Gravity.BOTTOM);
        o(true);
        p(48);
        k(true);
        m(false);

        initRecyclerView();
    }

    public void setListener(JzStationFilterParamsPopup.OptionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View a() {
        return e(R.layout.pop_jz_station_filter_params_layout);
    }

    private void initRecyclerView() {
        RecyclerViewSupportEmpty recyclerParams = f(R.id.recycler_params);
        recyclerParams.setLayoutManager(new LinearLayoutManager(u()));
        // Caps the list at half of AppDroid's stateFlag so long option lists scroll inside the
        // popup.
        recyclerParams.setMaxHeight(AppDroid.getInstance().stateFlag / 2);

        // The adapter keeps the list passed to the constructor, so the options should not change
        // while the popup is open.
        final JzStationFilterParamsAdapter adapter = new JzStationFilterParamsAdapter(u(), options, R.layout.item_station_filter_params_layout);
        adapter.setSelectedName(selectedName);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CommonOptionInfo item = (CommonOptionInfo) adapter.getItem(position);
                // Passes back the position given to the constructor, not the tapped row, so the
                // caller can tell which filter this popup belongs to. The listener must be set
                // before a tap or this throws.
                listener.onOptionSelected(JzStationFilterParamsPopup.this.position, item);
                // Closes the popup once an option has been chosen.
                N();
            }
        });
        recyclerParams.setAdapter(adapter);
    }

    public interface OptionSelectListener {
        void onOptionSelected(int position, CommonOptionInfo option);
        void onDismiss();
    }

    @Override
    public boolean b() {
        // Notifies the listener on every dismissal, including after a selection; setListener must
        // have been called first or this throws.
        listener.onDismiss();
        return super.b();
    }

    @Override
    public Animation c() {
        return razerdp.util.animation.c.a().a(h.w).a();
    }

    @Override
    public Animation d() {
        return razerdp.util.animation.c.a().a(h.A).a();
    }
}
