/*
 * Shows an adult registration form inside an AdultVaccineListActivity host, fills it from a loaded
 * record, and validates and submits it through the host's adultLogic object. onActivityCreated
 * runs bindViews, then initData, then initListeners, because the later steps use the bound views
 * and the host reference. Area and chronic pickers return through onActivityResult. Single-choice
 * dialogs fill sex, blood type and dictionary fields. Loaded records, dictionary lists and check
 * results arrive as Message objects in the public handler methods. Each address travels as one
 * "area.detail" string: buildJdInfo joins the two parts and fillChildInfo splits them again. The
 * values kept by fillChildInfo let submit skip format checks on fields the user left unchanged.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.veldanix.jmb.ui.adult.ui.AdultVaccineListActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.user.UserLoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 成人登记界面
 */
public class AdultDjFragment extends BasicFragment implements DatePickerHelper.OnDateSelectedListener {
    //性别
    private static final int MODE_SEX = 0;
    //血型
    private static final int MODE_BLOOD_TYPE = 1;
    //慢性病史
    private static final int MODE_CHRONIC = 2;
    //職業
    private static final int MODE_OCCUPATION = 3;
    //学历
    private static final int MODE_EDUCATION = 4;
    //婚姻状况
    private static final int MODE_MARRIAGE = 5;
    // 地址中行政区域与详细地址的分隔符
    private static final String SEPARATOR = ".";
    public static final String LOG_TAG = "AdultDjFragment";
    /**
     * Host activity, cast in initData. It supplies the intent extras, the adultType and edit
     * flags, and the adultLogic object that issues every query and submit in this fragment.
     */
    private AdultVaccineListActivity activity;
    //基础信息request_type
    public static final String BASE_REQUEST_TYPE = "1";
    //职业
    public static final String OCCUPATION_REQUEST_TYPE = "2";
    //婚姻情况
    public static final String MARRIAGE_REQUEST_TYPE = "3";
    //学历
    public static final String EDUCATION_REQUEST_TYPE = "4";
    //居住地
    public static final int REQUEST_RESIDENCE = 1002;
    //现居地址
    public static final int REQUEST_HOME_ADDRESS = 1003;
    //通讯地址
    public static final int REQUEST_MAIL_ADDRESS = 1004;
    //慢病史
    public static final int REQUEST_CHRONIC = 1005;
    //性别
    private static final String[] sexNames = new String[]{"男", "女", "未知"};
    //血型
    private static final String[] bloodTypeNames = new String[]{"未检测", "A型", "B型", "O型", "AB型"};
    /**
     * Parallel to sexNames: the code at index i is the one sent for the name at index i. Both the
     * single-choice dialog and codeForName rely on this pairing, so the two arrays must keep the
     * same length and order.
     */
    private static final String[] sexCodes = new String[]{"1001","1002","1003"};
    /**
     * Parallel to bloodTypeNames in the same way, so index 0 pairs the default first name with the
     * first code here.
     */
    private static final String[] bloodTypeCodes = new String[]{"1005","1001","1002","1003","1004"};
    private EditText edtName;
    private EditText edtBirthDay;
    private EditText edtSex;
    private EditText edtIdCard;
    private EditText edtOccupation;
    private EditText edtEducation;
    private EditText edtBloodType;
    private EditText edtMobile;
    private EditText edtOtherPhone;
    private EditText edtMarriage;
    private EditText edtResidenceProvince;
    private EditText edtResidenceDetail;
    private EditText edtHomeProvince;
    private EditText edtHomeDetail;
    private EditText edtMailProvince;
    private EditText edtMailDetail;
    private EditText edtChronic;
    private ImageButton btnIdCheck;// 解除绑定/删除按钮
    private String name;// 姓名
    private String birthDate;// 出生日期
    private String sexCode;// 性别
    private String sexName;// 性别
    private String idCard;// 身份证号
    private String occupationName;// 职业
    private String occupationCode;// 职业
    private String educationName;// 学历
    private String educationCode;// 学历
    private String mobile;// 联系电话
    private String otherPhone;// 其他电话
    private String bloodTypeName;// 血型
    private String bloodTypeCode;// 血型
    private String marriageName;// 婚姻状况
    private String marriageCode;// 婚姻状况
    /**
     * The address parts start as a single space. If no area is ever picked and no detail typed,
     * the joined address is still " . " rather than a bare separator.
     */
    private String residenceProvinceCode = " ";// 居住地址行政区域编码
    private String residenceDetail = " ";// 居住地址详细住址
    private String homeProvinceCode = " ";// 现居住地行政区域编码
    private String homeDetail = " ";// 现居住地详细地址
    private String mailProvinceCode = " ";// 通讯地址行政区域编码
    private String mailDetail = " ";// 通讯地址详细地址
    private String chronicName;// 慢性病史
    private String chronicIds;// 慢性病编码
    /**
     * savedMobile, savedIdCard, savedBirthDate and savedPhone hold the values from the loaded
     * record. When a field's current value still equals its saved value, submit skips that field's
     * format check.
     */
    private String savedMobile;// 保存手机号码
    private String savedIdCard;// 保存身份证号
    private String savedBirthDate;// 保存出生日期
    private String savedPhone;// 保存其他电话号码
    /**
     * Static, so every instance of this fragment shares it. It must be set before
     * showSingleChoiceDialog is called, because the item listener reads it at click time to decide
     * which field and code to update.
     */
    private static int dialogMode = MODE_SEX;// 对话框模式
    private String childCode;// 儿童主键
    private List<MxbsInfo> occupationList;// 职业列表
    private List<MxbsInfo> educationList;// 学历列表
    private List<MxbsInfo> marriageList;// 婚姻状况列表
    private String[] chronicNames;// 慢病史名称列表
    private String[] occupationNames;// 职业名称列表
    private String[] educationNames;// 教育名称列表
    private String[] marriageNames;// 婚姻名称列表
    private LinearLayout layoutIdCard;
    private LinearLayout layoutMobile;
    private LinearLayout layoutPhone;
    private LinearLayout layoutAddress1;
    private LinearLayout layoutAddress2;
    private LinearLayout layoutAddress3;
    private List<MxbsInfo> allChronicList;
    private List<MxbsInfo> selectedChronicList;
    /**
     * One checked flag per allChronicList entry. The multi-choice dialog reads and writes these
     * flags, and its dismiss listener resets them to false.
     */
    private boolean[] chronicChecked;
    private AdultDialog confirmDialog;
    /**
     * Set to true when an area picker activity is launched, so a second tap cannot start another
     * picker. onResume clears it when the fragment is shown again.
     */
    private boolean areaPickerBusy = false;
    private IdCardValidator idCardChecker;
    /**
     * Birth date derived from the ID card. The ID watcher sets it after a valid check, and
     * fillChildInfo sets it from the loaded record. submit compares the entered birth date against
     * it.
     */
    private String birthday;
    /**
     * Kept in a field so the multi-choice buttons can dismiss the dialog that holds them.
     */
    AlertDialog alertDialog = null;
    /**
     * ID card number taken from the host's intent. When it is present, initListeners writes it
     * into the ID field.
     */
    private String adultIdCard;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the registration layout through the base class and passes this fragment as the
        // last argument.
        return inflateView(inflater, container, R.layout.fragment_adult_dj_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound first, because initData and initListeners dereference them straight
        // away.
        bindViews();
        initData();
        initListeners();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // Each lookup is cast to the widget type used by the rest of the class. An id missing from
        // the layout leaves its field null, and the first call on that field then fails.
        edtName = (EditText) rootView.findViewById(R.id.ed_audlt_name);
        edtBirthDay = (EditText) rootView.findViewById(R.id.ed_birth_day);
        edtSex = (EditText) rootView.findViewById(R.id.ed_sex);
        edtIdCard = (EditText) rootView.findViewById(R.id.ed_idcard);
        edtOccupation = (EditText) rootView.findViewById(R.id.ed_zy);
        edtEducation = (EditText) rootView.findViewById(R.id.ed_xl);
        edtBloodType = (EditText) rootView.findViewById(R.id.ed_xx);
        edtMobile = (EditText) rootView.findViewById(R.id.ed_yddh);
        edtOtherPhone = (EditText) rootView.findViewById(R.id.ed_qtdh);
        edtMarriage = (EditText) rootView.findViewById(R.id.ed_hyzk);
        edtResidenceProvince = (EditText) rootView.findViewById(R.id.ed_hjdz);
        edtResidenceDetail = (EditText) rootView.findViewById(R.id.ed_hjdz_xx);
        edtHomeProvince = (EditText) rootView.findViewById(R.id.ed_xjzdz);
        edtHomeDetail = (EditText) rootView.findViewById(R.id.ed_xjzdz_xx);
        edtMailProvince = (EditText) rootView.findViewById(R.id.ed_txdz);
        edtMailDetail = (EditText) rootView.findViewById(R.id.ed_txdz_xx);
        edtChronic = (EditText) rootView.findViewById(R.id.ed_mxbs);
        btnIdCheck = (ImageButton) rootView.findViewById(R.id.imgbtn_jcbd);
        layoutIdCard = (LinearLayout) rootView.findViewById(R.id.ll_adult_sfz_view);
        layoutMobile = (LinearLayout) rootView.findViewById(R.id.ll_yddh_view);
        layoutPhone = (LinearLayout) rootView.findViewById(R.id.ll_gddh_view);
        layoutAddress1 = (LinearLayout) rootView.findViewById(R.id.ll_dizhi1_view);
        layoutAddress2 = (LinearLayout) rootView.findViewById(R.id.ll_dizhi2_view);
        layoutAddress3 = (LinearLayout) rootView.findViewById(R.id.ll_dizhi3_view);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        idCardChecker = new IdCardValidator();
        // The cast fails unless the host really is an AdultVaccineListActivity. Every later call
        // through activity depends on it.
        activity = (AdultVaccineListActivity) hostActivity;
        // For adultType "1002", the three address rows and the ID, mobile and phone rows are made
        // visible. For other types these rows keep the visibility set in the layout.
        if("1002".equals(activity.adultType)){
            layoutAddress1.setVisibility(View.VISIBLE);
            layoutAddress2.setVisibility(View.VISIBLE);
            layoutAddress3.setVisibility(View.VISIBLE);
            layoutIdCard.setVisibility(View.VISIBLE);
            layoutMobile.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.VISIBLE);
        }

