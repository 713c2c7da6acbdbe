/*
 * Edits and submits a personal filing record for a child or an adult in one form fragment. A
 * PersonInfo passed in through newInstance is copied into fields and views by fillForm. Views keep
 * display text while their tags hold codes, and buildPersonInfo reads both back into a fresh
 * PersonInfo on submit. validateSubmit checks that object before PersonLogic.savePerson sends it,
 * and results come back as messages to handleMessage. Relation and ID-type lookup lists are cached
 * on the AppDroid instance and fetched on demand when empty, while pickers, child activities and
 * the date dialog write choices straight into the views.
 */
package com.veldanix.jmb.ui.bind.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.ui.bind.BaseDiseaseListActivity;
import com.veldanix.jmb.ui.bind.view.BottomListPopup;
import com.veldanix.jmb.ui.inoculationpoint.SelectDistrictActivity;
import com.veldanix.jmb.ui.adult.ui.AdultSelectProvinceActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.utils.BindHelper;
import com.veldanix.jmb.utils.EmptyUtils;
import com.veldanix.jmb.utils.InputFilterUtils;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import razerdp.widget.QuickPopup;

/**
 * Registered as its own click listener in setListeners and passed to inflateRootView, so the taps
 * wired here arrive in onClick.
 */
public class FilingBySelfFragment extends NetHandlerFragment {
    /**
     * Targets for the shared date dialog, read in showDatePicker's switch; onClick assigns only
     * TYPE_BCG_DATE, TYPE_HEPB_DATE and TYPE_COVID_DATE to dateTarget.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_KJM_DATE = 1;
    private static final int TYPE_OTHER_DATE = 2;
    private static final int TYPE_BCG_DATE = 3;
    private static final int TYPE_HEPB_DATE = 4;
    private static final int TYPE_DISEASE_DATE = 5;
    private static final int TYPE_COVID_DATE = 6;
    private static String[] requestTypes;

    //日期选择目标：3-卡介苗  4-乙肝疫苗  6-新冠感染末次日期
    private static int dateTarget;

    private static final String DOT_SEPARATOR = ".";
    // 页面跳转对应的Request Code
    public static final int REQUEST_BACTERIA_LOCATION = 1001;
    public static final int REQUEST_HUJI_ADDRESS = 1002;
    public static final int REQUEST_LIVE_ADDRESS = 1003;
    /**
     * Request code for BaseDiseaseListActivity; its result arrives as a BaseDataTypeBean in the
     * "selectItem" extra.
     */
    public static final int REQUEST_BASE_DISEASE = 1005;
    private static final String[] REQUEST_CODES = {"1001", "1002", "1003"};

    private ChildrenLogic childrenLogic;
    private CityLogic cityLogic;
    private PersonLogic mPersonLogic;
    // 待提交的人员信息对象
    private PersonInfo draftPersonInfo;
    /**
     * Record passed in through newInstance; null when filing a new person, which makes onCreate
     * treat the form as a child filing.
     */
    private PersonInfo personInfo;
    /**
     * Last station returned by SelectDistrictActivity; its name and code are written to
     * bacteriaLocationView, which is what buildPersonInfo reads.
     */
    private InoculationPointInfo inoculationPointInfo;

    /**
     * Read from arguments. When false, loadData prefetches relation lists and preselects the
     * guardian relation; when true, a finished relation fetch opens its picker at once, and a
     * loaded relationship code of "2001" lets submit skip the AppDroid popup check.
     */
    private boolean hasInfo;
    /**
     * Shared by the guardian ID watcher, the ID-type picker listener and validateSubmit; every
     * caller treats a non-empty result from checkIdCard as an error.
     */
    private BindHelper idCardChecker = new BindHelper();
    //是否为儿童
    public boolean isChild;
    /**
     * True only for a child record whose getIsLessOne() is "1"; it makes gestational weeks, days
     * and parity required and shows their red dots.
     */
    public boolean isLessOne;

    private String tempCode;
    //原始人员信息
    private String stationCode;
    private String stationName;
    private String personCode;
    private String name;
    private String idType;
    private String idTypeName;
    private String cid;
    private String birth;
    private String sex;
    private String sexId;

    // 户籍地址（省市区部分）
    private String hjAddressCode = "";
    // 户籍详细地址
    private String hjAddressSubCode = "";
    // 现住址（省市区部分）
    private String addressCode = "";
    // 现住址详细地址
    private String addressSubCode = "";

    private String mobPhone;
    private String diseaseCode;
    private String disease;
    private String gestationalWeeks;
    private String gestationalDays;
    private String parity;
    private String relationshipCode;
    private String relationshipName;
    /**
     * Code of the COVID answer: the picker gives "0" for its first item and "1" for the second,
     * and validateSubmit requires an infection date only for "0".
     */
    private String hasInfectionId;
    private String hasInfection;
    private String infectionTime;
    private String parentsType;
    private String parentsTypeName;
    private String parentsName;
    /**
     * Loaded guardian phone; validateSubmit rejects a changed guardian phone containing "*", while
     * the unchanged loaded value is accepted as it stands.
     */
    private String parentsPhone;
    private String parentsIdType;
    private String parentsIdTypeName;
    /**
     * Loaded guardian ID number; the ID-type picker re-checks the field only when this is empty or
     * differs from what is now typed.
     */
    private String parentsCid;
    private String bcgShotDate;
    private String hepbShotDate;

    private RelativeLayout topView, titleLayout;

    //编辑
    private LinearLayout editTitleView;
    private TextView cancelView;
    private TextView titleText;
    private TextView confirmView;

    //编辑列表
    private EditText nameEdit;
    private TextView idTypeView, tips1View;
    private LinearLayout sfzLayout;
    private EditText personIdNoEdit;
    private TextView tips2View;
    private TextView sexView;
    private TextView tips3View;
    private TextView birthdayView;
    private TextView tips4View;
    private LinearLayout injectUnitLayout;
    private TextView bacteriaLocationView;
    private LinearLayout hujiDetailLayout;
    private TextView hujiAddressView;
    private EditText hujiAddressDetailEdit;
    private LinearLayout liveAddressDetailLayout;
    private TextView liveAddressView;
    private EditText liveAddressDetailEdit;
    private EditText personPhoneEdit;
    private LinearLayout adultBaseDiseaseLayout;
    private TextView baseDiseaseView;
    private TextView relationWithSelfView;
    private LinearLayout otherConditionLayout;
    private EditText guardianNameEdit;
    private EditText guardianPhoneEdit;
    private TextView guardianIdTypeView;
    private EditText guardianIdNoEdit;
    private LinearLayout injectConditionLayout;
    private TextView kjmBacteriaDateView;
    private ImageButton kjmDateButton;
    private TextView ygyBacteriaDateView;
    private ImageButton ygyDateButton;
    private Button submitButton;
    private RelativeLayout bottomView;
    private LinearLayout editView;
    private LinearLayout editFilingLayout;
    private TextView editTextView;
    private LinearLayout delFilingLayout;
    private TextView deleteView;

