/*
 * Shows the evaluation station for one HealthEvaInfo: name, address, day, contact and phone,
 * hiding each optional row whose value is empty. bindEvalInfo stores the station name and
 * coordinates so that a tap on the navigation row can hand them to the base class's navigation
 * sheet. Because bindEvalInfo writes to the views, it works only after initContentView has looked
 * them up.
 */
package com.veldanix.jmb.ui.mine.valuation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;
import com.veldanix.jmb.ui.main.fragment.detailfragment.BaseStationInfoFragment;

public class ValuationUnitFragment extends BaseStationInfoFragment {
    private TextView nameView;
    private TextView addressView;
    private TextView dateView;
    private TextView contactsView;
    private TextView phoneView;

    private LinearLayout navigationLayout;
    private LinearLayout dateLayout;
    private LinearLayout contactsLayout;
    private LinearLayout phoneLayout;

    /**
     * Set only by bindEvalInfo; until then they are null when passed to the navigation sheet.
     */
    private String stationX, stationY, stationName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, container, R.layout.fragment_valuation_unit_detail_layout, this);
    }

    @Override
    public void initView() {
        // Both entry points lead to the same view lookup.
        initContentView();
    }

    @Override
    public void initContentView() {
        nameView = rootView.findViewById(R.id.tv_valuation_unit_name);
        addressView = rootView.findViewById(R.id.tv_valuation_unit_address);
        dateView = rootView.findViewById(R.id.tv_valuation_unit_date);
        contactsView = rootView.findViewById(R.id.tv_valuation_unit_contacts);
        phoneView = rootView.findViewById(R.id.tv_valuation_phone);

        navigationLayout = rootView.findViewById(R.id.ll_navigation);
        dateLayout = rootView.findViewById(R.id.ll_valuation_unit_date);
        contactsLayout = rootView.findViewById(R.id.ll_valuation_unit_contacts);
        phoneLayout = rootView.findViewById(R.id.ll_valuation_phone);

        // The navigation row is the only clickable part; this fragment is the listener, so the tap
        // arrives in onViewClick.
        navigationLayout.setOnClickListener(this);
    }

    @Override
    public void requestData() {
        initData();
    }

    public void initData() {

    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        if (v.getId() == R.id.ll_navigation) {
            // The last argument is passed as an empty string.
            showNavigationSheet(true, stationX, stationY, stationName, "");
        }
    }

    /**
     * Writes straight to the views, so initContentView must have run first; the tab host calls
     * this only when this fragment isAdded.
     */
    public void bindEvalInfo(HealthEvaInfo info) {
        stationName = info.getEvalStationName();
        stationX = info.getEvalStationX();
        stationY = info.getEvalStationY();

        nameView.setText(info.getEvalStationName());
        addressView.setText(info.getEvalStationAddr());
        dateView.setText(info.getEvalStationDay());
        contactsView.setText(info.getEvalStationLinkMan());
        phoneView.setText(info.getEvalStationPhone());

        // TextUtils.isEmpty treats null as empty, so the navigation row shows only when both
        // coordinates are present, while name and address rows stay visible even when blank.
        navigationLayout.setVisibility(TextUtils.isEmpty(stationX)
                || TextUtils.isEmpty(stationY) ? View.GONE : View.VISIBLE);
        dateLayout.setVisibility(TextUtils.isEmpty(info.getEvalStationDay()) ? View.GONE : View.VISIBLE);
        contactsLayout.setVisibility(TextUtils.isEmpty(info.getEvalStationLinkMan()) ? View.GONE : View.VISIBLE);
        phoneLayout.setVisibility(TextUtils.isEmpty(info.getEvalStationPhone()) ? View.GONE : View.VISIBLE);
    }
}
