/*
 * Collects a child's document type, document number, birth date and sex, then passes them to
 * FilingBySelfActivity as a PersonInfo and closes itself. Document types come from a list cached
 * on AppDroid. The first tap loads it through PersonLogic, and the result arrives as a Handler
 * message in dispatchMessage, which fills the cache and opens the picker. The instruction link
 * opens a page with the configured filing URL.
 */
package com.veldanix.jmb.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.ui.main.ChildFilingInstructionActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.PopupUtils;

import java.util.List;

/**
 * 自助建档前的说明页：可查看建档说明，填写儿童的证件、出生日期和性别后点“开始建档”进入自助建档。
 */
public class FilingBySelfPreActivity extends BasicActivity {

    private PersonLogic personLogic;
    private TextView idTypeView;
    private EditText idNoEdit;
    private TextView birthdayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filing_by_self_pre_layout);
        if (titleText != null) {
            titleText.setText(R.string.filing_title);
        }
        idTypeView = findViewById(R.id.tv_person_id_type);
        idNoEdit = findViewById(R.id.et_person_id_no);
        birthdayView = findViewById(R.id.tv_birthday);
        idTypeView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        findViewById(R.id.btn_start_filing).setOnClickListener(this);
        findViewById(R.id.tv_filing_instruction).setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        personLogic = new PersonLogic();
        // Bound to this screen's handler and lifecycle, so its results come back through
        // dispatchMessage.
        personLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_start_filing) {
            // 表单只从 person_info 读取证件、出生日期和性别
            PersonInfo person = new PersonInfo();
            person.setIdTypeName(idTypeView.getText().toString());
            // The tag holds the code chosen in showIdTypes. With no choice made yet the code is
            // null, while the name is whatever text the label currently shows.
            person.setIdType(idTypeView.getTag() != null ? idTypeView.getTag().toString() : null);
            person.setCid(idNoEdit.getText().toString().trim());
            person.setBirth(birthdayView.getText().toString());
            // When no button is checked the group returns -1, findViewById gives null, and sex
            // stays null.
            RadioButton sex = findViewById(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
            person.setSex(sex != null ? sex.getText().toString() : null);
            Intent intent = new Intent(this, FilingBySelfActivity.class);
            intent.putExtra("hasInfo", false);
            intent.putExtra("person_info", person);
            startActivity(intent);
            // Finishing here means Back from the filing form does not return to this page.
            finish();
        } else if (id == R.id.tv_filing_instruction) {
            Intent intent = new Intent(this, ChildFilingInstructionActivity.class);
            intent.putExtra("intent_url", AppConfig.getJiandangUrl());
            startActivity(intent);
        } else if (id == R.id.tv_person_id_type) {
            // The list is requested only when the cache is null or empty; otherwise the picker
            // opens at once.
            if (AppDroid.getInstance().dataTypesFirst == null || AppDroid.getInstance().dataTypesFirst.size() == 0) {
                personLogic.getBaseDataTypeList("15", "0", "3");
            } else {
                showIdTypes();
            }
        } else if (id == R.id.tv_birthday) {
            DatePickerHelper datePicker = new DatePickerHelper(this, true);
            // The picker's month is shifted by one before formatting, so year 2020, month 4 and
            // day 3 become "2020-05-03".
            datePicker.setOnDateSelectedListener((picker, year, month, day) -> birthdayView.setText(
                    String.format(java.util.Locale.CHINA, "%d-%02d-%02d", year, month + 1, day)));
            datePicker.show(birthdayView.getText().toString());
        }
    }

    private void showIdTypes() {
        // The chosen code goes into the label's tag, where the start button reads it back.
        PopupUtils.showSelectPopup(this, AppDroid.getInstance().dataTypesFirst, idNoEdit, new PopupUtils.ViewSelectListener() {
            @Override
            public void onItemSelect(String name, String code, int position) {
                idTypeView.setText(name);
                idTypeView.setTag(code);
            }
        });
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        if (msg.what == R.id.getBaseDataTypeListUrl_action_success) {
            // Raw cast of the message payload; storing it on AppDroid lets later taps skip the
            // request.
            AppDroid.getInstance().dataTypesFirst = (List) msg.obj;
            showIdTypes();
        }
    }
}
