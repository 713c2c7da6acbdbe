/*
 * Shows one person's registration records as a paged list that can only grow by loading more, and
 * lets the user start a vaccine booking from a record. PageLoader drives the paging: refreshData
 * or the load-more footer call its load method, its page listener calls loadPage, and loadPage
 * sends the request through RecipientLogic. The answer comes back as a handler message, and
 * handleListData appends it to the loader and shows it. The host activity's search text is sent
 * only with the first page and, when present, turns load-more off. requestVaccine stores a record
 * in registrationInfo, and the 2096 message later reads it to open the appointment form.
 */
package com.veldanix.jmb.ui.mine.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.CheckOrderInfo;
import com.veldanix.jmb.ui.appointment.specific.FillInAppointmentInfoActivity;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.ui.mine.vaccineorder.registration.AdultQmdjdListActivity;
import com.veldanix.jmb.ui.mine.view.RvRegistraionRecordAdapter;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class AdultQmdjFragment extends NetHandlerFragment {
    public static final String TAG = "AdultQmdjFragment";
    private static final String ARG_TIMELINE_TYPE_KEY = "ARG_TIMELINE_TYPE";
    private AdultQmdjdListActivity activity;
    public RecipientLogic recipientLogic;
    private VaccineLogic vaccineLogic;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footer;
    private RecyclerViewSupportEmpty recyclerView;
    private LinearLayout emptyView;//空数据占位视图
    private ListPageHelper refreshHelper;
    private RvRegistraionRecordAdapter recordAdapter;

    private PageLoader pagingController;
    /**
     * Latched flag: loadPage can switch it on, but only onStop switches it off. When a first page
     * comes back empty it picks the generic empty tip (true) over the no-registration text
     * (false).
     */
    private boolean filtered = false;

    /**
     * Created once and kept, so initRecyclerView can remove this same instance before adding it
     * again.
     */
    private SpaceItemDecoration itemDecoration;

    /**
     * Person whose records are listed, taken from the fragment arguments. This is separate from
     * the search text that getPersonCode reads from the host.
     */
    private String personCode;
    /**
     * Record from the last requestVaccine call, read by gotoAppointment when the 2096 message
     * arrives; null until requestVaccine runs.
     */
    private RegistrationInfo registrationInfo;

    /**
     * The person code is stored with putSerializable but read back with getString in onCreate,
     * which works because the value is a String.
     */
    public static AdultQmdjFragment newInstance(int timelineType,String personCode) {
        Bundle args = new Bundle();
        args.putInt(ARG_TIMELINE_TYPE_KEY, timelineType);
        args.putSerializable("personCode",personCode);
        AdultQmdjFragment fragment = new AdultQmdjFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void initLogic() {
        super.initLogic();
        recipientLogic = new RecipientLogic();
        // Both logic objects are given this fragment's handler, so their results arrive in
        // handleMessage.
        recipientLogic.attach(getHandler(), getLifecycle());
        vaccineLogic = new VaccineLogic();
        vaccineLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // hostActivity is cast here and again in onActivityCreated; a host other than
         // AdultQmdjdListActivity fails with ClassCastException.
         activity = (AdultQmdjdListActivity) hostActivity;
        Bundle arg = getArguments();
        if (arg != null) {
            personCode= arg.getString("personCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_adult_qmdj_list_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AdultQmdjdListActivity) hostActivity;
    }

    @Override
    public void initView() {
        initViews();
    }

    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        footer = rootView.findViewById(R.id.classicsFooter);
        recyclerView = rootView.findViewById(R.id.record_listView);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        // The placeholder starts hidden; an empty first page shows the loading view with an error
        // text instead.
        emptyView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        initRecyclerView();
    }

    private void initRecyclerView() {
        if (itemDecoration == null){
            itemDecoration = new SpaceItemDecoration(0, AppUtils.dpToPx(activity,10));
        }
        // Removing before adding keeps a repeated call from stacking the same spacing decoration
        // twice.
        recyclerView.removeItemDecoration(itemDecoration);
        footer.setFinishDuration(0);
        recyclerView.setNestedScrollingEnabled(false);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        refreshHelper = new ListPageHelper(hostActivity,recyclerView);
        //禁用下拉刷新
        refreshHelper.setOnRefreshListener(null);
        // The load-more listener is bound here only when the host's search text is empty. After
        // that, loadPage rebinds or clears it on every non-reload request.
        refreshHelper.bindRefreshLayout(refreshLayout, false, !hasPersonCode() ? loadMoreListener : null);
        recordAdapter = new RvRegistraionRecordAdapter(activity, R.layout.reservation_record_item);
        refreshHelper.setAdapter(recordAdapter, false);
        recyclerView.addItemDecoration(itemDecoration);

        // PageLoader holds the page state and row data that loadPage and handleListData read. Its
        // page listener turns each load call into a loadPage call.
        pagingController = new PageLoader(recordAdapter, pageListener);
        refreshLayout.setEnableLoadMore(true);

    }

    /**
     * Despite the name, returns the host activity's search text, not the personCode field.
     */
    private String getPersonCode() {
        return ((AdultQmdjdListActivity) hostActivity).getSearchText();
    }

    private boolean hasPersonCode() {
        return !TextUtils.isEmpty(getPersonCode());
    }

    @Override
    public void requestData() {
        refreshData();
    }

    /**
     * Does nothing while a page is still loading, so a resume or a retry tap cannot start a second
     * request.
     */
    public void refreshData() {
        if (pagingController.isLoading()){
            return;
        }
        pagingController.load(true);
    }

    /**
     *
     * @param nextPage  下一页/第一页
     * @param reload 是否重新加载
     */
    public void loadPage(int nextPage, boolean reload) {
        // The full-screen loading view is shown only for the first page; later pages rely on the
        // load-more footer.
        if (pagingController.isFirstPage() && loadingView.getVisibility() != View.VISIBLE){
            showLoading();
        }
        // Only ever raises filtered. pageListener always passes false, so this turns it on only
        // for a direct caller passing true.
        if (!filtered){
            filtered = reload;
        }

        onStartLoad();
        String searchText= getPersonCode();

        // When starting over from the first page with old rows still held, clear them and reset
        // the footer's no-more-data state, so the new results replace the old ones instead of
        // being appended.
        if ((reload || pagingController.isFirstPage()) && pagingController.getData() != null && pagingController.getData().size() > 0){
            //重新刷新，重置上次项
            pagingController.getData().clear();
            pagingController.setFirstPage(true);
            refreshLayout.resetNoMoreData();
            refreshLayout.closeHeaderOrFooter();
        }

        // A reload only shows progress and goes back through refreshData and the page loader.
        // refreshData returns at once if a load is still running.
        if (reload){
            showProgress(getString(R.string.app_name));
            refreshData();
        }else {
            // With a search active, the first page is treated as the whole result: load-more is
            // switched off and filtered is set. Without a search, load-more is rebound on each
            // page.
            if (hasPersonCode() && pagingController.isFirstPage()){
                //禁用上拉加载
                refreshLayout.setOnLoadMoreListener(null);
                refreshLayout.setEnableLoadMore(false);
                filtered = true;
            }else {
                refreshLayout.setOnLoadMoreListener(loadMoreListener);
                refreshLayout.setEnableLoadMore(true);
            }
            // Only the first page carries the search text. For example, a search for "abc" sends
            // "abc" with page 1 and "" with page 2.
            searchText = (pagingController.isFirstPage() || reload) ? searchText : "";
            recipientLogic.loadRegistrationPage(personCode,nextPage,searchText);
        }
    }

    public void requestVaccine(RegistrationInfo registrationInfo) {
        this.registrationInfo = registrationInfo;
        showLoadingDialog(getString(R.string.common_request_data_loading));
        vaccineLogic.submitVaccineBooking(personCode,"2",registrationInfo.getStationCode(),registrationInfo.getVaccineCode(),"","","");

    }

    /**
     * Footer callback that asks the loader for the next page. initRecyclerView binds it only when
     * there is no search text, and loadPage binds it for pages after the first.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            pagingController.load(false);
        }
    };
    //上拉获取新数据
    private OnPageRequestListener pageListener = new OnPageRequestListener() {
        @Override
        public void onPageRequest(int page, int size) {
            AdultQmdjFragment.this.loadPage(page+1,false);
        }
    };



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Tapping the loading/error view retries through refreshData.
            case R.id.loading_view:
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, for example after coming back from the
        // appointment form.
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the paging and filter state so the refresh in the next onResume starts from the
        // first page with a clean footer.
        filtered = false;
        pagingController.setFirstPage(true);
        refreshLayout.closeHeaderOrFooter();
        refreshLayout.resetNoMoreData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case R.id.getRegistrationListUrl_action_success:
                // The success payload is a LogicResult whose data must be an AdultModelBaseInfo,
                // or handleListData's cast fails.
                LogicResult successResult = (LogicResult) msg.obj;
                String failType = successResult.getExtra();
                Object data = successResult.getData();
                handleListData(data,failType);
                break;
            case R.id.getRegistrationListUrl_action_failure:
                // Ends both the refresh and load-more animations as failed and reports the failure
                // to the loader before showing the error.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                pagingController.onLoadFailed(false);
                String error = getErrorMessage(msg.obj);
                showError(error);
                break;
            case 2096:
                // Carries a CheckOrderInfo whose next shot time is passed on to the appointment
                // form.
                CheckOrderInfo signVaccineInfo= (CheckOrderInfo) msg.obj;
                gotoAppointment(signVaccineInfo.getNextShotTime());
                break;
            case 2097:
                String errorMessage = getErrorMessage(msg.obj);
                showToast(errorMessage);
                break;

        }
    }

    private void gotoAppointment(String time) {
        // There is nothing to open unless requestVaccine has stored a record first.
        if (registrationInfo == null){
            return;
        }
        ParamsInfo bundle = new ParamsInfo(registrationInfo, "3");
        FillInAppointmentInfoActivity.start(activity,bundle,time,registrationInfo.getNeedSign());
    }

    /**
     * 处理服务端获取列表数据
     * @param object
     * @param failType
     */
    private void handleListData(Object object,String failType) {
        boolean hasSearch = TextUtils.equals("hasSearch",failType);
        AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) object;
        List data = baseInfo.getData();
        // An empty first page shows the error view and returns before showContent. An empty later
        // page only marks the end of the list. A non-empty page just ends the load-more animation.
        if (data.size() == 0){
            if (pagingController.isFirstPage()){
                //加载第一页就空返回
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.finishRefresh();
                // Appending the empty list and notifying keeps the adapter in step with the loader
                // after loadPage cleared the rows.
                pagingController.appendData(data);
                recordAdapter.notifyDataSetChanged();
                //显示空数据占位视图
                if (loadingView !=null && loadingView.getVisibility() != View.VISIBLE){
                    loadingView.setVisibility(View.VISIBLE);
                }

                String errorMsg = !filtered ? getString(R.string.patient_has_no_register) : getString(R.string.common_empty_tip);
                showError(errorMsg);
                return;
            }else {
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }else {
            refreshLayout.finishLoadMore();
        }

        // Reached for non-empty pages and for empty later pages: append the rows and leave the
        // loading state.
        refreshLayout.finishRefresh();
        pagingController.appendData(data);
        showContent();
    }
}