    private TextView covidInfectedView, redStarCovidDateView;
    private TextView covidInfectedLastDateView;

    private LinearLayout childPregnantLayout;
    private View pregnantWeekDot;
    private EditText pregnantWeekEdit;
    private View parityDot;
    private EditText pregnantWeekDaysEdit;
    private EditText parityEdit;
    private TextView guardianRelationView;
    /**
     * Bottom-list pickers are built on first use and then reused for every later tap.
     */
    private BottomListPopup relationPicker;
    private BottomListPopup guardianRelationPicker;
    private BottomListPopup idTypePicker;
    private BottomListPopup covidPicker;
    private DatePickerHelper datePicker;

    /**
     * Bind-failure popup from PopupUtils, held so handleMessage can dismiss it before showing
     * another.
     */
    private QuickPopup popup;

    /**
     * Phone number as loaded; validateSubmit checks the phone format only when the field text
     * differs from it, so an unchanged number is not format-checked.
     */
    private String originalMobPhone;

    /**
     * Packs the record and the hasInfo flag into the arguments Bundle; hasInfo goes in as a boxed
     * Boolean through putSerializable, which getBoolean in onCreate reads back. Passing a null
     * personInfo gives a new child filing.
     */
    public static FilingBySelfFragment newInstance(boolean hasInfo, PersonInfo personInfo) {
        Bundle args = new Bundle();
        args.putSerializable("person_info", personInfo);
        args.putSerializable("hasInfo", hasInfo);

        FilingBySelfFragment filingBySelfFragment = new FilingBySelfFragment();
        filingBySelfFragment.setArguments(args);
        return filingBySelfFragment;
    }

    /**
     * Reads arguments before any view exists. Without arguments every flag keeps its default, so
     * isChild stays false; with arguments but no person_info, isChild is true and isLessOne stays
     * false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            personInfo = (PersonInfo) args.getSerializable("person_info");
            hasInfo = args.getBoolean("hasInfo");
            // 新建档（无 person_info）时是儿童建档
            isChild = personInfo == null || personInfo.isChild;
            // isLessOne is derived only for an existing child record; an adult record leaves it
            // false.
            if (isChild && personInfo != null) {
                isLessOne = "1".equals(personInfo.getIsLessOne());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, container, R.layout.fragment_filing_by_self, this);
    }

    /**
     * PersonLogic posts its results to this fragment's handler, whose messages handleMessage
     * processes, and is given the fragment's lifecycle.
     */
    @Override
    protected void initPresenter() {
        super.initPresenter();
        mPersonLogic = new PersonLogic();
        mPersonLogic.attach(getHandler(), getLifecycle());
    }

    /**
     * Order matters: views must be bound before loadData fills them, and listeners are attached
     * last, so the guardian ID text set by fillForm does not fire the ID watcher.
     */
    @Override
    public void init() {
        bindViews();
        loadData();
        setListeners();
    }

    /**
     * Looks up every view once from rootView; loadingView is a field inherited from the base
     * class.
     */
    private void bindViews() {
        loadingView = rootView.findViewById(R.id.loading_view);

        topView = rootView.findViewById(R.id.rl_top_view);
        titleLayout = rootView.findViewById(R.id.title_lay);
        editTitleView = rootView.findViewById(R.id.ll_edit_title_view);

        cancelView = rootView.findViewById(R.id.tv_cancel);
        titleText = rootView.findViewById(R.id.title_txt);
        confirmView = rootView.findViewById(R.id.tv_confirm);

        nameEdit = rootView.findViewById(R.id.et_name);
        idTypeView = rootView.findViewById(R.id.tv_person_id_type);
        tips1View = rootView.findViewById(R.id.tv_tips1);
        sfzLayout = rootView.findViewById(R.id.ll_sfz_view);
        personIdNoEdit = rootView.findViewById(R.id.et_person_id_no);
        tips2View = rootView.findViewById(R.id.tv_tips2);
        sexView = rootView.findViewById(R.id.tv_sex);
        tips3View = rootView.findViewById(R.id.tv_tips3);
        birthdayView = rootView.findViewById(R.id.tv_birthday);
        tips4View = rootView.findViewById(R.id.tv_tips4);

        injectUnitLayout = rootView.findViewById(R.id.lly_inject_unit);
        bacteriaLocationView = rootView.findViewById(R.id.tv_bacteria_location);
        hujiDetailLayout = rootView.findViewById(R.id.ll_huji_detail_view);
        hujiAddressView = rootView.findViewById(R.id.tv_huji_address);
        hujiAddressDetailEdit = rootView.findViewById(R.id.et_huji_address_detail);
        liveAddressDetailLayout = rootView.findViewById(R.id.ll_live_address_detail_view);
        liveAddressView = rootView.findViewById(R.id.tv_live_address);
        liveAddressDetailEdit = rootView.findViewById(R.id.et_live_address_detail);
        personPhoneEdit = rootView.findViewById(R.id.et_person_phone);

        adultBaseDiseaseLayout = rootView.findViewById(R.id.lly_adult_base_disease);
        baseDiseaseView = rootView.findViewById(R.id.tv_base_disease);
        relationWithSelfView = rootView.findViewById(R.id.tv_relation_with_self);

        injectConditionLayout = rootView.findViewById(R.id.lly_inject_condition);
        kjmBacteriaDateView = rootView.findViewById(R.id.tv_kjm_bacteria_date);
        kjmDateButton = rootView.findViewById(R.id.btn_kjm_date);
        ygyBacteriaDateView = rootView.findViewById(R.id.tv_ygy_bacteria_date);
        ygyDateButton = rootView.findViewById(R.id.btn_ygy_date);
        submitButton = rootView.findViewById(R.id.btn_submit);

        bottomView = rootView.findViewById(R.id.rl_bottom_view);
        editView = rootView.findViewById(R.id.ll_edit_view);

        delFilingLayout = rootView.findViewById(R.id.ll_del_filing);
        deleteView = rootView.findViewById(R.id.tv_delete);
        editFilingLayout = rootView.findViewById(R.id.ll_edit_filing);
        editTextView = rootView.findViewById(R.id.tv_edit);
        covidInfectedView = rootView.findViewById(R.id.tv_covid_infected);
        covidInfectedLastDateView = rootView.findViewById(R.id.tv_covid_infected_last_date);

        otherConditionLayout = rootView.findViewById(R.id.lly_other_condition);
        guardianRelationView = rootView.findViewById(R.id.tv_guardian_relation);
        guardianNameEdit = rootView.findViewById(R.id.et_guardian_name);
        guardianPhoneEdit = rootView.findViewById(R.id.et_guardian_phone);
        guardianIdTypeView = rootView.findViewById(R.id.tv_guardian_id_type);
        guardianIdNoEdit = rootView.findViewById(R.id.et_guardian_id_no);

        childPregnantLayout = rootView.findViewById(R.id.lly_child_pregnant_week_and_child_order);
        pregnantWeekEdit = rootView.findViewById(R.id.et_pregnant_week);
        pregnantWeekDaysEdit = rootView.findViewById(R.id.et_pregnant_week_days);
        parityEdit = rootView.findViewById(R.id.et_parity);
        redStarCovidDateView = rootView.findViewById(R.id.tv_red_star_covid_infected_date);
        pregnantWeekDot = rootView.findViewById(R.id.dot_pregnant_week);
        parityDot = rootView.findViewById(R.id.dot_parity);
    }

