/*
 * Binds a child record to the logged-in account through one of two entry paths: a manual form or a
 * QR scan. The form takes a name or an 18-character ID card, a birthday and a code. The QR path
 * takes a scanned value plus a birthday entered in a dialog. Both paths send the data through
 * childrenLogic.putChildAccountValues with a type of "1003", "1002" or "1001", and the outcome
 * comes back as messages to handleStateMessage. A single match is bound at once with
 * putChildCodeValue. Several matches open a list screen whose choice returns through
 * onActivityResult and is then bound. The chosen childCode is kept for the optional
 * guardian-upgrade screen shown after a successful bind.
 */
package com.veldanix.jmb.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 绑定
 */

public class BindChildrenActivity extends BasicActivity implements DatePickerHelper.OnDateSelectedListener {

    /**
     * Matches only strings made up entirely of whitespace, so "   " matches but " a" and the empty
     * string do not; DOTALL has no effect because the pattern contains no dot.
     */
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("^\\s+$", Pattern.DOTALL);
    /**
     * Distinguishes the scanner's result from the list screen's result, which uses request code
     * 2000 in onActivityResult.
     */
    private final int SCAN_REQUEST_CODE = 100;

    private ImageView scanButton; // 二维码扫码
    private EditText nameEdit; // 姓名
    private EditText birthdayEdit; // 生日
    private EditText codeEdit; // 编码
    private TextView submitView; // 提交
    private TextView serviceTextView, serviceTimeTextView;
    private LinearLayout serviceLayout;

    // 生日时间选择器
    private DatePickerHelper datePicker;

    /**
     * Holds the QR confirmation dialog so that DialogClickListener and the 2008 success branch can
     * dismiss it; every scan replaces it with a new instance.
     */
    private AdultDialog adultDialog;

    /**
     * Registered with this activity's handler and lifecycle so that its results arrive as Messages
     * in handleStateMessage.
     */
    private ChildrenLogic childrenLogic;

    /**
     * Set either from a single match (message 2006) or from the list screen's result, then sent to
     * putChildCodeValue and later passed on to the authenticate screen.
     */
    private String childCode;

    @Override
    protected void initLogics() {
        childrenLogic = new ChildrenLogic();
        childrenLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews, and initData and setListeners both use the
        // views that findViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_child_layout);

        findViews();

        initData();

        setListeners();
    }

    private void findViews() {
        // 二维码扫码
        scanButton = (ImageView) findViewById(R.id.img_child_scan_bind);
        // 姓名
        nameEdit = (EditText) findViewById(R.id.ed_child_name);
        // 生日
        birthdayEdit = (EditText) findViewById(R.id.ed_child_birthday);
        // 编码
        codeEdit = (EditText) findViewById(R.id.ed_child_code);
        // 提交
        submitView = (TextView) findViewById(R.id.tv_submit);
        serviceTextView = (TextView) findViewById(R.id.tv_customer_service);
        serviceTimeTextView = (TextView) findViewById(R.id.tv_customer_service_time);
        serviceLayout = (LinearLayout) findViewById(R.id.ll_kf_view);
    }

    private void initData() {
        setTitleBar(true, "绑定", false);
        // 获取客服电话
        String customerDetail = AppConfig.getInstance().getString("customer_service_and_time", null);
        String customerService = null;
        if (!TextUtils.isEmpty(customerDetail)) {
            String[] params = customerDetail.split("@");
            if (params.length > 0) {
                customerService = params[0];
            }
            // With no '@' there is one element, so customerService is set and the layout becomes
            // visible, but both text views keep their layout text.
            if (params.length > 1) {
                serviceTextView.setText(getResources().getString(R.string.app_name) + "客服电话：" + params[0]);
                serviceTimeTextView.setText(params[1]);
            }
        }
        // The service row is hidden only when the config value is missing or empty.
        serviceLayout.setVisibility(customerService == null ? View.GONE : View.VISIBLE);

        DensityUtil2.setHintTextSize(nameEdit, getResources().getString(R.string.bind_chile_name_hint), 12);
        DensityUtil2.setHintTextSize(birthdayEdit, getResources().getString(R.string.bind_chile_birth_day_hint), 12);
        DensityUtil2.setHintTextSize(codeEdit, getResources().getString(R.string.bind_chile_code_hint), 12);
    }

