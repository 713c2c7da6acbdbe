/*
 * Binds station cards for a vaccine, each with an image, name, distance, stock count, an action
 * button, optional time and head-count limits, and an optional notice line. The button's text and
 * colours come from the station's button type and can then be greyed out by its button flag. A tap
 * on the card opens the station detail screen, a tap on the button goes to the adapter's item
 * click listener, and a tap on the notice opens one web popup, held in the popup field and cleared
 * on close. Notice text is cut to two lines after layout so that a coloured "more" label and icon
 * fit at its end.
 */
package com.veldanix.jmb.ui.appointment.specific.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.kproduce.roundcorners.RoundTextView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageLoader;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.specific.model.NoticeInfo;
import com.veldanix.jmb.logic.specific.model.StationInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.user.view.CommonWebView;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.CenteredDrawableSpan;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.WebViewUtils;

import java.util.List;

import razerdp.widget.QuickPopup;

public class JzStationAdapter extends CommonRecycleViewAdapter {

    /**
     * Notices whose laid-out text has fewer lines than this are shown whole with the "more"
     * suffix. Longer ones are cut at the end of their second line.
     */
    private final int lineLimit = 2;

    /* 通知弹窗 */
    private QuickPopup popup;
    /**
     * Set in ellipsizeNotice before buildNoticeSpan reads it, so buildNoticeSpan must only run
     * after that assignment.
     */
    private Drawable moreIcon;