        // A form that is not editable shows an existing record. The child code comes from the
        // intent and its record is requested. The ID check button appears only when the host was
        // not opened from the main page. An editable form fetches nothing, so the loading view is
        // hidden instead.
        if (!activity.canViewEnabled) {
            if (!activity.fromMainPager) {
                btnIdCheck.setVisibility(View.VISIBLE);
            }
            childCode = activity.getIntent().getStringExtra("child_code");
            loadChildData();
        }else{
            loadingView.setVisibility(View.GONE);
        }
        // Defaults for a new record are the first sex and the first blood type, with their
        // matching codes. When a record is loaded, fillChildInfo replaces both the displayed names
        // and the codes.
        edtSex.setText(sexNames[0]);// 默认男
        sexCode = sexCodes[0];
        edtBloodType.setText(bloodTypeNames[0]);// 默认未检测
        bloodTypeCode = bloodTypeCodes[0];
        // Locks or unlocks the inputs to match canViewEnabled. The same flag that skipped the
        // record load above therefore also marks the form as editable.
        setFieldsEnabled(activity.canViewEnabled);
        if("1002".equals(activity.adultType)){
            // For the same "1002" type, the button image becomes the delete icon.
            btnIdCheck.setBackgroundResource(R.drawable.icon_adult_del);
        }
        adultIdCard = activity.getIntent().getStringExtra("adultIdCard");
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        // This fragment handles every click itself, and onClick dispatches on the view id.
        edtEducation.setOnClickListener(this);
        edtMarriage.setOnClickListener(this);
        edtSex.setOnClickListener(this);
        edtBirthDay.setOnClickListener(this);
        edtBloodType.setOnClickListener(this);
        edtChronic.setOnClickListener(this);
        edtResidenceProvince.setOnClickListener(this);
        edtHomeProvince.setOnClickListener(this);
        edtMailProvince.setOnClickListener(this);
        edtOccupation.setOnClickListener(this);
        btnIdCheck.setOnClickListener(this);
        edtIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For adultType "1001" the watcher returns at once, so no birthday is derived from
                // the ID there.
                if("1001".equals(activity.adultType)){
                    return;
                }
                // Clearing the ID also clears the birth date field.
                if(TextUtils.isEmpty(s.toString())){
                    edtBirthDay.setText("");
                    return;
                }
                // Only a full 18-character number is checked, and only when the form is editable
                // or the host's editState is 1. A non-empty result from validate counts as invalid
                // and clears the birth date. On success the host is notified through
                // onIdCardChecked. The validator's birthday then fills both the birth date field
                // and the birthday field that submit uses.
                if(s.toString().length()==18&&(activity.canViewEnabled||activity.editState==1)){
                    idCardChecker = new IdCardValidator();
                    if(!TextUtils.isEmpty(idCardChecker.validate(s.toString()))){
                        edtBirthDay.setText("");
                        showToast("请输入有效的身份证号！");
                        return;
                    }
                    activity.onIdCardChecked();
                    birthday = idCardChecker.getBirthday();
                    edtBirthDay.setText(birthday);
                }
            }
        });
        // setText runs the watcher synchronously, so birthday is already derived when the query
        // starts. That only happens if the watcher's conditions pass. Otherwise birthday keeps its
        // earlier value, which may be null.
        if(!TextUtils.isEmpty(adultIdCard)){
            edtIdCard.setText(adultIdCard);
            activity.adultLogic.queryChildByBirth(birthday);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the area fields respond again after a picker returns. Without this reset,
        // areaPickerBusy would stay true and all three area fields would ignore taps.
        areaPickerBusy = false;
    }

    /**
     * 加载儿童数据
     */
    private void loadChildData() {
        // Requests the record for childCode. Also called from the loading view click so a failed
        // load can be retried.
        activity.adultLogic.queryChildInfo(childCode);
    }


    @Override
    public void onClick(View view) {
        // The base class sees the click before this dispatch.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ed_sex:
                // 选择性别
                dialogMode = MODE_SEX;
                showSingleChoiceDialog("请选择性别", sexNames);
                break;
            case R.id.ed_birth_day:
                // 选择出生日期
                String date = edtBirthDay.getText().toString();
                // Opens the date picker on the current text. The chosen date comes back through
                // onDateSelected, because this fragment registers as the listener.
                DatePickerHelper datePicker = new DatePickerHelper(activity);
                datePicker.setOnDateSelectedListener(this);
                datePicker.show(date);
                break;
            case R.id.ed_xx:
                // 选择血型
                dialogMode = MODE_BLOOD_TYPE;
                showSingleChoiceDialog("请选择血型", bloodTypeNames);
                break;
            case R.id.ed_hjdz:
                // The three area fields share one busy flag, so while any picker is opening, taps
                // on all three are ignored. Each field passes its own request code both as an
                // extra and as the result code, and onActivityResult uses that code to pick the
                // field to fill.
                if(areaPickerBusy) {
                    // 防止重复触发事件
                    return;
                }
                areaPickerBusy = true;
                Intent selectResidenceIntent = new Intent(activity, AdultSelectProvinceActivity.class);
                selectResidenceIntent.putExtra("action_request_code", REQUEST_RESIDENCE);
                startActivityForResult(selectResidenceIntent, REQUEST_RESIDENCE);
                break;
            case R.id.ed_xjzdz:
                if(areaPickerBusy) {
                    // 防止重复触发事件
                    return;
                }
                areaPickerBusy = true;
                Intent selectHomeIntent = new Intent(activity, AdultSelectProvinceActivity.class);
                selectHomeIntent.putExtra("action_request_code", REQUEST_HOME_ADDRESS);
                startActivityForResult(selectHomeIntent, REQUEST_HOME_ADDRESS);
                break;
            case R.id.ed_txdz:
                if(areaPickerBusy) {
                    // 防止重复触发事件
                    return;
                }
                areaPickerBusy = true;
                Intent selectMailIntent = new Intent(activity, AdultSelectProvinceActivity.class);
                selectMailIntent.putExtra("action_request_code", REQUEST_MAIL_ADDRESS);
                startActivityForResult(selectMailIntent, REQUEST_MAIL_ADDRESS);
                break;
            case R.id.ed_mxbs:
                // Sends the current chronic ids and display text to the chronic picker so it can
                // show the existing selection. The new list comes back under REQUEST_CHRONIC.
                Intent selectChronicIntent = new Intent(hostActivity, AdultMxbActivity.class);
                selectChronicIntent.putExtra("adult_mxbs_code", chronicIds);
                selectChronicIntent.putExtra("adult_mxbs", edtChronic.getText().toString());
                startActivityForResult(selectChronicIntent, REQUEST_CHRONIC);
                break;
            case R.id.ed_zy:
                // 选择职业
                if (occupationList != null && occupationList.size() > 0) {
                    // With a cached list, the names array is refilled and the dialog shown at
                    // once. Otherwise the list is fetched with type "2", and handleOptionsResult
                    // builds the names and opens the dialog. Education uses type "4" and marriage
                    // type "3" in the same way.
                    for (int i = 0; i < occupationList.size(); i++) {
                        occupationNames[i] = occupationList.get(i).getName();
                    }
                    dialogMode = MODE_OCCUPATION;
                    showSingleChoiceDialog("请选择职业", occupationNames);
                } else {
                    // 去查询数据
                    showProgress("正在获取数据");
                    activity.adultLogic.queryByType(OCCUPATION_REQUEST_TYPE);
                }
                break;
            case R.id.ed_xl:
                // 选择学历
                if (educationList != null && educationList.size() > 0) {
                    for (int i = 0; i < educationList.size(); i++) {
                        educationNames[i] = educationList.get(i).getName();
                    }
                    dialogMode = MODE_EDUCATION;
                    showSingleChoiceDialog("请选择学历", educationNames);
                } else {
                    // 去查询数据
                    showProgress("正在获取数据");
                    activity.adultLogic.queryByType(EDUCATION_REQUEST_TYPE);
                }
                break;
            case R.id.ed_hyzk:
                // 选择婚姻状况
                if (marriageList != null && marriageList.size() > 0) {
                    for (int i = 0; i < marriageList.size(); i++) {
                        marriageNames[i] = marriageList.get(i).getName();
                    }
                    dialogMode = MODE_MARRIAGE;
                    showSingleChoiceDialog("请选择婚姻状况", marriageNames);
                } else {
                    // 去查询数据
                    showProgress("正在获取数据");
                    activity.adultLogic.queryByType(MARRIAGE_REQUEST_TYPE);
                }
                break;
            case R.id.imgbtn_jcbd:
                // 检查是否有未完成的订单
                showProgress("正在检查...");
                // Requests the record's details for childCode. handleBespeakCheck reads a
                // HasBespeakInfo from such a result and turns it into the confirmation text.
                activity.adultLogic.queryChildDetail(childCode);
                break;
            case R.id.loading_view:
                // 重新加载数据
                loadChildData();
                break;
        }
    }

    /**
     * Builds a two-button dialog that shows the given text. Cancel only closes it. Confirm closes
     * it, shows a "deleting" progress dialog and calls queryChildRecordsAll for this childCode.
     */
    private void showErrorDialog(String content) {
        AdultDialog dialog = new AdultDialog(activity, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvRelogin = (TextView) dialog.findViewById(R.id.tv_relogin);
        tvTitle.setText(content);
        tvCancel.setText("取消");
        tvRelogin.setText("确定");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showProgressDialog("正在删除",true);
                activity.adultLogic.queryChildRecordsAll(childCode);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // areaInfo and place are reused across the cases. place starts empty so the chronic names
        // can be appended to it.
        InoculationPointAreaInfo areaInfo;
        String place = "";
        switch (requestCode) {
            case REQUEST_CHRONIC:// 慢性病
                // A null intent, as when the picker finishes without setting a result, leaves the
                // field unchanged.
                if (data != null) {
                    edtChronic.setText("");
                    selectedChronicList = (ArrayList) data.getSerializableExtra("selectList");
                    String codes = "";
                    // Names are joined with a full-width comma for display, and ids with a plain
                    // comma for chronicIds. The trailing separator of each is then cut off.
                    // Example: entries "A" with id 3 and "B" with id 7 give the text "A，B" and the
                    // ids "3,7".
                    for (MxbsInfo info : selectedChronicList) {
                        place += info.getName() + "，";
                        codes += info.getName_id() + ",";
                    }
                    place = place.substring(0, place.length() - 1);
                    codes = codes.substring(0, codes.length() - 1);
                    edtChronic.setText(place);
                    chronicIds = codes;
                }
                break;
            case REQUEST_RESIDENCE:// 户籍地址
                if (data != null) {
                    areaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    // The visible text is the full name with its dots removed, while the tag keeps
                    // the dotted full name. buildJdInfo reads the tag, not the text, as the area
                    // part of the address.
                    place = areaInfo.getFullName();
                    edtResidenceProvince.setText(place.replace(".", ""));
                    edtResidenceProvince.setTag(areaInfo.getFullName());
                }
                break;
            case REQUEST_HOME_ADDRESS:// 现居住地址
                if (data != null) {
                    areaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    place = areaInfo.getFullName();
                    edtHomeProvince.setText(place.replace(".", ""));
                    edtHomeProvince.setTag(areaInfo.getFullName());
                }
                break;
            case REQUEST_MAIL_ADDRESS:// 通讯住址
                if (data != null) {
                    areaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
                    place = areaInfo.getFullName();
                    edtMailProvince.setText(place.replace(".", ""));
                    edtMailProvince.setTag(areaInfo.getFullName());
                }
                break;
        }
    }

    /**
     * 单选对话框
     */
    private void showSingleChoiceDialog(String title, String[] items) {
        // Builds a plain list dialog. The choice is applied according to dialogMode when the item
        // is clicked, not when the dialog is built, so dialogMode must not change while the dialog
        // is open.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (dialogMode) {
                    case MODE_SEX:
                        // The name and the code come from the same index. For the dictionary modes
                        // the code is read from the list entry at the clicked index, so the names
                        // array must follow the list order.
                        edtSex.setText(sexNames[which]);
                        sexCode = sexCodes[which];
                        break;
                    case MODE_MARRIAGE:
                        edtMarriage.setText(marriageNames[which]);
                        marriageCode = marriageList.get(which).getName_id();
                        break;
                    case MODE_EDUCATION:
                        edtEducation.setText(educationNames[which]);
                        educationCode = educationList.get(which).getName_id();
                        break;
                    case MODE_OCCUPATION:
                        edtOccupation.setText(occupationNames[which]);
                        occupationCode = occupationList.get(which).getName_id();
                        break;
                    case MODE_BLOOD_TYPE:
                        edtBloodType.setText(bloodTypeNames[which]);
                        bloodTypeCode = bloodTypeCodes[which];
                        break;
                    // The chronic mode changes nothing in this dialog.
                    case MODE_CHRONIC:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 多选对话框
     */
    private void showMultiChoiceDialog(String title, String[] items) {
        // Pre-checks each entry whose id appears in the comma-separated chronicIds. Ids with no
        // matching entry are ignored.
        if (!TextUtils.isEmpty(chronicIds)) {
            String[] ids = chronicIds.split(",");
            for (int i = 0; i < allChronicList.size(); i++) {
                for (int j = 0; j < ids.length; j++) {
                    if (allChronicList.get(i).getName_id().equals(ids[j])) {
                        chronicChecked[i] = true;
                    }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        // Each toggle writes straight into chronicChecked, which is the same array passed in as
        // the initial state.
        builder.setMultiChoiceItems(items, chronicChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                chronicChecked[which] = isChecked;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String place = null;
                String codes = null;
                for (int i = 0; i < chronicChecked.length; i++) {
                    if (chronicChecked[i]) {
                        place = chronicNames[i] + ",";
                        codes = allChronicList.get(i).getName_id() + ",";
                    }
                }
                if (TextUtils.isEmpty(place)) {
                    showToast("请至少选择一种慢性病");
                    return;
                }
                place = place.substring(0, place.length() - 1);
                codes = place.substring(0, codes.length() - 1);
                edtChronic.setText(place);
                chronicIds = codes;
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        // Clearing every flag on dismiss means the next opening starts again from chronicIds
        // alone.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (int i = 0; i < allChronicList.size(); i++) {
                    chronicChecked[i] = false;
                }
            }
        });
        alertDialog.show();
    }

    /**
     * 提交数据
     */
    public void submit() {
        // When no user is logged in, the login screen opens and nothing is built or sent.
        if(!AppDroid.getInstance().isLogin()){
            Intent intent = new Intent(getActivity(),UserLoginActivity.class);
            startActivity(intent);
            return;
        }
        // A null result means a detail address contained a dot; buildJdInfo has already shown the
        // message.
        AdultJdInfo adultJdInfo = buildJdInfo();
        if(adultJdInfo == null)
            return;
        // Checks run in a fixed order and stop at the first failure with a single toast: name, ID
        // card, ID format, birth date, mobile, mobile format, other phone, home area, chronic
        // history, and finally the birth date against the ID-derived birthday.
        if (StringUtils.isEmpty(adultJdInfo.getChild_name())) {
            showToast("请填写姓名");
            return;
        }
        if (StringUtils.isEmpty(adultJdInfo.getChild_id_card())) {
            showToast("请填写身份证号");
            return;
        }

        // The ID card is format-checked only when there is no saved value or the value differs
        // from the saved one. An unchanged loaded value is accepted as it is.
        if(StringUtils.isEmpty(savedIdCard)){
            if(!TextUtils.isEmpty(idCardChecker.validate(adultJdInfo.getChild_id_card()))){
                showToast("请填写正确的身份证号！");
                return;
            }
        }else{
            if(!savedIdCard.equals(adultJdInfo.getChild_id_card())&&!TextUtils.isEmpty(idCardChecker.validate(adultJdInfo.getChild_id_card()))){
                showToast("请填写正确的身份证号！");
                return;
            }
        }

        if (StringUtils.isEmpty(adultJdInfo.getChild_birth_date())) {
            showToast("请选择出生日期");
            return;
        }
        if (StringUtils.isEmpty(adultJdInfo.getChild_mobile_number())) {
            showToast("请填写移动电话");
            return;
        }
        if(StringUtils.isEmpty(savedMobile)){
            if(!StringUtils.isValid(4, adultJdInfo.getChild_mobile_number())){
                showToast("请填写正确的移动电话");
                return;
            }
        }else{
            // Same rule for the mobile number: an unchanged saved value skips StringUtils.isValid.
            if(!savedMobile.equals(adultJdInfo.getChild_mobile_number())&&!StringUtils.isValid(4, adultJdInfo.getChild_mobile_number())){
                showToast("请填写正确的移动电话");
                return;
            }
        }
        // The other phone is optional. A value containing "*" is rejected unless it equals the
        // saved value. With no saved value, an empty phone passes.
        if(StringUtils.isEmpty(savedPhone)){
            if(!StringUtils.isEmpty(adultJdInfo.getChild_phone_number())&&adultJdInfo.getChild_phone_number().contains("*")){
                showToast("请填写正确的其他电话");
                return;
            }
        }else{
            if(!savedPhone.equals(adultJdInfo.getChild_phone_number())&&adultJdInfo.getChild_phone_number().contains("*")){
                showToast("请填写正确的其他电话");
                return;
            }
        }

        // Only the home area text is required here. The residence and mail areas may stay empty.
        if(StringUtils.isEmpty(edtHomeProvince.getText().toString().trim())){
            showToast("请选择现居住地址区县");
            return;
        }

        // 慢病史必选
        if(StringUtils.isEmpty(adultJdInfo.getChild_mxb_name())){
            showToast("请选择慢性病史！");
            return;
        }

        // When the entered birth date differs from the ID-derived birthday, the user is asked to
        // confirm instead of the form being submitted. The question comes in three cases: there is
        // no saved date; the saved date was changed; or the date is unchanged but the ID differs
        // from the saved one. An empty birthday never triggers it. Example: saved date and ID both
        // left unchanged means a direct submit.
        if(TextUtils.isEmpty(savedBirthDate)){
            if(!TextUtils.isEmpty(birthday)&&!adultJdInfo.getChild_birth_date().equals(birthday)){
                showConfirmDialog(adultJdInfo);
                return;
            }
        }else{
            if(!savedBirthDate.equals(adultJdInfo.getChild_birth_date())){
                if(!TextUtils.isEmpty(birthday)&&!adultJdInfo.getChild_birth_date().equals(birthday)){
                    showConfirmDialog(adultJdInfo);
                    return;
                }
            }else{
                if(!TextUtils.isEmpty(savedIdCard)&&!savedIdCard.equals(adultJdInfo.getChild_id_card())){
                    if(!TextUtils.isEmpty(birthday)&&!adultJdInfo.getChild_birth_date().equals(birthday)){
                        showConfirmDialog(adultJdInfo);
                        return;
                    }
                }
            }
        }

        // Every check has passed, so the built record goes straight to adultLogic with a progress
        // dialog shown.
        showProgressDialog("正在提交数据，请稍等！", true);
        activity.adultLogic.submitChildRecord(adultJdInfo);
    }

    private void showConfirmDialog(final AdultJdInfo adultJdInfo) {
        // "是" submits the record that was already built and checked; "否" only closes the dialog.
        // The field is nulled on dismiss so it never refers to a closed dialog.
        confirmDialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        confirmDialog.setContentLayout(R.layout.dialog_exit_layout);
        TextView tvTitle = (TextView) confirmDialog.findViewById(R.id.tv_error_title);
        TextView tvCancel = (TextView) confirmDialog.findViewById(R.id.tv_cancel);
        TextView tvRelogin = (TextView) confirmDialog.findViewById(R.id.tv_relogin);
        tvTitle.setText("您输入的出生日期和身份证信息不一致，是否确认提交数据？");
        tvRelogin.setText("是");
        tvCancel.setText("否");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        tvRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                showProgressDialog("正在提交数据，请稍等！", true);
                activity.adultLogic.submitChildRecord(adultJdInfo);
            }
        });
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                confirmDialog = null;
            }
        });
        confirmDialog.show();
    }

    /**
     * 构造儿童登记信息
     */
    public AdultJdInfo buildJdInfo() {
        // Copies every field into this class's fields and into a new AdultJdInfo. Returns null
        // after a toast if any detail address contains a dot. Sex and blood type are sent with
        // their names and last chosen codes, and occupation with its code. Marriage and education
        // go by name only.
        AdultJdInfo adultJdInfo = new AdultJdInfo();
        adultJdInfo.setChild_code(childCode);
        name = edtName.getText().toString().trim();
        birthDate = edtBirthDay.getText().toString().trim();
        sexName = edtSex.getText().toString().trim();
        idCard = edtIdCard.getText().toString().trim();
        occupationName = edtOccupation.getText().toString().trim();
        educationName = edtEducation.getText().toString().trim();
        mobile = edtMobile.getText().toString().trim();
        otherPhone = edtOtherPhone.getText().toString().trim();
        bloodTypeName = edtBloodType.getText().toString().trim();
        marriageName = edtMarriage.getText().toString().trim();
        // Without a tag, the area keeps its previous value, which is a single space until an area
        // has been picked or loaded.
        if(edtResidenceProvince.getTag()!=null){
            residenceProvinceCode = edtResidenceProvince.getTag().toString().trim();
        }
        // A blank detail is sent as a single space. The joined string therefore never ends with
        // just the separator for a blank detail.
        if(!StringUtils.isEmpty(edtResidenceDetail.getText().toString().trim())){
            residenceDetail = edtResidenceDetail.getText().toString().trim();
        }else{
            residenceDetail = " ";
        }
        if(edtHomeProvince.getTag()!=null){
            homeProvinceCode = edtHomeProvince.getTag().toString().trim();
        }
        if(!StringUtils.isEmpty(edtHomeDetail.getText().toString().trim())){
            homeDetail = edtHomeDetail.getText().toString().trim();
        }else{
            homeDetail = " ";
        }
        if(edtMailProvince.getTag()!=null){
            mailProvinceCode = edtMailProvince.getTag().toString().trim();
        }
        if(!StringUtils.isEmpty(edtMailDetail.getText().toString().trim())){
            mailDetail = edtMailDetail.getText().toString().trim();
        }else{
            mailDetail = " ";
        }
        chronicName = edtChronic.getText().toString().trim();

        adultJdInfo.setChild_name(name);
        adultJdInfo.setChild_birth_date(birthDate);
        adultJdInfo.setChild_sex(sexCode);
        adultJdInfo.setChild_sex_name(sexName);
        adultJdInfo.setChild_blood_type(bloodTypeCode);
        adultJdInfo.setChild_blood_type_name(bloodTypeName);
        adultJdInfo.setChild_id_card(idCard);
        adultJdInfo.setChild_mobile_number(mobile);
        adultJdInfo.setChild_phone_number(otherPhone);

        // Rejects a dot in any detail. An extra dot would make the stored address split in the
        // wrong place when it is loaded back.
        if(!StringUtils.isEmpty(residenceDetail)&&residenceDetail.contains(".")){
            showToast("户籍详细地址不能包含.符号");
            return null;
        }
        if(!StringUtils.isEmpty(homeDetail)&&homeDetail.contains(".")){
            showToast("家庭详细地址不能包含.符号");
            return null;
        }
        if(!StringUtils.isEmpty(mailDetail)&&mailDetail.contains(".")){
            showToast("通讯详细地址不能包含.符号");
            return null;
        }

        // Address format is area + "." + detail. This is why details may not contain a dot, and
        // why fillChildInfo splits on the last dot. Example: area "A" and detail " "
        // give "A. ".
        String residence = residenceProvinceCode + SEPARATOR + residenceDetail;
        String home = homeProvinceCode + SEPARATOR + homeDetail;
        String mail = mailProvinceCode + SEPARATOR + mailDetail;
        adultJdInfo.setChild_residence_address(residence);
        adultJdInfo.setChild_address(home);
        adultJdInfo.setChild_post_address(mail);
        adultJdInfo.setChild_zy(occupationName);
        adultJdInfo.setChild_zy_code(occupationCode);
        adultJdInfo.setChild_hy(marriageName);
        adultJdInfo.setChild_xl(educationName);
        adultJdInfo.setChild_mxb_name(chronicName);
        // chronicIds is still null when nothing was picked and no record was loaded.
        adultJdInfo.setChild_mxb_id(chronicIds);
        return adultJdInfo;
    }

    /**
     * 设置控件可编辑或不可编辑
     *
     * @param enabled true:可编辑，false:不可编辑
     */
    public void setFieldsEnabled(boolean enabled) {
        // The birth date field is not in this enable list; when disabling, only its hint is
        // cleared.
        edtName.setEnabled(enabled);
        edtSex.setEnabled(enabled);
        edtIdCard.setEnabled(enabled);
        edtOccupation.setEnabled(enabled);
        edtEducation.setEnabled(enabled);
        edtMobile.setEnabled(enabled);
        edtOtherPhone.setEnabled(enabled);
        edtBloodType.setEnabled(enabled);
        edtMarriage.setEnabled(enabled);
        edtResidenceProvince.setEnabled(enabled);
        edtResidenceDetail.setEnabled(enabled);
        edtHomeProvince.setEnabled(enabled);
        edtHomeDetail.setEnabled(enabled);
        edtMailProvince.setEnabled(enabled);
        edtMailDetail.setEnabled(enabled);
        edtChronic.setEnabled(enabled);
        // Hints are shown only on an editable form, so a read-only form shows empty fields rather
        // than prompts.
        if (enabled) {
            edtName.setHint(R.string.adult_hint_name);
            edtSex.setHint(R.string.adult_hint_sex);
            edtIdCard.setHint(R.string.adult_hint_idcard);
            edtOccupation.setHint(R.string.adult_hint_zy);
            edtEducation.setHint(R.string.adult_hint_xl);
            edtMobile.setHint(R.string.adult_hint_phone);
            edtOtherPhone.setHint(R.string.adult_hint_qtdh);
            edtMarriage.setHint(R.string.adult_hint_hyzk);
            edtResidenceProvince.setHint(R.string.adult_hint_xzdq);
            edtResidenceDetail.setHint(R.string.adult_hint_xxdz);
            edtHomeProvince.setHint(R.string.adult_hint_xzdq);
            edtHomeDetail.setHint(R.string.adult_hint_xxdz);
            edtMailProvince.setHint(R.string.adult_hint_xzdq);
            edtMailDetail.setHint(R.string.adult_hint_xxdz);
            edtChronic.setHint(R.string.adult_hint_mxbs);
        } else {
            edtName.setHint("");
            edtBirthDay.setHint("");
            edtSex.setHint("");
            edtIdCard.setHint("");
            edtOccupation.setHint("");
            edtEducation.setHint("");
            edtBloodType.setHint("");
            edtMobile.setHint("");
            edtOtherPhone.setHint("");
            edtMarriage.setHint("");
            edtResidenceProvince.setHint("");
            edtResidenceDetail.setHint("");
            edtHomeProvince.setHint("");
            edtHomeDetail.setHint("");
            edtMailProvince.setHint("");
            edtMailDetail.setHint("");
            edtChronic.setHint("");
        }
    }

    /**
     * 设置身份证号编辑状态
     *
     * @param enabled true:可编辑，false:不可编辑
     */
    public void setIdCardEnabled(boolean enabled) {
        // Toggles only the ID field, independently of setFieldsEnabled.
        edtIdCard.setEnabled(enabled);
    }

    @Override
    public void onDateSelected(TimePickerView picker, int year, int month, int day) {
        // The month arrives zero-based and is shifted by one, and month and day are zero-padded to
        // two digits. Example: year 1990, month 0, day 5 gives "1990-01-05".
        String date = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-"
                + ((day < 10) ? ("0" + day) : day);
        // 初始化定义格式和时间
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long pickTime = 0;
        long currentTime = 0;
        try {
            // The chosen date is parsed to the start of that day and compared with the current
            // time. A date later than now clears the field. If parsing throws, both values stay 0
            // and the date is accepted.
            pickTime = format.parse(date).getTime();
            currentTime = new Date(System.currentTimeMillis()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(pickTime>currentTime){
            showToast("出生日期不能大于当前系统日期");
            edtBirthDay.setText("");
            return;
        }
        edtBirthDay.setText(date);
    }



    /**
     * Handles a dictionary result, where the request type decides which list is stored. Each list
     * is cached, its names array is sized to the list, and the matching dialog opens at once. Type
     * "1" does nothing. A null or empty list is stored but no dialog opens, so the next tap
     * queries again.
     */
    public void handleOptionsResult(Message msg) {
        if (msg.obj != null) {
            LogicResult result = (LogicResult) msg.obj;
            String type = result.getRequestType();// 请求类型
            AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) result.getData();
            if ("1".equals(type)) {

            } else if (OCCUPATION_REQUEST_TYPE.equals(type)) {
                occupationList = baseInfo.getData();
                if (occupationList != null && occupationList.size() > 0) {
                    occupationNames = new String[occupationList.size()];
                    for (int i = 0; i < occupationList.size(); i++) {
                        occupationNames[i] = occupationList.get(i).getName();
                    }
                    dialogMode = MODE_OCCUPATION;
                    showSingleChoiceDialog("请选择职业", occupationNames);
                }
            } else if (EDUCATION_REQUEST_TYPE.equals(type)) {
                educationList = baseInfo.getData();
                if (educationList != null && educationList.size() > 0) {
                    educationNames = new String[educationList.size()];
                    for (int i = 0; i < educationList.size(); i++) {
                        educationNames[i] = educationList.get(i).getName();
                    }
                    dialogMode = MODE_EDUCATION;
                    showSingleChoiceDialog("请选择学历", educationNames);
                }
            } else if (MARRIAGE_REQUEST_TYPE.equals(type)) {
                marriageList = baseInfo.getData();
                if (marriageList != null && marriageList.size() > 0) {
                    marriageNames = new String[marriageList.size()];
                    for (int i = 0; i < marriageList.size(); i++) {
                        marriageNames[i] = marriageList.get(i).getName();
                    }
                    dialogMode = MODE_MARRIAGE;
                    showSingleChoiceDialog("请选择婚姻状况", marriageNames);
                }
            }
        }
    }

    public void onSaveResult(Message msg, String type) {
        // Shows the result message, or a default success text when there is none, then closes the
        // host activity.
        showToast((msg.obj!=null)?msg.obj.toString():"编辑成功");
        activity.finish();
    }

    /**
     * 数据加载成功，填充成人信息
     *
     * @param msg 加载结果
     */
    @Override
    public void onLoadSuccess(Message msg) {
        // The base class handles the message first. A non-null object is then taken as an
        // AdultModelObjectBaseInfo that wraps an AdultJdInfo, which fills the form.
        super.onLoadSuccess(msg);
        if (msg.obj != null) {
            AdultModelObjectBaseInfo objectBaseInfo = (AdultModelObjectBaseInfo) msg.obj;
            AdultJdInfo adultJdInfo = (AdultJdInfo) objectBaseInfo.getData();
            fillChildInfo(adultJdInfo);
        }
    }

    public void handleBespeakCheck(Message msg) {
        // The wording depends on adultType: "1002" asks about deleting the adult, any other type
        // about unbinding. Is_has_vaccine "1" adds a warning about an unfinished booking, and "2"
        // one about an unfinished shortage registration. msg.obj must be a LogicResult whose data
        // is an AdultModelObjectBaseInfo.
        String button = "1002".equals(activity.adultType)?"是否删除此成人?":"是否取消绑定?";
        HasBespeakInfo hasBespeakInfo = (HasBespeakInfo) ((AdultModelObjectBaseInfo)((LogicResult)msg.obj).getData()).getData();
        if(hasBespeakInfo!=null){
            if("1".equals(hasBespeakInfo.getIs_has_vaccine())){
                button = "1002".equals(activity.adultType)?"该成人有未完成的预订单，是否删除此成人?":"该成人有未完成的预订单，是否取消绑定?";
            }else if("2".equals(hasBespeakInfo.getIs_has_vaccine())){
                button = "1002".equals(activity.adultType)?"该成人有未完成的缺苗登记单，是否删除此成人?":"该成人有未完成的缺苗登记单，是否取消绑定?";
            }
        }
        showErrorDialog(button);
    }

    /**
     * 成人信息、字典、保存或删除请求失败（由宿主页面转来）
     */
    public void onLoadFail(Message msg) {
        // Shows any non-null object through toString, otherwise a default load-failure text.
        showToast(msg.obj != null ? msg.obj.toString() : "获取数据失败");
    }

    public void handleLoadError(Message msg) {
        // Unlike onLoadFail, only a String object is shown; any other object gives the default
        // text.
        showToast((msg.obj!=null&&msg.obj instanceof String)?msg.obj.toString():"获取数据失败");
    }

    /**
     * 填充儿童信息
     *
     * @param info 登记信息
     */
    private void fillChildInfo(AdultJdInfo info) {
        // Keeps the values submit compares against: the ID-derived birthday, plus the mobile,
        // phone, ID and birth date as the saved baseline.
        birthday = info.getCid_birthday();
        savedMobile = info.getChild_mobile_number();
        savedPhone = info.getChild_phone_number();
        savedIdCard = info.getChild_id_card();
        savedBirthDate = info.getChild_birth_date();
        edtName.setText(info.getChild_name());
        edtBirthDay.setText(info.getChild_birth_date());
        edtSex.setText(info.getChild_sex_name());
        // Maps the loaded name back to its code. An unknown name keeps the current code, which is
        // the default set in initData.
        sexCode = codeForName(sexNames, sexCodes, info.getChild_sex_name(), sexCode);
        edtBloodType.setText(info.getChild_blood_type_name());
        bloodTypeCode = codeForName(bloodTypeNames, bloodTypeCodes, info.getChild_blood_type_name(), bloodTypeCode);
        edtIdCard.setText(info.getChild_id_card());
        edtMobile.setText(info.getChild_mobile_number());
        edtOtherPhone.setText(info.getChild_phone_number());

        String residenceAddress = info.getChild_residence_address();
        if(!StringUtils.isEmpty(residenceAddress)&&residenceAddress.contains(".")){
            // A stored address is "area.detail". Splitting "area.detail" on its last dot gives
            // two parts: the area goes to the text (without its own dots) and the tag, the detail
            // to the detail field.
            if(residenceAddress.split("\\.(?=[^.]*$)").length==2){
                // Example: "X.Y.road 1" splits on its last dot into "X.Y" and "road 1". The area
                // text becomes "XY", the tag "X.Y" and the detail "road 1".
                if(!StringUtils.isEmpty(residenceAddress.split("\\.(?=[^.]*$)")[0])){
                    edtResidenceProvince.setText(residenceAddress.split("\\.(?=[^.]*$)")[0].replace(SEPARATOR, ""));
                    edtResidenceProvince.setTag(residenceAddress.split("\\.(?=[^.]*$)")[0]);
                }
                if(!StringUtils.isEmpty(residenceAddress.split("\\.(?=[^.]*$)")[1]))
                    edtResidenceDetail.setText(residenceAddress.split("\\.(?=[^.]*$)")[1]);
            }else if(residenceAddress.split("\\.(?=[^.]*$)").length==1&&residenceAddress.endsWith(".")){
                // split drops trailing empty strings, so "X.Y." yields a single part. This branch
                // then sets only the area and leaves the detail field untouched. An address with
                // no dot at all goes entirely into the detail field.
                if(!StringUtils.isEmpty(residenceAddress.split("\\.(?=[^.]*$)")[0])){
                    edtResidenceProvince.setText(residenceAddress.split("\\.(?=[^.]*$)")[0].replace(SEPARATOR, ""));
                    edtResidenceProvince.setTag(residenceAddress.split("\\.(?=[^.]*$)")[0]);
                }
            }
        }else if(!StringUtils.isEmpty(residenceAddress)&&!residenceAddress.contains(".")){
            edtResidenceDetail.setText(residenceAddress);
        }

        String address = info.getChild_address();
        if(!StringUtils.isEmpty(address)&&address.contains(".")){
            // Home address follows the same split on the last dot as the residence address.
            if(address.split("\\.(?=[^.]*$)").length==2){
                if(!StringUtils.isEmpty(address.split("\\.(?=[^.]*$)")[0])){
                    edtHomeProvince.setText(address.split("\\.(?=[^.]*$)")[0].replace(SEPARATOR, ""));
                    edtHomeProvince.setTag(address.split("\\.(?=[^.]*$)")[0]);
                }
                if(!StringUtils.isEmpty(address.split("\\.(?=[^.]*$)")[1]))
                    edtHomeDetail.setText(address.split("\\.(?=[^.]*$)")[1]);
            }else if(address.split("\\.(?=[^.]*$)").length==1&&address.endsWith(".")){
                if(!StringUtils.isEmpty(address.split("\\.(?=[^.]*$)")[0])){
                    edtHomeProvince.setText(address.split("\\.(?=[^.]*$)")[0].replace(SEPARATOR, ""));
                    edtHomeProvince.setTag(address.split("\\.(?=[^.]*$)")[0]);
                }
            }
        }else if(!StringUtils.isEmpty(address)&&!address.contains(".")){
            edtHomeDetail.setText(address);
        }

        String postAddress = info.getChild_post_address();
        if(!StringUtils.isEmpty(postAddress)&&postAddress.contains(".")){
            // Same "area.detail" rule for the mailing address.
            if(postAddress.split("\\.(?=[^.]*$)").length==2){
                if(!StringUtils.isEmpty(postAddress.split("\\.(?=[^.]*$)")[0])){
                    edtMailProvince.setText(postAddress.split("\\.(?=[^.]*$)")[0].replace(SEPARATOR, ""));
                    edtMailProvince.setTag(postAddress.split("\\.(?=[^.]*$)")[0]);
                }
                if(!StringUtils.isEmpty(postAddress.split("\\.(?=[^.]*$)")[1]))
                    edtMailDetail.setText(postAddress.split("\\.(?=[^.]*$)")[1]);
            }else if(postAddress.split("\\.(?=[^.]*$)").length==1&&postAddress.endsWith(".")){
                if(!StringUtils.isEmpty(postAddress.split("\\.(?=[^.]*$)")[0])){
                    edtMailProvince.setText(postAddress.split("\\.(?=[^.]*$)")[0].replace(SEPARATOR, ""));
                    edtMailProvince.setTag(postAddress.split("\\.(?=[^.]*$)")[0]);
                }
            }
        }else if(!StringUtils.isEmpty(postAddress)&&!postAddress.contains(".")){
            edtMailDetail.setText(postAddress);
        }

        // The chronic ids go into both the tag and chronicIds, so the chronic picker receives the
        // loaded selection. Only occupation gets its code back here.
        edtOccupation.setText(info.getChild_zy());
        edtEducation.setText(info.getChild_xl());
        edtMarriage.setText(info.getChild_hy());
        edtChronic.setText(info.getChild_mxb_name());
        edtChronic.setTag(info.getChild_mxb_id());
        chronicIds = info.getChild_mxb_id();
        occupationCode = info.getChild_zy_code();
    }

    /**
     * Searches the parallel arrays in order and returns the code at the index of the first equal
     * name. A null or unknown name returns fallback. Example: a match at index 1 returns codes[1].
     */
    private static String codeForName(String[] names, String[] codes, String name, String fallback) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return codes[i];
            }
        }
        return fallback;
    }

    /**
     * Shows a toast only when the object is non-null and its text is non-empty; otherwise nothing
     * happens.
     */
    public void showMessage(Message msg) {
        if (msg.obj != null) {
            if(!TextUtils.isEmpty(msg.obj.toString()))
                showToast(msg.obj.toString());
        }
    }

}