    private void setListeners() {
        scanButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        birthdayEdit.setOnClickListener(this);


        // 文本监听器：输入身份证号时禁用编码输入
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An 18-character valid ID card in the name field disables and clears the code
                // field, so submit skips the code check; any other text re-enables it and restores
                // the darker hint colour.
                if (!StringUtils.isEmpty(s.toString()) && ((s.toString().length() == 18) && StringUtils.isIdCard(s.toString()))) {
                    codeEdit.setEnabled(false);
                    codeEdit.setText("");
                    codeEdit.setHintTextColor(Color.parseColor("#F3F3F3"));
                } else {
                    codeEdit.setHintTextColor(Color.parseColor("#ACB1BA"));
                    codeEdit.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_child_scan_bind:
                // 二维码扫码
                Intent intent1 = new Intent(this, CaptureActivity.class);
                // "1001" is the sweep type passed to the scanner; the scanned value comes back
                // under "qr_code_value".
                intent1.putExtra("sweep_type", "1001");//扫描类型，扫码绑定儿童,输入儿童二维码 类型
                startActivityForResult(intent1, SCAN_REQUEST_CODE);
                break;
            case R.id.ed_child_birthday:
                // 生日
                String birthday = birthdayEdit.getText().toString();

                // The picker is created once on first tap and reused, and each show receives the
                // field's current text.
                if (datePicker == null) {
                    datePicker = new DatePickerHelper(this);
                    datePicker.setOnDateSelectedListener(this);
                }

                datePicker.show(birthday);

                break;
            case R.id.tv_submit:
                // 提交
                String name = nameEdit.getText().toString().trim();
                // 要验证的儿童生日
                String childBirthday = birthdayEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();

                // A name or ID card is required on both manual paths; the message asks the user to
                // pick a binding method.
                if (StringUtils.isEmpty(name)) {
                    showToast("请选择一种绑定方式进行绑定！");
                    return;
                }

                String childType = null;
                String iDCard = null;

                // An 18-character valid ID card is sent both as name and as iDCard with type
                // "1002"; any other text is sent as name only with type "1003".
                if ((name.length() == 18) && StringUtils.isIdCard(name)) {
                    iDCard = name;
                    childType = "1002";
                } else {
                    childType = "1003";
                }

                if (StringUtils.isEmpty(childBirthday)) {
                    showToast("请输入儿童出生日期");
                    return;
                }
                // The code is required only while the field is enabled, which means not on the ID
                // card path.
                if (codeEdit.isEnabled()) {
                    if (TextUtils.isEmpty(code) || WHITESPACE_PATTERN.matcher(code).matches()) {
                        showToast("请输入接种本条码/儿童编码后四位/手机号！");
                        return;
                    }
                }

                // When the user is not logged in, the login screen opens and no request is sent,
                // so the user has to press submit again afterwards.
                if (!AppDroid.getInstance().isLogin()) {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                    return;
                }

                // 设置界面不可点击
                showProgress("正在验证儿童信息，请稍等！", true);

                // No QR value is passed on this path; the response arrives as message 2006 on
                // success or 2007 on failure.
                childrenLogic.putChildAccountValues(null, code, name, childBirthday, iDCard, childType);
                break;
        }
    }

