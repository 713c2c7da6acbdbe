/*
 * Collects phone numbers from five fixed fields plus any number of extra inflated rows, validates
 * them, and sends them for verification before opening the payment screen. onCreate looks up the
 * views and reads the child code from the intent, falling back to the selected binder's person
 * code. It then asks ChildrenLogic for the price, which arrives later through handleStateMessage.
 * Submitting fills the shared phoneList and builds two comma-joined strings: one goes to
 * requestChildTypeMobile, the other is kept in phoneListStr. Both are forwarded with phoneList to
 * the pay screen when the verification reply carries no message. Extra rows are tracked in
 * phoneViews and inserted into phoneContainer at addPosition.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.DxdzSMSInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 新开通：填写手机号码并提交验证
 * */

public class DxdzBnNewOpenActivity extends BasicActivity {

    private LinearLayout addPhoneLayout;
    private TextView addPhoneButton;
    private TextView submitButton;
    private TextView priceView;
    /**
     * The five fixed number fields; each has a watcher that re-runs updateSubmitEnabled after
     * every edit.
     */
    private EditText phoneInput1;
    private EditText phoneInput2;
    private EditText phoneInput3;
    private EditText phoneInput4;
    private EditText phoneInput5;
    private LinearLayout phoneContainer;
    private ChildrenLogic childrenLogic;

