/*
 * Displays one person record, identified by the host BinderDetailActivity's personCode, and lets
 * the user edit its ID card, phone, household and living addresses, relationship and COVID
 * infection fields, or withdraw its filing. RecipientLogic and PersonLogic requests run
 * asynchronously, and their results are handled in onHandleMessage by message.what. Loading fills
 * a read-only form. The edit and withdraw actions first request a filing-status check, and its
 * result leads to a toast, a confirmation dialog, edit mode or the unbind request. In edit mode,
 * submit validates the fields in a fixed order, then saves, and a successful save closes the host
 * activity.
 */
package com.veldanix.jmb.ui.mine.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.CheckOptionInfo;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.ui.bind.view.BottomListPopup;
import com.veldanix.jmb.ui.adult.ui.AdultSelectProvinceActivity;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.mine.ui.BinderDetailActivity;
import com.veldanix.jmb.utils.BindHelper;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import razerdp.widget.QuickPopup;

public class BasicInfoFragment extends BasicFragment {

    /**
     * Sent as the "TAG" extra when ChildrenAuthenticateActivity is opened from the authenticate
     * dialog.
     */
    public static final String TAG_NAME = "BasicInfoFragment";
    /**
     * Separates the area part from the free-text detail in stored address strings. Submit joins
     * the two with it, and edit mode and fillPersonInfo split or strip it, so submit rejects
     * details that contain it.
     */
    public static final  String DOT = ".";
    private TextView hujiAddressView;
    private EditText hujiAddressDetailEdit;
    private TextView liveAddressView;
    private EditText liveAddressDetailEdit;
    private TextView bacteriaLocationView;
    private LinearLayout bacteriaPhoneLayout;
    private TextView bacteriaLocationPhoneView;
    private TextView relationWithSelfView;
    private TextView covidInfectedView;
    private TextView covidRedStarView;
    private TextView covidInfectedLastDateView;
    private Button submitButton;
    private LinearLayout editViewLayout;
    private LinearLayout delFilingLayout;
    private LinearLayout editFilingLayout;
    private TextView dotNameView;
    private TextView dotIdCardView;
    private TextView dotPhoneView;
    private TextView dotHujiView;
    private TextView dotLiveView;
    private TextView dotCovidInfectedView;
    private TextView dotRelationWithSelfView;
    private LinearLayout specificRegisterLayout;
    private LinearLayout sfzViewLayout;
    private LinearLayout sexLayout;
    private LinearLayout childGuardianLayout;
    /**
     * 户籍地址
     */
    private LinearLayout hujiDetailLayout;
    private LinearLayout liveDetailLayout;
    private LinearLayout injectUnitLayout;
    /**
     * Read from the host BinderDetailActivity in initData; every detail, filing-status, unbind and
     * save request is keyed by it.
     */
    private String personCode;
    /**
     * Phone number from the last fillPersonInfo; submit re-checks the phone format only when this
     * is empty or the typed number differs from it.
     */
    private String mobPhone;
    /**
     * Body text of the authenticate dialog, read once from resources in initData.
     */
    private String authenticateMsg;
    /**
     * Raw household address in the form area.detail. The one-space defaults stay in place only
     * until a non-empty value is loaded, and hjAddressMain and hjAddressDetail are split from it
     * when edit mode starts.
     */
    private String hjAddress = " ";
    private String hjAddressMain = " ";
    private String hjAddressDetail = " ";
    /**
     * Living address with the same area.detail layout and the same split into addressMain and
     * addressDetail in edit mode.
     */
    private String address = " ";
    private String addressMain = " ";
    private String addressDetail = " ";
    /**
     * Filing state taken from PersonInfo.getIsCheck. checkEditFiling sends "0", "2" and "-1" to
     * the status request, "1" to the authenticate dialog, and anything else, including this
     * initial empty string, to a toast.
     */
    private String checkState = "";
    /**
     * ID number as first loaded, set only when fillPersonInfo runs with isInit true; submit skips
     * format verification when the typed ID still equals it.
     */
    private String originalCid;
    /**
     * True when the host's fromSource is "KnowledgeActivity"; fillPersonInfo then starts the edit
     * check by itself after each fill.
     */
    private boolean fromKnowledge = false;
    /**
     * Cleared when the user cancels the birthday/sex mismatch dialog, and set again when they
     * confirm a dialog that has no action type. While it is false and an ID is required, submit
     * reopens the mismatch dialog instead of saving.
     */
    private boolean birthValid = true;
    /**
     * Set true in applyFilingStatus when edit mode starts and false in cancelEdit, alongside the
     * matching setEditMode call.
     */
    public boolean isEditing = false;
    /**
     * Derived from the person type in fillPersonInfo. It decides whether the ID section shows
     * while editing, whether an ID is mandatory and checked on submit, and whether the guardian
     * and unit rows are visible.
     */
    public boolean idCardRequired = true;
    /**
     * Last loaded record, replaced on every 2014 result even with null; cancelEdit refills the
     * form from it and submit reads its relationship code.
     */
    public PersonInfo personInfo = new PersonInfo();
    private RecipientLogic recipientLogic;
    private PersonLogic personLogic;
    /**
     * Kept so that a repeated bind-failure result can dismiss the popup already showing before a
     * new one is created.
     */
    private QuickPopup bindFailPopup;
    /**
     * Built once, on first use, from the relation list cached in AppDroid at that moment; later
     * changes to the cache do not reach it.
     */
    private BottomListPopup relationPopup;
    private DatePickerHelper datePicker;
    /**
     * Rebuilt on every open unless the previous instance is still showing.
     */
    BottomListPopup covidPopup;
    /**
     * Non-null only while an error dialog exists: showErrorDialog returns early while it is set,
     * and the dialog's dismiss listener clears it.
     */
    CommonDialog errorDialog;
    CommonDialog authenticateDialog;
    private EditText nameEdit;
    private TextView specificRegisterCodeView;
    private TextView birthdayView;
    private EditText idCardEdit;
    private TextView sexView;
    private EditText phoneEdit;
    private TextView guardianNameView;
    private TextView guardianPhoneView;
    /**
     * Shared by the ID watcher and checkIdCard; the watcher reads getBirthday and isMale right
     * after a verify call that reported no error.
     */
    private BindHelper idCardUtil = new BindHelper();

