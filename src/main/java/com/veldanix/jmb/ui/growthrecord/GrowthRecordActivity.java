/*
 * Shows a child's growth records as a paged list with pull-to-refresh and load-more, and lets each
 * record be shared or deleted. PageLoader drives paging: loadData asks pagingCallback for a page,
 * which calls requestRecords, and GrowthLogic answers later through dispatchMessage. There each
 * reply goes back to the loader with setData, and the refresh header and load-more footer are
 * finished. Later pages are keyed by the id of the last loaded record, not by a page number.
 * Delete and share are started from outside through the public deleteRecord and onRecordShare
 * methods, and a successful delete removes the row at the index deleteRecord stored.
 */
package com.veldanix.jmb.ui.growthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.growthrecord.logic.GrowthLogic;
import com.veldanix.jmb.logic.growthrecord.model.GrowthInfo;
import com.veldanix.jmb.ui.growthrecord.view.GrowthRecordAdapter;
import com.veldanix.jmb.ui.main.view.ShareDialog;
import com.veldanix.jmb.utils.StringUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

public class GrowthRecordActivity extends BasicActivity {

    /**
     * 孩子编码
     */
    private String childCode;

    /**
     * 成长记录逻辑类
     */
    private GrowthLogic logic;

    /**
     *刷新控件
     */
    private SmartRefreshLayout refreshLayout;

    private ClassicsFooter footer;

    //成长记录列表
    private RecyclerViewSupportEmpty recordListView;

    /**
     * Shown by the list helper in place of the list when there are no records; initData sets its
     * text.
     */
    private LinearLayout emptyView;
    private TextView emptyText;

    //成长记录列表适配器
    private GrowthRecordAdapter adapter;

    //下拉刷新和 recyclerview绑定的工具类
    private ListPageHelper recyclerHelper;

    /**
     * Holds the loaded records and the paging state; pagingCallback reads its data to find the
     * cursor for the next page, and dispatchMessage hands every list reply back to it through
     * setData.
     */
    private PageLoader pagingController;

    //录入数据按钮
    private Button recordButton;

