/*
 * Lets the user pick a city, either from a list that CityLogic loads or from the device location.
 * With no cityId extra it loads the top-level list and shows the locate header; with a cityId
 * extra it hides the header and loads that city's children. CityLogic results come back through
 * the activity's handler to dispatchMessage, which fills the adapter or, for a locate result,
 * enters the first city returned. Entering a city whose is_last is "1" rewrites shared state (the
 * stored city code, the AppDroid flags, AppConfig.BASE_URL) before opening the main page. Location
 * is requested only once AppDroid.isInitialized is true and permission is granted.
 */
package com.veldanix.jmb.ui.splash;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;

import com.google.gson.Gson;
import com.kproduce.roundcorners.RoundLinearLayout;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.city.logic.AdConfigManager;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationListener;
import com.veldanix.jmb.logic.message.db.AdLogic;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.splash.city.CityListAdapter;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.ClickUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.List;

/**
 * Select city page
 */
public class SelectCityActivity extends BasicActivity implements AdapterView.OnItemClickListener, PermissionHelper.PermissionCallback,
        LocationListener {

    private ListView cityListView;
    private TextView cityNameText;
    private LinearLayout locateLayout;
    private CityListAdapter cityAdapter;
    private PermissionHelper permissionHelper;
    private CityLogic cityLogic;
    private RoundLinearLayout topLayout;
    private LinearLayout relocateLayout;
    private ImageView iconImage;
    private CommonDialog privacyDialog;
    private CommonDialog unopenDialog;
    private LocationInfo locationInfo;
    /**
     * Filled only by a "locate" result; only its first element is used.
     */
    private List<CityInfo> locatedCityList;
    /**
     * Backs the list rows; onItemClick indexes it by the clicked position, so it must hold the
     * same items in the same order as the adapter.
     */
    private List<CityInfo> cityList;
    /**
     * Empty or null selects top-level mode. onItemClick overwrites it with the tapped city's id,
     * which the loading-view retry in onClick then reuses.
     */
    private String cityId = "";
    /**
     * When non-empty, entering a city also clears the ad info through AdLogic.setAdInfo(null,
     * null).
     */
    private String whereFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_city_layout);
        initViews();
        // initData calls cityLogic.loadSupervisor, and cityLogic is created only in initView, so
        // initView must already have run by this point.
        initData();
        initListeners();
    }

    private void initViews() {
        cityListView = findViewById(R.id.lv_city);
        cityNameText = findViewById(R.id.tv_city_name);
        locateLayout = findViewById(R.id.lly_select_locate);
        topLayout = findViewById(R.id.rlly_top);
        relocateLayout = findViewById(R.id.lly_relocate);
        iconImage = findViewById(R.id.iv_icon);
    }

    private void initData() {
        setTitleBar(true, getString(R.string.select_city), false);

        if (getIntent() != null) {
            whereFrom = getIntent().getStringExtra("where_from");
        }

        // A null or empty cityId means this is the first level, so the header with the locate
        // entry is shown. A non-empty id means a parent city was picked, so only its children are
        // listed.
        cityId = getIntent().getStringExtra("cityId");
        if (TextUtils.isEmpty(cityId)) {
            topLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_label).setVisibility(View.VISIBLE);
            // This only checks permissions and never prompts. checkPrivacyAndLocate(false) then
            // does nothing while isInitialized is false, which leaves the label at its default
            // text.
            if (hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                checkPrivacyAndLocate(false);
            } else {
                cityNameText.setText("定位失败");
            }
        } else {
            topLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_label).setVisibility(View.GONE);
        }

        // cityList is still null at this point. The adapter below starts empty and gets the list
        // through setCities once dispatchMessage receives it.
        cityLogic.loadSupervisor(cityId);

        cityAdapter = new CityListAdapter(this, cityList);
        cityListView.setAdapter(cityAdapter);
    }

    /**
     * Binds CityLogic to this activity's handler so that its results reach dispatchMessage.
     */
    @Override
    protected void initView() {
        cityLogic = new CityLogic();
        cityLogic.setHandler(getHandler());
    }

    private void initListeners() {
        cityListView.setOnItemClickListener(this);
        // The activity itself handles this click in onClick, under the lly_select_locate case.
        locateLayout.setOnClickListener(this);
        // Taps closer together than 700 ms are ignored. A locationStatus of 0 means a locate is
        // already running, so the tap only shows a toast.
        ClickUtils.Companion.setOnThrottleClickListener(relocateLayout, 700, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppDroid.getInstance().locationStatus == 0) {
                    showToast("正在定位中,请稍候");
                    return;
                }
                checkPrivacyAndLocate(true);
            }
        });
    }

    /**
     * While isInitialized is false (set by SplashActivity when the agreement is declined), the
     * privacy dialog appears only for explicit relocate taps. Otherwise a new PermissionHelper
     * asks for location, reports to onGranted or onDenied, and is kept for the retry in onRestart.
     */
    private void checkPrivacyAndLocate(boolean showPrivacyIfUninitialized) {
        if (!AppDroid.getInstance().isInitialized) {
            if (showPrivacyIfUninitialized) {
                showPrivacyDialog();
            }
        } else {
            permissionHelper = new PermissionHelper(this);
            permissionHelper.request(PermissionHelper.REQUEST_CODE_LOCATION, this, false);
        }
    }

    public void showPrivacyDialog() {
        // The field guard allows only one dialog at a time; onPrivacyDismissed clears it so the
        // dialog can be shown again.
        if (privacyDialog != null) return;
        privacyDialog = new CommonDialog(this, R.style.adult_dialog);
        privacyDialog.setContentLayout(R.layout.dialog_select_city_desc_layout);
        TextView contentView = privacyDialog.findViewById(R.id.tv_content);
        TextView okView = privacyDialog.findViewById(R.id.tv_ok);
        contentView.setText("请先同意用户协议及隐私政策！");
        // The only button returns to SplashActivity and finishes this page. There,
        // checkAgreementState shows the agreement again as long as isFirstPrivacy was never
        // marked.
        okView.setOnClickListener(v -> onPrivacyDeclined(v));
        privacyDialog.setOnDismissListener(dialog -> onPrivacyDismissed(dialog));
        privacyDialog.show();
    }

    private void onPrivacyDeclined(View v) {
        privacyDialog.dismiss();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void onPrivacyDismissed(DialogInterface dialog) {
        privacyDialog = null;
    }

    /**
     * The stored user is cleared before any branch runs, even when the city turns out to be
     * unopened. An is_last value other than "1" or "0" only updates cityId.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (cityList == null || cityList.size() == 0) {
            return;
        }
        CityInfo cityInfo = cityList.get(position);
        cityId = cityInfo.getId();
        UserLogic userLogic = new UserLogic();
        userLogic.clearUser();

        if ("1".equals(cityInfo.getIs_last())) {
            // A city with no accessIp cannot be entered. It shows the nulladd_reson text in a
            // dialog, or a generic toast when that text is empty.
            if (TextUtils.isEmpty(cityInfo.getAccessIp())) {
                if (TextUtils.isEmpty(cityInfo.getNulladd_reson())) {
                    showToast("该地区暂未开通服务");
                    return;
                }
                showUnopenDialog(cityInfo);
                return;
            }
            cityLogic.loadCityConfig(cityInfo.getCityCode());
            // The city counts as changed only when a previous code exists and differs. For
            // example, stored "A" and picked "B" set the three flags and clear the dataTypes
            // caches, while an empty stored code (first ever pick) or a re-pick of "A" clears the
            // flags.
            if (!TextUtils.isEmpty(SharedPrefsDbUtil.getInstance().getSelectedCityCode()) &&
                    !TextUtils.equals(cityInfo.getCityCode(), SharedPrefsDbUtil.getInstance().getSelectedCityCode())) {
                AppDroid.getInstance().cityChanged = true;
                AppDroid.getInstance().citySwitched = true;
                AppDroid.getInstance().kdCityChanged = true;
                AppDroid.getInstance().dataTypesFirst = null;
                AppDroid.getInstance().dataTypesSecond = null;
                AppDroid.getInstance().dataTypesThird = null;
            } else {
                AppDroid.getInstance().cityChanged = false;
                AppDroid.getInstance().citySwitched = false;
                AppDroid.getInstance().kdCityChanged = false;
            }

            // The new code is saved only after the comparison above, because that comparison needs
            // the old value.
            SharedPrefsDbUtil.getInstance().setSelectedCityCode(cityInfo.getCityCode());
            SharedPrefsDbUtil.getInstance().setMgInfo(cityInfo.getIs_show_mginfo());
            AppDroid.getInstance().loadUserInfo();
            CityManager.getInstance().saveCity(cityInfo);
            // BASE_URL is replaced before refreshUrls runs, so the refresh picks up this city's
            // accessIp.
            AppConfig.BASE_URL = cityInfo.getAccessIp();
            AppConfig.refreshUrls();
            AdConfigManager.getInstance().loadAdConfig(cityInfo.getCityCode());
            if (!TextUtils.isEmpty(whereFrom)) {
                AdLogic.getInstance().setAdInfo(null, null);
            }
            Intent intent = new Intent(this, MainPageUIActivity.class);
            // If MainPageUIActivity is already in the task, CLEAR_TOP removes the activities above
            // it, including any stacked SelectCityActivity instances.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if ("0".equals(cityInfo.getIs_last())) {
            // Opens a new instance of this activity for the tapped city's children. Because cityId
            // is non-empty there, the header is hidden and no locate is attempted.
            Intent intent = new Intent(this, SelectCityActivity.class);
            intent.putExtra("cityId", cityId);
            startActivity(intent);
        }
    }

    /**
     * Runs the same entry sequence as the is_last "1" branch of onItemClick, for a city found by
     * location. Unlike that branch, it leaves cityId and the three dataTypes caches untouched.
     */
    private void enterCity(CityInfo cityInfo) {
        UserLogic userLogic = new UserLogic();
        userLogic.clearUser();
        if (TextUtils.isEmpty(cityInfo.getAccessIp())) {
            if (TextUtils.isEmpty(cityInfo.getNulladd_reson())) {
                showToast("该地区暂未开通服务");
                return;
            }
            showUnopenDialog(cityInfo);
            return;
        }
        cityLogic.loadCityConfig(cityInfo.getCityCode());
        if (!TextUtils.isEmpty(SharedPrefsDbUtil.getInstance().getSelectedCityCode()) &&
                !TextUtils.equals(cityInfo.getCityCode(), SharedPrefsDbUtil.getInstance().getSelectedCityCode())) {
            AppDroid.getInstance().cityChanged = true;
            AppDroid.getInstance().citySwitched = true;
            AppDroid.getInstance().kdCityChanged = true;
        } else {
            AppDroid.getInstance().cityChanged = false;
            AppDroid.getInstance().citySwitched = false;
            AppDroid.getInstance().kdCityChanged = false;
        }

        SharedPrefsDbUtil.getInstance().setSelectedCityCode(cityInfo.getCityCode());
        SharedPrefsDbUtil.getInstance().setMgInfo(cityInfo.getIs_show_mginfo());
        AppDroid.getInstance().loadUserInfo();
        CityManager.getInstance().saveCity(cityInfo);
        AppConfig.BASE_URL = cityInfo.getAccessIp();
        AppConfig.refreshUrls();
        AdConfigManager.getInstance().loadAdConfig(cityInfo.getCityCode());
        if (!TextUtils.isEmpty(whereFrom)) {
            AdLogic.getInstance().setAdInfo(null, null);
        }
        Intent intent = new Intent(this, MainPageUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // Uses the message text, or a default when obj is null. If the loading dialog is up,
            // which happens after a locate request, the error is shown as a toast; otherwise it
            // goes to the page's error tip.
            case 2099:
                String error = msg.obj != null ? msg.obj.toString() : "获取数据失败";
                if (isLoadingShowing()) {
                    dismissLoading();
                    showToast(error);
                } else {
                    showErrorTip(error);
                }
                break;
            case 2098:
                LogicResult data = (LogicResult) msg.obj;
                // The "locate" action separates a requestLocate reply from a loadSupervisor list.
                if (data.getAction() != null && "locate".equals(data.getAction())) {
                    dismissLoading();
                    // For example, a located list [X, Y] enters X only, and an empty or null list
                    // shows the service-unavailable toast.
                    locatedCityList = (List<CityInfo>) data.getData();
                    if (locatedCityList != null && locatedCityList.size() > 0) {
                        enterCity(locatedCityList.get(0));
                    } else {
                        showToast("该地区暂未开通服务");
                    }
                } else {
                    cityList = (List<CityInfo>) data.getData();
                    // On an empty list the loading view stays up, so tapping it triggers the retry
                    // in onClick.
                    if (cityList == null || cityList.size() <= 0) {
                        showErrorTip("暂无城市数据");
                    } else {
                        cityAdapter.setCities(cityList);
                        cityAdapter.notifyDataSetChanged();
                        // The loading view is closed only after a non-empty list has been shown.
                        closeLoadingView();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the loading or error view reloads the list for the current cityId.
            case R.id.loading_view:
                cityLogic.loadSupervisor(cityId);
                break;
            case R.id.lly_select_locate:
                if (AppDroid.getInstance().locationStatus == 0) {
                    showToast("正在定位中,请稍候");
                    return;
                }
                // locationInfo is set only in showLocation. It is sent to the server as Gson JSON,
                // and the reply comes back as the "locate" action.
                if (locationInfo != null) {
                    showLoading("正在获取数据");
                    cityLogic.requestLocate(new Gson().toJson(locationInfo));
                } else {
                    showToast("获取定位信息失败，请重新定位");
                }
                break;
        }
    }

    private void showUnopenDialog(CityInfo cityInfo) {
        // Only one dialog at a time. Its button both dismisses it and clears the field, which
        // allows the next one.
        if (unopenDialog != null) return;
        unopenDialog = new CommonDialog(this, R.style.adult_dialog);
        unopenDialog.setContentLayout(R.layout.dialog_select_city_desc_layout);
        TextView contentView = unopenDialog.findViewById(R.id.tv_content);
        TextView okView = unopenDialog.findViewById(R.id.tv_ok);
        contentView.setText(cityInfo.getNulladd_reson());
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unopenDialog.dismiss();
                unopenDialog = null;
            }
        });
        unopenDialog.show();
    }

    @Override
    public void onGranted() {
        // Starts the actual location request now that permission is granted, with this activity as
        // the listener.
        notifyLocation(this);
    }

    @Override
    public void onDenied() {
        cityNameText.setText("定位失败");
    }

    @Override
    public void onLocation() {
        cityNameText.setText("定位中");
    }

    /**
     * Reads the location from the shared AppDroid.locationInfo rather than from a parameter.
     * Prefixing with "" turns a null city into the literal text "null" instead of throwing.
     */
    @Override
    public void showLocation() {
        locationInfo = AppDroid.getInstance().locationInfo;
        if (locationInfo == null) {
            cityNameText.setText("定位失败");
        } else {
            cityNameText.setText("" + locationInfo.getCity());
        }
    }

    /**
     * Resets the shared status to -1 before starting. The click guards treat 0 as a locate still
     * in progress.
     */
    public void notifyLocation(LocationListener callback) {
        AppDroid.getInstance().locationStatus = -1;
        requestLocation(callback);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retries location when the user comes back to this page, but only in top-level mode with
        // no location yet, no locate running, and a permission request already made. Even then it
        // retries only if both permissions are now held.
        if (locationInfo == null
                && TextUtils.isEmpty(cityId)
                && AppDroid.getInstance().locationStatus != 0
                && permissionHelper != null) {
            if (hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    && hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionHelper.request(PermissionHelper.REQUEST_CODE_LOCATION, this, false);
            }
        }
    }

    private void startRotate(View rotateView) {
        rotateView.clearAnimation();
        // Spins the view around its own centre, 800 ms per turn, repeating without end until
        // clearAnimation is called.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(-1);
        rotateView.startAnimation(rotateAnimation);
    }

    /**
     * The animation is cleared 300 ms after this call, not immediately.
     */
    private void stopRotate(final View rotateView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateView.clearAnimation();
            }
        }, 300);
    }

    /**
     * 检查权限
     */
    private static boolean hasPermission(Context context, String permission) {
        // On API 23 and above, when the manufacturer string matches, the AppOps check is used as
        // well. Everywhere else only the runtime permission is checked, and a RuntimeException
        // counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return hasPermissionCompat(context, permission);
        }
        try {
            return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (final RuntimeException e) {
            return false;
        }
    }

    /**
     * Permission check through AppOps, used on Xiaomi devices.
     */
    private static boolean hasPermissionCompat(Context context, String permission) {
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no AppOps operation counts as granted here, without any runtime check.
        if (op == null) {
            return true;
        }
        // Both the AppOps mode and the runtime permission must allow access. noteOp also records
        // this use of the operation.
        int result = AppOpsManagerCompat.noteOp(context, op, android.os.Process.myUid(), context.getPackageName());
        return result == AppOpsManagerCompat.MODE_ALLOWED && ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (relocateLayout != null) {
            relocateLayout.clearAnimation();
        }
    }
}
