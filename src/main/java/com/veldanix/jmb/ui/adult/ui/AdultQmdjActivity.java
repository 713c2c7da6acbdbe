/*
 * Loads one vaccine's price details and a list of people for a station, then lets the user submit
 * all of them in one request. initData reads the ids from the launching intent and calls
 * loadAdultList, and AdultLogic answers through the handler into handleMessage. A 2516 reply fills
 * the adapter and then calls addVaccineView, which builds the vaccine card, sets totalPrice,
 * refreshes the total and shows the submit bar. Pressing submit joins every listed child code and
 * sends them with the same ids; the reply arrives as 2508 or 2509. totalPrice and childCode are
 * fields that these steps share.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultBactOtherCost;
import com.veldanix.jmb.logic.adult.model.AdultBactPriceInfo;
import com.veldanix.jmb.logic.adult.model.AdultBactSaveInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultQmdjListAdapter;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;

import java.text.DecimalFormat;
import java.util.List;

public class AdultQmdjActivity extends AdultBaseActivity {

    public static final String TAG = "AdultQmdjActivity";

    private RecyclerViewSupportEmpty recyclerView;
    private RecyclerHelper recyclerViewHelper;
    private AdultQmdjListAdapter listAdapter;

    /**
     * Per-dose subtotal parsed in addVaccineView; refreshTotalPrice multiplies it by the number of
     * listed people, e.g. "120.5" with 3 people gives ¥361.50.
     */
    private double totalPrice;

    private TextView stationNameText;
    private TextView departmentDetailsText;


    private LinearLayout mzLayout;
    private LinearLayout vaccineContainerLayout;
    private TextView vaccineNameText;
    private TextView appointmentText;

    private TextView allPriceKeyText;
    private TextView allPriceText;
    private LinearLayout totalPriceLayout;
    private Button submitButton;

    /**
     * The four ids come from intent extras and go unchanged into both logic requests; an extra
     * that is absent stays null and is passed on as null.
     */
    public String bactId;
    /**
     * Replaced on submit by the comma-joined codes of all listed people, so any later read sees
     * the joined value, not the extra.
     */
    public String childCode;
    public String stationCode;
    public String priceId;

    /**
     * Registered with this screen's handler and lifecycle, so its results come back as Messages to
     * handleMessage; it must exist before initData calls loadAdultList.
     */
    public AdultLogic logic;

    @Override
    protected void initLogic() {
        logic = new AdultLogic();
        logic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // initData, which uses recyclerView and listAdapter.
        setContentView(R.layout.activity_adult_qmdj_layout);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        recyclerView = (RecyclerViewSupportEmpty) findViewById(R.id.recyclerView);
        stationNameText = (TextView) findViewById(R.id.tv_mz_name);
        departmentDetailsText = (TextView) findViewById(R.id.tv_yd_department_details);
        mzLayout = (LinearLayout) findViewById(R.id.ll_mz_view);
        vaccineContainerLayout = (LinearLayout) findViewById(R.id.ll_vaccine_container_view);
        vaccineNameText = (TextView) findViewById(R.id.tv_desc_vaccine_name);
        appointmentText = (TextView) findViewById(R.id.appointment_inoculation_text);
        allPriceKeyText = (TextView) findViewById(R.id.tv_all_price_key);
        allPriceText = (TextView) findViewById(R.id.tv_all_price);
        totalPriceLayout = (LinearLayout) findViewById(R.id.rl_total_price_view);
        submitButton = (Button) findViewById(R.id.btn_adult_submit_appointment);

        initTitleBar(true, "缺苗登记", false);
        vaccineNameText.setText("登记疫苗");
        mzLayout.setVisibility(View.GONE);
    }

    private void initData() {
        bactId = getIntent().getStringExtra("bact_id");
        childCode = getIntent().getStringExtra("child_code");
        stationCode = getIntent().getStringExtra("station_code");
        priceId = getIntent().getStringExtra("priceId");
        recyclerViewHelper = new RecyclerHelper(this, recyclerView);
        // Adds a 10dp gap between list items, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil2.dip2px(this, 10.0F), true));
        listAdapter = new AdultQmdjListAdapter(this, R.layout.activity_adult_qmdj_adult_list_item);
        // The adapter starts empty and is filled only when the 2516 reply arrives.
        recyclerViewHelper.setAdapter(listAdapter, false);
        loadAdultList();
    }

    private void initListeners() {
        departmentDetailsText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void loadAdultList() {
        // Answers arrive asynchronously as 2516 on success or 2517 on failure; the last argument
        // is passed as null.
        logic.queryVaccineDateSimple(bactId, childCode, stationCode, priceId, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; this switch only reacts to the three ids below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_yd_department_details:
                // 查看接种点详情
                Intent intent = new Intent(AdultQmdjActivity.this, InoculationPointDetialActivity.class);
                intent.putExtra("station_code", stationCode);
                // Opens the station detail screen for this station with a fixed status value of
                // "3".
                intent.putExtra("currentStatus", "3");
                startActivity(intent);
                break;
            case R.id.btn_adult_submit_appointment:
                // 提交登记
                List<AdultBactPriceInfo.BactAdultInfo> adultInfos = listAdapter.getDataList();
                if (adultInfos == null || adultInfos.isEmpty()) {
                    break;
                }

                StringBuilder childCodeBuilder = new StringBuilder();
                for (AdultBactPriceInfo.BactAdultInfo adultInfo : adultInfos) {
                    childCodeBuilder.append(adultInfo.getChild_code() + ",");
                }
                // Drops the trailing comma, e.g. "A1,B2," becomes "A1,B2". An empty or missing
                // adapter list submits nothing.
                childCode = childCodeBuilder.toString().substring(0, childCodeBuilder.toString().length() - 1);
                // A loading dialog is shown before the request; the outcome is handled as 2508 or
                // 2509.
                showLoadingDialog("正在数据请求，请稍等");
                logic.queryChildCodes(stationCode, bactId, childCode, priceId);

                break;
            // A click on the loading view sends the same query that initData sent.
            case R.id.loading_view:
                loadAdultList();
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // msg.obj wraps an AdultBactPriceInfo; null data shows the failure text and returns
            // before hideLoadingView, so the list stays empty.
            case 2516:
                AdultBactPriceInfo adultBactPriceInfo = (AdultBactPriceInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();
                if (adultBactPriceInfo == null) {
                    showLoadFailed("获取数据异常，请返回重试");
                    return;
                }
                hideLoadingView();
                stationNameText.setText(adultBactPriceInfo.getStation_name());
                List<AdultBactPriceInfo.BactAdultInfo> adultInfos = adultBactPriceInfo.getAdultList();
                // The list must be set before addVaccineView, because refreshTotalPrice counts the
                // adapter's list to get the dose total.
                listAdapter.setDataList(adultInfos);
                listAdapter.notifyDataSetChanged();

                // Each call adds another card to vaccineContainerLayout, and nothing here removes
                // earlier cards.
                addVaccineView(adultBactPriceInfo);
                break;
            case 2517:
                // Shows the message string from the logic if there is one, otherwise a default
                // failure text.
                showLoadFailed(msg.obj != null ? (String) msg.obj : "获取疫苗价格信息失败");
                break;

            case 2508: // 登记成功

                // A null save result, a null register list or an empty register list all lead to
                // the same toast, and no navigation happens.
                AdultBactSaveInfo adultBactSaveInfo = (AdultBactSaveInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();
                if (adultBactSaveInfo == null || adultBactSaveInfo.getRegisterList() == null || adultBactSaveInfo.getRegisterList().size() == 0) {
                    showToast("数据有误，请稍后重试！");
                } else {
                    // Reuses the launching intent, so its original extras travel to the success
                    // screen along with the save info.
                    Intent intent = getIntent();
                    intent.setClass(AdultQmdjActivity.this, AdultQmdjSuccessActivity.class);
                    intent.putExtra("AdultBactSaveInfo", adultBactSaveInfo);
                    startActivity(intent);
                }
                break;
            case 2509: // 提交订单失败
                // Shows the error string from the logic if there is one, otherwise a default text.
                showToast(msg.obj != null ? (String) msg.obj : "提交订单失败");
                break;
        }
    }

    private void addVaccineView(AdultBactPriceInfo data) {
        // Inflated without a parent, and then added to vaccineContainerLayout at the end of this
        // method.
        View vaccineView = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);
        TextView vaccineName = (TextView) vaccineView.findViewById(R.id.tv_vaccine_name);
        TextView selectYmsp = (TextView) vaccineView.findViewById(R.id.tv_select_ymsp);
        LinearLayout selectVaccineView = (LinearLayout) vaccineView.findViewById(R.id.ll_select_vaccine_view);
        TextView tvType = (TextView) vaccineView.findViewById(R.id.tv_type);
        TextView projectName = (TextView) vaccineView.findViewById(R.id.project_name);
        TextView projectSubName = (TextView) vaccineView.findViewById(R.id.project_sub_name);
        TextView projectCost = (TextView) vaccineView.findViewById(R.id.project_cost);
        LinearLayout otherCostContainer = (LinearLayout) vaccineView.findViewById(R.id.ll_vaccine_other_cost_container_view);
        TextView xiaojiTextView = (TextView) vaccineView.findViewById(R.id.tv_xiaoji);
        ImageButton selectImageButton = (ImageButton) vaccineView.findViewById(R.id.btn_select);
        RelativeLayout xiaojiLayout = (RelativeLayout) vaccineView.findViewById(R.id.rl_xiaoji_view);

        vaccineName.setPadding(0, DensityUtil2.dip2px(this, 5.0F), 0, DensityUtil2.dip2px(this, 5.0F));
        vaccineName.setText(data.getBactName());
        selectYmsp.setVisibility(View.GONE);

        // For "进口" the type label is visible and enabled, for "国产" it is visible but disabled, and
        // for any other value, including null, it is hidden.
        if ("进口".equals(data.getVaccine_class())) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setEnabled(true);
        } else if ("国产".equals(data.getVaccine_class())) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setEnabled(false);
        } else {
            tvType.setVisibility(View.GONE);
        }

        // The title is built as HTML: the name, then "-producer" when a producer is set, then the
        // spec in small grey text, e.g. "Flu-P" followed by a grey "0.5ml".
        String title = data.getBactName();
        if (!TextUtils.isEmpty(data.getVaccine_producer())) {
            title += "-" + data.getVaccine_producer();
        }

        projectSubName.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.getVaccine_spec())) {
            title += "<font color='#7B7A7A'> <small>" + data.getVaccine_spec() + "</small></font>";
        }

        projectName.setText(Html.fromHtml(title));
        // Shows the per-dose price text exactly as the server sent it.
        projectCost.setText("¥" + data.getVaccine_price() + "/剂次");
        selectImageButton.setVisibility(View.GONE);

        List<AdultBactOtherCost> otherCostList = data.getOther_cost_list();
        // Adds one name-and-price row for each extra cost; a null list adds no rows.
        if (otherCostList != null) {
            for (AdultBactOtherCost otherCost : otherCostList) {
                View costItemView = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                TextView otherCostName = (TextView) costItemView.findViewById(R.id.project_name);
                TextView otherCostPrice = (TextView) costItemView.findViewById(R.id.project_cost);
                otherCostName.setText(otherCost.getOther_cost_name());
                otherCostName.setTextColor(Color.parseColor("#2E2D2D"));
                otherCostPrice.setText("¥" + otherCost.getOther_cost_price());
                otherCostContainer.addView(costItemView);
            }
        }

        // The subtotal text is shown as received, while the number used for the totals is parsed
        // from it below.
        xiaojiTextView.setText("¥" + data.getTotal_price());

        // A blank vaccine price hides the subtotal row and clears the price text that was set
        // above.
        if (TextUtils.isEmpty(data.getVaccine_price())) {
            selectImageButton.setVisibility(View.GONE);
            xiaojiLayout.setVisibility(View.GONE);
            projectCost.setText("");
        }

        selectVaccineView.setVisibility(View.VISIBLE);
        selectYmsp.setVisibility(View.GONE);

        vaccineContainerLayout.addView(vaccineView);
        // Per-dose subtotal from the server; a missing value or text that is not a number counts
        // as zero. This runs even when the vaccine price was blank and the subtotal row was hidden.
        try {
            totalPrice = TextUtils.isEmpty(data.getTotal_price()) ? 0 : Double.parseDouble(data.getTotal_price());
        } catch (NumberFormatException e) {
            totalPrice = 0;
        }

        refreshTotalPrice();
        showSubmitBar();
    }

    public void refreshTotalPrice() {
        // The pattern always gives two decimals and at least one integer digit, e.g. 0 gives
        // "0.00" and 12.345 gives "12.35".
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        List<AdultBactPriceInfo.BactAdultInfo> adultInfos = listAdapter.getDataList();

        // With people listed, the total is the subtotal times the count: 3 people at 80 show
        // "共登记3剂次" and ¥240.00. Otherwise only the per-dose subtotal is shown, and appointmentText
        // is left unchanged.
        if (adultInfos != null && adultInfos.size() > 0) {
            appointmentText.setVisibility(View.VISIBLE);
            appointmentText.setGravity(Gravity.RIGHT);
            appointmentText.setText("共登记" + adultInfos.size() + "剂次");
            allPriceText.setText("¥" + decimalFormat.format(totalPrice * adultInfos.size()));
        } else {
            allPriceText.setText("¥" + decimalFormat.format(totalPrice));
        }
    }

    /**
     * Makes the bar visible and enables submit; its only caller is addVaccineView, so this happens
     * after a price reply has been rendered.
     */
    private void showSubmitBar() {
        totalPriceLayout.setVisibility(View.VISIBLE);
        submitButton.setEnabled(true);
        submitButton.setText("确认登记");
    }



}
