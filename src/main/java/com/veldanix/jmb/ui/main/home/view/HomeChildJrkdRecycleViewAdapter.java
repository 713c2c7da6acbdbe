/*
 * Binds a mixed feed in which JrkdInfo articles and advert Views share one items list, and an
 * item's type depends only on whether it is a View. Article rows show a cover, title, read count,
 * time, type label and recommended badge. A click on an article opens KnowledgeActivity, or shows
 * the privacy dialog if the host MainPageUIActivity has no consent yet. An advert View whose tag
 * is a negative integer is hidden and handed to the AdvertListener once per position to be filled;
 * any other advert View is attached to the row with a close button. Removing an advert shifts
 * later rows and tells the listener.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.advert.AdvertListener;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.glide.ImageLoader2;
import com.veldanix.jmb.framework.ui.base.recycleview.MultiTypeRecycleViewAdapter;
import com.veldanix.jmb.logic.city.model.AdvertInfo;
import com.veldanix.jmb.logic.message.model.JrkdInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.inject.AnalyticsTracker;

import java.util.List;

public class HomeChildJrkdRecycleViewAdapter extends MultiTypeRecycleViewAdapter {

    /**
     * getItemViewType returns these: TYPE_AD for items that are Views and TYPE_NORMAL for all
     * others.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_AD = 1;
    public static final String TAG = "HomeChildJrkdRecycleViewAdapter";
    private Context context;

    private AdvertListener advertListener;  //广告刷新回调

    private AdvertClickListener advertClickListener;    //广告点击回调

    /**
     * In this adapter the listener is only checked for presence, which decides whether funTypeId
     * is sent with an article click.
     */
    public interface AdvertClickListener {
        void onAdvertClick(int adType, AdvertInfo info);

    }

    /**
     * 已经请求过广告的位置，不再重复请求广告
     * key:广告的位置
     * item:是否有展示广告
     */
    public SparseBooleanArray shownAdPositions = new SparseBooleanArray();


    public HomeChildJrkdRecycleViewAdapter(Context context, List items, AdapterItemListener listener) {
        super(context, items, listener);
        this.context = context;

    }

    /**
     * A new advert listener clears the record of requested positions, so each advert slot asks the
     * new listener again.
     */
    public void setAdvertListener(AdvertListener advertListener) {
        this.advertListener = advertListener;
        shownAdPositions.clear();
    }


    /**
     * Inserts the advert View before the item at position. A position outside 0 to size-1
     * (including size itself) is ignored, as is a null View. No change is notified here, so the
     * RecyclerView sees the insert only after a later notify call.
     */
    public void addAdView(int position, View adView) {
        if (position >= 0 && position < items.size()) {
            if (null != adView) {
                items.add(position, adView);
            }
        }
    }


    public void setAdvertClickListener(AdvertClickListener advertClickListener) {
        this.advertClickListener = advertClickListener;
    }



    @Override
    public void bindItemView(final CommonViewHolder holder, final int position) {

        if (TYPE_AD == getItemViewType(position)) {
            bindAdView(holder, position);
        } else {

            AnalyticsTracker.getInstance().hookViewListener(null, holder.convertView);
            final JrkdInfo info = (JrkdInfo) getItem(position);

            final ImageView imgPic = holder.getView(R.id.imgPic);
            ImageView imgTopRight = holder.getView(R.id.img_top_right);
            TextView tvTitle = holder.getView(R.id.tv_title);
            TextView tvCount = holder.getView(R.id.tv_count);
            TextView tvTime = holder.getView(R.id.tv_time);
            LinearLayout ll_tv_kd = holder.getView(R.id.ll_type_view);
            TextView tv_kd_type = holder.getView(R.id.tv_kd_type);

            final String picUrl = info.getCoverUrl();
            String title = info.getTitle();
            String count = info.getReadNum();
            String time = info.getCreateTime();
            String kdName = info.getTypeName();
            tv_kd_type.setText(info.getTypeName());

            // An empty type name hides the whole type row; otherwise the row and its label are
            // made visible again.
            if (TextUtils.isEmpty(kdName)) {
                ll_tv_kd.setVisibility(View.GONE);
            } else {
                ll_tv_kd.setVisibility(View.VISIBLE);
                tv_kd_type.setVisibility(View.VISIBLE);
            }

            // With an empty cover URL nothing is loaded, so a recycled row keeps its previous
            // image.
            if (!TextUtils.isEmpty(picUrl)) {
                ImageLoader2.getInstance().loadImage(context, imgPic, picUrl, 0);
            }

            // Only the exact string "1" counts as recommended; null or any other value hides the
            // badge.
            boolean isRecommend = TextUtils.equals("1", info.getIsRecommend());

            if (isRecommend) {
                //精选
                imgTopRight.setVisibility(View.VISIBLE);
            } else {
                imgTopRight.setVisibility(View.GONE);
            }

            tvTitle.setText(title);
            tvCount.setText(count);
            tvTime.setText(time);

            setTagAndClickListener(holder, position, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener reads the position back from the clicked view's tag as an int,
                    // and does nothing if the tag is missing.
                    if (v.getTag() == null) return;

                    int adapterPos = (int) v.getTag();
                    JrkdInfo jrkdInfo = (JrkdInfo) getItem(adapterPos);
                    if (jrkdInfo == null) return;

                    // Without privacy consent on the main page, the click only shows the privacy
                    // dialog and opens nothing.
                    if (context instanceof MainPageUIActivity && !((MainPageUIActivity) context).isPrivacyAgreed()) {
                        ((MainPageUIActivity) context).showPrivacyDialog();
                        return;
                    }

                    // Stores the clicked article under tag_proxy, apart from the position tag that
                    // the click reads.
                    v.setTag(R.id.tag_proxy, jrkdInfo);

                    Intent intent = new Intent(context, KnowledgeActivity.class);
                    intent.putExtra("intent_url", jrkdInfo.getContentUrl());
                    intent.putExtra("image_url", jrkdInfo.getCoverUrl());
                    intent.putExtra("isNeedShare", true);
                    intent.putExtra("from_jrkd_model", true);
                    intent.putExtra("title", "内容详情");
                    intent.putExtra("aspectId", jrkdInfo.getAspectId());
                    intent.putExtra("share_title", "精选看点");
                    intent.putExtra("is_NeedFull", true);
                    intent.putExtra("content", jrkdInfo.getTitle());
                    intent.putExtra("showBottomBannerAd", true); //显示底部广告条
                    intent.putExtra("bg_diff", true);

                    // funTypeId is sent only when an advert click listener is set; otherwise the
                    // extra is null.
                    String clickPositionCode = HomeChildJrkdRecycleViewAdapter.this.advertClickListener != null ? jrkdInfo.getFunTypeId() : null;

                    intent.putExtra("funTypeId", clickPositionCode);
                    intent.putExtra("iconName", jrkdInfo.getIconName());
                    intent.putExtra("bactId", jrkdInfo.getBactId());
                    intent.putExtra("productNo", jrkdInfo.getProductNo());

                    context.startActivity(intent);
                }
            });
        }
    }

    public void bindAdView(CommonViewHolder holder, final int position) {

        final FrameLayout frameLayout = holder.getView(R.id.native_ad_container);
        ImageButton close_ad = holder.getView(R.id.btn_close);

        // Advert rows hold a View in items, and the View's tag carries its advert location.
        final View adView = (View) items.get(position);
        Object advertLocation = adView.getTag();

        // A tag that is not an Integer counts as location 0, so the View is attached directly.
        int location = 0;
        if (advertLocation instanceof Integer) {
            location = (int) advertLocation;
        }

        // A negative location means the advert has no content yet. The container is emptied, the
        // View is detached and the row is hidden until the listener fills it.
        if (location < 0) {
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }

            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            holder.convertView.setVisibility(View.GONE);
            //获取广告
            if (shownAdPositions.get(position)) {
                return;
            }

            Logger.debug("showAdData********", "   " + position);

            // The position is recorded before the listener is called, so later binds of it return
            // early. Each slot therefore requests its advert once, until setAdvertListener clears
            // the record.
            shownAdPositions.put(position, true);
            // advertListener is called without a null check, so it must already be set.
            advertListener.showAdData(holder.convertView, frameLayout, close_ad, position);

        } else {
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }

            // addView rejects a View that already has a parent, as happens when a recycled row
            // held it, so the View is detached first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            frameLayout.addView(adView);
            close_ad.setVisibility(View.VISIBLE);
            // The close button is tagged with this bind's position, and its click passes that
            // position to removeAdView.
            close_ad.setTag(position);
            close_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adpterPos = (int) v.getTag();
                    // 点击移除广告
                    Logger.error("btn_close--->", "我要移除广告" + adpterPos);
                    removeAdView(adpterPos, adView);
                }
            });
        }
    }

    public void removeAdView(int position, View adView) {
        // The item is removed only when the entry at position is an advert View, so an article at
        // that index stays in place.
        if (position <= items.size()) {
            if (items.get(position) instanceof View) {
                items.remove(position);
                notifyItemRemoved(position);
                // Later rows are rebound so their stored positions fit the shorter list. For
                // example, with 10 items left after removing position 3, rows 3 to 9 refresh.
                notifyItemRangeChanged(position, items.size() - position);
                advertListener.onAdRemoved(position);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The type depends only on the item's class: any View in items is an advert row.
        return items.get(position) instanceof View ? TYPE_AD : TYPE_NORMAL;
    }
}
