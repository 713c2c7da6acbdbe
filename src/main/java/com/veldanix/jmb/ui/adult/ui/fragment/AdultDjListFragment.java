/*
 * Shows and edits an adult's record inside an AdultVaccineInfoListActivity, either as a web page
 * when the host's covid flag is set or as a native form. In form mode, onActivityCreated binds the
 * views, initFormState sets visibility, defaults and editability and may request the record, and
 * setListeners wires the pickers and an id-card watcher. That order matters because setListeners
 * uses the adultIdCard that initFormState reads. Requests go out through the host's adultLogic,
 * and the public methods onLoadSuccess, onDictLoaded, onDeleteCheck, onEditSuccess, onLoadFail,
 * onLoadError and showMessage put results back into the fields. submitForm gathers the form
 * through collectFormData, validates it against the original values captured by fillForm and sends
 * it; each address travels as a dotted area prefix and a detail joined at their last dot.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.IdCardValidator;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.model.AdultJdInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.HasBespeakInfo;
import com.veldanix.jmb.logic.adult.model.MxbsInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.ui.adult.ui.AdultMxbActivity;
import com.veldanix.jmb.ui.adult.ui.AdultSelectProvinceActivity;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineInfoListActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.xgjz.EditCOVIDPatientInfoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 成人档案信息
 *
 */
public class AdultDjListFragment extends BasicFragment implements DatePickerHelper.OnDateSelectedListener {

    /**
     * selectType is set to one of these values before a single-choice dialog opens, and the
     * dialog's item handler switches on it to decide which field and which code the tapped index
     * fills.
     */
    private static final int SELECT_SEX = 0;//用于判断是选择的性别
    private static final int SELECT_BLOOD = 1;//用于判断是选择的血型
    private static final int SELECT_RESERVED = 2;
    private static final int SELECT_OCCUPATION = 3;//用于判断是选择的职业
    private static final int SELECT_EDUCATION = 4;//用于判断是选择的学历
    private static final int SELECT_MARRIAGE = 5;//用于判断是选择的婚姻
    public static final String TAG = "AdultDjListFragment";
    /**
     * Dictionary type keys. onClick passes CODE_2, CODE_4 and CODE_3 to queryByType for
     * occupation, education and marriage, and onDictLoaded compares the returned param with the
     * same values to route the list.
     */
    public static final String CODE_1 = "1";
    public static final String CODE_2 = "2";
    public static final String CODE_3 = "3";
    public static final String CODE_4 = "4";
    /**
     * Request codes for startActivityForResult, dispatched on in onActivityResult; the three area
     * codes are also passed to the area picker as the action_request_code extra.
     */
    public static final int REQUEST_HOME_AREA = 1002;
    public static final int REQUEST_RESIDENCE_AREA = 1003;
    public static final int REQUEST_POST_AREA = 1004;
    public static final int REQUEST_MXBS = 1005;
    public static final int REQUEST_WEB_RELOAD = 1006;
    /**
     * Separator between the area prefix and the detail in a stored address; collectFormData joins
     * the two parts with it and fillForm splits on its last occurrence.
     */
    private static final String DOT_SEPARATOR = ".";
    private String[] allergyNames;
    private String[] occupationNames;
    private String[] marriageNames;
    private String[] educationNames;
    private EditText nameEdit;
    private EditText birthDayEdit;
    private EditText sexEdit;
    private EditText idCardEdit;
    private EditText mobileEdit;
    private EditText otherPhoneEdit;
    private EditText bloodTypeEdit;
    private EditText householdAddressEdit;
    private EditText householdDetailEdit;
    private EditText residenceAddressEdit;
    private EditText residenceDetailEdit;
    private EditText postAddressEdit;
    private EditText postDetailEdit;
    private EditText occupationEdit;
    private EditText educationEdit;
    private EditText marriageEdit;
    private EditText allergyEdit;
    /**
     * allergyCode holds the comma-joined name_id values of the chosen chronic-disease items.
     * fillForm seeds it, the REQUEST_MXBS result replaces it, and collectFormData sends it with
     * the record.
     */
    private String allergyText;//慢性病史文本
    private String allergyCode;//慢性病史id
    /**
     * The original fields hold the values fillForm loaded. submitForm re-validates mobile, other
     * phone and id card only when they differ from these, and uses originalBirthDate to choose
     * which birthday check applies; all of them stay null when no record was loaded.
     */
    private String originalMobile;//用于判断是否更改了手机号码
    private String originalPhone;//用于判断是否更改了其他联系电话
    private String originalBirthDate;//用于判断是否更改了出生日期
    private String originalIdCard;//用于判断是否更改了身份证
    /**
     * Dictionary lists filled by onDictLoaded, which also sizes the matching name array from each
     * list; a tapped index in the single-choice dialog reads the same position in the list and in
     * its name array.
     */
    private List<MxbsInfo> allergyList;
    private List<MxbsInfo> occupationList;
    private List<MxbsInfo> educationList;
    private List<MxbsInfo> marriageList;
    /**
     * Parallel arrays, so index i of GENDER_NAMES is shown and index i of GENDER_CODES is sent.
     * For example, picking index 1 shows 女 and sets sexCode to 1002, and fillForm maps a loaded
     * name back to its code through the same index.
     */
    private static final String[] GENDER_NAMES = new String[]{"男", "女", "未知"};
    private static final String[] GENDER_CODES = new String[]{"1001", "1002", "1003"};
    /**
     * Blood types use the same pairing. Index 0 is the default set by initFormState, so a blank
     * form starts as 未检测 with code 1005.
     */
    private static final String[] BLOOD_TYPE_NAMES = new String[]{"未检测", "A型", "B型", "O型", "AB型"};
    private static final String[] BLOOD_TYPE_CODES = new String[]{"1005", "1001", "1002", "1003", "1004"};
    /**
     * Static, so it is shared by every instance of this fragment. It must be set before
     * showSingleChoiceDialog, because the item handler reads it only when the user taps.
     */
    private static int selectType = SELECT_SEX;
    /**
     * Parallel to allergyList: allergyChecked[i] is the tick state of allergyList.get(i) while the
     * multi-choice dialog is open.
     */
    private boolean[] allergyChecked;//所有选项的勾选状态
    private List<MxbsInfo> selectedAllergies;//所有选择的慢病项
    private String adultIdCard;
    /**
     * Birthday derived from the id card. The id-card watcher sets it from IdCardValidator, or
     * fillForm sets it from the record's cid_birthday, and submitForm compares the entered birth
     * date against it.
     */
    private String cidBirthday;
    private IdCardValidator idCardValidator;
    private LinearLayout idCardLayout;
    private LinearLayout mobileLayout;
    private LinearLayout otherPhoneLayout;
    private LinearLayout householdAddressLayout;
    private LinearLayout residenceLayout;
    private LinearLayout postLayout;
    private LinearLayout householdLayout;
    private LinearLayout educationLayout;
    private LinearLayout marriageLayout;
    private TextView nameDot;
    private ImageButton checkButton;
    private String nameText;//姓名文本
    private String birthDateText;//出生日期文本
    private String sexText;//性别文本
    private String sexCode;
    private String idCardText;//身份证文本
    private String occupationText;// 职业文本
    private String occupationCode;// 职业code
    private String educationText;// 学历文本
    private String educationCode;// 学历code
    private String mobileText;//移动电话文本
    private String otherPhoneText;//其他联系电话
    private String bloodTypeText;//血型文本
    private String bloodTypeCode;//血型code
    private String marriageText;// 婚姻文本
    private String marriageCode;// 婚姻code
    /**
     * The address parts default to a single space, so a joined address such as " . " is built even
     * when nothing was picked. A prefix keeps its last value when the matching edit has no tag.
     */
    private String householdPrefix = " ";//户籍地址前缀
    private String householdDetail = " ";//户籍地址详情
    private String residencePrefix = " ";//现居住地地址前缀
    private String residenceDetail = " ";//现居住地地址详情
    private String postPrefix = " ";//通信地址前缀
    private String postDetail = " ";//通信地址详情
    /**
     * Identifier of the record shown, taken from the child_code extra only when canViewEnabled is
     * false. It is set on the submitted AdultJdInfo and passed to the load, check and delete
     * requests.
     */
    private String childCode;
    private TextView birthDot;
    private TextView sexDot;
    private TextView bloodTypeDot;
    private TextView allergyDot;
    private RelativeLayout dossierLayout;
    private WebView dossierWebView;
    private RelativeLayout editDossierButton;
    /**
     * Held in a field so the yes and no handlers can dismiss it; its dismiss listener sets it back
     * to null.
     */
    private AdultDialog confirmDialog;
    private AdultVaccineInfoListActivity activity;
    /**
     * Multi-choice dialog built by showMultiChoiceDialog; its button handlers dismiss it through
     * this field.
     */
    AlertDialog alertDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_adult_dj_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AdultVaccineInfoListActivity, or this cast throws. Its flags (covid,
        // adultType, fromMainPager, canViewEnabled, editState) and its adultLogic drive everything
        // below.
        activity = (AdultVaccineInfoListActivity) hostActivity;
        initViews();
        // With covid set, only the web dossier is shown and the form is never initialised: no
        // listeners, no record load and no validator.
        if (activity.covid) {
            initWebView();
            dossierLayout.setVisibility(View.VISIBLE);
            dossierWebView.loadUrl(activity.xgxxUrl);
            showContentView();
        } else {
            // initFormState must run before setListeners, since it reads the adultIdCard that
            // setListeners then writes into the id-card field.
            initFormState();
            setListeners();
        }
    }