    /**
     * 时间选择器接口
     * 
     * @param datePicker
     * @param year
     * @param month
     * @param day
     */
    @Override
    public void onDateSelected(TimePickerView datePicker, int year, int month, int day) {
        // 年
        String year1 = year + "";
        // 月份
        String mouth = month + 1 + "";
        // The month is zero-based, so year 2015, month 2, day 5 yields "2015-03-05", and
        // single-digit parts are padded with a leading zero.
        String a = "-";
        if ((month + 1) < 10) {
            mouth = 0 + mouth;
        }
        String day2 = day + "";
        if (day < 10) {
            day2 = 0 + day2;
        }

        birthdayEdit.setText(year1 + a + mouth + a + day2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful scan opens the confirmation dialog with the scanned value; cancelled scans
        // and results without data are ignored.
        if (requestCode == SCAN_REQUEST_CODE) {
            // 扫码结果回调
            if (resultCode == Activity.RESULT_OK && data != null) {
                String value = data.getStringExtra("qr_code_value");
                showQrDialog(value);
            }
        } else if (requestCode == 2000) {
            // 列表界面返回
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The list screen returns the selected child's code, which is bound right away
                // exactly as in the single-match case of message 2006.
                childCode = data.getStringExtra("child_code");
                // 设置界面不可点击
                showProgress("正在绑定，请稍等！", true);
                childrenLogic.putChildCodeValue(childCode);
            }
        }
    }

    private void showQrDialog(String qrCode) {
        // A fresh dialog is built for every scan and replaces the field, so any dismiss affects
        // only the latest one.
        adultDialog = new AdultDialog(this, R.style.adult_dialog);
        adultDialog.setDialogLayout(R.layout.bind_child_dialog_layout);

        TextView codeTextView = (TextView) adultDialog.findViewById(R.id.tv_qr_code);
        codeTextView.setText(qrCode);
        // The QR value is stored as the view's tag, and the dialog's submit reads the tag rather
        // than the displayed text.
        codeTextView.setTag(qrCode);
        TextView dateView = (TextView) adultDialog.findViewById(R.id.ed_date);

        Button canceButton = (Button) adultDialog.findViewById(R.id.btn_cancel);
        Button submitButton = (Button) adultDialog.findViewById(R.id.btn_submit);

        // Three separate listener instances share the same two views, so a date picked from any
        // instance lands in the same dateView.
        dateView.setOnClickListener(new DialogClickListener(codeTextView, dateView));
        canceButton.setOnClickListener(new DialogClickListener(codeTextView, dateView));
        submitButton.setOnClickListener(new DialogClickListener(codeTextView, dateView));

        adultDialog.show();
    }


    /**
     * @ClassName: DialogClickListener
     * @Description: Dialog点击事件
     */
    class DialogClickListener implements View.OnClickListener, DatePickerHelper.OnDateSelectedListener {
        private TextView qrCodeView;
        private TextView dateView;

        public DialogClickListener(TextView qrCodeView, TextView dateView) {
            this.qrCodeView = qrCodeView;
            this.dateView = dateView;
        }

