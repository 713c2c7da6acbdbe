/*
 * Shows one child's growth file: a header with a sex icon, the age, the name and the latest height
 * and weight, then a list of growth records, all loaded through GrowthLogic for the child code
 * passed in the intent. Requests start from pagingHelper.loadPage, pull-to-refresh, the retry view
 * or the AppDroid flags checked in onResume, and all of them end in loadData calling
 * growthLogic.getGrowthList. The answer comes back as a handler message, and handleMessage turns
 * it into header views and list data. It clears both AppDroid flags on success and on failure.
 * Taps open add, history and share screens, each given the child code and the birth value from the
 * last loaded growthInfo; a delete remembers its row position until the delete result message
 * arrives.
 */
package com.veldanix.jmb.ui.growthrecord;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.paging.OnPageRequestListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.DefaultItemNoAnimator;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.growthrecord.logic.GrowthLogic;
import com.veldanix.jmb.logic.growthrecord.model.GrowthInfo;
import com.veldanix.jmb.ui.growthrecord.view.GrowthRecordAdapter;
import com.veldanix.jmb.ui.main.view.ShareDialog;
import com.veldanix.jmb.ui.znqa.view.PopupHolder;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.StringUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

/**
 * @description : 成长档案页
 */
public class GrowthFileActivity extends BasicActivity {
    private TextView childNameView;
    private TextView childAgeView;
    private TextView recordTipsView;
    private TextView weightView;
    private TextView heightView;
    private TextView growthRecordView;
    private TextView moreRecordView;
    private RecyclerViewSupportEmpty recordList;
    private LinearLayout emptyView;
    private TextView emptyText;
    private Button recordButton;
    private ListPageHelper recyclerHelper;
    private PageLoader pagingHelper;
    /**
     * Starts as an empty object so that taps reading getChild_birth before the first result don't
     * dereference null; handleMessage replaces it with each loaded payload.
     */
    private GrowthInfo growthInfo = new GrowthInfo();
    private String childCode;
    private GrowthRecordAdapter adapter;
    private PopupHolder popupMenu;
    private GrowthLogic growthLogic;
    private SmartRefreshLayout refreshLayout;
    /**
     * Holds only the latest position passed to deleteRecord, and the delete-success message
     * removes that row; a second delete sent before the first answer arrives overwrites it.
     */
    private int clickedPosition;
    /**
     * Pixel width shared by the name and age views: the display width minus 50dp, set once in
     * setupList and read in handleMessage.
     */
    private int maxNameWidth;