    private void initViews() {
        // Every lookup goes through rootView, so this runs only after onCreateView has inflated
        // the layout.
        nameEdit = rootView.findViewById(R.id.ed_audlt_name);
        birthDayEdit = rootView.findViewById(R.id.ed_birth_day);
        sexEdit = rootView.findViewById(R.id.ed_sex);
        idCardEdit = rootView.findViewById(R.id.ed_idcard);
        occupationEdit = rootView.findViewById(R.id.ed_zy);
        educationEdit = rootView.findViewById(R.id.ed_xl);
        bloodTypeEdit = rootView.findViewById(R.id.ed_xx);
        mobileEdit = rootView.findViewById(R.id.ed_yddh);
        otherPhoneEdit = rootView.findViewById(R.id.ed_qtdh);
        marriageEdit = rootView.findViewById(R.id.ed_hyzk);
        householdAddressEdit = rootView.findViewById(R.id.ed_hjdz);
        householdDetailEdit = rootView.findViewById(R.id.ed_hjdz_xx);
        residenceAddressEdit = rootView.findViewById(R.id.ed_xjzdz);
        residenceDetailEdit = rootView.findViewById(R.id.ed_xjzdz_xx);
        postAddressEdit = rootView.findViewById(R.id.ed_txdz);
        postDetailEdit = rootView.findViewById(R.id.ed_txdz_xx);
        allergyEdit = rootView.findViewById(R.id.ed_mxbs);
        checkButton = rootView.findViewById(R.id.imgbtn_jcbd);
        idCardLayout = rootView.findViewById(R.id.ll_adult_sfz_view);
        mobileLayout = rootView.findViewById(R.id.ll_yddh_view);
        otherPhoneLayout = rootView.findViewById(R.id.ll_gddh_view);
        householdAddressLayout = rootView.findViewById(R.id.ll_dizhi1_view);
        residenceLayout = rootView.findViewById(R.id.ll_dizhi2_view);
        postLayout = rootView.findViewById(R.id.ll_dizhi3_view);
        householdLayout = rootView.findViewById(R.id.ll_hj_view);
        educationLayout = rootView.findViewById(R.id.ll_xl_view);
        marriageLayout = rootView.findViewById(R.id.ll_marriage_view);
        nameDot = rootView.findViewById(R.id.tv_name_dot);
        birthDot = rootView.findViewById(R.id.tv_birth_dot);
        sexDot = rootView.findViewById(R.id.tv_sex_dot);
        bloodTypeDot = rootView.findViewById(R.id.tv_blood_dot);
        allergyDot = rootView.findViewById(R.id.tv_mxb_dot);
        dossierLayout = rootView.findViewById(R.id.rl_dossier_view);
        dossierWebView = rootView.findViewById(R.id.dossier_web);
        editDossierButton = rootView.findViewById(R.id.btn_edit_dossier);
    }

