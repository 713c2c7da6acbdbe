/*
 * Adds one height-and-weight record for a child: it shows today's date, lets the user pick another
 * date, checks the two typed values, and sends them to GrowthLogic. Two text watchers keep each
 * field to at most one digit after the decimal point as the user types. The save click checks
 * date, height and weight in that order, stopping at the first failure with a dialog. The result
 * comes back through handleMessage, which either opens GrowthRecordSuccessActivity with the saved
 * record or shows an error.
 */
package com.veldanix.jmb.ui.growthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.growthrecord.logic.GrowthLogic;
import com.veldanix.jmb.logic.growthrecord.model.HWInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 新增身高体重
 */

public class AddHeightWeightActivity extends BasicActivity implements DatePickerHelper.OnDateSelectedListener{
    /**
     * Created in initLogic and bound to this activity's handler, through which handleMessage
     * receives the save result.
     */
    private GrowthLogic growthLogic;

    private TextView recordTimeView;//记录时间
    private EditText weightEdit;//测量体重
    private EditText heightEdit;//测量身高
    private Button saveButton;

    private SimpleDateFormat dateFormat;//日期格式化
    private String childCode; // 儿童code
    private String childBirthDate;//儿童出生时间
    /**
     * Starts as today in initData and is replaced only by a date that passes the checks in
     * onDateSelected; sent as the record date on save.
     */
    private String recordDate;

    private String heightInput; // 身高
    private String weightInput; // 体重

    private DatePickerHelper datePicker;