    /**
     * Fills the form from the passed record, then for a new filing makes sure the relation lists
     * are present.
     */
    private void loadData() {
        loadingView.setVisibility(View.GONE);
        // With no record fillForm returns at once, so field values and section visibility keep
        // their layout defaults.
        fillForm(personInfo);
        if (!hasInfo) {
            if (AppDroid.getInstance().dataTypesSecond == null || AppDroid.getInstance().dataTypesSecond.size() == 0) {
                showLoading(getString(R.string.loading_text));
                // The third argument is what handleMessage later reads as "request_type"; "1"
                // routes the returned list into dataTypesSecond.
                mPersonLogic.getBaseDataTypeList("13", "0", "1");
            }
            if (isChild) {
                // Guardian relation defaults to the entry with code "52"; when the list is cached
                // it is applied now, otherwise the same loop runs in handleMessage after the
                // fetch.
                if (AppDroid.getInstance().dataTypesThird != null && AppDroid.getInstance().dataTypesThird.size() != 0) {
                    for (BaseDataTypeBean bean : AppDroid.getInstance().dataTypesThird) {
                        // The loop does not stop at a match, so if the list held code "52" twice
                        // the last entry would win.
                        if (TextUtils.equals("52", bean.getCode())) {
                            parentsType = bean.getCode();
                            parentsTypeName = bean.getName();
                            guardianRelationView.setText(parentsTypeName);
                            guardianRelationView.setTag(parentsType);
                        }
                    }
                } else {
                    showLoading(getString(R.string.loading_text));
                    mPersonLogic.getBaseDataTypeList("14", "0", "2");
                }
            }
        }
    }

