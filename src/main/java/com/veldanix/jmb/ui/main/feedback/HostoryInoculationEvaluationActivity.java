/*
 * Shows a person's past service evaluations as a list under a header with photo, name and age.
 * onCreate resolves the person code from the intent or from AppDroid, asks FeedBackLogic for the
 * list, and fills the photo from the local binder record. The list and error replies come back as
 * messages to dispatchMessage, which stores the list in feedbackList and refreshes the header text
 * and HistoryAdapter. HistoryAdapter reads feedbackList directly, so new data reaches the rows
 * only by replacing that field and calling notifyDataSetChanged. Tapping a row opens
 * HostoryInoculationEvaluationDetailActivity with that row's HistoryFeedBackInfo.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.logic.feedback.model.HistoryFeedBackInfo;
import com.veldanix.jmb.ui.main.view.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class HostoryInoculationEvaluationActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    private final String TAG = HostoryInoculationEvaluationActivity.class.getSimpleName();
    private ListView listView;
    private View headerView;
    private CircleImageView childPhoto;
    private TextView nameView;
    private TextView ageView;

    /**
     * Created in initView. loadFeedbackList calls it without a null check, so it must be set
     * before initData runs.
     */
    private FeedBackLogic feedBackLogic;
    private HistoryAdapter historyAdapter;
    /**
     * Read only when adultFeedBackView is true, to fill the header name and age. It comes from the
     * "CurrentAdultInfo" extra.
     */
    private AdultInfo adultInfo;

    private String childCode;
    /**
     * Chooses where the fallback person code, name and age come from: the current adult when true,
     * otherwise the current binder.
     */
    private boolean adultFeedBackView = false;

    //list数据
    private List<HistoryFeedBackInfo> feedbackList = new ArrayList<>();

    @Override
    protected void initView() {
        feedBackLogic = new FeedBackLogic();
        // Passes this activity's handler and lifecycle so the logic's replies can reach
        // dispatchMessage.
        feedBackLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hostory_inocu_layout);
        // 初始化视图
        initViews();
        // 初始化数据
        initData();
        // 设置监听
        initListeners();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        // Inflated without a parent. It becomes the list header in initData, so it scrolls with
        // the rows.
        headerView = LayoutInflater.from(this).inflate(R.layout.list_view_head_view_layout, null);
        childPhoto = (CircleImageView) headerView.findViewById(R.id.child_photo);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        ageView = (TextView) headerView.findViewById(R.id.tv_age);
    }

    private void initListeners() {
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        setTitleBar(true, "历史服务评价", false);
        if (getIntent() != null) {
            childCode = getIntent().getStringExtra("child_code");
            adultFeedBackView = getIntent().getBooleanExtra("isAdultFeedBackView", false);
            adultInfo = (AdultInfo) getIntent().getSerializableExtra("CurrentAdultInfo");
        }

        // An empty or absent "child_code" extra falls back to a code from AppDroid. For example,
        // with isAdultFeedBackView true and no code, the current adult code is used.
        if (TextUtils.isEmpty(childCode)) {
            if (adultFeedBackView) {
                childCode = AppDroid.getInstance().getCurrentAdultCode();
            } else {
                childCode = AppDroid.getInstance().getCurrentBinder().getPersonCode();
            }
        }

        historyAdapter = new HistoryAdapter();
        // Added before setAdapter and marked not selectable. Every row position the ListView
        // reports is therefore one higher than that row's index in feedbackList.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(historyAdapter);

        // The request starts before the header photo is bound. Its result is handled later in
        // dispatchMessage.
        loadFeedbackList();
        bindChildInfo();
    }

    private void bindChildInfo() {
        BinderDBInfo bindInfo = BinderInfoDao.getInstance()
                .queryBinderInfo(AppDroid.getInstance().getUserCode(), childCode);

        // Uses the locally stored photo path. The default ic_child image is shown when the path is
        // empty or the file is gone. A file that fails to decode, or a FileNotFoundException,
        // leaves the photo as it was.
        if (!TextUtils.isEmpty(bindInfo.getPhotoLocalUrl())) {
            try {
                if ((new File(bindInfo.getPhotoLocalUrl())).exists()) {
                    Bitmap bm = BitmapFactory.decodeStream(new FileInputStream(bindInfo.getPhotoLocalUrl()));
                    if (bm != null) {
                        childPhoto.setImageBitmap(bm);
                    }
                } else {
                    childPhoto.setImageResource(R.drawable.ic_child);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            childPhoto.setImageResource(R.drawable.ic_child);
        }
    }

    private void loadFeedbackList() {
        feedBackLogic.getChildFeedbackList(childCode);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        switch (msg.what) {
            case 2584:
                // msg.obj is expected to be the List of HistoryFeedBackInfo; the cast is
                // unchecked.
                feedbackList = (List<HistoryFeedBackInfo>) msg.obj;
                // The loading view is closed only when at least one record arrived. Null or an
                // empty list shows the empty-data tip instead.
                if (feedbackList != null && feedbackList.size() > 0) {
                    closeLoadingView();

                    // The name comes from the first record's child name when present. Otherwise it
                    // comes from the adult info or the current binder, depending on
                    // adultFeedBackView.
                    if (!TextUtils.isEmpty(feedbackList.get(0).getChild_name())) {
                        nameView.setText(feedbackList.get(0).getChild_name());
                    } else {
                        if (adultFeedBackView) {
                            nameView.setText(adultInfo.getAdultName());
                        }else if (AppDroid.getInstance().getCurrentBinder() != null) {
                            nameView.setText(AppDroid.getInstance().getCurrentBinder().getName());
                        }
                    }

                    // The age never comes from the records, only from adultInfo or the current
                    // binder. With neither available, the age view keeps its old text.
                    if (adultFeedBackView) {
                        ageView.setText(adultInfo.getAge());
                    }else if (AppDroid.getInstance().getCurrentBinder() != null) {
                        ageView.setText(AppDroid.getInstance().getCurrentBinder().getAge());
                    }

                    historyAdapter.notifyDataSetChanged();
                } else {
                    showErrorTip("暂无数据");
                }
                break;

            case 2585:
                // Shows the message object's text when one is given, else a generic failure tip.
                if (msg.obj != null) {
                    showErrorTip(msg.obj.toString());
                } else {
                    showErrorTip("获取数据失败！");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Tapping the loading view retries the same request.
            case R.id.loading_view:
                loadFeedbackList();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reuses the intent this activity was started with, so its extras such as "child_code"
        // travel on to the detail screen along with the chosen record.
        android.content.Intent intent = getIntent();
        intent.setClass(this, HostoryInoculationEvaluationDetailActivity.class);
        // Subtracts one for the header view: tapping the first record gives position 1 and index
        // 0.
        intent.putExtra("HistoryFeedBackInfo", historyAdapter.getFeedbackInfo(position - 1));
        startActivity(intent);
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while feedbackList is null, so the list shows only the header until data
            // arrives.
            return (feedbackList != null) ? feedbackList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getFeedbackInfo(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        public HistoryFeedBackInfo getFeedbackInfo(int position){
            return feedbackList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            // Recycled rows carry their HistoryViewHolder in the tag, so the child views are
            // looked up only when a row is first inflated.
            if (convertView == null) {
                holder = new HistoryViewHolder();
                convertView = LayoutInflater.from(HostoryInoculationEvaluationActivity.this)
                        .inflate(R.layout.activity_hostory_inocu_evaluation_list_item_layout, null);
                holder.vaccineNameView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
                holder.vaccineTimeView = (TextView) convertView.findViewById(R.id.tv_vaccine_time);

                holder.starView = (YStarView) convertView.findViewById(R.id.rb_star);
                holder.evaluationView = (TextView) convertView.findViewById(R.id.tv_evaluation);

                holder.replyContainer = (LinearLayout) convertView.findViewById(R.id.ll_doctor_reply_view);
                holder.replyView = (TextView) convertView.findViewById(R.id.tv_reply);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }

            HistoryFeedBackInfo feedBackInfo = getFeedbackInfo(position);
            holder.vaccineNameView.setText(feedBackInfo.getJz_vaccine());
            holder.vaccineTimeView.setText(feedBackInfo.getJz_date());

            // The rating string must parse as an integer. The same number is used as both maximum
            // and rating, so "4" sets both to 4.
            setStars(holder.starView, Integer.valueOf(feedBackInfo.getStation_evaluate()));

            holder.evaluationView.setText(feedBackInfo.getFeedback_content());

            // Hidden first because a recycled row may still show a previous record's reply. It is
            // shown again only for a non-empty reply.
            holder.replyContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(feedBackInfo.getReply_content())) {
                holder.replyContainer.setVisibility(View.VISIBLE);
                holder.replyView.setText(feedBackInfo.getReply_content());
            }
            return convertView;
        }

        private void setStars(YStarView starView, int number) {
            starView.setStarMaxNumber(number);
            starView.setStarRating(number);
        }

        private class HistoryViewHolder {
            TextView vaccineNameView;
            TextView vaccineTimeView;
            YStarView starView;
            TextView evaluationView;
            LinearLayout replyContainer;
            TextView replyView;
        }
    }
}
