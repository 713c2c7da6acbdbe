/*
 * Binds a child or an adult record to the signed-in account, either from a manual form (name,
 * birthday and code) or from a scanned QR code or ID card. Taps arrive through onClick, and form
 * or dialog submissions call ChildrenLogic or AdultLogic. Replies come back through handleMessage
 * as message codes. A reply holding one match binds it at once, while a reply holding several
 * opens a picker activity whose result reaches onActivityResult and is then bound. The childCode
 * field carries the chosen code between these steps, and the success dialog reads it afterwards.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.exidcard.IdCardCaptureActivity;
import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.utils.IdCardValidator;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.ChildFilingActivity;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.main.SelectBindChildrenListActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Also serves as the date-picker callback for the form's birthday field, which is why the lazily
 * built DatePickerHelper is given this object as its listener.
 */
public class AdultBindActivity extends AdultBaseActivity implements DatePickerHelper.OnDateSelectedListener {

    //仅由空白字符组成
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("^\\s+$", 32);

    /**
     * Created and registered in initLogics, so it is non-null by the time any click or result
     * handler calls it.
     */
    private ChildrenLogic childrenLogic;//logic对象

    private AdultLogic adultLogic;

    private LinearLayout childLayout ,aloneLayout;//切入步骤
    private LinearLayout customerServiceLayout;//客服视图容器
    private ImageView scanBindAloneImage;//证件扫描绑定按钮
    private RadioGroup roleRadioGroup;//选择绑定角色布局
    private RadioButton childRadio, adultRadio;//选择绑定角色
    private ImageView childScanImage, adultScanImage;//儿童/成人卡绑按钮
    private EditText nameEdit, birthdayEdit, codeEdit;//姓名/生日/条码输入框
    private TextView submitText;//提交按钮
    private TextView jdText;//建档卡
    private TextView customerServiceText;//客服电话
    private TextView customerServiceTimeText;//客服时间

    private DatePickerHelper datePicker;//生日选择展示
    private IdCardValidator idCardParser;

    /**
     * The four request codes are distinct, so each result routes to exactly one branch in
     * onActivityResult.
     */
    private final int REQUEST_QR_SCAN = 1000 ;
    private static final int REQUEST_ID_CARD_SCAN = 1001 ;
    private final int REQUEST_SELECT_CHILD = 2000 ;
    private static final int REQUEST_ADULT_LIST = 2001 ;

    /**
     * Holds the code of the record being bound, whether child or adult. It is written when a
     * lookup gives one match or when a picker returns one, and showBindSuccessDialog reads it
     * later, so it keeps the last code chosen.
     */
    private String childCode;

    /**
     * Both logics are registered with the activity's handler and lifecycle, so their replies are
     * handled in handleMessage.
     */
    @Override
    protected void initLogics() {
        childrenLogic = new ChildrenLogic();
        childrenLogic.register(getHandler(), getLifecycle());

        adultLogic = new AdultLogic();
        adultLogic.register(getHandler(), getLifecycle());
    }

