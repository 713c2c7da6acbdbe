/*
 * Lets a signed-in user bind a phone number to the account passed in the "UserInfo" extra,
 * confirmed by an SMS code. onCreate builds the views and reads the extras. onResume reloads extra
 * user info when the app-wide flag says the user already has a phone. onClick checks the inputs
 * before handing requests to UserLogic, and the replies come back as handler messages to
 * dispatchMessage, which shows toasts, opens the bind-error, force-exit or agreement dialog, or
 * sets the result and finishes. errorCode, taken from a failed bind reply, is what onConfirm later
 * sends when the user agrees to log off the original account.
 */
package com.veldanix.jmb.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.AgreementInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.logic.user.model.UserOtherInfo;
import com.veldanix.jmb.ui.user.view.AgreementDialog;
import com.veldanix.jmb.ui.user.view.LinkClickableSpan;
import com.veldanix.jmb.ui.user.view.TimeButton;
import com.veldanix.jmb.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BasicActivity implements AgreementDialog.Callback2 {

    /**
     * 获取验证码按钮
     */
    private TimeButton codeButton;
    /**
     * 提交注册按钮
     */
    private Button submitButton;
    /**
     * 手机号编辑
     */
    private EditText phoneEdit;
    /**
     * 验证码编辑
     */
    private EditText codeEdit;
    /**
     * 业务实体
     */
    private UserLogic userLogic;
    private LinearLayout modifyBindPhoneLayout;
    private LinearLayout bindPhoneLayout;
    /**
     * A second submit button; onClick runs the same validation and bind request for it as for
     * btn_submit.
     */
    private Button registerButton;

    /**
     * The account being bound, read from the "UserInfo" extra; it must be present, since
     * refreshLoginState and onClick read its id and name, and it is what a successful bind hands
     * back to the caller.
     */
    private UserInfo userInfo;
    /**
     * True when opened with "isFromAccountInfo"; it decides whether a success returns userInfo as
     * the result, and whether a "2" bind failure shows the force-exit dialog instead of the
     * bind-error dialog.
     */
    private boolean fromAccountInfo = false;
    /**
     * Starts empty and is overwritten by the "code" field of each 2107 reply whose data parses as
     * JSON; a missing field sets it back to empty, because optString returns "" for absent keys.
     */
    private String errorCode = "";
    /**
     * Filled from the 2576 reply to the request made in refreshLoginState.
     */
    private UserOtherInfo userOtherInfo;

    @Override
    protected void initView() {
        // Gives the logic object this activity's handler and lifecycle; the message codes switched
        // on in dispatchMessage arrive through that handler.
        userLogic = new UserLogic();
        userLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initData and bindListeners both use the views it looks
        // up, and reordering would leave them null.
        setContentView(R.layout.activity_bind_phone);
        initViews();
        initData();
        bindListeners();
    }


    private void initViews() {
        codeButton = findViewById(R.id.btn_code);
        submitButton = findViewById(R.id.btn_submit);
        phoneEdit = findViewById(R.id.edt_phone);
        codeEdit = findViewById(R.id.edt_code);

        modifyBindPhoneLayout = findViewById(R.id.ll_modify_bind_phone);
        bindPhoneLayout = findViewById(R.id.ll_bind_phone);
        registerButton = findViewById(R.id.btn_register);
    }

    private void initData() {
        userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
        fromAccountInfo = getIntent().getBooleanExtra("isFromAccountInfo", false);
        // Sets the button's label before a request, the label shown during the countdown, and a
        // countdown length of 60000.
        codeButton.setTextAfter("秒后重新获取").setTextBefore("获取验证码").setLength(60000L);
        setTitleBar(true, "绑定手机号", false);
        modifyBindPhoneLayout.setVisibility(View.GONE);
        bindPhoneLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLoginState();
    }

    /**
     * Runs on every resume. When the user already has a phone it reloads the extra user info first, and 2576
     * later closes the loading view. Otherwise it closes the loading view directly.
     */
    private void refreshLoginState() {
        if(!AppDroid.getInstance().userHasPhone){
            closeLoadingView();
        }else{
            showDefaultLoading();
            // The loading view stays up until dispatchMessage gets 2576, which closes it, or 2577,
            // which replaces it with an error text.
            userLogic.requestUserOtherInfo(userInfo.getUserId());
        }
    }

    private void bindListeners() {
        titleLeftButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.btn_register:
            case R.id.btn_submit:
                // Both buttons share one path: phone empty, phone against rule 4 of
                // StringUtils.matches, code empty, then code against rule 5; the first failing
                // check shows its toast and no request is sent.
                final String phone = phoneEdit.getText().toString().trim();
                final String code = codeEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    showToast(getString(R.string.phone_empty_error_info));
                    return;
                }

                if (!StringUtils.matches(4, phone)) {
                    showToast(getString(R.string.phone_valid_input));
                    return;
                }

                if (StringUtils.isEmpty(code)) {
                    showToast(getString(R.string.tips_enter_verification_code));
                    return;
                }

                if (!StringUtils.matches(5, code)) {
                    showToast(getString(R.string.tips_error_verification_code));
                    return;
                }

                showProgressDialog("正在验证验证码", false);
                // The new phone goes into userInfo before the request so that the success branches
                // (2106 and 2624) hand back or save a userInfo that already carries it.
                userInfo.setPhone(phone);
                userLogic.bindPhone(phone, code, userInfo.getName(), userInfo.getUserId());
                break;
            case R.id.btn_code:
                final String phone1 = phoneEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phone1)) {
                    // The countdown length is zeroed on each rejected phone and set back to 60000
                    // only after both phone checks pass, just before the code request.
                    codeButton.setLength(0);
                    showToast(getString(R.string.phone_empty_error_info));
                    return;
                }

                if (!StringUtils.matches(4, phone1)) {
                    codeButton.setLength(0);
                    showToast(getString(R.string.phone_valid_input));
                    return;
                }

                codeButton.setLength(60000L);
                // The purpose string "VALIDATE_PHONE" goes with the code request; the password
                // screens send "SET_NEW_PASSWORD" instead.
                userLogic.sendVerificationCode(phone1, "VALIDATE_PHONE");
                break;
            case R.id.loading_view:
                // A tap on the loading view repeats the resume-time check, for example after 2577
                // has shown an error.
                refreshLoginState();
                break;

        }
    }


    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 1997://验证码验证失败
                // Clears the countdown length, as the invalid-phone paths in onClick do, before
                // showing the carried error or the tips_yzm_failure default.
                codeButton.setLength(0);
                showToast(getErrorMessage(msg.obj, getString(R.string.tips_yzm_failure)));
                break;
            case 1996:
            case 2259:
                // Both codes only show the error text carried in msg.obj.
                showToast(getErrorMessage(msg.obj));
                break;
            case 2576:
                closeLoadingView();
                userOtherInfo = (UserOtherInfo) msg.obj;
                break;
            case 2577:
                showLoadingError(getErrorMessage((String) msg.obj));
                break;
            case 2258:
                // A null reply is ignored; otherwise the LogicResult's data is cast to
                // AgreementInfo, and its user_protocol URL opens the protocol dialog, which
                // showProtocolDialog keeps to one at a time.
                if (msg.obj == null) return;
                LogicResult result = (LogicResult) msg.obj;
                AgreementInfo vo = (AgreementInfo) result.getData();
                if (vo != null) {
                    showProtocolDialog(vo.getUser_protocol());
                }
                break;
            case 2624:
                // 2624 and 2625 both close the protocol dialog through finishBinding; only 2624
                // returns userInfo and finishes.
                finishBinding(true, getErrorMessage(msg.obj));
                break;
            case 2625:
                finishBinding(false, getErrorMessage(msg.obj));
                break;
            // Bind success. The toast and result depend on whether this is a normal first bind,
            // which happens when the user has no phone yet and the modify layout is hidden; initData always
            // hides it. That case returns userInfo to the caller unless the screen came from
            // account info. Otherwise userInfo is saved locally.
            case 2106:
                boolean isCancelOff = false;
                if (!AppDroid.getInstance().userHasPhone
                        && modifyBindPhoneLayout.getVisibility() == View.GONE) {
                    isCancelOff = true;
                }
                // The second argument is negated, so a first bind gets showResultToast(..., false)
                // and any other bind gets true.
                showResultToast(getErrorMessage(msg.obj), !isCancelOff);
                if (isCancelOff && !fromAccountInfo) {
                    Intent i = new Intent();
                    i.putExtra("UserInfo", userInfo);
                    setResult(RESULT_OK, i);
                } else {
                    UserDbHelper.getInstance().update(userInfo);
                }
                finish();
                break;
            case 2107:
                LogicResult logicResult = (LogicResult) msg.obj;
                String errorInfo = getErrorMessage(logicResult.getMessage());
                String type = logicResult.getCode();
                Object data = logicResult.getData();
                // Only non-null data is parsed; if its toString is not a JSON object, the
                // exception is printed and errorCode keeps its previous value. Example: data
                // {"code":"X"} sets errorCode to "X", and a "2" result then shows the bind-error
                // dialog with the log-off link.
                if (data != null) {
                    String data2 = data.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(data2);
                        errorCode = jsonObject.optString("code");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                if (TextUtils.equals("2", type)) {//已绑定其他账户
                    if (!fromAccountInfo) {
                        // A non-empty errorCode turns on the linked log-off line in the bind-error
                        // dialog; the account-info path shows the message in the force-exit dialog
                        // instead.
                        showBindErrorDialog(!TextUtils.isEmpty(errorCode));
                    } else {
                        showForceExitDialog(errorInfo);
                    }
                } else {
                    showToast(errorInfo);
                }

                break;
        }
    }

    /**
     * Non-null only while a force-exit dialog exists; the dismiss listener clears it, so the next
     * call builds a new one.
     */
    CommonDialog forceExitDialog3 = null;

    public void showForceExitDialog(CharSequence textContent) {
        // A second call while the dialog is showing does nothing, so repeated 2107 replies do not
        // stack dialogs.
        if (forceExitDialog3 != null && forceExitDialog3.isShowing()) return;
        forceExitDialog3 = new CommonDialog(BindPhoneActivity.this,
                R.style.adult_dialog);
        forceExitDialog3.setContentLayout(R.layout.dialog_force_exit_layout);
        TextView errorResult3 = forceExitDialog3.findViewById(R.id.tv_error_title);
        TextView reLogin3 = forceExitDialog3.findViewById(R.id.tv_relogin);
        errorResult3.setGravity(Gravity.LEFT);
        errorResult3.setText(textContent);

        reLogin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The relogin button clears the phone, the code and the countdown length, so the
                // user can start over with another number.
                resetInputs();
                forceExitDialog3.dismiss();
            }
        });
        forceExitDialog3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                forceExitDialog3 = null;
            }
        });
        forceExitDialog3.setOnKeyListener(backKeyListener);
        forceExitDialog3.setCanceledOnTouchOutside(false);
        forceExitDialog3.show();
    }

    /**
     * Stays non-null from showProtocolDialog until dismissProtocolDialog, which onCancel and
     * finishBinding call; while it is set, new agreement replies open nothing.
     */
    private AgreementDialog protocolDialog = null;

    private void showProtocolDialog(String url) {
        if (protocolDialog != null) return;

        protocolDialog = new AgreementDialog(this, true);
        // This activity is the callback, so the dialog's cancel and confirm reach onCancel and
        // onConfirm below.
        protocolDialog.setCallback(this);
        protocolDialog.showUrlDialog(url);
    }

    public void finishBinding(boolean isSuccess, String msg) {
        dismissProtocolDialog();
        if (isSuccess) {
            // An empty message falls back to the user_login_success string; the result intent
            // carries userInfo with the phone set in onClick.
            String success = TextUtils.isEmpty(msg) ? getString(R.string.user_login_success) : msg;
            Intent i = new Intent();
            i.putExtra("UserInfo", userInfo);
            setResult(RESULT_OK, i);
            finish();
            showResultToast(success, true);
        } else {
            // On failure the screen stays open and only the message is shown.
            showResultToast(msg, false);
        }
    }

    /**
     * Cleared by its dismiss listener; while it is non-null, showBindErrorDialog does nothing.
     */
    private CommonDialog bindErrorDialog = null;

    private void showBindErrorDialog(boolean isCancelOff) {
        if (bindErrorDialog != null) return;

        bindErrorDialog = new CommonDialog(BindPhoneActivity.this,
                R.style.adult_dialog);
        bindErrorDialog.setContentLayout(R.layout.dialog_bind_error_layout);
        TextView okButton = bindErrorDialog.findViewById(R.id.btn_login_directly);
        TextView log_offButton = bindErrorDialog.findViewById(R.id.btn_log_off);
        TextView changePhone = bindErrorDialog.findViewById(R.id.btn_change_phone);
        // The parameter is true when errorCode is non-empty; only then does the second line get
        // the longer label and a link, because applyLinkSpan for that line is skipped otherwise.
        log_offButton.setText(isCancelOff ? "2.注销原绑定手机号码，去注销>>" : "2.注销原绑定手机号码");
        // Each link starts at the given index and runs to the end of its label; the third argument
        // (1, 2 or 3) is passed to LinkClickableSpan together with the dialog.
        applyLinkSpan(okButton, 13, 1, bindErrorDialog);
        if (isCancelOff) {
            applyLinkSpan(log_offButton, 12, 2, bindErrorDialog);
        }
        applyLinkSpan(changePhone, 13, 3, bindErrorDialog);
        bindErrorDialog.setOnDismissListener(dialog -> bindErrorDialog = null);
        bindErrorDialog.show();
    }

    private void applyLinkSpan(TextView bindPanel, int startIndex, int end, CommonDialog dialog) {
        SpannableString sspan = new SpannableString(bindPanel.getText().toString());
        // The span runs from startIndex to the text's end, so startIndex must not exceed the
        // label's length or setSpan throws. LinkMovementMethod is what makes the span react to
        // taps, and the transparent highlight hides the tap background.
        sspan.setSpan(new LinkClickableSpan(this, "#4A8FF2", end, dialog), startIndex, bindPanel.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindPanel.setText(sspan);
        bindPanel.setMovementMethod(LinkMovementMethod.getInstance());
        bindPanel.setHighlightColor(Color.TRANSPARENT);
    }

    public void requestLogOffCode() {
        userLogic.requestAgreement("4");
    }

    public void resetInputs() {
        codeButton.setLength(0);
        phoneEdit.setText("");
        codeEdit.setText("");
    }

    @Override
    protected void onDestroy() {
        // The countdown button saves its state before the base class tears the activity down.
        codeButton.saveState();
        super.onDestroy();
    }

    @Override
    public void onCancel() {
        // Cancelling the agreement only closes it; errorCode and the inputs are kept.
        dismissProtocolDialog();
    }

    /**
     * Runs on the dialog's confirm button (once the read box is ticked): logs off the original
     * account, using the saved errorCode.
     */
    @Override
    public void onConfirm() {
        showProgressDialog("正在注销账户，请稍等", false);
        if (codeEdit.getText() != null) {
            userLogic.verifyUserCode(userInfo.getUserId(), errorCode, "");
        }
    }

    private void dismissProtocolDialog() {
        if (protocolDialog != null) {
            protocolDialog.close();
            // Clearing the field lets the next 2258 reply open a new dialog.
            protocolDialog = null;
        }
    }
}
