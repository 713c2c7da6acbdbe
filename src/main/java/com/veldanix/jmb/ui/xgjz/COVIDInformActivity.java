/*
 * Shows a vaccine consent text and gates a confirm step behind a reading countdown, a required
 * acceptance and a handwritten signature. onCreate reads the intent and asks VaccineLogic for
 * vaccine info. Message 2034 hands back a VaccineInfo whose read_time drives a CountDownTimer,
 * which keeps the options and the button locked until it finishes. Accepting and pressing confirm
 * first opens HandWriteActivity for a result, and a matching bactId coming back sets signed. The
 * next press then moves on to a QR code page or an order check page, and the fields signed and
 * timerStarted carry this state between the callbacks.
 */
package com.veldanix.jmb.ui.xgjz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.appointment.HandWriteActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.xgjz.activity.CheckXgOrderActivity;

public class COVIDInformActivity extends AdultBaseActivity {
    /**
     * Countdown length in milliseconds, set from read_time in showVaccineInfo before the timer is
     * built.
     */
    private Long remindDuration;
    
    private WebView webView;
    private RadioGroup radioGroup;
    private RadioButton acceptRadioButton;
    private ImageView signedFlagImage;
    private Button confirmButton;

    /**
     * Becomes true only when HandWriteActivity returns OK with the same bactId; it decides whether
     * confirm opens the signature pad or moves on.
     */
    private boolean signed = false;
    private String vaccineCode, childCode, bactId;
    private String productNo, factoryNo;
    
    private VaccineLogic vaccineLogic;

    private String fromSource;
    private CountDownTimer countDownTimer;
    private AdultLogic adultLogic;
    private VaccineInfo vaccineInfo;