    /**
     * Attached only in edit mode by applyFilingStatus and removed in cancelEdit. It acts only when
     * the text is exactly 18 characters long: a non-empty verify result is an error and shows a
     * toast, otherwise the birthday and sex taken from the ID are compared with the displayed
     * ones.
     */
    private TextWatcher idCardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 18) {
                if (!TextUtils.isEmpty(idCardUtil.verify(s.toString(), 1))) {
                    showToast(getString(R.string.person_tip_input_right_id_card_no));
                } else {
                    hideSoftInput();
                    String birth = idCardUtil.getBirthday();
                    String sex = idCardUtil.isMale() ? getString(R.string.person_man) : getString(R.string.person_woman);
                    // The sex test passes when the derived sex text contains the displayed text,
                    // so an empty sex view always passes. A birthday that differs from
                    // birthdayView by even one day opens the mismatch dialog with no action type.
                    if (!TextUtils.equals(birth, birthdayView.getText()) || !sex.contains(sexView.getText())) {
                        //身份证中的生日跟填写的生日不相等
                        showErrorDialog(false, getString(R.string.person_tip_input_birth_equals_error), null);
                    }
                }
            }
        }
    };
    /**
     * Countdown for the confirm button of the agree-style error dialog; cancelled when that dialog
     * is dismissed and in onDestroy.
     */
    CountDownTimer countDownTimer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View basicInfoContentView = inflateContentView(inflater, container, R.layout.fragment_patient_detail_layout, this);
        return basicInfoContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initData writes into the views that initViews looks up, and bindListeners
        // registers clicks on those same views.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        nameEdit = rootView.findViewById(R.id.et_name);
        specificRegisterCodeView = rootView.findViewById(R.id.tv_specific_register_code);
        birthdayView = rootView.findViewById(R.id.tv_birthday);
        idCardEdit = rootView.findViewById(R.id.et_person_id_no);
        sexView = rootView.findViewById(R.id.tv_sex);
        phoneEdit = rootView.findViewById(R.id.et_person_phone);
        guardianNameView = rootView.findViewById(R.id.et_guardian_name);
        guardianPhoneView = rootView.findViewById(R.id.et_guardian_phone);
        hujiAddressView = rootView.findViewById(R.id.tv_huji_address);
        hujiAddressDetailEdit = rootView.findViewById(R.id.et_huji_address_detail);
        liveAddressView = rootView.findViewById(R.id.tv_live_address);
        liveAddressDetailEdit = rootView.findViewById(R.id.et_live_address_detail);
        bacteriaLocationView = rootView.findViewById(R.id.tv_bacteria_location);
        bacteriaPhoneLayout = rootView.findViewById(R.id.ll_bacteria_phone);
        bacteriaLocationPhoneView = rootView.findViewById(R.id.tv_bacteria_location_phone);
        relationWithSelfView = rootView.findViewById(R.id.tv_relation_with_self);
        covidInfectedView = rootView.findViewById(R.id.tv_covid_infected);
        covidRedStarView = rootView.findViewById(R.id.tv_red_star_covid_infected_date);
        covidInfectedLastDateView = rootView.findViewById(R.id.tv_covid_infected_last_date);
        submitButton = rootView.findViewById(R.id.btn_submit);
        editViewLayout = rootView.findViewById(R.id.ll_edit_view);
        delFilingLayout = rootView.findViewById(R.id.ll_del_filing);
        editFilingLayout = rootView.findViewById(R.id.ll_edit_filing);
        dotNameView = rootView.findViewById(R.id.dot_name);
        dotIdCardView = rootView.findViewById(R.id.dot_card_id);
        dotPhoneView = rootView.findViewById(R.id.dot_phone);
        dotHujiView = rootView.findViewById(R.id.dot_huji);
        dotLiveView = rootView.findViewById(R.id.dot_live);
        dotCovidInfectedView = rootView.findViewById(R.id.dot_covid_infected);
        dotRelationWithSelfView = rootView.findViewById(R.id.dot_relation_with_self);
        specificRegisterLayout = rootView.findViewById(R.id.ll_specific_register);
        sfzViewLayout = rootView.findViewById(R.id.ll_sfz_view);
        sexLayout = rootView.findViewById(R.id.ll_sex);
        childGuardianLayout = rootView.findViewById(R.id.ll_child_guardian);
        hujiDetailLayout = rootView.findViewById(R.id.ll_huji_detail_view);
        liveDetailLayout = rootView.findViewById(R.id.ll_live_address_detail_view);
        injectUnitLayout = rootView.findViewById(R.id.lly_inject_unit);
    }

    private void initData() {
        // The host is cast to BinderDetailActivity here and in cancelEdit, so any other host
        // activity throws ClassCastException.
        personCode = ((BinderDetailActivity) hostActivity).personCode;
        fromKnowledge = "KnowledgeActivity".equals(((BinderDetailActivity) hostActivity).fromSource);
        authenticateMsg = getString(R.string.authenticate_msg);
        // The form starts read-only; edit mode is entered only through a successful filing-status
        // check with action "1".
        setEditMode(false);
        // Uses recipientLogic, which initLogic creates and attaches to this fragment's handler.
        loadPersonInfo();
    }

    private void setEditMode(boolean editMode) {
        setIdCardFilter(editMode);
        setFieldsEnabled(editMode);
        setHintsAndIcons(editMode);
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        recipientLogic = new RecipientLogic();
        // Both logic objects receive this fragment's handler and lifecycle; the message codes
        // handled in onHandleMessage are their results.
        recipientLogic.attach(getHandler(), getLifecycle());
        personLogic = new PersonLogic();
        personLogic.attach(getHandler(), getLifecycle());
    }

    /**
     * Returns an empty string when verify reports no problem; otherwise it shows and returns the
     * error tip, and submit stops on any non-empty return. Unlike the watcher, it calls the
     * one-argument verify.
     */
    private String checkIdCard(String id) {
        String result = "";
        String edit_message = idCardUtil.verify(id);
        if (!TextUtils.isEmpty(edit_message)) {
            result = getString(R.string.person_tip_input_right_id_card_no);
            showToast(result);
            return result;
        }
        return result;
    }

    /**
     * All registered clicks go to this fragment's onClick, which dispatches by view id.
     */
    private void bindListeners() {
        hujiAddressView.setOnClickListener(this);
        liveAddressView.setOnClickListener(this);
        relationWithSelfView.setOnClickListener(this);
        covidInfectedView.setOnClickListener(this);
        covidInfectedLastDateView.setOnClickListener(this);
        delFilingLayout.setOnClickListener(this);
        editFilingLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Detail request with type "1"; the existing comments in onHandleMessage mark its outcomes as
     * 2014 and 2015.
     */
    public void loadPersonInfo() {
        //获取受种者详情信息
        Intent intent = hostActivity.getIntent();
        intent.getBooleanExtra("isFromChildList", false);
        //获取详情信息
        recipientLogic.loadListByType(personCode, "1");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Retry from the loading or error view sends the detail request again.
        if (view.getId() == R.id.loading_view) {
            //网络加载按钮
            loadPersonInfo();
        } else if (view.getId() == R.id.tv_huji_address) {
            /**
             * 户籍地址
             */
            Intent intent = new Intent(getActivity(), AdultSelectProvinceActivity.class);
            // The request goes through the host activity, so the result returns to the host, not
            // to this fragment's onActivityResult.
            getActivity().startActivityForResult(intent, BinderDetailActivity.REQUEST_CODE_AREA_PRIMARY);
        } else if (view.getId() == R.id.tv_live_address) {
            /**
             * 居住地址
             */
            Intent intent = new Intent(getActivity(), AdultSelectProvinceActivity.class);
            getActivity().startActivityForResult(intent, BinderDetailActivity.REQUEST_CODE_AREA_SECONDARY);
        } else if (view.getId() == R.id.tv_relation_with_self) {
            /**
             * 监护人 与受种者关系
             */
            if (AppDroid.getInstance().dataTypesSecond == null) {
               // The relation list is cached app-wide in AppDroid. On first use it is fetched with
               // data type "13", and the picker then opens from the success message instead of
               // here.
               showLoading(getResources().getString(R.string.loading_text), true);
               personLogic.getBaseDataTypeList("13", "0");
            } else {
                showRelationPicker();
            }
        } else if (view.getId() == R.id.tv_covid_infected) {
            /**
             * 新冠阳性
             */
            showCovidPicker();
        } else if (view.getId() == R.id.tv_covid_infected_last_date) {
            /**
             * 最近一次检测呈阳性日期
             */
            showLastDatePicker();
        } else if (view.getId() == R.id.ll_del_filing) {
            /**
             * 反备案
             */
            operateFiling("2");
        } else if (view.getId() == R.id.ll_edit_filing) {
            /**
             * 编辑
             */
            checkEditFiling();
        } else if (view.getId() == R.id.btn_submit) {
            /**
             * 保存
             */
            submit();
        }
    }

    /**
     * Type "1" is the edit check and "2" the withdraw check; handleCheckOption reads the same
     * value back from the result's extra as actionType.
     */
    private void operateFiling(String type) {
        showLoading(getString(R.string.common_request_data_loading), true);
        recipientLogic.loadRecordsByType(personCode, type);
    }

    private void showRelationPicker() {
        if (relationPopup == null) {
            relationPopup = new BottomListPopup(getActivity(), AppDroid.getInstance().dataTypesSecond);
            relationPopup.setTitle(getString(R.string.person_relation_with_self));
            // The tag holds the relation code that submit sends and checks; the text only shows
            // the name.
            relationPopup.setOnItemSelectListener((name, tag, position) -> {
                relationWithSelfView.setText(name);
                relationWithSelfView.setTag(tag);
            });
        }
        relationPopup.show();

    }

    private void showCovidPicker() {
        if (covidPopup == null || !covidPopup.isShowing()) {
            List<BottomListPopup.SimpleSelectableItem> popList = new ArrayList<>();
            // Tags are "0" for yes, which is at position 0, and "1" for no. Submit requires a date
            // when the tag is "0", and setCovidInfected keys off position 0.
            popList.add(new BottomListPopup.SimpleSelectableItem(getString(R.string.str_yes), "0"));
            popList.add(new BottomListPopup.SimpleSelectableItem(getString(R.string.str_no), "1"));

            covidPopup = new BottomListPopup(getActivity(), popList);
            covidPopup.setTitle(getString(R.string.person_covid_infected));
            covidPopup.setOnItemSelectListener((name, tag, position) -> {
                setCovidInfected(name, tag, position);
            });
        }
        covidPopup.show();
    }

    private void setCovidInfected(String name, String tag, int position) {
        covidInfectedView.setText(name);
        covidInfectedView.setTag(tag);
        // Position 0 is the yes entry, so the date's required star is shown; choosing no hides the
        // star and clears any date picked earlier.
        if (position == 0) {
            covidRedStarView.setVisibility(View.VISIBLE);
        } else {
            covidRedStarView.setVisibility(View.INVISIBLE);
            covidInfectedLastDateView.setText("");
        }
    }

    private void showLastDatePicker() {
        // Created once. Its listener reads birthdayView each time a date is chosen, so the check
        // uses the birthday currently displayed.
        if (datePicker == null) {
            datePicker = new DatePickerHelper(getActivity(), true);
            datePicker.setOnDateSelectedListener(new DatePickerHelper.OnDateSelectedListener() {
                @Override
                public void onDateSelected(TimePickerView timePickerView, int y, int m, int d) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("").append(y).append("-");
                    // The picker's month is zero-based and both parts are padded to two digits:
                    // m=8 and d=3 become "-09-03", which matches the yyyy-MM-dd pattern used to
                    // parse the result.
                    m = m + 1;
                    if (m < 10) {
                        sb.append("0" + m);
                    } else {
                        sb.append(m);
                    }
                    sb.append("-");
                    if (d < 10) {
                        sb.append("0" + d);
                    } else {
                        sb.append(d);
                    }
                    String current_date = sb.toString().trim();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    Date select_parse = null;
                    try {
                        select_parse = sdf.parse(current_date);
                        long select_date_time = select_parse.getTime();
                        Date current_date_parse = new Date(System.currentTimeMillis());
                        long current_date_time = current_date_parse.getTime();
                        // The birthday is parsed with the same yyyy-MM-dd pattern, so birthdayView
                        // must hold text in that form.
                        long birth_date_time = sdf.parse(birthdayView.getText().toString().trim()).getTime();
                        // |         |                                   |
                        // birth_date_time      select_date_time                       current_date_time
                        if (select_date_time < birth_date_time) {
                            //最近一次检测呈阳性日期应晚于出生日期
                            showToast(getString(R.string.person_tip_covid_infected_least_date_invalid));
                        } else if (select_date_time > current_date_time) {
                            //最近一次检测呈阳性日期应早于当前日期
                            showToast(getString(R.string.person_tip_covid_infected_last_date_invalid));
                            // Unlike the before-birth case, a future date also empties the field.
                            covidInfectedLastDateView.setText("");
                        } else {
                            // Reached only when birthday ≤ selected ≤ now. Because the selected
                            // value is midnight of the picked day, today and the birthday itself
                            // are both accepted, while a date before the birthday only shows a
                            // toast and keeps the old value.
                            covidInfectedLastDateView.setText(current_date);
                        }
                    } catch (Exception e) {
                        // A parse failure, for example an empty birthday, is only logged and the
                        // field keeps its value.
                        e.printStackTrace();
                    }
                }
            });
        }
        datePicker.show();
    }

    /**
     * Entry point for the edit button, and for automatic editing after each fill when
     * fromKnowledge is set.
     */
    private void checkEditFiling() {
        if (TextUtils.equals("0", checkState) ||
                TextUtils.equals("2", checkState) ||
                TextUtils.equals("-1", checkState)) {
            // These states go through the status request with type "1", whose result decides
            // whether edit mode is entered.
            operateFiling("1");
        } else if ("1".equals(checkState)) {
            // State "1" needs the authenticate flow first; a RESULT_OK from it reloads the record
            // through onActivityResult.
            showAuthenticateDialog();
        } else {
            showToast(getString(R.string.authenticate_edit_msg));
        }
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        // Every message hides the loading indicator, including codes this switch ignores.
        hideLoading();
        switch (message.what) {
            case R.id.getBaseDataTypeListUrl_action_success:
                // Stored in the app-wide cache so later clicks open the picker without a request;
                // a null result leaves the cache null, so the next click requests again.
                AppDroid.getInstance().dataTypesSecond = (List) message.obj;
                if (AppDroid.getInstance().dataTypesSecond == null) {
                    return;
                }
                showRelationPicker();
                break;
            case R.id.getBaseDataTypeListUrl_action_failure:
                String tip = getString(R.string.common_request_data_error);
                if (message.obj != null) {
                    tip = message.obj.toString();
                }
                showToast(tip);
                break;
            // Server text, when present, replaces the default tip; either way the host activity
            // then closes.
            case 2090:
                //保存受种者信息成功
                String success_tip = getString(R.string.tip_modify_success);
                if (message.obj != null) {
                   showToast(message.obj.toString(), true);
                } else {
                   showToast(success_tip, true);
                }
                getActivity().finish();
                break;
            case 2091:
                // A failure whose text contains the bind-fail key phrase gets the dedicated popup,
                // replacing any that is already showing; every other failure is shown as a toast.
                if (message.obj != null && message.obj.toString().contains(getString(R.string.str_bind_person_fail_key_msg))) {
                    if (bindFailPopup != null && bindFailPopup.isShowing()) {
                        bindFailPopup.dismiss();
                        //已经创建弹框里就关闭重新创建
                    }
                    bindFailPopup = PopupUtils.showBindFailPopup(getActivity());
                } else {
                    String error_tip = getString(R.string.tip_modify_failed);
                    if (message.obj != null) {
                        showToast(message.obj.toString());
                    } else {
                       showToast(error_tip);
                    }
                }
                break;
            case 2010:
                //反备案成功
                String unbind_success_tip = getString(R.string.unbind_operation_success);
                if (message.obj != null) {
                   showToast(message.obj.toString(), true);
                } else {
                   showToast(unbind_success_tip, true);
                }
                // Before closing, a message with the cache-clearing id is posted on the default
                // EventBus for any subscriber listening for it.
                Message rest = Message.obtain();
                rest.what = R.id.event_bus_clear_cache_home_kd_list;
                EventBus.getDefault().post(rest);
                getActivity().finish();
                break;
            case 2011:
                //反备案失败
                String error_tip = getString(R.string.unbind_operation_failed);
                if (message.obj != null) {
                    showToast(message.obj.toString());
                } else {
                     showToast(error_tip);
                }
                break;
            case 2014:
                //获取受种者详情信息成功
                AdultModelObjectBaseInfo<PersonInfo> modelObjectBaseInfo = (AdultModelObjectBaseInfo<PersonInfo>) message.obj;
                PersonInfo personInfo = modelObjectBaseInfo.getData();
                // The field is replaced even when the payload is null, which is why cancelEdit
                // checks it before refilling.
                this.personInfo = personInfo;
                if (personInfo != null) {
                    // isInit true records originalCid; this is the only place the first-load ID is
                    // captured.
                    fillPersonInfo(personInfo, true);
                    showContentView();
                } else {
                    // A response without data shows the error view instead of the form.
                    showErrorView(getString(R.string.patient_has_no_info));
                }
                break;
            case 2015:
                //获取受种者详情信息失败
                String error_message = getString(R.string.common_request_data_error);
                showErrorView(message.obj != null ? message.obj.toString() : error_message);
                break;
            case 2216:
                //获取受种者备案状态以及返回的提示信息成功
                if (message.obj != null) {
                    // The LogicResult's data wraps the CheckOptionInfo, and its extra carries the
                    // type that was passed to loadRecordsByType.
                    LogicResult logicResult = (LogicResult) message.obj;
                    AdultModelObjectBaseInfo<CheckOptionInfo> checkOptionInfoAdultModelObjectBaseInfo = (AdultModelObjectBaseInfo<CheckOptionInfo>) logicResult.getData();
                    CheckOptionInfo checkOptionInfo = checkOptionInfoAdultModelObjectBaseInfo.getData();
                    String actionType = logicResult.getExtra();
                    handleCheckOption(checkOptionInfo, actionType);
                }
                break;
            case 2217:
                //获取受种者备案状态以及返回的提示信息失败
                String option_error_message = getString(R.string.common_request_data_error);
                showToast(message.obj != null ? message.obj.toString() : option_error_message);
                break;
            default:
                break;
        }
    }

    /**
     * A non-empty server message always stops the action from running directly. For edit ("1") it
     * is only a toast; for other types it opens a dialog whose agree box shows when showThree is
     * "1", and confirming continues only for "2". An empty message runs the action at once.
     */
    private void handleCheckOption(CheckOptionInfo checkOptionInfo, String actionType) {
        if (!TextUtils.isEmpty(checkOptionInfo.getMsg())) {
            boolean id = TextUtils.equals("1", checkOptionInfo.getShowThree());
            String msg = checkOptionInfo.getMsg();
            if (TextUtils.equals("1", actionType)) {
                showToast(msg);
            } else {
                //弹框显示系统提示语
                showErrorDialog(id, msg, actionType);
            }
        } else {
            applyFilingStatus(actionType);
        }
    }

    /**
     * 反备案处理
     */
    private void deleteFilingRequest() {
        // The outcome arrives as message 2010 or 2011.
        showLoading(getString(R.string.delete_ing_msg), true);
        recipientLogic.unbindPerson(personCode);
    }

    /**
     * 编辑处理
     */
    private void applyFilingStatus(String actionType) {
        // "2" sends the withdraw request and "1" switches the form into edit mode; any other value
        // does nothing.
        if (TextUtils.equals("2", actionType)) {
            //反备案处理
            deleteFilingRequest();
        } else if (TextUtils.equals("1", actionType)) {
            isEditing = true;
            setEditMode(true);
            // Added here and removed in cancelEdit.
            idCardEdit.addTextChangedListener(idCardWatcher);
            //编辑处理前隐藏不需要的view
            specificRegisterLayout.setVisibility(View.GONE);
            childGuardianLayout.setVisibility(View.GONE);
            injectUnitLayout.setVisibility(View.GONE);
            sexLayout.setVisibility(View.GONE);
            hujiDetailLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(hjAddress)) {
                // Splitting on DOT: "A.B" gives main "A" and detail "B", and "A" gives a null
                // detail. "." splits into an empty array, so "." itself becomes the main part, and
                // "A.B.C" keeps only "B" as detail. An empty stored address leaves the previous
                // main and detail values.
                if (hjAddress.split("\\.").length > 0) {
                    hjAddressMain = hjAddress.split("\\.")[0];
                    if (hjAddress.split("\\.").length > 1) {
                        hjAddressDetail = hjAddress.split("\\.")[1];
                    } else {
                        hjAddressDetail = null;
                    }
                } else {
                    hjAddressMain = hjAddress;
                    hjAddressDetail = null;
                }
            }
            // Edit mode shows only the area part in the selector and the detail in its own field;
            // view mode shows both joined, with the dot removed.
            hujiAddressView.setText(hjAddressMain);
            hujiAddressDetailEdit.setText(hjAddressDetail);

            liveDetailLayout.setVisibility(View.VISIBLE);
            // The living address is split by the same rules as the household address above.
            if (!TextUtils.isEmpty(address)) {
                if (address.split("\\.").length > 0) {
                    addressMain = address.split("\\.")[0];
                    if (address.split("\\.").length > 1) {
                        addressDetail = address.split("\\.")[1];
                    } else {
                        addressDetail = null;
                    }
                } else {
                    addressMain = address;
                    addressDetail = null;
                }
            }
            liveAddressView.setText(addressMain);
            liveAddressDetailEdit.setText(addressDetail);

            // For person types that need no ID, the ID section stays hidden while editing.
            if (idCardRequired) {
                sfzViewLayout.setVisibility(View.VISIBLE);
            } else {
                sfzViewLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called with idCardRequired, so the guardian and unit rows follow that flag.
     */
    private void setChildGuardianVisible(boolean isAdult) {
        childGuardianLayout.setVisibility(isAdult ? View.VISIBLE : View.GONE);
        injectUnitLayout.setVisibility(isAdult ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaving edit mode removes the watcher, notifies the host, disables the fields, and refills
     * the form from the last loaded record, which discards unsaved changes.
     */
    public void cancelEdit() {
        idCardEdit.removeTextChangedListener(idCardWatcher);
        ((BinderDetailActivity) hostActivity).onCancelEdit();
        isEditing = false;
        setEditMode(false);
        /**
         * 如果身份证是暂无就恢复
         */
        if (idCardEdit.getTag() != null && TextUtils.equals("暂无", idCardEdit.getTag().toString())) {
            // setFieldsEnabled moved the "暂无" placeholder into the tag when editing started; it is
            // put back here.
            idCardEdit.setText("暂无");
        }
        if (personInfo != null) {
            // isInit false keeps originalCid from the first load.
            fillPersonInfo(personInfo, false);
        }
        //恢复不需要的view
        specificRegisterLayout.setVisibility(View.VISIBLE);
        sexLayout.setVisibility(View.VISIBLE);
        sfzViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 保存信息
     */
    private void submit() {
        // Empty detail fields become null so the emptiness checks below reject them.
        String hujiDetailAddress = hujiAddressDetailEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(hujiDetailAddress)) {
            hujiDetailAddress = hujiAddressDetailEdit.getText().toString().trim();
        } else {
            hujiDetailAddress = null;
        }
        String liveDetailAddress = liveAddressDetailEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(liveDetailAddress)) {
            liveDetailAddress = liveAddressDetailEdit.getText().toString().trim();
        } else {
            liveDetailAddress = null;
        }
        //身份证检查
        String idCard = idCardEdit.getText().toString().trim();
        // ID rules apply only when idCardRequired is set, and an ID equal to originalCid is not
        // verified again.
        if (idCardRequired && TextUtils.isEmpty(idCard)) {
            showToast(getString(R.string.bind_id_card_empty_tip));
            return;
        } else if (idCardRequired && !idCard.equals(originalCid)) {
            String result = checkIdCard(idCard);
            if (!TextUtils.isEmpty(result)) {
                return;
            }
        }
        // Blocks saving after the user cancelled the mismatch dialog, showing that dialog again.
        if (idCardRequired && !birthValid) {
            showErrorDialog(false, getString(R.string.person_tip_input_birth_equals_error), null);
            return;
        }

        String mobilePhone = phoneEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobilePhone)) {
            showToast(getString(R.string.person_tip_input_mobile_number));
            return;
        }
        // The format check with StringUtils.isValid(4, …) runs only for a new or changed number;
        // an unchanged stored number is accepted as it is.
        if (StringUtils.isEmpty(mobPhone)) {
            //请输入正确的手机号码！
            if (!StringUtils.isValid(4, mobilePhone)) {
                showToast(getString(R.string.person_tip_check_input_mobile_number));
                return;
            }
        } else if (!mobPhone.equals(mobilePhone)) {
            if (!StringUtils.isValid(4, mobilePhone)) {
                showToast(getString(R.string.person_tip_check_input_mobile_number));
                return;
            }
        }
        if (StringUtils.isEmpty(hujiAddressView.getText().toString().trim())) {
            showToast(getString(R.string.person_tip_select_huji_address));
            return;
        }
        if (StringUtils.isEmpty(hujiDetailAddress)) {
            showToast(getString(R.string.person_tip_input_huji_address_detail));
            return;
        }
        // The detail may not contain DOT because the saved string uses it as the separator: area
        // "A" with detail "B.C" would be saved as "A.B.C" and split back with detail "B".
        if (hujiDetailAddress.contains(DOT)) {
            showToast(getString(R.string.person_tip_huji_address_detail));
            return;
        }
        if (StringUtils.isEmpty(liveAddressView.getText().toString().trim())) {
            showToast(getString(R.string.person_tip_select_live_address));
            return;
        }
        if (StringUtils.isEmpty(liveDetailAddress)) {
            showToast(getString(R.string.person_tip_input_live_address_detail));
            return;
        }
        if (liveDetailAddress.contains(DOT)) {
            showToast(getString(R.string.person_tip_live_address_detail));
            return;
        }

        // A null tag means neither yes nor no was chosen; tag "0" (yes) also requires the date of
        // the last positive test.
        if (covidInfectedView.getTag() != null) {
            if (TextUtils.isEmpty(covidInfectedLastDateView.getText()) &&
                    TextUtils.equals("0", covidInfectedView.getTag().toString())) {
                showToast(getString(R.string.person_tip_covid_infected_last_date));
                return;
            }
        } else {
            showToast(getString(R.string.person_tip_covid_infected));
            return;
        }
        if (relationWithSelfView.getTag() == null) {
            showToast(getString(R.string.bind_tip_relation_with_self));
            return;
        }

        // The relation restriction check is skipped when the stored relationship code is "2001";
        // otherwise a true result from isRelationRestricted stops the save.
        if (!"2001".equals(personInfo.getRelationshipCode()) && AppDroid.getInstance().isRelationRestricted(getActivity(), relationWithSelfView.getTag().toString())) {
            return;
        }

        // Joined as area tag + DOT + detail, so tag "A" and detail "B" give "A.B", and with no tag
        // the area part is one space. The tag comes from onAreaSelected or, for loaded addresses
        // containing "*", from fillPersonInfo.
        String hjAddrJoin = (hujiAddressView.getTag() != null ? hujiAddressView.getTag().toString().trim() : " ") + DOT;
        String hjDetail = StringUtils.isEmpty(hujiAddressDetailEdit.getText().toString().trim())
                ? " " : hujiAddressDetailEdit.getText().toString().trim();
        hjAddrJoin += hjDetail;
        String addressJoin = (liveAddressView.getTag() != null ? liveAddressView.getTag().toString().trim() : " ") + DOT;
        String detail = StringUtils.isEmpty(liveAddressDetailEdit.getText().toString().trim())
                ? liveDetailAddress : liveAddressDetailEdit.getText().toString().trim();
        addressJoin += detail;
        String relationWithSelf = relationWithSelfView.getTag().toString();
        // The display text of the infection choice is sent, not its tag.
        String covidInfected = covidInfectedView.getText().toString();
        String covidInfectedLastDate = covidInfectedLastDateView.getText().toString();
        // Area codes exist only under the view-id tags set in onAreaSelected, so they stay empty
        // strings unless an area was picked on this screen.
        String addressCode = "";
        if (liveAddressView.getTag(R.id.tv_live_address) != null) {
            addressCode = liveAddressView.getTag(R.id.tv_live_address).toString();
        }
        String hjAddressCode = "";
        if (hujiAddressView.getTag(R.id.tv_huji_address) != null) {
            hjAddressCode = hujiAddressView.getTag(R.id.tv_huji_address).toString();
        }
        //保存受种者信息
        showLoading(getString(R.string.common_save_data_loading), true);
        // The outcome arrives as message 2090 or 2091.
        recipientLogic.saveRecipient(personCode, mobilePhone, idCard, addressJoin, hjAddrJoin, relationWithSelf,
                covidInfected, covidInfectedLastDate, addressCode, hjAddressCode);
    }

    /**
     * The name is never editable. When editing starts, a "暂无" placeholder in the ID field is moved
     * into the tag and cleared, and the field is enabled only if it is then empty, so an existing
     * ID stays locked.
     */
    public void setFieldsEnabled(boolean enabled) {
        nameEdit.setEnabled(false);
        if (enabled) {
            if (TextUtils.equals("暂无", idCardEdit.getText().toString().trim())) {
                //如果当前身份证填写的是暂无就清空他 设置值暂无，以便退出编辑时候显示
                idCardEdit.setTag("暂无");
                idCardEdit.setText("");
            }
            String id_text = idCardEdit.getText().toString().trim();
            idCardEdit.setEnabled(TextUtils.isEmpty(id_text));
        } else {
            idCardEdit.setEnabled(false);
        }

        phoneEdit.setEnabled(enabled);
        hujiAddressView.setEnabled(enabled);
        hujiAddressDetailEdit.setEnabled(enabled);
        hujiAddressDetailEdit.setVisibility(enabled ? View.VISIBLE : View.GONE);
        liveAddressView.setEnabled(enabled);
        liveAddressDetailEdit.setEnabled(enabled);
        liveAddressDetailEdit.setVisibility(enabled ? View.VISIBLE : View.GONE);
        relationWithSelfView.setEnabled(enabled);
        covidInfectedView.setEnabled(enabled);
        // The date's required star is shown on entering edit mode when the stored answer reads
        // "是"; leaving edit mode does not hide it here.
        if (enabled && TextUtils.equals("是", covidInfectedView.getText().toString())) {
            covidRedStarView.setVisibility(View.VISIBLE);
        }

        covidInfectedLastDateView.setEnabled(enabled);
        // The submit button and the edit/withdraw row swap visibility with the mode.
        submitButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        editViewLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void fillPersonInfo(PersonInfo personInfo, boolean isInit) {
        // Person types "1001" and "1002" require an ID, and "2001" and "2002" do not; any other
        // type keeps the previous flag, initially true.
        if (TextUtils.equals("1001", personInfo.getPersonType()) ||
                TextUtils.equals("1002", personInfo.getPersonType())) {
            idCardRequired = true;
        } else if (TextUtils.equals("2001", personInfo.getPersonType()) ||
                TextUtils.equals("2002", personInfo.getPersonType())) {
            idCardRequired = false;
        }
        setChildGuardianVisible(idCardRequired);
        mobPhone = personInfo.getMobPhone();
        bacteriaLocationView.setText(personInfo.getStationName());
        // The station phone row is hidden when there is no phone.
        bacteriaPhoneLayout.setVisibility(TextUtils.isEmpty(personInfo.getStationPhone()) ? View.GONE : View.VISIBLE);
        bacteriaLocationPhoneView.setText(personInfo.getStationPhone());
        nameEdit.setText(personInfo.getName());
        specificRegisterCodeView.setText(personInfo.getPersonCode());
        birthdayView.setText(personInfo.getBirth());
        // An empty ID shows the binder_id_card_empty string instead.
        if (!TextUtils.isEmpty(personInfo.getCid())) {
            idCardEdit.setText(personInfo.getCid());
        } else {
            idCardEdit.setText(getString(R.string.binder_id_card_empty));
        }
        if (isInit) {
            originalCid = personInfo.getCid();
        }
        sexView.setText(personInfo.getSex());

        guardianNameView.setText(personInfo.getParentsName());
        phoneEdit.setText(personInfo.getMobPhone());
        guardianPhoneView.setText(personInfo.getParentsPhone());

        // For a stored "X*Y.Z" the selector shows "X*YZ" and its tag becomes "X*Y", which submit
        // reuses as the area part. Without "*" the text is the same, but the tag is left as it
        // was.
        hjAddress = personInfo.getHjAddress();
        if (!TextUtils.isEmpty(hjAddress)) {
            StringUtils.fillAddressDetail(hjAddress, hujiAddressDetailEdit, false);
            if (hjAddress.contains("*")) {
                if (hjAddress.contains(".")) {
                    hujiAddressView.setText(hjAddress.replace(".", ""));
                    if (hjAddress.split("\\.").length > 0) {
                        hujiAddressView.setTag(hjAddress.split("\\.")[0]);
                    }
                } else {
                    hujiAddressView.setText(hjAddress);
                }
            } else {
                if (hjAddress.contains(".")) {
                    hujiAddressView.setText(hjAddress.replace(".", ""));
                } else {
                    hujiAddressView.setText(hjAddress);
                }
            }
        }
        address = personInfo.getAddress();
        if (!TextUtils.isEmpty(address)) {
            StringUtils.fillAddressDetail(address, liveAddressDetailEdit, false);
            if (address.contains("*")) {
                if (address.contains(".")) {
                    liveAddressView.setText(address.replace(".", ""));
                    if (address.split("\\.").length > 0) {
                        liveAddressView.setTag(address.split("\\.")[0]);
                    }
                } else {
                    liveAddressView.setText(address);
                }
            } else {
                if (address.contains(".")) {
                    liveAddressView.setText(address.replace(".", ""));
                } else {
                    liveAddressView.setText(address);
                }
            }
        }
        relationWithSelfView.setText(personInfo.getRelationshipName());
        relationWithSelfView.setTag(personInfo.getRelationshipCode());
        // Tag "0" for the text "是" and "1" for any other non-empty text, matching the picker's
        // tags; an empty value clears the tag, so submit asks for a choice.
        covidInfectedView.setText(personInfo.getHasInfection());
        if (!TextUtils.isEmpty(personInfo.getHasInfection())) {
            covidInfectedView.setTag(TextUtils.equals("是", personInfo.getHasInfection()) ? "0" : "1");
        } else {
            covidInfectedView.setTag(null);
        }
        covidInfectedLastDateView.setText(personInfo.getInfectionTime());
        checkState = personInfo.getIsCheck();
        // cancelEdit also calls fillPersonInfo, so with fromKnowledge set the edit check runs
        // again after cancelling.
        if (fromKnowledge) {
            checkEditFiling();
        }
    }

    private void setIdCardFilter(boolean isEdit) {
        //身份证输入过滤
        if (isEdit) {
            PopupUtils.setIdCardFilter(idCardEdit, true);
        } else {
            // An empty filter array removes all filters, including the ID filter set for edit
            // mode.
            idCardEdit.setFilters(new InputFilter[]{});
        }
    }

    /**
     * type is one of the two request codes used in onClick; other values and a null area are
     * ignored.
     */
    public void onAreaSelected(int type, InoculationPointAreaInfo inoculationPointAreaInfo) {
        if (inoculationPointAreaInfo != null) {
            String can_bind_area_name = inoculationPointAreaInfo.getStation_area_name();
            // The primary code is the household address and the secondary the living address,
            // matching the request codes used to start AdultSelectProvinceActivity.
            if (type == BinderDetailActivity.REQUEST_CODE_AREA_PRIMARY) {
                //户籍地址
                StringUtils.fillAddressDetail(can_bind_area_name, hujiAddressDetailEdit, true);
                // The selector shows the name with dots removed, while the plain tag keeps the
                // full name for submit; the area code goes under a separate tag keyed by the view
                // id.
                hujiAddressView.setText(can_bind_area_name.replace(".", ""));
                hujiAddressView.setTag(inoculationPointAreaInfo.getStation_area_name());
                hujiAddressView.setTag(R.id.tv_huji_address, inoculationPointAreaInfo.getStation_area_code());
            } else if (type == BinderDetailActivity.REQUEST_CODE_AREA_SECONDARY) {
                //居住地址
                StringUtils.fillAddressDetail(can_bind_area_name, liveAddressDetailEdit, true);
                liveAddressView.setText(can_bind_area_name.replace(".", ""));
                liveAddressView.setTag(inoculationPointAreaInfo.getStation_area_name());
                liveAddressView.setTag(R.id.tv_live_address, inoculationPointAreaInfo.getStation_area_code());
            }
        }
    }

    private void showErrorDialog(boolean showAgree, String text, String actionType) {
        if (errorDialog != null) {
            return;
        }
        errorDialog = new CommonDialog(getActivity(), R.style.adult_dialog);
        errorDialog.initContentView(R.layout.dialog_has_time_btn_layout);
        TextView tv_msg = errorDialog.findViewById(R.id.tv_error_title);
        LinearLayout ll_cb = errorDialog.findViewById(R.id.ll_cb);
        CheckBox cb_agree = errorDialog.findViewById(R.id.cb_agree);
        TextView tv_cancel = errorDialog.findViewById(R.id.tv_cancel);
        TextView tv_relogin = errorDialog.findViewById(R.id.tv_relogin);
        tv_msg.setText(text);
        tv_cancel.setText(getString(R.string.person_dialog_cancel));

        // With showAgree, the agree box stays disabled until the countdown ends and confirm
        // becomes usable only by ticking it; without it, confirm is usable at once.
        ll_cb.setVisibility(showAgree ? View.VISIBLE : View.GONE);
        if (showAgree) {
            cb_agree.setEnabled(false);
            startCountDown(tv_relogin, cb_agree);

            cb_agree.setOnClickListener(v -> toggleAgree(cb_agree, tv_relogin, v));
        } else {
            tv_relogin.setEnabled(true);
            tv_relogin.setTextColor(Color.parseColor("#2A85FF"));
            tv_relogin.setText(getString(R.string.person_dialog_confirm));
        }

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling marks the birthday as invalid, which blocks submit while an ID is
                // required.
                birthValid = false;
                errorDialog.dismiss();
            }
        });

        tv_relogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                // Confirming a dialog with no action type restores birthValid, and action "2" goes
                // on to the withdraw request; any other action type just closes the dialog.
                if (TextUtils.isEmpty(actionType) && !birthValid) {
                    birthValid = true;
                }
                if (TextUtils.equals("2", actionType)) {
                    applyFilingStatus(actionType);
                }
            }
        });
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal stops the countdown and clears the reference so the next dialog can be
                // created.
                cancelCountDown();
                errorDialog = null;
            }
        });
        errorDialog.show();
    }

    /**
     * Uses the selected state, not the checked state, as the agreement flag; each click flips it
     * and enables or disables confirm with a matching text colour.
     */
    private static void toggleAgree(CheckBox cb_agree, TextView tv_relogin, View v) {
        if (cb_agree.isSelected()) {
            tv_relogin.setEnabled(false);
            cb_agree.setSelected(false);
            tv_relogin.setTextColor(Color.parseColor("#ADB1B9"));
        } else {
            cb_agree.setSelected(true);
            tv_relogin.setEnabled(true);
            tv_relogin.setTextColor(Color.parseColor("#2A85FF"));
        }
    }

    private void startCountDown(TextView tv_relogin, CheckBox cb_agree) {
        // 3100 ms in 1000 ms steps: integer division of the remaining time shows about 3, 2 and 1,
        // then onFinish enables the agree box and restores the plain confirm text.
        countDownTimer = new CountDownTimer(3100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String second = String.valueOf(millisUntilFinished / 1000);
                String format_text = String.format(getResources().getString(R.string.person_dialog_confirm_has_time), second);
                SpannableString ss = new SpannableString(format_text);
                // Colours the first four characters, so the formatted resource string must be at
                // least four characters long or setSpan throws.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9152")),
                        0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_relogin.setText(ss);
            }

            @Override
            public void onFinish() {
                cb_agree.setEnabled(true);
                tv_relogin.setText(getString(R.string.person_dialog_confirm));
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a countdown that is still running, since its callbacks touch dialog views and
        // fragment resources.
        cancelCountDown();
    }

    /**
     * Only one authenticate dialog at a time; the dismiss listener clears the reference.
     */
    private void showAuthenticateDialog() {
        if (authenticateDialog != null) {
            return;
        }
        authenticateDialog = new CommonDialog(getActivity(), R.style.adult_dialog);
        authenticateDialog.initContentView(R.layout.dialog_authenticate);
        TextView midText = authenticateDialog.findViewById(R.id.mid_text);
        TextView ok = authenticateDialog.findViewById(R.id.tv_ok);
        TextView refuse = authenticateDialog.findViewById(R.id.tv_refuse);
        midText.setText(authenticateMsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticateDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChildrenAuthenticateActivity.class);
                intent.putExtra("TAG", TAG_NAME);
                intent.putExtra("personCode", personCode);
                // Started from the fragment with request code 100, so the result comes back to
                // this fragment's onActivityResult, unlike the area pickers.
                startActivityForResult(intent, 100);
            }
        });
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticateDialog.dismiss();
                // Refusing authentication closes the host activity.
                hostActivity.finish();
            }
        });
        authenticateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                authenticateDialog = null;
            }
        });
        authenticateDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads the record, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            //返回成功时刷新
            loadPersonInfo();
        }
    }

    private void setHintsAndIcons(boolean editMode) {
        Drawable right = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_right, null);
        // setCompoundDrawables draws with the drawable's bounds, so they are set to its minimum
        // size first.
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());

        // Edit mode adds required hints, right arrows and the required dots; view mode clears them
        // all, hiding the dots with INVISIBLE so the rows keep their spacing.
        if (editMode) {
            nameEdit.setHint(getString(R.string.bind_required_text));
            idCardEdit.setHint(getString(R.string.bind_required_text));
            phoneEdit.setHint(getString(R.string.bind_required_text));
            hujiAddressView.setHint(getString(R.string.adult_hint_xzdq));
            hujiAddressView.setCompoundDrawables(null, null, right, null);

            hujiAddressDetailEdit.setHint(getString(R.string.person_hint_input_huji_address_detail));
            liveAddressView.setCompoundDrawables(null, null, right, null);

            liveAddressView.setHint(getString(R.string.adult_hint_xzdq));
            liveAddressDetailEdit.setHint(getString(R.string.person_hint_input_huji_address_detail));

            relationWithSelfView.setCompoundDrawables(null, null, right, null);
            relationWithSelfView.setHint(getString(R.string.bind_required_select));

            covidInfectedView.setCompoundDrawables(null, null, right, null);
            covidInfectedView.setHint(getString(R.string.bind_required_select));

            covidInfectedLastDateView.setCompoundDrawables(null, null, right, null);
            covidInfectedLastDateView.setHint(getString(R.string.bind_required_select));

            dotNameView.setVisibility(View.VISIBLE);
            dotIdCardView.setVisibility(View.VISIBLE);
            dotPhoneView.setVisibility(View.VISIBLE);
            dotHujiView.setVisibility(View.VISIBLE);
            dotLiveView.setVisibility(View.VISIBLE);
            dotCovidInfectedView.setVisibility(View.VISIBLE);
            dotRelationWithSelfView.setVisibility(View.VISIBLE);
        } else {
            hujiAddressView.setCompoundDrawables(null, null, null, null);

            liveAddressView.setCompoundDrawables(null, null, null, null);

            relationWithSelfView.setCompoundDrawables(null, null, null, null);

            covidInfectedView.setCompoundDrawables(null, null, null, null);

            covidInfectedLastDateView.setCompoundDrawables(null, null, null, null);

            nameEdit.setHint("");
            idCardEdit.setHint("");
            phoneEdit.setHint("");
            hujiAddressView.setHint("");
            hujiAddressDetailEdit.setHint("");
            liveAddressView.setHint("");
            liveAddressDetailEdit.setHint("");
            relationWithSelfView.setHint("");
            covidInfectedView.setHint("");
            covidInfectedLastDateView.setHint("");

            dotNameView.setVisibility(View.INVISIBLE);
            dotIdCardView.setVisibility(View.INVISIBLE);
            dotPhoneView.setVisibility(View.INVISIBLE);
            dotHujiView.setVisibility(View.INVISIBLE);
            dotLiveView.setVisibility(View.INVISIBLE);
            dotCovidInfectedView.setVisibility(View.INVISIBLE);
            dotRelationWithSelfView.setVisibility(View.INVISIBLE);
        }
    }
}
