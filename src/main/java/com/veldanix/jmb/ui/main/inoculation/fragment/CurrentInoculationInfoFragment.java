/*
 * Shows the details of one vaccination reservation and drives paying for it. Reservation details
 * fill the labels and inflate one row per vaccine, recording unpaid rows in selectedCostMap. The
 * confirm button checks that a pay method and the terms box are chosen, then submits the
 * appointment through the host activity. The appointment result leads to a pay-order request,
 * untagged for the offline choice and tagged wpay for WeChat; the pay-order result goes to
 * PayHelper for Alipay or to the WeChat API, and PayHelper's listener opens the success screen or
 * a failure dialog. selectedPayMethod, selectedCostMap, reservationId and reservationCode are the
 * state shared across these steps.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.ApiUrls;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.payment.model.AlipayInfo;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.payment.model.WxPayInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.pay.PayHelper;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.inoculation.ShInoculationInfoActivity;
import com.veldanix.jmb.ui.payment.PaymentSuccessActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentInoculationInfoFragment extends BasicFragment {

	/**
	 * Passed as the from_where extra when the success screen is opened.
	 */
	private final String tag = "CurrentInoculationInfoFragment";

	private static final int PAY_TYPE_ONE = 1;
	private static final int PAY_TYPE_TWO = 2;

	private TextView payStatusText;
	private TextView nameText;
	private TextView codeText;
	private TextView hospitalText;
	private TextView timeText;
	private TextView hospitalLabelText;
	private TextView timeLabelText;
	private TextView totalPriceText;
	private TextView settlementTermText;
	private LinearLayout vaccineContainer;
	private Button confirmButton;
	private CheckBox cbPayOffline;
	private CheckBox cbWxPay;
	private CheckBox agreementCheckBox;
	private LinearLayout payCodeLayout;
	private LinearLayout payLayout;
	private LinearLayout alipayLayout;
	private LinearLayout wpayLayout;

	private ShInoculationInfoActivity activity;
	/**
	 * -1 means no method chosen; 0 and 1 match PAY_METHOD_OFFLINE and PAY_METHOD_WX and the keys
	 * of payCheckBoxes. refreshPayCheckBoxes resets it to -1 when the chosen box is unticked.
	 */
	private int selectedPayMethod = -1;
	/**
	 * Set from the loaded details and sent with the appointment submission.
	 */
	private String reservationId;
	/**
	 * Set only in handleAppointmentStatus, and used for the pay-order request and the success
	 * screen, so it is null until an appointment result with pay state 1 and a payable child
	 * arrives.
	 */
	private String reservationCode;
	/**
	 * While false, vaccine rows hide their check button and type label.
	 */
	private boolean isSelectable = false;
	
	/**
	 * Maps vaccine id to the row's primary key for each unpaid row; submitOrder, payOffline and
	 * the WeChat branch join it into comma lists.
	 */
	private Map<String, String> selectedCostMap = new HashMap<String, String>();

	@SuppressLint("UseSparseArrays")
	private Map<Integer, CheckBox> payCheckBoxes = new HashMap<Integer, CheckBox>();

	/**
	 * 保存支付流程类
	 */
	private PayHelper paymentHelper;

	/**
	 * 定义支付宝支付
	 */
	private String alipayFlag;
	/**
	 * 定义微信支付
	 */
	private String wpayFlag;

	/**
	 * Created and registered in initData; used to check WeChat support and to send the pay
	 * request.
	 */
	private IWXAPI wxApi;

	/**
	 * Taken from the pay info returned for the order and passed as the type extra of the success
	 * screen.
	 */
	private String paymentType;

	/**
	 * Values onClick stores in selectedPayMethod for the two pay check boxes.
	 */
	private final int PAY_METHOD_OFFLINE = 0;
	private final int PAY_METHOD_WX = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container,
				R.layout.fragment_current_inoculation_info_layout, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first: initData writes to the label views and puts the check boxes
		// into payCheckBoxes, and bindClickListeners needs the views already found.
		initViews();
		initData();
		bindClickListeners();
	}

	private void initViews() {
		payStatusText = (TextView) rootView
				.findViewById(R.id.tv_pay_status);
		nameText = (TextView) rootView
				.findViewById(R.id.pay_appointment_name_text);
		codeText = (TextView) rootView
				.findViewById(R.id.pay_appointment_code_text);
		hospitalText = (TextView) rootView
				.findViewById(R.id.pay_appointment_registedhospital_text);
		settlementTermText = (TextView) rootView
				.findViewById(R.id.tv_settlement_term);
		timeText = (TextView) rootView.findViewById(R.id.pay_appointment_time_text);
		
		hospitalLabelText = (TextView) rootView.findViewById(R.id.tv_appointment_name);
		timeLabelText = (TextView) rootView.findViewById(R.id.pay_tv_time);
		
		totalPriceText = (TextView) rootView.findViewById(R.id.tv_all_price);
		vaccineContainer = (LinearLayout) rootView.findViewById(R.id.ll_vaccine_container_view);
		confirmButton = (Button) rootView.findViewById(R.id.pay_btn_confirm);
		
		cbPayOffline = (CheckBox) rootView.findViewById(R.id.rb_btn);
		cbWxPay = (CheckBox) rootView.findViewById(R.id.cb_pay_wx);
		agreementCheckBox = (CheckBox) rootView.findViewById(R.id.cb_btn);

		payCodeLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_code_view);

		payLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_view);
		alipayLayout = (LinearLayout) rootView.findViewById(R.id.ll_alipay_view);
		wpayLayout = (LinearLayout) rootView.findViewById(R.id.ll_wpay_view);
	}

	private void initData() {
		
		// The cast throws ClassCastException unless the host is ShInoculationInfoActivity; the
		// fragment later reads childCode and the logic objects from it.
		this.activity = (ShInoculationInfoActivity) this.hostActivity;
		
		// Registration happens once here; startWxPay later sends its request through this same
		// instance.
		this.wxApi = WXAPIFactory.createWXAPI(activity, null);
		// 将该app注册到微信  
		this.wxApi.registerApp("YOUR_WX_APP_ID");
		
		hospitalLabelText.setText("接种门诊：");
		
		timeLabelText.setText("接种时间：");
		payCodeLayout.setVisibility(View.GONE);
		
		// Keys match the values onClick stores in selectedPayMethod.
		this.payCheckBoxes.put(PAY_METHOD_OFFLINE, cbPayOffline);
		this.payCheckBoxes.put(PAY_METHOD_WX, cbWxPay);
		//支付流程类初始化支付页面Context
		if (this.paymentHelper == null) {
					// Created once; if onActivityCreated runs again the existing helper and its
					// listener are kept. This listener is the only path to onPaySuccess and to the
					// failure dialog.
					this.paymentHelper = new PayHelper(getActivity());
					//设置支付结果监听接口
					this.paymentHelper.setPayResultListener(new PayHelper.PayResultListener() {
						//支付成功
						@Override
						public void onSuccess(int type) {
							onPaySuccess();
						}
						//支付失败
						@Override
						public void onFailure(String resultStatus, int type) {
							// Status 8000 only shows a pending-confirmation toast and leaves the
							// screen as is; any other status opens the failure dialog, which lets
							// the user resubmit.
							if (TextUtils.equals(resultStatus, "8000")) {
								showToast("支付结果确认中");

							} else {
								showPayFailedDialog();		
							}
						}
						
					});
		}
	}

	public void retryLoading() {
		// Also run when the loading view is clicked in onClick.
		activity.payMentLogic.loadReservationDetails();
	}

	private void bindClickListeners(){
		confirmButton.setOnClickListener(this);
		settlementTermText.setOnClickListener(this);
		
		cbPayOffline.setOnClickListener(this);
		cbWxPay.setOnClickListener(this);
	}
	
	public void handleReservationDetails(Message msg){
		// msg.obj must be a ReservationDetailsWithPayInfo or null; null leaves every view
		// untouched but still dismisses loading.
		ReservationDetailsWithPayInfo reservationDetailsWithPayInfo = (ReservationDetailsWithPayInfo) msg.obj;
		if (reservationDetailsWithPayInfo != null) {
			reservationId = reservationDetailsWithPayInfo.getReservationId();
			
			nameText.setText(reservationDetailsWithPayInfo.getAppointmentName());
			codeText.setText(reservationDetailsWithPayInfo.getAppointmentCode());
			hospitalText.setText(reservationDetailsWithPayInfo.getRegisteredHospital());
			totalPriceText.setText("¥" + reservationDetailsWithPayInfo.getTotalPrice());
			
			String filterTimeStr = reservationDetailsWithPayInfo.getReservationDate();

			// Start and end times are appended only when both are non-empty and not the text
			// "null"; for start 08:00 and end 11:30 the label becomes the date, a space and a tab,
			// then 08:00-11:30.
			if(!TextUtils.isEmpty(reservationDetailsWithPayInfo.getStartTime()) && !"null".equals(reservationDetailsWithPayInfo.getStartTime())
					&& !TextUtils.isEmpty(reservationDetailsWithPayInfo.getEndTime()) && !"null".equals(reservationDetailsWithPayInfo.getEndTime()))
				filterTimeStr += " \t"
						+ reservationDetailsWithPayInfo.getStartTime() + "-"
						+ reservationDetailsWithPayInfo.getEndTime();
			
			timeText.setText(filterTimeStr);

			// Cleared before the rows are rebuilt; if the new details have no vaccine list the map
			// stays empty and submissions carry null id and key lists.
			selectedCostMap.clear();
			if(reservationDetailsWithPayInfo.getVaccineList() != null)
				showVaccineList(reservationDetailsWithPayInfo.getVaccineList());
			
			// Pay status 1 hides the pay section and confirm button and shows the status label
			// instead.
			if("1".equals(reservationDetailsWithPayInfo.getPayStatus())){
				payStatusText.setVisibility(View.VISIBLE);
				payLayout.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
			}else{
				// Both flags are kept for the payment-terms link built in onClick.
				alipayFlag = reservationDetailsWithPayInfo.getIsAlipay();
				wpayFlag = reservationDetailsWithPayInfo.getIsWpay();
				
				// Each channel layout is shown only for the value "1"; null, empty or any other
				// value hides it.
				if(!TextUtils.isEmpty(reservationDetailsWithPayInfo.getIsAlipay()) && "1".equals(reservationDetailsWithPayInfo.getIsAlipay()))
					alipayLayout.setVisibility(View.VISIBLE);
				else
					alipayLayout.setVisibility(View.GONE);
				
				if(!TextUtils.isEmpty(reservationDetailsWithPayInfo.getIsWpay()) && "1".equals(reservationDetailsWithPayInfo.getIsWpay()))
					wpayLayout.setVisibility(View.VISIBLE);
				else
					wpayLayout.setVisibility(View.GONE);
				
				// If neither channel layout is visible, the pay section and confirm button are
				// hidden as well.
				if(alipayLayout.getVisibility() == View.GONE && wpayLayout.getVisibility() == View.GONE){
					payLayout.setVisibility(View.GONE);
					confirmButton.setVisibility(View.GONE);
				}
			}
			
		}
		// Runs for null details too, so the loading state always ends here.
		dismissLoading();
	}
	
	public void handleVaccineInfoError(Message msg){
		String errorMsg = "获取疫苗信息失败，请重试！";
		// msg.obj, when present, must be a String; it replaces the default message.
		if(msg.obj != null)
			errorMsg = (String) msg.obj;
		showError(errorMsg);
	}
	
	@SuppressLint("NewApi")
	private void showVaccineList(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> vaccineList){
		// The container is cleared only for a non-empty list, so an empty list leaves the previous
		// rows in place.
		if(vaccineList != null && vaccineList.size() > 0){
			vaccineContainer.removeAllViews();
			for (ReservationDetailsWithPayInfo.ReservationVaccineInfo vaccineInfo : vaccineList) {
				View itemView = LayoutInflater.from(activity).inflate(
						R.layout.select_vaccine_price_list_item_layout,null);
				
				LinearLayout topViewContainer = (LinearLayout) itemView.findViewById(R.id.ll_select_top_view);
				
				View viewLine = itemView.findViewById(R.id.view_parent_land);
				
				LinearLayout vaccineLayout = (LinearLayout) itemView.findViewById(R.id.ll_select_vaccine_view);
				
				// Each inflated row hides its top header and divider and shows only the vaccine
				// part.
				topViewContainer.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				vaccineLayout.setVisibility(View.VISIBLE);
				
				TextView typeText = (TextView) itemView.findViewById(R.id.tv_type);
				
				TextView projectNameText = (TextView) itemView.findViewById(R.id.project_name);
				TextView projectSubNameText = (TextView) itemView.findViewById(R.id.project_sub_name);
				TextView projectPriceText = (TextView) itemView.findViewById(R.id.project_cost);
				
				LinearLayout otherCostContianer = (LinearLayout) itemView.findViewById(R.id.ll_vaccine_other_cost_container_view);
				TextView vaccineTotalPriceText = (TextView) itemView.findViewById(R.id.tv_xiaoji);
				RelativeLayout vaccineTotalPriceContainer = (RelativeLayout) itemView.findViewById(R.id.rl_xiaoji_view);
				ImageButton checkImageButton = (ImageButton) itemView.findViewById(R.id.btn_select);
				
				typeText.setText(vaccineInfo.getVaccineType());
				
				// Type 进口 shows the label enabled and 国产 shows it disabled; any other type leaves
				// the label invisible but still taking space.
				if("进口".equals(vaccineInfo.getVaccineType())){
					typeText.setVisibility(View.VISIBLE);
					typeText.setEnabled(true);
				}else if("国产".equals(vaccineInfo.getVaccineType())){
					typeText.setVisibility(View.VISIBLE);
					typeText.setEnabled(false);
				}else{
					typeText.setVisibility(View.INVISIBLE);
				}
				String projectNameStr = vaccineInfo.getVaccineName();
				// The name gets a sub-name and dose suffix: name X, sub-name A and dose 2 give
				// X-A(第2剂次); when only one of them is present, just that part is added.
				if(!StringUtils.isEmpty(vaccineInfo.getDoseNumber()) && !StringUtils.isEmpty(vaccineInfo.getSubName())){
					projectNameStr += "-" + vaccineInfo.getSubName() + "(第" + vaccineInfo.getDoseNumber() + "剂次)";
				}else if(!StringUtils.isEmpty(vaccineInfo.getSubName())){
					projectNameStr += "-" + vaccineInfo.getSubName();
				}else if(!StringUtils.isEmpty(vaccineInfo.getDoseNumber())){
					projectNameStr += "(第" + vaccineInfo.getDoseNumber() + "剂次)";
				}
				// Pay state 0 adds 未支付, 2 adds 免费 and any other non-empty state adds 已支付.
				if(!TextUtils.isEmpty(vaccineInfo.getPayState()))
					projectNameStr += "(" + ("0".equals(vaccineInfo.getPayState()) ? "未支付" : ("2".equals(vaccineInfo.getPayState()) ? "免费" : "已支付"))+ ")";
				projectSubNameText.setVisibility(View.GONE);
				// The remark is added as grey small HTML and the whole string goes through
				// Html.fromHtml, so any markup in the name or remark is rendered rather than shown
				// as text.
				if(!TextUtils.isEmpty(vaccineInfo.getRemark()))
					projectNameStr += "<font color='#7B7A7A'> <small>" + vaccineInfo.getRemark() + "</small></font>";
				
				projectNameText.setText(Html.fromHtml(projectNameStr));
				projectPriceText.setText("¥" + vaccineInfo.getPrice());
				
				// This overrides the type label visibility set above: when rows aren't selectable
				// the label and check button are both gone.
				if(isSelectable){
					checkImageButton.setBackgroundResource(R.drawable.btn_vaccine_price_selector);
					if("1".equals(vaccineInfo.getCanSelect()))
						checkImageButton.setVisibility(View.VISIBLE);
					else
						checkImageButton.setVisibility(View.INVISIBLE);
					
					typeText.setVisibility(View.VISIBLE);
				}else{
					checkImageButton.setVisibility(View.GONE);
					typeText.setVisibility(View.GONE);
				}
				
				List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCosts = vaccineInfo.getOtherCosts();
				// Extra costs and the subtotal line appear only for unpaid rows; rows in any other
				// state show just their price.
				if("0".equals(vaccineInfo.getPayState())){
					vaccineTotalPriceContainer.setVisibility(View.VISIBLE);
					if(otherCosts != null){
						for (ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCosts) {
							View otherCostView = LayoutInflater.from(activity).inflate(R.layout.payment_common_layout_item, null);
							
							TextView otherCostNameText = (TextView) otherCostView.findViewById(R.id.project_name);
							TextView otherCostPriceText = (TextView) otherCostView.findViewById(R.id.project_cost);
							
							otherCostNameText.setText(otherCost.getName());
							otherCostPriceText.setText("¥" + otherCost.getCost());
							
							// Each extra cost gets its own inflated line under this vaccine.
							otherCostContianer.addView(otherCostView);
						}
					}
				}else {
					vaccineTotalPriceContainer.setVisibility(View.GONE);
				}
				
				// The subtotal text is set for every row even when its container is hidden.
				vaccineTotalPriceText.setText("¥" + vaccineInfo.getSubtotal());

				// Only unpaid rows (pay state "0") that have a primary key are billed. Keys are
				// vaccine ids, so a repeated id keeps the last row's key. The map is cleared when
				// new reservation details arrive, so only entries from the latest load stay in.
				if("0".equals(vaccineInfo.getPayState()) && !TextUtils.isEmpty(vaccineInfo.getPrimaryKey())){
					selectedCostMap.put(vaccineInfo.getVaccineId(), vaccineInfo.getPrimaryKey());
				}
				
				// The vaccine id is stored as the row's tag.
				itemView.setTag(vaccineInfo.getVaccineId());
				
				// A row with no price hides the check button, the subtotal and the price text, but
				// its id may already have been put into selectedCostMap above.
				if(TextUtils.isEmpty(vaccineInfo.getPrice())){
					checkImageButton.setVisibility(View.GONE);
					vaccineTotalPriceContainer.setVisibility(View.GONE);
					projectPriceText.setText("");
				}
				
				vaccineContainer.addView(itemView);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// The check box has already toggled when this runs, so refreshPayCheckBoxes can read
		// whether this choice was ticked or unticked.
		case R.id.rb_btn:
			selectedPayMethod = 0;
			refreshPayCheckBoxes();
			break;
		case R.id.cb_pay_wx:
			selectedPayMethod = 1;
			refreshPayCheckBoxes();
			break;
			
		case R.id.pay_btn_confirm:
			checkPaymentAndSubmit();
			break;
			
		case R.id.loading_view:
			retryLoading();
			break;
			
		case R.id.tv_settlement_term:
			 Intent intent = new Intent(activity, AdvertActivity.class);
			 // The terms page gets the WeChat and Alipay flags from the last loaded details as
			 // query parameters.
			 intent.putExtra("intent_url", ApiUrls.PAYMENT_TERMS_URL + "?is_wpay=" + wpayFlag + "&is_alipay=" + alipayFlag);
			 startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void checkPaymentAndSubmit(){
		// Checks run in this order so that a missing pay method and unread terms give one combined
		// message; the order is submitted only when both are set.
		if (selectedPayMethod == -1 && !agreementCheckBox.isChecked()) {
			showToast("请选择支付方式并阅读支付条款");
		} else if (selectedPayMethod == -1) {
			showToast("请选择支付方式");
		} else if (!agreementCheckBox.isChecked()) {
			showToast("请阅读支付条款");
		} else {
		submitOrder();
		}
	}
	
	private void submitOrder(){
		
		// activity.childCode wins; the current child's code is used only when it is empty.
		String child_code = activity.childCode;
		if(StringUtils.isEmpty(child_code))
			child_code = AppDroid.getInstance().getCurrentChild().getChild_code();
		
		StringBuilder vaccineReservationInfoBuilder = new StringBuilder();
        // Values are the primary keys; with map {v1=p1, v2=p2} this builds p1,p2, after the
        // trailing comma is cut.
        for (String key : this.selectedCostMap.keySet()) {
        	System.out.println("key= "+ key + " and value= " + this.selectedCostMap.get(key));
        	vaccineReservationInfoBuilder.append(this.selectedCostMap.get(key) + ",");
        }
        String selectedVaccineReservationInfo = null;
        // An empty map leaves this null instead of an empty string.
        if(vaccineReservationInfoBuilder.length() > 0){
            selectedVaccineReservationInfo = vaccineReservationInfoBuilder.toString().substring(0, vaccineReservationInfoBuilder.toString().length()-1);
        }
        
        StringBuilder selectedCostReservationInfoBuilder = new StringBuilder();
        // The keys are joined in the same iteration order as the values above because the map is
        // not changed between the two loops, so the id list and the key list line up position by
        // position.
        for (String key : this.selectedCostMap.keySet()) {
        	selectedCostReservationInfoBuilder.append(key + ",");
        }
        String selectedCostReservationInfo = null;
        if(selectedCostReservationInfoBuilder.length() > 0){
            selectedCostReservationInfo = selectedCostReservationInfoBuilder.toString().substring(0, selectedCostReservationInfoBuilder.toString().length()-1);
        }
        
        
		showProgress("正在提交订单，请稍等", true);
		// The time text is sent as displayed, including any start and end times appended in
		// handleReservationDetails.
		activity.appointMentLogic.submitAppointment(child_code, reservationId,
				selectedCostReservationInfo, timeText.getText().toString(), "", "", "2",selectedVaccineReservationInfo, "1000");
	}
	
	/**
	 * 刷新所有支付方式是否被选中的状态
	 */
	private void refreshPayCheckBoxes() {
		// Worked case: with WeChat ticked, tapping the offline box sets method 0, keeps it ticked
		// and unticks WeChat; tapping the ticked WeChat box again unticks it, so the method falls
		// back to -1.
		for (int id : payCheckBoxes.keySet()) {
			CheckBox cb = payCheckBoxes.get(id);
			if (id == selectedPayMethod) {
				if (!cb.isChecked()) {
					selectedPayMethod = -1;
				}
			} else {
				cb.setChecked(false);
			}
		}
	}
	
	/**
	 * 支付宝支付
	 */
	public void payOffline() {
		// Joins the primary keys as submitOrder does and requests the order with no tag; an empty
		// map shows an error toast and sends nothing.
		StringBuilder primaryKeyStringBuilder = new StringBuilder();
        for (String key : this.selectedCostMap.keySet()) {
        	System.out.println("key= "+ key + " and value= " + this.selectedCostMap.get(key));
            primaryKeyStringBuilder.append(this.selectedCostMap.get(key) + ",");
        }
        if(primaryKeyStringBuilder.length() > 0){
            String primaryKeyString = primaryKeyStringBuilder.toString().substring(0, primaryKeyStringBuilder.toString().length()-1);
            activity.payMentLogic.requestPayOrder(reservationCode, primaryKeyString, null);
        }else{
        	showToast("数据有误，请重试...");
        }
	}
	
	public void onPaySuccess() {
		// The success screen receives this fragment's tag, the reservation code and the type from
		// the pay info; finishing the host activity keeps the user from returning to this payment
		// page.
		showToast("支付成功");
		Intent intent = new Intent(activity, PaymentSuccessActivity.class);
		intent.putExtra("from_where", tag);
		intent.putExtra("reservation_code", reservationCode);
		intent.putExtra("type", paymentType);
		startActivity(intent);
		activity.finish();
	}

	public void showPayFailedDialog() {
		// The dialog can't be cancelled by back or an outside touch, so the user must pick one of
		// its two actions.
		final AdultDialog dialog = new AdultDialog(activity,
				R.style.adult_dialog);
		dialog.setLayout(R.layout.dialog_pay_layout);
		TextView titleTextView = (TextView) dialog
				.findViewById(R.id.tv_title);
		TextView contentTextView = (TextView) dialog
				.findViewById(R.id.tv_content);
		TextView nextTextView = (TextView) dialog
				.findViewById(R.id.tv_no_pay);
		TextView nowTextView = (TextView) dialog
				.findViewById(R.id.tv_pay);
		titleTextView.setText("支付失败");
		contentTextView.setText("提示：支付未成功，您可下次支付或者继续支付！");
		nextTextView.setText("下次支付");
		nowTextView.setText("继续支付");

		nextTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Paying later returns to the main page, clearing the activities above it if it is
				// already in the task.
				Intent intent = new Intent(activity,MainPageUIActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		nowTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Continuing reruns the checks and submits the appointment again with the current
				// pay method and agreement state.
				checkPaymentAndSubmit();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}


	
	/**
	 * 对订单进行判断和操作
	 *
	 * @param appointMentInfo
	 */
	public void handleAppointmentStatus(AppointMentInfo appointMentInfo) {

		if (appointMentInfo != null) {
			// The child record is read with the host's childCode, not the fallback code that
			// submitOrder may use.
			ChildrenDBInfo childrenDBInfo = ChildrenDBManager.getInstance().queryChild( AppDroid.getInstance().getUserCode(), activity.childCode);
			// Pay state 1 goes on to pay only if the stored child has ispay 1; state 2 means
			// already paid, and any other state is treated as free.
			if("1".equals(appointMentInfo.getPayState())){
				if ("1".equals(childrenDBInfo.getIspay())) {
					this.reservationCode = appointMentInfo.getReservationCode();
					showProgressDialog("正在确认订单，请稍等");
					if (selectedPayMethod == PAY_METHOD_OFFLINE) {
						payOffline();
					} else if (selectedPayMethod == PAY_METHOD_WX) {
						// When WeChat isn't supported, no pay-order request is sent.
						if (paymentHelper.isWxPaySupported(wxApi)) {
							StringBuilder primaryKeyStringBuilder = new StringBuilder();
					        for (String key : this.selectedCostMap.keySet()) {
					        	System.out.println("key= "+ key + " and value= " + this.selectedCostMap.get(key));
					            primaryKeyStringBuilder.append(this.selectedCostMap.get(key) + ",");
					        }
					        if(primaryKeyStringBuilder.length() > 0){
					            String primaryKeyString = primaryKeyStringBuilder.toString().substring(0, primaryKeyStringBuilder.toString().length()-1);
					            // Tagged wpay, the same tag handlePayResult checks to pick the
					            // WeChat branch.
					            activity.payMentLogic.requestPayOrder(reservationCode, primaryKeyString, "wpay");
					        }else{
					        	hideLoading();
					        	showToast("数据有误，请重试...");
					        }
						}
						
					}
				} else {
					showToast("暂不支持支付，请返回重试");
				}
			}else{
				if("2".equals(appointMentInfo.getPayState())){
					showToast("疫苗已支付过，无需重复支付");
				}else{
					showToast("免费疫苗无需支付");
				}
			}
			
		} else {
			showToast("提交订单信息失败，请重试！");
		}		
	}
	
	public void handleCreateError(String errorCode){
		String errorMsg = "获取疫苗告知信息失败，请重试！";
		if(errorCode != null){
			// Code 1001 maps to the unfinished-reservation message, any other non-null code is
			// shown as the message itself, and null keeps the default.
			if("1001".equals(errorCode)){
				errorMsg = "当前有未完成的预约，不能再预约！";
			}else{
				errorMsg = errorCode;
			}
		}
		showToast(errorMsg);
	}
	
	/**
	 * 处理支付结果
	 * 
	 * @param msg
	 */
	public void handlePayResult(Message msg) {
		final LogicResult logicResult = (LogicResult) msg.obj;
		if (logicResult!=null) {
			// An empty tag means Alipay data and the tag wpay means WeChat data; any other tag is
			// ignored.
			String payResult = logicResult.getTag();
			if (TextUtils.isEmpty(payResult)) {
				final AlipayInfo alipayInfo = (AlipayInfo) logicResult.getData();
				if (alipayInfo!=null) {
					// paymentType is recorded before any dialog so onPaySuccess can pass it on.
					paymentType = alipayInfo.getType();
					if (!TextUtils.isEmpty(alipayInfo.getMessage())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								hostActivity, 3);
						builder.setTitle("提示");
						builder.setMessage(alipayInfo.getMessage());
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog alertDialog = builder.create();
						// Payment starts from the dismiss listener, so the notice must be closed
						// first; since the dialog stays cancellable, closing it with back also
						// starts payment.
						alertDialog
								.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										startAlipay(alipayInfo);
									}
								});
						alertDialog.show();
					} else {
						startAlipay(alipayInfo);
					}
				}
			} else if (!TextUtils.isEmpty(payResult) && "wpay".equals(payResult)) {
				final WxPayInfo wxPayInfo = (WxPayInfo) logicResult.getData();
				paymentType = wxPayInfo.getType();
				if (!TextUtils.isEmpty(wxPayInfo.getMessage())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							hostActivity, 3);
					builder.setTitle("提示");
					builder.setMessage(wxPayInfo.getMessage());
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// As in the Alipay branch, payment starts only once the notice
									// is dismissed.
									startWxPay(wxPayInfo);
								}
							});
					alertDialog.show();
				} else {
					startWxPay(wxPayInfo);
				}
				
			}
			
		}
	}
	
	/**
	 * 发起支付宝支付
	 * 
	 * @param alipayInfo
	 *            支付宝支付信息
	 */
	private void startAlipay(final AlipayInfo alipayInfo) {
		// The order string is passed unchanged to PayHelper, whose listener reports the outcome.
		String alipayContent = alipayInfo.getOrderInfo();
			paymentHelper.payByAlipay(alipayContent);
	}
	
	private void startWxPay(WxPayInfo wxPayInfo){
		try {
			// Every PayReq field is copied from the pay info; any exception while building or
			// sending the request becomes a log entry and an error toast.
			this.paymentType = wxPayInfo.getType();
			PayReq request = new PayReq();
			request.appId = wxPayInfo.getAppId();
			request.partnerId = wxPayInfo.getPartnerId();  
			request.prepayId= wxPayInfo.getPrepayId();  
			request.nonceStr= wxPayInfo.getNonceStr();  
			request.timeStamp= wxPayInfo.getTimeStamp();  
			request.packageValue = wxPayInfo.getPackageValue();
			request.sign= wxPayInfo.getSign();  
			wxApi.sendReq(request);
		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			showToast("订单有误，请重试!");
		}
		
	}

	public void handleOrderError(Message msg){
		// A non-null msg.obj must be a String.
		String errorMsg = (msg.obj == null) ? "订单获取失败" : (String) msg.obj;
		showToast(errorMsg);
	}
}
