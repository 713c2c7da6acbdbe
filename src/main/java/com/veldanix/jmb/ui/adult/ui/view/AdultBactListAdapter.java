/*
 * Fills one list row per vaccine price entry with the vaccine name, an import/domestic badge,
 * producer, per-dose price, spec, a booking-state line, an opening or closing time, extra cost
 * lines and a subtotal. The row's action button reuses the hosting SelectVaccineListActivity's
 * intent and adds the price id. Depending on the entry's bespeakFlag, it then opens either the
 * appointment-time screen or the registration screen. The quantity passed at construction is
 * checked against the entry's stock before a booking is allowed. The context must be a
 * SelectVaccineListActivity, because the click handler casts it to reach the intent and the toast.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.adult.model.AdultBactOtherCost;
import com.veldanix.jmb.logic.adult.model.AdultBactPriceListInfo;
import com.veldanix.jmb.ui.adult.ui.AdultAppointTimeActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjActivity;
import com.veldanix.jmb.ui.adult.ui.SelectVaccineListActivity;

import java.util.List;

public class AdultBactListAdapter extends CommonRecycleViewAdapter {

    /**
     * Number of doses requested; a booking is refused when this exceeds the entry's stock count.
     */
    private int quantity = 0;
    private Context context;

    public AdultBactListAdapter(Context context, int layoutId, int quantity) {
        super(context, layoutId);

        this.quantity = quantity;
        this.context = context;
    }

    @Override
    public void bindView(CommonViewHolder holder, int position) {

        LinearLayout ll_top_view = (LinearLayout) holder.getView(R.id.ll_top_view);
        TextView tv_bact_name = (TextView) holder.getView(R.id.tv_bact_name);
        ImageView btn_bact_opt = (ImageView) holder.getView(R.id.btn_bact_opt);
        TextView tv_start_time = (TextView) holder.getView(R.id.tv_start_time);
        TextView tv_desc_content = (TextView) holder.getView(R.id.tv_desc_content);
        ImageView img_type = (ImageView) holder.getView(R.id.img_type);
        TextView tv_bact_zp_name = (TextView) holder.getView(R.id.tv_bact_zp_name);
        TextView project_cost = (TextView) holder.getView(R.id.project_cost);
        LinearLayout ll_gg_view = (LinearLayout) holder.getView(R.id.ll_gg_view);
        TextView tv_gg = (TextView) holder.getView(R.id.tv_gg);
        LinearLayout ll_vaccine_other_cost_container_view = (LinearLayout) holder.getView(R.id.ll_vaccine_other_cost_container_view);
        TextView tv_xiaoji = (TextView) holder.getView(R.id.tv_xiaoji);
        RelativeLayout rl_xiaoji_view = (RelativeLayout) holder.getView(R.id.rl_xiaoji_view);

        // Only the first row shows the top header; rows are recycled, so every other position must
        // set GONE explicitly.
        if (position == 0) {
            ll_top_view.setVisibility(View.VISIBLE);
        } else {
            ll_top_view.setVisibility(View.GONE);
        }

        AdultBactPriceListInfo bactInfo = (AdultBactPriceListInfo) getItem(position);

        //疫苗名称
        tv_bact_name.setText(bactInfo.getBactName());

        //是否需要显示国产标识
        if ("进口".equals(bactInfo.getVaccine_class())) {
            // Imported and domestic vaccines share one image and differ only in its enabled state
            // (true for imported, false for domestic); any other class hides the badge.
            img_type.setVisibility(View.VISIBLE);
            img_type.setEnabled(true);
        } else if ("国产".equals(bactInfo.getVaccine_class())) {
            img_type.setVisibility(View.VISIBLE);
            img_type.setEnabled(false);
        } else {
            img_type.setVisibility(View.GONE);
        }


        //疫苗生产厂商
        if (TextUtils.isEmpty(bactInfo.getVaccine_producer())) {
            // Falls back to the vaccine name when no producer is given.
            tv_bact_zp_name.setText(bactInfo.getBactName());
        } else {
            tv_bact_zp_name.setText(bactInfo.getVaccine_producer());
        }

        //疫苗售价
        project_cost.setText("¥" + bactInfo.getVaccine_price() + "/剂次");


        //疫苗规格
        if (TextUtils.isEmpty(bactInfo.getVaccine_spec())) {
            ll_gg_view.setVisibility(View.GONE);
        } else {
            ll_gg_view.setVisibility(View.VISIBLE);
            tv_gg.setText(bactInfo.getVaccine_spec());
        }
        //按钮操作
        String bespeakFlag = bactInfo.getBespeakFlag();
        // Flag "1" shows the booking button and stock in orange, "2" the registration button and
        // the registered count in blue, and "3" hides the button but still shows stock. Any other
        // value leaves the button and text untouched.
        if (TextUtils.equals("1", bespeakFlag)) {
            btn_bact_opt.setVisibility(View.VISIBLE);
            btn_bact_opt.setBackgroundResource(R.drawable.btn_adult_vaccine_yd);
            tv_desc_content.setText("库存数：" + bactInfo.getStockNum());
            tv_desc_content.setTextColor(Color.parseColor("#FE7121"));
        } else if (TextUtils.equals("2", bespeakFlag)) {
            btn_bact_opt.setVisibility(View.VISIBLE);
            btn_bact_opt.setBackgroundResource(R.drawable.btn_adult_vaccine_dj);
            tv_desc_content.setText("已登记人数：" + bactInfo.getRegistNum());
            tv_desc_content.setTextColor(Color.parseColor("#1DB0FF"));
        } else if (TextUtils.equals("3", bespeakFlag)) {
            btn_bact_opt.setVisibility(View.GONE);
            tv_desc_content.setText("库存数：" + bactInfo.getStockNum());
            tv_desc_content.setTextColor(Color.parseColor("#FE7121"));
        }

        tv_start_time.setVisibility(View.VISIBLE);
        // A start time takes priority over an end time; with neither, the line is hidden.
        if (!TextUtils.isEmpty(bactInfo.getCanBespeakStartTime())) {
            tv_start_time.setText("开放时间：" + bactInfo.getCanBespeakStartTime() + "开始");
        } else if (!TextUtils.isEmpty(bactInfo.getCanBespeakEndTime())) {
            tv_start_time.setText("预订结束时间：" + bactInfo.getCanBespeakEndTime() + "结束");
        } else {
            tv_start_time.setVisibility(View.GONE);
        }
        // The handler reads the position back from the button's tag rather than capturing it, so
        // it acts on whichever item the recycled row currently shows.
        setTagAndClickListener(holder, R.id.btn_bact_opt, position,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                final AdultBactPriceListInfo itemBean = (AdultBactPriceListInfo) getItem(pos);
                String optType = itemBean.getBespeakFlag();
                // Extras are written onto the activity's own intent, so the price id also stays on
                // it after this click.
                Intent intent = ((SelectVaccineListActivity) context).getIntent();
                //带到登记和预约页
                intent.putExtra("priceId", itemBean.getPriceId());


                // An empty stock string counts as no stock. For example, quantity 3 with stock "2"
                // shows the out-of-stock toast and stops before any screen opens.
                if (TextUtils.equals("1", optType)) {
                    //预约
                    if (TextUtils.isEmpty(itemBean.getStockNum()) || quantity > Integer.valueOf(itemBean.getStockNum())) {
                        ((SelectVaccineListActivity) context).showToast("库存不足，看看其他商品");
                        return;
                    }
                    intent.setClass(context, AdultAppointTimeActivity.class);
                } else if (TextUtils.equals("2", optType)) {
                    intent.setClass(context, AdultQmdjActivity.class);
                } else {
                    // Flag "3" and any unknown flag open nothing; the price id has already been
                    // added to the intent.
                    return;
                }
                context.startActivity(intent);
            }
        });


        //疫苗其他费用收取列表
        List<AdultBactOtherCost> other_cost_list = bactInfo.getOther_cost_list();
        // Cleared before refilling so a recycled row does not keep the previous item's cost
        // lines, including when the list is null.
        ll_vaccine_other_cost_container_view.removeAllViews();
        // The container was emptied first, so a null cost list leaves the row with no extra cost
        // lines.
        if (other_cost_list != null) {
            for (AdultBactOtherCost cost_info : other_cost_list) {
                // Inflates one cost line per extra charge, with no parent, and then appends it to
                // the container in list order.
                View view = LayoutInflater.from(context).inflate(R.layout.payment_common_layout_item, null);

                TextView project_name = (TextView) view.findViewById(R.id.project_name);
                TextView project_cost_ = (TextView) view.findViewById(R.id.project_cost);

                project_name.setText(cost_info.getOther_cost_name());
                project_name.setTextColor(Color.parseColor("#2E2D2D"));
                project_cost_.setText("¥" + cost_info.getOther_cost_price());

                ll_vaccine_other_cost_container_view.addView(view);
            }
        }

        // The subtotal comes from the entry's total_price field, not from summing the per-dose
        // price and the extra costs shown above.
        tv_xiaoji.setText("¥" + bactInfo.getTotal_price());


        // With no per-dose price, the subtotal row is hidden and the per-dose price text set
        // earlier is cleared, overriding it.
        if (TextUtils.isEmpty(bactInfo.getVaccine_price())) {
            rl_xiaoji_view.setVisibility(View.GONE);
            project_cost.setText("");
        } else {
            rl_xiaoji_view.setVisibility(View.VISIBLE);
        }

    }


}
