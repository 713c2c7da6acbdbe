/*
 * Holds the app-wide state of one process: the signed-in user, the current child and vaccinee,
 * location results, screen size, per-request caches and a list of live activities. onCreate sets
 * the singleton and restores the user saved for the selected city; later callers reach the state
 * through getInstance. The child and vaccinee are loaded lazily from the databases on first access
 * and dropped whenever the user changes, logs out or returns to login. startLocation writes its
 * result into the shared fields and then broadcasts ACTION_LOCATION, so receivers should read the
 * fields after the broadcast.
 */
package com.veldanix.jmb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mmkv.MMKV;
import com.veldanix.base_common.BaseApplication;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationResultListener;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：保存全局状态（当前用户、孩子、接种人、定位、屏幕尺寸、请求缓存等）
 */
public class AppDroid extends BaseApplication {

    private static final String TAG = "AppDroid";

    /** 定位结果广播 */
    public static final String ACTION_LOCATION = "com.veldanix.jmb.Location.ACTION";

    /** 亲属关系编码：一个用户只能有一个此关系的接种人 */
    private static final String RELATION_UNIQUE = "2001";

    /**
     * Set at the start of onCreate; before that getInstance returns null.
     */
    private static AppDroid instance;

    /** 验证码倒计时的剩余时间和记录时刻，键由 TimeButton 决定 */
    public static Map<String, Long> timestamps;

    /**
     * Created in onCreate; the location callbacks send their result broadcasts through it.
     */
    public LocalBroadcastManager broadcastManager;

    /**
     * Filled from the display metrics in onCreate, unlike displayWidth and displayHeight below.
     */
    public int screenWidth;
    public int screenHeight;
    /** 屏幕宽度（像素），为 0 时由页面补上 */
    public int displayWidth;
    /** 屏幕高度（像素），为 0 时由页面补上 */
    public int displayHeight;

    /** 键为 requestId + 20180502 */
    public final SparseBooleanArray flagCache = new SparseBooleanArray();
    /** 键为 requestId + 20180502，值为请求地址 */
    public final SparseArray<String> stringCache = new SparseArray<>();
    /** 键为 requestId */
    public final SparseArray<Response> responseCache = new SparseArray<>();
    /** 键为 requestId */
    public final SparseArray<AsyncQueryTask> queryTaskCache = new SparseArray<>();
    /** 键为 requestId */
    public final SparseArray<Map<String, Object>> mapCache = new SparseArray<>();

    /** 0 定位中，1 定位成功，2 定位失败，-1 需要重新定位 */
    public int locationStatus = -1;
    /** 最近一次定位结果 */
    public LocationInfo locationInfo;
    /** 最近一次定位的设备坐标 */
    public Location location;
    public double latitude;
    public double longitude;

    public List<BaseDataTypeBean> dataTypesFirst;
    public List<BaseDataTypeBean> dataTypesSecond;
    public List<BaseDataTypeBean> dataTypesThird;

    public String appointType;
    public String appointmentFlag;
    public String appointmentSource;
    public Object pendingAppointment;
    public String reservationCode;
    public String signChildCode;
    public String signReservationCode;
    public int selectPosition = -1;
    public boolean isWxLogin;
    public boolean proxyWarningDismissed;
    public boolean growthRecordsNeedRefresh;
    public boolean growthFileNeedsRefresh;
    public boolean heightWeightNeedsRefresh;
    public boolean hasPassword;
    public boolean growthFileNeedsReload;
    public boolean isQqLogin;
    public boolean cityChanged;
    public boolean citySwitched;
    public boolean kdCityChanged;
    public boolean isFirstRun = true;
    public boolean isInitialized;
    public boolean isLoggingOut;
    public boolean isLogout;
    public boolean isPhoneBound;
    public boolean isQqBound;
    public boolean isWxBound;
    public boolean userHasPhone;
    public boolean jrkdAutoRefresh = true;
    public boolean jrkdNeedRefresh;
    public boolean sdkInitialized;
    /** 推送角标数 */
    public int notificationCount;
    public int badgeCount;

