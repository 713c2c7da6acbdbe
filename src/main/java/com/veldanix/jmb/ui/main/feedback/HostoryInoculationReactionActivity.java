/*
 * Lists a child's past vaccination reaction reports under a header with photo, name and age.
 * initData sends AppointMentLogic.queryChildRecord with the "child_code" extra and loads the photo
 * from the local binder record. dispatchMessage receives either the AbnormalInfo list, which it
 * stores in abnormalList for ReactionAdapter, or an error text. Each row joins the site, overall
 * reaction and other symptoms into one sentence. Tapping a row opens
 * HostoryInoculationDetailActivity with that record's abnormal id.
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
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AbnormalInfo;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.ui.inquiry.view.JustifyTextView;
import com.veldanix.jmb.ui.main.view.CircleImageView;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class HostoryInoculationReactionActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    private final String TAG = HostoryInoculationReactionActivity.class.getSimpleName();
    private ListView listView;
    private ReactionAdapter reactionAdapter;
    /**
     * Created in initView. initData and the retry in onClick call it without a null check.
     */
    private AppointMentLogic appointLogic;
    private View headerView;
    private CircleImageView childPhoto;
    private TextView nameView;
    private TextView ageView;

    /**
     * Shared with ReactionAdapter. It is null until the first reply and is replaced wholesale by
     * each reply.
     */
    private List<AbnormalInfo> abnormalList;
    /**
     * Taken only from the intent. Unlike the evaluation list there is no fallback, so it is null
     * when the extra is missing.
     */
    private String childCode;

    @Override
    protected void initView() {
        appointLogic = new AppointMentLogic();
        // Attaches this activity's handler and lifecycle so query replies arrive in
        // dispatchMessage.
        appointLogic.attach(getHandler(), getLifecycle());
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
        headerView = LayoutInflater.from(this).inflate(R.layout.list_view_head_view_layout, null);
        childPhoto = (CircleImageView) headerView.findViewById(R.id.child_photo);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        ageView = (TextView) headerView.findViewById(R.id.tv_age);
    }

    private void initListeners() {
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        setTitleBar(true, "历史接种反馈", false);
        if (getIntent() != null) {
            childCode = getIntent().getStringExtra("child_code");
        }

        reactionAdapter = new ReactionAdapter();
        // Added before setAdapter and not selectable, so list positions run one ahead of
        // abnormalList indexes.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(reactionAdapter);

        appointLogic.queryChildRecord(childCode);

        bindChildInfo();
    }

    private void bindChildInfo() {
        BinderDBInfo bindInfo = BinderInfoDao.getInstance()
                .queryBinderInfo(AppDroid.getInstance().getUserCode(), childCode);
        // Falls back to ic_child when no local photo path is stored or the file no longer exists.
        // A file that fails to open or decode leaves the photo unchanged.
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

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        switch (msg.what) {
            case 2138:
                // msg.obj is expected to hold the List of AbnormalInfo; the cast is unchecked.
                abnormalList = (List<AbnormalInfo>) msg.obj;
                if (abnormalList != null && abnormalList.size() > 0) {
                    closeLoadingView();

                    // Header name and age both come from the first record. A blank name shows the
                    // child code instead.
                    if (!TextUtils.isEmpty(abnormalList.get(0).getChild_name())) {
                        nameView.setText(abnormalList.get(0).getChild_name());
                    } else {
                        nameView.setText(childCode);
                    }

                    ageView.setText(abnormalList.get(0).getAge());

                    reactionAdapter.notifyDataSetChanged();
                } else {
                    // A null or empty result keeps the loading view and shows the empty-data tip.
                    showErrorTip("暂无数据");
                }
                break;

            case 2139:
                // Shows the error text carried in msg.obj, or a generic failure tip when there is
                // none.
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
            case R.id.loading_view:
                // Tapping the loading view repeats the query with the same child code.
                appointLogic.queryChildRecord(childCode);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the abnormal id is passed on; the detail screen gets no other part of the record.
        Intent intent = new Intent(this, HostoryInoculationDetailActivity.class);
        // Minus one skips the header: the first record is tapped as position 1 and read at index
        // 0.
        intent.putExtra("abnormal_id", reactionAdapter.getAbnormalInfo(position - 1).getAbnormal_id());
        startActivity(intent);
    }

    private class ReactionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list means zero rows, so only the header shows until data arrives.
            return (abnormalList != null) ? abnormalList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getAbnormalInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public AbnormalInfo getAbnormalInfo(int position){
            return abnormalList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReactionViewHolder holder;
            // New rows get a ReactionViewHolder stored as the tag. Recycled rows reuse it without
            // further lookups.
            if (convertView == null) {
                holder = new ReactionViewHolder();
                convertView = LayoutInflater.from(HostoryInoculationReactionActivity.this)
                        .inflate(R.layout.activity_hostory_inocu_list_item_layout, null);
                holder.vaccineNameView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
                holder.vaccineCountView = (TextView) convertView.findViewById(R.id.tv_vaccine_count);
                holder.vaccineTimeView = (TextView) convertView.findViewById(R.id.tv_vaccine_time);
                holder.findTimeView = (TextView) convertView.findViewById(R.id.tv_find_time);

                holder.reactionView = (JustifyTextView) convertView.findViewById(R.id.tv_zz);

                convertView.setTag(holder);
            } else {
                holder = (ReactionViewHolder) convertView.getTag();
            }

            AbnormalInfo abnormalInfo = getAbnormalInfo(position);
            holder.vaccineNameView.setText(abnormalInfo.getVaccine_name());
            holder.vaccineTimeView.setText(abnormalInfo.getJz_date());

            holder.findTimeView.setText(abnormalInfo.getFind_date());

            // Builds the sentence from up to three labelled parts, joined by "；" and closed with
            // "。". Empty parts are left out. For example, site X, no overall reaction and other
            // symptom Y give "接种部位X；其他症状Y。".
            String reactionContent = null;
            if (!StringUtils.isEmpty(abnormalInfo.getJz_site())) {
                reactionContent = "接种部位" + abnormalInfo.getJz_site();
            }

            // The separator is added only when something comes before it, so a lone overall
            // reaction starts without "；".
            if (!StringUtils.isEmpty(reactionContent)
                    && !StringUtils.isEmpty(abnormalInfo.getJz_reaction())) {
                reactionContent = reactionContent + "；综合反应" + abnormalInfo.getJz_reaction();
            } else if (!StringUtils.isEmpty(abnormalInfo.getJz_reaction())) {
                reactionContent = "综合反应" + abnormalInfo.getJz_reaction();
            }

            if (!StringUtils.isEmpty(reactionContent)
                    && !StringUtils.isEmpty(abnormalInfo.getOther_reaction())) {
                reactionContent = reactionContent + "；其他症状" + abnormalInfo.getOther_reaction();
            } else if (!StringUtils.isEmpty(abnormalInfo.getOther_reaction())) {
                reactionContent = "其他症状" + abnormalInfo.getOther_reaction();
            }

            // Always sets the text, clearing it to "" when no part is present, so a recycled row
            // never keeps another record's reactions.
            if (!TextUtils.isEmpty(reactionContent)) {
                holder.reactionView.setText(reactionContent + "。");
            }else {
                holder.reactionView.setText("");
            }

            return convertView;
        }

        private class ReactionViewHolder {
            TextView vaccineNameView;
            TextView vaccineCountView;
            TextView vaccineTimeView;
            TextView findTimeView;

            JustifyTextView reactionView;
        }
    }

}
