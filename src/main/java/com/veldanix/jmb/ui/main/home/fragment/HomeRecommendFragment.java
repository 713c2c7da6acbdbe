/*
 * Sets up a recycler list for home recommendations that shows an empty placeholder at first and
 * hides it after five seconds. newInstance stores the timeline type in the arguments, and onCreate
 * reads it back with a default of 0. initView finds the views before building the adapter.
 * requestData and item clicks do nothing in this code, and onResume reloads through the base class
 * when needRefresh is set.
 */
package com.veldanix.jmb.ui.main.home.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.recycleview.DefaultItemNoAnimator;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.home.view.HomeRecommendAdapter;

import java.util.ArrayList;

public class HomeRecommendFragment extends NetHandlerFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "HomeRecommendFragment";

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String TIMELINE_TYPE_ARG = "ARG_TIMELINE_TYPE";

    private MainPageUIActivity mainActivity;

    private RecyclerViewSupportEmpty recyclerView;
    private ListPageHelper recyclerHelper;
    private HomeRecommendAdapter adapter;

    private int timelineType = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param timelineType timeline type
     * @return A new instance of fragment HomeRecommendFragment.
     */
    public static HomeRecommendFragment newInstance(int timelineType) {
        Bundle args = new Bundle();
        args.putInt(TIMELINE_TYPE_ARG, timelineType);

        HomeRecommendFragment fragment = new HomeRecommendFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity is cast here, so any host other than MainPageUIActivity throws
        // ClassCastException.
        mainActivity = (MainPageUIActivity) this.hostActivity;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Fragments created without newInstance, or whose arguments lack the key, keep type 0.
            timelineType = bundle.getInt(TIMELINE_TYPE_ARG, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateRootView(inflater, container, R.layout.fragment_home_recommend_layout, this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        // findViews must come first because initRecyclerView hands recyclerView to ListPageHelper.
        findViews();

        initRecyclerView();

        initData();

        // Hides the empty placeholder 5 s after content is set up. The handler is bound to the
        // thread that calls initView, and the callback is never cancelled, so it can still run
        // after the view is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.hideEmpty();
            }
        }, 5000L);
    }

    @Override
    public void onResume() {
        super.onResume();

        // needRefresh and loadDataIfReady come from the base class; a pending refresh reloads with
        // true passed on each resume.
        if (needRefresh) {
            loadDataIfReady(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void findViews() {

        recyclerView = (RecyclerViewSupportEmpty) rootView.findViewById(R.id.recyclerView);

    }

    private void initRecyclerView() {

        recyclerHelper = new ListPageHelper(getActivity(), recyclerView);

        adapter = new HomeRecommendAdapter(hostActivity, new ArrayList<>(), new AdapterItemListener() {
            @Override
            public int getLayoutRes(int viewType) {

                // Only the empty view type has a layout here; any other type gets 0, and
                // getViewType below returns 0 for every item.
                if (viewType == HomeRecommendAdapter.TYPE_EMPTY) {
                    return R.layout.layout_common_empty;
                }

                return 0;
            }

            @Override
            public int getViewType(Object item, int position) {
                return 0;
            }
        });

        recyclerHelper.setAdapter(adapter, false);

        // The placeholder is shown right away and hidden later by the delayed task in initView.
        adapter.setShowEmpty(true);
        recyclerView.setItemAnimator(new DefaultItemNoAnimator());

    }

    private void initData() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void requestData() {

    }

}