    /**
     * Clears the no-more-data state before reloading from the first page, so a list that reached
     * its end can page again after a pull.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            GrowthFileActivity.this.refreshLayout.resetNoMoreData();
            pagingHelper.loadPage(true);
        }
    };

    /**
     * Ignores page and rpp: loadData always sends the same request, so every page request fetches
     * the same list.
     */
    private OnPageRequestListener pagingListener = new OnPageRequestListener() {
        @Override
        public void getNextPage(int page, int rpp) {
            loadData();
        }
    };
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast(getResources().getString(R.string.share_completed));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Only a message containing this fixed error text from the share SDK shows the
            // not-installed toast; any other or empty message falls back to the generic failure
            // toast.
            if (!TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("错误码：2008 错误信息：没有安装应用")) {
                showToast(getResources().getString(R.string.share_failed_uninstall));
            } else {
                showToast(getResources().getString(R.string.share_failed));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast(getResources().getString(R.string.share_canceled));
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_file_layout);
        // initViews has to run first, because setupList and setupListeners dereference the views
        // it looks up.
        initViews();
        setupList();
        setupListeners();

    }

    @Override
    protected void initLogic() {
        // loadData dereferences growthLogic, so it must be assigned before setupList starts the
        // first load; binding it to this activity's handler is how results reach handleMessage.
        growthLogic = new GrowthLogic();
        growthLogic.bindHandler(getHandler(), getLifecycle());
    }

    private void initViews() {
        childNameView = findViewById(R.id.tv_child_name);
        childAgeView = findViewById(R.id.tv_child_age);
        recordTipsView = findViewById(R.id.tv_record_tips);
        weightView = findViewById(R.id.tv_weight);
        heightView = findViewById(R.id.tv_height);
        growthRecordView = findViewById(R.id.tv_child_growth_record);
        moreRecordView = findViewById(R.id.tv_more_record);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        recordList = findViewById(R.id.record_listView);
        emptyView = findViewById(R.id.ll_empty_view);
        emptyText = findViewById(R.id.empty_tv);
        recordButton = findViewById(R.id.btn_record);
        recordButton = findViewById(R.id.btn_record);
    }

    private void setupList() {
        setTitleBar(true, "成长档案", false);
        // Passed unchanged to every request and every screen launched from here; it is null if the
        // intent lacks the extra.
        childCode = getIntent().getStringExtra("child_code");
        recordList.setNestedScrollingEnabled(false);
        recordList.setItemAnimator(new DefaultItemNoAnimator());

        recyclerHelper = new ListPageHelper(this, recordList);
        recyclerHelper.setOnRefreshListener(refreshListener);
        recyclerHelper.setRefreshLayout(refreshLayout, true, null);
        adapter = new GrowthRecordAdapter(this, R.layout.activity_growth_record_item_layout);
        recyclerHelper.setAdapter(adapter, true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable shapeDrawable = ContextCompat.getDrawable(this, R.drawable.bg_growth_item_decoratiom);
        dividerItemDecoration.setDrawable(shapeDrawable);
        recordList.addItemDecoration(dividerItemDecoration);
        recyclerHelper.setEmptyView(emptyView);

        // Page requests go to pagingListener, and this PageLoader also holds the list data that
        // handleMessage sets.
        pagingHelper = new PageLoader<>(adapter, pagingListener);


        String emptyDesc = "您还没有把宝贝成长的瞬间记录起来呢，记录一条";

        // 高亮逗号后面的“记录一条”
        SpannableString content = new SpannableString(emptyDesc);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0080ff"));
        String[] contents = emptyDesc.split("，");
        int resLen = contents[0].length();
        // Worked example: emptyDesc has 22 characters and the part before the full-width comma has
        // 17, so the span runs from 18 to 22 and colours only the last four characters. 22 is the
        // full text length, so it must change whenever the text does.
        content.setSpan(colorSpan, resLen + 1, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        emptyText.setTextSize(13);
        emptyText.setText(content);

        Drawable recordTipDrawable = getResources().getDrawable(R.drawable.icon_child_growth_tips);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size first.
        recordTipDrawable.setBounds(0, 0, recordTipDrawable.getMinimumWidth(), recordTipDrawable.getMinimumHeight());
        emptyText.setCompoundDrawables(null, null, recordTipDrawable, null);

        pagingHelper.loadPage(true);
        // Example: on a 1080px-wide display where 50dp is 150px, this leaves 930px.
        maxNameWidth = AppDroid.getInstance().displayWidth - AppUtils.dpToPx(this, 50);
    }

    private void setupListeners() {
        emptyText.setOnClickListener(this);
        recordTipsView.setOnClickListener(this);
        growthRecordView.setOnClickListener(this);
        moreRecordView.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flags live on the app-wide AppDroid object so other screens can ask this one to
        // update. Reload calls loadData directly without the refresh animation, while Refresh goes
        // through autoRefresh and refreshListener; if both are set, two requests go out.
        if (AppDroid.getInstance().growthFileNeedsReload) {
            loadData();
        }
        if (AppDroid.getInstance().growthFileNeedsRefresh) {
            refreshLayout.autoRefresh();
        }
    }

    private void loadData() {
        // The two empty strings go with every request; the paging values are never used.
        growthLogic.getGrowthList(childCode, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2310:
                AppDroid.getInstance().growthFileNeedsRefresh = false;
                AppDroid.getInstance().growthFileNeedsReload = false;
                closeLoadingView();
                // Casts msg.obj to LogicResult and its payload to AdultModelObjectBaseInfo, then
                // stores the data as growthInfo; any other payload type throws ClassCastException.
                // The sex string picks the girl or boy icon, and any other value keeps whatever
                // icon was set before.
                if (TextUtils.equals("女", (growthInfo = (GrowthInfo) ((AdultModelObjectBaseInfo) ((LogicResult) msg.obj).getPayload()).getData()).getChild_sex())) {
                    Drawable drawable = ContextCompat.getDrawable(GrowthFileActivity.this, R.drawable.icon_growth_child_sex_girl);
                    childAgeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    childAgeView.setCompoundDrawablePadding(5);
                } else {
                    if (TextUtils.equals("男", growthInfo.getChild_sex())) {
                        Drawable drawable = ContextCompat.getDrawable(GrowthFileActivity.this, R.drawable.icon_growth_child_sex_boy);
                        childAgeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        childAgeView.setCompoundDrawablePadding(5);
                    }
                }
                childAgeView.setText(growthInfo.getChild_age());
                childNameView.setText(growthInfo.getChild_name());
                // The name gets the width left after the age view: with maxNameWidth at 930px and
                // a 200px age view, the name is capped at 730px.
                childNameView.setMaxWidth(maxNameWidth - AppUtils.getViewWidth(childAgeView));

                // Only when both height and weight are empty is the add tip shown instead of the
                // values; if just one is empty, both rows are still shown.
                if (TextUtils.isEmpty(growthInfo.getChild_height()) && TextUtils.isEmpty(growthInfo.getChild_weight())) {
                    growthRecordView.setVisibility(View.GONE);
                    recordTipsView.setVisibility(View.VISIBLE);
                    weightView.setVisibility(View.GONE);
                    heightView.setVisibility(View.GONE);
                } else {
                    recordTipsView.setVisibility(View.GONE);
                    weightView.setVisibility(View.VISIBLE);
                    heightView.setVisibility(View.VISIBLE);
                    weightView.setText("体重：" + growthInfo.getChild_weight() + "kg");
                    heightView.setText("身高：" + growthInfo.getChild_height() + "cm");
                    growthRecordView.setVisibility(View.VISIBLE);
                }

                refreshLayout.finishRefresh();
                List<GrowthInfo.RecordInfo> newData = growthInfo.getGrowth_records();
                // When the list had rows and the new result is null or empty, notifyDataChanged
                // follows setData; in every other case only setData is called.
                if (pagingHelper.getData() != null && pagingHelper.getData().size() > 0 && (newData ==null || newData.size() == 0)) {
                   pagingHelper.setData(newData);
                   pagingHelper.notifyDataChanged();
                } else {
                    pagingHelper.setData(newData);
                }

                // On an empty list the link becomes INVISIBLE rather than GONE, so it keeps its
                // space in the layout.
                if (pagingHelper.getData() != null && pagingHelper.getData().size() > 0) {
                    moreRecordView.setVisibility(View.VISIBLE);
                } else {
                    moreRecordView.setVisibility(View.INVISIBLE);
                }

                break;
            case 2311:
                AppDroid.getInstance().growthFileNeedsRefresh = false;
                AppDroid.getInstance().growthFileNeedsReload = false;
                String errorMsg = "获取数据失败";
                if (msg.obj != null) {
                    errorMsg = msg.obj.toString();
                }

                // With canLoadMore true the full error view is shown, otherwise just a toast;
                // either way the list data is then set to null.
                if (pagingHelper.canLoadMore()) {
                    showErrorView(errorMsg, true);
                } else {
                    showToast(errorMsg);
                }
                refreshLayout.finishRefresh();
                pagingHelper.setData(null);
                break;
            case 2322:
                if (msg.obj != null) {
                    showToast(((LogicResult) msg.obj).getResponseMessage());
                }
                // The row at clickedPosition is removed even when msg.obj is null; the toast
                // appears only when it isn't.
                adapter.removeItem(clickedPosition);
                break;
            case 2323:
                showToast(msg.obj != null ? msg.obj.toString() : "删除数据失败");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.empty_tv:
                Intent intent = new Intent(GrowthFileActivity.this, AddGrowthRecordActivity.class);
                intent.putExtra("child_birth", growthInfo.getChild_birth());
                intent.putExtra("child_code", childCode);
                startActivity(intent);
                break;
            // The retry view reloads from the first page unless a load is already running, so
            // repeated taps don't stack requests.
            case R.id.loading_view:
                if (!pagingHelper.isLoading()) {
                    pagingHelper.loadPage(true);
                }
                break;
            case R.id.tv_child_growth_record:
                // The app-wide flag is cleared before the height and weight history screen opens;
                // the more-records case below does the same with growthRecordsNeedRefresh.
                AppDroid.getInstance().heightWeightNeedsRefresh = false;
                Intent heightWeightIntent2 = new Intent(this, HeightWeightRecordActivity.class);
                heightWeightIntent2.putExtra("child_code", childCode);
                heightWeightIntent2.putExtra("child_birth", growthInfo.getChild_birth());
                startActivity(heightWeightIntent2);
                // resetState runs after each of these three launches, but not after the empty-text
                // launch or the popup launches.
                adapter.resetState();
                break;
            case R.id.tv_more_record:
                AppDroid.getInstance().growthRecordsNeedRefresh = false;
                Intent recordIntent = new Intent(this, GrowthRecordActivity.class);
                recordIntent.putExtra("child_code", childCode);
                recordIntent.putExtra("child_birth", growthInfo.getChild_birth());
                startActivity(recordIntent);
                adapter.resetState();
                break;
            case R.id.tv_record_tips:
                Intent heightWeightIntent = new Intent(this, AddHeightWeightActivity.class);
                heightWeightIntent.putExtra("child_birth", growthInfo.getChild_birth());
                heightWeightIntent.putExtra("child_code", childCode);
                startActivity(heightWeightIntent);
                adapter.resetState();
                break;
            case R.id.btn_record:
                showRecordPopup();
                break;
            default:
                break;
        }
    }


    public void showRecordPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_record_child_growth, null);
        // The popup is full width and as tall as the display plus the navigation bar. It is shown
        // at the bottom, offset by the bottom inset. Each call builds a new PopupHolder and stores
        // it in popupMenu, which all three listeners dismiss.
        popupMenu = new PopupHolder(this, contentView, ViewGroup.LayoutParams.MATCH_PARENT, AppDroid.getInstance().displayHeight + AppUtils.getNavigationBarHeight(this));
        TextView cancel = contentView.findViewById(R.id.tv_cancel_pop);
        TextView heightWeightTV = contentView.findViewById(R.id.icon_height_weight);
        TextView growthTV = contentView.findViewById(R.id.icon_growth_record);
        heightWeightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GrowthFileActivity.this, AddHeightWeightActivity.class);
                intent.putExtra("child_birth", growthInfo.getChild_birth());
                intent.putExtra("child_code", childCode);
                startActivity(intent);
                popupMenu.dismissPopup();
            }
        });
        growthTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GrowthFileActivity.this, AddGrowthRecordActivity.class);
                intent.putExtra("child_birth", growthInfo.getChild_birth());
                intent.putExtra("child_code", childCode);
                startActivity(intent);
                popupMenu.dismissPopup();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismissPopup();
            }
        });
        popupMenu.setPopupAnimation(R.style.pop_animation);
        popupMenu.showPopup(getWindow().getDecorView(), Gravity.BOTTOM, 0, AppUtils.getBottomInset(this));
    }

    /**
     * shareRecord and onRecordShare both end in shareRecordInternal, so either entry point opens
     * the same dialog.
     */
    public void shareRecord(GrowthInfo.RecordInfo recordInfo) {
        shareRecordInternal(recordInfo);
    }

    public void onRecordShare(GrowthInfo.RecordInfo recordInfo) {
        shareRecordInternal(recordInfo);
    }

    private void shareRecordInternal(GrowthInfo.RecordInfo recordInfo) {
        if (recordInfo == null) {
            return;
        }
        UMImage thumb;
        // Only the first image is checked: its URL is used when the list is non-empty and that URL
        // is non-empty. An empty list or a first image without a URL falls back to the default
        // drawable.
        if (recordInfo.getImg_list() != null && recordInfo.getImg_list().size() > 0) {
            if (!TextUtils.isEmpty(recordInfo.getImg_list().get(0).getUrl())) {
                thumb = new UMImage(this, recordInfo.getImg_list().get(0).getUrl());
            } else {
                thumb = new UMImage(this, R.drawable.default_share_bmp);
            }
        } else {
            thumb = new UMImage(this, R.drawable.default_share_bmp);
        }
        // The record's share URL goes through StringUtils.buildShareUrl. Title and description are
        // fixed text, and the dialog offers WeChat, WeChat Moments and QQ, with results reported
        // to shareListener.
        UMWeb web = new UMWeb(StringUtils.buildShareUrl(recordInfo.getShare_url()));
        web.setTitle("我家宝宝的成长瞬间");//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("宝宝的成长记录");//描述
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setCallback(shareListener);
        shareDialog.open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI so that shares returning through another app
        // can still reach shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void deleteRecord(GrowthInfo.RecordInfo item, int position) {
        // Stored before the request is sent so that the delete-success message knows which row to
        // remove.
        clickedPosition = position;
        growthLogic.deleteGrowthRecord(childCode, item.getGrowth_record_id());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
