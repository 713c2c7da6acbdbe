/*
 * Shows a vaccination station's detail screen by hosting one InoculationDetailFragment and routing
 * InoculationPointLogic results to whichever of its three tabs is selected. Message 2044 carries
 * an InoculationPointDetailInfo and 2045 an error. stationCode and currentStatus come from the
 * intent, and currentStatus may be replaced by the status in a loaded detail. A load is started
 * from onResume each time the screen comes back.
 */
package com.veldanix.jmb.ui.inoculationpoint;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.ui.inoculationpoint.fragment.InoculationDetailFragment;

/**
 * 疫苗接种门诊详情activity
 */

public class InoculationPointDetialActivity extends BasicActivity{
    private final String TAG = InoculationPointDetialActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    public InoculationPointLogic logic;
    /**
     * Created up front so onResume has an instance; when a fragment was restored under the same
     * tag, addFragment replaces this one with it.
     */
    private InoculationDetailFragment detailFragment = new InoculationDetailFragment();

    public String stationCode,currentStatus;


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
        stationCode = getIntent().getStringExtra("station_code");
        if (stationCode == null) {// 部分入口以 "stationCode" 传入
            stationCode = getIntent().getStringExtra("stationCode");
        }
        // currentStatus may stay null; handleMessage compares it with "3" through
        // TextUtils.equals, which accepts null.
        currentStatus = getIntent().getStringExtra("currentStatus");
    }

    private void initData(){

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the screen reloads the detail;
        // it relies on addFragment having already settled which fragment detailFragment points to.
        detailFragment.loadData();
    }

    protected void addFragment(){
        // Reusing the fragment found under the tag keeps a second copy from being added after
        // recreation; the instance created with the field is then dropped.
        if (fragmentManager.findFragmentByTag("InoculationDetailFragment") instanceof InoculationDetailFragment) {
            detailFragment = (InoculationDetailFragment) fragmentManager.findFragmentByTag("InoculationDetailFragment");
            return;
        }

        // commit() is applied asynchronously, after onCreate has returned.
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
                // When opened from home the loaded status always replaces currentStatus; otherwise
                // a caller-supplied "3" is kept and any other value, null included, is
                // overwritten, e.g. "3" stays "3" while "1" becomes the loaded status.
                if (getIntent().getBooleanExtra("is_from_home",false)){
                    currentStatus = detailInfo.getCurrentStatus();
                }else if (!TextUtils.equals("3", currentStatus)){
                    currentStatus = detailInfo.getCurrentStatus();
                }
                // initContent runs again on each successful load before the detail goes to the
                // visible tab; a tab whose fragment does not exist yet receives nothing.
                detailFragment.initContent();
                if (detailFragment.currentTab == 0){
                    if (detailFragment.firstTabFragment != null){
                        detailFragment.firstTabFragment.showDetail(detailInfo);
                    }
                }else if (detailFragment.currentTab == 1){
                    if (detailFragment.secondTabFragment != null){
                        detailFragment.secondTabFragment.showProcess(detailInfo);
                    }
                }else if (detailFragment.currentTab == 2){
                    if (detailFragment.thirdTabFragment != null){
                        detailFragment.thirdTabFragment.showKnowledge(detailInfo);
                    }
                }
                break;
            }
            case 2045:{
                String message;
                if (msg.obj != null){
                    message = msg.obj.toString();
                }else{
                    // A null payload falls back to a fixed message; the container fragment is told
                    // first, then the current tab shows its own error state.
                    message = "数据获取失败";
                }
                detailFragment.onDataError(message);
                if (detailFragment.currentTab == 0){
                    if (detailFragment.firstTabFragment != null){
                        detailFragment.firstTabFragment.showLoadError();
                    }
                }else if (detailFragment.currentTab == 1){
                    if (detailFragment.secondTabFragment != null){
                        detailFragment.secondTabFragment.showLoadError();
                    }
                }else if (detailFragment.currentTab == 2){
                    if (detailFragment.thirdTabFragment != null){
                        detailFragment.thirdTabFragment.showLoadError();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The shared location manager is stopped on every stop, not only when the activity
        // finishes.
        LocationManager2.getInstance().stop();
    }
}