    /**
     * Taken from the "child_code" extra, or from the selected binder when the extra is empty; sent
     * with both requests and forwarded to the pay screen.
     */
    private String childCode;
    /**
     * Holds the selected city code from SharedPrefsDbUtil and is used only as the first argument
     * of the price request.
     */
    private String userAccount;
    /**
     * Assigned only when at least one number passes validation; a submit with no numbers leaves
     * the previous value in place.
     */
    private String phoneListStr;
    private String whereFrom;
    /**
     * Overwritten from the trimmed field text on every click and every text change, so these hold
     * the values seen at the last such event.
     */
    String phone1, phone2, phone3, phone4, phone5;
    /**
     * Fixed-field numbers in field order, followed by the added-row numbers. Cleared at each
     * submit, in onResume and on the 2159 reply, and passed to the pay screen.
     */
    private List<String> phoneList = new ArrayList<>();
    /**
     * Staging list for the numbers typed in added rows before they are appended to phoneList.
     */
    private List<String> newPhoneList = new ArrayList<>();
    /**
     * Maps each added row's key to its inflated layout; the row's delete button carries the same
     * key as its tag.
     */
    HashMap<Integer, LinearLayout> phoneViews = new HashMap<>();
    /**
     * Only grows, so keys are never reused: adding two rows gives keys 0 and 1, and deleting 0
     * then adding again gives key 2.
     */
    int nextPhoneIndex = 0;
    private int addPosition = 0;  //记录添加号码的位置
    private View placeholderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dxdz_new_open_layout);

        // initViews must run first because the watchers and bindListeners use the views it looks
        // up.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initViews() {
        addPhoneLayout = findViewById(R.id.ll_add_newphone);
        addPhoneButton = findViewById(R.id.tv_add_new_phone);
        submitButton = findViewById(R.id.tv_submit);
        priceView = findViewById(R.id.tv_price);
        phoneInput1 = findViewById(R.id.ed_phone1);
        phoneInput2 = findViewById(R.id.ed_phone2);
        phoneInput3 = findViewById(R.id.ed_phone3);
        phoneInput4 = findViewById(R.id.ed_phone4);
        phoneInput5 = findViewById(R.id.ed_phone5);
        phoneContainer = findViewById(R.id.add_phone_container_view);

        // Only afterTextChanged does work: any edit in any fixed field re-evaluates whether
        // another row may be added.
        phoneInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });

        phoneInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });

        phoneInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });

        phoneInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });

        phoneInput5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });
    }


    public void initData() {
        initTitleBar(true, "新开通", false);
        childCode = getIntent().getStringExtra("child_code");
        whereFrom = getIntent().getStringExtra("where_from");
        if (TextUtils.isEmpty(childCode)) {
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        userAccount = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        // The price comes back through the 2160 branch of handleStateMessage; 2161 shows the error
        // text or a default toast.
        childrenLogic.requestCityChildCode(userAccount, childCode);
    }

    public void bindListeners() {
        // All three views share this activity's onClick, which dispatches by view id.
        titleLeftButton.setOnClickListener(this);
        addPhoneLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The fields are read before the switch, so every branch, including the title button,
        // refreshes phone1 to phone5.
        phone1 = phoneInput1.getText().toString().trim();
        phone2 = phoneInput2.getText().toString().trim();
        phone3 = phoneInput3.getText().toString().trim();
        phone4 = phoneInput4.getText().toString().trim();
        phone5 = phoneInput5.getText().toString().trim();

        switch (v.getId()) {
            case R.id.title_left_btn:
                // Navigates to the main page only when "where_from" was given; CLEAR_TOP brings an
                // existing main page forward and finishes the activities above it.
                if (!TextUtils.isEmpty(whereFrom)) {
                    Intent in = new Intent(DxdzBnNewOpenActivity.this, MainPageUIActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                }
                break;
            case R.id.ll_add_newphone:
                // Clicks land on the addPhoneLayout row, whose enabled state is never changed. The
                // state set on addPhoneButton by updateSubmitEnabled is therefore checked here by
                // hand.
                if (!addPhoneButton.isEnabled()) {
                    return;
                }

                addPhoneField();
                break;
            case R.id.tv_submit:
                // Both lists are rebuilt from scratch, so a retry does not carry numbers over from
                // the previous attempt.
                phoneList.clear();
                newPhoneList.clear();

                // For each fixed field, empty text is skipped. Non-empty text that fails
                // isValidFormat(4, ...) stops the submit with a toast naming that field, and valid
                // text is appended in field order. Duplicates are kept.
                if (!TextUtils.isEmpty(phone1) && !StringUtils.isValidFormat(4, phone1)) {
                    showToast("请输入正确的手机号码1");
                    return;
                } else if (!TextUtils.isEmpty(phone1)){
                    phoneList.add(phone1);
                }

                if (!TextUtils.isEmpty(phone2) && !StringUtils.isValidFormat(4, phone2)) {
                    showToast("请输入正确的手机号码2");
                    return;
                } else if (!TextUtils.isEmpty(phone2)){
                    phoneList.add(phone2);
                }

                if (!TextUtils.isEmpty(phone3) && !StringUtils.isValidFormat(4, phone3)) {
                    showToast("请输入正确的手机号码3");
                    return;
                } else if (!TextUtils.isEmpty(phone3)){
                    phoneList.add(phone3);
                }

                if (!TextUtils.isEmpty(phone4) && !StringUtils.isValidFormat(4, phone4)) {
                    showToast("请输入正确的手机号码4");
                    return;
                } else if (!TextUtils.isEmpty(phone4)){
                    phoneList.add(phone4);
                }

                if (!TextUtils.isEmpty(phone5) && !StringUtils.isValidFormat(4, phone5)) {
                    showToast("请输入正确的手机号码5");
                    return;
                } else if (!TextUtils.isEmpty(phone5)){
                    phoneList.add(phone5);
                }

                // Added rows are checked the same way, but the toast names no field. Rows are
                // visited in HashMap iteration order.
                for (Map.Entry<Integer, LinearLayout> entry : phoneViews.entrySet()) {
                    LinearLayout layout = entry.getValue();
                    EditText edAddPhone = (EditText) layout.findViewById(R.id.ed_add_phone);
                    String newPhone = edAddPhone.getText().toString().trim();
                    if (!TextUtils.isEmpty(newPhone) && !StringUtils.isValidFormat(4, newPhone)) {
                        showToast("请输入正确的手机号码");
                        return;
                    } else if (!TextUtils.isEmpty(newPhone)){
                        newPhoneList.add(newPhone);
                    }
                }

                if (newPhoneList != null && newPhoneList.size() > 0) {
                    for (int i = 0; i < newPhoneList.size(); i++) {
                        // Inserting at index size() appends, so added-row numbers always follow
                        // the fixed-field numbers.
                        phoneList.add(phoneList.size(), newPhoneList.get(i));
                    }
                }

                // Example: with valid numbers A and B, the plain builder becomes "A,B," and the
                // extended one "2_A,2_B,". The last character is then cut from each, giving "A,B"
                // for the request and "2_A,2_B" for phoneListStr.
                StringBuilder phoneListBuilder = new StringBuilder();
                StringBuilder phoneListExt = new StringBuilder();
                for (String phone : phoneList) {
                    if (!TextUtils.isEmpty(phone)) {
                        phoneListBuilder.append(phone + ",");
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        phoneListExt.append("2_" + phone + ",");
                    }
                }
                if (phoneListExt.length() > 0) {
                    phoneListStr = phoneListExt.toString().substring(0, phoneListExt.toString().length() - 1);
                }

                // With no valid number nothing is sent and only a toast is shown. The reply to a
                // sent request arrives as message 2158 or 2159.
                if (phoneListBuilder.length() > 0) {
                    String child_phonelist = phoneListBuilder.toString().substring(0, phoneListBuilder.toString().length() - 1);
                    showLoadingDialog("正在验证号码");
                    childrenLogic.requestChildTypeMobile(childCode, "0", child_phonelist);
                } else {
                    showToast("至少输入一个有效的手机号码");
                }

                break;
        }
    }


    /**
     * Enables addPhoneButton only when all five fixed fields are non-empty after trimming; a
     * single blank field disables it.
     */
    private void updateSubmitEnabled() {
        phone1 = phoneInput1.getText().toString().trim();
        phone2 = phoneInput2.getText().toString().trim();
        phone3 = phoneInput3.getText().toString().trim();
        phone4 = phoneInput4.getText().toString().trim();
        phone5 = phoneInput5.getText().toString().trim();
        if (TextUtils.isEmpty(phone1) || TextUtils.isEmpty(phone2) || TextUtils.isEmpty(phone3) || TextUtils.isEmpty(phone4) || TextUtils.isEmpty(phone5)) {
            addPhoneButton.setEnabled(false);
        } else {
            addPhoneButton.setEnabled(true);
        }
    }

    private void addPhoneField() {
        // Inflated without a parent; the view is attached to phoneContainer below.
        LinearLayout view = (LinearLayout) LinearLayout.inflate(this, R.layout.add_new_phone_layout, null);

        TextView butDelete = (TextView) view.findViewById(R.id.btn_delete);
        // The tag fixes this row's key at creation, so the delete dialog removes the right row
        // after other rows come and go.
        butDelete.setTag(nextPhoneIndex);
        butDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                showDeleteDialog(tag);
            }
        });

        // The map entry and the container child are added together here and removed together in
        // showDeleteDialog, keeping phoneViews in step with the visible rows.
        phoneViews.put(nextPhoneIndex, view);
        phoneContainer.addView(view, addPosition);
        addPosition++;  //addview执行后，该位置+1，所以要先加addview
        nextPhoneIndex++;
    }

    @Override
    protected void initLogics() {
        // Creates the logic object used for both the price and verification requests, attached to
        // this activity's UI handler and lifecycle.
        childrenLogic = new ChildrenLogic();
        childrenLogic.attach(getUiHandler(), getLifecycle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the lists whenever the screen returns to the foreground, for example after coming
        // back from the pay screen.
        newPhoneList.clear();
        phoneList.clear();
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2158:
                // Non-empty text in msg.obj is shown in a dialog and the user stays here. A null
                // object or empty text instead opens DxdzBnPayActivity.
                if (msg.obj != null) {
                    String message = msg.obj.toString();
                    if (!TextUtils.isEmpty(message)) {
                        showMessageDialog(message);
                        return;
                    }
                }
                Intent intent = new Intent(DxdzBnNewOpenActivity.this, DxdzBnPayActivity.class);
                intent.putExtra("is_rebuy", "0");
                intent.putExtra("child_code", childCode);
                // The cast holds because phoneList is created as an ArrayList; the list sent is
                // the one built by the last submit.
                intent.putStringArrayListExtra("phoneList", (ArrayList<String>) phoneList);
                intent.putExtra("phoneListStr", phoneListStr);
                startActivity(intent);
                break;
            case 2159:
                // On this reply the lists are emptied, and the text of msg.obj, or a default when
                // it is null, is shown as a toast.
                newPhoneList.clear();
                phoneList.clear();
                Object error_msg = msg.obj;
                CharSequence errMsgCharSequence = (error_msg != null ? error_msg.toString() : "数据访问失败");
                showToast(errMsgCharSequence);
                break;
            // 2160 carries the price info requested in initData. A null object or an empty refund
            // price hides priceView instead of showing a blank value.
            case 2160:
                if (msg.obj != null) {
                    DxdzSMSInfo smsInfo = (DxdzSMSInfo) msg.obj;
                    if (TextUtils.isEmpty(smsInfo.getSms_refund_price())) {
                        priceView.setVisibility(View.GONE);
                        return;
                    }
                    priceView.setVisibility(View.VISIBLE);
                    priceView.setText(smsInfo.getSms_refund_price());
                } else {
                    priceView.setVisibility(View.GONE);
                }
                break;
            case 2161:
                // Shows the error text for the price request, or a default message when msg.obj is
                // null.
                Object errMsg = msg.obj;
                CharSequence charSequenceErrMsg = (errMsg != null ? errMsg.toString() : "获取数据失败");
                showToast(charSequenceErrMsg);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showMessageDialog(String message) {
        // Reuses the delete-dialog layout with the title hidden and the right button relabelled to
        // close, which only dismisses the dialog.
        final CommonDialog dialog = new CommonDialog(DxdzBnNewOpenActivity.this, R.style.adult_dialog);
        dialog.initContentView(R.layout.dialog_del_layout);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvRelogin = (TextView) dialog.findViewById(R.id.tv_relogin);
        tv_title.setVisibility(View.GONE);
        tvRelogin.setText("关闭");
        tvMsg.setText(message);
        tvRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(int key) {
        // key is the phoneViews key taken from the delete button's tag.
        CommonDialog dialog= new CommonDialog(DxdzBnNewOpenActivity.this, R.style.adult_dialog);
        dialog.initContentView(R.layout.dialog_del_layout);
        View viewLand = dialog.findViewById(R.id.view_land);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvRelogin = (TextView) dialog.findViewById(R.id.tv_relogin);
        viewLand.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        tvMsg.setText("是否确定删除？");
        tvCancel.setText("关闭");
        tvRelogin.setText("确定");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes both the row view and its map entry, then decrements addPosition so the
                // next added row goes right after the remaining added rows. Example: with two rows
                // at positions 0 and 1, deleting one sets addPosition to 1.
                phoneContainer.removeView(phoneViews.get(key));
                phoneViews.remove(key);
                addPosition--;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // A reused instance takes the new extras. Unlike initData, the price is not requested
        // again here.
        childCode = intent.getStringExtra("child_code");
        whereFrom = intent.getStringExtra("where_from");
        if (TextUtils.isEmpty(childCode)) {
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the title button; the default back handling still runs afterwards.
        if (!TextUtils.isEmpty(whereFrom)) {
            Intent in = new Intent(DxdzBnNewOpenActivity.this, MainPageUIActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
        super.onBackPressed();
    }
}
