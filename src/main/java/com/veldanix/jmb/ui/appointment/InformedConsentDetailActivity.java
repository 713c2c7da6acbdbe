/*
 * Shows one vaccine's informed-consent notice as HTML and keeps the sign choices locked until a
 * reading countdown ends. It then records the user's choice and hands an "isSelect" flag back to
 * the caller. onCreate reads the intent extras and asks VaccineLogic for the vaccine info. Reply
 * 2034 loads the web view and starts the countdown, and reply 2035 shows a failure view. The radio
 * group listener stores signType and signName, and the confirm button passes them to
 * handleConsent. Depending on the choice and the child's stored check state, handleConsent updates
 * the sign status and returns, opens handwriting, goes to the main page, or offers a guardian
 * upgrade. Results from the handwriting and authentication screens arrive in onActivityResult and
 * finish through returnResult.
 */
package com.veldanix.jmb.ui.appointment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

/**
 * 电子知情告知书详情
 */
public class InformedConsentDetailActivity extends BasicActivity {
    public static final String TAG = "InformedConsentDetailActivity";
    /**
     * Request code for HandWriteActivity; onActivityResult only accepts its result when the
     * returned vaccine_code matches vaccineCode.
     */
    public static final int REQUEST_CODE_HAND_WRITE = 1000;
    /**
     * Request code for ChildrenAuthenticateActivity, which is started from the upgrade dialog; a
     * matching result sets the sign status to "0" before returning.
     */
    public static final int REQUEST_CODE_AUTHENTICATE = 1001;
    private WebView webView;
    private String childCode;
    private VaccineLogic vaccineLogic;
    private RadioGroup radioGroup;
    private LinearLayout bottomLayout;
    private RadioButton radioFirst;
    private RadioButton radioSecond;
    private RadioButton radioThird;
    /**
     * When this is "1", the third (decline) option is hidden once the vaccine info arrives; any
     * other value leaves it visible but disabled until the countdown ends.
     */
    private String onlineCheck;
    /**
     * Value copied into signName when the first radio is chosen; handleConsent treats "1" as
     * needing a handwritten signature and "0" as a plain agreement.
     */
    private String onlineSign;
    /**
     * signName and signType start empty, and the confirm button treats "both still empty" as no
     * choice made and simply returns.
     */
    private String signName = "";
    private String signType = "";
    private Button confirmButton;
    private String hasNotices;
    /**
     * Child's check state, refreshed on every onResume; any non-empty value other than "0" or "2"
     * makes handleConsent show the guardian upgrade dialog instead of signing.
     */
    private String checkState = "";
    private String vaccineCode;
    private CountDownTimer countDownTimer;
    private long countDownMillis;
    /**
     * Sent back to the caller as the "isSelect" extra; it only becomes true once a consent path
     * completes.
     */
    private boolean isSelected = false;