    private UserInfo userInfo;
    private ChildrenDBInfo childInfo;
    private BinderDBInfo selectedBinder;
    /** 推送别名（推送 SDK 不可用时只记录） */
    private String pushAlias;

    private final List<Activity> activities = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public static AppDroid getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so getInstance is already non-null while the base class
        // initialises.
        instance = this;
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        MMKV.initialize(this);
        // 图片加载（反馈照片、宝宝头像）用的全局 ImageLoader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // 恢复所选城市下保存的用户
        loadUserInfo();
        // Logs the selected city and the restored user id, or null when no user was stored for
        // that city.
        Logger.i(TAG, "onCreate city=" + SharedPrefsDbUtil.getInstance().getSelectedCityCode()
                + " user=" + (userInfo == null ? null : userInfo.getUserId()));
    }

    /**
     * 同意隐私政策后初始化第三方 SDK（统计、推送、地图）。此处只记下已初始化。
     */
    public void initSdks() {
        sdkInitialized = true;
    }

    /**
     * Returns the empty string, never null, when the package lookup fails or the package has no
     * versionName.
     */
    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e);
        }
        return "";
    }

    /**
     * 清除某个请求的缓存，requestId 为 -1 时全部清除
     */
    public void clearCaches(int requestId) {
        // The sentinel -1 empties all five caches. Any other id removes only that request's
        // entries: for requestId 3 the flag and string entries live at key 20180505 and the other
        // three at key 3.
        if (requestId == -1) {
            flagCache.clear();
            stringCache.clear();
            responseCache.clear();
            queryTaskCache.clear();
            mapCache.clear();
            return;
        }
        flagCache.delete(requestId + 20180502);
        stringCache.remove(requestId + 20180502);
        responseCache.remove(requestId);
        queryTaskCache.remove(requestId);
        mapCache.remove(requestId);
    }

    /**
     * 读取所选城市下保存的用户，并清掉上一个用户的孩子和接种人
     */
    public void loadUserInfo() {
        // A failed lookup is only logged and leaves user null, so a database error behaves like
        // "no saved user" and signs the app out in memory.
        UserInfo user = null;
        try {
            user = UserDbHelper.getInstance().findByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        // The cached child and vaccinee are kept only when both the old and new users exist and
        // have the same id. A different user, a first load or a missing user clears them, so the
        // next getCurrentChild or loadSelectedBinder call queries again for the new user.
        if (user == null || userInfo == null || !TextUtils.equals(user.getUserId(), userInfo.getUserId())) {
            childInfo = null;
            selectedBinder = null;
        }
        userInfo = user;
    }

    /**
     * getUserInfo, getCurrentUser and getLoginUser all return the same field.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo getCurrentUser() {
        return userInfo;
    }

    public UserInfo getLoginUser() {
        return userInfo;
    }

    /**
     * 当前用户的id（Context 已有 getUserId()，故用此名）
     */
    public String getUserCode() {
        return userInfo == null ? null : userInfo.getUserId();
    }

    public boolean isLoggedIn() {
        return userInfo != null;
    }

    public boolean isLogin() {
        return userInfo != null;
    }

    /**
     * 登录新用户前清掉上一个登录的内存状态
     */
    public void popToLogin() {
        // Clears memory only: the user saved in the database, the push alias and the bound-account
        // flags are kept. Use logout to also delete the stored user.
        userInfo = null;
        childInfo = null;
        selectedBinder = null;
        dataTypesFirst = null;
        dataTypesSecond = null;
        dataTypesThird = null;
        clearCaches(-1);
    }

    /**
     * 退出登录：删除所选城市下保存的用户，清空当前用户、孩子和接种人
     */
    public void logout() {
        // The stored user is deleted only when a city is selected. Deletion errors are logged, and
        // the in-memory state is cleared anyway.
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        if (!TextUtils.isEmpty(cityCode)) {
            try {
                UserDbHelper.getInstance().deleteByCityCode(cityCode);
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        userInfo = null;
        childInfo = null;
        selectedBinder = null;
        pushAlias = null;
        hasPassword = false;
        isPhoneBound = false;
        isWxBound = false;
        isQqBound = false;
        clearCaches(-1);
    }

    /**
     * 流程结束后关闭流程中打开的页面（首页除外）。调用方先打开下一个页面，再调用此方法。
     */
    public void logoutAndClear() {
        // Iterates over a copy so that unregisterActivity can change the list while activities
        // finish. The home page is matched by its class name, so any other class survives only if
        // it is already finishing.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!"com.veldanix.jmb.ui.main.MainPageUIActivity".equals(activity.getClass().getName())
                    && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 以当前用户为推送别名（推送 SDK 在此不可用，只记录别名）
     */
    public void updateJPushAlias() {
        // Null when nobody is signed in; the value is only stored and logged.
        pushAlias = userInfo == null ? null : userInfo.getUserId();
        Logger.d(TAG, "push alias: " + pushAlias);
    }

    /**
     * 当前孩子；未设置时取上次选中的孩子，没有则取第一个
     */
    public ChildrenDBInfo getCurrentChild() {
        // Queries only when no child is cached and a user is signed in. For children [A, B] where
        // B has is_last_selected "1", B is chosen; with no flagged child, A is chosen. An empty or
        // failed query leaves the field null, so the next call queries again.
        if (childInfo == null && userInfo != null) {
            try {
                List<ChildrenDBInfo> children = ChildrenDBManager.getInstance().getChildren(userInfo, "1001");
                if (children != null && children.size() > 0) {
                    childInfo = children.get(0);
                    for (ChildrenDBInfo child : children) {
                        if ("1".equals(child.getIs_last_selected())) {
                            childInfo = child;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        return childInfo;
    }

    public ChildrenDBInfo getChildInfo() {
        return getCurrentChild();
    }


    /**
     * 当前选中的接种人；未设置时取上次选中的接种人，没有则取第一个
     */
    public BinderDBInfo loadSelectedBinder() {
        // Same selection rule as getCurrentChild, applied to the vaccinees queried with type
        // "1003". A value set through setSelectedBinder wins until the user changes or logs out.
        if (selectedBinder == null && userInfo != null) {
            try {
                List<BinderDBInfo> binders = BinderInfoDao.getInstance().queryBinders(userInfo, "1003");
                if (binders != null && binders.size() > 0) {
                    selectedBinder = binders.get(0);
                    for (BinderDBInfo binder : binders) {
                        if ("1".equals(binder.getIs_last_selected())) {
                            selectedBinder = binder;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        return selectedBinder;
    }

    /**
     * Overrides the lazy choice. Passing null makes the next loadSelectedBinder query the database
     * again.
     */
    public void setSelectedBinder(BinderDBInfo binder) {
        selectedBinder = binder;
    }

    public BinderDBInfo getCurrentBinder() {
        return loadSelectedBinder();
    }

    public BinderDBInfo getPersonInfo() {
        return loadSelectedBinder();
    }

    public String getPersonCode() {
        BinderDBInfo binder = loadSelectedBinder();
        return binder == null ? null : binder.getPersonCode();
    }

    public String getCurrentPersonCode() {
        return getPersonCode();
    }

    /**
     * 当前成人接种人的编码：选中的接种人是成人时取它，否则取第一个成人接种人
     */
    public String getCurrentAdultCode() {
        BinderDBInfo binder = loadSelectedBinder();
        // Checks the selected vaccinee first. Only if it is missing or not of an adult type is the
        // full vaccinee list searched, and the first adult in database order is returned.
        if (binder != null && isAdultType(binder.getPersonType())) {
            return binder.getPersonCode();
        }
        if (userInfo != null) {
            List<BinderDBInfo> binders = BinderInfoDao.getInstance().queryBinders(userInfo, "1003");
            for (BinderDBInfo item : binders) {
                if (isAdultType(item.getPersonType())) {
                    return item.getPersonCode();
                }
            }
        }
        return null;
    }

    /**
     * Person types "2001" and "2002" count as adult here; every other value, including null, does
     * not.
     */
    private static boolean isAdultType(String personType) {
        return "2001".equals(personType) || "2002".equals(personType);
    }

    /**
     * 选中的接种人与用户的关系是否为唯一关系（2001）
     */
    public boolean isSelfPerson() {
        BinderDBInfo binder = loadSelectedBinder();
        return binder != null && RELATION_UNIQUE.equals(binder.getRelationshipCode());
    }

    /**
     * 选择的关系已被其他接种人占用时弹窗提示并返回 true
     */
    public boolean showPopupForCode(Activity activity, String relationCode) {
        // Only the unique relation code is restricted, and only when hasSpouseBinder reports one
        // for the current user. Every other code returns false without a dialog.
        if (!RELATION_UNIQUE.equals(relationCode) || !BinderInfoDao.getInstance().hasSpouseBinder(userInfo)) {
            return false;
        }
        // Returns true even when the activity is null or finishing and no dialog can be shown, so
        // callers must still reject the choice.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage("您已添加过该关系的接种人，请重新选择与本人关系")
                    .setPositiveButton("知道了", null)
                    .show();
        }
        return true;
    }

    public boolean isRelationRestricted(Activity activity, String relationCode) {
        return showPopupForCode(activity, relationCode);
    }

    /**
     * 是否以本地化（嵌入）模式运行；本应用独立运行，始终为 false
     */
    public boolean isLocalMode() {
        return false;
    }

    /**
     * 本地化模式的配置，独立运行时为 null
     */
    public Object getLocalConfig() {
        return null;
    }

    /**
     * 开始定位，结果存入 locationInfo 并发出 {@link #ACTION_LOCATION} 广播
     */
    public void startLocation() {
        // The status stays 0 until a callback runs. Each of the three outcomes (result, error,
        // thrown exception) sets a final status and sends exactly one ACTION_LOCATION broadcast.
        locationStatus = 0;
        try {
            LocationManager2.getInstance().requestLocation(false, new LocationResultListener() {
                @Override
                public void onLocationResult(LocationInfo info) {
                    locationInfo = info;
                    locationStatus = 1;
                    // Builds a Location with the provider name "gps" from the LocationInfo
                    // coordinates, so code reading location gets the same latitude and longitude
                    // as locationInfo.
                    Location fix = new Location("gps");
                    fix.setLatitude(info.getLatitude());
                    fix.setLongitude(info.getLongitude());
                    location = fix;
                    broadcastManager.sendBroadcast(new Intent(ACTION_LOCATION));
                }

                @Override
                public void locationError(ErrorTypes errorTypes) {
                    locationStatus = 2;
                    broadcastManager.sendBroadcast(new Intent(ACTION_LOCATION));
                }
            }, null);
        } catch (Exception e) {
            Logger.e(TAG, e);
            locationStatus = 2;
            broadcastManager.sendBroadcast(new Intent(ACTION_LOCATION));
        }
    }

    public void refreshLocation() {
        startLocation();
    }

    public void registerActivity(Activity activity) {
        // Skips duplicates, so list order is first-registration order and the last entry is
        // treated as the top page.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void addActivity(Activity activity) {
        registerActivity(activity);
    }

    public void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    public void registerFragment(Fragment fragment) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void unregisterFragment(Fragment fragment) {
        fragments.remove(fragment);
    }

    private Activity getTopActivity() {
        // Scans from the newest entry and skips finishing pages. For [Main, Detail(finishing)] the
        // result is Main; an empty list gives null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 最上层页面的类名，没有页面时为 null
     */
    public String getTopActivityName() {
        Activity top = getTopActivity();
        return top == null ? null : top.getClass().getName();
    }

    /**
     * 当前页面，没有页面时为应用本身
     */
    public Context getCurrentContext() {
        Activity top = getTopActivity();
        return top != null ? top : this;
    }

    /**
     * Needs at least one non-finishing page, while isAppStarted counts any registered page, even
     * one that is finishing.
     */
    public boolean isAppRunning() {
        return getTopActivity() != null;
    }

    public boolean isAppStarted() {
        return !activities.isEmpty();
    }

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    public void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // From Lollipop on, the status bar gets a transparent colour and the layout flags let
        // content draw under it. Older versions can only use the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
