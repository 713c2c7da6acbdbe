/*
 * Shows the vaccines of an appointment as one inflated card each, plus a total price. Each card
 * carries the name, a time hint, product, type, spec, unit price, other costs, payment state and
 * subtotal. The list arrives first through the arguments and later through bindData, and each
 * change goes through refreshContent, which clears and rebuilds the container. Tapping a card's
 * same-kind icon records its index and asks AppointMentLogic for alternatives, whose result
 * reaches handleNetMessage and opens a popup. The item picked there replaces the vaccine at that
 * index and is reported through onVaccinesChanged; the fragment does not redraw at that point.
 */
package com.veldanix.jmb.ui.appointment.specific.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.adult.model.OtherCostInfo;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointmentVaccineInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.ui.appointment.specific.view.SameKindVaccineAdapter;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.ClickUtils;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

import razerdp.widget.QuickPopup;

public class VaccineInfoFragment extends SpecificBaseFragment implements
        SameKindVaccineAdapter.OnKnowledgeClickListener {

    public static final String TAG = "VaccineInfoFragment";
    /**
     * Has the same value as the literal key that newInstance and readArguments use for the total
     * price.
     */
    public static final String KEY_ALL_PRICE = "allPrice";
    private List<AppointmentVaccineInfo> vaccineList;
    private QuickPopup popup;
    private String allPrice;
    private AppointMentLogic logic;
    /**
     * Position in vaccineList of the card whose same-kind icon was tapped last; the popup's choice
     * is written back to this index.
     */
    private int selectedIndex;

    /**
     * Packs all inputs into the arguments bundle. vaccineList is cast to Serializable, so the list
     * passed in must itself be serializable, such as an ArrayList, or the cast throws. A null
     * allPrice makes refreshContent compute the total itself.
     */
    public static VaccineInfoFragment newInstance(String showType, ParamsInfo paramsInfo, List<AppointmentVaccineInfo> vaccineList, String allPrice) {
        Bundle args = new Bundle();
        args.putString(KEY_SHOW_TYPE, showType);
        args.putSerializable("paramsInfo", paramsInfo);
        args.putSerializable("vaccineList", (Serializable) vaccineList);
        args.putSerializable("allPrice", allPrice);
        VaccineInfoFragment vaccineInfoFragment = new VaccineInfoFragment();
        vaccineInfoFragment.setArguments(args);
        return vaccineInfoFragment;
    }

    @Override
    public void bindData(String showType, List<AppointmentVaccineInfo> vaccineList) {
        super.bindData(showType, vaccineList);
        this.vaccineList = vaccineList;
        // Redraws at once with the new list; refreshContent reads rootView, so this needs the view
        // to have been created.
        refreshContent();
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        logic = new AppointMentLogic();
        // The same-kind list requested through this logic is handled in handleNetMessage.
        logic.attach(getHandler(), getLifecycle());
    }

    @Override
    void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Unchecked cast. Because arguments are read before the first refreshContent, the initial
        // list is drawn without any bindData call.
        vaccineList = (List<AppointmentVaccineInfo>) arguments.getSerializable("vaccineList");
        allPrice = arguments.getString("allPrice");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_appointment_vaccine_info;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void refreshContent() {
        // When StringUtils.isEmpty reports the list empty, the method returns before clearing, so
        // earlier cards and the total stay as they were.
        if (StringUtils.isEmpty(vaccineList)) return;
        LinearLayout containerVaccineLayout = rootView.findViewById(R.id.ll_container_vaccine_layout);
        TextView totalPriceText = rootView.findViewById(R.id.text_total_price);
        // Cards are rebuilt from scratch on each call, so repeated calls do not stack duplicates.
        containerVaccineLayout.removeAllViews();

        double sureTotalPrice = 0d;//实际总价

        for (int i = 0; i < vaccineList.size(); i++) {
            AppointmentVaccineInfo vaccineInfo = vaccineList.get(i);
            // The decor view serves only as the parent for layout params; attachToRoot is false,
            // so the card is added to the container at the end of the loop.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_appointment_vaccine_info, (ViewGroup) activity.getWindow().getDecorView(), false);
            TextView vaccineNameText = itemView.findViewById(R.id.text_vaccine_name);
            ImageView sameKindVaccineImage = itemView.findViewById(R.id.image_same_kind_vaccine);
            TextView timeLimitText = itemView.findViewById(R.id.text_time_limit);
            LinearLayout productLayout = itemView.findViewById(R.id.ll_product_layout);
            TextView productFactoryText = itemView.findViewById(R.id.text_product_factory);
            TextView ageRangeText = itemView.findViewById(R.id.text_age_range);
            TextView vaccineKnowledgeText = itemView.findViewById(R.id.text_vaccine_knowledge);
            TextView vaccineTypeText = itemView.findViewById(R.id.text_vaccine_type);
            TextView specText = itemView.findViewById(R.id.text_spec);
            View lineTypeView = itemView.findViewById(R.id.view_line_type);
            TextView unitPriceText = itemView.findViewById(R.id.text_unit_price);
            LinearLayout containerPriceLayout = itemView.findViewById(R.id.ll_container_price_layout);
            TextView subtotalTitleText = itemView.findViewById(R.id.text_subtotal_title);
            TextView subtotalText = itemView.findViewById(R.id.text_subtotal);
            LinearLayout payJcLayout = itemView.findViewById(R.id.ll_pay_jc_layout);
            TextView payJcText = itemView.findViewById(R.id.text_pay_jc);

            //疫苗名称
            if (isTypeSelectable() && !paramsInfo.isJzYy()) {
                // Selectable lists outside the isJzYy case show just the name; every other case
                // uses the formatted string that also carries the vaccine count.
                vaccineNameText.setText(vaccineInfo.getBactName());
            } else {
                vaccineNameText.setText(String.format(getString(R.string.tv_order_vaccine_name), vaccineInfo.getBactName(), vaccineInfo.getVaccineCount()));
            }
            //有多规格图标
            sameKindVaccineImage.setVisibility(isTypeSelectable() && TextUtils.equals(vaccineInfo.getHasMorePrice(), "1") ? View.VISIBLE : View.GONE);
            //预约时间限制提示
            if (!TextUtils.isEmpty(vaccineInfo.getCanBespeakStartTime())) {
                //有开始预约时间
                timeLimitText.setVisibility(View.VISIBLE);
                // The start time takes precedence: when both times are set, only the start time is
                // shown.
                timeLimitText.setText(vaccineInfo.getCanBespeakStartTime());
            } else if (!TextUtils.isEmpty(vaccineInfo.getCanBespeakEndTime())) {
                timeLimitText.setVisibility(View.VISIBLE);
                timeLimitText.setText(vaccineInfo.getCanBespeakEndTime());
            } else {
                timeLimitText.setVisibility(View.GONE);
            }
            //疫苗详情
            productLayout.setVisibility(TextUtils.isEmpty(vaccineInfo.getPriceId()) ? View.GONE : View.VISIBLE);
            // A vaccine without a priceId gets only its name and time hint. Its card is added here
            // and the product, price and same-kind listener steps are skipped, so it adds nothing
            // to the total and cannot open the popup.
            if (TextUtils.isEmpty(vaccineInfo.getPriceId())) {
                containerVaccineLayout.addView(itemView);
                continue;
            }
            //生产厂家
            productFactoryText.setText(String.format(getString(R.string.appointment_time_slot_s), vaccineInfo.getProductName(), vaccineInfo.getFactoryName()));
            //疫苗知识接种方案
            if (isTypeFiveOrSix()) {
                // Types 5 and 6 show the knowledge link instead of the age hint; in this branch
                // ageRangeText keeps its layout default state.
                vaccineKnowledgeText.setVisibility(View.VISIBLE);
                vaccineKnowledgeText.setOnClickListener(v -> onKnowledgeClicked(vaccineInfo, v));
            } else {
                vaccineKnowledgeText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(vaccineInfo.getAgeLimitMsg())) {
                    ageRangeText.setVisibility(View.VISIBLE);
                    ageRangeText.setText(vaccineInfo.getAgeLimitMsg());
                } else {
                    ageRangeText.setVisibility(View.GONE);
                }
            }
            //疫苗类型
            if (TextUtils.equals(vaccineInfo.getVaccineClass(), getString(R.string.specific_domestic))) {
                // The vaccine class is compared with localized string resources, so it must match
                // that text exactly; any other value hides the badge.
                vaccineTypeText.setVisibility(View.VISIBLE);
                vaccineTypeText.setText(getString(R.string.specific_vaccine_type_domestic));
                vaccineTypeText.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_vaccine_guochan));
            } else if (TextUtils.equals(vaccineInfo.getVaccineClass(), getString(R.string.specific_import))) {
                vaccineTypeText.setVisibility(View.VISIBLE);
                vaccineTypeText.setText(getString(R.string.specific_vaccine_type_import));
                vaccineTypeText.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_vaccine_jinkou));
            } else {
                vaccineTypeText.setVisibility(View.GONE);
            }
            //规格
            if (!TextUtils.isEmpty(vaccineInfo.getVaccineSpec())) {
                specText.setVisibility(View.VISIBLE);
                specText.setText(vaccineInfo.getVaccineSpec());
            } else {
                specText.setVisibility(View.GONE);
            }
            //线
            lineTypeView.setVisibility(vaccineTypeText.getVisibility() != View.GONE && specText.getVisibility() != View.GONE ? View.VISIBLE : View.GONE);
            //单价
            unitPriceText.setText(String.format(getString(R.string.specific_vaccine_unit_price), vaccineInfo.getVaccinePrice()));
            //其他项目
            fillOtherCosts(containerPriceLayout, vaccineInfo.getOtherCostList());
            //是否支付
            if (TextUtils.equals(vaccineInfo.getHasPay(), "1")) {
                // Paid vaccines hide the doses line and add nothing to the computed total.
                subtotalTitleText.setText(getString(R.string.specific_sub_total_with_status));
                payJcLayout.setVisibility(View.GONE);
            } else {
                subtotalTitleText.setText(getString(R.string.specific_sub_total));
                payJcLayout.setVisibility(View.VISIBLE);
                payJcText.setText(String.format(getString(R.string.specific_pay_jc_num), vaccineInfo.getPayShotNum()));

                // Adds totalPrice times payShotNum for each unpaid vaccine; for example totalPrice
                // 120.5 with payShotNum 3 adds 361.5.
                sureTotalPrice += StringUtils.parseDouble(vaccineInfo.getTotalPrice()) * StringUtils.parseInt(vaccineInfo.getPayShotNum());
            }
            //小计
            subtotalText.setText(String.format(getString(R.string.specific_vaccine_unit_price), vaccineInfo.getTotalPrice()));
            //同类疫苗提示
            int position = i;
            // position is a per-iteration copy of i, so each card's listener keeps its own index;
            // clicks are throttled with a 500 ms window.
            ClickUtils.Companion.setThrottledClickListener(sameKindVaccineImage, 500L, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered so the popup's choice replaces this card's entry. A tap on
                    // another card before the result returns moves the index to that card.
                    selectedIndex = position;
                    showLoadingDialog(getString(R.string.common_request_data_loading));
                    logic.getSameKindVaccineList(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), vaccineInfo.getVaccineCode(),
                            paramsInfo.getProductNo(), paramsInfo.getYyType(), paramsInfo.getOldBespeakId(), paramsInfo.getYyDate());
                }
            });

            containerVaccineLayout.addView(itemView);
        }

        // A total handed in through the arguments wins; only without one is the sum of unpaid
        // items formatted and reported.
        if (TextUtils.isEmpty(allPrice)) {//通过实际价格计算总价格
            // Two decimals with at least one integer digit: 361.5 becomes 361.50 and 0 becomes
            // 0.00.
            DecimalFormat df = new DecimalFormat("######0.00");
            totalPriceText.setText(String.format(getString(R.string.specific_total_price), df.format(sureTotalPrice)));
            if (listener != null) {
                // Only the computed total is reported; when allPrice is given, onPriceChanged is
                // not called.
                listener.onPriceChanged(df.format(sureTotalPrice));
            }
        } else {//通过返回的总价格展示
            totalPriceText.setText(String.format(getString(R.string.specific_total_price), allPrice));
        }
    }

    @Override
    public void onEmptyState() {

    }

    private void fillOtherCosts(LinearLayout containerPriceLayout, List<OtherCostInfo> otherCostList) {
        // Cleared before the empty check, so a vaccine with no extra costs shows no leftover rows.
        containerPriceLayout.removeAllViews();
        if (StringUtils.isEmpty(otherCostList)) return;
        for (OtherCostInfo costInfo : otherCostList) {
            View costView = LayoutInflater.from(activity).inflate(R.layout.payment_common_layout_item, (ViewGroup) activity.getWindow().getDecorView(), false);
            TextView projectNameText = costView.findViewById(R.id.project_name);
            TextView projectCostText = costView.findViewById(R.id.project_cost);
            TextView reductionText = costView.findViewById(R.id.text_reduction_desc);

            projectNameText.setText(costInfo.getOtherCostName());
            projectCostText.setText(String.format(getString(R.string.specific_vaccine_unit_price), costInfo.getOtherCostPrice()));
            // The reduction note appears only for cost type 1 with a description; otherwise it
            // keeps its layout default visibility.
            if (TextUtils.equals(costInfo.getOtherCostType(), "1") && !TextUtils.isEmpty(costInfo.getOtherCostDesc())) {
                reductionText.setVisibility(View.VISIBLE);
                reductionText.setText(costInfo.getOtherCostDesc());
            }

            containerPriceLayout.addView(costView);
        }
    }

    private void onKnowledgeClicked(AppointmentVaccineInfo vaccineInfo, View v) {
        // Routes the card's knowledge link into the same handler that the popup adapter calls.
        onKnowledgeClick(v, vaccineInfo.getKnowledgeUrl());
    }

    @Override
    public void onKnowledgeClick(View v, String url) {
        // Opens the given URL in KnowledgeActivity with a fixed title, both for card links and for
        // popup items through OnKnowledgeClickListener.
        Intent intent = new Intent(activity, KnowledgeActivity.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("title", activity.getString(R.string.bacteria_introduction));
        activity.startActivity(intent);
    }

    @Override
    protected void handleNetMessage(Message msg) {
        super.handleNetMessage(msg);
        // The superclass sees the message first; only the two same-kind results are acted on here.
        switch (msg.what) {
            case R.id.get_same_kind_vaccine_list_action_success: {
                List<AppointmentVaccineInfo> vaccineList = (List<AppointmentVaccineInfo>) msg.obj;
                // An empty success list is treated like a failure, and no popup opens.
                if (StringUtils.isEmpty(vaccineList)) {
                    showToast(getString(R.string.common_request_data_error));
                    return;
                }
                showSameKindPopup(vaccineList);
            }
            break;
            case R.id.get_same_kind_vaccine_list_action_failure:
                showToast(getString(R.string.common_request_data_error));
                break;
        }
    }

    private void showSameKindPopup(List<AppointmentVaccineInfo> vaccineList) {
        // Only one popup at a time: a result arriving while it is still showing is dropped.
        if (popup != null && popup.isShowing()) return;
        popup = PopupUtils.createPopup(activity, R.layout.pop_same_kind_vaccine);
        ImageView closeImage = (ImageView) popup.findViewById(R.id.image_close);
        RecyclerViewSupportEmpty recyclerView = (RecyclerViewSupportEmpty) popup.findViewById(R.id.recycler_view);

        // Caps the list height at two thirds of displayHeight. Integer division runs first, so 1000
        // gives 333 * 2 = 666.
        recyclerView.setMaxHeight(AppDroid.getInstance().displayHeight / 3 * 2);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the fetched list, not the fragment's vaccineList, and routes knowledge
        // clicks back to onKnowledgeClick.
        SameKindVaccineAdapter sameKindVaccineAdapter = new SameKindVaccineAdapter(activity, vaccineList);
        sameKindVaccineAdapter.setKnowledgeListener(this);
        recyclerView.setAdapter(sameKindVaccineAdapter);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        sameKindVaccineAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //修改vaccineList的选中
                AppointmentVaccineInfo vaccineInfo = vaccineList.get(position);
                // Marks the chosen item so its card keeps the same-kind icon in selectable modes.
                vaccineInfo.setHasMorePrice("1");
                // Replaces the entry in the fragment's own list without rebuilding the cards; the
                // listener receives the whole updated list.
                VaccineInfoFragment.this.vaccineList.set(selectedIndex, vaccineInfo);
                if (listener != null) {
                    listener.onVaccinesChanged(VaccineInfoFragment.this.vaccineList);
                }
                popup.dismiss();
            }
        });
        popup.showPopupWindow();
    }
}
