/*
 * Android screen that either collects a new child's filing form or shows an existing child's
 * record read-only, with an edit mode that reuses the same fields. On start it reads the intent
 * and asks CityLogic for the child's type value. That value decides which optional rows are shown
 * and which rules submitForm applies. Option dialogs, a shared date picker and area-selection
 * activities write into the views, and buildChildrenInfo later reads every view back into a
 * ChildrenInfo, joining each area and detail address with a dot. ChildrenLogic submits, loads or
 * deletes the record, and its replies arrive in handleBizMessage, which fills the form, shows
 * status text or finishes the screen.
 */
package com.veldanix.jmb.ui.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.ApiUrls;
import com.veldanix.jmb.utils.DensityUtils;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.model.RxRtInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.inoculationpoint.SelectDistrictActivity;
import com.veldanix.jmb.ui.adult.ui.AdultSelectProvinceActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChildFilingActivity extends BasicActivity implements DatePickerHelper.OnDateSelectedListener {
    /**
     * Joins an area value and its detail text into one stored address string. buildChildrenInfo
     * therefore refuses detail text that contains it, and fillAddressFields splits on it, escaped
     * with a backslash because String.split takes a regular expression.
     */
    private static final String ADDRESS_SEPARATOR = ".";

    /**
     * These request codes are passed both as the startActivityForResult code and as the
     * "action_request_code" extra. onActivityResult switches on them to decide which view receives
     * the returned inoculation point or area.
     */
    public static final int REQUEST_INOCULATION_POINT = 1001;
    public static final int REQUEST_HUJI_AREA = 1002;
    public static final int REQUEST_JIATING_AREA = 1003;
    public static final int REQUEST_POSTAL_AREA = 1004;


    /**
     * Names which option list the shared selection dialog is serving. onClick stores one of these
     * in currentPickerType just before showOptionDialog, and the dialog callback reads it to know
     * which view and code field to update.
     */
    private static final int PICKER_GENDER = 0;
    private static final int PICKER_BLOOD_TYPE = 1;
    private static final int PICKER_BORN_SITUATION = 2;

    /**
     * Name and code arrays are parallel: the entry at index i of a names array is sent with the
     * code at the same index, both in showOptionDialog and in codeForName. Reordering one array
     * without the other changes what is submitted.
     */
    private static final String[] GENDER_NAMES = new String[]{"男", "女", "未知"};
    private static final String[] GENDER_CODES = new String[]{"1001", "1002", "1003"};
    private static final String[] BLOOD_TYPE_NAMES = new String[]{"未检测", "A型", "B型", "O型", "AB型"};
    /**
     * Codes here are not in index order: the first name, which is the default, maps to "1005" and
     * the second maps to "1001". Index 0 therefore selects code "1005".
     */
    private static final String[] BLOOD_TYPE_CODES = new String[]{"1005", "1001", "1002", "1003", "1004"};
    private static final String[] BORN_SITUATION_NAMES = new String[]{"顺产", "难产", "剖腹产", "其他"};
    private static final String[] BORN_SITUATION_CODES = new String[]{"1001", "1002", "1003", "1004"};

    /**
     * 接种门诊
     */
    private TextView stationLocationView;
    /**
     * Holds the last inoculation point returned by SelectDistrictActivity. Its name and code are
     * copied into stationLocationView's text and tag.
     */
    private InoculationPointInfo selectedInoculationPoint;
    /**
     * 接种门诊编码
     */
    private String stationCode;
    /**
     * 接种门诊名称
     */
    private String stationName;

    /**
     * 儿童姓名
     */
    private EditText etChildName;
    /**
     * Backing fields like this one are refreshed from their views on every buildChildrenInfo call
     * and then copied into the bean being built.
     */
    private String childName;

    /**
     * 出生日期
     */
    private EditText etChildBirthday;
    private ImageButton btnBirthDate;
    private String birthDate;

    /**
     * 性别
     */
    private TextView tvChildGender;
    /**
     * 性别名称
     */
    private String sexName;
    /**
     * 性别编码
     */
    private String sexCode;

    /**
     * 出生体重
     */
    private EditText etChildWeight;
    private String birthWeight;

    /**
     * 血型
     */
    private TextView tvBloodType;
    /**
     * 血型名称
     */
    private String bloodTypeName;
    /**
     * 血型编码
     */
    private String bloodTypeCode;

    /**
     * 身份证号码
     */
    private EditText etChildCardNo;
    private String childIdCard;

    /**
     * 出生医院名称
     */
    private EditText etBornHospital;
    private String birthHospital;

    /**
     * 出生医生姓名
     */
    private EditText etBornDoctor;
    private String birthDoctor;

    /**
     * 出生证编码
     */
    private EditText etBornCardNo;
    private String birthCardCode;

    /**
     * 出生情况
     */
    private TextView tvBornSituation;
    /**
     * 出生情况名称
     */
    private String birthStatusName;
    /**
     * 出生情况编码
     */
    private String birthStatusCode;

    /**
     * 父亲名字
     */
    private EditText etFatherName;
    private String parentName;

    /**
     * 父亲工作单位名字
     */
    private EditText etFatherWorkUnit;
    private String parentCompany;

    /**
     * 父亲身份证号码
     */
    private EditText etFatherIdCard;
    private String parentIdCard;

    /**
     * 母亲名字
     */
    private EditText etMotherName;
    private String motherName;

    /**
     * 母亲工作单位名字
     */
    private EditText etMotherWorkUnit;
    private String motherCompany;

    /**
     * 母亲身份证号码
     */
    private EditText etMotherIdCard;
    private String motherIdCard;

    /**
     * 移动电话号码
     */
    private EditText etMobilePhone;
    private String mobileNumber;

    /**
     * 座机号码
     */
    private EditText etOtherPhone;
    private String phoneNumber;

    /**
     * Area TextViews show the picked area name with its dots removed, while their tag keeps the
     * name as returned. buildChildrenInfo reads the tag, not the text, as the area part of the
     * address.
     */
    private TextView tvHujiArea;

    /**
     * Detail-address boxes overwrite their backing fields only when non-blank. If a box is
     * emptied, the backing field keeps its earlier value, which starts as a single space.
     */
    private EditText etHujiDetailAddress;

    /**
     * 户籍地区
     */
    private String residenceAreaCode = " ";

    /**
     * 户籍详细地址
     */
    private String residenceDetailAddress = " ";

    private TextView tvJiatingArea;

    private EditText etJiatingDetailAddress;

    /**
     * 家庭地址地区
     */
    private String addressAreaCode = " ";

    /**
     * 家庭详细地址
     */
    private String addressDetailAddress = " ";


    private TextView tvPostalAddress;

    private EditText etPostalDetailAddress;

    /**
     * 通讯地址地区
     */
    private String postAreaCode = " ";

    /**
     * 通讯详细地址
     */
    private String postDetailAddress = " ";
    /**
     * 第一电邮地址
     */
    private EditText etEmail1;
    private String email1;

    /**
     * 第二电邮地址
     */
    private EditText etEmail2;
    private String email2;

    /**
     * 备注
     */
    private EditText etComment;
    private String remark;

    /**
     * 卡介苗接种日期
     */
    private EditText etKjmBacteriaDate;
    private String b001Date;

    /**
     * 卡介苗接种日期选择按钮
     */
    private ImageButton btnKjmDate;

    /**
     * 乙肝1接种日期
     */
    private EditText etYgyBacteriaDate;
    private String b063Date;


    /**
     * 乙肝1接种日期选择按钮
     */
    private ImageButton btnYgyDate;

    /**
     * 提交
     */
    private Button btnSubmit;

    /**
     * Submits, loads and deletes the child record. It is created in initLogic and bound to this
     * activity's handler.
     */
    private ChildrenLogic childrenLogic;
    /**
     * One date picker is shared by the birth date and both vaccination dates. currentDateButtonId
     * tells onDateSelected which field the chosen date belongs to.
     */
    private DatePickerHelper birthDatePickerDialog;

    /**
     * 是否可直接填写
     */
    private boolean canViewEnabled = true;

    /**
     * 是否编辑状态
     */
    private boolean isEditing = false;
    /**
     * 建档说明
     */
    private TextView tvInstruction;

    /**
     * 非编辑状态显示的底部操作栏
     */
    private LinearLayout llEditView;
    /**
     * 底部按钮删除建档
     */
    private LinearLayout llDelFiling;
    /**
     * 底部按钮编辑建档
     */
    private LinearLayout llEditFiling;

    /**
     * 编辑状态顶部按钮(取消，确定)
     */
    private LinearLayout llEditTitleView;
    private TextView tvCancel;
    private TextView tvConfirm;
    /**
     * Record delivered by the detail request, and null for a new filing. fillForm, the edit and
     * cancel actions and the inoculation-point rule in setFieldsEnabled all read it.
     */
    private ChildrenInfo childrenInfo;
    /**
     * Code of the child being viewed, taken from the "child_code" intent extra. It is sent with
     * the type check, the detail request and the delete call, and inside the submitted
     * ChildrenInfo when it is not blank.
     */
    private String childCode;
    /**
     * Phone numbers as they were when the record was loaded. submitForm skips format checks for
     * numbers the user left unchanged, and treats a blank original mobile number as a first
     * filing.
     */
    private String originalMobileNumber;
    private String originalPhoneNumber;
    private CityLogic cityLogic;
    /**
     * Type value returned by the child type check. "0" and "2" unlock the extended rows and the
     * stricter validation; "2" also shows the parity and gestational rows and hides the two birth
     * rows.
     */
    private String childType;
    /**
     * These two are static, so their values are shared by every instance of this activity rather
     * than kept per screen. Each is set in onClick immediately before the dialog that reads it is
     * shown.
     */
    private static int currentPickerType = PICKER_GENDER;
    private static int currentDateButtonId = 0;

    /**
     * Rows toggled by child type in applyChildTypeVisibility. The three detail-address rows are
     * also toggled by fillAddressFields and by the edit and cancel actions.
     */
    private LinearLayout llIdCardView;
    private LinearLayout llBirthReasonView;
    private LinearLayout llBirthStatusView;
    //出生证号码
    private LinearLayout llBirthCardView;
    //父母身份证号
    private LinearLayout llFatherIdView;
    private LinearLayout llMotherIdView;

    private LinearLayout llMobileView;
    private LinearLayout llPhoneView;

    private LinearLayout llHujiDetailView;
    private LinearLayout llJiatingDetailView;
    private LinearLayout llPostalDetailView;

    private LinearLayout llEmailView;
    //父亲母亲
    private LinearLayout llFatherView;
    private LinearLayout llMotherView;

    /**
     * Parity row, shown only for type "2". Its visibility decides whether buildChildrenInfo,
     * fillForm and submitForm handle parity and gestational weeks and days.
     */
    private LinearLayout llTcView;
    private EditText etTc;

    /**
     * Gestational age row with separate boxes for weeks and days. submitForm accepts 20 to 50
     * weeks and 0 to 6 days.
     */
    private LinearLayout llYzView;
    private EditText etYzZ;
    private EditText etYzT;


    /**
     * Creates both logic objects and binds each one to the handler from getHandler() and to this
     * activity's lifecycle. The replies this screen acts on are handled by msg.what in
     * handleBizMessage.
     */
    @Override
    protected void initLogic() {
        childrenLogic = new ChildrenLogic();
        childrenLogic.bindHandler(getHandler(), getLifecycle());
        cityLogic = new CityLogic();
        cityLogic.bindHandler(getHandler(), getLifecycle());
    }

    /**
     * Views must be bound before initFromIntent, which toggles visibility and enabled state on
     * them. Click listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_filing_layout);
        bindViews();
        initFromIntent();
        bindClickListeners();
    }

    /**
     * Looks up every form view once; all other methods work through these fields.
     */
    private void bindViews() {
        stationLocationView = findViewById(R.id.tv_bacteria_location);
        etChildName = findViewById(R.id.ed_child_name);
        etChildBirthday = findViewById(R.id.ed_child_birthday);
        btnBirthDate = findViewById(R.id.btn_date);
        tvChildGender = findViewById(R.id.tv_child_gender);
        etChildWeight = findViewById(R.id.ed_child_weight);
        tvBloodType = findViewById(R.id.tv_child_blood_type);
        etChildCardNo = findViewById(R.id.ed_child_card_no);
        etBornHospital = findViewById(R.id.ed_child_born_hospital);
        etBornDoctor = findViewById(R.id.ed_child_born_doctor);
        etBornCardNo = findViewById(R.id.ed_child_born_card_no);
        tvBornSituation = findViewById(R.id.tv_child_born_situation);
        etFatherName = findViewById(R.id.ed_child_father_name);
        etFatherWorkUnit = findViewById(R.id.ed_child_father_work_unit);
        etFatherIdCard = findViewById(R.id.ed_child_father_id_card_no);
        etMotherName = findViewById(R.id.ed_child_mother_name);
        etMotherWorkUnit = findViewById(R.id.ed_child_mother_work_unit);
        etMotherIdCard = findViewById(R.id.ed_child_mother_id_card_no);
        etMobilePhone = findViewById(R.id.ed_mobile_phone_no);
        etOtherPhone = findViewById(R.id.ed_other_phone_no);
        tvHujiArea = findViewById(R.id.tv_select_huji_area);
        etHujiDetailAddress = findViewById(R.id.ed_child_huji_detail_address);
        tvJiatingArea = findViewById(R.id.tv_select_jiating_area);
        etJiatingDetailAddress = findViewById(R.id.ed_child_jiating_detail_address);
        tvPostalAddress = findViewById(R.id.tv_child_postal_address);
        etPostalDetailAddress = findViewById(R.id.ed_child_postal_detail_address);
        etEmail1 = findViewById(R.id.ed_child_Email_address_1);
        etEmail2 = findViewById(R.id.ed_child_Email_address_2);
        etComment = findViewById(R.id.ed_child_comment);
        etKjmBacteriaDate = findViewById(R.id.ed_kjm_bacteria_date);
        btnKjmDate = findViewById(R.id.btn_kjm_date);
        etYgyBacteriaDate = findViewById(R.id.ed_ygy_bacteria_date);
        btnYgyDate = findViewById(R.id.btn_ygy_date);
        btnSubmit = findViewById(R.id.btn_submit);

        llEditView = findViewById(R.id.ll_edit_view);
        llDelFiling = findViewById(R.id.ll_del_filing);
        llEditFiling = findViewById(R.id.ll_edit_filing);
        llEditTitleView = findViewById(R.id.ll_edit_title_view);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvInstruction = findViewById(R.id.tv_instruction);

        llIdCardView = findViewById(R.id.ll_sfz_view);
        llBirthReasonView = findViewById(R.id.ll_csyy_view);
        llBirthStatusView = findViewById(R.id.ll_jzqk_view);
        llBirthCardView = findViewById(R.id.ll_cszh_view);
        llFatherIdView = findViewById(R.id.ll_fq_zfz_view);
        llMotherIdView = findViewById(R.id.ll_mq_sfz_view);
        llMobileView = findViewById(R.id.ll_yddh_view);
        llPhoneView = findViewById(R.id.ll_gddh_view);
        llHujiDetailView = findViewById(R.id.ll_huji_detail_view);
        llJiatingDetailView = findViewById(R.id.ll_jiating_detail_view);
        llPostalDetailView = findViewById(R.id.ll_postal_detail_view);
        llEmailView = findViewById(R.id.ll_dzyj_view);
        llFatherView = findViewById(R.id.ll_father_view);
        llMotherView = findViewById(R.id.ll_mother_view);
        llTcView = findViewById(R.id.ll_tc_view);
        etTc = findViewById(R.id.ed_tc);
        llYzView = findViewById(R.id.ll_yz_view);
        etYzZ = findViewById(R.id.ed_yz_z);
        etYzT = findViewById(R.id.ed_yz_t);

    }

    /**
     * Shows the extended rows (ID cards, phones, detail addresses, email, parent blocks) only for
     * type "0" or "2". For any other type, or a null type, nothing changes and the rows keep their
     * layout defaults.
     */
    private void applyChildTypeVisibility(){
        if ("0".equals(childType) || TextUtils.equals("2",childType)) {
            llIdCardView.setVisibility(View.VISIBLE);
            llBirthCardView.setVisibility(View.VISIBLE);
            llFatherIdView.setVisibility(View.VISIBLE);
            llMotherIdView.setVisibility(View.VISIBLE);
            llMobileView.setVisibility(View.VISIBLE);
            llPhoneView.setVisibility(View.VISIBLE);
            llHujiDetailView.setVisibility(View.VISIBLE);
            llJiatingDetailView.setVisibility(View.VISIBLE);
            llPostalDetailView.setVisibility(View.VISIBLE);
            llEmailView.setVisibility(View.VISIBLE);
            llFatherView.setVisibility(View.VISIBLE);
            llMotherView.setVisibility(View.VISIBLE);

            // Type "2" swaps the birth reason and birth status rows for the parity and gestational
            // rows. Showing those rows also switches on the extra checks in submitForm.
            if (TextUtils.equals("2",childType)) {
                llBirthReasonView.setVisibility(View.GONE);
                llBirthStatusView.setVisibility(View.GONE);
                llTcView.setVisibility(View.VISIBLE);
                llYzView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The "can_view_enabled" extra, which is true when absent, picks between a blank editable form
     * and a read-only view of the child named by "child_code". When childType is already known,
     * the rows are applied directly. Otherwise the type check is requested, and onChildTypeLoaded
     * continues from there, fetching the details in view mode.
     */
    private void initFromIntent() {
        canViewEnabled = getIntent().getBooleanExtra("can_view_enabled", true);
        if (!canViewEnabled) {
            //可以修改
            setTitleBar(true, "儿童建档", false);
            tvInstruction.setVisibility(View.GONE);
            llEditView.setVisibility(View.VISIBLE);
            childCode = getIntent().getStringExtra("child_code");
            if (!TextUtils.isEmpty(childType)){
                applyChildTypeVisibility();
                requestChildrenDetail();
            }else {
                requestChildTypeCheck();
            }

        } else {
            //可以填写
            if (!TextUtils.isEmpty(childType)){
                applyChildTypeVisibility();
                llEditView.setVisibility(View.GONE);
            }else {
                requestChildTypeCheck();
            }
            setTitleBar(true, "儿童建档", true);
            // In the editable form, the title's right button shows the filing instruction icon.
            // onClick routes its id to the same instruction page as tvInstruction.
            titleRightButton.setBackground(getResources().getDrawable(R.drawable.icon_filing_instruction));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleRightButton.getLayoutParams();
            // The left, top and bottom margins are converted from 10 dp to pixels, while the right
            // margin is a raw 2 pixels.
            params.setMargins(DensityUtils.dp2px(this, 10.0F), DensityUtils.dp2px(this, 10.0F), 2, DensityUtils.dp2px(this, 10.0F));
            titleRightButton.setLayoutParams(params);
        }
        // Each option list starts on its first entry, so a new form submits gender code "1001",
        // blood type code "1005" and birth situation code "1001" unless the user picks otherwise.
        // fillForm replaces these for a loaded record.
        tvChildGender.setText(GENDER_NAMES[0]);
        sexCode = GENDER_CODES[0];
        tvBloodType.setText(BLOOD_TYPE_NAMES[0]);
        bloodTypeCode = BLOOD_TYPE_CODES[0];
        tvBornSituation.setText(BORN_SITUATION_NAMES[0]);
        birthStatusCode = BORN_SITUATION_CODES[0];

        // setFieldsEnabled always begins by disabling the inoculation point view, so it is set
        // again here to follow canViewEnabled. Read-only mode also drops the arrows and hints.
        setFieldsEnabled(canViewEnabled);
        stationLocationView.setEnabled(canViewEnabled);
        if (!canViewEnabled) {
            setEditHintStyle(false);
        }

    }
    /**
     * Asks CityLogic for the child's type; the answer is handled in onChildTypeLoaded.
     */
    private void requestChildTypeCheck(){
        cityLogic.requestChildCode(childCode);
    }
    /**
     * Requests the full record for childCode. The reply is handled in the handleBizMessage case
     * that stores childrenInfo and calls fillForm.
     */
    public void requestChildrenDetail(){
        childrenLogic.buildChildCodeOnlyValue(childCode);
    }

    /**
     * Every clickable view routes to this activity's onClick. Each date box shares a case with its
     * button, so tapping either one opens the picker.
     */
    private void bindClickListeners() {
        stationLocationView.setOnClickListener(this);
        btnBirthDate.setOnClickListener(this);
        tvChildGender.setOnClickListener(this);
        tvBloodType.setOnClickListener(this);
        tvBornSituation.setOnClickListener(this);
        tvHujiArea.setOnClickListener(this);
        tvJiatingArea.setOnClickListener(this);
        tvPostalAddress.setOnClickListener(this);
        btnKjmDate.setOnClickListener(this);
        btnYgyDate.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        llDelFiling.setOnClickListener(this);
        llEditFiling.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        etChildBirthday.setOnClickListener(this);
        etKjmBacteriaDate.setOnClickListener(this);
        etYgyBacteriaDate.setOnClickListener(this);

        // The instruction text shares the title right button's case in onClick.
        tvInstruction.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * super.onClick runs first, then the switch handles this screen's view ids.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ed_child_birthday:
            case R.id.btn_date:
                // The date box and its button both record the button id, because onDateSelected
                // switches only on button ids.
                currentDateButtonId = R.id.btn_date;
                showBirthDatePicker();
                break;
            case R.id.ed_ygy_bacteria_date:
            case R.id.btn_ygy_date:
                currentDateButtonId = R.id.btn_ygy_date;
                showBirthDatePicker();
                break;
            case R.id.ed_kjm_bacteria_date:
            case R.id.btn_kjm_date:
                currentDateButtonId = R.id.btn_kjm_date;
                showBirthDatePicker();
                break;
            case R.id.tv_child_gender:
                currentPickerType = PICKER_GENDER;
                showOptionDialog("请选择性别", GENDER_NAMES);
                break;
            case R.id.tv_child_blood_type:
                currentPickerType = PICKER_BLOOD_TYPE;
                showOptionDialog("请选择血型", BLOOD_TYPE_NAMES);
                break;
            case R.id.tv_child_born_situation:
                currentPickerType = PICKER_BORN_SITUATION;
                showOptionDialog("请选择出生情况", BORN_SITUATION_NAMES);
                break;
            case R.id.title_right_btn:
            case R.id.tv_instruction:
                // 儿童建档说明
                Intent intent = new Intent(this, ChildFilingInstructionActivity.class);
                if (TextUtils.equals("liaoning", "china")) {
                    intent.putExtra("intent_url", ApiUrls.childFilingInstructionUrl + "?type=2");
                } else {
                    intent.putExtra("intent_url", ApiUrls.childFilingInstructionUrl);
                }
                // The chosen URL is passed to ChildFilingInstructionActivity under the
                // "intent_url" extra.
                startActivity(intent);
                break;
            case R.id.btn_submit:
                submitForm();
                break;
            case R.id.ll_del_filing:
                //删除建档
                showDeleteConfirmDialog("您确认将此儿童删除?");
                break;
            case R.id.ll_edit_filing:
                //编辑建档
                isEditing = true;
                setFieldsEnabled(true);
                setEditHintStyle(true);
                fillAddressFields(childrenInfo);
                llEditTitleView.setVisibility(View.VISIBLE);

                // fillAddressFields may hide the detail rows when no detail was stored. For types
                // "0" and "2" they are shown again afterwards so the user can type one.
                if ("0".equals(childType) || TextUtils.equals("2",childType)) {
                    llHujiDetailView.setVisibility(View.VISIBLE);
                    llJiatingDetailView.setVisibility(View.VISIBLE);
                    llPostalDetailView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_cancel:
                // Cancel leaves edit mode first, so fillForm redraws the addresses in their joined
                // read-only form. Reloading from childrenInfo discards unsaved edits.
                isEditing = false;
                setEditHintStyle(false);
                //取消
                setFieldsEnabled(false);
                stationLocationView.setEnabled(false);

                fillForm(childrenInfo);
                llEditTitleView.setVisibility(View.GONE);
                llHujiDetailView.setVisibility(View.GONE);
                llJiatingDetailView.setVisibility(View.GONE);
                llPostalDetailView.setVisibility(View.GONE);
                break;
            case R.id.tv_confirm:
                submitForm();
                break;
            // Tapping the loading view retries the type check, which in view mode goes on to
            // reload the details.
            case R.id.loading_view:
                requestChildTypeCheck();
                break;
            case R.id.tv_select_huji_area:
                // Each area picker starts AdultSelectProvinceActivity with its own request code,
                // both as the result code and as an extra. onActivityResult then routes the result
                // to the matching address row.
                Intent mIntent4 = new Intent(this, AdultSelectProvinceActivity.class);
                mIntent4.putExtra("action_request_code", REQUEST_HUJI_AREA);
                startActivityForResult(mIntent4, REQUEST_HUJI_AREA);
                break;
            case R.id.tv_select_jiating_area:
                Intent mIntent5 = new Intent(this, AdultSelectProvinceActivity.class);
                mIntent5.putExtra("action_request_code", REQUEST_JIATING_AREA);
                startActivityForResult(mIntent5, REQUEST_JIATING_AREA);
                break;
            case R.id.tv_child_postal_address:
                Intent mIntent6 = new Intent(this, AdultSelectProvinceActivity.class);
                mIntent6.putExtra("action_request_code", REQUEST_POSTAL_AREA);
                startActivityForResult(mIntent6, REQUEST_POSTAL_AREA);
                break;
            // The inoculation point is picked in SelectDistrictActivity. Its result sets the
            // station name and code on stationLocationView.
            case R.id.tv_bacteria_location:
                //选择接种门诊
                Intent mIntent = new Intent(this, SelectDistrictActivity.class);
                mIntent.putExtra("action_request_code", REQUEST_INOCULATION_POINT);
                startActivityForResult(mIntent, REQUEST_INOCULATION_POINT);
                break;
            default:
                break;
        }
    }

    /**
     * The picker is built on first use and reused for every date field, with this activity as its
     * listener.
     */
    private void showBirthDatePicker() {
        if (birthDatePickerDialog == null) {
            //设置日期选择器
            birthDatePickerDialog = new DatePickerHelper(this);
            birthDatePickerDialog.setOnDateSelectedListener(this);
        }
        birthDatePickerDialog.show();
    }

    /**
     * Builds the confirmation dialog from a shared layout and relabels its two buttons. Only the
     * confirm button sends the delete request, and its outcome is handled in handleBizMessage.
     */
    private void showDeleteConfirmDialog(String title) {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setDialogLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView tvTitleView = dialog.findViewById(R.id.tv_error_title);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        TextView tvReLogin = dialog.findViewById(R.id.tv_relogin);
        tvTitleView.setText(title);
        tvCancel.setText("取消");
        tvReLogin.setText("确定");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog closes before the loading indicator appears, and deleteChild uses childCode
        // from the intent.
        tvReLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoading("正在删除",true);
                childrenLogic.deleteChild(childCode);

            }
        });
        dialog.show();
    }

    /**
     * Checks login, builds the record, then validates in a fixed order, stopping at the first
     * failure with a toast. Only a record that passes every check is sent with putChildInfo; the
     * reply arrives as the submit success or failure message.
     */
    private void submitForm() {
        if (!AppDroid.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
            return;
        }

        // A null bean means buildChildrenInfo has already shown a toast about a dot in a detail
        // address.
        ChildrenInfo info = buildChildrenInfo();
        if (info == null) {
            return;
        }
        // The station code comes from stationLocationView's tag. Only a tag set by a pick or by
        // fillForm satisfies this check.
        if (StringUtils.isBlank(info.getStation_code())) {
            showToast("请选择接种门诊！");
            return;
        }

        if (TextUtils.isEmpty(info.getChild_name())) {
            showToast("请填写儿童姓名，若尚未取名，请填写父（母）亲名字+之子（女）");
            return;
        }
        if (StringUtils.isBlank(info.getChild_birth_date())) {
            showToast("请选择出生日期！");
            return;
        }
        // The length test runs before the range test. "100000" (six characters) is rejected here,
        // while "299" passes here and fails below; "32766" is the largest value accepted.
        if (info.getChild_birth_weight().length() > 5) {
            showToast("出生体重范围为300~32766");
            return;
        }
        // An empty weight is allowed. A non-empty one must lie between 300 and 32766 inclusive.
        if (!StringUtils.isBlank(info.getChild_birth_weight())) {
            if (Integer.valueOf(info.getChild_birth_weight()) < 300 || Integer.valueOf(info.getChild_birth_weight()) > 32766) {
                showToast("出生体重范围为300~32766");
                return;
            }
        }

        // Types "0" and "2" require a mobile number and validate phone numbers and ID cards. Other
        // types skip this whole block.
        if ("0".equals(childType) || TextUtils.equals("2",childType)) {
            // Parity and gestational age are required only when the type is "2" and their row is
            // visible. Parity must be 1 to 20, weeks 20 to 50 and days 0 to 6, each checked only
            // after the previous one passes.
            if (TextUtils.equals("2",childType) && llTcView.getVisibility() == View.VISIBLE){
                if (TextUtils.isEmpty(info.getParity())){
                    showToast("请填写胎次");
                    return;
                }else {
                    int parity = Integer.parseInt(info.getParity());
                    if (parity < 1 || parity > 20) {
                        showToast("胎次范围为1~20");
                        return;
                    }

                    if (TextUtils.isEmpty(info.getGestationalWeeks())) {
                        showToast("请填写孕周的周数");
                        return;
                    }

                    int weeks = Integer.parseInt(info.getGestationalWeeks());

                    if (weeks < 20 || weeks > 50) {
                        showToast("孕周的周数范围为20~50");
                        return;
                    }

                    if (TextUtils.isEmpty(info.getGestationalDays())) {
                        showToast("请填写孕周的天数");
                        return;
                    }

                    int days = Integer.parseInt(info.getGestationalDays());
                    if (days < 0 || days > 6) {
                        showToast("孕周的天数范围为0~6");
                        return;
                    }
                }
            }

            if (StringUtils.isBlank(info.getChild_mobile_number())) {
                showToast("请输入移动电话");
                return;
            }

            // A blank original number means a first filing, so the mobile number always goes
            // through the type-4 check of StringUtils.matchesType. When editing, an unchanged
            // number is accepted as is, and only a changed one is checked.
            if (StringUtils.isBlank(originalMobileNumber)) {
                //走这里说明是初建档
                if (!StringUtils.matchesType(4, info.getChild_mobile_number())) {
                    showToast("请输入正确的移动电话");
                    return;
                }
            } else {
                if (!originalMobileNumber.equals(info.getChild_mobile_number())) {
                    if (!StringUtils.matchesType(4, info.getChild_mobile_number())) {
                        showToast("请输入正确的移动电话");
                        return;
                    }
                }
            }

            // The fixed-line number is optional. A new or changed value containing "*" is refused,
            // while the loaded value is accepted unchanged even if it contains one.
            if (StringUtils.isBlank(originalPhoneNumber)) {
                if (!StringUtils.isBlank(info.getChild_phone_number()) && info.getChild_phone_number().contains("*")) {
                    showToast("请输入正确的固定电话");
                    return;
                }
            } else {
                if (!originalPhoneNumber.equals(info.getChild_phone_number()) && info.getChild_phone_number().contains("*")) {
                    showToast("请输入正确的固定电话");
                    return;
                }
            }

            // ID numbers are optional, but each one given must pass the type-6 check of
            // StringUtils.matchesType.
            if (!StringUtils.isBlank(info.getChild_id_card())) {
                if (!StringUtils.matchesType(6, info.getChild_id_card())) {
                    showToast("请输入正确的身份证号");
                    return;
                }
            }

            if (!StringUtils.isBlank(info.getChild_parent_id_card())) {
                if (!StringUtils.matchesType(6, info.getChild_parent_id_card())) {
                    showToast("请输入正确的父亲身份证号");
                    return;
                }
            }

            if (!StringUtils.isBlank(info.getChild_monther_id_card())) {
                if (!StringUtils.matchesType(6, info.getChild_monther_id_card())) {
                    showToast("请输入正确的母亲身份证号");
                    return;
                }
            }
        }

        // The residence and home area checks read the displayed TextView text, set by the picker
        // or by fillAddressFields, rather than the tag used to build the address.
        if (StringUtils.isBlank(tvHujiArea.getText().toString().trim())) {
            showToast("请选择户籍地址地区！");
            return;
        }

        // Types "0" and "2" also require the detail addresses. The check reads the backing fields
        // filled by buildChildrenInfo, not the boxes themselves.
        if ("0".equals(childType) || TextUtils.equals("2",childType)) {
            if (StringUtils.isBlank(residenceDetailAddress)) {
                showToast("请填写详细户籍地址");
                return;
            }
        }

        if (StringUtils.isBlank(tvJiatingArea.getText().toString().trim())) {
            showToast("请选择家庭地址地区！");
            return;
        }

        if ("0".equals(childType) || TextUtils.equals("2",childType)) {
            if (StringUtils.isBlank(addressDetailAddress)) {
                showToast("请填写详细家庭地址");
                return;
            }
        }

        // Email addresses are optional for these types, but each one given must pass the type-3
        // check of StringUtils.matchesType.
        if ("0".equals(childType) || TextUtils.equals("2",childType)) {
            if (!StringUtils.isBlank(info.getChild_email_1())) {
                if (!StringUtils.matchesType(3, info.getChild_email_1())) {
                    showToast("请输入正确的电子邮件1！");
                    return;
                }
            }
            if (!StringUtils.isBlank(info.getChild_email_2())) {
                if (!StringUtils.matchesType(3, info.getChild_email_2())) {
                    showToast("请输入正确的电子邮件2！");
                    return;
                }
            }
        }

        // The loading indicator stays up until handleBizMessage receives the submit reply; on
        // success the screen finishes.
        showLoading("正在提交数据，请稍等！", true);
        childrenLogic.putChildInfo(info);
    }

    /**
     * Copies every view into the backing fields and a new ChildrenInfo, joining each address as
     * area + "." + detail. If any detail address contains the separator, it shows a toast and
     * returns null, because the joined string could not be split back into exactly two parts.
     */
    private ChildrenInfo buildChildrenInfo() {
        ChildrenInfo bean = new ChildrenInfo();
        // childCode is set only when it is not blank, so a new filing is sent without one.
        if (!StringUtils.isBlank(childCode)) {
            bean.setChild_code(childCode);
        }

        childName = etChildName.getText().toString().trim();
        birthDate = etChildBirthday.getText().toString().trim();

        //接种门诊值
        stationName = stationLocationView.getText().toString().trim();
        // The tag holds the station code. Without a tag, stationCode keeps its previous value,
        // which is null on a new form.
        if (stationLocationView.getTag() != null) {
            stationCode = stationLocationView.getTag().toString();
        }

        sexName = tvChildGender.getText().toString().trim();
        birthWeight = etChildWeight.getText().toString().trim();
        bloodTypeName = tvBloodType.getText().toString().trim();
        childIdCard = etChildCardNo.getText().toString().trim();
        birthHospital = etBornHospital.getText().toString().trim();
        birthDoctor = etBornDoctor.getText().toString().trim();
        birthCardCode = etBornCardNo.getText().toString().trim();
        birthStatusName = tvBornSituation.getText().toString().trim();

        //父母
        parentName = etFatherName.getText().toString().trim();
        parentCompany = etFatherWorkUnit.getText().toString().trim();
        parentIdCard = etFatherIdCard.getText().toString().trim();
        motherName = etMotherName.getText().toString().trim();
        motherCompany = etMotherWorkUnit.getText().toString().trim();
        motherIdCard = etMotherIdCard.getText().toString().trim();
        mobileNumber = etMobilePhone.getText().toString().trim();
        phoneNumber = etOtherPhone.getText().toString().trim();

        //地址
        if (tvHujiArea.getTag() != null) {
            // Area values come from the tags, which keep the area name as returned by the picker,
            // dots included; only the displayed text has its dots removed.
            residenceAreaCode = tvHujiArea.getTag().toString().trim();
        }
        // A blank detail box leaves the backing field unchanged, so emptying a box after an
        // earlier build keeps the older value.
        if (!StringUtils.isBlank(etHujiDetailAddress.getText().toString().trim())){
            residenceDetailAddress = etHujiDetailAddress.getText().toString().trim();
        }

        if (tvJiatingArea.getTag() != null) {
            addressAreaCode = tvJiatingArea.getTag().toString().trim();
        }
        if (!StringUtils.isBlank(etJiatingDetailAddress.getText().toString().trim())) {
            addressDetailAddress = etJiatingDetailAddress.getText().toString().trim();
        }

        if (tvPostalAddress.getTag() != null) {
            postAreaCode = tvPostalAddress.getTag().toString().trim();
        }

        if (!StringUtils.isBlank(etPostalDetailAddress.getText().toString().trim())) {
            postDetailAddress = etPostalDetailAddress.getText().toString().trim();
        }

        email1 = etEmail1.getText().toString().trim();
        email2 = etEmail2.getText().toString().trim();
        remark = etComment.getText().toString().trim();

        //卡介苗接种日期
        b001Date = etKjmBacteriaDate.getText().toString().trim();

        //乙肝1接种日期
        b063Date = etYgyBacteriaDate.getText().toString().trim();
        // Parity and gestational values are set only when their row is visible. Otherwise the bean
        // keeps whatever ChildrenInfo holds by default.
        if (llTcView.getVisibility() == View.VISIBLE) {

            bean.setParity(etTc.getText().toString().trim());
            bean.setGestationalWeeks(etYzZ.getText().toString().trim());
            bean.setGestationalDays(etYzT.getText().toString().trim());
        }
        bean.setChild_name(childName);
        bean.setStation_code(stationCode);
        bean.setStation_name(stationName);
        bean.setChild_birth_date(birthDate);
        bean.setChild_sex(sexCode);
        bean.setChild_sex_name(sexName);
        bean.setChild_birth_weight(birthWeight);
        bean.setChild_blood_type(bloodTypeCode);
        bean.setChild_blood_type_name(bloodTypeName);
        bean.setChild_id_card(childIdCard);
        bean.setChild_birth_hospital(birthHospital);
        bean.setChild_birth_doctor(birthDoctor);
        bean.setChild_birth_code(birthCardCode);
        bean.setChild_birth_status_name(birthStatusName);
        bean.setChild_birth_status(birthStatusCode);

        bean.setChild_parent_name(parentName);
        bean.setChild_parent_company(parentCompany);
        bean.setChild_parent_id_card(parentIdCard);
        bean.setChild_monther_name(motherName);
        bean.setChild_monther_company(motherCompany);
        bean.setChild_monther_id_card(motherIdCard);
        bean.setChild_mobile_number(mobileNumber);
        bean.setChild_phone_number(phoneNumber);
        // The separator check runs after all other fields are copied, so the backing fields are
        // already updated even when null is returned.
        if (!StringUtils.isBlank(residenceDetailAddress)) {
            if (residenceDetailAddress.contains(ADDRESS_SEPARATOR)) {
                showToast("户籍详细地址不能包含.符号");
                return null;
            }
        }
        if (!StringUtils.isBlank(addressDetailAddress)) {
            if (addressDetailAddress.contains(ADDRESS_SEPARATOR)) {
                showToast("家庭详细地址不能包含.符号");
                return null;
            }
        }
        if (!StringUtils.isBlank(postDetailAddress)) {
            if (postDetailAddress.contains(ADDRESS_SEPARATOR)) {
                showToast("通讯详细地址不能包含.符号");
                return null;
            }
        }

        // Area tag "AreaX" with detail "No 5" gives "AreaX.No 5". With no area tag and no detail,
        // both sides keep their initial single space and the result is " . ".
        String residence = residenceAreaCode + ADDRESS_SEPARATOR + residenceDetailAddress; //户籍
        String childAddresss = null;
        // For type "0", the home address stays null unless both parts are non-blank. Every other
        // type always sends the joined string, even if a part is still the initial space.
        if ("0".equals(childType)) {
            if (!StringUtils.isBlank(addressAreaCode) && !StringUtils.isBlank(addressDetailAddress)){
                childAddresss = addressAreaCode + ADDRESS_SEPARATOR + addressDetailAddress; //家庭
            }
        } else {
            childAddresss = addressAreaCode + ADDRESS_SEPARATOR + addressDetailAddress; //家庭
        }
        // The postal address is always joined, whatever the type.
        String childPostaladdress = postAreaCode + ADDRESS_SEPARATOR + postDetailAddress; //通讯

        bean.setChild_residence_address(residence);
        bean.setChild_address(childAddresss);
        bean.setChild_post_address(childPostaladdress);

        bean.setChild_email_1(email1);
        bean.setChild_email_2(email2);

        bean.setChild_remark(remark);

        bean.setB001_date(b001Date);
        bean.setB063_date(b063Date);

        return bean;
    }

    /**
     * Routes each result by its request code; every case does nothing when data is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_INOCULATION_POINT:
                if (data != null) {
                    // The station name goes into the text and its code into the tag, where
                    // buildChildrenInfo and submitForm look for it.
                    selectedInoculationPoint = (InoculationPointInfo) data.getSerializableExtra("InoculationPointInfo");

                    if (selectedInoculationPoint != null) {
                        stationLocationView.setText(selectedInoculationPoint.getName());
                        stationLocationView.setTag(selectedInoculationPoint.getCode());
                    }
                }
                break;
            case REQUEST_HUJI_AREA:
                if (data != null) {
                    // The three area cases differ only in their target view. The text shows the
                    // name with every dot removed, so "A.B" shows as "AB", while the tag keeps
                    // "A.B" for building the address.
                    InoculationPointAreaInfo areaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    String areaName = areaInfo.getName();
                    tvHujiArea.setText(areaName.replace(".", ""));
                    tvHujiArea.setTag(areaInfo.getName());
                }
                break;
            case REQUEST_JIATING_AREA:
                if (data != null) {
                    InoculationPointAreaInfo areaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    String areaName = areaInfo.getName();
                    tvJiatingArea.setText(areaName.replace(".", ""));
                    tvJiatingArea.setTag(areaInfo.getName());
                }
                break;
            case REQUEST_POSTAL_AREA:
                if (data != null) {
                    InoculationPointAreaInfo areaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    String areaName = areaInfo.getName();
                    tvPostalAddress.setText(areaName.replace(".", ""));
                    tvPostalAddress.setTag(areaInfo.getName());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shows a list dialog of the given names. The chosen index selects the same index in the code
     * array of whichever picker currentPickerType names.
     */
    @SuppressLint("NewApi")
    private void showOptionDialog(String title, final String[] dataArray) {
        // The second argument is passed to AlertDialog.Builder as its theme parameter; the lint
        // suppression above covers this two-argument constructor.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle(title);
        builder.setItems(dataArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With currentPickerType set to PICKER_BLOOD_TYPE and which = 2, the view shows
                // the third blood-type name and bloodTypeCode becomes "1002".
                switch (currentPickerType) {
                    case PICKER_GENDER:
                        tvChildGender.setText(GENDER_NAMES[which]);
                        sexCode = GENDER_CODES[which];
                        break;
                    case PICKER_BLOOD_TYPE:
                        tvBloodType.setText(BLOOD_TYPE_NAMES[which]);
                        bloodTypeCode = BLOOD_TYPE_CODES[which];
                        break;
                    case PICKER_BORN_SITUATION:
                        tvBornSituation.setText(BORN_SITUATION_NAMES[which]);
                        birthStatusCode = BORN_SITUATION_CODES[which];
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Formats each picked date as yyyy-MM-dd and validates it against the other dates before
     * writing it to the field that currentDateButtonId names. A rejected date is never written.
     */
    @Override
    public void onDateSelected(com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView pickerView, int year, int month, int day) {
        // The picker's month is zero-based, so 1 is added and single digits are zero-padded: month
        // 8 becomes "09", month 10 becomes "11" and day 5 becomes "05".
        String birthDate = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day);
        //系统时间选择后的时间戳
        long selectTime = 0;
        //当前系统时间
        long systemTime = 0;
        //时间戳转化
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // selectTime is midnight of the picked day in the device time zone, while systemTime
            // is the current instant, so today's date passes the not-after-today checks. If
            // parsing fails, both values stay 0 and those checks pass.
            selectTime = dateFormat.parse(birthDate).getTime();
            systemTime = new Date(System.currentTimeMillis()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Picks the rule set for the field that opened the picker; an unknown id writes nothing.
        switch (currentDateButtonId) {
            case R.id.btn_date:
                // A birth date after today, or after an already filled vaccination date, also
                // clears the birthday box. The vaccination cases instead leave their box unchanged
                // when they reject a date.
                if (selectTime > systemTime) {
                    showToast("出生日期不能大于当前系统日期");
                    etChildBirthday.setText("");
                    return;
                }
                // A vaccination date that fails to parse is skipped, so the birth date is accepted
                // without that comparison.
                if (!StringUtils.isBlank(etKjmBacteriaDate.getText().toString().trim())) {
                    try {
                        long b001SelectedLong = dateFormat.parse(etKjmBacteriaDate.getText().toString().trim()).getTime();
                        if (selectTime > b001SelectedLong){
                            showToast("出生日期不能大于卡介苗接种日期");
                            etChildBirthday.setText("");
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (!StringUtils.isBlank(etYgyBacteriaDate.getText().toString().trim())) {
                    try {
                        long b063SelectedLong = dateFormat.parse(etYgyBacteriaDate.getText().toString().trim()).getTime();
                        if (selectTime > b063SelectedLong) {
                            showToast("出生日期不能大于乙肝1接种日期");
                            etChildBirthday.setText("");
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                etChildBirthday.setText(birthDate);
                break;
            // A vaccination date needs a birth date first, and must fall on or after it and not
            // after today.
            case R.id.btn_kjm_date:
                if (StringUtils.isBlank(etChildBirthday.getText().toString().trim())) {
                    showToast("请选择儿童出生日期");
                    return;
                }
                try {
                    // The test is a strict less-than, so a vaccination on the birth day itself is
                    // accepted. If the birthday text fails to parse, the catch skips the remaining
                    // checks and the date is still written.
                    if (selectTime < dateFormat.parse(etChildBirthday.getText().toString().trim()).getTime()) {
                        showToast("卡介苗接种日期不能小于出生日期");
                        return;
                    }
                    if (selectTime > systemTime) {
                        showToast("卡介苗接种日期不能大于当前系统日期");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                etKjmBacteriaDate.setText(birthDate);
                break;
            case R.id.btn_ygy_date:
                if (StringUtils.isBlank(etChildBirthday.getText().toString().trim())) {
                    showToast("请选择儿童出生日期");
                    return;
                }
                try {
                    if (selectTime < dateFormat.parse(etChildBirthday.getText().toString().trim()).getTime()) {
                        showToast("乙肝1接种日期不能小于出生日期");
                        return;
                    }
                    if (selectTime > systemTime) {
                        showToast("乙肝1接种日期不能大于当前系统日期");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                etYgyBacteriaDate.setText(birthDate);
                break;
            default:
                break;
        }
    }


    /**
     * 设置字段是否可编辑
     * 底部操作按钮
     *
     * @param enabled
     */
    private void setFieldsEnabled(boolean enabled) {
        // The inoculation point view ignores the enabled flag. It is disabled first and re-enabled
        // only when the loaded record's is_download value is "0", and callers may set it again
        // afterwards.
        stationLocationView.setEnabled(false);
        if (childrenInfo!=null && "0".equals(childrenInfo.getIs_download())) {
            stationLocationView.setEnabled(true);
        }
        etChildName.setEnabled(enabled);
        etChildBirthday.setEnabled(enabled);
        btnBirthDate.setEnabled(enabled);
        tvChildGender.setEnabled(enabled);
        etChildWeight.setEnabled(enabled);
        tvBloodType.setEnabled(enabled);
        etChildCardNo.setEnabled(enabled);
        etBornHospital.setEnabled(enabled);
        etBornDoctor.setEnabled(enabled);
        etBornCardNo.setEnabled(enabled);
        tvBornSituation.setEnabled(enabled);
        etFatherName.setEnabled(enabled);
        etFatherWorkUnit.setEnabled(enabled);
        etFatherIdCard.setEnabled(enabled);
        etMotherName.setEnabled(enabled);
        etMotherWorkUnit.setEnabled(enabled);
        etMotherIdCard.setEnabled(enabled);
        etMobilePhone.setEnabled(enabled);
        etOtherPhone.setEnabled(enabled);
        tvHujiArea.setEnabled(enabled);
        etHujiDetailAddress.setEnabled(enabled);
        tvJiatingArea.setEnabled(enabled);
        etJiatingDetailAddress.setEnabled(enabled);
        tvPostalAddress.setEnabled(enabled);
        etPostalDetailAddress.setEnabled(enabled);
        etEmail1.setEnabled(enabled);
        etEmail2.setEnabled(enabled);
        btnKjmDate.setEnabled(enabled);
        btnYgyDate.setEnabled(enabled);
        etComment.setEnabled(enabled);
        etYgyBacteriaDate.setEnabled(enabled);
        etKjmBacteriaDate.setEnabled(enabled);

        etYzZ.setEnabled(enabled);
        etYzT.setEnabled(enabled);
        etTc.setEnabled(enabled);

        // Disabling hides the submit button, but enabling does not show it again. In edit mode,
        // the confirm button in the title area is what submits.
        if (!enabled) {
            btnSubmit.setVisibility(View.GONE);
        }
        // The bottom edit and delete bar is shown exactly when the fields are disabled.
        llEditView.setVisibility(!enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Replies from the logic objects are dispatched here by msg.what. Each case fills the form,
     * shows a status message in the content area, or toasts and in some cases finishes the screen.
     */
    @Override
    protected void handleBizMessage(Message msg) {
        super.handleBizMessage(msg);
        switch (msg.what) {
            // This case carries the child type result; the case at the end of the switch shows a
            // type check failure.
            case 2148:
                onChildTypeLoaded(msg);
                break;
            // If the detail reply holds a null record, a placeholder message is shown instead of
            // the form.
            case 2014:
                childrenInfo = (ChildrenInfo) msg.obj;
                if (childrenInfo != null) {
                    fillForm(childrenInfo);
                    showContent();
                }else {
                    showInfo("暂无该儿童详细信息");
                }
                break;
            case 2015:
                // A failed detail load shows the reply text in the content area, or a retry prompt
                // when there is none. Tapping the loading view then reruns the type check.
                String failedMessage = msg.obj != null ? msg.obj.toString() : "获取儿童信息失败，请点击重试！";
                showInfo(failedMessage);
                break;
            // A successful submit shows the message from the LogicResult when it is not blank,
            // then closes the screen.
            case 2016:
                String successMesage = "提交成功";
                if (msg.obj != null) {
                    LogicResult result = (LogicResult) msg.obj;
                    if (!StringUtils.isBlank(result.getMessage())) {
                        successMesage = result.getMessage();
                    }
                }
                showToast(successMesage);
                finish();
                break;
            case 2017:
                String errorContent = "提交失败，请重试！";
                // For a failed submit, msg.obj is cast to String, so a custom message must be sent
                // as a String.
                if (msg.obj != null && !StringUtils.isBlank((String) msg.obj)) {
                    errorContent = (String) msg.obj;
                }
                showToast(errorContent);
                break;
            // After a successful delete, the local link between this child and the logged-in
            // user's id is removed before the screen closes. A failed delete only shows a toast,
            // so the user can try again.
            case 2018:
                String deleteMessage = "删除成功";
                if (msg.obj != null) {
                    deleteMessage = msg.obj.toString();
                }
                //删除关联儿童与当前登录用户的数据
                ChildrenDBManager.getInstance().deleteChild(childCode, AppConfig.getInstance().getUserId());
                showToast(deleteMessage);
                finish();
                break;
            case 2019:
                String deleteFailMessage = "删除失败";
                if (msg.obj != null) {
                    deleteFailMessage = msg.obj.toString();
                }
                showToast(deleteFailMessage);
                break;
            case 2149:
                showErrorMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * 检查儿童类型加载成功
     * @param msg
     */
    public void onChildTypeLoaded(Message msg){
        // Stores the type and continues the start-up flow: view mode goes on to request the
        // details, while the editable form just shows its content. A null result or an empty value
        // shows the check-failed text through showErrorMessage.
        if (msg.obj != null) {
            RxRtInfo result = (RxRtInfo) msg.obj;
            childType = result.getValue();
            if (TextUtils.isEmpty(childType)) {
                Message message = new Message();
                message.obj = "检查失败";
                showErrorMessage(message);
            } else {
                applyChildTypeVisibility();
                if (!canViewEnabled){
                    requestChildrenDetail();
                }else {
                    showContent();
                }
            }
        } else {
            Message message = new Message();
            message.obj = "检查失败";
            showErrorMessage(message);
        }
    }

    /**
     * 显示错误信息
     * @param msg
     */
    public void showErrorMessage(Message msg) {
        // Falls back to a fixed check-failed text when msg.obj is null, and shows the text in the
        // content area through showInfo.
        String failedMessage = msg.obj != null ? msg.obj.toString() : "检查失败";
        showInfo(failedMessage);
    }

    /**
     * Writes a loaded record into every view and resets the stored original phone numbers. The
     * names shown in the three option views are turned back into codes, because those code fields
     * would otherwise keep their defaults.
     */
    private void fillForm(ChildrenInfo childrenInfo) {
        originalMobileNumber = childrenInfo.getChild_mobile_number();
        originalPhoneNumber = childrenInfo.getChild_phone_number();

        stationLocationView.setText(childrenInfo.getStation_name());
        stationLocationView.setTag(childrenInfo.getStation_code());

        etChildName.setText(childrenInfo.getChild_name());
        etChildBirthday.setText(childrenInfo.getChild_birth_date());
        tvChildGender.setText(childrenInfo.getChild_sex_name());
        // codeForName keeps the current code when the stored name matches none of the known names,
        // so an unknown name is displayed while the previous code is submitted.
        sexCode = codeForName(GENDER_NAMES, GENDER_CODES, childrenInfo.getChild_sex_name(), sexCode);
        etChildWeight.setText(childrenInfo.getChild_birth_weight());
        tvBloodType.setText(childrenInfo.getChild_blood_type_name());
        bloodTypeCode = codeForName(BLOOD_TYPE_NAMES, BLOOD_TYPE_CODES, childrenInfo.getChild_blood_type_name(), bloodTypeCode);
        etChildCardNo.setText(childrenInfo.getChild_id_card());
        etBornHospital.setText(childrenInfo.getChild_birth_hospital());
        etBornDoctor.setText(childrenInfo.getChild_birth_doctor());
        etBornCardNo.setText(childrenInfo.getChild_birth_code());
        tvBornSituation.setText(childrenInfo.getChild_birth_status_name());
        birthStatusCode = codeForName(BORN_SITUATION_NAMES, BORN_SITUATION_CODES, childrenInfo.getChild_birth_status_name(), birthStatusCode);
        etFatherName.setText(childrenInfo.getChild_parent_name());
        etFatherWorkUnit.setText(childrenInfo.getChild_parent_company());
        etFatherIdCard.setText(childrenInfo.getChild_parent_id_card());
        etMotherName.setText(childrenInfo.getChild_monther_name());
        etMotherWorkUnit.setText(childrenInfo.getChild_monther_company());
        etMotherIdCard.setText(childrenInfo.getChild_monther_id_card());

        etMobilePhone.setText(childrenInfo.getChild_mobile_number());
        etOtherPhone.setText(childrenInfo.getChild_phone_number());
        // Parity values are filled only when their row is visible, which needs
        // applyChildTypeVisibility to have run for type "2" first.
        if (llTcView.getVisibility() == View.VISIBLE) {
            etTc.setText(childrenInfo.getParity());
            etYzZ.setText(childrenInfo.getGestationalWeeks());
            etYzT.setText(childrenInfo.getGestationalDays());
        }
        // fillAddressFields reads isEditing to choose between the joined read-only form and
        // separate area and detail views.
        fillAddressFields(childrenInfo);

        etEmail1.setText(childrenInfo.getChild_email_1());
        etEmail2.setText(childrenInfo.getChild_email_2());
        etComment.setText(childrenInfo.getChild_remark());
        etKjmBacteriaDate.setText(childrenInfo.getB001_date());
        etYgyBacteriaDate.setText(childrenInfo.getB063_date());
    }

    /**
     * 填充地址信息
     * @param childrenInfo
     */
    private void fillAddressFields(ChildrenInfo childrenInfo) {
        //户籍
        String child_residence_address = childrenInfo.getChild_residence_address();
        // In edit mode, the stored "area.detail" string is split on the separator. Two parts fill
        // the area text and tag and the detail box. String.split drops trailing empty parts, so
        // "Area." yields one part and is handled below.
        if (isEditing) {
            if (!StringUtils.isBlank(child_residence_address) && child_residence_address.contains(ADDRESS_SEPARATOR)) {
                // "AreaX.No 5" splits into "AreaX" and "No 5". ".No 5" splits into "" and "No 5",
                // so only the detail box is filled.
                if (child_residence_address.split("\\" + ADDRESS_SEPARATOR).length == 2) {
                    if (!StringUtils.isBlank(child_residence_address.split("\\" + ADDRESS_SEPARATOR)[0])) {
                        tvHujiArea.setText(child_residence_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                        tvHujiArea.setTag(child_residence_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                    }
                    if (!StringUtils.isBlank(child_residence_address.split("\\" + ADDRESS_SEPARATOR)[1])) {
                        etHujiDetailAddress.setText(child_residence_address.split("\\" + ADDRESS_SEPARATOR)[1]);
                        // The local variable now holds only the detail, or is emptied; later it
                        // decides whether the detail row is shown for type "0".
                        child_residence_address = child_residence_address.split("\\" + ADDRESS_SEPARATOR)[1];
                    } else {
                        child_residence_address = "";
                    }
                } else {
                    // A single part ending in the separator means only an area was stored, so the
                    // area is shown and the detail counts as empty. Other shapes, such as three
                    // parts, set the detail to empty without touching the views.
                    if (child_residence_address.split("\\" + ADDRESS_SEPARATOR).length == 1) {
                        if (child_residence_address.endsWith(ADDRESS_SEPARATOR)) {
                            if (!StringUtils.isBlank(child_residence_address.split("\\" + ADDRESS_SEPARATOR)[0])) {
                                tvHujiArea.setText(child_residence_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                                tvHujiArea.setTag(child_residence_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                            }
                            child_residence_address = "";
                        } else {
                            child_residence_address = "";
                        }
                    } else {
                        child_residence_address = "";
                    }
                }
            } else if (!StringUtils.isBlank(child_residence_address) && !child_residence_address.contains(ADDRESS_SEPARATOR)) {
                // A stored string without the separator is treated as detail text only, and the
                // area views keep their current values.
                etHujiDetailAddress.setText(child_residence_address);
            } else {
                child_residence_address = "";
            }
        } else {
            // Read-only mode shows the whole stored string in the area view with every dot
            // removed, so "AreaX.No 5" appears as "AreaXNo 5".
            if (!StringUtils.isBlank(child_residence_address) && child_residence_address.contains(ADDRESS_SEPARATOR)) {
                child_residence_address = child_residence_address.replace(ADDRESS_SEPARATOR,"");
            }
            tvHujiArea.setText(child_residence_address);
            // Emptying the local makes the detail row count as empty in the visibility step below.
            child_residence_address = "";
        }

        //家庭
        String child_address = childrenInfo.getChild_address();
        // The home address follows the same rules as the residence address, using its own views.
        if (isEditing) {

            if (!StringUtils.isBlank(child_address) && child_address.contains(ADDRESS_SEPARATOR)) {
                if (child_address.split("\\" + ADDRESS_SEPARATOR).length == 2) {
                    if (!StringUtils.isBlank(child_address.split("\\" + ADDRESS_SEPARATOR)[0])) {
                        tvJiatingArea.setText(child_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                        tvJiatingArea.setTag(child_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                    }
                    if (!StringUtils.isBlank(child_address.split("\\" + ADDRESS_SEPARATOR)[1])) {
                        etJiatingDetailAddress.setText(child_address.split("\\" + ADDRESS_SEPARATOR)[1]);
                        child_address = child_address.split("\\" + ADDRESS_SEPARATOR)[1];
                    } else {
                        child_address = "";
                    }
                } else {
                    if (child_address.split("\\" + ADDRESS_SEPARATOR).length == 1) {
                        if (child_address.endsWith(ADDRESS_SEPARATOR)) {
                            if (!StringUtils.isBlank(child_address.split("\\" + ADDRESS_SEPARATOR)[0])) {
                                tvJiatingArea.setText(child_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                                tvJiatingArea.setTag(child_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                            }
                            child_address = "";
                        } else {
                            child_address = "";
                        }
                    } else {
                        child_address = "";
                    }
                }
            } else if (!StringUtils.isBlank(child_address) && !child_address.contains(ADDRESS_SEPARATOR)) {
                etJiatingDetailAddress.setText(child_address);
            } else {
                child_address = "";
            }
        } else {
            if (!StringUtils.isBlank(child_address) && child_address.contains(ADDRESS_SEPARATOR)) {
                child_address = child_address.replace(ADDRESS_SEPARATOR,"");
            }
            tvJiatingArea.setText(child_address);
            child_address = "";
        }

        //通讯
        String create_postal_address = childrenInfo.getChild_post_address();
        // The postal address follows the same split rules but keeps its detail in this separate
        // local, which stays empty in read-only mode.
        String postalDetailAddress = "";
        if (isEditing) {
            if (!StringUtils.isBlank(create_postal_address) && create_postal_address.contains(ADDRESS_SEPARATOR)) {
                if (create_postal_address.split("\\" + ADDRESS_SEPARATOR).length == 2) {
                    if (!StringUtils.isBlank(create_postal_address.split("\\" + ADDRESS_SEPARATOR)[0])) {
                        tvPostalAddress.setText(create_postal_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                        tvPostalAddress.setTag(create_postal_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                    }
                    if (!StringUtils.isBlank(create_postal_address.split("\\" + ADDRESS_SEPARATOR)[1])) {
                        etPostalDetailAddress.setText(create_postal_address.split("\\" + ADDRESS_SEPARATOR)[1]);
                        postalDetailAddress = create_postal_address.split("\\" + ADDRESS_SEPARATOR)[1];
                    }
                } else {
                    if (create_postal_address.split("\\" + ADDRESS_SEPARATOR).length == 1) {
                        if (create_postal_address.endsWith(ADDRESS_SEPARATOR)) {
                            if (!StringUtils.isBlank(create_postal_address.split("\\" + ADDRESS_SEPARATOR)[0])) {
                                tvPostalAddress.setText(create_postal_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                                tvPostalAddress.setTag(create_postal_address.split("\\" + ADDRESS_SEPARATOR)[0]);
                            }
                        }
                    }
                }
            } else if (!StringUtils.isBlank(create_postal_address) && !create_postal_address.contains(ADDRESS_SEPARATOR)) {
                etPostalDetailAddress.setText(create_postal_address);
                postalDetailAddress = create_postal_address;
            }
        } else {
            if (!StringUtils.isBlank(create_postal_address) && create_postal_address.contains(ADDRESS_SEPARATOR)){
                create_postal_address = create_postal_address.replace(ADDRESS_SEPARATOR,"");
            }

            tvPostalAddress.setText(create_postal_address);
        }

        // For type "0", each detail row is shown only if a detail was found above, so read-only
        // mode always hides them. For every other type all three are hidden; the edit case in
        // onClick reopens them for types "0" and "2" after this runs.
        if ("0".equals(childType) ) {
            if (!TextUtils.isEmpty(child_residence_address.trim())){
                llHujiDetailView.setVisibility(View.VISIBLE);
            }else {
                llHujiDetailView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(child_address.trim())){
                llJiatingDetailView.setVisibility(View.VISIBLE);
            }else {
                llJiatingDetailView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(postalDetailAddress.trim())){
                llPostalDetailView.setVisibility(View.VISIBLE);
            }else {
                llPostalDetailView.setVisibility(View.GONE);
            }
        }else {
            llHujiDetailView.setVisibility(View.GONE);
            llJiatingDetailView.setVisibility(View.GONE);
            llPostalDetailView.setVisibility(View.GONE);
        }
    }

    /**
     * Searches names in order and returns the code at the first matching index. With no match,
     * including a null name, it returns current unchanged.
     */
    private static String codeForName(String[] names, String[] codes, String name, String current) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return codes[i];
            }
        }
        return current;
    }

    /**
     * Toggles the visual cues of edit mode: a right arrow on picker-style views plus hints marking
     * required fields, or neither in read-only mode. The parameter shadows the isEditing field.
     */
    private void setEditHintStyle(boolean isEditing){
        Drawable nav_up=ResourcesCompat.getDrawable(getResources(),R.drawable.ic_arrow_right, null);
        // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
        // minimum size first; without them the arrow would not appear.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        if (isEditing){

            stationLocationView.setCompoundDrawables(null, null,nav_up , null);
            etChildBirthday.setCompoundDrawables(null, null,nav_up , null);
            tvChildGender.setCompoundDrawables(null, null,nav_up , null);
            tvBloodType.setCompoundDrawables(null, null,nav_up , null);
            tvBornSituation.setCompoundDrawables(null, null,nav_up , null);
            etKjmBacteriaDate.setCompoundDrawables(null, null,nav_up , null);
            etYgyBacteriaDate.setCompoundDrawables(null, null,nav_up , null);
            tvHujiArea.setCompoundDrawables(null, null,nav_up , null);
            tvJiatingArea.setCompoundDrawables(null, null,nav_up , null);
            tvPostalAddress.setCompoundDrawables(null, null,nav_up , null);

            stationLocationView.setHint("请选择接种门诊（必填项）");
            etChildName.setHint("请输入（必填项）");
            etChildBirthday.setHint("请选择（必填项）");
            tvChildGender.setHint("请选择");
            tvBloodType.setHint("请选择");
            tvBornSituation.setHint("请选择");
            tvHujiArea.setHint("选择地区（必填项）");
            etHujiDetailAddress.setHint("请输入详细户籍地址");
            tvJiatingArea.setHint("选择地区（必填项）");
            etJiatingDetailAddress.setHint("请输入详细家庭地址（必填项）");
            tvPostalAddress.setHint("选择地区");
            etPostalDetailAddress.setHint("请输入详细通讯地址");
            etTc.setHint("请输入（必填项）");
            etYzZ.setHint("请输入（必填项）");
            etYzT.setHint("请输入（必填项）");
        }else {

            // This branch also clears the hints of the two vaccination date boxes, which the
            // editing branch leaves as the layout defines them.
            stationLocationView.setCompoundDrawables(null, null,null , null);
            etChildBirthday.setCompoundDrawables(null, null,null , null);
            tvChildGender.setCompoundDrawables(null, null,null , null);
            tvBloodType.setCompoundDrawables(null, null,null , null);
            tvBornSituation.setCompoundDrawables(null, null,null , null);
            etKjmBacteriaDate.setCompoundDrawables(null, null,null , null);
            etYgyBacteriaDate.setCompoundDrawables(null, null,null , null);
            tvHujiArea.setCompoundDrawables(null, null,null , null);
            tvJiatingArea.setCompoundDrawables(null, null,null , null);
            tvPostalAddress.setCompoundDrawables(null, null,null , null);

            stationLocationView.setHint("");
            etChildName.setHint("");
            etChildBirthday.setHint("");
            tvChildGender.setHint("");
            tvBloodType.setHint("");
            tvBornSituation.setHint("");
            etKjmBacteriaDate.setHint("");
            etYgyBacteriaDate.setHint("");
            tvHujiArea.setHint("");
            etHujiDetailAddress.setHint("");
            tvJiatingArea.setHint("");
            etJiatingDetailAddress.setHint("");
            tvPostalAddress.setHint("");
            etPostalDetailAddress.setHint("");
            etTc.setHint("");
            etYzZ.setHint("");
            etYzT.setHint("");
        }
    }
}