    /**
     * The order matters: initViews must fill the view fields before initData and setListeners use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_bind_layout);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        childLayout = (LinearLayout) findViewById(R.id.ll_adult_child_view);//切入步骤
        aloneLayout = (LinearLayout) findViewById(R.id.ll_adult_alone_view);//成人独立入口

        scanBindAloneImage = (ImageView) findViewById(R.id.img_adult_scan_bind_alone);//身份证扫描绑定
        roleRadioGroup = (RadioGroup) findViewById(R.id.rg_container_view);//选择绑定角色布局
        childScanImage = (ImageView) findViewById(R.id.img_child_scan_bind);//儿童扫码绑定
        adultScanImage = (ImageView) findViewById(R.id.img_adult_scan_bind);//成人扫码绑定
        childRadio = (RadioButton) findViewById(R.id.rb_child);//选择切入方式
        adultRadio = (RadioButton) findViewById(R.id.rb_adult);//选择切入方式
        nameEdit = (EditText) findViewById(R.id.ed_child_name);//姓名
        birthdayEdit = (EditText) findViewById(R.id.ed_child_birthday);//生日
        codeEdit = (EditText) findViewById(R.id.ed_child_code);//绑定码

        submitText = (TextView) findViewById(R.id.tv_submit);
        jdText = (TextView) findViewById(R.id.tv_jd);
        customerServiceText = (TextView) findViewById(R.id.tv_customer_service);
        customerServiceTimeText = (TextView) findViewById(R.id.tv_customer_service_time);
        customerServiceLayout = (LinearLayout) findViewById(R.id.ll_kf_view);
    }

    /**
     * Sets up the ID-card validator, the title bar and the customer-service block, then switches
     * the form into either adult-only mode or the default child/adult mode from the launching
     * intent.
     */
    private void initData() {
        idCardParser = new IdCardValidator();

        setTitleBar(true, "绑定", false);

        String customerService = null;
        // The config value is split on "@", with the phone before it and the service hours after
        // it. For example, "A@B" gives the phone "A" and the hours "B".
        String customerServiceStr = AppConfig.getInstance().getString("customer_service_and_time", null);
        if (!TextUtils.isEmpty(customerServiceStr)) {
            String[] valueArray = customerServiceStr.split("@");
            if (valueArray.length > 0) {
                customerService = valueArray[0];
            }
            if (valueArray.length > 1) {
                // Both labels are filled only when the value has at least two parts. The phone
                // label prefixes the app name to the first part.
                customerServiceText.setText(getResources().getString(R.string.app_name) + "客服电话：" + valueArray[0]);
                customerServiceTimeText.setText(valueArray[1]);
            }
        }
        // The block stays hidden when the config value is missing or empty, because
        // customerService is then still null.
        customerServiceLayout.setVisibility(customerService == null ? View.GONE : View.VISIBLE);

        //成人切入帮定
        boolean isShow = getIntent().getBooleanExtra("isFromCrHome", false);
        // When the screen is opened from the adult home, the child steps and the role selector are
        // hidden and the adult radio is forced on. This makes submitBind always take the adult
        // branch on this screen.
        if (isShow) {
            aloneLayout.setVisibility(View.VISIBLE);
            childLayout.setVisibility(View.GONE);
            roleRadioGroup.setVisibility(View.GONE);
            adultRadio.setChecked(true);
            childRadio.setChecked(false);

            codeEdit.setEnabled(true);
            nameEdit.setText("");
            birthdayEdit.setText("");
            codeEdit.setText("");

            // The hint texts are applied at a 12 size through DensityUtil2, and the same pattern
            // is repeated wherever the role changes.
            DensityUtil2.setHintSize(nameEdit, getResources().getString(R.string.bind_adult_name_hint), 12);
            DensityUtil2.setHintSize(birthdayEdit, getResources().getString(R.string.bind_chile_birth_day_hint), 12);
            DensityUtil2.setHintSize(codeEdit, getResources().getString(R.string.bind_adult_code_hint), 12);
        } else {
            DensityUtil2.setHintSize(nameEdit, getResources().getString(R.string.bind_chile_name_hint), 12);
            DensityUtil2.setHintSize(birthdayEdit, getResources().getString(R.string.bind_chile_birth_day_hint), 12);
            DensityUtil2.setHintSize(codeEdit, getResources().getString(R.string.bind_chile_code_hint), 12);
        }
    }

