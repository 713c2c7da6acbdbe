/*
 * Shows the home list of jrkd entries for the currently selected binder, and shows or hides a
 * header layout in the host's app bar depending on whether that list has entries. A
 * binder-selected EventBus message picks a request type and calls loadJrkd, which asks
 * MessageLogic for the jrkd list and VaccineLogic for the person's vaccine records. Both replies
 * arrive in handleLogicMessage and are cached, lists by request type and records by person code.
 * They then pass through filterJrkdList, which drops entries that disagree with the records before
 * setJrkdList hands the result to the pager. setHeaderViews must be called before any list is
 * shown.
 */
package com.veldanix.jmb.ui.main.home.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.city.model.AdvertInfo;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.JrkdInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.ChildJzJlInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.home.view.HomeChildJrkdRecycleViewAdapter;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeJrkdFragment extends BasicFragment {

    public static final String TAG = "HomeJrkdFragment";

    /**
     * Supplied through setHeaderViews; its first child has its scroll flags switched when the jrkd
     * header is shown or hidden.
     */
    private AppBarLayout appBarLayout;

    private RecyclerViewSupportEmpty recyclerView;
    private ListPageHelper recyclerHelper;
    private HomeChildJrkdRecycleViewAdapter adapter;
    /**
     * Wraps the adapter; setData on it is how every filtered list reaches the screen, and loadJrkd
     * reads getData to decide whether to re-filter from the cache.
     */
    private PageLoader pagedDataAdapter;

    private MainPageUIActivity mainActivity;

    private RelativeLayout jrkdLayout;

    // 疾控日
    private MessageLogic messageLogic;
    // 接种记录
    private VaccineLogic vaccineLogic;
    /**
     * Initial backing list given to the adapter; later lists are pushed through
     * pagedDataAdapter.setData rather than by changing this list.
     */
    private List<JrkdInfo> jrkdList = new ArrayList<JrkdInfo>();
    /**
     * Raw jrkd lists keyed by request type ("2", "3", "4" or the empty key used by the page
     * listener), stored unfiltered so they can be re-filtered when vaccine records arrive.
     */
    private Map<String, List<JrkdInfo>> jrkdCache = new HashMap<String, List<JrkdInfo>>();
    /**
     * Vaccine records keyed by person code; a reply with no data is stored as an empty list, not
     * null, which changes how filterJrkdList treats entries.
     */
    private Map<String, List<ChildJzJlInfo>> vaccineRecordCache = new HashMap<String, List<ChildJzJlInfo>>();

    /**
     * Must be called before any list is set, since setJrkdLayoutVisible dereferences both views
     * without a null check.
     */
    public void setHeaderViews(AppBarLayout appBarLayout, RelativeLayout jrkdLayout) {
        this.appBarLayout = appBarLayout;
        this.jrkdLayout = jrkdLayout;
    }

    @Override
    protected void initLogics() {
        messageLogic = new MessageLogic();
        // Both logics report back through this fragment's handler, so their replies are delivered
        // to handleLogicMessage.
        messageLogic.attach(getHandler(), getLifecycle());

        vaccineLogic = new VaccineLogic();
        vaccineLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateRootView(inflater, container, R.layout.fragment_home_jrkd_layout, this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainPageUIActivity) this.hostActivity;
        // Registration is what starts loading: the binder-selected event is the only shown caller
        // of loadJrkd.
        EventBus.getDefault().register(this);

        // findViews must run before initViews, which builds the adapter and pager around
        // recyclerView.
        findViews();

        initViews();

        initData();
    }

    private void findViews() {

        recyclerView = (RecyclerViewSupportEmpty) this.rootView.findViewById(R.id.recyclerView);

    }

    private void initViews() {
        initRecyclerView();
    }

    private void initData() {

    }

    /**
     * Every page request, whatever its index, loads page 0 with an empty request type; an empty
     * extra in the reply passes the jrkdKey check in handleLogicMessage.
     */
    private OnPageRequestListener loadListener = new OnPageRequestListener() {
        @Override
        public void onPageRequest(int currentPageIndex, int pageCount) {
            messageLogic.loadMessagePage(0, "");
        }
    };

    private void initRecyclerView() {
        adapter = new HomeChildJrkdRecycleViewAdapter(hostActivity, jrkdList, new AdapterItemListener() {
            @Override
            public int getViewType(Object object, int position) {
                // views in the list are native adverts
                if (object instanceof View) {
                    return HomeChildJrkdRecycleViewAdapter.TYPE_AD;
                }

                return HomeChildJrkdRecycleViewAdapter.TYPE_NORMAL;
            }

            @Override
            public int getLayoutRes(int viewType) {

                // Advert views get the native advert layout; every other item gets the jrkd row
                // layout.
                if (viewType == HomeChildJrkdRecycleViewAdapter.TYPE_AD) {
                    return R.layout.item_native_ad;
                }

                return R.layout.fragment_home_child_jrkd_list_item;

            }
        });

        adapter.setAdvertClickListener(new HomeChildJrkdRecycleViewAdapter.AdvertClickListener() {
            @Override
            public void onAdvertClick(int position, AdvertInfo item) {
                if (item != null) {
                    item.getBactId();
                }
                // Forwards the clicked advert, which may be null, and its position to the host
                // activity.
                mainActivity.openFunction(position, null, null, true, item);
            }
        });

        recyclerHelper = new ListPageHelper(getActivity(), recyclerView);
        recyclerHelper.setOnRefreshListener(null);
        // The second argument is 10 dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, AppUtils.dp2px(this.getActivity(), 10f)));
        recyclerHelper.setAdapter(adapter, false);

        // Created last because it needs the finished adapter; loadJrkd and setJrkdList use it
        // unchecked, so no list can be shown before initRecyclerView has run.
        pagedDataAdapter = new PageLoader(adapter, loadListener);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Decides whether to hit the network, then re-filters what is already shown. Example: with a
     * non-empty cached list for "2" and no pending auto refresh, no request is sent. The cache is
     * re-filtered only when the shown list is non-empty, the user is logged in and the last filter
     * pass removed logged-out entries. Vaccine tips are requested whenever the person code
     * matches.
     */
    private void loadJrkd(String personCode, String requestType) {
        List<JrkdInfo> cachedList = jrkdCache.get(requestType);
        // The network load is skipped when a non-empty cache exists, unless both the auto-refresh
        // and need-refresh flags are set on AppDroid.
        if (!(AppDroid.getInstance().jrkdAutoRefresh && AppDroid.getInstance().jrkdNeedRefresh) && (cachedList != null && cachedList.size() != 0)) {

        } else {
            // Requests are sent only for the current binder or when no person code was given.
            if (TextUtils.isEmpty(personCode) || TextUtils.equals(personCode, AppDroid.getInstance().getCurrentBinder().getPersonCode())) {
                // Only one jrkd request per key is in flight at a time. handleLogicMessage clears
                // the flag on any logic message.
                if (loading == false || !TextUtils.equals(loadingKey, requestType)) {
                    loading = true;
                    loadingKey = requestType;
                    // With auto refresh on, this request consumes the need-refresh flag, so the
                    // next call uses the cache.
                    if (AppDroid.getInstance().jrkdAutoRefresh) {
                        AppDroid.getInstance().jrkdNeedRefresh = false;
                    }
                    messageLogic.loadMessagePage(0, requestType);
                }
            }

        }

        if (TextUtils.isEmpty(personCode) || TextUtils.equals(personCode, AppDroid.getInstance().getCurrentBinder().getPersonCode())) {
            // Marks which request type's reply may update the list; replies for other types are
            // only cached.
            jrkdKey = requestType;
            List items = pagedDataAdapter.getData();
            if (pagedDataAdapter != null && items != null && items.size() > 0) {
                if (cachedList != null && cachedList.size() > 0) {
                    if (AppDroid.getInstance().isLogin()) {
                        // hasFilteredItems is true only when the last pass removed typeId "0"
                        // entries while logged out, so this re-filter brings them back after
                        // login.
                        if (hasFilteredItems) {
                            refreshJrkdList(cachedList);
                        }
                    }
                }
            }

            // Its reply re-runs filterJrkdList with the fresh records against the cached list for
            // requestType.
            vaccineLogic.loadVaccineTips(personCode, requestType);
        }

    }

    /**
     * Re-filters using whatever vaccine records are cached for the current person; if none are
     * cached yet, null is passed.
     */
    public void refreshJrkdList(List<JrkdInfo> jrkdLists) {
        String personCode = AppDroid.getInstance().getCurrentPersonCode();
        List<ChildJzJlInfo> vaccineRecords = vaccineRecordCache.get(personCode);
        filterJrkdList(personCode, vaccineRecords, jrkdLists);
    }

    /**
     * Set by filterJrkdList when it drops entries for a logged-out user; loadJrkd reads it to
     * decide whether a cached list needs re-filtering.
     */
    boolean hasFilteredItems = false;
    public void filterJrkdList(String personCode, List<ChildJzJlInfo> vaccineRecords, List<JrkdInfo> jrkdInfos) {

        hasFilteredItems = false;
        // 先关联返回的数据
        // 如果在接种记录中有相关数据就移除掉疾控日返回的数据

        if (!TextUtils.equals(personCode, AppDroid.getInstance().getCurrentPersonCode())) {
            return;
        }

        // Works on a copy, so removals here do not touch the list held in jrkdCache.
        List<JrkdInfo> newJrkdInfos = new ArrayList<>();

        if (jrkdInfos != null) {
            newJrkdInfos.addAll(jrkdInfos);
        }

        List<JrkdInfo> templates = new ArrayList<>();
        // Logged-out users do not see entries whose typeId is "0".
        if (AppDroid.getInstance().isLogin() == false) {
            Iterator<JrkdInfo> iterator = newJrkdInfos.iterator();
            while (iterator.hasNext()) {
                JrkdInfo jkrInfo = iterator.next();
                if (TextUtils.equals("0", jkrInfo.getTypeId())) {
                    iterator.remove();
                    hasFilteredItems = true;
                }
            }
        }

        templates.addAll(newJrkdInfos);

        if (!StringUtils.isEmpty(templates)) {
            Iterator<JrkdInfo> iterator = templates.iterator();
            while (iterator.hasNext()) {
                JrkdInfo jrkdInfo = iterator.next();
                // Only entries with both a bact id and a shot flag are checked against the
                // records; all other entries are kept as they are.
                if (!TextUtils.isEmpty(jrkdInfo.getJzBactId())
                        && !TextUtils.isEmpty(jrkdInfo.getIsShot())) {

                    // Since both fields are already known to be non-empty here, this branch
                    // depends only on vaccineRecords being non-null. With null records every such
                    // entry is removed, while an empty list keeps isShot "0" entries and drops
                    // isShot "1" ones.
                    if (vaccineRecords != null
                            || (TextUtils.isEmpty(jrkdInfo.getJzBactId())
                            || TextUtils.isEmpty(jrkdInfo.getIsShot()))) {
                        boolean isVaccined = false;
                        if (!StringUtils.isEmpty(vaccineRecords)) {
                            for (ChildJzJlInfo jrkdRecord : vaccineRecords) {
                                if (TextUtils.equals(jrkdInfo.getJzBactId(), jrkdRecord.getBactId())) {
                                    isVaccined = true;
                                    break;
                                }
                            }
                        }

                        // Example: an entry with jzBactId "A" and isShot "0" is dropped once a
                        // record with bactId "A" exists; with isShot "1" it is kept only if such a
                        // record exists.
                        if (TextUtils.equals(jrkdInfo.getIsShot(), "0")
                                && isVaccined == true) {
                            // 未显示
                            iterator.remove();
                        }

                        if (TextUtils.equals(jrkdInfo.getIsShot(), "1")
                                && isVaccined == false) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        setJrkdList(templates);
    }

    /**
     * The list is shown even when empty; in that case the header layout is hidden only if the user
     * is logged out or has no binder, and otherwise it keeps its current visibility.
     */
    public void setJrkdList(List<JrkdInfo> list) {
        pagedDataAdapter.setData(list);

        if (list != null && list.size() > 0) {
            setJrkdLayoutVisible(true);
        } else {
            if (!AppDroid.getInstance().isLogin()
                    || AppDroid.getInstance().getCurrentBinder() == null) {
                setJrkdLayoutVisible(false);
            }
        }

    }

    /**
     * Showing the header lets the app bar's first child scroll away and collapse; hiding it clears
     * the flags so that child stays fixed.
     */
    private void setJrkdLayoutVisible(boolean enable) {
        View view = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) view.getLayoutParams();
        if (enable) {
            jrkdLayout.setVisibility(View.VISIBLE);
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            view.setLayoutParams(params);
        } else {
            jrkdLayout.setVisibility(View.GONE);
            params.setScrollFlags(0);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        switch (id) {
        }
    }

    boolean loading = false;
    String loadingKey;
    String jrkdKey;
    /**
     * Delivered on the main thread, so the view updates below are made there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(Message mes) {
        switch (mes.what) {
            case R.id.event_bus_binder_data_init_and_selected_success_action: {
                String personCode = null;
                BinderDBInfo currentBinder = null;
                if (mes.obj != null) {
                    currentBinder = (BinderDBInfo) mes.obj;
                    personCode = currentBinder.getPersonCode();
                }

                // Request type is "4" with no binder, "2" for person type "1001" and "3" for any
                // other binder.
                String personType = currentBinder == null ? "4"
                        : TextUtils.equals("1001", currentBinder.getPersonType()) ? "2" : "3";
                loadJrkd(personCode, personType);

                break;
            }
            case R.id.event_bus_clear_cache_home_kd_list: {
                // Only the jrkd lists are dropped; vaccine records stay cached, and the next
                // loadJrkd goes to the network.
                jrkdCache.clear();
                break;
            }
        }
    }

    @Override
    protected void handleLogicMessage(Message msg) {
        super.handleLogicMessage(msg);
        loading = false;

        switch (msg.what) {
            case 2306: {
                LogicResult result = (LogicResult) msg.obj;
                List<JrkdInfo> list = (List<JrkdInfo>) result.getData();
                String requestType = result.getExtra();
                // The list is cached unfiltered under its request type before any person check.
                jrkdCache.put(requestType, list);
                // An empty type, as sent by the page listener, always refreshes; any other type
                // refreshes only when it matches the last type loadJrkd chose.
                if (TextUtils.isEmpty(requestType) || TextUtils.equals(requestType, jrkdKey)) {
                    refreshJrkdList(list);
                }

                break;
            }
            case 2588: {
                LogicResult result = (LogicResult) msg.obj;

                String extra = result.getExtra();
                if (TextUtils.isEmpty(extra)) {
                    return;
                }

                // The extra is expected as "requestType,personCode". Any other shape is ignored
                // and nothing is cached.
                String[] datas = extra.split(",");
                if (datas.length != 2) {
                    return;
                }

                String extraRequestType = datas[0];
                String personCode = datas[1];

                // A null payload becomes an empty list, so filterJrkdList treats the person as
                // having no matching records rather than no records at all.
                List<ChildJzJlInfo> list = result.getData() == null ? new ArrayList<ChildJzJlInfo>() : (List<ChildJzJlInfo>) result.getData();
                vaccineRecordCache.put(personCode, list);

                // This may be null if the jrkd reply has not arrived yet; filterJrkdList then
                // shows an empty list.
                List<JrkdInfo> jrkdLists = jrkdCache.get(extraRequestType);

                filterJrkdList(personCode, list, jrkdLists);

                break;
            }

        }
    }
}