    /**
     * Adapter index of the row whose delete is pending; deleteRecord sets it and the
     * delete-success reply uses it to remove that row.
     */
    private int position;
    /**
     * 下拉刷新监听事件实现
     */
    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Pull-to-refresh starts again from the first page, so any no-more-data state left
            // from reaching the end of the list earlier is cleared before loading.
            GrowthRecordActivity.this.refreshLayout.resetNoMoreData();
            pagingController.loadData(true);
        }
    };

    //实现类
    private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {

        /**
         * 加载更多
         */
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Called with false, unlike the refresh path's true, so the loader continues after the
            // pages it already has instead of starting over.
            pagingController.loadData(false);
        }
    };

    private OnPageRequestListener pagingCallback = new OnPageRequestListener() {
        @Override
        public void onRequestPage(int pageindex, int pagesize) {
            // Page 0 sends an empty last-record id, and every later page sends the id of the last
            // record already loaded, so paging follows the data rather than a page count; for
            // example, if the loaded list ends with a record whose id is 57, the next request
            // carries "57".
            if (pageindex == 0) {
                requestRecords("");
            } else {
                // The cast relies on every item in the loader being a GrowthInfo.RecordInfo, which
                // is what the list replies pass to setData.
                String id = ((GrowthInfo.RecordInfo) pagingController.getData()
                        .get(pagingController.getData().size() - 1)).getGrowth_record_id();
                requestRecords(id);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_record_layout);

        // initViews only looks up views and initData configures them, so this order matters:
        // initData dereferences the fields initViews assigns.
        initViews();
        initData();
        // bindListeners runs last because it uses recordButton, recordListView and adapter, which
        // the two earlier steps create.
        bindListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        footer = (ClassicsFooter) findViewById(R.id.classicsFooter);
        recordListView = (RecyclerViewSupportEmpty) findViewById(R.id.record_listView);

        emptyView = (LinearLayout) findViewById(R.id.ll_empty_view);
        emptyText = (TextView) findViewById(R.id.empty_tv);
        recordButton=(Button)findViewById(R.id.btn_record);

    }

    private void initData() {
        setTitleBar(true,"成长记录",false);
        // The child code comes from the launching intent and is sent with every list and delete
        // request made by this screen.
        childCode = getIntent().getStringExtra("child_code");

        footer.setFinishDuration(0);//取消加载更多结束延时

        recordListView.setNestedScrollingEnabled(false);
        // ListPageHelper ties the list to the refresh layout; the refresh and load-more listeners
        // registered next only call into PageLoader.
        recyclerHelper = new ListPageHelper(this,recordListView);

        //下拉刷新监听事件绑定
        recyclerHelper.setOnRefreshListener(onRefreshListener);
        //加载更多工具绑定
        recyclerHelper.bindLoadMore(refreshLayout,true,onLoadMoreListener);

        //绘制列表
        adapter = new GrowthRecordAdapter(this, R.layout.activity_growth_record_item_layout);
        recyclerHelper.setAdapter(adapter, true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(GrowthRecordActivity.this,
                R.drawable.bg_growth_item_decoratiom));
        recordListView.addItemDecoration(dividerItemDecoration);

        emptyText.setText("您还没有把宝贝成长的瞬间记录起来呢，记录一条！");
        emptyText.setTextSize(13);
        //列表为空时展示数据
        recyclerHelper.setEmptyView(emptyView);

        // PageLoader wraps the same adapter the helper shows, so data it receives appears in the
        // list, and it calls pagingCallback whenever a page is needed.
        pagingController = new PageLoader(adapter, pagingCallback);

        //控件中的内容请求
        refreshLayout.setEnableLoadMore(true);         //设置为启用加载更多
        // Loads the first page at once on create, while onResume only refreshes when the global
        // flag asks for it.
        pagingController.loadData(true);

    }

    @Override
    protected void onResume() {
        // growthRecordsNeedRefresh lives on the application object, so another screen can set it
        // to ask this list to reload when it comes back to the front.
        super.onResume();

        //标记需要刷新时自动刷新数据
        if (AppDroid.getInstance().growthRecordsNeedRefresh) {
            // Both result messages reset the flag to false,
            // so auto-refresh runs once per time the flag is set.
            refreshLayout.autoRefresh();
        }
    }

    //提行查询
    private void requestRecords(String lastId) {
        // The second argument is always the fixed string "1"; lastId is empty for the first page
        // or the last loaded record id, and the reply arrives in dispatchMessage as 2310 or 2311.
        logic.getGrowthList(childCode,"1",lastId);
    }

    //绑定按钮点击和列表滑动事件
    private void bindListeners() {
        recordButton.setOnClickListener(this);
        recordListView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                adapter.onListScroll();
            }
        });
    }

    @Override
    protected void initView() {
        // Creates the logic object and attaches it to this activity's handler and lifecycle so its
        // replies reach dispatchMessage; every request in this class uses logic, so this must have
        // run before any of them.
        logic = new GrowthLogic();
        logic.attach(getHandler(),getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what){
            // List reply: the payload is unwrapped from LogicResult and then
            // AdultModelObjectBaseInfo into a GrowthInfo, and the refresh flag is cleared so
            // onResume does not reload again.
            case 2310:
                AppDroid.getInstance().growthRecordsNeedRefresh = false;
                closeLoadingView();
                GrowthInfo growthInfo = (GrowthInfo)
                        ((AdultModelObjectBaseInfo)((LogicResult) msg.obj).getData()).getData();
                //控制footer的显示
                if (growthInfo.getGrowth_records().size() == 0) {
                    if (pagingController.isFirstPage()) {
                        //第一页就没有数据 不显示没有更多数据
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }

                } else {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                }

                //刷新完成
                refreshLayout.finishRefresh();

                List<GrowthInfo.RecordInfo> dataItems = growthInfo.getGrowth_records();
                // When records are already shown and this page is empty, the loader gets the empty
                // list, is told there is no more data, and the method returns before the break; in
                // every other case the page goes to setData below.
                if (pagingController.getData() != null && pagingController.getData().size() > 0) {
                    if (dataItems == null || dataItems.size() == 0) {
                        pagingController.setData(dataItems);
                        pagingController.notifyNoMoreData();
                        return;
                    }
                }
                pagingController.setData(dataItems);
                break;
            case 2311:
                // Error reply: the message text is used when present, else a default; a failed
                // first page replaces the screen with the error view, while a failed later page
                // only shows a dialog.
                AppDroid.getInstance().growthRecordsNeedRefresh = false;
                String errMsg = "";
                if (msg.obj != null) {
                    errMsg = msg.obj.toString();
                } else {
                    errMsg = "获取数据失败";
                }

                if (pagingController.isFirstPage()) {
                    showErrorView(errMsg, true);
                } else {
                    showLongMessageDialog(errMsg);
                }

                // Both the refresh header and the load-more footer are finished, because the
                // failed request may have come from either one.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                pagingController.setData(null);
                break;
            case 2322:
                //删除操作后 删除对应数据并刷新页面
                if (msg.obj != null) {
                    showLongMessageDialog(((LogicResult)msg.obj).getMessage());
                }
                // position was stored by deleteRecord before the request was sent, so the row
                // removed is the one whose delete just succeeded.
                adapter.removeItem(position);
                break;
            case 2323:
                String errMsgDelete = "";
                if (msg.obj != null) {
                    errMsgDelete = msg.obj.toString();
                } else {
                    errMsgDelete = "删除数据失败";
                }
                // A failed delete leaves the list unchanged and only shows the message.
                showLongMessageDialog(errMsgDelete);

                break;
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                // A click on the loading view reloads from the first page, but only when no load
                // is running, so repeated taps do not start overlapping requests.
                if (!pagingController.isLoading()) {
                    pagingController.loadData(true);
                }
                break;
            case R.id.btn_record:
                // The activity's own intent is reused, so its extras, including child_code, reach
                // AddGrowthRecordActivity.
                Intent intent = getIntent();
                intent.setClass(GrowthRecordActivity.this, AddGrowthRecordActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * 点击分享时 外部进行绑定分享监听
     */
    public void onRecordShare(GrowthInfo.RecordInfo recordInfo) {
        // Public so code outside this class can start a share for a given record.
        shareRecord(recordInfo);
    }

    /**
     * recordItem view点击分享事件处理
     */
    private void shareRecord(GrowthInfo.RecordInfo item) {
        if (item == null) {
            return;
        }

        UMImage image;
        // The thumbnail is the record's first image when that image has a non-empty URL; a record
        // with no images or a blank first URL gets the bundled default image.
        if (item.getImg_list() != null && item.getImg_list().size() > 0) {
            if (!TextUtils.isEmpty(item.getImg_list().get(0).getUrl())) {
                image = new UMImage(GrowthRecordActivity.this, item.getImg_list().get(0).getUrl());
            } else {
                image = new UMImage(GrowthRecordActivity.this, R.drawable.default_share_bmp);
            }
        } else {
            image = new UMImage(GrowthRecordActivity.this, R.drawable.default_share_bmp);
        }

        // The shared link is the record's share URL passed through StringUtils.formatUrl; the
        // title and description are fixed texts.
        UMWeb web = new UMWeb(StringUtils.formatUrl(item.getShare_url()));
        web.setTitle("我家宝宝的成长瞬间");       //标题
        web.setThumb(image);                    //缩略图
        web.setDescription("宝宝的成长记录");   //描述

        ShareDialog shareDialog = new ShareDialog(this);
        // The dialog offers only three targets, and the outcome of the share comes back through
        // shareListener.
        shareDialog.withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setCallback(shareListener);
        shareDialog.open();
    }

    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showLongMessageDialog(getResources().getString(R.string.share_completed));
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            // A failure whose message contains the app-not-installed error text gets its own hint;
            // any other failure, including one with an empty message, gets the generic failure
            // text.
            if (!TextUtils.isEmpty(t.getMessage()) && t.getMessage().contains("错误码：2008 错误信息：没有安装应用")) {
                showLongMessageDialog(getResources().getString(R.string.share_failed_uninstall));
            } else {
                showLongMessageDialog(getResources().getString(R.string.share_failed));
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showLongMessageDialog(getResources().getString(R.string.share_canceled));
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    /**
     *     分享回调必须实现该回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share SDK needs the results of the activities it starts, so every result is
        // forwarded to it.
        UMShareAPI.get(GrowthRecordActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * recordItem view点击删除事件处理
     */
    public void deleteRecord(GrowthInfo.RecordInfo itemView, int pos) {
        // Only one index is kept, so a second delete before the first reply overwrites it and the
        // reply removes the row of the latest call.
        this.position = pos;
        logic.deleteGrowthRecord(childCode,itemView.getGrowth_record_id());
    }

}
