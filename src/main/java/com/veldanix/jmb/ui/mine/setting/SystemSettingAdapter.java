/*
 * Binds settings rows in a RecyclerView from a list of SettingItemInfo; each row has an icon, a
 * title, content text, an optional red dot and a right-hand area. Row clicks go to one
 * OnItemClickListener2 along with the item and its position, and so do right-area clicks on every
 * row except the account id row. On the account id row the right area copies the content to the
 * clipboard instead. The adapter keeps the same list it passes to the base class, so
 * updateItemContent edits that shared list in place and then redraws all rows.
 */
package com.veldanix.jmb.ui.mine.setting;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.message.model.SettingItemInfo;
import com.veldanix.jmb.ui.user.AccountInfoActivity;
import com.veldanix.jmb.utils.StringUtils;

import java.util.List;

/**
 * 个人中心适配器
 *
 */
public class SystemSettingAdapter extends CommonRecycleViewAdapter {
    private OnItemClickListener2 listener;
    private List<SettingItemInfo> settingItems;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is cast to CommonViewHolder, so the base class must create holders of that
        // type.
        bindItemView((CommonViewHolder) holder, position);
    }

    public interface OnItemClickListener2 {
        void onItemClick(SettingItemInfo info, int position);
    }
    public void setListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    /**
     * The raw List is assigned without a type check, so every element must be a SettingItemInfo or
     * bindItemView throws ClassCastException when it reads that row.
     */
    public SystemSettingAdapter(Context context, List items, int layoutId) {
        super(context, items, layoutId);

        this.settingItems = items;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {
        final SettingItemInfo info = settingItems.get(position);

        ImageView iconImageView = (ImageView) holder.getView(R.id.iv_setting_icon);
        TextView titleTextView = (TextView) holder.getView(R.id.tv_title);
        TextView subtitleTextView = (TextView) holder.getView(R.id.tv_content);
        LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.ll_item);
        View redDotView = holder.getView(R.id.view_red_dot);
        LinearLayout copyLayout = (LinearLayout) holder.getView(R.id.ll_right);
        ImageView rightArrow = (ImageView) holder.getView(R.id.right_arrow);
        TextView copyTextView = (TextView) holder.getView(R.id.tv_content_copy);
        // Rows are recycled, so the visibility changes made for an account id row are reset here
        // before each bind.
        subtitleTextView.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        copyTextView.setVisibility(View.GONE);

        // The account id row is found by its tag, not its position, so it can sit anywhere in the
        // list.
        if (TextUtils.equals(AccountInfoActivity.ACCOUNT_ID_EXTRA, info.getTag())) {
            rightArrow.setVisibility(View.GONE);
            copyTextView.setVisibility(View.VISIBLE);
            copyLayout.setOnClickListener(view -> {
                copyContentToClipboard(info, view);
            });
            subtitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black_color));
        } else {
            copyLayout.setOnClickListener(view -> dispatchItemClick(info, position, view));
            // On the phone, WeChat and QQ rows, the content text is black when the matching
            // app-wide flag shows the account is bound and blue when it is not.
            if (info.getResId() == R.drawable.icon_mine_bind_phone) {
                int color;
                if (AppDroid.getInstance().userHasPhone) {
                    color = R.color.black_color;
                } else {
                    color = R.color.blue_218DF9;
                }
                subtitleTextView.setTextColor(ContextCompat.getColor(context, color));
            } else if (info.getResId() == R.drawable.icon_mine_bind_wx) {
                int color;
                if (AppDroid.getInstance().isWxLogin) {
                    color = R.color.black_color;
                } else {
                    color = R.color.blue_218DF9;
                }
                subtitleTextView.setTextColor(ContextCompat.getColor(context, color));
            } else if (info.getResId() == R.drawable.icon_mine_bind_qq) {
                int color;
                if (AppDroid.getInstance().isQqLogin) {
                    color = R.color.black_color;
                } else {
                    color = R.color.blue_218DF9;
                }
                subtitleTextView.setTextColor(ContextCompat.getColor(context, color));
            }
        }

        subtitleTextView.setText(info.getContent());
        // Both branches set a typeface because a recycled view may still be bold from the user
        // account row.
        if (R.drawable.icon_user_account == info.getResId()) {
            subtitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            subtitleTextView.setTypeface(Typeface.DEFAULT);
        }

        iconImageView.setImageResource(info.getResId());
        titleTextView.setText(info.getTitle());
        if (info.isShowRedDot()) {
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotView.setVisibility(View.GONE);
        }
        // The whole row dispatches a click even on the account id row, where only the right-hand
        // area copies.
        itemLayout.setOnClickListener(view -> dispatchItemClick(info, position, view));
    }

    private void copyContentToClipboard(SettingItemInfo info, View view) {
        // context is cast to BasicActivity, so the adapter must be built with a BasicActivity
        // context or a copy click throws ClassCastException.
        StringUtils.copyToClipboard((BasicActivity) context, info.getContent());
        ((BasicActivity) context).showToast(context.getString(R.string.copy_account_info_id));
    }

    private void dispatchItemClick(SettingItemInfo info, int position, View view) {
        // With no listener set, clicks do nothing.
        if (listener != null) {
            listener.onItemClick(info, position);
        }
    }

    /**
     * index must be a valid list position; notifyDataSetChanged rebinds every row, not just the
     * one that changed.
     */
    public void updateItemContent(int index, String content) {
        settingItems.get(index).setContent(content);
        notifyDataSetChanged();
    }
}