    //小数点之后输入，位数
    private int heightDecimalCount=0;  //身高小数点
    private int weightDecimalCount=0;  //体重小数点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_height_weight_record_layout);
        initViews();
        initData();
        setListeners();
    }

    /**查找控件*/
    private void initViews() {
        recordTimeView = (TextView) findViewById(R.id.edit_record_time);
        heightEdit = (EditText) findViewById(R.id.edit_height);
        weightEdit = (EditText) findViewById(R.id.edit_weight);
        saveButton = (Button) findViewById(R.id.btn_record_sure);
    }

    @Override
    protected void initLogic() {
        growthLogic = new GrowthLogic();
        // Binding to getLifecycle() as well as the handler ties the logic's callbacks to this
        // activity's lifecycle.
        growthLogic.bindHandler(this.getHandler(), getLifecycle());
    }

    private void initData(){

        setTitleBar(true,"\u65b0\u589e\u8eab\u9ad8\u4f53\u91cd",false);

        // May be absent; onDateSelected then skips the birth-date check.
        childBirthDate =getIntent().getStringExtra("child_birth");

        childCode =getIntent().getStringExtra("child_code");

        // With no child code in the intent, the record goes to the person code of the currently
        // selected binder.
        if (TextUtils.isEmpty(childCode)) {
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }

        // Created once here and reused in onDateSelected to get today's date in the same
        // "yyyy-MM-dd" form.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String now = dateFormat.format(new Date());

        //显示系统当前时间
        recordDate=now;
        recordTimeView.setText(recordDate);

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2312:

                // Both flags are set before the payload is checked, so other screens reload even
                // when no record comes back.
                AppDroid.getInstance().heightWeightNeedsRefresh = true;
                AppDroid.getInstance().growthFileNeedsReload = true;

                LogicResult ret = (LogicResult) msg.obj;
                if (ret.getPayload() != null) {
                    HWInfo hwInfo = (HWInfo)((AdultModelObjectBaseInfo)ret.getPayload()).getData();
                    // Reuses the incoming intent, so its child_birth and child_code extras travel
                    // on to the success screen with the new hwInfo.
                    Intent intent =this.getIntent();
                    intent.setClass(this,GrowthRecordSuccessActivity.class);
                    intent.putExtra("hwInfo",hwInfo);
                    startActivity(intent);
                    this.finish();
                }
                break;
            case 2313:
                // Uses the message object's text when present, else a built-in message.
                String err = null;
                if (msg.obj != null){
                    err = msg.obj.toString();
                }else
                    err = "\u4fdd\u5b58\u6570\u636e\u5931\u8d25";
                showLongMessageDialog(err);
                break;
        }
    }

    private void setListeners() {
        recordTimeView.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                heightInput = s.toString();

                // A leading dot gets a "0" prepended. setText fires this watcher again, which
                // reassigns heightInput to the new text before the selection line runs, so the
                // cursor lands at the new end.
                if(heightInput.startsWith(".")){
                    heightEdit.setText("0"+heightInput);
                    Selection.setSelection(heightEdit.getText(), heightInput.length());
                }



                if (heightInput.contains(".")) {
                    int index  = heightInput.indexOf(".");
                    heightDecimalCount = heightInput.substring(index+1).length();
                    // More than one decimal digit drops the last character. For example, "150.56"
                    // becomes "150.5" and a dialog is shown. The nested call from setText resets
                    // heightDecimalCount to 1.
                    if (heightDecimalCount > 1) {
                        heightEdit.setText(heightInput.substring(0, heightInput.length() - 1));
                        Selection.setSelection(heightEdit.getText(), heightInput.length());
                        showLongMessageDialog("\u5c0f\u6570\u70b9\u540e\u6700\u591a\u8f93\u5165\u4e00\u4f4d");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                weightInput = s.toString();

                // Same leading-dot repair as for height, applied to weight.
                if(weightInput.startsWith(".")){
                    weightEdit.setText("0"+weightInput);
                    Selection.setSelection(weightEdit.getText(), weightInput.length());
                }


                if (weightInput.contains(".")) {
                    int index  = weightInput.indexOf(".");
                    weightDecimalCount = weightInput.substring(index+1).length();
                    // Same one-decimal limit as for height: "12.345" can't occur because "12.34"
                    // is already cut back to "12.3".
                    if (weightDecimalCount > 1) {
                        weightEdit.setText(weightInput.substring(0, weightInput.length() - 1));
                        Selection.setSelection(weightEdit.getText(), weightInput.length());
                        showLongMessageDialog("\u5c0f\u6570\u70b9\u540e\u6700\u591a\u8f93\u5165\u4e00\u4f4d");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.edit_record_time:
                // The picker is built on first use and reused after that, so it keeps a single
                // listener registration.
                if (datePicker==null) {
                    datePicker = new DatePickerHelper(this,true);
                    datePicker.setOnDateSelectedListener(this);
                }
                datePicker.show();
                break;
            case R.id.btn_record_sure:

                // Values are re-read from the fields here rather than trusted from the watchers.
                weightInput = weightEdit.getText().toString();
                heightInput = heightEdit.getText().toString();

                // 去掉小数点后的数字串，用于判断是否为0
                String weightTemp = weightInput;
                if(weightInput.contains(".")){
                    weightTemp = weightInput.replace(".", "");
                }

                String heightTemp = heightInput;
                if(heightInput.contains(".")){
                    heightTemp = heightInput.replace(".", "");
                }

                // Checks run in this order and stop at the first failure: date, height empty,
                // height zero, height range, then the same three checks for weight.
                if (TextUtils.isEmpty(recordDate)) {
                    showLongMessageDialog("\u8bf7\u586b\u5199\u8bb0\u5f55\u65e5\u671f");
                    return;
                }

                if (TextUtils.isEmpty(heightInput)) {
                    showLongMessageDialog("\u60a8\u8fd8\u6ca1\u6709\u586b\u5199\u513f\u7ae5\u8eab\u9ad8\uff0c\u4e0d\u80fd\u4fdd\u5b58\u54e6");
                    return;
                }

                if (Integer.valueOf(heightTemp) == 0) {
                    showLongMessageDialog("\u8eab\u9ad8\u4e0d\u80fd\u4e3a0\uff0c\u8bf7\u8f93\u5165\u8eab\u9ad8");
                    return;
                }
                if (heightInput.contains(".")) {
                    // Decimal values are compared at ten times their size. "200.0" gives 2000 and
                    // passes, while "200.5" gives 2005 and is rejected. Whole numbers are compared
                    // directly against 200.
                    Float heightFloat = Float.parseFloat(heightInput);
                    heightFloat = heightFloat*10;
                    if (heightFloat.intValue()>2000) {
                        showLongMessageDialog("\u8f93\u5165\u6570\u503c\u6700\u9ad8\u4e0d\u53ef\u8d85\u8fc7200");
                        return;
                    }
                }else{
                    if (Integer.valueOf(heightInput)>200) {
                        showLongMessageDialog("\u8f93\u5165\u6570\u503c\u6700\u9ad8\u4e0d\u53ef\u8d85\u8fc7200");
                        return;
                    }
                }

                if (TextUtils.isEmpty(weightInput)) {
                    showLongMessageDialog("\u60a8\u8fd8\u6ca1\u6709\u586b\u5199\u513f\u7ae5\u4f53\u91cd\uff0c\u4e0d\u80fd\u4fdd\u5b58\u54e6");
                    return;
                }

                if (Integer.valueOf(weightTemp) == 0) {
                    showLongMessageDialog("\u4f53\u91cd\u4e0d\u80fd\u4e3a0\uff0c\u8bf7\u8f93\u5165\u4f53\u91cd");
                    return;
                }
                if (weightInput.contains(".")) {
                    Float weightFloat = Float.parseFloat(weightInput);
                    weightFloat = weightFloat*10;
                    if (weightFloat.intValue()>2000) {
                        showLongMessageDialog("\u8f93\u5165\u6570\u503c\u6700\u9ad8\u4e0d\u53ef\u8d85\u8fc7200");
                        return;
                    }
                }else{
                    if (Integer.valueOf(weightInput)>200) {
                        showLongMessageDialog("\u8f93\u5165\u6570\u503c\u6700\u9ad8\u4e0d\u53ef\u8d85\u8fc7200");
                        return;
                    }
                }

                // A trailing dot, as in "35.", passes the checks above and is trimmed to "35"
                // before sending.
                if(weightInput.endsWith(".")){
                    weightInput = weightInput.substring(0, weightInput.length()-1);
                }

                if(heightInput.endsWith(".")){
                    heightInput = heightInput.substring(0, heightInput.length()-1);
                }


                // The loading dialog stays up until handleMessage reacts to the result of
                // addHeightWeight.
                showLoadingDialog(getResources().getString(R.string.common_loading_tips));
                growthLogic.addHeightWeight(childCode,recordDate,weightInput,heightInput);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDateSelected(TimePickerView timePickerView,int year, int month, int day) {
        // Month is treated as zero-based, so 1 is added. Months below 9 get a leading zero: month
        // 2, day 5 gives "-03-05", and month 10 gives "11" unpadded.
        String str = year+"-"+(month<9?"0"+(month +1):(month +1))+"-"+(day < 10 ? "0" + day : day);

        long chooseDate = 0;
        // The parsed date is midnight of the chosen day. If parsing fails, chooseDate stays 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date date = format.parse(str);//选择的日期
            chooseDate = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try{
            // With no birth date the lower bound is Long.MIN_VALUE, so this check can't reject
            // anything.
            Date birthDate = TextUtils.isEmpty(childBirthDate) ? new Date(Long.MIN_VALUE) : format.parse(childBirthDate);//儿童出生日期
            // Formatting and re-parsing today drops the time of day. Choosing today therefore
            // compares equal and is accepted.
            Date nowDate = format.parse(dateFormat.format(new Date()));//当前系统时间
            long bidrthDateTime = birthDate.getTime();
            long nowDateTime = nowDate.getTime();

            // A date before birth shows a dialog. A date after today returns silently. Either way
            // recordDate and the label keep their earlier value.
            if(chooseDate<bidrthDateTime){
                showLongMessageDialog("\u6d4b\u91cf\u65e5\u671f\u65e9\u4e8e\u513f\u7ae5\u51fa\u751f\u65f6\u95f4\uff0c\u4e0d\u80fd\u4fdd\u5b58\u54e6");
                return;
            }
            if(chooseDate>nowDateTime){
                return;
            }

        }catch (ParseException e) {
            e.printStackTrace();
        }

        // Label and recordDate are only updated once both checks pass or a parse error skips them.
        recordTimeView.setText(str);
        recordDate=str;
    }
}