        /**
         * 方法描述：选中时间的回调接口
         */
        @Override
        public void onDateSelected(TimePickerView datePicker, int year, int month, int day) {
            String year1 = year + "";
            String mouth = month + 1 + "";
            String a = "-";
            // The same formatting as the activity's onDateSelected: the zero-based month gets +1, and
            // month and day are padded to two digits.
            if ((month + 1) < 10) {
                mouth = 0 + mouth;
            }
            String day2 = day + "";
            if (day < 10) {
                day2 = 0 + day2;
            }
            dateView.setText(year1 + a + mouth + a + day2);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ed_date:
                    // A new picker is created on each tap and is given the dialog's window, or
                    // null when no dialog exists, and this listener receives the chosen date.
                    DatePickerHelper datePicker = new DatePickerHelper(BindChildrenActivity.this,
                            adultDialog == null ? null : adultDialog.getWindow());
                    datePicker.setOnDateSelectedListener(this);
                    datePicker.show();
                    break;
                case R.id.btn_submit:
                    String birthday = dateView.getText().toString().trim();
                    if (StringUtils.isEmpty(birthday)) {
                        showToast("请输入出生日期");
                        return;
                    }
                    // 设置界面不可点击
                    showProgress("正在验证儿童信息，请稍等！", true);
                    // Type "1001" sends only the QR value and the birthday; the response comes
                    // back through the same 2006 and 2007 messages as the form path.
                    childrenLogic.putChildAccountValues(qrCodeView.getTag().toString(), null, null, dateView.getText().toString().trim(), null, "1001");
                    break;
                case R.id.btn_cancel:
                    // Cancel closes the dialog without sending any request.
                    adultDialog.dismiss();
                    break;
            }
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        // The message codes come from ChildrenLogic: 2006 and 2007 report the verify step, and
        // 2008 and 2009 report the bind step.
        switch (msg.what) {
            case 2006:
                if (msg.obj != null) {
                    LogicResult result = (LogicResult) msg.obj;
                    List<ChildrenInfo> childrenList = (List<ChildrenInfo>) result.getData();
                    // Exactly one match is bound immediately; more than one opens the selection
                    // list; a null or empty list shows the server message or a default text.
                    if (childrenList != null && childrenList.size() == 1) {
                        childCode = childrenList.get(0).getChild_code();
                        // 设置界面不可点击
                        showProgress("正在绑定，请稍等！", true);
                        childrenLogic.putChildCodeValue(childCode);
                    } else if (childrenList != null && childrenList.size() > 1) {
                        // 进入列表界面
                        Intent intent = new Intent(this, SelectBindChildrenListActivity.class);
                        // The cast requires the data to be an ArrayList, otherwise it throws
                        // ClassCastException; the list screen answers through request code 2000.
                        intent.putParcelableArrayListExtra("chlidrenInfoList", (ArrayList<? extends Parcelable>) childrenList);
                        startActivityForResult(intent, 2000);
                    } else {
                        String message = "获取儿童信息失败";
                        if (!StringUtils.isEmpty(result.getMessage())) {
                            message = result.getMessage();
                        }
                        showToast(message);
                    }
                }
                break;
            case 2007:
                String errorMessage = "儿童信息验证失败！";
                // For a failure the message object is read as a String, and the default text is
                // used when it is null or empty.
                if (msg.obj != null && !StringUtils.isEmpty((String) msg.obj)) {
                    errorMessage = (String) msg.obj;
                }
                showToast(errorMessage);
                break;
            case 2008:
                // On success all three form fields are cleared, whichever path started the bind.
                nameEdit.setText("");
                birthdayEdit.setText("");
                codeEdit.setText("");
                LogicResult result = (LogicResult) msg.obj;
                // 1表示关联成功
                if ("1".equals(result.getCode())) {
                    showAuthenticateDialog();
                } else if ("0".equals(result.getCode())) {
                    // 0表示通过其它方式关联成功，提示返回的信息
                    showToast(!StringUtils.isEmpty(result.getMessage()) ? result.getMessage() : "绑定成功");
                }

                if (adultDialog != null && adultDialog.isShowing()) {
                    adultDialog.dismiss();
                }
                break;
            case 2009:
                // When the bind step fails, the server's text is shown if present, otherwise a
                // retry prompt.
                String message = "绑定失败，请重试！";
                if (msg.obj != null && !StringUtils.isEmpty((String) msg.obj)) {
                    message = (String) msg.obj;
                }
                showToast(message);
                break;
        }
    }

    /**
     * 描述：展示“绑定成功，是否升级为监护人账户”提示框
     */
    @SuppressLint("NewApi")
    private void showAuthenticateDialog() {
        // A local dialog, separate from the adultDialog field, so closing it leaves the QR dialog
        // untouched.
        AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_authenticate);

        // 获取提示信息
        TextView dialogText = (TextView) dialog.findViewById(R.id.mid_text);

        // 确定
        TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
        // 取消
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_refuse);

        String title = "绑定成功，是否需要升级为监护人账户？";
        dialogText.setText(title);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 进入儿童验证界面
                Intent intent = getIntent();
                intent.setClass(BindChildrenActivity.this, ChildrenAuthenticateActivity.class);
                intent.putExtra("child_code", childCode);
                startActivity(intent);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining the upgrade closes both the prompt and this binding screen.
                finish();
            }
        });

        dialog.show();
    }
}