    private String checkType,needSign;
    /**
     * Guards showVaccineInfo so repeated 2034 messages do not start a second timer;
     * onDetachedFromWindow clears it.
     */
    private boolean timerStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_covid_informed_detail_layout);

        initViews();
        loadIntentData();
        setListeners();
    }

    private void initViews() {
        webView = findViewById(R.id.covid_inform_web_view);
        radioGroup = findViewById(R.id.covid_rg_view);
        acceptRadioButton = findViewById(R.id.covid_rb_accept);
        signedFlagImage = findViewById(R.id.img_covid_signed_flag);
        confirmButton = findViewById(R.id.confirm_button);
    }

    private void loadIntentData() {
        fromSource = getIntent().getStringExtra("from");
        needSign = getIntent().getStringExtra("needSign");

        // Pages opened with from equal to "XGYD" get a title bar without the 关闭 button, and
        // onKeyDown also swallows their back key; other sources get 关闭, which onClick routes to
        // the main page.
        if (TextUtils.equals("XGYD", fromSource)) {
            initTitleBar(true, "新冠疫苗知情同意书", false);
        } else {
            initTitleBar(false, "新冠疫苗知情同意书", true);
            setRightButtonText("关闭");
            setRightButtonTextSize(16.0F);
        }
        
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        childCode = getIntent().getStringExtra("child_code");
        bactId = getIntent().getStringExtra("bactId");
        
        productNo = getIntent().getStringExtra("productNo");
        factoryNo = getIntent().getStringExtra("factoryNo");
        checkType = getIntent().getStringExtra("checkType");
        // Without a child code the error is shown and no vaccine info is requested, so no
        // countdown runs.
        if(TextUtils.isEmpty(childCode)){
            showError("数据有误");
            return;
        }
        requestVaccineInfo();
    }
    
    private void setListeners() {
        // Any change of choice enables confirm and whitens its text; the options are disabled
        // during the countdown, so a user choice can only come after it ends.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(Color.WHITE);

                if (checkedId == R.id.covid_rb_accept) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(0);
                    if (radioButton.isChecked()) {
                    }
                }
            }
        });
        
        confirmButton.setOnClickListener(this);
    }
    
    private void requestVaccineInfo() {
        vaccineLogic.requestVaccineInfo(vaccineCode, productNo, factoryNo, childCode, bactId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.confirm_button) {
            // The button stays disabled from updateReadState(false) until the radio listener sees
            // a choice, so taps before that do nothing.
            if (!confirmButton.isEnabled()) {
                return;
            }
            // Choosing the other option does nothing here; only acceptance moves forward.
            if (acceptRadioButton.isChecked()) {
                // Reusing the incoming intent passes every original extra, such as productNo,
                // factoryNo and checkType, on to the next screen alongside the ones added here.
                Intent newIntent = getIntent();
                if (!signed) {
                    // The sign status "0" is submitted before the signature pad opens; request
                    // code 1000 is matched in onActivityResult.
                    vaccineLogic.submitSignStatus(childCode, "0", bactId);
                    newIntent.setClass(COVIDInformActivity.this, HandWriteActivity.class);
                    newIntent.putExtra("child_code", childCode);
                    newIntent.putExtra("vaccine_code", vaccineCode);
                    newIntent.putExtra("bactId", bactId);
                    startActivityForResult(newIntent, 1000);
                } else {
                    // Either checkType or needSign equal to "1" leads to the QR code page with a
                    // flag to return home; anything else, including both missing, goes to the
                    // order check page.
                    if(TextUtils.equals("1",checkType) || TextUtils.equals("1",needSign)){
                        newIntent.setClass(COVIDInformActivity.this, AdultXgjzQrCodeInfoActivity.class);
                        newIntent.putExtra("childCode", childCode);
                        newIntent.putExtra("needBackToHome", true);
                        startActivity(newIntent);
                    } else {
                        newIntent.setClass(COVIDInformActivity.this, CheckXgOrderActivity.class);
                        startActivity(newIntent);
                    }

                }
            }
        }
        else if (id == R.id.title_right_btn) {
            // CLEAR_TOP brings an existing main page forward and drops the screens above it in the
            // back stack.
            Intent intent = new Intent(this, MainPageUIActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (1000 == requestCode) {
                // Example: this page holds bactId "B1"; a result with "B1" marks signed and shows
                // the flag, while a result with a different or empty id clears it, so the user
                // must sign again.
                String newBactId = data.getStringExtra("bactId");
                if (!TextUtils.isEmpty(newBactId) && TextUtils.equals(newBactId, bactId)) {
                    // 签名完成回到页面，这个时候才能点击下一步
                    signed = true;
                    signedFlagImage.setVisibility(View.VISIBLE);
                } else {
                    signed = false;
                    signedFlagImage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initLogic() {
        // Both logic objects post their results to this activity's handler, which delivers them to
        // handleLogicMessage.
        vaccineLogic = new VaccineLogic();
        vaccineLogic.setHandler(getHandler());

        adultLogic = new AdultLogic();
        adultLogic.setHandler(getHandler());
    }

    @Override
    protected void handleLogicMessage(Message msg) {
        super.handleLogicMessage(msg);
        switch (msg.what) {
            // 2034 carries a VaccineInfo in msg.obj. 2035 carries an error text, or none when the
            // request failed, and an empty or missing one falls back to "获取数据失败".
            case 2034:
            {
                dismissLoading();
                vaccineInfo = (VaccineInfo) msg.obj;
                showVaccineInfo(vaccineInfo);
            }
            break;

            case 2035:{
                showError(msg.obj == null || TextUtils.isEmpty(msg.obj.toString()) ? "获取数据失败" : msg.obj.toString());
            }
            break;
        }
    }

    private void showVaccineInfo(VaccineInfo vaccineInfo) {
        // Locks the options and the button before the timer starts, whatever their prior state.
        updateReadState(false);
        if(TextUtils.isEmpty(vaccineInfo.getRead_time())){
            // An empty read_time becomes "0", so the timer runs only its 200 ms margin; a
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            vaccineInfo.setRead_time("0");
        }
        int readTime = Integer.valueOf(vaccineInfo.getRead_time()) * 1000;
        // Example: read_time "5" gives 5000 + 200 = 5200 ms; the first tick shows 5200/1000 = 5,
        // so the label reads "倒计时(5s)" rather than dropping straight to 4s if a few milliseconds
        // have already passed.
        remindDuration = new Long(readTime + 200);

        String remind = "暂无简介内容";
        if (vaccineInfo != null) {
            // Only a call made while no timer is running loads the remind HTML; a later call
            // leaves remind as the placeholder text loaded below.
            if(!timerStarted){
            remind = vaccineInfo.getVaccine_remind();
            countDownTimer = new CountDownTimer(remindDuration, 1000) {
                @Override
                public void onTick(long l) {
                    if(confirmButton != null ){
                        confirmButton.setText("倒计时(" + l/1000 + "s)");
                    }
                }
                @Override
                public void onFinish() {
                    // Finishing unlocks the options and sets the label to 下一步, but the button
                    // stays disabled until the radio listener sees a choice.
                    updateReadState(true);
                }
            };
            countDownTimer.start();
            timerStarted = true;//避免倒计时多次执行
            }
        }
        // A null base URL loads the HTML as inline data with UTF-8 text.
        webView.loadDataWithBaseURL(null, remind, "text/html", "UTF-8", null);
    }

    private void updateReadState(boolean isDown){
        if(isDown){
            //倒计时结束，恢复默认图标，选项恢复可点击状态
            Drawable drawable_r = AppCompatResources.getDrawable(this,R.drawable.radio_orangebutton_selector);
            // setCompoundDrawables uses the drawable's own bounds, so without this 64 by 64 box
            // the icon would not be drawn.
            drawable_r.setBounds(0, 0, 64, 64);
            if(acceptRadioButton != null) {
                acceptRadioButton.setCompoundDrawables(drawable_r, null, null, null);
            }

            if(radioGroup != null ) {
                enableRadioButtons(radioGroup);
            }

            if(confirmButton != null) {
                confirmButton.setText("下一步");
            }
        }
        else{

            //计时中，选项和下一步设置为不可点击状态
            if (confirmButton != null) {
                confirmButton.setText("");
                confirmButton.setEnabled(false);
                // Grey text marks the disabled state; the radio listener switches it back to
                // white.
                confirmButton.setTextColor(Color.parseColor("#B2B2B2"));
            }

            Drawable drawable_r = AppCompatResources.getDrawable(this, R.drawable.white_check);
            drawable_r.setBounds(0, 0, 64, 64);
            if(acceptRadioButton != null ) {
                acceptRadioButton.setCompoundDrawables(drawable_r, null, null, null);// 设置左图标
            }

            if(radioGroup != null ) {
                disableRadioButtons(radioGroup);
            }
        }

    }
    
    /**
     * Disables every child of the group, so neither option can be tapped during the countdown.
     */
    private void disableRadioButtons(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(false);  // 禁用每个子控件
        }
    }
    private void enableRadioButtons(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(true);  // 启用每个子控件
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops ticks from touching the views after detach; clearing timerStarted lets
        // a later 2034 message start a fresh countdown.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        timerStarted = false;//重置状态
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key only for the XGYD source; other keys and sources
        // fall through to the default handling.
        if (TextUtils.equals("XGYD", fromSource) && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