    @Override
    protected void initLogic() {
        vaccineLogic = new VaccineLogic();
        // Registers the logic with this activity's handler and lifecycle so its replies can reach
        // onHandleMessage.
        vaccineLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informed_consent_detail_layout);
        // initViews must run first because initData configures the radio buttons and web view it
        // looks up; initData also fires the first vaccine info request.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        webView = findViewById(R.id.web_view);
        radioGroup = findViewById(R.id.radio_toggle_group);
        bottomLayout = findViewById(R.id.ll_bottom_view);
        radioFirst = findViewById(R.id.radio_sign_button);
        radioSecond = findViewById(R.id.radio_handwrites_button);
        radioThird = findViewById(R.id.radio_unselecte_button);
        confirmButton = findViewById(R.id.confirm_button);
    }

    private void initData() {
        initTitle(true, "电子知情告知书", false);
        childCode = getIntent().getStringExtra("child_code");
        if (TextUtils.isEmpty(childCode)) {
            // Without a "child_code" extra, the app's current child is used instead.
            childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
        }
        vaccineCode = getIntent().getStringExtra("vaccineCode");
        onlineCheck = getIntent().getStringExtra("onlinecheck");
        hasNotices = getIntent().getStringExtra("has_notices");
        onlineSign = getIntent().getStringExtra("onlinesign");
        Drawable drawable = getResources().getDrawable(R.drawable.white_check);
        // setCompoundDrawables draws using the drawable's bounds, so they are fixed at 64x64
        // first; the one grey-check instance is shared by all three buttons until the countdown
        // replaces them.
        drawable.setBounds(0, 0, 64, 64);
        radioFirst.setCompoundDrawables(drawable, null, null, null);
        radioSecond.setCompoundDrawables(drawable, null, null, null);
        radioThird.setCompoundDrawables(drawable, null, null, null);
        // The sign and handwrite options stay disabled until the countdown's onFinish enables
        // them.
        radioFirst.setEnabled(false);
        radioSecond.setEnabled(false);
        // The bottom choice area only appears when the caller passed has_notices "1".
        if ("1".equals(hasNotices)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        loadVaccineInfo();
    }

    private void initListeners() {
        confirmButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.radio_sign_button:
                        // Reads child 0 of the group as the sign button; if it is not actually
                        // checked the event is ignored and the previous pair is kept.
                        boolean isCheck = ((RadioButton) group.getChildAt(0)).isChecked();
                        if (!isCheck) {
                            return;
                        }
                        signType = "";
                        signName = onlineSign;
                        break;
                    case R.id.radio_handwrites_button:
                        signType = "1";
                        break;
                    case R.id.radio_unselecte_button:
                        signName = "";
                        signType = "2";
                        break;
                }
            }
        });
    }

    private void loadVaccineInfo() {
        vaccineLogic.queryVaccineInfo(vaccineCode, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up again on each resume so a check state changed by the authentication screen is
        // seen before the next confirm. When the local database has no row for this child, the
        // current child's value is used.
        ChildrenDBInfo childInfo = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserCode(), childCode);
        if (childInfo != null) {
            checkState = childInfo.getIscheck();
        } else {
            checkState = AppDroid.getInstance().getCurrentChild().getIscheck();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn:
                returnResult();
                break;
            case R.id.confirm_button:
                // With no option chosen, confirm just returns with isSelected unchanged.
                if (TextUtils.isEmpty(signType) && TextUtils.isEmpty(signName)) {
                    returnResult();
                } else {
                    handleConsent(signName, signType);
                }
                break;
            case R.id.loading_view:
                loadVaccineInfo();
                break;
        }
    }

    private void returnResult() {
        // clearCheck fires the checked-change listener with no matching id, so the stored sign
        // fields are not altered.
        if (radioGroup != null) {
            radioGroup.clearCheck();
        }
        Intent intent = new Intent();
        intent.putExtra("isSelect", isSelected);
        // The result is always RESULT_OK, including when leaving via the title back button or
        // system back; the caller decides by the "isSelect" flag alone.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 处理知情协议
     */
    private void handleConsent(String SignName, String signType) {
        // Handwrite choice: records status "1" and jumps to MainPageUIActivity with CLEAR_TOP,
        // without setting a result or touching isSelected here.
        if (!TextUtils.isEmpty(signType) && "1".equals(signType)) {
            vaccineLogic.updateSignStatus(vaccineCode, signType);
            Intent intent = new Intent();
            intent.setClass(this, MainPageUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (TextUtils.isEmpty(SignName)) {
            isSelected = true;
            vaccineLogic.updateSignStatus(vaccineCode, "2");
            returnResult();
        } else {
            // Only signing choices reach here. A check state such as "1" blocks signing behind the
            // upgrade dialog, while "", "0" or "2" lets it proceed.
            if (!TextUtils.isEmpty(checkState)
                    && !"2".equals(checkState) && !"0".equals(checkState)) {
                showUpgradeDialog(SignName);
            } else if ("1".equals(SignName)) {
                vaccineLogic.updateSignStatus(vaccineCode, "0");
                Intent intent = new Intent(this, HandWriteActivity.class);
                intent.putExtra("child_code", childCode);
                intent.putExtra("vaccine_code", vaccineCode);
                startActivityForResult(intent, REQUEST_CODE_HAND_WRITE);
            } else if ("0".equals(SignName)) {
                isSelected = true;
                vaccineLogic.updateSignStatus(vaccineCode, "0");
                returnResult();
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // Successful vaccine info reply; a null payload is treated as a load failure below.
            case 2034:
                if (msg.obj != null) {
                    hideLoading();
                    VaccineInfo vaceInfo = (VaccineInfo) msg.obj;
                    // read_time is in seconds; a non-numeric value makes Integer.valueOf throw
                    // NumberFormatException.
                    int readTime = Integer.valueOf(vaceInfo.getRead_time()) * 1000;
                    // Adds 500 ms to the read time, so read_time "10" gives 10500 ms and the first
                    // tick shows 10500/1000 = "10s", counting down at one-second steps.
                    countDownMillis = new Long(500 + readTime);
                    String vaccineRemind;
                    if (vaceInfo != null) {
                        vaccineRemind = vaceInfo.getVaccine_remind();
                        countDownTimer = new CountDownTimer(countDownMillis, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                confirmButton.setText("倒计时(" + millisUntilFinished / 1000 + "s)");
                            }

                            @Override
                            public void onFinish() {
                                // Each button gets its own orange selector drawable here, sized
                                // 64x64 as before.
                                Drawable drawable = getResources().getDrawable(R.drawable.radio_orangebutton_selector);
                                drawable.setBounds(0, 0, 64, 64);
                                radioFirst.setCompoundDrawables(drawable, null, null, null);
                                Drawable drawable1 = getResources().getDrawable(R.drawable.radio_orangebutton_selector);
                                drawable1.setBounds(0, 0, 64, 64);
                                radioSecond.setCompoundDrawables(drawable1, null, null, null);
                                Drawable drawable2 = getResources().getDrawable(R.drawable.radio_orangebutton_selector);
                                drawable2.setBounds(0, 0, 64, 64);
                                radioThird.setCompoundDrawables(drawable2, null, null, null);

                                radioFirst.setEnabled(true);
                                radioSecond.setEnabled(true);
                                // The decline option is enabled here too, even when it was made
                                // invisible because onlinecheck was "1".
                                radioThird.setEnabled(true);
                                confirmButton.setEnabled(true);
                                confirmButton.setText("下一步");
                            }
                        };
                        countDownTimer.start();
                    } else {
                        vaccineRemind = "暂无简介内容";
                    }
                    // Loads the notice text as an HTML string with no base URL.
                    webView.loadDataWithBaseURL(null, vaccineRemind, "text/html", "UTF-8", null);
                    if (!"1".equals(onlineCheck)) {
                        radioThird.setVisibility(View.VISIBLE);
                        // Disabled here so the decline option, like the other two, only becomes
                        // usable when the countdown finishes.
                        radioThird.setEnabled(false);
                    } else {
                        radioThird.setVisibility(View.INVISIBLE);
                    }
                } else {
                    showLoadFailed("获取疫苗信息失败，请重试！");
                }
                break;

            case 2035:
                // Failure reply: shows the server message when one is attached, otherwise a fixed
                // retry prompt.
                String message = msg.obj != null ? (String) msg.obj : "获取疫苗告知信息失败，请重试！";
                showLoadFailed(message);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result from either child screen is ignored and this screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_HAND_WRITE:
                    if (data != null) {
                        String vaccine_code = data.getStringExtra("vaccine_code");
                        // A missing or different vaccine_code keeps this screen open with
                        // isSelected false.
                        if (!TextUtils.isEmpty(vaccine_code) && vaccineCode.equals(vaccine_code)) {
                            isSelected = true;
                            returnResult();
                        } else {
                            isSelected = false;
                        }
                    }
                    break;
                case REQUEST_CODE_AUTHENTICATE:
                    if (data != null) {
                        String vaccine_code = data.getStringExtra("vaccine_code");
                        if (!TextUtils.isEmpty(vaccine_code) && vaccineCode.equals(vaccine_code)) {
                            // After a successful upgrade the sign status is set to "0" for the
                            // returned vaccine before the result goes back.
                            vaccineLogic.updateSignStatus(vaccine_code, "0");
                            isSelected = true;
                            returnResult();
                        } else {
                            isSelected = false;
                        }
                    }
            }
        }
    }

    /**
     * Offers the guardian upgrade. Accepting opens ChildrenAuthenticateActivity with the child,
     * vaccine, sign flag and this TAG, while refusing resets the fields to the sign-button values
     * so a later confirm retries the same path.
     */
    private void showUpgradeDialog(final String isSignName) {
        final AdultDialog adultDialog = new AdultDialog(InformedConsentDetailActivity.this, R.style.adult_dialog);
        adultDialog.setLayout(R.layout.dialog_authenticate);
        TextView messageText = adultDialog.findViewById(R.id.mid_text);
        TextView sureText = adultDialog.findViewById(R.id.tv_ok);
        TextView cancleText = adultDialog.findViewById(R.id.tv_refuse);
        messageText.setText("升级为监护人用户才能签订电子知情告知书，您是否愿意进入监护人升级流程？");
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adultDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(InformedConsentDetailActivity.this, ChildrenAuthenticateActivity.class);
                intent.putExtra("child_code", childCode);
                intent.putExtra("is_sign_name", isSignName);
                intent.putExtra("vaccine_code", vaccineCode);
                intent.putExtra("TAG", TAG);
                startActivityForResult(intent, REQUEST_CODE_AUTHENTICATE);
            }
        });
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adultDialog.dismiss();
                signType = "";
                signName = onlineSign;
            }
        });
        adultDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish cannot update views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // returnResult sets the result and calls finish before the default back handling runs.
        returnResult();
        super.onBackPressed();
    }
}
