/*
 * Lists ProblemInfo rows with title, read count and creation time, and a row tap opens
 * KnowledgeActivity on the problem's content URL. It also carries a delete/share popup for growth
 * records: delete asks for confirmation, shows the host's loading dialog and calls the host's
 * deleteRecord, and removeItem2 later drops the row and dismisses that loading dialog. popupWindow
 * and dialog are null while nothing is shown and are reset by dismiss listeners, which keeps at
 * most one of each open at a time. The host context must be an Activity for the popup and a
 * BasicActivity for the loading dialog.
 */
package com.veldanix.jmb.ui.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.feedback.model.ProblemInfo;
import com.veldanix.jmb.logic.growthrecord.model.GrowthInfo;
import com.veldanix.jmb.ui.growthrecord.GrowthFileActivity;
import com.veldanix.jmb.ui.growthrecord.GrowthRecordActivity;
import com.veldanix.jmb.ui.growthrecord.view.GrowthPhotoAdapter;
import com.veldanix.jmb.ui.growthrecord.view.SmartPopupWindow;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomProblemAdapter extends CommonRecycleViewAdapter {
    /**
     * Used for inflating, starting activities and building the popup and dialog, and cast to host
     * activity types for share and delete.
     */
    private final Context hostContext;

    private SmartPopupWindow popupWindow;

    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    private List<String> statusLabels = new ArrayList<>();
    private CommonDialog dialog = null;

    public CustomProblemAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.hostContext = context;
        statusLabels.add("已处理");
    }

    @Override
    public void bindItemView(CommonViewHolder viewHolder, int position) {
        // The items are cast to ProblemInfo, so the list must hold only that type.
        ProblemInfo problemInfo = (ProblemInfo) getItem(position);

        setText2(viewHolder, R.id.handle_reply, problemInfo.getTitle());
        setText2(viewHolder, R.id.tv_feedback_type, problemInfo.getReadNum());
        setText2(viewHolder, R.id.tv_record_date, problemInfo.getCreateTime());

        // The listener captures this row's problemInfo, so each row opens its own URL.
        setTagAndClickListener(viewHolder, position, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(hostContext, KnowledgeActivity.class);
                // Opens the detail page on the content URL, titled 问题详情, with the right button and
                // full-screen flags set to true.
                intent.putExtra("intent_url", problemInfo.getContentUrl());
                intent.putExtra("title", "问题详情");
                intent.putExtra("isNeedRightBtn", true);
                intent.putExtra("is_NeedFull", true);
                hostContext.startActivity(intent);
            }
        });
    }

    /**
     * Plain dismiss fires the dismiss listener, which clears popupWindow.
     */
    public void dismissPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * 显示更多操作弹出窗口
     */
    public void showOperationPopup(final View anchor, final int position) {
        // Works as a toggle: a second call while the popup is open closes it and returns without
        // opening a new one.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismissAnimated();
            this.popupWindow = null;
            return;
        }

        View popContentView = LayoutInflater.from(hostContext).inflate(R.layout.pop_record_operation, null);
        TextView tvDelete = (TextView) popContentView.findViewById(R.id.tv_delete);
        TextView tvShare = (TextView) popContentView.findViewById(R.id.tv_share);

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The anchor's tag must hold a GrowthInfo.RecordInfo, or this cast throws.
                GrowthInfo.RecordInfo recordInfo = (GrowthInfo.RecordInfo) anchor.getTag();
                showDeleteDialog("您是否确认删除当前记录？", recordInfo, position);
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing reaches only the two growth-record hosts; in any other host the tap just
                // closes the popup.
                if (hostContext instanceof GrowthFileActivity) {
                    ((GrowthFileActivity) hostContext).onRecordShare((GrowthInfo.RecordInfo) anchor.getTag());
                } else if (hostContext instanceof GrowthRecordActivity) {
                    ((GrowthRecordActivity) hostContext).onRecordShare((GrowthInfo.RecordInfo) anchor.getTag());
                }
                popupWindow.dismiss();
            }
        });

        // The cast requires hostContext to be an Activity, and BasicActivity is required later for
        // the loading dialog.
        this.popupWindow = SmartPopupWindow.PopupBuilder.create((Activity) hostContext, popContentView)
                .setWindowAlpha(1f)
                .setAnimationStyle2(R.style.pop_czda_animation)
                .setScaleAnimation(true, 200)
                .setSize(DensityUtils.dp2px(hostContext, 150), DensityUtils.dp2px(hostContext, 40))
                .setFocusable2(true)
                .build();

        this.popupWindow.showAnchoredWithOffset(anchor, 0, 1, -10, 0);
        this.popupWindow.setFocusable(false);
        // Clearing the field on dismiss makes the next call build a new popup instead of taking
        // the toggle-close path.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });

    }

    private void showDeleteDialog(String msg, GrowthInfo.RecordInfo recordInfo, int position) {
        // Ignores a second delete request while a confirmation dialog is already open.
        if (dialog != null) return;
        dialog = new CommonDialog(hostContext, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_exit_layout);

        TextView tvTopTip = (TextView) dialog.findViewById(R.id.tv_top_tip);
        TextView errorTitle = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView relogin = (TextView) dialog.findViewById(R.id.tv_relogin);

        errorTitle.setText(msg);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the listener that clears the dialog field.
                dialog.dismiss();
            }
        });

        relogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BasicActivity) hostContext).showLoadingDialog("正在删除数据");
                // The host is expected to call removeItem2 after deleting, which dismisses the
                // loading dialog shown just above.
                if (hostContext instanceof GrowthFileActivity) {
                    ((GrowthFileActivity) hostContext).deleteRecord(recordInfo, position);
                } else if (hostContext instanceof GrowthRecordActivity) {
                    ((GrowthRecordActivity) hostContext).deleteRecord(recordInfo, position);
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Qualified with the outer class because the callback's parameter is also named
                // dialog.
                CustomProblemAdapter.this.dialog = null;
            }
        });

        dialog.show();
    }

    /**
     * Sets the global refresh flag first, even when the list is empty. position must be inside the
     * list or remove throws.
     */
    public void removeItem2(int position) {
        AppDroid.getInstance().growthFileNeedsRefresh = true;
        if (getItems().size() > 0) {
            getItems().remove(position);
            notifyItemRemoved(position);
            // Rebinds every row so click handlers capture their new positions; for example,
            // removing index 1 of 3 rebinds the remaining two rows as 0 and 1.
            notifyItemRangeChanged(0, getItems().size());
            ((BasicActivity) hostContext).dismissLoadingDialog();
            if (getItems().size() == 0) {
                // A full refresh once the last row is gone.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Records the on-screen rectangle of each photo's image from index position to the end; a cell
     * the adapter cannot supply keeps an empty Rect, all zeros.
     */
    private void updatePhotoBounds(List<GrowthInfo.RecordInfo.Photo> photos, int position, GridView photoGridView) {
        for (int i = position; i < photos.size(); i++) {
            Rect bound = new Rect();
            GrowthPhotoAdapter photoAdapter = (GrowthPhotoAdapter) photoGridView.getAdapter();
            View cellView = photoAdapter.getViewAt(i, photoGridView);
            if (cellView != null) {
                ImageView iv = (ImageView) cellView.findViewById(R.id.grid_item_view);
                iv.getGlobalVisibleRect(bound);
            }
            photos.get(i).setBounds(bound);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are positions, so an ID refers to whatever item is at that index.
        return position;
    }

}
