/*
 * Shows one reservation order, found by the "reservation_code" intent extra, and lets the user
 * cancel it. onCreate sets the layout and binds the views. It then fixes the visibility of the
 * price, tip and status areas, sends the detail request and binds the clicks. handleMessage stores
 * the order from message 2240, and bindDetail fills in the name, clinic, time, remark, tip,
 * colored status and cancel button, plus one row per vaccine with its other costs. The cancel
 * button opens a confirmation dialog whose confirm button sends the cancel request. On success the
 * screen either closes or returns to the main page, depending on the launch extras.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultOrderDetailInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.adult.ui.view.CommonTextView;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.List;

/*
 * 预订单详情
 */
public class AdultYdDetailActivity extends AdultBaseActivity {
    /**
     * Text views that bindDetail fills from the loaded order; department also works as the link to
     * the clinic detail screen and is shown only when the order has a station code.
     */
    private TextView adultName,adultId,clinicName,orderTime,mark,status,department;
    private CommonTextView tipsContent;
    private LinearLayout vaccineContainer;
    private LinearLayout totalPriceView;//总价
    private RelativeLayout statusView;//预订单状态
    private Button submitButton;//提交
    /**
     * Created in initLogic and attached to this activity's handler and lifecycle; handleMessage
     * switches on the codes 2240, 2241, 2244 and 2245 for this screen's results.
     */
    public AdultLogic logic;
    /**
     * Read once from the "reservation_code" extra in initViews and sent by both the detail request
     * and the cancel request; it is null if the extra is absent.
     */
    private String reservationCode;//预订单号
    private FrameLayout tipView;//预约提示
    private View dot;//虚线

    /**
     * The last order received with message 2240; it stays null until then, bindDetail returns
     * early on null, and the department click reads its station code.
     */
    private AdultOrderDetailInfo detail;

    /**
     * Wraps the remark text and is hidden as a whole when the order has no station description, so
     * no empty row is shown.
     */
    private LinearLayout markContainer;

    @Override
    protected void initLogic() {
        logic = new AdultLogic();
        logic.attach(getHandler(),getLifecycle());
    }
    /**
     * Order matters: the layout must be set before bindViews looks up views, and initViews uses
     * those views and starts the detail request before the listeners are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_yd_detail_layout);
        bindViews();
        initViews();
        bindListeners();
    }

    private void bindViews() {
        adultName = (TextView) findViewById(R.id.tv_appointment_adultname);
        vaccineContainer = (LinearLayout) findViewById(R.id.ll_vaccine_container_view);
        totalPriceView = (LinearLayout) findViewById(R.id.rl_total_price_view);
        adultId = (TextView) findViewById(R.id.tv_appointment_adultID);
        clinicName = (TextView) findViewById(R.id.tv_appointment_jzmzname);
        orderTime = (TextView) findViewById(R.id.tv_appointment_order_time);
        mark = (TextView) findViewById(R.id.tv_appointment_mark);
        dot = (View) findViewById(R.id.view_dot);
        tipsContent = (CommonTextView) findViewById(R.id.tv_tips_content);
        status = (TextView) findViewById(R.id.tv_yd_status);
        department = findViewById(R.id.tv_yd_department_details);
        submitButton = (Button) findViewById(R.id.btn_adult_submit_appointment);
        tipView = findViewById(R.id.fl_tip_view);
        statusView = findViewById(R.id.rl_adult_yd_status);
        markContainer = findViewById(R.id.rl_adult_yd_mark_container);
    }

    /**
     * Sets the states that do not depend on the order: the button reads as cancel reservation, the
     * total price is hidden, and the tip and status areas are shown; bindDetail may later hide the
     * tip frame and the button.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {
        setTitleBar(true, "预订单详情", false);
        submitButton.setText("取消预订");

        dot.setVisibility(View.VISIBLE);


        totalPriceView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);

        // Must be read before requestDetail runs, because that call sends this value.
        reservationCode = getIntent().getStringExtra("reservation_code");
        requestDetail();

    }

    /**
     * The activity itself is the click listener, so both clicks arrive in the onClick switch.
     */
    private void bindListeners() {
        submitButton.setOnClickListener(this);
        department.setOnClickListener(this);
    }

