/*
 * Shows the details of a finished reservation. initData reads the station, vaccine and child codes
 * and an AppointMentInfo from the launching Intent, then asks PayMentLogic for the reservation
 * details by appointment id. The reply arrives in onLogicMessage under code 2112. It fills the
 * header texts, the reminder panel, the time, the total and one inflated row per vaccine with its
 * extra costs. The back button, both title buttons and the system back key all return to
 * MainPageUIActivity with FLAG_ACTIVITY_CLEAR_TOP. The loading view retries the request, and the
 * reminder link opens AppointMentRemindActivity.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.ui.appointment.AppointMentRemindActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.List;

public class ElmAppointMentSuccessActivity extends BasicActivity {

    private LinearLayout successView;//预约成功item
    private LinearLayout remindView;//预约提醒item
    private TextView firstInfoText;
    private TextView secondInfoText;
    private TextView thirdInfoText;
    private TextView inoculationText;
    private TextView appointTimeText;
    private Button backButton;
    /**
     * Read from the launching Intent in initData. It is forwarded to AppointMentRemindActivity
     * when the reminder link is tapped.
     */
    private String stationCode;
    private String vaccineCode;
    private String childCode;
    private LinearLayout vaccineContainerView;
    private AppointMentLogic appointLogic;
    private PayMentLogic payLogic;
    /**
     * Must be present under the Intent key AppointMentInfo: loadPayInfo reads its appointment id
     * on the first load and on every retry.
     */
    private AppointMentInfo appointInfo;
    private TextView totalPriceText;//合计
    private TextView remindButton;//预约提醒查看按钮
    private TextView remindInfoText;
    private TextView remindMessageText;
    private TextView yyhText;
    private LinearLayout bzDescView;
    private TextView bzDescText;

    @Override
    protected void initLogics() {
        appointLogic = new AppointMentLogic();
        appointLogic.register(getHandler(), getLifecycle());
        payLogic = new PayMentLogic();
        payLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Views must be looked up before initData, because initData starts the details request
        // whose reply writes into them. Listeners are attached last.
        setContentView(R.layout.activity_elmappointment_success_layout);

        initViews();
        
        initData();

        setListeners();
    }

    private void initViews() {

        firstInfoText = (TextView) findViewById(R.id.tv_first_info);
        secondInfoText = (TextView) findViewById(R.id.tv_second_info);
        thirdInfoText = (TextView) findViewById(R.id.tv_third_info);
        inoculationText = (TextView) findViewById(R.id.appointment_inoculation_text);
        appointTimeText = (TextView) findViewById(R.id.appoint_ment_time_text);
        backButton = (Button) findViewById(R.id.btn_back_appoint_ment);
        vaccineContainerView = (LinearLayout) findViewById(R.id.ll_vaccine_container_view);
        successView = (LinearLayout) findViewById(R.id.ll_success_view);
        remindView = (LinearLayout) findViewById(R.id.ll_remind_view);
        remindInfoText = (TextView) findViewById(R.id.tv_info);
        remindMessageText = (TextView) findViewById(R.id.tv_message);
        totalPriceText = (TextView) findViewById(R.id.tv_all_price);
        remindButton = (TextView) findViewById(R.id.tv_remind);
        yyhText = (TextView) findViewById(R.id.tv_yyh);
        bzDescView = (LinearLayout) findViewById(R.id.ll_bz_desc);
        bzDescText = (TextView) findViewById(R.id.tv_bz_desc);
    }

    @SuppressLint("NewApi")
	private void initData() {
    	initTitleBar(true, "预订详情", true);
    	// The right title button shows a home icon; its click is handled in onClick and returns to
    	// the main page.
    	titleRightButton.setBackgroundResource(R.drawable.ic_home);
        stationCode = getIntent().getStringExtra("station_code");
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        childCode = getIntent().getStringExtra("child_code");
        appointInfo = (AppointMentInfo) getIntent().getSerializableExtra("AppointMentInfo");

        // The request is asynchronous; nothing is shown until the 2112 reply arrives.
        loadPayInfo();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        remindButton.setOnClickListener(this);
    }

    private void loadPayInfo() {
        // The same call serves the first load and the loading-view retry, so both use the id from
        // the Intent's AppointMentInfo.
        payLogic.loadReservationDetails(appointInfo.getAppointmentId());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_back_appoint_ment:
                // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing
                // MainPageUIActivity in the task, this one included, instead of stacking a new
                // copy on top.
                Intent intent = new Intent(this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.title_left_btn:
                // 返回首页
            	Intent intent2 = new Intent(this, MainPageUIActivity.class);
            	intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;
            case R.id.title_right_btn:
                Intent intent1 = new Intent(this, MainPageUIActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            case R.id.loading_view:
                // 重新加载数据
                loadPayInfo();
                break;
            case R.id.tv_remind:
                // 预约提醒
                Intent remindIntent = new Intent(this, AppointMentRemindActivity.class);
                remindIntent.putExtra("station_code", stationCode);
                startActivity(remindIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLogicMessage(Message msg) {
        super.onLogicMessage(msg);

        switch (msg.what) {
            case 2112:
                //预约提醒逻辑
                ReservationDetailsWithPayInfo info = (ReservationDetailsWithPayInfo) msg.obj;

                if (info != null) {
                	
                	// The success block, which holds the appointment number, is shown only when
                	// that number is non-empty.
                	if(TextUtils.isEmpty(info.getAppointmentNo())){
                		successView.setVisibility(View.GONE);
                	}else{
                		successView.setVisibility(View.VISIBLE);
                	}
                	
                	// The reminder panel appears only for station code 1004. Sign-in flag "1"
                	// selects the sign-in text; any other flag selects the booking text.
                	if("1004".equals(info.getStationCode())){//显示预约提醒
                		remindView.setVisibility(View.VISIBLE);
                		if("1".equals(info.getSignInFlag())){//签到
                			remindInfoText.setText("签到提醒：");
                			remindMessageText.setText(getString(R.string.sign_tip));
                		}else{//预订
                			remindInfoText.setText("预订提醒：");
                			remindMessageText.setText("请在预约时间段内到门诊！去接种门诊之前，请量好孩子的体温并做好记录。");
                		}
                	}else{
                		remindView.setVisibility(View.GONE);
                	}

                	yyhText.setText(info.getAppointmentNo());
                	
                    firstInfoText.setText(info.getFirstInfo());
                    secondInfoText.setText(info.getSecondInfo());
                    thirdInfoText.setText(info.getThirdInfo());

                    // The result is the date, four spaces, then start-end. For example, date D,
                    // start S and end E give "D    S-E".
                    appointTimeText.setText(info.getAppointDate() + "    " + info.getStartTime() + "-" + info.getEndTime());

                    totalPriceText.setText(info.getTotalPrice());

                    if(info.getVaccineInfos()!=null){
                    	fillVaccineList(info.getVaccineInfos());
                    }
                    // The remark panel is only ever switched to visible here. With an empty remark
                    // it keeps the visibility set by the layout.
                    if(!TextUtils.isEmpty(info.getRemark())){
                    	bzDescView.setVisibility(View.VISIBLE);
                    	bzDescText.setText(info.getRemark());
                    }

                }
                hideLoadingView();
                break;
            case 2113:

                // The server's message is used when present; otherwise a fixed failure text is
                // shown.
                showLoadError(msg.obj != null ? (String) msg.obj : "获取疫苗信息失败，请重试！");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the main page with CLEAR_TOP first, then lets super finish this activity.
        Intent intent = new Intent(this, MainPageUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }
    
    /**
     * 解析疫苗信息展示view
     *
     */
    @SuppressLint("NewApi")
	private void fillVaccineList(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> lists){
        // A null or empty list leaves the container and inoculationText as they were. Otherwise
        // removeAllViews drops rows from an earlier reply, so a reload does not duplicate them.
        if (lists != null && lists.size() > 0) {
            vaccineContainerView.removeAllViews();
            ReservationDetailsWithPayInfo.ReservationVaccineInfo info;
            for (int i = 0;i<lists.size();i++) {
                info = lists.get(i);
                // Each row is inflated without a parent and attached only at the end of the
                // iteration, after all its fields are set.
                View itemView = LayoutInflater.from(this).inflate(R.layout.select_elm_vaccine_price_list_item_layout,null);
                TextView typeText = (TextView) itemView.findViewById(R.id.tv_type);//进口/国产
                TextView vaccineNameText = (TextView) itemView.findViewById(R.id.project_name);//疫苗名称+针次或者疫苗费用
                TextView programNameText = (TextView) itemView.findViewById(R.id.project_sub_name);//疫苗/费用详细信息
                TextView totalVaccinePriceText = (TextView) itemView.findViewById(R.id.project_cost);//单价
                LinearLayout costsContainer = (LinearLayout) itemView.findViewById(R.id.ll_vaccine_container_view);//其他费用
                TextView xiaoJiText = (TextView) itemView.findViewById(R.id.tv_xiaoji);//小计
                ImageButton imageButton = (ImageButton)itemView.findViewById(R.id.btn_select);//是否选中
                RelativeLayout totalPriceLayout = (RelativeLayout)itemView.findViewById(R.id.rl_xiaoji_view);
                
                //国产、进口是否显示
                if("进口".equals(info.getProduceType())){
                	typeText.setVisibility(View.VISIBLE);
                	typeText.setEnabled(true);
                }else if("国产".equals(info.getProduceType())){
                	typeText.setVisibility(View.VISIBLE);
                	typeText.setEnabled(false);
                }else{
                	typeText.setVisibility(View.GONE);
                }

                //疫苗名称+针次详细信息
                StringBuilder builderName = new StringBuilder();
                // The name is built as name-brand-spec-(dose)-, skipping empty parts, and the
                // final dash is cut off below. For example, name A, brand B, no spec and dose 2
                // give "A-B-(第2剂次)".
                if(!TextUtils.isEmpty(info.getVaccineName())){
                	builderName.append(info.getVaccineName() + "-");
                }
                if(!TextUtils.isEmpty(info.getVaccineBrand())){
                	builderName.append(info.getVaccineBrand() + "-");
                }
                if(!TextUtils.isEmpty(info.getVaccineSpec())){
                	builderName.append(info.getVaccineSpec() + "-");
                }
                if(!TextUtils.isEmpty(info.getDoseNumber())){
                	builderName.append("(第" + info.getDoseNumber() + "剂次)-");
                }
                String vaccineName = (builderName.toString()!=null && builderName.toString().length()>0)?builderName.toString().substring(0, builderName.toString().length()-1):"";
                vaccineNameText.setText("疫苗费用");
                // inoculationText lives on the activity, not the row. The first row replaces it
                // and later rows append with "、", so rows X and Y give "X、Y".
                inoculationText.setText(i == 0 ? vaccineName : inoculationText.getText() + "、" + vaccineName);

                programNameText.setText(info.getVaccineSpec());

                //疫苗详细费用
                totalVaccinePriceText.setText("¥"+info.getVaccinePrice());
                
                imageButton.setVisibility(View.GONE);
                typeText.setVisibility(View.GONE);
                //其他费用
                List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCost =
                        info.getOtherCosts();
                // Costs go into this row's own container, found through itemView. The item layout
                // reuses the id ll_vaccine_container_view, so looking it up on the activity would
                // return the outer list instead.
                if(otherCost!=null ){
                    ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost cost;
                    for(int j = 0;j<otherCost.size();j++){
                        cost = otherCost.get(j);
                        View costItemView = LayoutInflater.from(this).inflate(R.layout.payment_elm_common_layout_item,null);
                        TextView textViewName = (TextView) costItemView.findViewById(R.id
                                .project_name);
                        TextView textViewCost = (TextView) costItemView.findViewById(R.id
                                .project_cost);

                        textViewName.setText(cost.getName());
                        textViewCost.setText("¥"+cost.getCost());
                        costsContainer.addView(costItemView);
                    }

                }

                //小计
                xiaoJiText.setText("¥"+info.getSubtotal());

                // Tags the row with its vaccine id.
                itemView.setTag(info.getVaccineId());

                //无疫苗费用时不显示小计，将费用置空，隐藏选择按钮
                if(TextUtils.isEmpty(info.getVaccinePrice())){
                	imageButton.setVisibility(View.GONE);
                	totalPriceLayout.setVisibility(View.GONE);
                    totalVaccinePriceText.setText("");
                }
                vaccineContainerView.addView(itemView);
            }
        }
    }


}