    /**
     * 初始化状态
     */
    private void initFormState() {
        // Created here so that submitForm has a validator even if the id-card watcher never fires.
        idCardValidator = new IdCardValidator();
        // adultType 1002 shows every address and contact row; any other type hides only the
        // household address row.
        if ("1002".equals(activity.adultType)) {
            householdAddressLayout.setVisibility(View.VISIBLE);
            residenceLayout.setVisibility(View.VISIBLE);
            postLayout.setVisibility(View.VISIBLE);
            idCardLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.VISIBLE);
            otherPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            householdAddressLayout.setVisibility(View.GONE);
        }
        // When entered from the main page, the required-field dots are hidden and the household,
        // education and marriage rows are removed from the layout.
        if (activity.fromMainPager) {
            nameDot.setVisibility(View.INVISIBLE);
            birthDot.setVisibility(View.INVISIBLE);
            sexDot.setVisibility(View.INVISIBLE);
            bloodTypeDot.setVisibility(View.INVISIBLE);
            allergyDot.setVisibility(View.INVISIBLE);
            householdLayout.setVisibility(View.GONE);
            educationLayout.setVisibility(View.GONE);
            marriageLayout.setVisibility(View.GONE);
        } else {
            nameDot.setVisibility(View.VISIBLE);
            birthDot.setVisibility(View.VISIBLE);
            sexDot.setVisibility(View.VISIBLE);
            bloodTypeDot.setVisibility(View.VISIBLE);
            allergyDot.setVisibility(View.VISIBLE);
            householdLayout.setVisibility(View.VISIBLE);
            educationLayout.setVisibility(View.VISIBLE);
            marriageLayout.setVisibility(View.VISIBLE);
        }
        // When viewing is not enabled, the existing record is requested by child_code, and the
        // check button is shown unless the entry came from the main page. Otherwise the form
        // starts blank and the loading view is hidden.
        if (!activity.canViewEnabled) {
            if (!activity.fromMainPager) {
                checkButton.setVisibility(View.VISIBLE);
            }
            childCode = activity.getIntent().getStringExtra("child_code");
            loadChildDetail();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        // Defaults for a blank form. fillForm overwrites the text and, when the loaded name
        // matches an entry, the code.
        sexEdit.setText(GENDER_NAMES[0]);
        sexCode = GENDER_CODES[0];
        bloodTypeEdit.setText(BLOOD_TYPE_NAMES[0]);
        bloodTypeCode = BLOOD_TYPE_CODES[0];
        // A record loaded here (canViewEnabled false) starts read-only, while a blank form starts
        // editable.
        setFormEnabled(activity.canViewEnabled);
        if ("1002".equals(activity.adultType)) {
            checkButton.setBackgroundResource(R.drawable.icon_adult_del);
        }
        // Read before setListeners, which pre-fills idCardEdit from this value when it is not
        // empty.
        adultIdCard = activity.getIntent().getStringExtra("adultIdCard");//获取添加成人时输入的身份证
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // These picker-style fields open dialogs or child screens from onClick instead of taking
        // typed text.
        educationEdit.setOnClickListener(this);
        marriageEdit.setOnClickListener(this);
        sexEdit.setOnClickListener(this);
        birthDayEdit.setOnClickListener(this);
        bloodTypeEdit.setOnClickListener(this);
        allergyEdit.setOnClickListener(this);
        householdAddressEdit.setOnClickListener(this);
        residenceAddressEdit.setOnClickListener(this);
        postAddressEdit.setOnClickListener(this);
        occupationEdit.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        // Derives the birth date from the id card as the user types.
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Type 1001 skips the derivation entirely, including the clearing step.
                if ("1001".equals(activity.adultType)) {
                    return;
                }
                // Clearing the id card also clears the birth date.
                if (TextUtils.isEmpty(editable.toString())) {
                    birthDayEdit.setText("");
                    return;
                }
                // Validation starts only at exactly 18 characters and only when the form is
                // editable (canViewEnabled or editState 1). Shorter input leaves the birth date as
                // it is.
                if (editable.toString().length() == 18 && (activity.canViewEnabled || activity.editState == 1)) {
                    idCardValidator = new IdCardValidator();
                    // validate returns an empty result for a valid number and a message otherwise.
                    // On success the validator's birthday becomes both cidBirthday and the
                    // birth-date text, so the mismatch check in submitForm passes unless the user
                    // then changes the date.
                    String result = idCardValidator.validate(editable.toString());
                    if (!TextUtils.isEmpty(result)) {
                        birthDayEdit.setText("");
                        showToast("请输入有效的身份证号！");
                    } else {
                        activity.onValidIdCardEntered();
                        cidBirthday = idCardValidator.getBirthday();
                        birthDayEdit.setText(cidBirthday);
                    }
                }
            }
        });
        editDossierButton.setOnClickListener(this);
        // setText runs the watcher above at once. If the passed number is 18 characters, valid and
        // editable, cidBirthday already holds the derived date before queryChildByBirth is called;
        // otherwise the call gets whatever cidBirthday held before, possibly null.
        if (!TextUtils.isEmpty(adultIdCard)) {
            idCardEdit.setText(adultIdCard);
            activity.adultLogic.queryChildByBirth(cidBirthday);
        }
    }

    /**
     * 重新加载成人详情
     */
    private void loadChildDetail() {
        // Also serves as the retry action when the loading view is tapped.
        activity.adultLogic.queryChildInfo(childCode);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.loading_view://重新加载数据
                loadChildDetail();
                break;
            case R.id.ed_birth_day://出生日期
                // The current text is handed to the picker, and the chosen date returns through
                // onDateSelected.
                String originalTime = birthDayEdit.getText().toString();
                DatePickerHelper datePickDialog = new DatePickerHelper(activity);
                datePickDialog.setOnDateSelectedListener(this);
                datePickDialog.showWithDate(originalTime);
                break;
            case R.id.ed_hjdz://户籍地址
                // The three address pickers share AdultSelectProvinceActivity. The request code
                // both goes into the intent and routes the result in onActivityResult.
                Intent intent1 = new Intent(activity, AdultSelectProvinceActivity.class);
                intent1.putExtra("action_request_code", REQUEST_HOME_AREA);
                startActivityForResult(intent1, REQUEST_HOME_AREA);
                break;
            case R.id.ed_xjzdz://现居住地地址
                Intent intent2 = new Intent(activity, AdultSelectProvinceActivity.class);
                intent2.putExtra("action_request_code", REQUEST_RESIDENCE_AREA);
                startActivityForResult(intent2, REQUEST_RESIDENCE_AREA);
                break;
            case R.id.ed_txdz://通信地址
                Intent intent3 = new Intent(activity, AdultSelectProvinceActivity.class);
                intent3.putExtra("action_request_code", REQUEST_POST_AREA);
                startActivityForResult(intent3, REQUEST_POST_AREA);
                break;
            case R.id.ed_zy://职业
                // occupationList becomes non-empty only in onDictLoaded, which also sizes
                // occupationNames to it, so this refill stays in bounds. With no list yet, the
                // dictionary is fetched and onDictLoaded opens the dialog when it arrives.
                if (occupationList != null && occupationList.size() > 0) {
                    for (int i = 0; i < occupationList.size(); i++) {
                        occupationNames[i] = occupationList.get(i).getName();
                    }
                    selectType = SELECT_OCCUPATION;
                    showSingleChoiceDialog("请选择职业", occupationNames);
                } else {
                    showLoadingDialog("正在获取数据");
                    activity.adultLogic.queryByType(CODE_2);
                }
                break;
            case R.id.ed_xl://学历
                // Same cached-or-fetch pattern as occupation, using dictionary key CODE_4.
                if (educationList != null && educationList.size() > 0) {
                    for (int i = 0; i < educationList.size(); i++) {
                        educationNames[i] = educationList.get(i).getName();
                    }
                    selectType = SELECT_EDUCATION;
                    showSingleChoiceDialog("请选择学历", educationNames);
                } else {
                    showLoadingDialog("正在获取数据");
                    activity.adultLogic.queryByType(CODE_4);
                }
                break;
            case R.id.ed_hyzk://婚姻状况
                // Same pattern for marriage status, using dictionary key CODE_3.
                if (marriageList != null && marriageList.size() > 0) {
                    for (int i = 0; i < marriageList.size(); i++) {
                        marriageNames[i] = marriageList.get(i).getName();
                    }
                    selectType = SELECT_MARRIAGE;
                    showSingleChoiceDialog("请选择婚姻状况", marriageNames);
                } else {
                    showLoadingDialog("正在获取数据");
                    activity.adultLogic.queryByType(CODE_3);
                }
                break;
            case R.id.ed_sex://性别
                selectType = SELECT_SEX;
                showSingleChoiceDialog("请选择性别", GENDER_NAMES);
                break;
            case R.id.ed_xx://血型
                selectType = SELECT_BLOOD;
                showSingleChoiceDialog("请选择血型", BLOOD_TYPE_NAMES);
                break;
            case R.id.ed_mxbs://慢性病史
                // The chronic-disease screen receives the current codes and names and returns its
                // selection as selectList under REQUEST_MXBS.
                Intent intent = new Intent(hostActivity, AdultMxbActivity.class);
                intent.putExtra("adult_mxbs_code", allergyCode);//当前所有选项的code
                intent.putExtra("adult_mxbs", allergyEdit.getText().toString());//当前所有选项的name
                startActivityForResult(intent, REQUEST_MXBS);
                break;
            case R.id.imgbtn_jcbd:
                // Starts the check request for this record while a loading dialog is shown.
                showLoadingDialog("正在检查...");
                activity.adultLogic.queryChildDetail(childCode);
                break;
            case R.id.btn_edit_dossier:
                // Opens the web edit screen without extras, unlike the web client's edit path,
                // which forwards isEdit and addUrl.
                startActivity(new Intent(hostActivity, EditCOVIDPatientInfoActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 自定义的confirmDialog
     */
    private void showConfirmDialog(String msg) {
        // Confirmation dialog for deleting or unbinding; msg is the question built by
        // onDeleteCheck.
        AdultDialog dialog = new AdultDialog(activity, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView titleTv = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView confirmTv = (TextView) dialog.findViewById(R.id.tv_relogin);
        titleTv.setText(msg);
        cancelTv.setText("取消");
        confirmTv.setText("确定");
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming dismisses the dialog first, then sends the delete request for
                // childCode under a progress dialog. Cancelling sends nothing.
                dialog.dismiss();
                showProgressDialog("正在删除", true);
                activity.adultLogic.queryChildRecordsAll(childCode);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker leaves every field unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_HOME_AREA:
                        if (data != null) {
                            // The area name is dotted. The edit shows it with the dots removed,
                            // while its tag keeps the dotted form that collectFormData uses as the
                            // prefix; for example "P.C.D" shows as "PCD" with tag "P.C.D".
                            InoculationPointAreaInfo inoculationPointAreaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                            String s = inoculationPointAreaInfo.getAreaName();
                            String replace = s.replace(".", "");
                            householdAddressEdit.setText(replace);
                            householdAddressEdit.setTag(inoculationPointAreaInfo.getAreaName());
                        }
                        break;
                    case REQUEST_RESIDENCE_AREA:
                        if (data != null) {
                            // Same handling for the current residence area.
                            InoculationPointAreaInfo inoculationPointAreaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                            String s = inoculationPointAreaInfo.getAreaName();
                            String replace = s.replace(".", "");
                            residenceAddressEdit.setText(replace);
                            residenceAddressEdit.setTag(inoculationPointAreaInfo.getAreaName());
                        }
                        break;
                    case REQUEST_POST_AREA:
                        if (data != null) {
                            // Same handling for the postal area.
                            InoculationPointAreaInfo inoculationPointAreaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                            String s = inoculationPointAreaInfo.getAreaName();
                            String replace = s.replace(".", "");
                            postAddressEdit.setText(replace);
                            postAddressEdit.setTag(inoculationPointAreaInfo.getAreaName());
                        }
                        break;
                    case REQUEST_MXBS:
                        if (data != null) {
                            allergyEdit.setText("");
                            // Rebuilds the display and code strings from the returned list. Names
                            // are joined with a full-width comma, ids with a plain comma, and the
                            // trailing separator is dropped, so items X (id 3) and Y (id 7) give
                            // "X，Y" and "3,7".
                            selectedAllergies = (ArrayList<MxbsInfo>) data.getSerializableExtra("selectList");
                            String namesAll = "";
                            String codesAll = "";
                            for (MxbsInfo info : selectedAllergies) {
                                namesAll += info.getName() + "，";
                                codesAll += info.getName_id() + ",";
                            }
                            namesAll = namesAll.substring(0, namesAll.length() - 1);
                            codesAll = codesAll.substring(0, codesAll.length() - 1);
                            allergyEdit.setText(namesAll);
                            allergyCode = codesAll;
                        }
                        break;
                    case REQUEST_WEB_RELOAD:
                        // Result from the web edit screen: the dossier page is reloaded so the
                        // edits show.
                        dossierWebView.reload();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建一个单选列表对话框
     */
    private void showSingleChoiceDialog(String title, String[] items) {
        // `which` indexes the name array and the matching code array or list, so each pair must
        // keep the same length and order.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dispatches on the static selectType as it stands at tap time.
                switch (selectType) {
                    case SELECT_SEX:
                        sexEdit.setText(GENDER_NAMES[which]);
                        sexCode = GENDER_CODES[which];
                        break;
                    case SELECT_BLOOD:
                        bloodTypeEdit.setText(BLOOD_TYPE_NAMES[which]);
                        bloodTypeCode = BLOOD_TYPE_CODES[which];
                        break;
                    case SELECT_OCCUPATION://选择职业
                        occupationEdit.setText(occupationNames[which]);
                        occupationCode = occupationList.get(which).getName_id();
                        break;
                    case SELECT_EDUCATION://选择学历
                        educationEdit.setText(educationNames[which]);
                        educationCode = educationList.get(which).getName_id();
                        break;
                    case SELECT_MARRIAGE://选择婚姻
                        marriageEdit.setText(marriageNames[which]);
                        marriageCode = marriageList.get(which).getName_id();
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * 多选的alert
     */
    private void showMultiChoiceDialog(String title, String[] items) {
        // Pre-ticks each entry whose name_id appears in allergyCode. For example, allergyCode
        // "3,7" ticks the entries with ids 3 and 7.
        if (!TextUtils.isEmpty(allergyCode)) {//当allergyCode不为空时，勾选已选中的选项
            String[] code = allergyCode.split(",");
            for (int i = 0; i < allergyList.size(); i++) {
                for (int j = 0; j < code.length; j++) {
                    if (allergyList.get(i).getName_id().equals(code[j])) {
                        allergyChecked[i] = true;
                    }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        /**
         * 参数介绍
         * 第一个参数：弹出框的信息集合，一般为字符串集合
         * 第二个参数：被默认选中的，一个布尔类型的数组
         * 第三个参数：勾选事件监听
         */
        builder.setTitle(title);
        // allergyChecked supplies the initial ticks and is updated on every tap, so it mirrors the
        // list while the dialog is open.
        builder.setMultiChoiceItems(items, allergyChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                allergyChecked[which] = isChecked;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String names = null, codes = null;
                for (int i = 0; i < allergyChecked.length; i++) {
                    if (allergyChecked[i]) {
                        names = allergyNames[i] + ",";
                        codes = allergyList.get(i).getName_id() + ",";
                    }
                }
                if (TextUtils.isEmpty(names)) {
                    showToast("请至少选择一种慢性病");
                } else {
                    names = names.substring(0, names.length() - 1);
                    codes = names.substring(0, codes.length() - 1);
                    allergyEdit.setText(names);
                    allergyCode = codes;
                    alertDialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resetting on dismiss makes the next opening start again from allergyCode.
                for (int i = 0; i < allergyList.size(); i++) {//当消失时，将把勾选状态取消
                    allergyChecked[i] = false;
                }
            }
        });
        alertDialog.show();
    }

    /**
     * 提交表单
     */
    public void submitForm() {
        // When not logged in, the login screen opens and nothing is submitted.
        if (!AppDroid.getInstance().isLogin()) {//未登录
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
            return;
        }
        // collectFormData returns null after showing its own toast when a detail address contains
        // a dot.
        AdultJdInfo childInfo = collectFormData();//收集数据
        if (childInfo == null) {
            return;
        }
        // Checks run in a fixed order and stop at the first failure with a toast: name, id card,
        // birth date, mobile, other phone, residence area, chronic disease, then birthday
        // consistency.
        if (StringUtils.isEmpty(childInfo.getChild_name())) {
            showToast("请输入姓名");
            return;
        }
        if (StringUtils.isEmpty(childInfo.getChild_id_card())) {
            showToast("请输入身份证号");
            return;
        } else {
            // An id card is validated only when it is new or differs from the loaded one, so an
            // unchanged loaded value is sent as it is.
            if (StringUtils.isEmpty(originalIdCard)) {//原身份证为空，直接校验新身份证
                if (!TextUtils.isEmpty(idCardValidator.validate(childInfo.getChild_id_card()))) {
                    showToast("请输入有效的身份证号！");
                    return;
                }
            } else {
                if (!originalIdCard.equals(childInfo.getChild_id_card())) {//原身份证不为空时，做比对
                    if (!TextUtils.isEmpty(idCardValidator.validate(childInfo.getChild_id_card()))) {//并且发生了修改，则校验
                        showToast("请输入有效的身份证号！");
                        return;
                    }
                }
            }
        }
        if (StringUtils.isEmpty(childInfo.getChild_birth_date())) {
            showToast("请选择出生日期");
            return;
        }
        // The mobile number follows the same new-or-changed rule, using StringUtils.checkFormat.
        if (StringUtils.isEmpty(childInfo.getChild_mobile_number())) {
            showToast("请输入移动电话");
            return;
        } else {
            if (StringUtils.isEmpty(originalMobile)) {//原手机号为空，校验新手机号
                if (!StringUtils.checkFormat(4, childInfo.getChild_mobile_number())) {
                    showToast("请输入正确的移动电话");
                    return;
                }
            } else {
                if (!originalMobile.equals(childInfo.getChild_mobile_number())) {//原手机号不为空，做比对
                    if (!StringUtils.checkFormat(4, childInfo.getChild_mobile_number())) {//手机号发生了改变，则校验
                        showToast("请输入正确的移动电话");
                        return;
                    }
                }
            }
        }
        // The other phone is optional. Only a new or changed value is checked, and only for '*'
        // characters.
        if (StringUtils.isEmpty(originalPhone)) {
            if (!StringUtils.isEmpty(childInfo.getChild_phone_number())) {//原其他电话为空，校验新其他电话
                if (childInfo.getChild_phone_number().contains("*")) {//此校验只用于校验抹除位
                    showToast("请输入正确的其他电话");
                    return;
                }
            }
        } else {
            if (!originalPhone.equals(childInfo.getChild_phone_number())) {//原其他电话不为空，做比对
                if (childInfo.getChild_phone_number().contains("*")) {//此校验只用于校验抹除位
                    showToast("请输入正确的其他电话");
                    return;
                }
            }
        }
        // This reads the picker text, not childInfo. The joined residence address always contains
        // the separator, so it is never empty.
        if (StringUtils.isEmpty(residenceAddressEdit.getText().toString().trim())) {
            showToast("请选择现居住地地址区县");
            return;
        }
        if (StringUtils.isEmpty(childInfo.getChild_mxb_name())) {
            showToast("请选择慢性病史");
            return;
        }
        // Birthday consistency. With a stored date, the check runs if the date changed, or if the
        // date stayed and the id card changed; with no stored date it runs directly. Each check is
        // skipped when cidBirthday is empty, and a mismatch opens showMismatchDialog instead of
        // submitting.
        if (!TextUtils.isEmpty(originalBirthDate)) {//原出生日期不为空，校验新出生日期
            if (!originalBirthDate.equals(childInfo.getChild_birth_date())) {//出生日期发生了改变，则做比对
                if (!TextUtils.isEmpty(cidBirthday)) {
                    if (!childInfo.getChild_birth_date().equals(cidBirthday)) {
                        showMismatchDialog(childInfo);
                        return;
                    }
                }
            } else {//出生日期未做变更时，校验身份证
                // Example: the loaded date 1990-01-05 is kept, but the id card changes to one
                // whose cidBirthday is 1991-02-03. The dates differ, so the dialog asks before
                // anything is sent.
                if (!TextUtils.isEmpty(originalIdCard)) {
                    if (!originalIdCard.equals(childInfo.getChild_id_card())) {//原身份证不为空时，做比对
                        if (!TextUtils.isEmpty(cidBirthday)) {
                            if (!childInfo.getChild_birth_date().equals(cidBirthday)) {
                                showMismatchDialog(childInfo);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(cidBirthday)) {
                if (!childInfo.getChild_birth_date().equals(cidBirthday)) {
                    showMismatchDialog(childInfo);
                    return;
                }
            }
        }
        // All checks passed, so the record is submitted under a progress dialog.
        showProgressDialog("正在提交数据，请稍等！", true);
        activity.adultLogic.submitChildRecord(childInfo);
    }

    /**
     * 当出生日期或身份证号码有变更时，生日匹配dialog
     */
    private void showMismatchDialog(AdultJdInfo childInfo) {
        // Stored in confirmDialog so the click listeners can reach it; the dismiss listener clears
        // it again.
        confirmDialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        confirmDialog.setContentLayout(R.layout.dialog_exit_layout);
        TextView titleTv = (TextView) confirmDialog.findViewById(R.id.tv_error_title);
        TextView cancelTv = (TextView) confirmDialog.findViewById(R.id.tv_cancel);
        TextView confirmTv = (TextView) confirmDialog.findViewById(R.id.tv_relogin);
        titleTv.setText("您输入的出生日期和身份证信息不一致，是否确认提交数据？");
        confirmTv.setText("是");
        cancelTv.setText("否");
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // Yes submits the same childInfo unchanged; No only closes the dialog.
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showProgressDialog("正在提交数据，请稍等！", true);
                activity.adultLogic.submitChildRecord(childInfo);
            }
        });
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
        confirmDialog.show();
    }

    /**
     * 组装数据
     */
    public AdultJdInfo collectFormData() {
        // Reads every field into a new AdultJdInfo. The trimmed text values are also kept in the
        // matching fields.
        AdultJdInfo childInfo = new AdultJdInfo();
        childInfo.setChild_code(childCode);
        nameText = nameEdit.getText().toString().trim();
        birthDateText = birthDayEdit.getText().toString().trim();
        sexText = sexEdit.getText().toString().trim();
        idCardText = idCardEdit.getText().toString().trim();
        occupationText = occupationEdit.getText().toString().trim();
        educationText = educationEdit.getText().toString().trim();
        mobileText = mobileEdit.getText().toString().trim();
        otherPhoneText = otherPhoneEdit.getText().toString().trim();
        bloodTypeText = bloodTypeEdit.getText().toString().trim();
        marriageText = marriageEdit.getText().toString().trim();
        // Without a tag (no area picked and none loaded), the prefix keeps its previous value,
        // initially a single space.
        if (householdAddressEdit.getTag() != null) {//户籍地址
            householdPrefix = householdAddressEdit.getTag().toString().trim();
        }
        // A blank detail becomes a single space, so the joined string always has text on both
        // sides of the dot.
        if (!StringUtils.isEmpty(householdDetailEdit.getText().toString().trim())) {//户籍详细地址
            householdDetail = householdDetailEdit.getText().toString().trim();
        } else {
            householdDetail = " ";
        }
        if (residenceAddressEdit.getTag() != null) {//现居住地地址
            residencePrefix = residenceAddressEdit.getTag().toString().trim();
        }
        if (!StringUtils.isEmpty(residenceDetailEdit.getText().toString().trim())) {//现居住地地址详情
            residenceDetail = residenceDetailEdit.getText().toString().trim();
        } else {
            residenceDetail = " ";
        }
        if (postAddressEdit.getTag() != null) {//通信地址
            postPrefix = postAddressEdit.getTag().toString().trim();
        }
        if (!StringUtils.isEmpty(postDetailEdit.getText().toString().trim())) {//通信地址
            postDetail = postDetailEdit.getText().toString().trim();
        } else {
            postDetail = " ";
        }
        allergyText = allergyEdit.getText().toString().trim();
        childInfo.setChild_name(nameText);
        childInfo.setChild_birth_date(birthDateText);
        childInfo.setChild_sex(sexCode);
        childInfo.setChild_sex_name(sexText);
        childInfo.setChild_blood_type(bloodTypeCode);
        childInfo.setChild_blood_type_name(bloodTypeText);
        childInfo.setChild_id_card(idCardText);
        childInfo.setChild_mobile_number(mobileText);
        childInfo.setChild_phone_number(otherPhoneText);
        // The details are checked after the prefixes are read but before the joined strings are
        // built. A dot inside a detail would make the stored value split in the wrong place when
        // reloaded.
        if (!StringUtils.isEmpty(householdDetail) && householdDetail.contains(DOT_SEPARATOR)) {
            showToast("户籍详细地址不能包含.符号");
            return null;
        }
        if (!StringUtils.isEmpty(residenceDetail) && residenceDetail.contains(DOT_SEPARATOR)) {
            showToast("家庭详细地址不能包含.符号");
            return null;
        }
        if (!StringUtils.isEmpty(postDetail) && postDetail.contains(DOT_SEPARATOR)) {
            showToast("通讯详细地址不能包含.符号");
            return null;
        }
        // Joins prefix and detail with a dot. Prefix "P.C.D" and detail "Room 2" give "P.C.D.Room
        // 2", which fillForm splits back at the last dot into "P.C.D" and "Room 2".
        String householdAddress = householdPrefix + "." + householdDetail;
        String residenceAddress = residencePrefix + "." + residenceDetail;
        String postAddress = postPrefix + "." + postDetail;
        // Household goes to residence_address, current residence to address, and postal to
        // post_address; fillForm reads them back from the same properties.
        childInfo.setChild_residence_address(householdAddress);
        childInfo.setChild_address(residenceAddress);
        childInfo.setChild_post_address(postAddress);
        childInfo.setChild_zy(occupationText);
        childInfo.setChild_zy_code(occupationCode);
        childInfo.setChild_hy(marriageText);
        childInfo.setChild_xl(educationText);
        childInfo.setChild_mxb_name(allergyText);
        childInfo.setChild_mxb_id(allergyCode);
        return childInfo;
    }

    /**
     * 设置为可编辑或不可编辑
     */
    public void setFormEnabled(boolean enabled) {
        // Toggles each field together with its hint: enabled shows the prompt hints, while
        // disabled clears them so read-only fields show only their values.
        nameEdit.setEnabled(enabled);
        sexEdit.setEnabled(enabled);
        idCardEdit.setEnabled(enabled);
        occupationEdit.setEnabled(enabled);
        educationEdit.setEnabled(enabled);
        mobileEdit.setEnabled(enabled);
        otherPhoneEdit.setEnabled(enabled);
        bloodTypeEdit.setEnabled(enabled);
        marriageEdit.setEnabled(enabled);
        householdAddressEdit.setEnabled(enabled);
        householdDetailEdit.setEnabled(enabled);
        residenceAddressEdit.setEnabled(enabled);
        residenceDetailEdit.setEnabled(enabled);
        postAddressEdit.setEnabled(enabled);
        postDetailEdit.setEnabled(enabled);
        allergyEdit.setEnabled(enabled);
        if (enabled) {
            nameEdit.setHint(R.string.adult_hint_name);
            sexEdit.setHint(R.string.adult_hint_sex);
            idCardEdit.setHint(R.string.adult_hint_idcard);
            occupationEdit.setHint(R.string.adult_hint_zy);
            educationEdit.setHint(R.string.adult_hint_xl);
            mobileEdit.setHint(R.string.adult_hint_phone);
            otherPhoneEdit.setHint(R.string.adult_hint_qtdh);
            marriageEdit.setHint(R.string.adult_hint_hyzk);
            householdAddressEdit.setHint(R.string.adult_hint_xzdq);
            householdDetailEdit.setHint(R.string.adult_hint_xxdz);
            residenceAddressEdit.setHint(R.string.adult_hint_xzdq);
            residenceDetailEdit.setHint(R.string.adult_hint_xxdz);
            postAddressEdit.setHint(R.string.adult_hint_xzdq);
            postDetailEdit.setHint(R.string.adult_hint_xxdz);
            allergyEdit.setHint(R.string.adult_hint_mxbs);
        } else {
            nameEdit.setHint("");
            birthDayEdit.setHint("");
            sexEdit.setHint("");
            idCardEdit.setHint("");
            occupationEdit.setHint("");
            educationEdit.setHint("");
            mobileEdit.setHint("");
            otherPhoneEdit.setHint("");
            bloodTypeEdit.setHint("");
            marriageEdit.setHint("");
            householdAddressEdit.setHint("");
            householdDetailEdit.setHint("");
            residenceAddressEdit.setHint("");
            residenceDetailEdit.setHint("");
            postAddressEdit.setHint("");
            postDetailEdit.setHint("");
            allergyEdit.setHint("");
        }
    }

    /**
     * 设置身份证是否可编辑
     */
    public void setIdCardEnabled(boolean enabled) {
        // Lets the host lock or unlock the id card on its own, independent of setFormEnabled.
        idCardEdit.setEnabled(enabled);
    }

    @Override
    public void onDateSelected(TimePickerView view, int year, int month, int day) {
        // Builds yyyy-MM-dd from a zero-based month, padding month and day to two digits; year
        // 1990, month 0 and day 5 give 1990-01-05.
        String dateStr = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-"
                + (day < 10 ? "0" + day : day);
        // The chosen date parses to its midnight, so today is accepted and only later days exceed
        // the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date;
        long time = 0;
        long nowtime = 0;
        try {
            date = sdf.parse(dateStr);
            time = date.getTime();
            date = new Date(System.currentTimeMillis());
            nowtime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing throws, both times stay 0 and the date is accepted.
        if (time > nowtime) {
            showToast("出生日期不能大于当前系统日期");
            birthDayEdit.setText("");
        } else {
            birthDayEdit.setText(dateStr);
        }
    }

    /**
     * 处理字典加载的回调
     */
    public void onDictLoaded(Message msg) {
        // Routes a dictionary result by its request param, caches the list for later taps, sizes
        // the name array and opens the dialog at once. A null or empty list opens nothing.
        if (msg.obj != null) {
            LogicResult result = (LogicResult) msg.obj;
            String code = result.getParam();
            AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) result.getData();
            if (CODE_2.equals(code)) { //职业
                occupationList = baseInfo.getData();
                if (occupationList != null && occupationList.size() > 0) {
                    occupationNames = new String[occupationList.size()];
                    for (int i = 0; i < occupationList.size(); i++) {
                        occupationNames[i] = occupationList.get(i).getName();
                    }
                    selectType = SELECT_OCCUPATION;
                    showSingleChoiceDialog("请选择职业", occupationNames);
                }
            } else if (CODE_4.equals(code)) { //学历
                educationList = baseInfo.getData();
                if (educationList != null && educationList.size() > 0) {
                    educationNames = new String[educationList.size()];
                    for (int i = 0; i < educationList.size(); i++) {
                        educationNames[i] = educationList.get(i).getName();
                    }
                    selectType = SELECT_EDUCATION;
                    showSingleChoiceDialog("请选择学历", educationNames);
                }
            } else if (CODE_3.equals(code)) { //婚姻状况
                marriageList = baseInfo.getData();
                if (marriageList != null && marriageList.size() > 0) {
                    marriageNames = new String[marriageList.size()];
                    for (int i = 0; i < marriageList.size(); i++) {
                        marriageNames[i] = marriageList.get(i).getName();
                    }
                    selectType = SELECT_MARRIAGE;
                    showSingleChoiceDialog("请选择婚姻状况", marriageNames);
                }
            }
        }
    }

    /**
     * Shows the server message, or a default text, and then closes the host activity.
     */
    public void onEditSuccess(Message msg, String message) {
        showToast(msg.obj != null ? msg.obj.toString() : "编辑成功");
        activity.finish();
    }

    /**
     * 在表单上面填充数据
     */
    @Override
    public void onLoadSuccess(Message msg) {
        // The payload is an AdultModelObjectBaseInfo wrapping the AdultJdInfo that fillForm
        // spreads over the fields.
        if (msg.obj != null) {
            AdultJdInfo info = (AdultJdInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();
            fillForm(info);
        }
    }

    /**
     * 删除前check回调
     */
    public void onDeleteCheck(Message msg) {
        // Unwraps the LogicResult and then the AdultModelObjectBaseInfo to a HasBespeakInfo. The
        // question reads delete for adultType 1002 and unbind otherwise, and names any open items;
        // a null info keeps the plain question.
        LogicResult result = (LogicResult) msg.obj;
        HasBespeakInfo info = (HasBespeakInfo) ((AdultModelObjectBaseInfo) result.getData()).getData();
        String confirmMsg = "1002".equals(activity.adultType) ? "是否删除此成人?" : "是否取消绑定?";
        if (info != null) {
            //1-有预约信息；2-有缺苗登记
            if ("1".equals(info.getIs_has_vaccine())) {//有没有完成的预约单信息
                confirmMsg = "1002".equals(activity.adultType) ? "该成人有未完成的预订单，是否删除此成人?" : "该成人有未完成的预订单，是否取消绑定?";
            } else if ("2".equals(info.getIs_has_vaccine())) {//有没有完成的缺苗登记信息
                confirmMsg = "1002".equals(activity.adultType) ? "该成人有未完成的缺苗登记单，是否删除此成人?" : "该成人有未完成的缺苗登记单，是否取消绑定?";
            }
        }
        showConfirmDialog(confirmMsg);
    }

    /**
     * 加载错误
     */
    public void onLoadFail(Message msg) {
        showToast(msg.obj != null ? msg.obj.toString() : "获取数据失败");
    }

    /**
     * obj is shown only when it is a String; any other object falls back to the default text.
     */
    public void onLoadError(Message msg) {
        showToast(msg.obj != null && msg.obj instanceof String ? msg.obj.toString() : "获取数据失败");
    }

    /**
     * 填充表单
     */
    private void fillForm(AdultJdInfo info) {
        // The original values are captured before any field is set, so submitForm can later tell
        // which ones the user changed.
        cidBirthday = info.getCid_birthday();
        originalMobile = info.getChild_mobile_number();
        originalPhone = info.getChild_phone_number();
        originalIdCard = info.getChild_id_card();
        originalBirthDate = info.getChild_birth_date();
        nameEdit.setText(info.getChild_name());
        // The birth date is set before the id card. When the id-card watcher is attached, setting
        // idCardEdit below runs it afterwards, and it can clear or re-derive this date.
        birthDayEdit.setText(info.getChild_birth_date());
        sexEdit.setText(info.getChild_sex_name());
        bloodTypeEdit.setText(info.getChild_blood_type_name());
        // Reverse lookup from the loaded name to its code. With no match, the code keeps its
        // current value, the default from initFormState.
        for (int i = 0; i < GENDER_NAMES.length; i++) {
            if (GENDER_NAMES[i].equals(info.getChild_sex_name())) {
                sexCode = GENDER_CODES[i];
            }
        }
        for (int i = 0; i < BLOOD_TYPE_NAMES.length; i++) {
            if (BLOOD_TYPE_NAMES[i].equals(info.getChild_blood_type_name())) {
                bloodTypeCode = BLOOD_TYPE_CODES[i];
            }
        }
        idCardEdit.setText(info.getChild_id_card());
        mobileEdit.setText(info.getChild_mobile_number());
        otherPhoneEdit.setText(info.getChild_phone_number());
        // Each address splits only at its last dot, because the lookahead allows no further dot
        // after it. "P.C.D.Room 2" gives "P.C.D", shown as "PCD" with the dotted tag, and "Room 2"
        // as the detail.
        String hjdz = info.getChild_residence_address();
        if (!StringUtils.isEmpty(hjdz) && hjdz.contains(DOT_SEPARATOR)) {
            if (hjdz.split("\\.(?=[^.]*$)").length == 2) {
                if (!StringUtils.isEmpty(hjdz.split("\\.(?=[^.]*$)")[0])) {
                    householdAddressEdit.setText(hjdz.split("\\.(?=[^.]*$)")[0].replace(DOT_SEPARATOR, ""));
                    householdAddressEdit.setTag(hjdz.split("\\.(?=[^.]*$)")[0]);
                }
                if (!StringUtils.isEmpty(hjdz.split("\\.(?=[^.]*$)")[1])) {
                    householdDetailEdit.setText(hjdz.split("\\.(?=[^.]*$)")[1]);
                }
            } else if (hjdz.split("\\.(?=[^.]*$)").length == 1 && hjdz.endsWith(DOT_SEPARATOR)) {
                // Reached for a value ending in the dot, such as "P.C.D.": split drops the
                // trailing empty string, so only the prefix is filled.
                if (!StringUtils.isEmpty(hjdz.split("\\.(?=[^.]*$)")[0])) {
                    householdAddressEdit.setText(hjdz.split("\\.(?=[^.]*$)")[0].replace(DOT_SEPARATOR, ""));
                    householdAddressEdit.setTag(hjdz.split("\\.(?=[^.]*$)")[0]);
                }
            }
        } else if (!StringUtils.isEmpty(hjdz) && !hjdz.contains(DOT_SEPARATOR)) {
            // With no dot at all, the whole value is treated as the detail.
            householdDetailEdit.setText(hjdz);
        }
        // The current residence address is parsed the same way.
        String xjdz = info.getChild_address();
        if (!StringUtils.isEmpty(xjdz) && xjdz.contains(DOT_SEPARATOR)) {
            if (xjdz.split("\\.(?=[^.]*$)").length == 2) {
                if (!StringUtils.isEmpty(xjdz.split("\\.(?=[^.]*$)")[0])) {
                    residenceAddressEdit.setText(xjdz.split("\\.(?=[^.]*$)")[0].replace(DOT_SEPARATOR, ""));
                    residenceAddressEdit.setTag(xjdz.split("\\.(?=[^.]*$)")[0]);
                }
                if (!StringUtils.isEmpty(xjdz.split("\\.(?=[^.]*$)")[1])) {
                    residenceDetailEdit.setText(xjdz.split("\\.(?=[^.]*$)")[1]);
                }
            } else if (xjdz.split("\\.(?=[^.]*$)").length == 1 && xjdz.endsWith(DOT_SEPARATOR)) {
                if (!StringUtils.isEmpty(xjdz.split("\\.(?=[^.]*$)")[0])) {
                    residenceAddressEdit.setText(xjdz.split("\\.(?=[^.]*$)")[0].replace(DOT_SEPARATOR, ""));
                    residenceAddressEdit.setTag(xjdz.split("\\.(?=[^.]*$)")[0]);
                }
            }
        } else if (!StringUtils.isEmpty(xjdz) && !xjdz.contains(DOT_SEPARATOR)) {
            residenceDetailEdit.setText(xjdz);
        }
        // The postal address is parsed the same way.
        String txdz = info.getChild_post_address();
        if (!StringUtils.isEmpty(txdz) && txdz.contains(DOT_SEPARATOR)) {
            if (txdz.split("\\.(?=[^.]*$)").length == 2) {
                if (!StringUtils.isEmpty(txdz.split("\\.(?=[^.]*$)")[0])) {
                    postAddressEdit.setText(txdz.split("\\.(?=[^.]*$)")[0].replace(DOT_SEPARATOR, ""));
                    postAddressEdit.setTag(txdz.split("\\.(?=[^.]*$)")[0]);
                }
                if (!StringUtils.isEmpty(txdz.split("\\.(?=[^.]*$)")[1])) {
                    postDetailEdit.setText(txdz.split("\\.(?=[^.]*$)")[1]);
                }
            } else if (txdz.split("\\.(?=[^.]*$)").length == 1 && txdz.endsWith(DOT_SEPARATOR)) {
                if (!StringUtils.isEmpty(txdz.split("\\.(?=[^.]*$)")[0])) {
                    postAddressEdit.setText(txdz.split("\\.(?=[^.]*$)")[0].replace(DOT_SEPARATOR, ""));
                    postAddressEdit.setTag(txdz.split("\\.(?=[^.]*$)")[0]);
                }
            }
        } else if (!StringUtils.isEmpty(txdz) && !txdz.contains(DOT_SEPARATOR)) {
            postDetailEdit.setText(txdz);
        }
        occupationEdit.setText(info.getChild_zy());
        educationEdit.setText(info.getChild_xl());
        marriageEdit.setText(info.getChild_hy());
        // allergyCode is seeded from the record, so the chronic-disease screen opens with these
        // ids.
        allergyEdit.setText(info.getChild_mxb_name());
        allergyEdit.setTag(info.getChild_mxb_id());
        allergyCode = info.getChild_mxb_id();
        occupationCode = info.getChild_zy_code();
    }

    /**
     * 展示消息
     */
    public void showMessage(Message msg) {
        // Null or empty messages are ignored.
        if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
            showToast(msg.obj.toString());
        }
    }

    private void initWebView() {
        // JavaScript, zoom gestures without on-screen controls, and media autoplay without a
        // gesture are allowed, and on API 21+ mixed HTTP and HTTPS content too.
        dossierWebView.getSettings().setJavaScriptEnabled(true);// 允许执行JS
        dossierWebView.getSettings().setSupportZoom(true);//设置是否应该支持使用其屏幕缩放控件和手势缩放
        dossierWebView.getSettings().setBuiltInZoomControls(false);
        dossierWebView.getSettings().setDisplayZoomControls(false);
        dossierWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);//播放音频，多媒体需要用户手动？设置为false为可自动播放
        // 设置web页面的视图
        dossierWebView.setWebViewClient(new AdultDjWebViewClient());
        if (Build.VERSION.SDK_INT >= 21) {
            dossierWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * 监听web调用
     */
    public class AdultDjWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matching is by substring anywhere in the URL. Edit links open the edit screen, a
            // delSuccess link returns to the main page, and any other web link loads in this
            // WebView; true stops the WebView's own load, while false lets it handle non-web URLs
            // itself.
            if (url.contains("http://") || url.contains("https://")) {
                if (url.contains("mobileVaccineEdit")) {
                    // Reuses the host's own intent, so its extras travel along with isEdit and
                    // addUrl. REQUEST_WEB_RELOAD makes onActivityResult reload the page when the
                    // screen returns OK.
                    Intent intent = activity.getIntent();
                    intent.setClass(activity, EditCOVIDPatientInfoActivity.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("addUrl", url);
                    startActivityForResult(intent, REQUEST_WEB_RELOAD);
                } else if (url.contains("mobileVaccine/delSuccess")) {
                    showToast("删除成功");
                    Intent intent = new Intent(activity, MainPageUIActivity.class);
                    // CLEAR_TOP removes activities above an existing main page from the stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Non-web schemes go to the system with ACTION_VIEW. A missing handler throws,
                // which is caught, so navigation simply stops.
                if (!request.getUrl().toString().contains("http://") && !request.getUrl().toString().contains("https://")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", request.getUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Web URLs go through the string overload. Its return value is ignored, and
                    // this method returns true.
                    shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
            } else {
                shouldOverrideUrlLoading(view, request.toString());
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error, so such a page is not displayed.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