    /**
     * Casts to CommonViewHolder and forwards to bindItemView.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CommonViewHolder) holder, position);
    }

    public JzStationAdapter(Context context, List items, int itemLayoutId) {
        super(context, items, itemLayoutId);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        StationInfo station = (StationInfo) getItem(position);
        ConstraintLayout cl_content_layout = (ConstraintLayout) holder.getView(R.id.cl_content_layout);
        LinearLayout ll_current_jz_station_layout = (LinearLayout) holder.getView(R.id.ll_current_jz_station_layout);
        ImageView image_current_station = (ImageView) holder.getView(R.id.image_current_station);
        ImageView image_station = (ImageView) holder.getView(R.id.image_station);
        ImageView image_status = (ImageView) holder.getView(R.id.image_status);
        TextView text_station_name = (TextView) holder.getView(R.id.text_station_name);
        TextView text_distance = (TextView) holder.getView(R.id.text_distance);
        TextView text_remain_num = (TextView) holder.getView(R.id.text_remain_num);
        RoundTextView text_action = (RoundTextView) holder.getView(R.id.text_action);
        RelativeLayout rl_limit_layout = (RelativeLayout) holder.getView(R.id.rl_limit_layout);
        LinearLayout ll_time_limit_layout = (LinearLayout) holder.getView(R.id.ll_time_limit_layout);
        TextView text_time_limit = (TextView) holder.getView(R.id.text_time_limit);
        LinearLayout ll_census_limit_layout = (LinearLayout) holder.getView(R.id.ll_census_limit_layout);
        TextView text_census_limit = (TextView) holder.getView(R.id.text_census_limit);
        LinearLayout ll_notice_layout = (LinearLayout) holder.getView(R.id.ll_notice_layout);
        TextView text_notice = (TextView) holder.getView(R.id.text_notice);

        // 当前接种点标签
        boolean isCurrentJzPoint = position == 0 && TextUtils.equals(station.getIsSelfStation(), "1");
        // Only the first card, and only when its station is flagged "1" as the user's own, shows
        // the current-station label. Any other card keeps the label INVISIBLE, so it still takes
        // space unless hideIfInvisible turns it to GONE below.
        ll_current_jz_station_layout.setVisibility(isCurrentJzPoint ? View.VISIBLE : View.INVISIBLE);
        image_current_station.setVisibility(isCurrentJzPoint ? View.VISIBLE : View.GONE);
        // 接种点图片
        new GlideImageLoader()
            .loadRoundedImage(context, image_station, station.getStationImgUrl(), AppUtils.dpToPx(context, 5), R.drawable.icon_station_default, R.drawable.icon_station_default);
        // 接种点状态
        image_status.setVisibility(TextUtils.equals(station.getLackFlag(), "0") ? View.VISIBLE : View.INVISIBLE);
        // 接种点名称
        text_station_name.setText(station.getStationName());
        // 距离
        text_distance.setText(station.getDistance());
        // 按钮状态
        String buttonType = station.getButtonType();
        text_remain_num.setVisibility(View.GONE); // 先隐藏余苗数量
        text_action.setEnabled(true); // 默认恢复可用，避免复用后状态残留
        // Button types "1" and "4" both show the appointment button, but only "1" shows the stock
        // count. "2" shows the stock count with the group registration button. Any other value,
        // including null, falls to the outlined arrival-notice button.
        if (TextUtils.equals(buttonType, "1") || TextUtils.equals(buttonType, "4")) {
            // 预约按钮
            // 余苗数量
            if (TextUtils.equals(buttonType, "1")) {
                text_remain_num.setVisibility(View.VISIBLE);
                text_remain_num.setText(station.getStockNum());
            } else {
                // For type "4" the label space of a non-current station collapses. A current
                // station's VISIBLE label is left alone.
                hideIfInvisible(ll_current_jz_station_layout);
            }
            // 按钮文本
            text_action.setText(context.getString(R.string.specific_btn_appointment));
            text_action.setTextColor(ContextCompat.getColor(context, R.color.white));
            text_action.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_218DF9));
            text_action.setStrokeWidth(0f);
        } else if (TextUtils.equals(buttonType, "2")) {
            // 群苗登记按钮
            text_remain_num.setVisibility(View.VISIBLE);
            text_remain_num.setText(station.getStockNum());
            text_action.setText(context.getString(R.string.specific_btn_qm_register));
            text_action.setTextColor(ContextCompat.getColor(context, R.color.white));
            text_action.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_218DF9));
            text_action.setStrokeWidth(0f);
        } else {
            // 到货通知按钮
            text_action.setText(context.getString(R.string.specific_btn_arrival_notice));
            text_action.setTextColor(ContextCompat.getColor(context, R.color.blue_218DF9));
            text_action.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // Only this branch sets a stroke colour. The other branches set stroke width 0, so a
            // recycled view's colour left from here is not drawn.
            text_action.setStrokeColor(Color.parseColor("#A1D0FF"));
            text_action.setStrokeWidth(1);
            hideIfInvisible(ll_current_jz_station_layout);
        }
        if (TextUtils.equals(station.getButtonFlag(), "0")) {
            text_action.setTextColor(ContextCompat.getColor(context, R.color.white));
            text_action.setBackgroundColor(Color.parseColor("#E1E1E1"));
            text_action.setStrokeWidth(0f);
            text_action.setEnabled(false);
        }
        // 接种时间限制
        text_time_limit.setText(station.getLackTimeLimit());
        // 接种人数限制
        text_census_limit.setText(station.getPersonLimit());
        // 接种时间限制是否显示
        ll_time_limit_layout.setVisibility(TextUtils.isEmpty(station.getLackTimeLimit()) ? View.GONE : View.VISIBLE);
        // 接种人数限制是否显示
        ll_census_limit_layout.setVisibility(TextUtils.isEmpty(station.getPersonLimit()) ? View.GONE : View.VISIBLE);
        // 限制消息是否显示
        NoticeInfo noticeInfo = station.getNoticeInfo();
        // The whole limit block hides only when the time limit, the person limit and the notice
        // title are all empty. Any one of them keeps it visible, while each inner row hides on its
        // own.
        if (
            TextUtils.isEmpty(station.getLackTimeLimit())
            &&
            TextUtils.isEmpty(station.getPersonLimit())
            &&
            (noticeInfo == null || TextUtils.isEmpty(noticeInfo.getNoticeTitle()))
        )
            rl_limit_layout.setVisibility(View.GONE);
        else rl_limit_layout.setVisibility(View.VISIBLE);
        // 接种点通知
        if (noticeInfo == null || TextUtils.isEmpty(noticeInfo.getNoticeTitle())) {
            ll_notice_layout.setVisibility(View.GONE);
        }
        else {
            ll_notice_layout.setVisibility(View.VISIBLE);
            text_notice.setText(noticeInfo.getNoticeTitle());
            // The full title is set first so the TextView can lay it out. The posted step then
            // replaces it with the shortened, suffixed text.
            postEllipsize(text_notice, noticeInfo.getNoticeTitle()); // 限制行数
        }
        // 卡片点击
        cl_content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the station detail screen with this station's code and a fixed status
                // value of "3".
                Intent intent = new Intent(context, InoculationPointDetialActivity.class);
                intent.putExtra("stationCode", station.getStationCode());
                intent.putExtra("currentStatus", "3");
                context.startActivity(intent);
            }
        });
        // 按钮点击
        text_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, together with the button view.
                if (itemClickListener != null) itemClickListener.onItemClick(v, position);
            }
        });
        // 通知点击
        ll_notice_layout.setOnClickListener(v -> onNoticeClick(noticeInfo, v));
    }

    private void onNoticeClick(NoticeInfo noticeInfo, View view) {
        showNoticePopup(noticeInfo);
    }

    /**
     * Builds a new popup on each call, unless one is already showing, in which case the call does
     * nothing. The popup is kept in the field so the close button can dismiss it.
     */
    private void showNoticePopup(NoticeInfo noticeInfo) {
        if (popup != null && popup.isShowing())
            return;

        popup = PopupUtils.createPopup(context, R.layout.pop_notice_layout);
        RelativeLayout rl_web_layout = (RelativeLayout) popup.findViewById(R.id.rl_web_layout);
        CommonWebView wv_notice = (CommonWebView) popup.findViewById(R.id.web_notice);
        TextView text_close = (TextView) popup.findViewById(R.id.text_close);

        // The web view setup needs context to be a BasicActivity, or the cast throws.
        WebViewUtils.INSTANCE.initWebView(wv_notice, (BasicActivity) context);
        // The minimum height is derived from AppDroid displayHeight minus 100 dp. Example: 2400 / 3 -
        // 100 dp at density 3 gives 800 - 300 = 500 px.
        rl_web_layout.setMinimumHeight(AppDroid.getInstance().displayHeight / 3 - AppUtils.dpToPx(context, 100));
        wv_notice.loadUrl(noticeInfo.getNoticeUrl());

        text_close.setOnClickListener(v -> dismissNoticePopup(v));

        popup.setBackgroundColor(268435456);
        // Back press and outside taps are both disabled, so the close text is the only way to
        // dismiss, and it also clears the field.
        popup.setBackPressEnable(false);
        popup.setOutSideDismiss(false);
        popup.showPopupWindow();
    }

