/*
 * Renders a list of vaccines as collapsible rows, each of which can expand in place to list its
 * products; tapping a product opens the vaccine detail screen. bindItemView fills one row from a
 * VaccInfo. Both the first bind and the row's click listener call setExpandLabel and
 * renderProducts with the expand flag stored on the model, so a recycled or rebound row comes back
 * in the same state. Every product click writes its product number into the single ParamsInfo
 * given to setParams before starting the detail screen.
 */
package com.veldanix.jmb.ui.appointment.specific.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.specific.model.SpecificVaccineListInfo;
import com.veldanix.jmb.ui.appointment.specific.VaccineDetailActivity;
import com.veldanix.jmb.utils.ClickUtils;
import com.veldanix.jmb.utils.inject.AnalyticsTracker;

import java.util.List;

public class FmyghAdapter extends CommonRecycleViewAdapter {

    /* 预约参数 */
    private ParamsInfo params;

    /**
     * Forwards straight to bindItemView, so every holder this adapter receives must be a
     * CommonViewHolder or the cast throws.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CommonViewHolder) holder, position);
    }

    public FmyghAdapter(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
    }

    /**
     * Must be called before any product row is tapped, because the product click handler writes
     * into this object without a null check.
     */
    public void setParams(ParamsInfo params) { this.params = params; }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        SpecificVaccineListInfo.VaccInfo vaccInfo =
            (SpecificVaccineListInfo.VaccInfo) getItem(position);

        ImageView image_status = (ImageView) holder.getView(R.id.image_vaccination_status);
        RelativeLayout rl_vaccine_layout = (RelativeLayout) holder.getView(R.id.rl_vaccine_layout);
        TextView text_name = (TextView) holder.getView(R.id.text_name);
        TextView text_tip = (TextView) holder.getView(R.id.text_tip);
        TextView text_arrow = (TextView) holder.getView(R.id.text_arrow);
        LinearLayout ll_product_layout = (LinearLayout) holder.getView(R.id.ll_product_layout);
        ImageView image_recommend = (ImageView) holder.getView(R.id.image_recommend);

        // 设置接种状态
        SpecificVaccineListInfo.VaccInfo previousVaccInfo = null;
        // Shows the status icon only on the first row of each run of equal shot types, making it a
        // group header. Example: shot types ["1","1","0"] show the icon at positions 0 and 2 and
        // hide it at 1.
        if (position != 0) previousVaccInfo = (SpecificVaccineListInfo.VaccInfo) items.get(position - 1);
        if (previousVaccInfo != null && TextUtils.equals(vaccInfo.getShotType(), previousVaccInfo.getShotType()))
            image_status.setVisibility(View.GONE);
        else image_status.setVisibility(View.VISIBLE);
        // The drawable is chosen only when the icon is visible: shot type "1" gets the vaccinable
        // icon, and any other value gets the non-vaccinable one.
        if (image_status.getVisibility() == View.VISIBLE) {
            image_status.setImageResource(
                TextUtils.equals(vaccInfo.getShotType(), "1")
                    ?
                    R.drawable.icon_fmygh_vaccinable
                    :
                    R.drawable.icon_fmygh_non_vaccinable
            );
        }

        // 设置名称
        text_name.setText(vaccInfo.getBactName());
        // 设置 tip
        if (!TextUtils.isEmpty(vaccInfo.getLimitMsg())) {
            text_tip.setText(vaccInfo.getLimitMsg());
            text_tip.setVisibility(View.VISIBLE);
        }
        else text_tip.setVisibility(View.GONE);
        // 设置箭头
        setExpandLabel(vaccInfo.isExpand(), text_arrow);
        // 初始化 listView
        renderProducts(vaccInfo.isExpand(), vaccInfo.getProductList(), ll_product_layout, vaccInfo.getBactId());
        // 设置推荐
        image_recommend.setVisibility(
            TextUtils.equals(vaccInfo.getIsRecommend(), "1")
                ? View.VISIBLE
                : View.GONE
        );

        // 设置 rl_vaccine_layout 点击监听
        rl_vaccine_layout.setOnClickListener(new View.OnClickListener() {
            // Flips the expand flag on the model itself rather than on the view, so the new state
            // outlives recycling. The arrow text and product list are then redrawn from that flag.
            @Override
            public void onClick(View v) {
                // 设置 expand 状态
                vaccInfo.setExpand(!vaccInfo.isExpand());

                // 设置布局符号
                setExpandLabel(vaccInfo.isExpand(), text_arrow);

                // 初始化 ll_product_layout
                renderProducts(vaccInfo.isExpand(), vaccInfo.getProductList(), ll_product_layout, vaccInfo.getBactId());
            }
        });
    }

    /**
     * Shows the collapse label while expanded and the expand label while collapsed.
     */
    private void setExpandLabel(boolean expand, TextView text_label) {
        if (expand) text_label.setText(context.getString(R.string.specific_vaccine_collapse));
        else text_label.setText(context.getString(R.string.specific_vaccine_expand));
    }

    /**
     * A collapsed row only hides the container. An expanded row rebuilds it from productList,
     * which must then be non-null.
     */
    private void renderProducts(boolean isExpand, List<SpecificVaccineListInfo.ProductInfo> productList, LinearLayout listView, final String bactId) {
        if (!isExpand) listView.setVisibility(View.GONE);
        else {
            listView.setVisibility(View.VISIBLE);
            // Clearing first keeps rows from piling up, since this runs on every bind and every
            // toggle.
            listView.removeAllViews();
            for (int i = 0; i < productList.size(); i++) {
                View view = LayoutInflater.from(this.context).inflate(R.layout.activity_fmygh_list_sub_item_layout, null);
                TextView text_name = view.findViewById(R.id.text_name);
                View view_line = view.findViewById(R.id.view_line);

                SpecificVaccineListInfo.ProductInfo product = productList.get(i);
                text_name.setText(product.getProductName());
                // Only the last product row hides its divider line. Example: with three products,
                // rows 0 and 1 show it and row 2 does not.
                view_line.setVisibility(i == productList.size() - 1 ? View.GONE : View.VISIBLE);
                // 设置其他参数
                view.setTag(product);

                // Clicks on a row are throttled to one per 500 ms. The product is read back from
                // the view's tag set just above, and context is cast to Activity for the analytics
                // call, so the adapter needs an Activity context.
                ClickUtils.INSTANCE.setThrottledClickListener(view, 500, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance().onEvent((Activity) context, "1_12");
                        SpecificVaccineListInfo.ProductInfo product = (SpecificVaccineListInfo.ProductInfo) v.getTag();
                        // This changes the shared params object in place, so the last product
                        // tapped is the one whose number it holds.
                        params.setProductNo(product.getProductNo());
                        VaccineDetailActivity.start(context, params, bactId);
                    }
                });
                listView.addView(view);
            }
        }
    }
}
