/*
 * Shows a child's vaccination appointment screen in one of three states: a message that nothing
 * can be booked, a selectable list of the next vaccines to book, or the details of an existing
 * reservation. Each time the screen resumes it asks AppointMentLogic for the child's state. That
 * answer (message 2064) starts either a reservation-detail load through PayMentLogic or a
 * next-vaccine load through VaccineLogic. Every logic object posts to the same handler, and
 * handleStateMessage switches on msg.what to fill views and toggle which section is visible.
 * Booking runs from a button through collectSelectedVaccines and a server order check, then to a
 * payment confirmation or to a consent screen. The bottom buttons keep their mode as view tags,
 * which onClick reads back to choose between cancel, refund and pay.
 */
package com.veldanix.jmb.ui.appointment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.kotlin.appointment.InformDetailsActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo.ReservationVaccineInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.CheckOrderInfo;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.elm.activity.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineActionListener;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineHistoryListener;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineListAdapter;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppointMentActivity extends BasicActivity implements
		VaccineHistoryListener, VaccineActionListener {

	/**
	 * Modes for the reservation's bottom buttons. updateBottomButtons stores the chosen mode as
	 * the tag of leftButtonText and rightText, and onClick casts that tag back to int to decide
	 * what a tap does.
	 */
	private static final int MODE_CANCEL = 0;
	private static final int MODE_REFUND = 1;
	private static final int MODE_PAY = 2;
	/**
	 * Replaced by the object carried in message 2050; the initial empty instance is only a
	 * placeholder until then.
	 */
	private AppointMentDetailInfo appointDetail = new AppointMentDetailInfo();
	/**
	 * Replaced on message 2064 and may become null there. Its reservation code is what the cancel
	 * dialog and the pay button send.
	 */
	private ChildrenInfo childInfo = new ChildrenInfo();
	/**
	 * Taken from the "child_code" intent extra, or from the current child when that extra is
	 * empty. The detail handlers declare a local of the same name, so they do not change this
	 * field.
	 */
	private String childCode;

	private Button checkFmyghButton;
	/**
	 * Check state of the child, read in onResume from the stored child record or the current
	 * child. A value of "1" makes queryOrAuthenticate show the guardian-upgrade dialog instead of
	 * loading vaccine details. It is also handed to the list adapter with the data.
	 */
	private String checkStatus = "";

	private AppointMentLogic appointLogic;
	private PayMentLogic payLogic;

	private ListView nextInfoList;

	private Button payButton;
	private Button feedbackButton;
	private TextView instructionText;
	private VaccineListAdapter nextAdapter;
	/**
	 * Null until message 2026 arrives. The outer index is a vaccine group and the inner index a
	 * position in it; both match the keys of the adapter's checkedMap.
	 */
	private List<List<NextVaccineInfo>> nextVaccineLists;
	private LinearLayout feedbackView;
	private LinearLayout noAppointView;
	private TextView emptyText;
	private LinearLayout nextAppointView;
	private TextView vaccineDateText;
	private RelativeLayout infoPointView;

	private RelativeLayout detailView;
	private ScrollView scrollView;
	private ImageView editTimeImage;

	private LinearLayout bottomEditView;

	private TextView appointmentCodeText;
	private TextView childNameText;
	private TextView childCodeText;
	private TextView stationText;
	private TextView timeText;
	private LinearLayout remarkView;
	private TextView remarkText;
	private TextView leftButtonText;
	private TextView rightText;
	private LinearLayout buttonView;
	private LinearLayout tipsView;
	private LinearLayout codeView;
	private LinearLayout payStatusView;
	private TextView payStatusText;
	private LinearLayout payCodeView;
	private TextView payOrderCodeText;
	private TextView allPriceText;
	private LinearLayout totalPriceView;
	private LinearLayout vaccineContainer;
	/**
	 * Rebuilt by each call to collectSelectedVaccines. submitAppointment and the 2096 handler
	 * iterate it without rebuilding, so they depend on a collect having run first.
	 */
	private List<NextVaccineInfo> selectedVaccines;
	private CheckOrderInfo checkOrderInfo = new CheckOrderInfo();
	private TextView departmentDetailsText;
	/**
	 * Set by message 2112 and null before that. The edit-time image click returns early while it
	 * is null.
	 */
	private ReservationDetailsWithPayInfo reservationDetails;
	private RelativeLayout rightView;
	private RelativeLayout cancelView;
	private TextView orderDescText;
	private Map<String, String> tempMap = new HashMap<>();
	private Map<String, String> cacheMap = new HashMap<>();
	private Dialog loadingDialog;
	private LinearLayout directPaymentView;
	private Button directPaymentButton;
	private String finishOnSuccess;
	private VaccineLogic vaccineLogic;
	/**
	 * Read from the "isNeedAccessChildHealth" extra; when true, accessChildHealth runs each time
	 * either kind of reservation detail arrives.
	 */
	private boolean needAccessHealth;
	/**
	 * Copied from childInfo on message 2064 and used by the refund dialog.
	 */
	private String reservationCode;

	private InoculationPointLogic inoculationPointLogic;
	private ChildrenLogic childrenLogic;
	private AdultDialog feedbackDialog;
	private String pendingText = null;
	/**
	 * Set by the feedback dialog's radio group to "A", "B" or "C". As a field it keeps its value
	 * after that dialog closes and is reopened.
	 */
	private String feedbackType = null;
	/**
	 * Once non-empty, the feedback button shows the already-submitted reason instead of opening
	 * the selection dialog. It comes from the vaccine list or from a successful submission (2128).
	 */
	private String feedbackReason;
	private boolean fetchFlag;

	@Override
	protected void initLogic() {
		vaccineLogic = new VaccineLogic();
		vaccineLogic.init(getHandler(), getLifecycle());

		appointLogic = new AppointMentLogic();
		appointLogic.init(getHandler(), getLifecycle());

		payLogic = new PayMentLogic();
		payLogic.init(getHandler(), getLifecycle());

		inoculationPointLogic = new InoculationPointLogic();
		inoculationPointLogic.init(getHandler(), getLifecycle());

		childrenLogic = new ChildrenLogic();
		childrenLogic.init(getHandler(), getLifecycle());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_layout);
		initViews();
		initData();
		initListener();
	}

	private void initViews() {
		noAppointView = (LinearLayout) findViewById(R.id.ll_no_appoint_ment_view);
		emptyText = (TextView) findViewById(R.id.tv_empty_msg);
		checkFmyghButton = (Button) findViewById(R.id.btn_ck_fmygh);

		feedbackView = (LinearLayout) findViewById(R.id.ll_feedback_view);
		feedbackButton = (Button) findViewById(R.id.btn_feedback);

		nextAppointView = (LinearLayout) findViewById(R.id.ll_next_appoint_ment_view);
		vaccineDateText = (TextView) findViewById(R.id.tv_vaccine_date);
		infoPointView = (RelativeLayout) findViewById(R.id.rl_info_point);
		payButton = (Button) findViewById(R.id.btn_pay);
		instructionText = (TextView) findViewById(R.id.tv_check_appoint_ment_instruction);
		nextInfoList = (ListView) findViewById(R.id.next_info_list);
		directPaymentView = (LinearLayout) findViewById(R.id.ll_direct_payment_view);
		directPaymentButton = (Button) findViewById(R.id.btn_direct_payment);

		detailView = (RelativeLayout) findViewById(R.id.rl_detail_View);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		bottomEditView = (LinearLayout) findViewById(R.id.ll_bottom_edit_view);
		editTimeImage = (ImageView) findViewById(R.id.img_gq);

		codeView = (LinearLayout) findViewById(R.id.ll_appointment_display_code_view);
		totalPriceView = (LinearLayout) findViewById(R.id.rl_total_price_view);
		appointmentCodeText = (TextView) findViewById(R.id.tv_appointment_code);
		childNameText = (TextView) findViewById(R.id.child_name);
		childCodeText = (TextView) findViewById(R.id.child_code);
		stationText = (TextView) findViewById(R.id.station);
		timeText = (TextView) findViewById(R.id.time);
		departmentDetailsText = (TextView) findViewById(R.id.tv_department_details);
		remarkView = (LinearLayout) findViewById(R.id.appointment_remark_view);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		leftButtonText = (TextView) findViewById(R.id.tv_left);
		rightView = (RelativeLayout) findViewById(R.id.rl_right_view);
		rightText = (TextView) findViewById(R.id.tv_right);
		buttonView = (LinearLayout) findViewById(R.id.ll_btn_view);
		tipsView = (LinearLayout) findViewById(R.id.ll_tips_view);
		payStatusView = (LinearLayout) findViewById(R.id.ll_pay_status_view);
		payStatusText = (TextView) findViewById(R.id.tv_pay_status);
		payCodeView = (LinearLayout) findViewById(R.id.ll_pay_code_view);
		payOrderCodeText = (TextView) findViewById(R.id.tv_pay_order_code);
		allPriceText = (TextView) findViewById(R.id.tv_all_price);
		vaccineContainer = (LinearLayout) findViewById(R.id.ll_vaccine_container_view);
		cancelView = (RelativeLayout) findViewById(R.id.rl_cancel_view);
		orderDescText = (TextView) findViewById(R.id.order_desc);

	}

	@SuppressLint("NewApi")
	private void initData() {
		initTitle(true, "", false);

		// nextVaccineLists is still null here, so the adapter starts with no data; message 2026
		// fills it later through setData.
		nextAdapter = new VaccineListAdapter(this, nextVaccineLists);
		nextInfoList.setAdapter(nextAdapter);
		childCode = getIntent().getStringExtra("child_code");
		// Falls back to the app's current child when no code came with the intent.
		if (TextUtils.isEmpty(childCode)) {
			childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
		}
		needAccessHealth = getIntent().getBooleanExtra("isNeedAccessChildHealth",false);
	}

	private void initListener() {

		feedbackButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		leftButtonText.setOnClickListener(this);
		rightText.setOnClickListener(this);
		instructionText.setOnClickListener(this);
		nextAdapter.setHistoryListener(this);
		nextAdapter.setActionListener(this);
		directPaymentButton.setOnClickListener(this);
		editTimeImage.setOnClickListener(this);
		departmentDetailsText.setOnClickListener(this);
		checkFmyghButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ChildrenDBInfo childDBInfo = ChildrenDBManager.getInstance().getChild(
				AppDroid.getInstance().getUserInfo(), childCode);
		if (childDBInfo != null) {
			checkStatus = childDBInfo.getIscheck();
		} else if (AppDroid.getInstance().getCurrentChild() != null) {
			checkStatus = AppDroid.getInstance().getCurrentChild().getIscheck();
		}
		// The loading view is shown only when it is hidden; when it is already up, a second call
		// is not made.
		if (loadingView.getVisibility() == View.GONE) {
			showLoading("数据请求中，请稍等", false);
		}
		// This first load passes a null user id. The retry path below and the reload on 2026 pass
		// the logged-in user's id.
		appointLogic.loadChildInfo(null, childCode);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// A tap on the loading view retries the child-state request with the user id. Nothing
			// happens when no user is logged in.
			case R.id.loading_view:
				if (AppDroid.getInstance().getUserInfo() != null) {
					appointLogic.loadChildInfo(AppDroid.getInstance().getUserInfo().getUserId(), childCode);
				}
				break;
			case R.id.tv_check_appoint_ment_instruction:

				startActivity(new Intent(this, AppointMentDescActivity.class));

				break;
			case R.id.tv_department_details:
				// Opens the station detail for the reservation's station, with "3" passed as
				// currentStatus. This view is made visible only by the 2112 handler once
				// reservationDetails is set.
				Intent intent = new Intent(this, InoculationPointDetialActivity.class);
				intent.putExtra("station_code", reservationDetails
						.getStationCode());
				intent.putExtra("currentStatus", "3");
				startActivity(intent);
				break;
			case R.id.btn_feedback:
				// A stored reason means feedback was already given, so only its confirmation is
				// shown.
				if (!TextUtils.isEmpty(feedbackReason)) {
					showFeedbackConfirmDialog(feedbackReason);
				} else {
					showFeedbackSelectDialog();
				}
				break;
			case R.id.btn_pay:
				// Normal booking validates each selection's messages (checkMsg true). Type "0"
				// vaccines contribute vaccine_code and type "1" contribute replace_vaccine_code;
				// other types add nothing. For example, a type "0" "A" and a type "1" replacement
				// "B" build "A,B,", and checkOrder receives "A,B" with request type "0". The
				// result comes back as 2096 or 2097.
				if (collectSelectedVaccines(true)) {
					StringBuilder builder = new StringBuilder();
					for (NextVaccineInfo vaccineInfo : selectedVaccines) {
						if ("0".equals(vaccineInfo.getVaccine_type())) {
							builder.append(vaccineInfo.getVaccine_code() + ",");
						} else if ("1".equals(vaccineInfo.getVaccine_type())) {
							builder.append(vaccineInfo
									.getReplace_vaccine_code() + ",");
						}

					}
					// Drops the trailing comma, e.g. "A,B," becomes "A,B". The list is non-empty
					// here because collectSelectedVaccines returned true, but if every selected
					// vaccine had another type the builder is empty and nothing is checked.
					if (builder.length() == 0) {
						showToast("请选择接种疫苗");
						return;
					}
					String vaccineCodes = builder.toString().substring(0,
							builder.toString().length() - 1);
					showLoading("正在检查儿童信息", true);
					vaccineLogic.checkOrder(childCode, vaccineCodes, "0");
					AppDroid.getInstance().appointType = "0";
				}
				break;

			case R.id.btn_direct_payment:
				// Direct payment follows the same path but skips the msg and replace_msg checks
				// (checkMsg false) and sends request type "1". It does not set appointType.
				if (collectSelectedVaccines(false)) {
					StringBuilder builder = new StringBuilder();
					for (NextVaccineInfo vaccineInfo : selectedVaccines) {
						if ("0".equals(vaccineInfo.getVaccine_type())) {
							builder.append(vaccineInfo.getVaccine_code() + ",");
						} else if ("1".equals(vaccineInfo.getVaccine_type())) {
							builder.append(vaccineInfo
									.getReplace_vaccine_code() + ",");
						}

					}
					if (builder.length() == 0) {
						showToast("请选择接种疫苗");
						return;
					}
					String vaccineCodes = builder.toString().substring(0,
							builder.toString().length() - 1);
					showLoading("正在检查儿童信息", true);
					vaccineLogic.checkOrder(childCode, vaccineCodes, "1");
				}
				break;
			case R.id.tv_right:
				// Only pay mode gives the right button an action; it opens the payment check for
				// the reservation from the last child-state answer.
				if ((int) leftButtonText.getTag() == MODE_PAY) {
					Intent appIntent = new Intent(this, PayCheckAppointMentActivity.class);
					appIntent.putExtra("reservation_code", childInfo.getReservation_code());
					startActivity(appIntent);
				}
				break;
			case R.id.tv_left:
				// Cancel and pay modes both open the plain cancel confirmation; refund mode opens
				// the cancel-and-refund dialog instead.
				int tag = (int) leftButtonText.getTag();
				switch (tag) {
					case MODE_CANCEL:
					case MODE_PAY:
						showCancelDialog(getResources().getString(R.string.appointment_cancel_tips));
						break;
					case MODE_REFUND:
						showBackPayDialog();
						break;
					default:
						break;
				}

				break;
			case R.id.btn_ck_fmygh:
				Intent i = new Intent(this, FmyghVaccineListActivity.class);
				i.putExtra("child_code", childCode);
				startActivity(i);
				break;
			case R.id.img_gq:
				// Reopens the booking screen in edit mode with the current reservation's station,
				// child, date and time slot, so the user can pick a new time.
				if (reservationDetails == null) {
					return;
				}
				AppDroid.getInstance().appointType = "0";
				Intent checkAppointMentActivity = new Intent(this, CheckAppointMentActivity.class);
				checkAppointMentActivity.putExtra("reservation_code", reservationDetails.getReservationCode());
				checkAppointMentActivity.putExtra("station_code", reservationDetails.getStationCode());
				checkAppointMentActivity.putExtra("child_code", reservationDetails.getChildCode());
				// Passed with four leading spaces, for example "    08:00-10:00" for a slot with
				// those begin and end times.
				String beginEnd = "    " + reservationDetails.getBeginTime() + "-" + reservationDetails.getEndTime();
				checkAppointMentActivity.putExtra("time", reservationDetails.getDate());
				checkAppointMentActivity.putExtra("begin_end", beginEnd);
				AppointMentDateInfo m = new AppointMentDateInfo();
				// DateInfo is an inner class, so an AppointMentDateInfo instance is needed to
				// create it.
				AppointMentDateInfo.DateInfo dateInfo = m.new DateInfo();
				dateInfo.setBeginTime(reservationDetails.getBeginTime());
				dateInfo.setEndTime(reservationDetails.getEndTime());
				checkAppointMentActivity.putExtra("DateInfo", dateInfo);
				List<ReservationVaccineInfo> reservationVaccineInfos = reservationDetails
						.getVaccineList();
				String vaccineCodes = null;
				// Joins the reserved vaccines' codes, e.g. "A" and "B" give "A,B". With no
				// vaccines the edit screen is not opened and an error toast is shown instead.
				if (reservationVaccineInfos != null
						&& reservationVaccineInfos.size() > 0) {
					StringBuilder builder = new StringBuilder();
					for (ReservationVaccineInfo vaccineInfo : reservationVaccineInfos) {
						builder.append(vaccineInfo.getVaccineCode() + ",");

					}
					vaccineCodes = builder.toString().substring(0,
							builder.toString().length() - 1);
				}

				if (!TextUtils.isEmpty(vaccineCodes)) {
					checkAppointMentActivity.putExtra("vaccine_code",
							vaccineCodes);
				} else {
					showToast("数据有误");
					return;
				}
				checkAppointMentActivity.putExtra("is_from_edit_time", true);
				startActivity(checkAppointMentActivity);

				break;
			case R.id.title_right_btn:
				startActivity(new Intent(this, AppointMentRecordActivity.class));
				break;
			default:
				break;
		}
	}

	private void showPayConfirmDialog() {
		// When the stored child's isdigital is anything but "0", the user must confirm in a dialog
		// before the appointment is submitted; with "0" it is submitted at once. The stored child
		// record must exist here.
		ChildrenDBInfo childrenDBInfo = ChildrenDBManager.getInstance().getChild(AppDroid.getInstance().getUserInfo(), childCode);
		if (!"0".equals(childrenDBInfo.getIsdigital())) {
			final AdultDialog dialog = new AdultDialog(AppointMentActivity.this,
					R.style.adult_dialog);
			dialog.setLayout(R.layout.dialog_direct_payment_layout);
			TextView titleText = (TextView) dialog
					.findViewById(R.id.tv_error_title);
			TextView cancelText = (TextView) dialog.findViewById(R.id.tv_cancel);
			TextView okText = (TextView) dialog
					.findViewById(R.id.tv_relogin);
			cancelText.setText("取消");
			okText.setText("确认");
			cancelText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			okText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					submitAppointment();
				}
			});
			dialog.show();
		} else {
			submitAppointment();
		}

	}

	/**
	 * Submits the booking for the vaccines in selectedVaccines. The station comes from the stored
	 * child record. The date is the raw vaccine_time that the 2026 handler put in
	 * vaccineDateText's tag, or null when the first group had no type "0" vaccine. The answer
	 * arrives as 2052 or 2053.
	 */
	private void submitAppointment() {
		if (StringUtils.isEmpty(childCode)) {
			childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
		}
		ChildrenDBInfo childDBInfo = ChildrenDBManager.getInstance().getChild(
				AppDroid.getInstance().getUserInfo(), childCode);
		String stationCode = childDBInfo.getStation_code();
		// Builds the same comma list as onClick, so a type "0" "A" and a type "1" replacement "B"
		// give "A,B" after the last comma is cut off.
		StringBuilder builder = new StringBuilder();
		for (NextVaccineInfo vaccineInfo : selectedVaccines) {
			if ("0".equals(vaccineInfo.getVaccine_type())) {
				builder.append(vaccineInfo.getVaccine_code() + ",");
			} else if ("1".equals(vaccineInfo.getVaccine_type())) {
				builder.append(vaccineInfo.getReplace_vaccine_code() + ",");
			}
		}
		String vaccineCodes = builder.toString().substring(0,
				builder.toString().length() - 1);
		showLoading("正在提交预约，请稍等", true);
		appointLogic.submitAppointment(childCode, stationCode, vaccineCodes, vaccineDateText
						.getTag() != null ? vaccineDateText.getTag().toString()
						: null, "", "", "1", "", ""
);

	}

	/**
	 * Builds selectedVaccines from the adapter's check state. For each group index i,
	 * checkedMap.get(i) is read, and positions 0 up to that array's size minus one are tested. For
	 * example, if group 0 holds {0: true, 1: false}, only its first vaccine is added. Returns
	 * false with a toast when nothing is chosen, or when checkMsg is set and a blocking message
	 * exists.
	 */
	private boolean collectSelectedVaccines(boolean checkMsg) {
		selectedVaccines = new ArrayList<>();
		SparseArray<SparseBooleanArray> checkedMap = nextAdapter.checkedMap;

		for (int i = 0; i < nextVaccineLists.size(); i++) {
			SparseBooleanArray value = checkedMap.get(i);
			if (value != null) {
				for (int j = 0; j < value.size(); j++) {
					if (value.get(j)) {
						selectedVaccines.add(nextVaccineLists.get(i).get(j));
					}
				}
			}
		}

		// With nothing chosen, all checks are cleared and the list redrawn, so the view matches
		// the empty selection.
		if (selectedVaccines.size() == 0) {
			nextAdapter.checkedMap.clear();
			nextAdapter.notifyDataSetChanged();
			showToast("请选择接种疫苗");
			return false;
		} else {
			// Only the first selected vaccine's msg and replace_msg are tested; a non-empty one is
			// shown and stops the booking.
			if (checkMsg && !StringUtils.isEmpty(selectedVaccines.get(0).getMsg())) {
				showToast(selectedVaccines.get(0).getMsg());
				return false;
			}
			if (checkMsg
					&& !StringUtils.isEmpty(selectedVaccines.get(0)
					.getReplace_msg())) {
				showToast(selectedVaccines.get(0).getReplace_msg());
				return false;
			}
		}

		return true;
	}

	private void showCancelDialog(String title) {
		// Asks for confirmation before cancelling. The OK button sends the reservation code of the
		// last child-state answer, and the outcome comes back as 2054 or 2055.
		final AdultDialog dialog = new AdultDialog(AppointMentActivity.this,
				R.style.adult_dialog);
		dialog.setLayout(R.layout.dialog_forget_gesture_pwd_layout);
		TextView titleText = (TextView) dialog.findViewById(R.id.tv_error_title);
		TextView cancelText = (TextView) dialog.findViewById(R.id.tv_cancel);
		TextView okText = (TextView) dialog.findViewById(R.id.tv_relogin);
		titleText.setText(title);
		cancelText.setText("取消");
		okText.setText("确定");
		cancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showLoading("正在取消预约 ", true);
				appointLogic.cancelAppointment(childInfo.getReservation_code());
			}
		});
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Sets the flag inherited from BasicActivity before the base class handles the stop.
		isStopped = true;
		super.onStop();
	}

	@Override
	protected void handleStateMessage(Message msg) {
		// The base class handles the message first; the switch below then acts on this screen's
		// codes.
		super.handleStateMessage(msg);
		switch (msg.what) {
			// next vaccines to appoint
			case 2026: {
				LogicResult result = (LogicResult) msg.obj;
				// Unchecked cast: the logic's result data is expected to be a list of vaccine
				// groups.
				nextVaccineLists = (List<List<NextVaccineInfo>>) result.getData();
				// An empty answer shows the "nothing to book" view. Its text comes from the result
				// message with a two-character prefix removed.
				if (nextVaccineLists == null || nextVaccineLists.size() == 0) {
					String text = result.getMessage();
					if (!TextUtils.isEmpty(text)) {
						if (text.startsWith("1_")) {
							text = "\u3000\u3000"+text.substring(2);
							emptyText.setText(text);
						} else if (text.startsWith("2_")) {
							checkFmyghButton.setVisibility(View.VISIBLE);
							text = "\u3000\u3000"+text.substring(2);
							emptyText.setText(text);
						}
					} else {
						emptyText.setText("数据获取异常");
					}
					noAppointView.setVisibility(View.VISIBLE);
					nextAppointView.setVisibility(View.GONE);
					detailView.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
				} else {
					// If the first vaccine of the first group is already reserved, child info is
					// requested again instead of drawing the list. The return skips hideLoading,
					// so loading stays up until the next answer.
					if (nextVaccineLists.get(0).get(0).isIs_reservation()) {
						appointLogic.loadChildInfo(AppDroid.getInstance().getUserInfo().getUserId(),
								childCode);
						return;
					}
					// show the date of the first scheduled vaccine of the first group
					for (NextVaccineInfo info : nextVaccineLists.get(0)) {
						if ("0".equals(info.getVaccine_type())) {
							try {
								String dateString = info
										.getVaccine_time();

								vaccineDateText.setTag(dateString);
								if (!dateString.contains("年")) {
									SimpleDateFormat formatter = new SimpleDateFormat(
											"yyyy-MM-dd",
											Locale.CHINA);
									Date date = formatter
											.parse(info
													.getVaccine_time());
									SimpleDateFormat formatter2 = new SimpleDateFormat(
											"yyyy年MM月dd日",
											Locale.CHINA);
									dateString = formatter2.format(date);
								}
								vaccineDateText.setText(dateString);

							} catch (ParseException e) {
								e.printStackTrace();
							}
							break;
						}
					}
					// The feedback section appears only when the first vaccine is flagged "1"; its
					// stored reason then drives the feedback button.
					if ("1".equals(nextVaccineLists.get(0).get(0)
							.getHas_feedback()))
					{
						feedbackReason = nextVaccineLists.get(0).get(0).getFeedback_reason();
						feedbackView.setVisibility(View.VISIBLE);
					}

					// is_direct_payment "0" hides direct payment, "1" shows it enabled and "2"
					// shows it disabled. Any other value leaves the view as it was.
					if ("0".equals(nextVaccineLists.get(0).get(0)
							.getIs_direct_payment()))
					{
						directPaymentView.setVisibility(View.GONE);
					} else if ("1".equals(nextVaccineLists.get(0).get(0)
							.getIs_direct_payment()))
					{
						directPaymentView.setVisibility(View.VISIBLE);
						directPaymentButton.setEnabled(true);
					} else if ("2".equals(nextVaccineLists.get(0).get(0)
							.getIs_direct_payment()))
					{
						directPaymentView.setVisibility(View.VISIBLE);
						directPaymentButton.setEnabled(false);
					}

					noAppointView.setVisibility(View.GONE);
					nextAppointView.setVisibility(View.VISIBLE);
					detailView.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					// The info-point view is shown only when the app config value "is_ymzd" is
					// "1".
					if ("1".equals(AppConfig.getInstance().getString("is_ymzd", null))) {
						infoPointView.setVisibility(View.VISIBLE);
					}
					SparseArray<SparseBooleanArray> checkedMap = nextAdapter.checkedMap;
					Logger.debug("nextAdapter.checkedMap___________",nextAdapter.checkedMap.toString());
					// The list data and the child's check status are passed to the adapter
					// together, then the list is redrawn.
					nextAdapter.setData(nextVaccineLists, checkStatus);
					nextAdapter.notifyDataSetChanged();

				}
				hideLoading();
			}
			break;
			case 2027:
				showLoadingError(msg.obj != null ? msg.obj.toString() : "获取数据失败");
				break;
			// vaccine detail
			case 2032: {
				// Shows a vaccine's description in KnowledgeActivity. A null result sends a null
				// title and the default "no description" text.
				VaccineInfo vaccineInfo = (VaccineInfo) msg.obj;
				Intent i = new Intent(this, KnowledgeActivity.class);
				String vaccineName = "暂无简介内容";
				String vaccineString = "暂无简介内容";
				String pageTitle = null;
				if (vaccineInfo != null) {
					vaccineName = vaccineInfo.getVaccine_name();
					vaccineString = vaccineInfo.getVaccine_desc();
					pageTitle = vaccineInfo.getPageTitle();
				}
				i.putExtra("title", pageTitle);
				i.putExtra("load_data", vaccineString);
				startActivity(i);
				break;
			}
			case 2033:
				showToast(msg.obj != null ? (String) msg.obj
						: "获取疫苗信息失败，请重试！");
				break;
			// inoculation point detail, used for the consulting phone
			case 2044: {
				// Answer to the consult link in the feedback dialog. A station without a phone
				// only gets a toast.
				InoculationPointDetailInfo pointInfo = (InoculationPointDetailInfo) msg.obj;
				if (pointInfo != null) {
					String phone = pointInfo.getPhone();
					if (TextUtils.isEmpty(phone)) {
						showToast("暂无咨询电话");
						return;
					}
					showPhoneDialog(phone);
				} else {
					showToast("数据有误！");
				}
				break;
			}
			case 2045:
				showToast(msg.obj != null ? msg.obj.toString()
						: "获取数据数据失败，请重试");
				break;
			// child appointment state
			case 2064:
				// Chooses the page mode. is_has_vaccine "1" loads the reservation with pay details
				// (2112/2113), and "0" loads the next vaccines (2026/2027). Any other value starts
				// no request, so loading stays shown.
				this.childInfo = (ChildrenInfo)msg.obj;
				if (this.childInfo != null) {
					if (childInfo.getIs_has_vaccine().equals("1")) {
						initTitle(true, "预约详情", false);
						payLogic.loadReservationDetail(childInfo.getReservation_code());
					} else if (childInfo.getIs_has_vaccine().equals("0")) {
						initTitle(true, "接种预约", false);
						vaccineLogic.loadNextVaccines(childCode);
					}
					// Saved for the refund dialog, which uses this field rather than childInfo.
					reservationCode = childInfo.getReservation_code();

				} else {
					showLoadingError("获取数据失败，请点击重试！");
				}
				break;
			case 2065:
				showLoadingError(msg.obj != null ? msg.obj.toString()
						: "获取数据失败");
				break;
			// order check before appointing
			case 2096: {
				// the check's answer comes as its CheckOrderInfo, with the button type sent back as request_type
				LogicResult result = new LogicResult();
				result.setTitle(msg.getData().getString("request_type"));
				result.setData(msg.obj);
				// A status of "1" goes straight to payment confirmation and submission, skipping
				// the consent screens.
				if ("1".equals(result.getStatus())) {
					showPayConfirmDialog();
					return;
				}
				StringBuilder builder = new StringBuilder();
				for (NextVaccineInfo vaccineInfo : selectedVaccines) {
					if ("0".equals(vaccineInfo.getVaccine_type())) {
						builder.append(vaccineInfo.getVaccine_code() + ",");
					} else if ("1".equals(vaccineInfo.getVaccine_type())) {
						builder.append(vaccineInfo.getReplace_vaccine_code()
								+ ",");
					}

				}
				String vaccineCodes = builder.toString().substring(0);
				// The activity's own launching intent is reused and retargeted, so its existing
				// extras, such as "isNeedAccessChildHealth", go along. This activity's getIntent
				// returns the modified object from then on.
				Intent myintent = this.getIntent();
				checkOrderInfo = (CheckOrderInfo) result.getData();
				// Without a display title from the check, the user goes to InformDetailsActivity.
				// With one, TemporaryOutbreakActivity opens with the check's web content and
				// title.
				if (checkOrderInfo == null
						|| TextUtils.isEmpty(checkOrderInfo
						.getYy_show_title())) {

					myintent.setClass(AppointMentActivity.this,
							InformDetailsActivity.class
					);

					// The station code comes from the stored child whose code matches; if none
					// matches, no station_code extra is added.
					for (ChildrenDBInfo childrenDBInfo : ChildrenDBManager
							.getInstance().getChildren(
									AppDroid.getInstance().getUserInfo(),
											"1003"
									)) {
						if (childCode
								.equals(childrenDBInfo.getChild_code())) {
							myintent.putExtra("station_code",
									childrenDBInfo.getStation_code());
							break;
						}
					}

					myintent.putExtra("vaccine_code", vaccineCodes);
					myintent.putExtra("child_code",childCode);
					myintent.putParcelableArrayListExtra(
							"VaccineInfosList",
							(ArrayList) selectedVaccines);

				} else {
					myintent.setClass(AppointMentActivity.this,
							TemporaryOutbreakActivity.class
					);
					for (ChildrenDBInfo childrenDBInfo : ChildrenDBManager
							.getInstance().getChildren(
									AppDroid.getInstance().getUserInfo(),
									"1003"
									)) {
						if (childCode
								.equals(childrenDBInfo.getChild_code())) {
							myintent.putExtra("station_code",
									childrenDBInfo.getStation_code());
							break;
						}
					}
					myintent.putParcelableArrayListExtra(
							"VaccineInfosList",
							(ArrayList) selectedVaccines);
					myintent.putExtra("webData", checkOrderInfo
							.getYy_show_string());
					myintent.putExtra("webTitle", checkOrderInfo
							.getYy_show_title());
					myintent.putExtra("child_code", childCode);
					myintent.putExtra("vaccine_code", vaccineCodes);
				}
				startActivity(myintent);

				break;
			}
			// order check failed; "@@" marks a hand-written signature message
			case 2097: {
				String error;
				if (msg.obj != null) {
					error = msg.obj.toString();
					// A message containing "@@" is shown in the hand-written signature dialog
					// using only the text before the first "@@", e.g. "text@@rest" shows "text".
					// Other messages become a toast.
					if (error.contains("@@")) {
						showHandWriteDialog(error.split("@@")[0]);
						return;
					}
				} else {
					error = "信息验证失败";
				}
				showToast(error);
			}
			break;
			case 2100:
				// Closes the loading dialog. The screen finishes after a 300 ms delay only when
				// finishOnSuccess is "1".
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if ("1".equals(finishOnSuccess)) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 300);
				}
				break;
			case 2101:
				showToast(msg.obj != null ? msg.obj.toString()
						: "提交失败");
				break;
			// reservation detail with pay info
			case 2112: {
				// Fills the reservation view with its pay details: codes, total price, pay status,
				// vaccine cost rows, bottom buttons, edit image and order note. A null result only
				// hides loading, so the previous content stays.
				reservationDetails = (ReservationDetailsWithPayInfo) msg.obj;
				if (reservationDetails != null) {
					if (needAccessHealth) {
						accessChildHealth(childCode);
					}

					noAppointView.setVisibility(View.GONE);
					nextAppointView.setVisibility(View.GONE);
					detailView.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(reservationDetails
							.getStationCode())) {
						departmentDetailsText.setVisibility(View.VISIBLE);
					} else {
						departmentDetailsText.setVisibility(View.GONE);
					}
					if (TextUtils.isEmpty(reservationDetails
							.getAppointmentCode())) {
						codeView.setVisibility(View.GONE);
					} else {
						codeView.setVisibility(View.VISIBLE);
						appointmentCodeText
								.setText(reservationDetails
										.getAppointmentCode());
					}
					allPriceText.setText("\u00a5"
							+ reservationDetails.getTotalPrice());

					if (TextUtils.isEmpty(reservationDetails
							.getPayStatus())) {
						payStatusView.setVisibility(View.GONE);
					} else {
						payStatusView.setVisibility(View.VISIBLE);
						StringUtils.showPayStatus(this, payStatusText,
								reservationDetails.getPayStatus(),
								reservationDetails.getPayStatusText());
					}

					if (!TextUtils.isEmpty(reservationDetails
							.getPayOrderCode())) {
						payCodeView.setVisibility(View.VISIBLE);
						payOrderCodeText
								.setText(reservationDetails
										.getPayOrderCode());
					} else {
						payCodeView.setVisibility(View.GONE);
					}

					String childName = reservationDetails
							.getChildName();
					// This local shadows the childCode field; the field keeps the code the screen
					// was opened with.
					String childCode = reservationDetails
							.getChildCode();
					String station = reservationDetails
							.getStationName();
					String remark = reservationDetails
							.getRemark();
					String strartTime = reservationDetails
							.getDate();
					String start = reservationDetails
							.getBeginTime();
					String end = reservationDetails.getEndTime();

					// The time line is the date, four spaces and "begin-end".
					showAppointInfo(childName, childCode, station,
							strartTime + "    " + start + "-"
									+ end, remark);

					if (reservationDetails.getVaccineList() != null) {
						showVaccineCostList(reservationDetails
								.getVaccineList());
					}

					// Refund wins when allowed. canCancel "1" with canPay "-1" gives cancel only.
					// Neither flag "1" hides the buttons. Every other mix uses pay mode; for
					// example canCancel "0" with canPay "1" shows pay mode with cancel disabled.
					if (TextUtils.equals(
							"1",
							reservationDetails.getCanRefund()
					)) {
						updateBottomButtons(true, MODE_REFUND,
								reservationDetails);
					} else if ("1".equals(reservationDetails
							.getCanCancel())
							&& "-1".equals(reservationDetails
							.getCanPay())
							) {
						updateBottomButtons(true, MODE_CANCEL, null);
					} else if (!"1".equals(reservationDetails.getCanCancel())
							&& !"1".equals(reservationDetails
							.getCanPay())) {
						updateBottomButtons(false, -1, null);
					} else {
						updateBottomButtons(true, MODE_PAY,
								reservationDetails);
					}

					// The edit-time row is shown only when canEdit is "1".
					bottomEditView.setVisibility(TextUtils.equals("1",
							reservationDetails.getCanEdit()) ? View.VISIBLE : View.GONE);

					if (!TextUtils.isEmpty(reservationDetails
							.getOrderDesc())) {
						cancelView.setVisibility(View.VISIBLE);
						orderDescText
								.setText(reservationDetails
										.getOrderDesc());
					} else {
						cancelView.setVisibility(View.GONE);
					}

				}
				hideLoading();
				break;
			}
			case 2113:
				showLoadingError(msg.obj != null ? (String) msg.obj
						: "获取疫苗信息失败，请重试！");
				break;
			// cancel and refund
			case 2118:
				if (msg.obj != null) {
					// Shows the server's message or a default success text.
					LogicResult result = (LogicResult) msg.obj;
					String text = result.getMessage();
					showToast(!StringUtils.isEmpty(text) ? result
							.getMessage() : "取消预约并申请退款成功");
				}
				// The screen closes after a refund attempt reported as success, with or without a
				// result object.
				finish();
				break;
			case 2119:
				showToast(msg.obj != null ? (String) msg.obj
						: "取消预约并申请退款失败");
				break;
			// feedback submitted
			case 2128:
				// The submitted reason is kept, so a later tap on the feedback button shows it
				// instead of a new form. feedbackDialog must have been created by
				// showFeedbackSelectDialog for the dismiss to work.
				if (msg.obj != null) {
					feedbackReason = msg.obj.toString();
					showFeedbackConfirmDialog(feedbackReason);

				}
				feedbackDialog.dismiss();
				break;
			case 2129:
				showToast(msg.obj != null ? msg.obj.toString()
						: "提交反馈失败，请重试");
				break;
			// appointment detail
			case 2050: {
				// Reservation without pay information: the pay status, pay code and total price
				// sections are hidden. Vaccines come as one comma-separated name string.
				appointDetail = (AppointMentDetailInfo) msg.obj;
				if (appointDetail != null) {
					if (needAccessHealth) {
						accessChildHealth(childCode);
					}

					noAppointView.setVisibility(View.GONE);
					nextAppointView.setVisibility(View.GONE);
					detailView.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(appointDetail.getAppointmentCode())) {
						codeView.setVisibility(View.GONE);
					} else {
						codeView.setVisibility(View.VISIBLE);
						appointmentCodeText
								.setText(appointDetail.getAppointmentCode());
					}

					payStatusView.setVisibility(View.GONE);
					payCodeView.setVisibility(View.GONE);
					totalPriceView.setVisibility(View.GONE);

					String childName = appointDetail.getChildName();
					String childCode = appointDetail.getChildCode();
					String station = appointDetail.getStationName();
					String vaccineNames = appointDetail
							.getVaccineNames();
					String strartTime = appointDetail.getDate();
					String start = appointDetail.getBeginTime();
					String end = appointDetail.getEndTime();
					String remark = appointDetail.getRemark();
					// Date and time slot are joined with a single space here, e.g. "date
					// 08:00-10:00".
					showAppointInfo(childName, childCode, station, strartTime
							+ " " + start + "-" + end, remark);

					vaccineContainer.removeAllViews();
					if (!TextUtils.isEmpty(vaccineNames)) {
						// Each comma-separated name gets its own padded row, so "A,B" produces two
						// rows; the container is emptied first so reloads do not stack rows.
						String[] names = vaccineNames.split(",");
						for (String name : names) {
							View costView = LayoutInflater.from(this).inflate(
									R.layout.ll_tv_order_vaccine_item_view_layout,
									null);
							costView.setPadding(
									DensityUtil2.dip2px(this, 5.0F), DensityUtil2.dip2px(this, 5.0F),
									DensityUtil2.dip2px(this, 5.0F),
									DensityUtil2.dip2px(this, 5.0F));
							costView.setBackgroundResource(R.drawable.bg_appoint_vaccine_cost);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(0, DensityUtil2.dip2px(this, 10.0F), 0, 0);
							costView.setLayoutParams(params);
							TextView costName = (TextView) costView
									.findViewById(R.id.tv_vaccine_name);
							costName.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							costName.setText(name);
							vaccineContainer.addView(costView);
						}
					}

					// Always uses cancel mode; the buttons are shown only when canCancel is "1".
					updateBottomButtons(TextUtils.equals("1", appointDetail.getCanCancel()), MODE_CANCEL, null);
					hideLoading();
				} else {
					showLoadingError("获取数据失败，请点击重试！");
				}

			}
			break;
			case 2051:
				showLoadingError(msg.obj != null ? msg.obj.toString() : "获取数据失败");
				break;
			// appointment added
			case 2052: {
				if (msg.obj != null) {
					// payState "1" opens payment, but only if the stored child's ispay is "1". "2"
					// means already paid, and any other state is treated as a free vaccine. The
					// stored child record must exist here.
					AppointMentInfo appointMentInfo = (AppointMentInfo) ((LogicResult) msg.obj).getData();
					ChildrenDBInfo childrenDBInfo = ChildrenDBManager.getInstance().getChild(
							AppDroid.getInstance().getUserInfo(), childCode);
					if ("1".equals(appointMentInfo.getPayState())) {
						if ("1".equals(childrenDBInfo.getIspay())) {
							Intent i = new Intent(this, PayCheckAppointMentActivity.class);
							i.putExtra("is_direct_payment", true);
							i.putExtra("reservation_code", appointMentInfo.getReservationCode());
							i.putExtra("isSelectPriceBtnVisable", true);
							startActivity(i);
						} else {
							showToast("暂不支持支付，请返回重试");
						}

					} else if ("2".equals(appointMentInfo.getPayState())) {
						showToast("疫苗已支付过，无需重复支付");
					} else {
						showToast("免费疫苗无需支付");
					}

				} else {
					showToast("提交订单信息失败，请重试！");
				}

				break;
			}
			case 2053: {
				String errorCode;
				if (msg.obj != null) {
					LogicResult logicResult = (LogicResult) msg.obj;
					errorCode = logicResult.getMessage();

					// "1001" means another appointment is unfinished and gets its own toast; any
					// other message is shown as it is.
					if ("1001".equals(errorCode)) {
						showToast("当前有未完成的预约，不能再预约！");
						return;
					}
				} else {
					errorCode = "获取疫苗告知信息失败，请重试！";
				}
				showToast(errorCode);
				break;
			}
			// appointment cancelled
			case 2054:
				// Shows the server's message or a default success text, then closes the screen.
				if (msg.obj != null) {
					LogicResult result = (LogicResult) msg.obj;
					String text = result.getMessage();
					showToast(!StringUtils.isEmpty(text) ? result
							.getMessage() : "取消成功");
				}
				finish();
				break;
			case 2055:
				showToast(msg.obj != null ? (String) msg.obj
						: "取消失败");
				break;
			default:
				break;
		}
	}

	private void showAppointInfo(String childName, String childCode,
								 String station, String strartTime, String remark) {
		childNameText.setText(childName);
		childCodeText.setText(childCode);
		stationText.setText(station);
		timeText.setText(strartTime);
		if (!TextUtils.isEmpty(remark)) {
			remarkView.setVisibility(View.VISIBLE);
			remarkText.setText(remark);
		} else {
			remarkView.setVisibility(View.GONE);
		}
	}

	/**
	 * A hidden bar leaves the existing tags unchanged. In a visible bar, the mode goes into both
	 * buttons' tags for onClick. Cancel and refund modes hide the right view. Pay mode shows both
	 * texts, and when info is given it enables each button only if its flag is "1".
	 */
	private void updateBottomButtons(boolean visable, int mode, ReservationDetailsWithPayInfo info) {
		if (!visable) {
			buttonView.setVisibility(View.GONE);
		} else {
			buttonView.setVisibility(View.VISIBLE);
			if (mode == MODE_CANCEL) {
				leftButtonText.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.GONE);
				leftButtonText.setText("取消预约");
			} else if (mode == MODE_REFUND) {
				leftButtonText.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.GONE);
				leftButtonText.setText("取消预约并申请退款");
			} else if (mode == MODE_PAY) {
				leftButtonText.setVisibility(View.VISIBLE);
				rightText.setVisibility(View.VISIBLE);
				leftButtonText.setText("取消预约");
				rightText.setText("去支付");
				if (info != null) {
					if ("1".equals(info.getCanCancel())) {
						leftButtonText.setEnabled(true);
					} else {
						leftButtonText.setEnabled(false);
					}
					if ("1".equals(info.getCanPay())) {
						rightText.setEnabled(true);
					} else {
						rightText.setEnabled(false);
					}
				}
			}
			leftButtonText.setTag(mode);
			rightText.setTag(mode);
		}
	}

	/**
	 * Adds one price row per reserved vaccine, with extra costs nested in it. The container is
	 * cleared only when the list has entries.
	 */
	private void showVaccineCostList(List<ReservationVaccineInfo> vaccineCosts) {
		if (vaccineCosts != null && vaccineCosts.size() > 0) {
			vaccineContainer.removeAllViews();
			for (ReservationVaccineInfo info : vaccineCosts) {
				View costView = LayoutInflater.from(this)
						.inflate(
								R.layout.select_vaccine_price_list_item_layout,
								null);
				TextView dividerText = (TextView) costView
						.findViewById(R.id.tv_divider);
				LinearLayout topView = (LinearLayout) costView
						.findViewById(R.id.ll_select_top_view);
				LinearLayout vaccineInfoView = (LinearLayout) costView
						.findViewById(R.id.ll_vaccine_info_view);
				TextView rowText = (TextView) costView
						.findViewById(R.id.tv_type);
				TextView nameText = (TextView) costView
						.findViewById(R.id.project_name);
				TextView noticeText = (TextView) costView
						.findViewById(R.id.project_sub_name);
				TextView costText = (TextView) costView
						.findViewById(R.id.project_cost);

				LinearLayout otherCostView = (LinearLayout) costView
						.findViewById(R.id.ll_vaccine_other_cost_container_view);

				TextView subTotalText = (TextView) costView
						.findViewById(R.id.tv_xiaoji);
				ImageButton checkBox = (ImageButton) costView
						.findViewById(R.id.btn_select);
				RelativeLayout subTotalRelativeLayout = (RelativeLayout) costView
						.findViewById(R.id.rl_xiaoji_view);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vaccineInfoView
						.getLayoutParams();
				params.leftMargin = DensityUtil2.dip2px(this, 5.0F);
				vaccineInfoView.setLayoutParams(params);
				topView.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				dividerText.setVisibility(View.VISIBLE);
				// Origin "进口" shows the type label enabled and "国产" shows it disabled; any other
				// origin hides it.
				if ("进口".equals(info.getOrigin())) {
					rowText.setVisibility(View.VISIBLE);
					rowText.setEnabled(true);
				} else if ("国产".equals(info.getOrigin())) {
					rowText.setVisibility(View.VISIBLE);
					rowText.setEnabled(false);
				} else {
					rowText.setVisibility(View.GONE);
				}
				String name = info.getVaccineName();
				// Builds the row title. Name "X", manufacturer "M" and dose "2" give "X-M(第2剂次)";
				// with no manufacturer it is "X(第2剂次)", and with no dose "X-M".
				if (!StringUtils.isEmpty(info.getDose())
						&& !StringUtils.isEmpty(info.getManufacturer())) {
					name = name + "-" + info.getManufacturer() + "(第"
							+ info.getDose() + "剂次)";
				} else if (!StringUtils.isEmpty(info.getManufacturer())) {
					name = name + "-" + info.getManufacturer();
				} else if (!StringUtils.isEmpty(info.getDose())) {
					name = name + "(第" + info.getDose() + "剂次)";
				}
				if (!TextUtils.isEmpty(info.getInoculateState())) {
					// An inoculate state of "0" adds the not-inoculated mark; any other non-empty
					// state adds the inoculated mark.
					name += "(" + ("0".equals(info.getInoculateState()) ? "未接种" : "已接种") + ")";
				}

				noticeText.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(info.getNote())) {
					// The note is added as grey small HTML, which Html.fromHtml below turns into
					// styled text.
					name = name
							+ "<font color='#7B7A7A'> <small>"
							+ info.getNote()
							+ "</small></font>";
				}
				nameText.setText(Html.fromHtml(name));
				costText.setText("\u00a5" + info.getPrice());

				List<ReservationVaccineInfo.OtherCost> otherCosts = info.getOtherCosts();
				if (otherCosts != null) {
					for (ReservationVaccineInfo.OtherCost otherCost : otherCosts) {
						View otherCostItemView = LayoutInflater
								.from(this)
								.inflate(
										R.layout.payment_common_layout_item,
										null);
						TextView otherCostNameText = (TextView) otherCostItemView
								.findViewById(R.id.project_name);
						TextView otherCostText = (TextView) otherCostItemView
								.findViewById(R.id.project_cost);
						otherCostNameText.setText(otherCost.getName());
						otherCostText.setText("\u00a5" + otherCost.getCost());
						otherCostView.addView(otherCostItemView);
					}
				}

				subTotalText.setText("\u00a5" + info.getSubtotal());

				// A vaccine with no price shows no cost and no subtotal row.
				if (TextUtils.isEmpty(info.getPrice())) {
					checkBox.setVisibility(View.GONE);
					subTotalRelativeLayout.setVisibility(View.GONE);
					costText.setText("");
				}
				vaccineContainer.addView(costView);
			}
		}
	}

	@Override
	public void queryVaccineInfo(String vaccineCode) {
		showLoading("正在获取数据，请稍等！", true);
		vaccineLogic.loadVaccineDetail(vaccineCode, null);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onBackPressed() {
		Intent intent = new Intent(this, MainPageUIActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public void onItemChecked(String childCode, String vaccineCode,
							  SparseBooleanArray chechedPositions, int currentPosition) {

	}

	@Override
	public void onHistoryItemClick(final VaccineHistoryInfo vaccineInfo) {
		// Loads the history record's detail for this child, passing this activity and type "0" to
		// the logic.
		vaccineLogic.loadHistoryVaccineDetail(vaccineInfo.getChild_vaccine_code(), this, childCode, "0");
	}

	@Override
	public void onHistoryItemSelected(VaccineHistoryInfo info) {

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showVaccineDetailDialog(VaccineInfo vaccineInfo) {
		String title = "详情";
		String content = "暂无简介内容";
		if (vaccineInfo != null) {
			title = vaccineInfo.getVaccine_name();
			content = vaccineInfo.getVaccine_desc();
		}
		final AdultDialog dialog = new AdultDialog(AppointMentActivity.this,
				R.style.adult_dialog);
		dialog.setLayout(R.layout.vaccine_detail);
		TextView cancelText = (TextView) dialog.findViewById(R.id.tv_close);
		TextView selectStrainText = (TextView) dialog
				.findViewById(R.id.tv_vaccine_name);
		WebView webview = (WebView) dialog.findViewById(R.id.web_view);

		dialog.show();
		webview.getSettings().setJavaScriptEnabled(true);
		selectStrainText.setText(title);
		webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void queryOrAuthenticate(String vaccineCode, boolean isFetchType) {
		if ("1".equals(checkStatus)) {
			showAuthenticateDialog();
		} else {
			fetchFlag = isFetchType;
			showLoading("正在获取数据，请稍等！", true);
			vaccineLogic.loadVaccineDetail(vaccineCode, null);
		}

	}

	/**
	 * The confirm button sends cancel-and-refund for reservationCode from the last child-state
	 * answer. The result arrives as 2118 or 2119.
	 */
	private void showBackPayDialog() {
		final AdultDialog dialog = new AdultDialog(AppointMentActivity.this,
				R.style.adult_dialog);
		dialog.setLayout(R.layout.dialog_pay_layout);
		TextView titleText = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) dialog
				.findViewById(R.id.tv_content);
		TextView noPayTextView = (TextView) dialog.findViewById(R.id.tv_no_pay);
		TextView payTextView = (TextView) dialog.findViewById(R.id.tv_pay);

		dialog.show();
		titleText.setText("提示");
		tvContent.setText(getResources().getString(R.string.tip_back_pay_info));
		noPayTextView.setText("取消");
		payTextView.setText("确定");

		noPayTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		payTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog("正在处理中");
				payLogic.cancelAndRefund(reservationCode);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows the station's phone numbers, each a tappable row that calls that number and closes the
	 * dialog.
	 */
	public void showPhoneDialog(final String phoneNumbers) {
		final AdultDialog dialog = new AdultDialog(AppointMentActivity.this,
				R.style.adult_dialog);
		dialog.setLayout(R.layout.dialog_multiple_phone_layout);
		TextView oneNumberTextView = (TextView) dialog
				.findViewById(R.id.tv_phone);
		LinearLayout multipleLayout = (LinearLayout) dialog
				.findViewById(R.id.phone_list_view);
		TextView cancelTextView = (TextView) dialog
				.findViewById(R.id.tv_cancel);
		TextView okTextView = (TextView) dialog.findViewById(R.id.tv_call);

		// String.split returns at least one element, so even a single number becomes a one-row
		// list.
		String[] phones = phoneNumbers.split(",");
		if (phones != null && phones.length > 0) {
			multipleLayout.removeAllViews();
			for (int i = 0; i < phones.length; i++) {
				String phone = phones[i];
				View phoneItemView = LayoutInflater.from(this).inflate(
						R.layout.activity_select_phone_call_item, null);
				TextView phoneTextView = (TextView) phoneItemView
						.findViewById(R.id.tv_phone);
				phoneTextView.setText(phone);
				phoneTextView.setTag(phone);
				phoneTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callPhone(v.getTag().toString());
						dialog.dismiss();
					}
				});
				multipleLayout.addView(phoneItemView);
			}
			oneNumberTextView.setVisibility(View.GONE);
			multipleLayout.setVisibility(View.VISIBLE);
		} else {
			oneNumberTextView.setText(phoneNumbers);
			oneNumberTextView.setVisibility(View.VISIBLE);
			multipleLayout.setVisibility(View.GONE);
		}

		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		oneNumberTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone(phoneNumbers);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * ACTION_CALL needs the call permission. Without it the SecurityException is caught and
	 * logged, and no call is placed.
	 */
	private void callPhone(String phone) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
		} catch (SecurityException e) {
			Logger.debug("call error:", e.getMessage());
		}
	}

	private void showFeedbackConfirmDialog(String reason) {
		final AdultDialog dialog = new AdultDialog(this,
				R.style.adult_dialog);
		dialog.setLayout(R.layout.dialog_has_feed_back_layout);
		TextView reasonText = (TextView) dialog.findViewById(R.id.tv_reason);
		Button button = (Button) dialog.findViewById(R.id.btn_confirm);
		// Shows the submitted reason after a fixed prefix.
		reasonText.setText("您已反馈不能如期接种 原因：" + reason);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showFeedbackSelectDialog() {
		// Kept in a field so the 2128 handler can close it after a successful submit.
		feedbackDialog = new AdultDialog(this,
				R.style.adult_dialog);
		feedbackDialog.setLayout(R.layout.dialog_feed_back_layout);
		ImageButton closedButton = (ImageButton) feedbackDialog.findViewById(R.id.img_btn_closed);
		RadioGroup radioGroup = (RadioGroup) feedbackDialog.findViewById(R.id.radio_group);
		RadioButton rbyq = (RadioButton) feedbackDialog.findViewById(R.id.rb_yq);
		RadioButton rbOutCity = (RadioButton) feedbackDialog.findViewById(R.id.rb_go_out);
		RadioButton rbOther = (RadioButton) feedbackDialog.findViewById(R.id.rb_other);
		EditText content = (EditText) feedbackDialog.findViewById(R.id.ed_content);
		TextView ltChoose = (TextView) feedbackDialog.findViewById(R.id.tv_advice);
		Button button = (Button) feedbackDialog.findViewById(R.id.btn_confirm);

		String myCityCode = AppConfig.getInstance().getCityCode();
		// The out-of-town option names the city found for the configured city code.
		rbOutCity.setText("我已离开" + CityManager.getInstance().getCity(myCityCode).getName());

		closedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
			}
		});

		// The advice link closes the form and loads the current child's station details, which
		// come back as 2044 and open the phone dialog.
		ltChoose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
				showProgressDialog("正在请求数据，请稍等");
				inoculationPointLogic.loadPointDetail(AppDroid.getInstance().getCurrentChild().getStation_code());
			}
		});

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A type is required. A and B send the chosen radio label as text; C sends the
				// typed text and requires it to be non-empty. The date is the raw value in
				// vaccineDateText's tag, or null.
				if (TextUtils.isEmpty(feedbackType)) {
					showToast("请选择反馈类型");
					return;
				}
				String selectType = null;
				String date = null;
				if (feedbackType.equals("A")) {
					selectType = rbyq.getText().toString().trim();
				} else if (feedbackType.equals("B")) {
					selectType = rbOutCity.getText().toString().trim();
				} else if (feedbackType.equals("C")) {
					selectType = content.getText().toString().trim();
					if (TextUtils.isEmpty(selectType)) {
						showToast("请输入反馈内容");
						return;
					}
				}

				showProgressDialog("正在提交反馈，请稍等");
				appointLogic.submitFeedback(feedbackType, vaccineDateText
								.getTag() != null ? vaccineDateText.getTag().toString()
								: date, selectType, "",
						childCode);
			}
		});

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
												 int checkedId) {
						switch (checkedId) {
							case R.id.rb_yq:
								feedbackType = "A";
								content.setVisibility(View.INVISIBLE);
								break;
							case R.id.rb_go_out:
								feedbackType = "B";
								content.setVisibility(View.INVISIBLE);
								break;
							case R.id.rb_other:
								feedbackType = "C";
								content.setVisibility(View.VISIBLE);
								break;
						}
					}
				});

		// Sets the activity window's soft input mode to adjust nothing before the dialog is shown.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		feedbackDialog.show();
	}

	/**
	 * Offers the guardian upgrade; accepting opens ChildrenAuthenticateActivity for this child.
	 */
	private void showAuthenticateDialog() {
		final AdultDialog dialog = new AdultDialog(
				AppointMentActivity.this,
				R.style.adult_dialog);
		dialog.setLayout(R.layout.dialog_authenticate);
		TextView content = (TextView) dialog.findViewById(R.id.mid_text);
		TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
		TextView refuse = (TextView) dialog.findViewById(R.id.tv_refuse);

		String tvContent = "升级为监护人用户才能签订电子知情告知书，您是否愿意进入监护人升级流程？";
		content.setText(tvContent);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(AppointMentActivity.this, ChildrenAuthenticateActivity.class);
				intent.putExtra("child_code", childCode);
				startActivity(intent);
			}
		});
		refuse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private SpannableStringBuilder buildLinkText(String sourceData) {
		SpannableStringBuilder sp = new SpannableStringBuilder();
		sp.append(sourceData);

		UnderlineSpan underlineSpan = new UnderlineSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#1DB0FF"));
				ds.setUnderlineText(false);
			}
		};

		// the link covers the text between the brackets, brackets included
		int startIndex = sourceData.indexOf("【");
		int endIndex = sourceData.indexOf("】") + 1;
		sp.setSpan(new ClickableSpan() {

			@Override
			public void onClick(@NonNull View widget) {
				((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));

				Intent intent = new Intent(AppointMentActivity.this, FmyghVaccineListActivity.class);
				intent.putExtra("child_code", childCode);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#1DB0FF"));
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}
		}, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		sp.setSpan(underlineSpan,startIndex,endIndex,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return sp;
	}


	private void showHandWriteDialog(String htmlMsg ) {
		final AdultDialog dialog = new AdultDialog(this,
				R.style.adult_dialog);
		dialog.setLayout(R.layout.dialog_hand_write_authenticate);
		TextView content = (TextView) dialog.findViewById(R.id.mid_text);
		TextView close = (TextView) dialog.findViewById(R.id.tv_close);

		// The message is set as plain text and is not parsed as HTML.
		content.setText(htmlMsg);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is not stored, so getIntent still returns the previous one.
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