    /**
     * Every clickable view shares this activity's onClick, which switches on the view id.
     */
    private void setListeners() {
        submitText.setOnClickListener(this);
        jdText.setOnClickListener(this);
        childRadio.setOnClickListener(this);
        adultRadio.setOnClickListener(this);
        scanBindAloneImage.setOnClickListener(this);
        childScanImage.setOnClickListener(this);
        adultScanImage.setOnClickListener(this);

        birthdayEdit.setOnClickListener(this);
        // Only the name field is watched, and it only acts while the child role is checked.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (childRadio.isChecked()) {
                    // If the name field holds an 18-character string that passes the ID-card
                    // check, it is treated as an ID number. The code field is then cleared,
                    // disabled and given a pale hint. Any other text re-enables it.
                    if (!StringUtils.isEmpty(s.toString()) && s.toString().length() == 18 && StringUtils.isIdCard(s.toString())) {
                        codeEdit.setText("");
                        codeEdit.setEnabled(false);
                        codeEdit.setHintTextColor(Color.parseColor("#F3F3F3"));
                    } else {
                        codeEdit.setHintTextColor(Color.parseColor("#ACB1BA"));
                        codeEdit.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Dispatches each tap by view id after the base class has handled it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit://提交
                submitBind();
                break;
            case R.id.img_child_scan_bind://儿童绑定扫码
                Intent scanIntent = new Intent(this, CaptureActivity.class);
                // The scan screen gets a sweep type, and its result comes back under
                // REQUEST_QR_SCAN, which opens the QR dialog.
                scanIntent.putExtra("sweep_type", "1001");
                startActivityForResult(scanIntent, REQUEST_QR_SCAN);
                break;
            case R.id.img_adult_scan_bind://成人绑定扫码
            case R.id.img_adult_scan_bind_alone://独立成人绑定扫码
                // Both adult scan buttons open the same ID-card scanner, and its result opens the
                // ID-card confirmation dialog.
                Intent idCardScanIntent = new Intent(this, IdCardCaptureActivity.class);
                startActivityForResult(idCardScanIntent, REQUEST_ID_CARD_SCAN);
                break;
            case R.id.ed_child_birthday://生日选择
                String birthdayStr = birthdayEdit.getText().toString();
                // The picker is built once and reused. It is opened with the field's current text,
                // which may be empty.
                if (null == datePicker) {
                    datePicker = new DatePickerHelper(this);
                    datePicker.setOnDateSelectedListener((DatePickerHelper.OnDateSelectedListener) this);
                }
                datePicker.show(birthdayStr);
                break;
            // Switching to the child role clears all three fields and puts back the child hints.
            // Unlike the adult branch, it does not re-enable the code field here, so the name
            // watcher governs that state.
            case R.id.rb_child://选择绑定步骤：儿童
                nameEdit.setText("");
                birthdayEdit.setText("");
                codeEdit.setText("");
                DensityUtil2.setHintSize(nameEdit, getResources().getString(R.string.bind_chile_name_hint), 12);
                DensityUtil2.setHintSize(birthdayEdit, getResources().getString(R.string.bind_chile_birth_day_hint), 12);
                DensityUtil2.setHintSize(codeEdit, getResources().getString(R.string.bind_chile_code_hint), 12);
                break;
            // Switching to the adult role re-enables the code field, which the name watcher may
            // have disabled, and then clears the fields and shows the adult hints.
            case R.id.rb_adult://选择绑定步骤：成人
                codeEdit.setEnabled(true);
                nameEdit.setText("");
                birthdayEdit.setText("");
                codeEdit.setText("");
                DensityUtil2.setHintSize(nameEdit, getResources().getString(R.string.bind_adult_name_hint), 12);
                DensityUtil2.setHintSize(birthdayEdit, getResources().getString(R.string.bind_chile_birth_day_hint), 12);
                DensityUtil2.setHintSize(codeEdit, getResources().getString(R.string.bind_adult_code_hint), 12);
                break;
            case R.id.tv_jd:
                Intent intent = new Intent();
                // The filing link depends on the role: the child role opens child filing, and
                // otherwise the adult vaccine list opens with a TAG extra.
                if (childRadio.isChecked()) {
                    intent.setClass(AdultBindActivity.this, ChildFilingActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(AdultBindActivity.this, AdultVaccineListActivity.class);
                    intent.putExtra("TAG", "AdultDjFragment");
                    startActivity(intent);
                }
                break;
        }
    }

    //提交绑定
    private void submitBind() {
        // All three inputs are trimmed, so a value of only spaces counts as empty in the checks
        // below.
        String name = nameEdit.getText().toString().trim();
        String birthday = birthdayEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        // The checks run in order and stop at the first failure with a toast, so only one message
        // is shown per submit.
        if (childRadio.isChecked()) {//儿童身份绑定
            if (StringUtils.isEmpty(name)) {
                showToast("请选择一种绑定方式进行绑定！");
                return;
            }
            String cardType;
            String cardId = null;
            // An 18-character valid ID number typed in the name field is sent as cardId with type
            // "1002". Any other name is sent as a plain name with type "1003" and no cardId.
            if (name.length() == 18 && StringUtils.isIdCard(name)) {//名字框里是身份证号
                cardType = "1002";
                cardId = name;
            } else {
                cardType = "1003";
            }

            if (StringUtils.isEmpty(birthday)) {
                showToast("请输入儿童出生日期");
                return;
            }

            // The code is only required while its field is enabled. When the name is an ID number,
            // the watcher disables the field, so an empty code is accepted.
            if (codeEdit.isEnabled() && (TextUtils.isEmpty(code) || WHITESPACE_PATTERN.matcher(code).matches())) {
                showToast("请输入接种本条码/儿童编码后四位/手机号！");
                return;
            }

            // A user who is not logged in is sent to login instead, and the lookup is not started.
            if (!AppDroid.getInstance().isLogin()) {
                startActivity(new Intent(this, UserLoginActivity.class));
                return;
            }

            // The loading dialog stays up until a reply is handled. Replies 2006 or 2007 follow
            // from this lookup.
            showLoadingDialog("正在验证儿童信息，请稍等！", true);
            childrenLogic.putChildAccountValues(null, code, name, birthday, cardId, cardType);
        } else if (adultRadio.isChecked()) {//成人身份绑定
            if (TextUtils.isEmpty(name)) {
                showToast("请输入姓名！");
                return;
            }
            if (TextUtils.isEmpty(birthday)) {
                showToast("请输入出生日期");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                showToast("请输入绑定密码！");
                return;
            }
            if (!StringUtils.isLengthValid(4, code)) {
                showToast("请输入正确的绑定密码");
                return;
            }
            showLoading("正在查询成人信息");
            adultLogic.submitChildCertificate(null, name, birthday, code, "1002");
        }
    }

    /**
     * Builds a yyyy-MM-dd string from the picker values and rejects any date later than now.
     */
    @Override
    public void onDateSelected(TimePickerView pickerView, int year, int monthOfYear, int dayOfMonth) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(year).append("-");
        // The picker's month is zero-based, so one is added. For example, year 2020, month 0 and
        // day 5 becomes "2020-01-05".
        monthOfYear = monthOfYear + 1;
        if (monthOfYear < 10) {
            stringBuilder.append("0").append(monthOfYear).append("-");
        } else {
            stringBuilder.append(monthOfYear).append("-");
        }
        if (dayOfMonth < 10) {
            stringBuilder.append("0").append(dayOfMonth);
        } else {
            stringBuilder.append(dayOfMonth);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // If parsing fails, both values stay 0. The future-date check then does not fire, and the
        // built string is still written to the field.
        long birthLong = 0;
        long sysLong = 0;
        try {
            Date birthDate = sdf.parse(stringBuilder.toString());
            birthLong = birthDate.getTime();
            sysLong = new Date(System.currentTimeMillis()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A future date clears the field rather than keeping the earlier value.
        if (birthLong > sysLong) {
            showToast("出生日期不能大于当前系统日期");
            birthdayEdit.setText("");
            return;
        }
        birthdayEdit.setText(stringBuilder.toString());
    }

    /**
     * Each branch acts only on RESULT_OK with data, so a cancelled scan or picker does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_QR_SCAN:
                if (resultCode == RESULT_OK && data != null) {
                    String qrCode = data.getStringExtra("qr_code_value");
                    showQrCodeDialog(qrCode);
                }
                break;
            case REQUEST_ID_CARD_SCAN:
                if (resultCode == RESULT_OK && data != null) {
                    String idCard = data.getStringExtra("idcard_scan_result");
                    showIdCardDialog(idCard);
                }
                break;
            // The child chosen in the picker is stored in childCode and bound directly, just like
            // a single-match reply.
            case REQUEST_SELECT_CHILD:
                if (resultCode == RESULT_OK && data != null) {
                    childCode = data.getStringExtra("child_code");
                    showLoadingDialog("正在绑定，请稍等！", true);
                    childrenLogic.putChildCodeValue(childCode);
                }
                break;
            // The adult chosen from the list is stored in childCode and then queried, just like a
            // single-match adult reply.
            case REQUEST_ADULT_LIST:
                if (resultCode == RESULT_OK && data != null) {
                    childCode = data.getStringExtra("child_code");
                    showLoadingDialog("正在绑定，请稍等！", true);
                    adultLogic.queryChildRecordsByType(childCode, null);
                }
                break;
        }
    }

    //展示身份证号确认输入框
    private void showIdCardDialog(String idCard) {
        // Shows the scanned ID number in an editable field, so the user can correct it before it
        // is submitted.
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.bind_adult_dialog_layout);

        final EditText idCardEdit = (EditText) dialog.findViewById(R.id.tv_idcard);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button submit = (Button) dialog.findViewById(R.id.btn_submit);

        idCardEdit.setText(idCard);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idCard = idCardEdit.getText().toString().trim();
                if (TextUtils.isEmpty(idCard)) {
                    showToast("请输入身份证号");
                    return;
                }
                // The validator's result is treated as an error message, so any non-empty return
                // blocks the submit.
                String isValid = idCardParser.validate(idCard);
                if (!TextUtils.isEmpty(isValid)) {
                    showToast("请输入正确的身份证号码！");
                    return;
                }

                dialog.dismiss();
                showLoading("正在验证信息");
                // The ID-card path sends only the ID number with type "1001", leaving the name,
                // birthday and code null.
                adultLogic.submitChildCertificate(idCard, null, null, null, "1001");
            }
        });
        dialog.show();
    }

    /**
     * Kept as a field so QrDialogListener and the bind-success reply can dismiss it. Each new QR
     * scan replaces it.
     */
    private AdultDialog qrDialog;
    //展示扫码/绑定码输入框
    private void showQrCodeDialog(String code) {
        // The QR dialog asks only for a birthday. The scanned code is shown and also stored as the
        // view's tag, and the submit reads it back from that tag.
        qrDialog = new AdultDialog(this, R.style.adult_dialog);
        qrDialog.setFullContentLayout(R.layout.bind_child_dialog_layout);

        final TextView qrCodeEdit = (TextView) qrDialog.findViewById(R.id.tv_qr_code);
        qrCodeEdit.setText(code);
        // The listener reads the code back from this tag, not from the view's text.
        qrCodeEdit.setTag(code);
        final TextView birthdayEdit = (TextView) qrDialog.findViewById(R.id.ed_date);
        Button cancel = (Button) qrDialog.findViewById(R.id.btn_cancel);
        Button submit = (Button) qrDialog.findViewById(R.id.btn_submit);

        // Each of the three views gets its own listener instance, but all of them point at the
        // same two views, so they share the displayed state.
        birthdayEdit.setOnClickListener(new QrDialogListener(qrCodeEdit, birthdayEdit));
        cancel.setOnClickListener(new QrDialogListener(qrCodeEdit, birthdayEdit));
        submit.setOnClickListener(new QrDialogListener(qrCodeEdit, birthdayEdit));
        qrDialog.show();
    }

    /**
     * Handles taps inside the QR dialog. It also receives the dialog's date selection, which it
     * writes into the dialog's own date view rather than the form field.
     */
    class QrDialogListener implements View.OnClickListener, DatePickerHelper.OnDateSelectedListener {
        private TextView qrCodeView;
        private TextView dateView;
        public QrDialogListener(TextView qrCodeView, TextView dateView) {
            this.qrCodeView = qrCodeView;
            this.dateView = dateView;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    qrDialog.dismiss();
                    break;
                // Submitting needs a birthday, then sends the tagged QR code with type "1001" and
                // the other identity fields null. The same 2006 and 2007 replies follow as for the
                // form.
                case R.id.btn_submit:
                    if (StringUtils.isEmpty(dateView.getText().toString().trim())) {
                        showToast("请输入出生日期");
                        return;
                    }
                    showLoadingDialog("正在验证儿童信息，请稍等！", true);
                    childrenLogic.putChildAccountValues(qrCodeView.getTag().toString(), null, null, dateView.getText().toString().trim(), null, "1001");
                    break;
                case R.id.ed_date:
                    Window dateWindow = null;
                    if (qrDialog != null) dateWindow = qrDialog.getWindow();
                    // A new picker is built on every tap and tied to the QR dialog's window when
                    // one exists. The selection then returns to the listener instance attached to
                    // the date view.
                    DatePickerHelper datePicker = new DatePickerHelper(AdultBindActivity.this , dateWindow);
                    datePicker.setOnDateSelectedListener(this);
                    datePicker.show();
                    break;
            }
        }

        /**
         * Uses the same zero-based month padding as the activity's callback, but performs no
         * future-date check.
         */
        @Override
        public void onDateSelected(TimePickerView pickerView, int year, int monthOfYear, int dayOfMonth) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(year).append("-");
            monthOfYear = monthOfYear + 1;
            if (monthOfYear < 10) {
                stringBuilder.append("0").append(monthOfYear).append("-");
            } else {
                stringBuilder.append(monthOfYear).append("-");
            }
            if (dayOfMonth < 10) {
                stringBuilder.append("0").append(dayOfMonth);
            } else {
                stringBuilder.append(dayOfMonth);
            }
            dateView.setText(stringBuilder.toString());
        }
    }

    /**
     * Maps each reply code from the logics to a UI step. Child lookups use 2006 to 2009 and adult
     * lookups use 2248 to 2251.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        LogicResult result;

        switch (msg.what) {
            // A successful child lookup carries a LogicResult whose data is the list of matching
            // children, and the list size decides the next step.
            case 2006://获取儿童信息成功
                List<ChildrenInfo> childrenList;
                if (null != msg.obj) {
                    result = (LogicResult) msg.obj;
                    childrenList = (List<ChildrenInfo>) result.getData();
                    // Exactly one match is bound at once, and its code is saved for the success
                    // dialog.
                    if (null != childrenList && childrenList.size() == 1) {
                        childCode = childrenList.get(0).getChild_code();
                        showLoadingDialog("正在绑定，请稍等！", true);
                        childrenLogic.putChildCodeValue(childCode);
                    } else if (null != childrenList && childrenList.size() > 1) {
                        Intent intent = new Intent(AdultBindActivity.this, SelectBindChildrenListActivity.class);
                        intent.putParcelableArrayListExtra("chlidrenInfoList", (ArrayList<? extends Parcelable>) childrenList);
                        startActivityForResult(intent, REQUEST_SELECT_CHILD);
                    } else {
                        // An empty or null list shows the server message, or a default text when
                        // the message is empty.
                        showToast(StringUtils.isEmpty(result.getMessage()) ? "获取儿童信息失败" : result.getMessage());
                    }
                }
                break;
            case 2007://获取儿童信息失败
                // The failure replies carry a plain String in msg.obj, and an empty or missing one
                // falls back to a default text.
                String sysFailureMsg = (null != msg.obj && !StringUtils.isEmpty((String) msg.obj)) ? (String) msg.obj : "儿童信息验证失败！";
                showToast(sysFailureMsg);
                break;
            // A successful bind closes any open QR dialog and clears the form. Result code "1"
            // then offers the guardian upgrade, and "0" shows a toast.
            case 2008://绑定成功
                if (null != qrDialog && qrDialog.isShowing()) {
                    qrDialog.dismiss();
                }
                nameEdit.setText("");
                birthdayEdit.setText("");
                codeEdit.setText("");
                result = (LogicResult) msg.obj;
                if ("1".equals(result.getCode())) {//提示升级监护人账户
                    showBindSuccessDialog();
                } else if ("0".equals(result.getCode())) {
                    showToast(StringUtils.isEmpty(result.getMessage()) ? "绑定成功" : result.getMessage());
                }
                break;
            case 2009://绑定失败
                String failureMsg = (null != msg.obj && !StringUtils.isEmpty((String) msg.obj)) ? (String) msg.obj : "绑定失败，请重试！";
                showToast(failureMsg);
                break;

            // The adult lookup wraps an AdultModelBaseInfo whose getData list is handled like the
            // child list: one entry is queried at once, and several entries open the list screen.
            case 2248://获取成人列表成功
                if (null != msg.obj) {
                    result = (LogicResult) msg.obj;
                    AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) result.getData();
                    List<AdultInfo> adultInfoList = baseInfo.getData();
                    if (null != adultInfoList && adultInfoList.size() == 1) {
                        childCode = adultInfoList.get(0).getChild_code();
                        showLoadingDialog("正在绑定，请稍等！", true);
                        adultLogic.queryChildRecordsByType(childCode, null);
                    } else if (null != adultInfoList && adultInfoList.size() > 1) {
                        // The adult list is passed as a Serializable extra, and the selected code
                        // returns under REQUEST_ADULT_LIST.
                        Intent intent = new Intent(AdultBindActivity.this, AdultListActivity.class);
                        intent.putExtra("chlidrenInfoList", (Serializable) adultInfoList);
                        startActivityForResult(intent, REQUEST_ADULT_LIST);
                    } else {
                        showToast(StringUtils.isEmpty(baseInfo.getMessage()) ? "获取成人信息失败" : baseInfo.getMessage());
                    }
                }
                break;
            case 2249://获取成人列表失败
                // Unlike the child failure reply, this one reads the message from a LogicResult.
                showToast((msg.obj != null && !TextUtils.isEmpty(((LogicResult) msg.obj).getMessage())) ? ((LogicResult) msg.obj).getMessage() : "成人信息验证失败！");

                break;
            case 2250://绑定成人成功
                // On success, the server message or a default text is shown and the screen is
                // closed. A null obj leaves the screen open.
                if (msg.obj != null) {
                    AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) ((LogicResult) msg.obj).getData();
                    showToast(TextUtils.isEmpty(baseInfo.getMessage()) ? "添加成功" : baseInfo.getMessage());
                    finish();
                }
                break;
            case 2251://绑定成人失败
                // Any non-null object is shown through its toString.
                showToast((msg.obj != null) ? msg.obj.toString() : "绑定失败");
                break;
        }
    }

    //展示绑定成功升级账户信息
    private void showBindSuccessDialog() {
        // Asks whether to upgrade to a guardian account after a child bind whose result code is
        // "1".
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_authenticate);
        TextView midTextView = (TextView) dialog.findViewById(R.id.mid_text);
        TextView okView = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView refuseView = (TextView) dialog.findViewById(R.id.tv_refuse);
        midTextView.setText("绑定成功，是否需要升级为监护人账户？");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(AdultBindActivity.this, ChildrenAuthenticateActivity.class);
                // Passes the childCode saved during the lookup or the picker step, so the code
                // that was just bound is the one sent on.
                intent.putExtra("child_code", childCode);
                intent.putExtra("TAG", "MainPageUIActivity");
                startActivity(intent);
            }
        });
        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining closes both the dialog and this screen.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
