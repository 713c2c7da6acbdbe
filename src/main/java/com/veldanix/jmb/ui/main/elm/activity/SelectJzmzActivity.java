/*
 * Lets the user pick a vaccination clinic by hosting a NewInoculationPointFragment whose area and
 * distance sub-fragments show the clinic lists. InoculationPointLogic replies arrive in
 * handleMessage and are routed to those sub-fragments. A non-empty location reply also turns the
 * title's right button into a map button, which opens InoculationPointMapActivity with the
 * distance fragment's point list. Location callbacks read AppDroid's shared locationInfo and tell
 * the distance fragment whether locating worked.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationListener;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointMapActivity;
import com.veldanix.jmb.ui.main.fragment.NewInoculationPointFragment;

import java.io.Serializable;
import java.util.List;

/**
 * 说明：选择接种门诊
 */
public class SelectJzmzActivity extends BasicActivity implements LocationListener {

    public static final String TAG = "SelectJzmzActivity";


    /**
     * After recreation, initData replaces this fresh instance with the restored one, so message
     * handlers address the fragment that is actually attached.
     */
    private NewInoculationPointFragment pointFragment = new NewInoculationPointFragment();

    private FragmentManager fragmentManager;
    public InoculationPointLogic inoculationLogic;
    public String vaccineCode;
    public String vaccineName;
    public String childCode;

    /**
     * Position 1 hides the map button and position 0 shows it; any other position leaves it as it
     * is.
     */
    public void setMapButtonVisible(int position) {
        if (position == 1) {
            titleRightButton.setVisibility(View.GONE);
        } else if (position == 0) {
            titleRightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_jzmz_layout);
        // Fetched before initData, which uses it to find or add the fragment.
        fragmentManager = getSupportFragmentManager();
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @JavascriptInterface
    public void initViews() {
    }

    public void initData() {
        initTitleBar(true, "选择接种门诊", false);
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        vaccineName = getIntent().getStringExtra("vaccine_name");
        childCode = getIntent().getStringExtra("child_code");

        // Looks the fragment up by the same tag used when adding it. After recreation the manager
        // has already re-attached it, and returning early here avoids attaching a second copy.
        NewInoculationPointFragment restored = (NewInoculationPointFragment) fragmentManager.findFragmentByTag("NewInoculationPointFragment");
        if (restored != null) {
            pointFragment = restored;
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added only when the fragment manager has not restored one under this tag.
        fragmentTransaction.add(R.id.fg_root, pointFragment, "NewInoculationPointFragment");
        // 提交
        fragmentTransaction.commit();
    }

    public void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_right_btn:
                Intent intent = new Intent(SelectJzmzActivity.this, InoculationPointMapActivity.class);
                // The point list is cast to Serializable to fit in the extra, so it must be a
                // Serializable List implementation; otherwise the cast throws ClassCastException.
                intent.putExtra("InoculationPointInfoList", (Serializable) pointFragment.distanceFragment.pointList);
                intent.putExtra("where_from", "SelectJzmzActivity");
                startActivity(intent);
                break;

            default:
                break;

        }

    }

    @Override
    protected void initLogic() {
        inoculationLogic = new InoculationPointLogic();
        inoculationLogic.register(getLogicHandler(), getLifecycle());
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2038://区域接种点列表(成功)
                // msg.obj is the list itself here and is passed unchecked to the area fragment.
                List infoList = (List) msg.obj;
                pointFragment.areaFragment.setPointList(infoList);
                break;
            case 2039://区域接种点列表(失败)
                pointFragment.areaFragment.onLoadFailed();
                break;
            case 2042://接种点位置(成功)，有数据时显示地图按钮
                // Unlike the area reply, this list is wrapped in a LogicResult.
                LogicResult logicResult = (LogicResult) msg.obj;
                List infoList1 = (List) logicResult.getData();
                // The map button is set up only when there are points: the title bar is
                // re-initialised with its right button enabled, then relabelled and given the map
                // icon. The distance fragment receives the result whether or not it is empty.
                if (infoList1 != null && infoList1.size() > 0) {
                    initTitleBar(true, "选择接种门诊", true);
                    titleRightButton.setText("地图");
                    titleRightButton.setTextSize(12);
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_map);
                    titleRightButton.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

                }
                pointFragment.distanceFragment.setPointResult(logicResult);
                break;
            case 2043://接种点位置(失败)
                pointFragment.distanceFragment.hideLoading();
                break;
            case 2172:
                // Only a non-null string is shown. 2172 and 2174 are handled the same way, and
                // 2173 and 2175 both just hide the distance fragment's loading state.
                if (msg.obj != null) {
                    String message = (String) msg.obj;
                    pointFragment.distanceFragment.showMessage(message);
                }
                break;
            case 2173:
                pointFragment.distanceFragment.hideLoading();
                break;
            case 2174:
                if (msg.obj != null) {
                    String message = (String) msg.obj;
                    pointFragment.distanceFragment.showMessage(message);
                }
                break;
            case 2175:
                pointFragment.distanceFragment.hideLoading();
                break;
            default:
                break;

        }

    }

    @Override
    public void onLocation() {
        Logger.debug(TAG, "onLocation() >>> 正在定位");
    }

    @Override
    public void showLocation() {
        Logger.debug(TAG, "onLocation() >>> 定位结束");
        // Reads the location that AppDroid holds globally; a null value is treated as a failed
        // fix.
        LocationInfo locationInfo = AppDroid.getInstance().locationInfo;
        if (locationInfo == null) {
            Logger.debug(TAG, "showLocation() >>> 定位失败");
            // Unlike handleMessage, these callbacks check distanceFragment for null before using
            // it.
            if (pointFragment.distanceFragment != null) {
                pointFragment.distanceFragment.onLocationFailed();
            }
        } else {
            Logger.debug(TAG, "showLocation() >>> " + locationInfo.toString());
            if (pointFragment.distanceFragment != null) {
                pointFragment.distanceFragment.onLocationSuccess();
            }
        }

    }

}
