/*
 * Loads one booking by the yy_id and child_code from the intent and renders it according to its
 * flag: "1" confirmed, "0" submitted and cancellable, "3" cancelled. The detail reply arrives as
 * 2290, or as 2291 on failure, with the loading view as a retry. The cancel button opens a
 * confirmation dialog that calls VaccineLogic.cancelElmOrder. A 2292 reply shows its message and
 * leaves the screen, and a 2293 reply shows an error toast. When opened with a from_where extra,
 * leaving goes to the main page instead of back.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

/**
 * @desc 查看非免疫接种预约申请 成功信息页
 */
public class ElmOrderDetailActivity extends BasicActivity {

    private VaccineLogic vaccineLogic;

    private LinearLayout successLayout;   // 申请成功显示内容区

    private LinearLayout descLayout;     //申请成功，用户查看提示

    private TextView tipView;

    private TextView typeView;

    private TextView descView;

    private TextView vaccineNameView;

    private TextView statusView;

    private TextView nameView;

    private TextView codeView;

    private TextView deptView;

    private TextView dateView;

    private TextView phoneView;

    private ImageView iconView;

    private Button cancelButton;

    private String yyId;

    private String childCode;

    /**
     * Holds the last loaded booking, set only by a 2290 reply with data. Its flag decides whether
     * the cancel button does anything.
     */
    private ElmVaccineInfo vaccineInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elm_order_success_layout);
        bindViews();
        initData();
        setListener();
    }

    private void bindViews(){
        successLayout = (LinearLayout)findViewById(R.id.order_info_desc_success);
        descLayout = (LinearLayout)findViewById(R.id.ll_order_info_desc);
        tipView = (TextView) findViewById(R.id.tv_no_elm_order_tip);
        typeView = (TextView) findViewById(R.id.order_desc_type);
        descView = (TextView) findViewById(R.id.order_desc);
        vaccineNameView = (TextView) findViewById(R.id.order_vaccine_name);
        statusView = (TextView) findViewById(R.id.order_vaccine_status);
        nameView = (TextView) findViewById(R.id.order_info_name);
        codeView = (TextView) findViewById(R.id.order_info_code);
        deptView = (TextView) findViewById(R.id.order_info_outpatient_department);
        dateView = (TextView) findViewById(R.id.order_info_date);
        phoneView = (TextView) findViewById(R.id.order_info_phone);
        iconView = (ImageView) findViewById(R.id.iv_order_desc_icon);
        cancelButton = (Button) findViewById(R.id.order_info_brn);
    }

    private void initData(){
        setTitleBar(true,"预订申请",false);
        yyId = this.getIntent().getStringExtra("yy_id");
        childCode = this.getIntent().getStringExtra("child_code");
        // Booking content stays hidden until a detail reply fills it. The tip area and status
        // label start visible.
        successLayout.setVisibility(View.GONE);
        descLayout.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
        // This needs vaccineLogic to exist already, so initLogic must have run before initData in
        // onCreate.
        loadDetail();
    }

    private void setListener(){
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.order_info_brn:
                // Only a booking in the submitted state ("0") can be cancelled. For any other flag
                // the tap does nothing.
                if(TextUtils.equals("0",vaccineInfo.getFlag())){
                    showCancelDialog("确定要取消预订吗？");
                }
                break;
            case R.id.loading_view:
                loadDetail();
                break;
            // The title back button is routed through onBackPressed so that the from_where rule
            // applies.
            case R.id.title_left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Confirming dismisses the dialog, shows a waiting dialog and sends the cancel request, whose
     * reply is 2292 or 2293. Choosing the other button only dismisses the dialog.
     */
    private void showCancelDialog(String msg){
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_authenticate);
        TextView textView = (TextView) dialog.findViewById(R.id.mid_text);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_refuse);
        TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
        textView.setText(msg);
        cancel.setText("取消");
        ok.setText("确定");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showWaitingDialog("正在取消申请 ",true);
                cancelOrder();
            }
        });
        dialog.show();
    }

    @Override
    protected void initLogic() {
        vaccineLogic = new VaccineLogic();
        vaccineLogic.attach(getHandler(),getLifecycle());
    }

    private void loadDetail(){
        vaccineLogic.requestElmOrderDetail(yyId,childCode);
    }

    private void cancelOrder(){
        vaccineLogic.cancelElmOrder(yyId,childCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 2290:
                // A null payload changes nothing, so the loading view stays as it was.
                if(msg.obj != null){
                    hideLoadingView();
                    successLayout.setVisibility(View.VISIBLE);
                    vaccineInfo = (ElmVaccineInfo) msg.obj;
                    Resources resources =this.getResources();
                    vaccineNameView.setText(vaccineInfo.getVaccine_name());
                    nameView.setText(vaccineInfo.getChild_name());
                    codeView.setText(vaccineInfo.getChild_code());
                    deptView.setText(vaccineInfo.getYy_station());
                    dateView.setText(vaccineInfo.getCreate_date());
                    phoneView.setText(vaccineInfo.getMobphone());
                    if(!TextUtils.isEmpty(vaccineInfo.getMsg())){
                        tipView.setText(vaccineInfo.getMsg());
                        tipView.setVisibility(View.VISIBLE);
                    }else{
                        tipView.setVisibility(View.GONE);
                    }
                    // Confirmed bookings hide the cancel button. The reason replaces the
                    // description text only when it is non-empty, and the description's visibility
                    // is left unchanged here.
                    if(TextUtils.equals("1",vaccineInfo.getFlag())){
                        cancelButton.setVisibility(View.GONE);
                        typeView.setText("您的预订申请已经通过");
                        if(!TextUtils.isEmpty(vaccineInfo.getReason())){
                            descView.setText(vaccineInfo.getReason());
                        }
                        statusView.setText("已确认");
                        statusView.setTextColor(Color.parseColor("#30b048"));
                        Drawable drawable = resources.getDrawable(R.drawable.order_desc_icon);
                        iconView.setBackground(drawable);
                    }else if(TextUtils.equals("0",vaccineInfo.getFlag())){
                        typeView.setText("您的预订已提交");
                        if(!TextUtils.isEmpty(vaccineInfo.getReason())){
                            descView.setVisibility(View.VISIBLE);
                            descView.setText(vaccineInfo.getReason());
                        }else{
                            descView.setVisibility(View.GONE);
                        }

                        statusView.setText("未确认");
                        statusView.setTextColor(Color.parseColor("#fc3d2e"));
                        Drawable drawable = resources.getDrawable(R.drawable.wait_sure_icon);
                        iconView.setBackground(drawable);
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setText("取消预订");
                    }else if(TextUtils.equals("3",vaccineInfo.getFlag())){
                        typeView.setText("预订申请已取消");
                        if(!TextUtils.isEmpty(vaccineInfo.getReason())){
                            descView.setVisibility(View.VISIBLE);
                            descView.setText(vaccineInfo.getReason());
                        }else{
                            descView.setVisibility(View.INVISIBLE);
                        }
                        statusView.setText("已取消");
                        statusView.setTextColor(Color.parseColor("#868d9b"));
                        cancelButton.setVisibility(View.GONE);
                        Drawable drawable = resources.getDrawable(R.drawable.order_desc_cancel_icon);
                        iconView.setBackground(drawable);
                    }
                }
                break;
            case 2291:
                showLoadingError(msg.obj == null? "获取数据失败": msg.obj.toString());
                break;
            case 2292:
                // Successful cancellation: the payload is read as a LogicResult, its message is
                // shown, and the screen is left through onBackPressed.
                LogicResult result = (LogicResult) msg.obj;
                showToast(result.getMessage());
                onBackPressed();
                break;
            case 2293:
                LogicResult result1 = (LogicResult) msg.obj;
                // A null payload or an empty message both fall back to the generic text. Casting
                // null is allowed, so result1 is only read after the null check.
                showToast( msg.obj == null ? "获取数据失败" :(TextUtils.isEmpty(result1.getMessage())? "获取数据失败" :result1.getMessage()));
                break;
            default:
                break;
        }
    }

    private void goMainPage(){
        Intent intent = new Intent(this, MainPageUIActivity.class);
        // CLEAR_TOP finishes the activities above an existing main page, so this screen and the
        // order form behind it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // In this code only ElmOrderActivity sets from_where. For such launches, back goes to the
        // main page instead of returning to the order form.
        if(!TextUtils.isEmpty(this.getIntent().getStringExtra("from_where"))){
            goMainPage();
            return;
        }
        super.onBackPressed();

    }
}
