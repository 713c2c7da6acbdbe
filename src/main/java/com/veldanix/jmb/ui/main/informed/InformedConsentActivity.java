/*
 * Shows two tabs of vaccine consent information, each a TypeVaccineFragment page in a ViewPager,
 * with title texts and indicator bars that follow the selected page. On every onResume it asks
 * InformLogic for data, using the logged-in user's name and the selected binder's station code.
 * The reply arrives in dispatchMessage as a list of BactInfo whose positions match the tab
 * indices, and the entry for the current tab is pushed into that tab's fragment. Tab changes by
 * tap or swipe go through updateTabs, which restyles the headers and refills the shown fragment
 * from the last loaded list.
 */
package com.veldanix.jmb.ui.main.informed;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.inform.logic.InformLogic;
import com.veldanix.jmb.logic.inform.model.BactInfo;
import com.veldanix.jmb.ui.main.informed.view.InformFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 知情告知书
 */
public class InformedConsentActivity extends BasicActivity implements ViewPager.OnPageChangeListener {

    private TextView typeOneTitle;
    private TextView typeTwoTitle;
    private View leftIndicator;
    private View rightIndicator;
    private ViewPager viewPager;
    /**
     * These tab indices double as positions into fragments and bactInfos.
     */
    private final int typeOneIndex = 0;
    private final int typeTwoIndex = 1;
    /**
     * Shared by taps, swipes and the reply handler; it decides which BactInfo entry feeds which
     * fragment.
     */
    private int currentIndex = 0;
    private InformFragmentAdapter adapter;
    public InformLogic logic;
    private TypeVaccineFragment vaccineFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private List<BactInfo> bactInfos = new ArrayList<>();
    /**
     * Each value goes to one fragment under the bacttype key, and the order of the values fixes
     * the page order.
     */
    private ArrayList<Integer> bactTypes = new ArrayList<>();
    /**
     * Both stay empty when no user is logged in, and they are still sent with the request in that
     * case.
     */
    private String projectName = "";
    private String stationCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.informed_consent_layout);
        initViews();
        setupViewPager();
        setListeners();
    }


    @Override
    protected void initView() {
        logic = new InformLogic();
        logic.attach(getHandler(), getLifecycle());
    }

    private void initViews() {
        typeOneTitle = (TextView) findViewById(R.id.title_typeI);
        typeTwoTitle = (TextView) findViewById(R.id.title_typeII);
        leftIndicator = (View) findViewById(R.id.left_view);
        rightIndicator = (View) findViewById(R.id.right_view);
        viewPager = (ViewPager) findViewById(R.id.informed_view_pager);
    }

    private void setupViewPager() {
        setTitleBar(true, "知情告知书", false);
        bactTypes.add(0);
        bactTypes.add(1);
        for (int i = 0; i < bactTypes.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("bacttype", bactTypes.get(i));
            // Each type gets a new fragment; the vaccineFragment field ends up holding only the
            // last one, while fragments keeps both in page order.
            vaccineFragment = new TypeVaccineFragment();
            vaccineFragment.setArguments(bundle);
            fragments.add(vaccineFragment);
        }
        adapter = new InformFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeping every page alive means both fragments stay created, so setBacts can reach either
        // of them, not only the visible one.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(currentIndex, true);

    }

    private void setListeners() {
        // The activity handles these clicks itself, and onClick then moves the pager to the chosen
        // tab.
        typeOneTitle.setOnClickListener(this);
        typeTwoTitle.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void loadData() {
        if (AppDroid.getInstance().isLoggedIn()) {
            projectName = AppDroid.getInstance().getUserInfo().getName();
            if (AppDroid.getInstance().loadSelectedBinder() != null) {
                stationCode = AppDroid.getInstance().loadSelectedBinder().getStationCode();
            }
        }
        // loadData relies on logic having been created in initView, which must have run before
        // this point.
        logic.getNBactInfo(projectName, stationCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity comes back to the front, so the tabs show fresh data
        // after returning from the detail screen.
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                loadData();
                break;
            case R.id.title_typeI:
                currentIndex = typeOneIndex;
                updateTabs();
                break;
            case R.id.title_typeII:
                currentIndex = typeTwoIndex;
                updateTabs();
                break;
        }
        // Runs for every click, including the loading-view retry; when the position actually
        // changes, onPageSelected then calls updateTabs again.
        viewPager.setCurrentItem(currentIndex, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        updateTabs();
    }

    private void updateTabs() {
        switch (currentIndex) {
            // The selected header turns black and gets the gradient bar; the other header turns
            // grey and loses its bar.
            case typeOneIndex:
                typeOneTitle.setTextColor(Color.parseColor("#000000"));
                typeTwoTitle.setTextColor(Color.parseColor("#858585"));
                leftIndicator.setBackground(getResources().getDrawable(R.drawable.ract_gradual_change));
                rightIndicator.setBackground(null);
                break;
            case typeTwoIndex:
                typeOneTitle.setTextColor(Color.parseColor("#858585"));
                typeTwoTitle.setTextColor(Color.parseColor("#000000"));
                rightIndicator.setBackground(getResources().getDrawable(R.drawable.ract_gradual_change));
                leftIndicator.setBackground(null);
                break;
        }

        // data may not be loaded yet or may have fewer entries than tabs
        if (bactInfos != null && bactInfos.size() > currentIndex) {
            ((TypeVaccineFragment) fragments.get(currentIndex)).setBacts(bactInfos.get(currentIndex).getBact_list());
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // A reply replaces bactInfos as a whole. Only the current tab's fragment is filled here;
        // the other tab is filled later by updateTabs when it is selected.
        switch (msg.what) {
            case 2262:
                LogicResult resp = (LogicResult) msg.obj;
                bactInfos = (List<BactInfo>) resp.getData();
                // Success needs an entry at the current index with a non-empty bact list. For
                // example, a reply with one entry while the second tab is current shows the
                // no-data tip, yet that entry is kept and fills the first tab when it is selected.
                if (bactInfos != null && bactInfos.size() > currentIndex && bactInfos.get(currentIndex).getBact_list() != null && bactInfos.get(currentIndex).getBact_list().size() > 0) {
                    closeLoadingView();
                    ((TypeVaccineFragment) fragments.get(currentIndex)).setBacts(bactInfos.get(currentIndex).getBact_list());
                } else {
                    showErrorTip("暂无数据");
                }
                break;
            case 2263:
                // Shows the text carried in msg.obj, or a generic failure message when msg.obj is
                // null.
                showErrorTip(msg.obj != null ? msg.obj.toString() : "获取数据失败");
                break;
        }
    }
}