    /**
     * Sends the stored code through logic.cancelReservation; this request is made on open and
     * again on a loading-view click, and handleMessage takes 2240 as the loaded detail and 2241 as
     * the failure.
     */
    private void requestDetail() {
        logic.cancelReservation(reservationCode);
    }
    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; the switch then handles this screen's own ids.
        super.onClick(v);
        switch (v.getId()) {
            // A tap on the loading view repeats the detail request.
            case R.id.loading_view:
                requestDetail();
                break;
            // Cancelling needs confirmation; the request is sent only from the dialog's confirm
            // button.
            case R.id.btn_adult_submit_appointment:
                //取消
               showCancelDialog("确定要取消订单吗？");
                break;
            case R.id.tv_yd_department_details:
                //预约门诊详情
                Intent intent = new Intent(AdultYdDetailActivity.this, InoculationPointDetialActivity.class);
                // Reads detail, which is set only after message 2240 has arrived.
                intent.putExtra("station_code", detail.getStation_code());
                intent.putExtra("currentStatus", "3");
                startActivity(intent);
                break;
            case R.id.title_left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }
    /**
     * Reuses a generic two-button dialog layout and relabels its title and buttons; the cancel
     * button only dismisses, so nothing is sent unless the user confirms.
     */
    private void showCancelDialog(String tips) {

        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setDialogLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView tv_tips = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_relogin);
        tv_tips.setText(tips);
        tv_cancel.setText("取消");
        tv_confirm.setText("确定");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before showing the loading dialog so the two do not overlap; the
                // request sent is queryReservationDetail with the stored code, and handleMessage
                // treats 2244 as cancel success and 2245 as failure.
                dialog.dismiss();
                showLoadingDialog("正在取消订单");
                logic.queryReservationDetail(reservationCode);
            }
        });
        dialog.show();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Codes not listed below are handled only by the base class.
        super.handleMessage(msg);
        switch (msg.what) {
            case 2240:
                hideLoadingView();
                // Unchecked cast: msg.obj must wrap the order detail; its data replaces detail and
                // is bound at once.
                AdultModelObjectBaseInfo<AdultOrderDetailInfo> objectBaseInfo =
                        (AdultModelObjectBaseInfo<AdultOrderDetailInfo>) msg.obj;
                detail = objectBaseInfo.getData();
                bindDetail();
                break;
            case 2241:
                // Shows the message text, or a default failure text when msg.obj is null.
                showErrorView(msg.obj!=null?msg.obj.toString():"获取数据失败");
                break;
            case 2244:
                String tisp = null;
                // For 2244, msg.obj is a LogicResult whose result is an AdultModelBaseInfo; a
                // non-empty server message replaces the default success toast.
                if(msg.obj != null && !TextUtils.isEmpty(((AdultModelBaseInfo)(((LogicResult)msg.obj).getResult())).getMessage())){
                    tisp = ((AdultModelBaseInfo)(((LogicResult)msg.obj).getResult())).getMessage();
                }
                showToast(tisp != null ? tisp : "取消成功");
                // With neither the "from_where" nor the "from_success" extra, the screen just
                // closes back to its caller; if either is set, the main page is started with
                // CLEAR_TOP, which removes the activities above it if it is already in the task.
                if(TextUtils.isEmpty(getIntent().getStringExtra("from_where")) && TextUtils.isEmpty(getIntent().getStringExtra("from_success"))){
                    finish();
                }else{
                    Intent intent = new Intent(this, MainPageUIActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case 2245:
                // A failed cancel only shows a toast; the screen and its order stay as they were.
                showToast(msg.obj!=null?msg.obj.toString():"取消失败");
                break;
        }

    }

    /**
     * Safe to call again on a new order, because each branch sets visibility, color and icon
     * explicitly; the vaccine rows are rebuilt only when the new list is non-empty.
     */
    private void bindDetail(){
        if(detail == null) return;
        if(!TextUtils.isEmpty(detail.getStation_code())){
            department.setVisibility(View.VISIBLE);
        }else{
            department.setVisibility(View.GONE);
        }
        adultName.setText(detail.getChild_name());
        adultId.setText(detail.getChild_cid());
        clinicName.setText(detail.getStation_name());
        // Shows the date, two spaces, then the begin and end times joined by a dash; for example,
        // date D, begin 09:00 and end 10:00 give "D  09:00-10:00".
        orderTime.setText(detail.getReservation_date() + "  " + detail.getReservation_begin_time() + "-" + detail.getReservation_end_time());
        if(!TextUtils.isEmpty(detail.getStation_desc())){
            markContainer.setVisibility(View.VISIBLE);
            mark.setText(detail.getStation_desc());
        }else{
            markContainer.setVisibility(View.GONE);
        }
        // An empty reminder hides the tip frame that initViews made visible.
        if(!TextUtils.isEmpty(detail.getYd_tx_msg())){
            tipsContent.setText(detail.getYd_tx_msg());
        }else{
            tipView.setVisibility(View.GONE);
        }
        // The status code picks the text color and icon: 1001 and 1005 get grey with the cancel
        // icon, 1002 gets green with the ensure icon, 1004 gets red with the unensure icon, and
        // 1003 or any other code gets dark grey with no icon.
        Drawable icon = null;
        if("1001".equals(detail.getReservation_status())){
            //取消
            status.setTextColor(Color.parseColor("#999999"));
            icon = ContextCompat.getDrawable(this,R.drawable.order_cancel_icon);
        }else if("1002".equals(detail.getReservation_status())){
            //确认
            status.setTextColor(Color.parseColor("#27B242"));
            icon = ContextCompat.getDrawable(this,R.drawable.order_ensure_icon);
        }else if("1003".equals(detail.getReservation_status())){
            status.setTextColor(Color.parseColor("#2E2D2D"));
        }else if("1004".equals(detail.getReservation_status())){
            //未确认
            status.setTextColor(Color.parseColor("#FF1B0F"));
            icon = ContextCompat.getDrawable(this,R.drawable.order_unensure_icon);
        } else if("1005".equals(detail.getReservation_status())){
            status.setTextColor(Color.parseColor("#999999"));
            icon = ContextCompat.getDrawable(this,R.drawable.order_cancel_icon);
        }else{
            status.setTextColor(Color.parseColor("#2E2D2D"));
        }
        if(icon != null){
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its minimum size; without bounds the icon would have no size.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            status.setCompoundDrawables(icon,null,null,null);
            status.setCompoundDrawablePadding(5);
        }else{
            // Clears any icon left by an earlier bind when the current status has none.
            status.setCompoundDrawables(null,null,null,null);
        }
        status.setText(detail.getReservation_status_desc());
        // Only an Is_cancel value of "1" shows and enables the cancel button; any other value,
        // null included, hides and disables it.
        if("1".equals(detail.getIs_cancel())){
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setEnabled(true);
        }else{
            submitButton.setVisibility(View.GONE);
            submitButton.setEnabled(false);
        }

        List<AdultOrderDetailInfo.VaccineListInfo> vaccineListInfos = detail.getVaccine_list();
        addVaccineItems(vaccineListInfos);
    }

    private void addVaccineItems(List<AdultOrderDetailInfo.VaccineListInfo> vaccineListInfos){
        if(vaccineListInfos != null && vaccineListInfos.size() > 0){
            // The container is cleared only when there are new items, so rows from an earlier bind
            // stay if the new list is null or empty.
            vaccineContainer.removeAllViews();
            for(AdultOrderDetailInfo.VaccineListInfo item:vaccineListInfos){
                // Inflated with no parent, so layout_ attributes on the item's root are not
                // applied; the finished row is added to the container at the end of the loop body.
                View view = LayoutInflater.from(this).inflate(R.layout.adult_order_detail_vaccine_list_layout_item,null);
                TextView projectName = (TextView)view.findViewById(R.id.project_name);
                TextView projectCost = (TextView)view.findViewById(R.id.project_cost);
                TextView tvXiaoJi = (TextView)view.findViewById(R.id.tv_xj);
                TextView tvjzym = (TextView)view.findViewById(R.id.tv_jzym);
                TextView tvStatus = (TextView)view.findViewById(R.id.tv_status);
                TextView vaccinePriceStatus = (TextView)view.findViewById(R.id.tv_vaccine_price);
                TextView type = (TextView)view.findViewById(R.id.tv_type);
                LinearLayout otherCostContainer = (LinearLayout)view.findViewById(R.id.ll_vaccine_other_cost_container_view);
                RelativeLayout xiaojiView = (RelativeLayout)view.findViewById(R.id.rl_xiaoji_view);


                // Builds an HTML title; for example, name A, producer P and spec S give "A-P"
                // followed by S in small grey text.
                String info = item.getVaccine_name();
                if(!TextUtils.isEmpty(item.getVaccine_producer())){
                    info += "-"+item.getVaccine_producer();
                }
                if(!TextUtils.isEmpty(item.getVaccine_spec())){
                    info += "<font color='#7B7A7A'> <small>"+item.getVaccine_spec()+"</small></font>";
                }
                // Html.fromHtml parses the whole string, so markup characters in the name,
                // producer or spec are read as HTML too.
                projectName.setText(Html.fromHtml(info));
                if(!TextUtils.isEmpty(item.getVaccine_price())){
                    // A price of 30 shows "¥30/剂次"; an empty price makes the field INVISIBLE,
                    // which keeps its space, and also hides the subtotal row further down.
                    projectCost.setText("¥"+item.getVaccine_price()+"/剂次");
                    projectCost.setVisibility(View.VISIBLE);
                }else{
                    projectCost.setVisibility(View.INVISIBLE);
                }

                tvXiaoJi.setText("¥"+item.getTotal_price());
                tvjzym.setText(item.getVaccine_name());
                // Only a jz_status of "1" counts as vaccinated; any other value, null included,
                // shows the not-vaccinated label.
                tvStatus.setText("("+("1".equals(item.getJz_status()) ? "已接种" : "未接种")+")");
                // Every row shows the same order-wide vaccine total, not a figure for the item.
                vaccinePriceStatus.setText("¥"+detail.getVaccine_all_price());
                // Both known classes show the type label and differ only in its enabled state; any
                // other class hides it.
                if("进口".equals(item.getVaccine_class())){
                    type.setVisibility(View.VISIBLE);
                    type.setEnabled(true);
                }else  if("国产".equals(item.getVaccine_class())){
                    type.setVisibility(View.VISIBLE);
                    type.setEnabled(false);
                }else{
                    type.setVisibility(View.GONE);
                }
               List<AdultOrderDetailInfo.VaccineListInfo.OtherCostInfo> otherCostInfos = item.getOther_cost_list();
                // A null cost list adds nothing; each cost gets its own inflated row inside this
                // item's cost container.
                if(otherCostInfos != null){
                    for(AdultOrderDetailInfo.VaccineListInfo.OtherCostInfo cost:otherCostInfos){
                        View costItem = LayoutInflater.from(this).inflate(R.layout.adult_order_detail_other_cost_layout_item,null);
                        TextView otherName = (TextView)costItem.findViewById(R.id.project_name);
                        TextView otherCost = (TextView)costItem.findViewById(R.id.project_cost);
                        String orderName = cost.getOther_cost_name();
                        otherName.setText(orderName);
                        otherCost.setText("¥"+cost.getOther_cost_price());
                        otherCostContainer.addView(costItem);
                    }
                }
                if(TextUtils.isEmpty(item.getVaccine_price())) xiaojiView.setVisibility(View.GONE);
                vaccineContainer.addView(view);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Only the "from_where" extra is checked here, while the cancel-success path also accepts
        // "from_success"; when it is set, back starts the main page with CLEAR_TOP instead of
        // closing normally.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("from_where"))){

            Intent intent = new Intent(this, MainPageUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            super.onBackPressed();
        }

    }
}
