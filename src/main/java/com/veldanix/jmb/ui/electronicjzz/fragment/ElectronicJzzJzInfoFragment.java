/*
 * Shows one person's vaccination entries as a list whose form depends on the tab index given to
 * newInstance. onActivityCreated reads the arguments and then sets up the column headers and the
 * adapter. onResume, and a tap on the loading view, call loadData, which asks the logic object for
 * the summary query when the index is 0 and for the dated list otherwise. The logic answers
 * through handler messages: a list reply fills the adapter and shows the header row only when rows
 * exist, and an error reply shows a tip.
 */
package com.veldanix.jmb.ui.electronicjzz.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.electronicjzz.ElectronicJzzLogic;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzJzInfo;
import com.veldanix.jmb.ui.electronicjzz.view.ElectronicJzzJzInfoAdapter;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.utils.StringUtils;

import java.util.List;

public class ElectronicJzzJzInfoFragment extends BasicFragment {

    /**
     * Argument keys written by newInstance and read back in onActivityCreated; both places must
     * use the same names.
     */
    private static final String KEY_TAB_INDEX = "tabIndex";
    private static final String KEY_PERSON_CODE = "personCode";

    public static final String TAG = "ElectronicJzzJzInfoFragment";

    private View divider;
    private LinearLayout titleLayout;

    private ElectronicJzzLogic logic;

    private String personCode;

    /**
     * Stays 0 when the fragment has no arguments, which selects the count header and the summary
     * query.
     */
    private int tabIndex = 0;

    private ElectronicJzzJzInfoAdapter adapter;

    /**
     * Stores both values as fragment arguments so they are available again if the fragment is
     * recreated by the system.
     */
    public static ElectronicJzzJzInfoFragment newInstance(int tabIndex, String personCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TAB_INDEX, tabIndex);
        bundle.putString(KEY_PERSON_CODE, personCode);
        ElectronicJzzJzInfoFragment fragment = new ElectronicJzzJzInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        logic = new ElectronicJzzLogic();
        // Replies from the logic come back through this fragment's handler and reach
        // handleStateMessage.
        logic.init(getHandler(), getLifecycle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_electronic_jzz_jz_info_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            tabIndex = data.getInt(KEY_TAB_INDEX);
            personCode = data.getString(KEY_PERSON_CODE);
        }

        // Runs after the arguments are read because the header text and the adapter both depend on
        // tabIndex and personCode.
        initViews();
    }

    private void initViews() {
        titleLayout = rootView.findViewById(R.id.ll_title_layout);
        divider = rootView.findViewById(R.id.view_divider);
        TextView jcTitleTv = rootView.findViewById(R.id.text_jc_title);
        TextView jzDateTv = rootView.findViewById(R.id.text_jz_date_title);

        if (tabIndex == 0) {
            jcTitleTv.setText(getString(R.string.electronic_jzz_jc_count));
            jzDateTv.setVisibility(View.GONE);
        } else {
            jcTitleTv.setText(getString(R.string.electronic_jzz_jc));
            jzDateTv.setVisibility(View.VISIBLE);
        }

        // The header row and divider start hidden and appear only after a reply with rows arrives.
        setTitleVisible(false);

        RecyclerViewSupportEmpty recyclerView = rootView.findViewById(R.id.recycler_jz_info);
        LinearLayout emptyLayout = rootView.findViewById(R.id.ll_empty_layout);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        // The empty layout is handed to the recycler view as its view for the no-rows case.
        recyclerView.setEmptyView(emptyLayout);
        adapter = new ElectronicJzzJzInfoAdapter(activity, tabIndex, personCode);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to this screen always refreshes the list.
        loadData();
    }

    private void loadData() {
        if (tabIndex == 0) {
            logic.queryJzzInfo(personCode);
        } else {
            logic.queryJzzList(personCode);
        }
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        if (v.getId() == R.id.loading_view) {
            loadData();
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);

        switch (msg.what) {
            case 2612:
            case 2614:
                // List replies from both queries are handled the same way: the adapter's items are
                // replaced as a whole and every row is redrawn.
                List<ElectronicJzzJzInfo> list = (List<ElectronicJzzJzInfo>) msg.obj;
                // The header shows only when StringUtils.isEmpty reports the list as not empty.
                setTitleVisible(!StringUtils.isEmpty(list));
                hideLoading();
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
                break;
            case 2613:
            case 2615:
                // Error replies leave the current rows and header as they are and only show the
                // message.
                String errMsg = getErrorMessage(msg.obj);
                showErrorTip(errMsg);
                break;
            default: break;
        }
    }

    private void setTitleVisible(boolean visible) {
        if (visible) {
            titleLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }
}
