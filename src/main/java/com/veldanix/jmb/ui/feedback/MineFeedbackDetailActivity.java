/*
 * Shows one feedback record taken from the launching intent: its date, type, text, any attached
 * photos, and either the handling reply or a waiting notice. onCreate finds the views and then
 * fills them once from the serialized record. No data is requested here, and handleStateMessage
 * only hands messages to the base class. Photo paths are wrapped into the photo model used by the
 * shared photo grid adapter. Tapping a photo measures the on-screen bounds of the grid cells
 * before opening the full-screen preview at that photo.
 */
package com.veldanix.jmb.ui.feedback;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.previewlibrary.GPreviewBuilder;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.feedback.model.FeedBackInfo;
import com.veldanix.jmb.logic.growthrecord.model.GrowthInfo;
import com.veldanix.jmb.ui.growthrecord.view.GrowthPhotoAdapter;
import com.veldanix.jmb.ui.inquiry.view.JustifyTextView;

import java.util.ArrayList;
import java.util.List;

public class MineFeedbackDetailActivity extends BasicActivity {

    private TextView tvFeedbackDate;
    private TextView tvProblemType;
    private JustifyTextView tvFeedbackContent;
    private RelativeLayout handleRelativeLayout;
    private LinearLayout handleLinearLayout;
    private TextView handleDate;
    private TextView handleReply;
    private TextView waitHandle;

    private GridView photoGridView;
    private FeedBackInfo feedBackInfo;
    /**
     * Filled by loadPhotos and shared with the preview, which reads each photo's bounds.
     */
    private List<GrowthInfo.RecordInfo.Photo> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_feedback_record_detail);
        // Views must be looked up before showFeedback fills them.
        findViews();
        showFeedback();
        onSetupEmpty();
    }

    private void findViews(){
        tvFeedbackDate = findViewById(R.id.tv_feedback_date);
        tvProblemType = findViewById(R.id.tv_problem_type);
        tvFeedbackContent = findViewById(R.id.tv_feedback_content);
        photoGridView = findViewById(R.id.record_photo_gridView);
        handleRelativeLayout = findViewById(R.id.rl_handle_view);
        handleLinearLayout = findViewById(R.id.ll_handle_view);
        handleDate = findViewById(R.id.handle_date);
        handleReply = findViewById(R.id.handle_reply);
        waitHandle = findViewById(R.id.wait_handle);
    }

    private void showFeedback(){
        setTitleBar(true, "历史反馈", false);
        // The record comes from the serializable extra named "FeedBackInfo"; without it an error
        // tip is shown and none of the fields are filled.
        feedBackInfo = (FeedBackInfo) getIntent().getSerializableExtra("FeedBackInfo");
        if (feedBackInfo == null) {
            showErrorTip("数据有误!");
            return;
        } else {
            closeLoadingView();
        }
        tvFeedbackDate.setText(feedBackInfo.getCreateTime());
        tvProblemType.setText(feedBackInfo.getTypeName());
        tvFeedbackContent.setNeedLeft(false);
        tvFeedbackContent.setText(feedBackInfo.getContent());
        handleDate.setText(feedBackInfo.getDealTime());
        handleReply.setText(feedBackInfo.getDealResult());
        loadPhotos(feedBackInfo.getImgList());
        // Passes true when the deal status is "0", which shows the waiting notice; any other
        // status shows the handling date and reply.
        setHandleVisible(TextUtils.equals("0", feedBackInfo.getDealStatus()));
    }

    @Override
    protected void initView() {
    }

    private void onSetupEmpty(){

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
    }

    private void loadPhotos(List<String> imgList) {
        // A null or empty list returns before any adapter is set, so the grid stays empty and has
        // no click handling.
        if(imgList == null || imgList.size() == 0)return;
        for (String photo : imgList) {
            GrowthInfo.RecordInfo.Photo p = new GrowthInfo.RecordInfo.Photo(photo);
            photos.add(p);
        }
        // 绑定照片
        GrowthPhotoAdapter adapter = new GrowthPhotoAdapter(
                MineFeedbackDetailActivity.this,
                R.layout.gridview_imageview_item,
                0,
                photos);
        photoGridView.setAdapter(adapter);
        photoGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Measuring starts at the first visible cell; photos before it keep the
                        // bounds they already had.
                        int index = photoGridView.getFirstVisiblePosition();
                        updatePhotoBounds(photos, index, photoGridView);
                        // The preview opens at the tapped position, which may differ from the
                        // first visible index used for measuring.
                        GPreviewBuilder.from(MineFeedbackDetailActivity.this)
                                .setData(photos)
                                .setCurrentIndex(position)
                                .setSingleFling(true)
                                .setDrag(true)
                                .setFullscreen(false)
                                .setType(GPreviewBuilder.IndicatorType.Dot)
                                .start();
                    }
                });
    }

    private void setHandleVisible(boolean visible) {
        // True means not yet handled: the reply block is hidden and the waiting text shown, and
        // false does the reverse.
        handleRelativeLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        handleLinearLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        waitHandle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives each photo from firstPosition to the end a new rectangle. The rectangle is the global
     * visible area of the photo's image view when the adapter returns a view for it, and stays
     * empty otherwise. With 5 photos and firstPosition 2, photos 2, 3 and 4 are updated.
     */
    private void updatePhotoBounds(List<GrowthInfo.RecordInfo.Photo> photos, int firstPosition, GridView gridView) {
        for (int i = firstPosition; i < photos.size(); i++) {
            Rect bounds = new Rect();
            GrowthPhotoAdapter adapter = (GrowthPhotoAdapter) gridView.getAdapter();
            View view = adapter.getViewAt(i, gridView);
            if (view != null) {
                ImageView imageView = view.findViewById(R.id.grid_item_view);
                imageView.getGlobalVisibleRect(bounds);
            }
            photos.get(i).setBounds(bounds);
        }
    }
}