    /**
     * 监护人证件号码通过格式校验后再核对：不能与受种者本人的证件号码相同。
     */
    private void verifyIdCard() {
        // Both numbers are trimmed and compared ignoring case, so a check character typed as "x"
        // or "X" counts as equal; a match only shows a toast and does not block submission.
        String guardianId = guardianIdNoEdit.getText().toString().trim();
        String personId = personIdNoEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(guardianId) && guardianId.equalsIgnoreCase(personId)) {
            showToast(getString(R.string.person_tip_input_guardian_id_no_error));
        }
    }

    /**
     * Routes taps on pickers and the submit button to onClick, and limits the three numeric
     * pregnancy fields to their ranges.
     */
    private void setListeners() {
        bacteriaLocationView.setOnClickListener(this);
        hujiAddressView.setOnClickListener(this);
        liveAddressView.setOnClickListener(this);

        baseDiseaseView.setOnClickListener(this);
        relationWithSelfView.setOnClickListener(this);

        kjmBacteriaDateView.setOnClickListener(this);

        ygyBacteriaDateView.setOnClickListener(this);

        guardianRelationView.setOnClickListener(this);
        guardianIdTypeView.setOnClickListener(this);

        submitButton.setOnClickListener(this);

        covidInfectedView.setOnClickListener(this);
        covidInfectedLastDateView.setOnClickListener(this);

        // 孕周1-99周
        InputFilterUtils.setInputRange(pregnantWeekEdit, 1, 99, null);
        // 天数0-6
        InputFilterUtils.setInputRange(pregnantWeekDaysEdit, 0, 6, null);
        // 胎次1-9
        InputFilterUtils.setInputRange(parityEdit, 1, 9, null);

        // Validates the guardian ID while it is typed, but only at complete lengths, so partial
        // input shows no message.
        guardianIdNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs only when the shown guardian ID type is the ID card or one of the two
                // permit types; for any other type nothing is checked.
                if (guardianIdTypeView.getText().toString().equals(getString(R.string.bind_id_card_sfz)) ||
                        getString(R.string.bind_id_card_new_permit).equals(guardianIdTypeView.getText().toString()) ||
                        getString(R.string.bind_id_card_permit).equals(guardianIdTypeView.getText().toString())) {
                    // The old permit at 15 characters is checked as a residence permit; a valid
                    // 15-character permit leaves without the comparison against the person's own
                    // ID.
                    if (getString(R.string.bind_id_card_permit).equals(guardianIdTypeView.getText().toString()) && editable.toString().length() == 15) {
                        String type15 = idCardChecker.checkIdCard(editable.toString(), BindHelper.TYPE_RESIDENCE_PERMIT);
                        if (!TextUtils.isEmpty(type15)) {
                            showToast(getString(R.string.person_tip_input_guardian_id_no_error));
                            return;
                        }
                    } else  if (editable.toString().length() == 18) {
                        String isError = idCardChecker.checkIdCard(editable.toString(), BindHelper.TYPE_ID_CARD);
                        if (getString(R.string.bind_id_card_new_permit).equals(guardianIdTypeView.getText().toString())) {
                            isError = idCardChecker.checkIdCard(editable.toString(), BindHelper.TYPE_RESIDENCE_PERMIT);
                        }
                        if (!TextUtils.isEmpty(isError)) {
                            showToast(getString(R.string.person_tip_input_right_id_card_no));
                        } else {
                            // Only a well-formed number goes on to the comparison with the
                            // person's own ID.
                            verifyIdCard();
                        }
                    }
                }
            }
        });
    }

    /**
     * Taps that need a lookup list open the picker when the AppDroid cache has entries and
     * otherwise start a fetch, whose result is handled in handleMessage.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_bacteria_location:
                intent = new Intent(getActivity(), SelectDistrictActivity.class);
                intent.putExtra("action_request_code", REQUEST_BACTERIA_LOCATION);
                startActivityForResult(intent, REQUEST_BACTERIA_LOCATION);
                break;
            case R.id.tv_base_disease:
                // 选择基础疾病
                intent = new Intent(getActivity(), BaseDiseaseListActivity.class);
                // Passes the disease code held in the view's tag, or null when nothing was chosen.
                intent.putExtra("disease_code", baseDiseaseView.getTag() != null ? baseDiseaseView.getTag().toString() : null);
                startActivityForResult(intent, REQUEST_BASE_DISEASE);
                break;
            case R.id.tv_relation_with_self:
                if (AppDroid.getInstance().dataTypesSecond != null && AppDroid.getInstance().dataTypesSecond.size() != 0) {
                    showRelationPicker();
                } else {
                    showLoading(getString(R.string.loading_text));
                    // After this fetch, handleMessage opens the relation picker only when hasInfo
                    // is true.
                    mPersonLogic.getBaseDataTypeList("13", "0", "1");
                }
                break;
            case R.id.tv_guardian_relation:
                if (AppDroid.getInstance().dataTypesThird != null && AppDroid.getInstance().dataTypesThird.size() != 0) {
                    showGuardianRelationPicker();
                } else {
                    showLoading(getString(R.string.loading_text));
                    // After this fetch, handleMessage opens the guardian relation picker only when
                    // hasInfo is true; otherwise it just applies the "52" default.
                    mPersonLogic.getBaseDataTypeList("14", "0", "2");
                }
                break;
            case R.id.tv_covid_infected:
                //是否感染过新冠
                showCovidPicker();
                break;
            case R.id.tv_covid_infected_last_date:
                // dateTarget must be set before showDatePicker, because the one reused dialog
                // reads it to decide which view to fill when a date is chosen.
                dateTarget = TYPE_COVID_DATE;
                showDatePicker();
                break;
            case R.id.tv_kjm_bacteria_date:
                dateTarget = TYPE_BCG_DATE;
                showDatePicker();
                break;
            case R.id.tv_ygy_bacteria_date:
                dateTarget = TYPE_HEPB_DATE;
                showDatePicker();
                break;
            case R.id.tv_huji_address:
                //户籍地址：省市区（县）
                Intent provinceIntent = new Intent(getActivity(), AdultSelectProvinceActivity.class);
                startActivityForResult(provinceIntent, REQUEST_HUJI_ADDRESS);
                break;
            case R.id.tv_live_address:
                //现住址：省市区（县）
                Intent provinceIntent2 = new Intent(getActivity(), AdultSelectProvinceActivity.class);
                startActivityForResult(provinceIntent2, REQUEST_LIVE_ADDRESS);
                break;
            case R.id.btn_submit:
                // validateSubmit also builds draftPersonInfo, so the object saved is the one just
                // checked.
                if (validateSubmit()) {
                    showLoading(getString(R.string.loading_text));
                    mPersonLogic.savePerson(draftPersonInfo);
                }
                break;
            case R.id.tv_guardian_id_type:
                // ID types are fetched with request type "3"; when they arrive handleMessage shows
                // the picker without further conditions.
                if (AppDroid.getInstance().dataTypesFirst == null || AppDroid.getInstance().dataTypesFirst.size() == 0) {
                    showLoading(getString(R.string.loading_text));
                    mPersonLogic.getBaseDataTypeList("15", "0", "3");
                } else {
                    showIdTypePicker();
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false, so the
     * user sees one message per tap. Most checks read draftPersonInfo, but some compare against
     * values kept from the loaded record.
     */
    private boolean validateSubmit() {
        // A logged-out user is sent to the login screen before any field is read.
        if (!AppDroid.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
            return false;
        }
        // Built before the checks, so draftPersonInfo reflects the form even when validation
        // fails.
        draftPersonInfo = buildPersonInfo();
        if (TextUtils.isEmpty(draftPersonInfo.getName())) {
            showToast(getString(R.string.person_tip_input_name));
            return false;
        }
        if (!StringUtils.isValidName(draftPersonInfo.getName())) {
            showToast(getString(R.string.enter_name_input_tip));
            return false;
        }
        // The vaccination station is required only for children; buildPersonInfo sets it only in
        // the child case.
        if (isChild && TextUtils.isEmpty(draftPersonInfo.getStationName())) {
            showToast(getString(R.string.person_tip_select_vaccinate_unit));
            return false;
        }
        if (TextUtils.isEmpty(draftPersonInfo.getHjAddress())) {
            showToast(getString(R.string.person_tip_select_huji_address));
            return false;
        }
        if (TextUtils.isEmpty(draftPersonInfo.getHjAddressDetail())) {
            showToast(getString(R.string.person_tip_input_huji_address_detail));
            return false;
        }
        // A detail is rejected only when it fails isValidAddressDetail and also contains "."; text
        // that fails the check without a dot passes here.
        if (!StringUtils.isValidAddressDetail(draftPersonInfo.getHjAddressDetail()) && draftPersonInfo.getHjAddressDetail().contains(DOT_SEPARATOR)) {
            showToast(getString(R.string.person_tip_huji_address_detail));
            return false;
        }
        if (TextUtils.isEmpty(draftPersonInfo.getAddress())) {
            showToast(getString(R.string.person_tip_select_live_address));
            return false;
        }
        if (TextUtils.isEmpty(draftPersonInfo.getAddressDetail())) {
            showToast(getString(R.string.person_tip_input_live_address_detail));
            return false;
        }
        if (!StringUtils.isValidAddressDetail(draftPersonInfo.getAddressDetail()) && draftPersonInfo.getAddressDetail().contains(DOT_SEPARATOR)) {
            showToast(getString(R.string.person_tip_live_address_detail));
            return false;
        }
        if (TextUtils.isEmpty(draftPersonInfo.getMobPhone())) {
            showToast(getString(R.string.person_tip_input_mobile_number));
            return false;
        } else if (!TextUtils.equals(originalMobPhone, personPhoneEdit.getText().toString()) && !StringUtils.checkFormat(StringUtils.TYPE_PHONE, draftPersonInfo.getMobPhone().trim())) {
            showToast(getString(R.string.person_tip_check_input_mobile_number));
            return false;
        }
        // Gestational weeks, days and parity are required only for a child under one.
        if (isLessOne) {
            if (isChild && TextUtils.isEmpty(draftPersonInfo.getGestationalWeeks())) {
                showToast(getString(R.string.person_tip_input_pregnant_weeks));
                return false;
            }
            if (isChild && TextUtils.isEmpty(draftPersonInfo.getGestationalDays())) {
                showToast(getString(R.string.person_tip_input_pregnant_weeks_days));
                return false;
            }
            if (isChild && TextUtils.isEmpty(draftPersonInfo.getParity())) {
                showToast(getString(R.string.person_tip_input_parity));
                return false;
            }
        }
        if (TextUtils.isEmpty(draftPersonInfo.getRelationshipName())) {
            showToast(getString(R.string.bind_tip_relation_with_self));
            return false;
        }
        // Continues only if hasInfo is true and the loaded relationship code is "2001", or if
        // AppDroid.showPopupForCode returns false for the chosen code. Example: a new filing whose
        // code makes showPopupForCode return true stops here with no toast from this method.
        // relationshipCode is the loaded value, not the one now selected.
        if (!((hasInfo && "2001".equals(relationshipCode)) || !AppDroid.getInstance().showPopupForCode(getActivity(), draftPersonInfo.getRelationshipCode()))) {
            return false;
        }
        if (TextUtils.isEmpty(draftPersonInfo.getHasInfection())) {
            showToast(getString(R.string.person_tip_covid_infected));
            return false;
        }
        // A last infection date is required only when the answer code is "0", the picker's first
        // item.
        if ("0".equals(draftPersonInfo.getHasInfectionId()) && TextUtils.isEmpty(draftPersonInfo.getInfectionTime())) {
            showToast(getString(R.string.person_tip_covid_infected_last_date));
            return false;
        }
        if (isChild && TextUtils.isEmpty(draftPersonInfo.getParentsTypeName())) {
            showToast(getString(R.string.person_tip_input_guardian_relation));
            return false;
        }
        if (isChild && TextUtils.isEmpty(draftPersonInfo.getParentsName())) {
            showToast(getString(R.string.person_tip_input_guardian_name));
            return false;
        }
        if (isChild && !StringUtils.isValidName(draftPersonInfo.getParentsName())) {
            showToast(getString(R.string.enter_guardian_name_input_tip));
            return false;
        }
        if (isChild && TextUtils.isEmpty(draftPersonInfo.getParentsPhone())) {
            showToast(getString(R.string.person_tip_input_guardian_mobile));
            return false;
        } else if (isChild && !TextUtils.equals(parentsPhone, draftPersonInfo.getParentsPhone()) && draftPersonInfo.getParentsPhone().contains("*")) {
            showToast(getString(R.string.person_tip_input_guardian_mobile_error));
            return false;
        }
        if (isChild && TextUtils.isEmpty(draftPersonInfo.getParentsIdTypeName())) {
            showToast(getString(R.string.person_tip_select_guardian_id_type));
            return false;
        }
        if (isChild && TextUtils.isEmpty(draftPersonInfo.getParentsCid())) {
            showToast(getString(R.string.person_tip_input_guardian_id_no));
            return false;
        }

        if (isChild) {
            // Maps the guardian ID type name to a checker type: 1 for the ID card, 2 for either
            // permit, 0 for any other type.
            int type = 0;
            if (getString(R.string.bind_id_card_sfz).equals(draftPersonInfo.getParentsIdTypeName())) {
                type = 1;
            } else if (getString(R.string.bind_id_card_new_permit).equals(draftPersonInfo.getParentsIdTypeName()) || getString(R.string.bind_id_card_permit).equals(draftPersonInfo.getParentsIdTypeName())) {
                type = 2;
            }

            String isError = idCardChecker.checkIdCard(draftPersonInfo.getParentsCid(), type);
            // This block runs for the resident ID card type and for either permit type.
            if (type == 1 || type == 2) {
                if (TextUtils.equals(parentsIdTypeName, getString(R.string.bind_id_card_sfz)) ||
                        TextUtils.equals(parentsIdTypeName, getString(R.string.bind_id_card_new_permit)) ||
                        TextUtils.equals(parentsIdTypeName, getString(R.string.bind_id_card_permit))) {
                    if (!TextUtils.isEmpty(parentsCid) && TextUtils.equals(parentsCid, draftPersonInfo.getParentsCid())) {
                        ;
                    }
                } else {
                    // Reached only when the loaded guardian ID type name is none of the three, as
                    // on a new filing where it is null; then a non-empty checker result blocks
                    // submit.
                    if (type != 0 && !TextUtils.isEmpty(isError)) {
                        showToast(getString(R.string.person_tip_input_guardian_id_no_error));
                        return false;
                    }
                }
            }
        }

        return true;
    }

    // 根据表单内容构建人员信息
    private PersonInfo buildPersonInfo() {
        // Creates a fresh PersonInfo on each call from the current views: display text from
        // getText and codes from tags. Child-only fields and the adult disease fields are set only
        // in their own case, so the other group stays as PersonInfo leaves it.
        PersonInfo child = new PersonInfo();
        child.setPersonCode(personCode);
        child.setName(nameEdit.getText().toString().trim());
        child.setIdTypeName(idTypeView.getText().toString());
        // Tags hold codes; a view without a tag gives null rather than the string "null".
        child.setIdType(idTypeView.getTag() != null ? idTypeView.getTag().toString() : null);
        child.setCid(personIdNoEdit.getText().toString().trim());
        child.setBirth(birthdayView.getText().toString());
        child.setSex(sexView.getText().toString());
        child.setSexId(sexView.getTag() != null ? sexView.getTag().toString() : null);
        // The default tag holds the area name as chosen, dots included, and the keyed tag holds
        // the area code; the code falls back to "" when no area was picked in this session.
        child.setHjAddress(hujiAddressView.getTag() != null ? hujiAddressView.getTag().toString() : null);
        child.setHjAddressCode(hujiAddressView.getTag(R.id.tv_huji_address) != null ? hujiAddressView.getTag(R.id.tv_huji_address).toString() : "");
        child.setHjAddressDetail(hujiAddressDetailEdit.getText().toString().trim());
        child.setAddress(liveAddressView.getTag() != null ? liveAddressView.getTag().toString() : null);
        child.setAddressCode(liveAddressView.getTag(R.id.tv_live_address) != null ? liveAddressView.getTag(R.id.tv_live_address).toString() : "");
        child.setAddressDetail(liveAddressDetailEdit.getText().toString().trim());
        // The phone is not trimmed here; validateSubmit trims it only for the format check.
        child.setMobPhone(personPhoneEdit.getText().toString());

        child.setRelationshipName(relationWithSelfView.getText().toString());
        child.setRelationshipCode(relationWithSelfView.getTag() != null ? relationWithSelfView.getTag().toString() : null);
        child.setHasInfection(covidInfectedView.getText().toString());
        child.setHasInfectionId(covidInfectedView.getTag() != null ? covidInfectedView.getTag().toString() : null);
        child.setInfectionTime(covidInfectedLastDateView.getText().toString());

        if (isChild) {
            child.setStationName(bacteriaLocationView.getText().toString());
            child.setStationCode(bacteriaLocationView.getTag() != null ? bacteriaLocationView.getTag().toString() : null);

            child.setParentsTypeName(guardianRelationView.getText().toString());
            child.setParentsType(guardianRelationView.getTag() != null ? guardianRelationView.getTag().toString() : null);
            child.setParentsName(guardianNameEdit.getText().toString().trim());
            child.setParentsPhone(guardianPhoneEdit.getText().toString());
            child.setParentsIdTypeName(guardianIdTypeView.getText().toString());
            child.setParentsIdType(guardianIdTypeView.getTag() != null ? guardianIdTypeView.getTag().toString() : null);
            child.setParentsCid(guardianIdNoEdit.getText().toString().trim());

            child.setBCGShotDate(kjmBacteriaDateView.getText().toString());
            child.setHEPBShotDate(ygyBacteriaDateView.getText().toString());

            child.setGestationalWeeks(pregnantWeekEdit.getText().toString());
            child.setGestationalDays(pregnantWeekDaysEdit.getText().toString());
            child.setParity(parityEdit.getText().toString());
        } else {
            child.setDisease(baseDiseaseView.getText().toString());
            child.setDiseaseCode(baseDiseaseView.getTag() != null ? baseDiseaseView.getTag().toString() : null);
        }
        return child;
    }


    /**
     * Copies every field of the record into this fragment's fields and then into the views, and
     * switches the sections between child and adult layouts. A null record returns before anything
     * is touched.
     */
    private void fillForm(PersonInfo person) {
        if (person == null) {
            return;
        }
        personCode = person.getPersonCode();
        name = person.getName();
        idTypeName = person.getIdTypeName();
        idType = person.getIdType();
        cid = person.getCid();
        birth = person.getBirth();
        sex = person.getSex();
        sexId = person.getSexId();
        stationName = person.getStationName();
        stationCode = person.getStationCode();

        // Stored addresses are split at "." into an area part and a detail part. Example:
        // "Area.Detail" gives "Area" and "Detail"; "Area" alone gives "Area" and null; a string
        // made only of dots splits to an empty array and is kept whole as the area.
        if (!TextUtils.isEmpty(person.getHjAddress())) {
            StringUtils.setAddressText(person.getHjAddress(), hujiAddressDetailEdit, false);
            if (person.getHjAddress().split("\\.").length > 0) {
                hjAddressCode = person.getHjAddress().split("\\.")[0];
                if (person.getHjAddress().split("\\.").length > 1) {
                    hjAddressSubCode = person.getHjAddress().split("\\.")[1];
                } else {
                    hjAddressSubCode = null;
                }
            } else {
                hjAddressCode = person.getHjAddress();
                hjAddressSubCode = null;
            }
        }
        if (!TextUtils.isEmpty(person.getAddress())) {
            StringUtils.setAddressText(person.getAddress(), liveAddressDetailEdit, false);
            if (person.getAddress().split("\\.").length > 0) {
                addressCode = person.getAddress().split("\\.")[0];
                if (person.getAddress().split("\\.").length > 1) {
                    addressSubCode = person.getAddress().split("\\.")[1];
                } else {
                    addressSubCode = null;
                }
            } else {
                addressCode = person.getAddress();
                addressSubCode = null;
            }
        }
        mobPhone = person.getMobPhone();
        // Kept apart from mobPhone so validateSubmit can tell whether the user changed the phone.
        originalMobPhone = person.getMobPhone();
        diseaseCode = person.getDiseaseCode();
        disease = person.getDisease();

        gestationalWeeks = person.getGestationalWeeks();
        gestationalDays = person.getGestationalDays();
        parity = person.getParity();

        relationshipCode = person.getRelationshipCode();
        relationshipName = person.getRelationshipName();
        hasInfectionId = person.getHasInfectionId();
        hasInfection = person.getHasInfection();
        infectionTime = person.getInfectionTime();
        parentsType = person.getParentsType();
        parentsTypeName = person.getParentsTypeName();
        parentsName = person.getParentsName();
        parentsPhone = person.getParentsPhone();
        parentsIdType = person.getParentsIdType();
        parentsIdTypeName = person.getParentsIdTypeName();
        parentsCid = person.getParentsCid();
        bcgShotDate = person.getBCGShotDate();
        hepbShotDate = person.getHEPBShotDate();

        nameEdit.setText(name);
        idTypeView.setText(idTypeName);
        idTypeView.setTag(idType);
        personIdNoEdit.setText(cid);
        birthdayView.setText(birth);
        sexView.setText(sex);
        sexView.setTag(sexId);
        bacteriaLocationView.setText(stationName);
        bacteriaLocationView.setTag(stationCode);
        // Unlike an address picked in onActivityResult, the area view gets the area part as both
        // text and tag and no keyed code tag, so buildPersonInfo sends "" as the area code for an
        // unchanged loaded address.
        hujiAddressView.setText(hjAddressCode);
        hujiAddressView.setTag(hjAddressCode);
        hujiAddressDetailEdit.setText(hjAddressSubCode);
        hujiAddressDetailEdit.setTag(hjAddressSubCode);
        liveAddressView.setText(addressCode);
        liveAddressView.setTag(addressCode);
        liveAddressDetailEdit.setText(addressSubCode);
        liveAddressDetailEdit.setTag(addressSubCode);
        personPhoneEdit.setText(mobPhone);
        baseDiseaseView.setText(disease);
        baseDiseaseView.setTag(diseaseCode);

        pregnantWeekEdit.setText(gestationalWeeks);
        pregnantWeekDaysEdit.setText(gestationalDays);
        parityEdit.setText(parity);

        relationWithSelfView.setText(relationshipName);
        relationWithSelfView.setTag(relationshipCode);
        covidInfectedView.setText(hasInfection);
        covidInfectedView.setTag(hasInfectionId);
        // When the stored answer matches the fixed text checked here but has no code, the tag is
        // set to "0", the code of the picker's first item, so the date requirement and red star
        // apply.
        if (TextUtils.equals("\u662f", hasInfection) && TextUtils.isEmpty(hasInfectionId)) {
            covidInfectedView.setTag("0");
            redStarCovidDateView.setVisibility(View.VISIBLE);
        }
        covidInfectedLastDateView.setText(infectionTime);
        covidInfectedLastDateView.setTag(infectionTime);
        guardianRelationView.setText(parentsTypeName);
        guardianRelationView.setTag(parentsType);
        guardianNameEdit.setText(parentsName);
        guardianPhoneEdit.setText(parentsPhone);
        guardianIdTypeView.setText(parentsIdTypeName);
        guardianIdTypeView.setTag(parentsIdType);
        guardianIdNoEdit.setText(parentsCid);
        // setIdNoEditable gets true for code "01" or the ID-card name and false otherwise, the
        // same rule the ID-type picker applies by name.
        if (TextUtils.equals("01", parentsIdType) || TextUtils.equals(getString(R.string.bind_id_card_sfz), parentsIdTypeName)) {
            PopupUtils.setIdNoEditable(guardianIdNoEdit, true);
        } else {
            PopupUtils.setIdNoEditable(guardianIdNoEdit, false);
        }
        kjmBacteriaDateView.setText(bcgShotDate);
        ygyBacteriaDateView.setText(hepbShotDate);
        // Child records show the station, pregnancy, guardian and vaccination sections and hide
        // base disease; adult records do the reverse.
        if (isChild) {
            injectUnitLayout.setVisibility(View.VISIBLE);
            childPregnantLayout.setVisibility(View.VISIBLE);
            otherConditionLayout.setVisibility(View.VISIBLE);
            injectConditionLayout.setVisibility(View.VISIBLE);
            adultBaseDiseaseLayout.setVisibility(View.GONE);
            // The red dots mark the gestational fields as required, matching the isLessOne check
            // in validateSubmit; INVISIBLE keeps their space in the layout.
            if (isLessOne) {
                pregnantWeekDot.setVisibility(View.VISIBLE);
                parityDot.setVisibility(View.VISIBLE);
            } else {
                pregnantWeekDot.setVisibility(View.INVISIBLE);
                parityDot.setVisibility(View.INVISIBLE);
            }
        } else {
            injectUnitLayout.setVisibility(View.GONE);
            childPregnantLayout.setVisibility(View.GONE);
            otherConditionLayout.setVisibility(View.GONE);
            injectConditionLayout.setVisibility(View.GONE);
            adultBaseDiseaseLayout.setVisibility(View.VISIBLE);
        }

        // With a record loaded, the edit bar stays hidden and the submit button is shown.
        editView.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
    }

    private void showRelationPicker() {
        // The picker is built on the first tap and reused on later ones.
        if (relationPicker == null) {
            // The list object from dataTypesSecond is handed over once, when the picker is first
            // built.
            relationPicker = new BottomListPopup<>(getActivity(), AppDroid.getInstance().dataTypesSecond);
            relationPicker.setTitle(getString(R.string.person_relation_with_self));
            relationPicker.setOnItemSelectListener(new BottomListPopup.OnItemSelectListener() {
                @Override
                public void onItemSelect(String name, String code, int position) {
                    // Name goes to the text and code to the tag, the pair buildPersonInfo reads
                    // back.
                    relationWithSelfView.setText(name);
                    relationWithSelfView.setTag(code);
                }
            });
        }
        relationPicker.show();
    }

    /**
     * Same lazy build as showRelationPicker, over the guardian relation list dataTypesThird.
     */
    private void showGuardianRelationPicker() {
        if (guardianRelationPicker == null) {
            guardianRelationPicker = new BottomListPopup<>(getActivity(), AppDroid.getInstance().dataTypesThird);
            guardianRelationPicker.setTitle(getString(R.string.person_relation));
            guardianRelationPicker.setOnItemSelectListener(new BottomListPopup.OnItemSelectListener() {
                @Override
                public void onItemSelect(String name, String code, int position) {
                    guardianRelationView.setText(name);
                    guardianRelationView.setTag(code);
                }
            });
        }
        guardianRelationPicker.show();
    }

    /**
     * The two-item list is rebuilt on every call but only used when the picker is first created.
     */
    private void showCovidPicker() {
        List<BottomListPopup.SimpleSelectableItem> dataList = new ArrayList<>();
        dataList.add(new BottomListPopup.SimpleSelectableItem(getString(R.string.str_yes), "0"));
        dataList.add(new BottomListPopup.SimpleSelectableItem(getString(R.string.str_no), "1"));
        if (covidPicker == null) {
            covidPicker = new BottomListPopup<>(getActivity(), dataList);
            covidPicker.setTitle(getString(R.string.person_covid_infected));
            covidPicker.setOnItemSelectListener(new BottomListPopup.OnItemSelectListener() {
                @Override
                public void onItemSelect(String name, String code, int position) {
                    covidInfectedView.setText(name);
                    covidInfectedView.setTag(code);
                    //仅两项，位置0为“是”
                    redStarCovidDateView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
                    // Choosing the second item clears any last infection date, since that date is
                    // only required for the first.
                    if (position != 0) {
                        covidInfectedLastDateView.setText("");
                    }
                }
            });
        }
        covidPicker.show();
    }

    /**
     * The first call builds the popup through PopupUtils.showSelectPopup with the guardian ID
     * field passed in; later calls only show it again.
     */
    private void showIdTypePicker() {
        if (idTypePicker == null) {
            idTypePicker = PopupUtils.showSelectPopup(getActivity(), AppDroid.getInstance().dataTypesFirst, guardianIdNoEdit, new PopupUtils.ViewSelectListener() {
                @Override
                public void onItemSelect(String name, String code, int position) {
                    guardianIdTypeView.setText(name);
                    guardianIdTypeView.setTag(code);
                    // Only the ID-card type calls setIdNoEditable with true.
                    PopupUtils.setIdNoEditable(guardianIdNoEdit, getString(R.string.bind_id_card_sfz).equals(name));
                    if (getString(R.string.bind_id_card_sfz).equals(name) ||
                            getString(R.string.bind_id_card_new_permit).equals(name) ||
                            getString(R.string.bind_id_card_permit).equals(name)) {
                        // Re-checks the typed number against the new type unless it equals the
                        // non-empty loaded number; buildPersonInfo is called just to read the
                        // trimmed guardian ID.
                        if (TextUtils.isEmpty(parentsCid) || !TextUtils.equals(parentsCid, buildPersonInfo().getParentsCid())) {
                            // Same length rules as the text watcher, 15 characters for the old
                            // permit and 18 for the others, but here every failure uses the
                            // guardian-ID error toast.
                            if (getString(R.string.bind_id_card_permit).equals(name) && guardianIdNoEdit.getText().toString().length() == 15) {
                                String type15 = idCardChecker.checkIdCard(guardianIdNoEdit.getText().toString(), BindHelper.TYPE_RESIDENCE_PERMIT);
                                if (!TextUtils.isEmpty(type15)) {
                                    showToast(getString(R.string.person_tip_input_guardian_id_no_error));
                                    return;
                                }
                            } else if (guardianIdNoEdit.getText().toString().length() == 18) {
                                String isError = idCardChecker.checkIdCard(guardianIdNoEdit.getText().toString(), BindHelper.TYPE_ID_CARD);
                                if (getString(R.string.bind_id_card_new_permit).equals(name)) {
                                    isError = idCardChecker.checkIdCard(guardianIdNoEdit.getText().toString(), BindHelper.TYPE_RESIDENCE_PERMIT);
                                }
                                if (!TextUtils.isEmpty(isError)) {
                                    showToast(getString(R.string.person_tip_input_guardian_id_no_error));
                                    return;
                                }
                            }
                            // Unlike the watcher, this comparison also runs after a valid
                            // 15-character permit and for numbers of any other length.
                            verifyIdCard();
                        }
                    }
                }
            }, getString(R.string.person_guardian_id_card_type));
        } else {
            idTypePicker.show();
        }
    }

    /**
     * Handles each child activity by request code; the form is updated from any non-null returned
     * Intent, whatever the resultCode, and a null Intent leaves it unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BACTERIA_LOCATION:
                if (data != null) {
                    inoculationPointInfo = (InoculationPointInfo) data.getSerializableExtra("InoculationPointInfo");
                    if (inoculationPointInfo != null) {
                        bacteriaLocationView.setText(inoculationPointInfo.getStation_name());
                        bacteriaLocationView.setTag(inoculationPointInfo.getStation_code());
                    }
                }
                break;
            case REQUEST_HUJI_ADDRESS:
                if (data != null) {
                    InoculationPointAreaInfo data1 = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    String stationAreaName = data1.getStation_area_name();
                    StringUtils.setAddressText(stationAreaName, hujiAddressDetailEdit, true);
                    // The text drops the dots from the area name for display, the default tag
                    // keeps the full name for buildPersonInfo, and the keyed tag stores the area
                    // code. Example: an area name "A.B.C" shows as "ABC".
                    hujiAddressView.setText(stationAreaName.replace(".", ""));
                    hujiAddressView.setTag(data1.getStation_area_name());
                    hujiAddressView.setTag(R.id.tv_huji_address, data1.getStation_area_code());
                }
                break;
            case REQUEST_LIVE_ADDRESS:
                if (data != null) {
                    InoculationPointAreaInfo data1 = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    String stationAreaName = data1.getStation_area_name();
                    StringUtils.setAddressText(stationAreaName, liveAddressDetailEdit, true);
                    liveAddressView.setText(stationAreaName.replace(".", ""));
                    liveAddressView.setTag(data1.getStation_area_name());
                    liveAddressView.setTag(R.id.tv_live_address, data1.getStation_area_code());
                }
                break;
            case REQUEST_BASE_DISEASE:
                if (data != null) {
                    // A result without a "selectItem" extra is ignored, so the earlier choice
                    // stays.
                    if (data.getSerializableExtra("selectItem") != null) {
                        BaseDataTypeBean baseDataTypeBean = (BaseDataTypeBean) data.getSerializableExtra("selectItem");
                        baseDiseaseView.setText(baseDataTypeBean.getName());
                        baseDiseaseView.setTag(baseDataTypeBean.getCode());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one dialog on first use; its listener reads dateTarget when a date is picked, so the
     * current target decides which view is filled.
     */
    private void showDatePicker() {
        if (datePicker == null) {
            datePicker = new DatePickerHelper(getActivity(), true);
            datePicker.setOnDateSelectedListener(new DatePickerHelper.OnDateSelectedListener() {
                @Override
                public void onDateSelected(TimePickerView timePickerView, int year, int month, int day) {
                    // The dialog's month is zero-based and gets 1 added, and month and day are
                    // padded to two digits: month 8 and day 3 become "09" and "03".
                    String selectDate = year + "-" + (((month + 1) < 10) ? ("0" + (month + 1)) : (month + 1)) +
                            "-" + ((day < 10) ? ("0" + day) : day);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    long selectDateTimeStamp = 0;
                    long currentDateTimeStamp = 0;
                    try {
                        // Parsed at the start of the chosen day and compared with the current
                        // instant, so today is accepted and any later day rejected.
                        selectDateTimeStamp = sdf.parse(selectDate).getTime();
                        currentDateTimeStamp = new Date(System.currentTimeMillis()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // No date can be checked before a birth date exists, so the chosen date is
                    // dropped with a toast.
                    if (TextUtils.isEmpty(birthdayView.getText().toString())) {
                        showToast(getString(R.string.person_tip_select_child_birth_date));
                        return;
                    }
                    try {
                        // A birth text that does not parse as yyyy-MM-dd throws, is caught below,
                        // and leaves every date view unchanged.
                        long birthTimeStamp = sdf.parse(birthdayView.getText().toString().trim()).getTime();
                        switch (dateTarget) {
                            case TYPE_BCG_DATE:
                                // Each target rejects a date before birth or after now by clearing
                                // its view with a target-specific toast, and otherwise writes the
                                // formatted date.
                                if (selectDateTimeStamp < birthTimeStamp) {
                                    kjmBacteriaDateView.setText("");
                                    showToast(getString(R.string.person_tip_date4));
                                } else if (selectDateTimeStamp > currentDateTimeStamp) {
                                    kjmBacteriaDateView.setText("");
                                    showToast(getString(R.string.person_tip_date5));
                                } else {
                                    kjmBacteriaDateView.setText(selectDate);
                                }
                                break;
                            case TYPE_HEPB_DATE:
                                if (selectDateTimeStamp < birthTimeStamp) {
                                    ygyBacteriaDateView.setText("");
                                    showToast(getString(R.string.person_tip_date6));
                                } else if (selectDateTimeStamp > currentDateTimeStamp) {
                                    ygyBacteriaDateView.setText("");
                                    showToast(getString(R.string.person_tip_date7));
                                } else {
                                    ygyBacteriaDateView.setText(selectDate);
                                }
                                break;
                            case TYPE_COVID_DATE:
                                if (selectDateTimeStamp < birthTimeStamp) {
                                    showToast(getString(R.string.person_tip_covid_infected_least_date_invalid));
                                    covidInfectedLastDateView.setText("");
                                } else if (selectDateTimeStamp > currentDateTimeStamp) {
                                    showToast(getString(R.string.person_tip_covid_infected_last_date_invalid));
                                    covidInfectedLastDateView.setText("");
                                } else {
                                    covidInfectedLastDateView.setText(selectDate);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        datePicker.show();
    }

    /**
     * Receives PersonLogic results on the fragment's handler, with msg.what set to the action ids
     * matched below.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Loading is hidden for every message first, since each showLoading call in this class
        // precedes a request whose result arrives here.
        hideLoading();
        switch (msg.what) {
            case R.id.getBaseDataTypeListUrl_action_failure:
                String errorTip = getString(R.string.common_request_data_error);
                // Server text in msg.obj is preferred; the generic error string is used only when
                // it is null.
                showToast(msg.obj != null ? msg.obj.toString() : errorTip);
                break;
            // Save succeeded: the server's response_message is shown and the screen is left
            // through onBackPressed.
            case R.id.getZZDJPersonUrl_action_success:
                showToast(msg.getData().getString("response_message"), true);
                getActivity().onBackPressed();
                break;
            case R.id.getZZDJPersonUrl_action_failure:
                // A failure whose text contains the bind-fail key string gets a popup instead of a
                // toast and returns.
                if (msg.obj != null && msg.obj.toString().contains(getString(R.string.str_bind_person_fail_key_msg))) {
                    // Close any bind-failure popup still showing before a new one is built, so
                    // only one stays on screen.
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    popup = PopupUtils.showBindFailPopup(getActivity());
                    return;
                }
                String tip = getString(R.string.tip_save_failed);
                showToast(msg.obj != null ? msg.obj.toString() : tip);
                break;
            case R.id.getBaseDataTypeListUrl_action_success:
                // An empty list result is ignored without caching, so the next tap fetches again.
                if (EmptyUtils.isEmpty(msg.obj)) {
                    return;
                }
                // request_type matches the third argument of getBaseDataTypeList: "1" relations,
                // "2" guardian relations, "3" ID types.
                String requestCode = msg.getData().getString("request_type");
                if ("1".equals(requestCode)) {
                    AppDroid.getInstance().dataTypesSecond = (List) msg.obj;
                    // The picker opens only when hasInfo is true; otherwise the list is just
                    // cached for later taps.
                    if (hasInfo) {
                        showRelationPicker();
                    }
                } else if ("2".equals(requestCode)) {
                    AppDroid.getInstance().dataTypesThird = (List) msg.obj;
                    if (hasInfo) {
                        showGuardianRelationPicker();
                    } else {
                        // Same "52" preselection as loadData, used when the list was not cached at
                        // load time.
                        for (BaseDataTypeBean bean : AppDroid.getInstance().dataTypesThird) {
                            if (TextUtils.equals("52", bean.getCode())) {
                                parentsType = bean.getCode();
                                parentsTypeName = bean.getName();
                                guardianRelationView.setText(parentsTypeName);
                                guardianRelationView.setTag(parentsType);
                            }
                        }
                    }
                } else if ("3".equals(requestCode)) {
                    // The ID-type list is fetched only from a tap in onClick, so the picker opens
                    // without a hasInfo check.
                    AppDroid.getInstance().dataTypesFirst = (List) msg.obj;
                    showIdTypePicker();
                }
                break;
            default:
                break;
        }
    }

    /**
     * requestData delegates to initData, whose body is empty in this class.
     */
    @Override
    public void requestData() {
        initData();
    }

    public void initData() {
    }
}