    /**
     * Clearing the reference lets the guard in showNoticePopup build a new popup the next time.
     */
    private void dismissNoticePopup(View view) {
        popup.dismiss();
        popup = null;
    }

    /**
     * Collapses a label that bindItemView left INVISIBLE, so a non-current station loses its
     * reserved space. VISIBLE and GONE views stay as they are.
     */
    private void hideIfInvisible(LinearLayout linearLayout) {
        if (linearLayout.getVisibility() == View.INVISIBLE)
            linearLayout.setVisibility(View.GONE);
    }

    /**
     * Deferred with post so the TextView has a width and a Layout when ellipsizeNotice runs.
     * Before layout, getLayout can still be null.
     */
    private void postEllipsize(TextView tv, String text) {
        tv.post(() -> ellipsizeNotice(tv, text));
    }

    /**
     * Works out how much of the notice fits in two lines with the "more" suffix and sets a span
     * built from that cut text.
     */
    private void ellipsizeNotice(TextView tv, String text) {
        TextPaint paint = tv.getPaint();
        Layout layout = tv.getLayout();

        int width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();

        // Bounds are set to the intrinsic size so CenteredDrawableSpan can draw the icon at that
        // size.
        moreIcon = ContextCompat.getDrawable(context, R.drawable.icon_station_notice_more);
        moreIcon.setBounds(0, 0, moreIcon.getIntrinsicWidth(), moreIcon.getIntrinsicHeight());

        // Room the suffix needs: MORE_TEXT measured with this TextView's paint, plus the icon's
        // width.
        int moreWidth = (int) paint.measureText(MORE_TEXT)
            + moreIcon.getIntrinsicWidth();

        if (layout.getLineCount() < lineLimit) {
            tv.setText(buildNoticeSpan(text));
            return;
        }

        float secondLineWidth = layout.getLineWidth(1);

        int start = layout.getLineStart(1);
        int end = layout.getLineVisibleEnd(1);

        String ellipsis = "";

        if (secondLineWidth + moreWidth > width) {
            ellipsis = ELLIPSIS;
            int over = (int) ((secondLineWidth + moreWidth) - width);

            // With measureForwards false, breakText measures back from end and counts how many
            // trailing characters of the second line fit within over pixels.
            int breakChars = paint.breakText(
                text,
                start,
                end,
                false,
                over,
                null
            );

            // Drops those characters plus one more. Example: if 2 characters fit in the 40 px, end
            // moves back by 3.
            end = end - (breakChars + 1);
        }

        // Anything after the second line is cut here. The ellipsis is added only when the overflow
        // branch ran.
        String showText = text.substring(0, end) + ellipsis;

        tv.setText(buildNoticeSpan(showText));
    }

    /**
     * Appends MORE_TEXT, colours all of it except its last character, and draws moreIcon over that
     * last character.
     */
    private SpannableString buildNoticeSpan(String showText) {
        SpannableString noticeSpan = new SpannableString(showText + MORE_TEXT);
        // Covers from the end of the shown text up to, but not including, the final character of
        // MORE_TEXT.
        noticeSpan.setSpan(
            new ForegroundColorSpan(Color.parseColor("#A35731")),
            showText.length(),
            noticeSpan.length() - 1,
            SpannableString.SPAN_EXCLUSIVE_INCLUSIVE
        );
        // Replaces the final character of MORE_TEXT with the icon, vertically centred by
        // CenteredDrawableSpan.
        noticeSpan.setSpan(
            new CenteredDrawableSpan(moreIcon),
            noticeSpan.length() - 1,
            noticeSpan.length(),
            SpannableString.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return noticeSpan;
    }

    private static final String ELLIPSIS = "...";
    private static final String MORE_TEXT = " 查看详情 ";
}
