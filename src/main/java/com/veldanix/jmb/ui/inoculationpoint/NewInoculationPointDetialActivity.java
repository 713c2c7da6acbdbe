/*
 * Hosts NewInoculationDetailFragment as a variant of the station detail screen, passing messages
 * 2044 (detail loaded) and 2045 (failure) from InoculationPointLogic to the selected tab. Only the
 * station code is read from the intent. Resuming only hides the fragment's loading view and starts
 * no request here. Tab 1 ignores both messages.
 */
package com.veldanix.jmb.ui.inoculationpoint;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.ui.inoculationpoint.fragment.NewInoculationDetailFragment;

public class NewInoculationPointDetialActivity extends BasicActivity{
    private final String TAG = NewInoculationPointDetialActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    public InoculationPointLogic logic;
    /**
     * Stored under the same "InoculationDetailFragment" tag as the other detail screen;
     * addFragment reuses a restored fragment only when it is of this class.
     */
    private NewInoculationDetailFragment detailFragment = new NewInoculationDetailFragment();
    public String stationCode;

    @Override
    protected void initLogic() {
        logic = new InoculationPointLogic();
        logic.attach(getHandler(),getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inoculation_point_detail_layout);
        fragmentManager = getSupportFragmentManager();
        initViews();//初始化组件
        readIntentExtras();
        initData();//初始化数据
        addFragment();
    }
    private  void initViews(){

    }

    private void readIntentExtras(){
        initTitle(true,"门诊详情",false);
        // Only "station_code" is read; without it stationCode stays null.
        stationCode = getIntent().getStringExtra("station_code");
    }

    private void initData(){

    }

    @Override
    protected void onResume() {
        super.onResume();
        detailFragment.hideLoadingView();
    }

    protected void addFragment(){
        if (fragmentManager.findFragmentByTag("InoculationDetailFragment") instanceof NewInoculationDetailFragment) {
            detailFragment = (NewInoculationDetailFragment) fragmentManager.findFragmentByTag("InoculationDetailFragment");
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fg_root, detailFragment,"InoculationDetailFragment");
        ft.commit();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 2044:{
                InoculationPointDetailInfo detailInfo  = (InoculationPointDetailInfo) msg.obj;
                // A detail reaches the info tab (0) or the program tab (2) when that tab's
                // fragment exists; while tab 1 is selected the result is dropped.
                if (detailFragment.currentTab == 0){
                    if (detailFragment.infoFragment != null){
                        detailFragment.infoFragment.showDetail(detailInfo);
                    }
                }else if (detailFragment.currentTab == 1){

                }else if (detailFragment.currentTab == 2){
                    if (detailFragment.programFragment != null){
                        detailFragment.programFragment.setDetailInfo(detailInfo);
                    }
                }
                break;
            }
            case 2045:{
                // Failures likewise reach only tabs 0 and 2, and msg.obj is not read.
                if (detailFragment.currentTab == 0){
                    if (detailFragment.infoFragment != null){
                        detailFragment.infoFragment.showLoadError();
                    }
                }else if (detailFragment.currentTab == 1){

                }else if (detailFragment.currentTab == 2){
                    if (detailFragment.programFragment != null){
                        detailFragment.programFragment.onLoadFailed();
                    }
                }
                break;
            }
        }
    }
}
