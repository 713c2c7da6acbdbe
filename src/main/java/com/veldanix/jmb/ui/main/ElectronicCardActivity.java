/*
 * Shows and edits a child's electronic health card. Each onResume queries the child's data through
 * ElectronicLogic using the "child_code" extra, and the answer comes back as message 2502 or 2503
 * to fill the form. A record without an ehealthCardId is treated as a new card and stays editable.
 * Its choices come from bottom popups and a date picker and are written into electronicInfo as
 * they are made; submit then checks the fields and sends electronicInfo. A record that has a card
 * id is shown read-only. Submit outcomes, 2500 or 2501, open ElectronicResultActivity.
 */
package com.veldanix.jmb.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.logic.ElectronicLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.children.model.ElectronicInfo;
import com.veldanix.jmb.ui.main.home.view.popup.BottomSelectorPopup;
import com.veldanix.jmb.ui.main.home.view.popup.CommonKvInfo;
import com.veldanix.jmb.ui.main.view.EditItemView;
import com.veldanix.jmb.utils.DateUtils;
import com.veldanix.jmb.utils.StringUtils;

public class ElectronicCardActivity extends BasicActivity implements DatePickerHelper.OnDateSelectedListener, BottomSelectorPopup.OnItemSelectListener {

    private EditItemView nameView;
    private EditItemView genderView;
    private EditItemView ehealthCardIdView;
    private EditItemView cardNumberView;
    private EditItemView cardTypeView;
    private EditItemView idCardView;
    private EditItemView birthdayView;
    private EditItemView mobileView;
    private EditItemView userTypeView;
    private EditItemView certificateModeView;
    private Button submitButton;

    /**
     * Kept so showOptionDialog can refuse to open a second popup while one is still showing.
     */
    private BottomSelectorPopup optionDialog;

    private ElectronicLogic electronicLogic;

    private String childCode;
    /**
     * Holds the loaded record and also collects the user's choices and inputs for submit. It stays
     * null until the first load succeeds.
     */
    private ElectronicInfo electronicInfo = null;
    /**
     * Starts true, so clicks are handled before any data arrives. fillForm then sets it from the
     * loaded card id.
     */
    private boolean isNewCard = true;
    /**
     * Created on the first birthday click and reused afterwards.
     */
    private DatePickerHelper datePicker;

    // 选项列表
    private CommonKvInfo[] genderOptions = {new CommonKvInfo("1000", "男"), new CommonKvInfo("1001", "女")};
    /**
     * Key/label pairs. The first entry is the default type, and it is the only type whose label
     * keeps the number field limited to 18 characters.
     */
    private CommonKvInfo[] idTypeOptions = {new CommonKvInfo("01", "居民身份证"),
            new CommonKvInfo("02", "居民户口簿"),
            new CommonKvInfo("03", "护照"),
            new CommonKvInfo("04", "军官证"),
            new CommonKvInfo("05", "驾驶证"),
            new CommonKvInfo("06", "港澳居民来往内地通行证"),
            new CommonKvInfo("07", "台湾居民来往内地通行证"),
            new CommonKvInfo("08", "出生医学证明"),
            new CommonKvInfo("09", "其他法定有效证件")};

    /**
     * onItemSelected stores the label of a user-type choice but the key of a certificate-mode
     * choice.
     */
    private CommonKvInfo[] userTypeOptions = {new CommonKvInfo("01", "普通"), new CommonKvInfo("02", "新生儿")};
    private CommonKvInfo[] certificateOptions = {new CommonKvInfo("01", "居民身份证"),
            new CommonKvInfo("02", "社保卡")};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_card_layout);
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the form when the user returns from the result
        // screen or any other activity.
        loadData();
    }

    private void findViews() {
        nameView = (EditItemView) findViewById(R.id.item_name);
        genderView = (EditItemView) findViewById(R.id.item_gender);
        ehealthCardIdView = (EditItemView) findViewById(R.id.electronic_id);
        cardNumberView = (EditItemView) findViewById(R.id.electronic_number);
        cardTypeView = (EditItemView) findViewById(R.id.electronic_card_type);
        idCardView = (EditItemView) findViewById(R.id.electronic_card_number);
        birthdayView = (EditItemView) findViewById(R.id.item_birthday);
        mobileView = (EditItemView) findViewById(R.id.item_mobile);
        userTypeView = (EditItemView) findViewById(R.id.item_user_type);
        certificateModeView = (EditItemView) findViewById(R.id.item_certificate_mode);
        submitButton = (Button) findViewById(R.id.btn_submit);

        setTitleBar(true, "电子健康卡", false);
    }

    private void loadData() {
        showLoadingView();

        // The child code is re-read from the launch Intent on each load, and submit later copies
        // it into electronicInfo.
        childCode = getIntent().getStringExtra("child_code");
        electronicLogic.queryChildInfo(childCode);
    }

    private void fillForm() {
        // The content view is shown first, so a null record leaves an unfilled form visible
        // instead of the loading view.
        showContentView();

        if (electronicInfo == null) {
            return;
        }

        // An empty card id marks the record as a new card, and this flag also gates every click in
        // onClick.
        isNewCard = TextUtils.isEmpty(electronicInfo.getEhealthCardId());
        setTitleBar(true, isNewCard ? "新增电子健康卡" : "电子健康卡", false);
        nameView.setText(TextUtils.isEmpty(electronicInfo.getUserName()) ? "" : electronicInfo.getUserName());
        // Empty values fall back to defaults for display only: gender to the first gender label,
        // birthday to the current date from DateUtils.
        genderView.setText(TextUtils.isEmpty(electronicInfo.getUserSex()) ? "男" : electronicInfo.getUserSex());
        birthdayView.setText(TextUtils.isEmpty(electronicInfo.getBirthday()) ? DateUtils.getCurrentDate() : electronicInfo.getBirthday());

        if (isNewCard) {
            ehealthCardIdView.setVisibility(View.GONE);
            cardNumberView.setVisibility(View.GONE);
            // The first id type is both shown and stored as electronicInfo's idType key, so a
            // submit that never opens the type popup still sends a type.
            cardTypeView.setText(idTypeOptions[0].getValue());
            electronicInfo.setIdType(idTypeOptions[0].getKey());
            idCardView.setText(TextUtils.isEmpty(electronicInfo.getIdCard()) ? "" : electronicInfo.getIdCard());
            // 18 matches the limit onItemSelected applies when the first id type is chosen again.
            idCardView.setMaxLength(18);
            mobileView.setText("");
        } else {
            // A stored idType is shown through findOptionLabel, and an unknown key yields an empty
            // label.
            cardTypeView.setText(TextUtils.isEmpty(electronicInfo.getIdType()) ? idTypeOptions[0].getValue() : findOptionLabel(electronicInfo.getIdType(), idTypeOptions));
            idCardView.setText(TextUtils.isEmpty(electronicInfo.getIdCard()) ? "" : electronicInfo.getIdCard());
            mobileView.setText(TextUtils.isEmpty(electronicInfo.getMobile()) ? "" : electronicInfo.getMobile());
            ehealthCardIdView.setText(TextUtils.isEmpty(electronicInfo.getEhealthCardId()) ? "" : electronicInfo.getEhealthCardId());
            cardNumberView.setText(TextUtils.isEmpty(electronicInfo.getCardNo()) ? "" : electronicInfo.getCardNo());
            disableEditing();
        }
    }

    /**
     * Searches for the first option whose key equals value, and returns "" for an empty value or
     * no match. For example, "02" in idTypeOptions returns the label of the second entry.
     */
    private String findOptionLabel(String value, CommonKvInfo[] options) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        String label = "";
        for (CommonKvInfo option : options) {
            if (value.equals(option.getKey())) {
                label = option.getValue();
                break;
            }
        }
        return label;
    }

    /**
     * Makes the form read-only for an existing card. It clears hints, removes arrows and focus,
     * and hides the user-type, certificate-mode and submit controls; onClick likewise ignores
     * clicks when isNewCard is false.
     */
    private void disableEditing() {
        nameView.setHint("");
        nameView.setFocusable(false);
        genderView.setHint("");
        genderView.setShowRightArrow(false);
        genderView.setFocusable(false);
        ehealthCardIdView.setHint("");
        ehealthCardIdView.setFocusable(false);
        cardNumberView.setHint("");
        cardNumberView.setFocusable(false);
        cardTypeView.setHint("");
        cardTypeView.setShowRightArrow(false);
        cardTypeView.setFocusable(false);
        idCardView.setHint("");
        idCardView.setFocusable(false);
        birthdayView.setHint("");
        birthdayView.setShowRightArrow(false);
        birthdayView.setFocusable(false);
        mobileView.setHint("");
        mobileView.setFocusable(false);
        mobileView.setShowDivider(false);

        userTypeView.setVisibility(View.GONE);
        certificateModeView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    @Override
    public void onDateSelected(TimePickerView timePickerView, int year, int month, int day) {
        // month arrives zero-based, so one is added, and month and day are padded to two digits.
        // Month 2 and day 5 give "-03-05" after the year.
        String date = year
                + "-"
                + ((month + 1) < 10 ? ("0" + (month + 1)) : (month + 1))
                + "-"
                + (day < 10 ? ("0" + day) : day);
        birthdayView.setText(date);

        // The date is written to electronicInfo only once a record has loaded. submit copies
        // birthdayView's text into it again anyway.
        if (electronicInfo != null) {
            electronicInfo.setBirthday(date);
        }
    }

    @Override
    protected void initView() {
        electronicLogic = new ElectronicLogic();
        electronicLogic.init(getHandler(), getLifecycle());
    }

    private void setListeners() {
        genderView.setOnClickListener(this);
        cardTypeView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        certificateModeView.setOnClickListener(this);
        userTypeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void showOptionDialog(int id, String title, CommonKvInfo[] options) {
        // A request made while a popup is showing is dropped; otherwise a fresh popup is built
        // each time.
        if (optionDialog != null && optionDialog.isShowing()) {
            return;
        }

        optionDialog = new BottomSelectorPopup(this, id, title, options, this);
        optionDialog.show();
    }

    private void submit() {
        // Checks run top to bottom and stop at the first failure with a toast: name present and
        // allowed characters, gender, id type, id number, optional mobile, then user type.
        String name = nameView.getText().trim();
        if (TextUtils.isEmpty(name)) {
            showInputHint(getResources().getString(R.string.title_for_child_name), 0);
            return;
        }
        // Characters are checked by StringUtils.isValid with rule 7. The toast tells the user that
        // only Chinese characters, letters and digits are accepted.
        if(!StringUtils.isValid(7,nameView.getText())){
            showToast("儿童姓名只支持中文、字母和数字");
            return;
        }

        if (TextUtils.isEmpty(genderView.getText().trim())) {
            showInputHint(getResources().getString(R.string.title_for_child_gender), 1);
            return;
        }

        if (TextUtils.isEmpty(cardTypeView.getText().trim())) {
            showInputHint(getResources().getString(R.string.electronic_card_type), 1);
            return;
        }

        if (TextUtils.isEmpty(idCardView.getText().trim())) {
            showInputHint(getResources().getString(R.string.electronic_card_number), 0);
            return;
        }

        String mobile = mobileView.getText().trim();
        // Mobile may be empty. Otherwise it must start with "1" and be exactly 11 characters long,
        // so "12345" is rejected for its length.
        if (!TextUtils.isEmpty(mobile)
                && !(mobile.startsWith("1") && mobile.length() == 11)) {
            showToast("请输入正确的手机号码");
            return;
        }

        if (TextUtils.isEmpty(userTypeView.getText().trim())) {
            showInputHint(getResources().getString(R.string.electronic_user_type), 1);
            return;
        }

        // Text fields are copied here. Popup choices were already written when picked, and
        // fillForm also defaulted the id type.
        electronicInfo.setUserName(nameView.getText());
        electronicInfo.setIdCard(idCardView.getText());
        electronicInfo.setMobile(mobileView.getText());
        electronicInfo.setBirthday(birthdayView.getText());
        electronicInfo.setChildCode(childCode);

        showProgressDialog("正在提交数据，请稍等", true);
        electronicLogic.submitInfo(electronicInfo);
    }

    /**
     * choose 0 picks the input prompt prefix and any other value picks the choose prompt prefix;
     * the field name is appended after it.
     */
    private void showInputHint(String value, int choose) {
        showToast((choose == 0
                ? getResources()
                .getString(R.string.electronic_input_hint_can_empty)
                : getResources()
                .getString(R.string.electronic_choose_hint_can_empty)) + value);
    }

    private void handleSubmitSuccess(Message msg) {
        // A missing payload or missing card data is treated as a failure. msg.obj is then not a
        // String, so the failure page shows the generic network text.
        if (msg.obj == null) {
            handleSubmitFailure(msg);
            return;
        }

        AdultModelObjectBaseInfo obj = (AdultModelObjectBaseInfo) msg.obj;
        ElectronicInfo info = (ElectronicInfo) obj.getData();

        if (info == null) {
            handleSubmitFailure(msg);
        } else {
            // Success carries the new card id and number to the result screen. This activity is
            // not finished here.
            Intent intent = new Intent(this, ElectronicResultActivity.class);
            intent.putExtra("success", true);
            intent.putExtra("cardId", info.getEhealthCardId());
            intent.putExtra("cardNumber", info.getCardNo());
            startActivity(intent);
        }
    }

    /**
     * msg.obj is read as a String message; null or a non-String falls back to a generic network
     * error text.
     */
    private void handleSubmitFailure(Message msg) {
        String message = msg.obj instanceof String ? (String) msg.obj : null;
        if (message == null) {
            message = "网络请求失败";
        }

        // Failure uses the same result screen, with success set to false and the text under "msg".
        Intent intent = new Intent(this, ElectronicResultActivity.class);
        intent.putExtra("msg", message);
        intent.putExtra("success", false);
        startActivity(intent);
    }

    private void handleLoadSuccess(Message msg) {
        // A null payload and null card data both show the same error view in place of the form.
        if (msg.obj == null) {
            showErrorView("数据有误，请返回重试");
            return;
        }

        AdultModelObjectBaseInfo obj = (AdultModelObjectBaseInfo) msg.obj;
        ElectronicInfo info = (ElectronicInfo) obj.getData();

        if (info == null) {
            showErrorView("数据有误，请返回重试");
        } else {
            electronicInfo = info;
            fillForm();
        }
    }

    private void handleLoadFailure(Message msg) {
        // msg.obj is expected to be a String or null, and null falls back to the default error
        // text.
        String message = (String) msg.obj;
        if (message == null) {
            message = "数据有误，请返回重试";
        }

        showErrorView(message);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every view, even when the card is read-only.
        super.onClick(v);
        // Existing cards ignore all the clicks below, including the loading view retry.
        if (!isNewCard) {
            return;
        }

        switch (v.getId()) {
            case R.id.electronic_card_type:
                showOptionDialog(R.id.electronic_card_type, "证件类型", idTypeOptions);
                break;
            case R.id.item_gender:
                showOptionDialog(R.id.item_gender, "性别", genderOptions);
                break;
            case R.id.item_certificate_mode:
                showOptionDialog(R.id.item_certificate_mode, "实名认证模式", certificateOptions);
                break;
            case R.id.item_user_type:
                showOptionDialog(R.id.item_user_type, "儿童类型", userTypeOptions);
                break;
            case R.id.item_birthday:
                // The current birthday text is passed in so the picker opens on that date.
                String selectDate = birthdayView.getText();
                if (datePicker == null) {
                    datePicker = new DatePickerHelper(this, true);
                    datePicker.setOnDateSelectedListener(this);
                }
                datePicker.show(selectDate);
                break;
            case R.id.btn_submit:
                submit();
                break;
            // Tapping the loading view repeats the query.
            case R.id.loading_view:
                loadData();
                break;
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // As their handlers show, 2500 and 2501 are submit outcomes and 2502 and 2503 are load
            // outcomes.
            case 2500:
                handleSubmitSuccess(msg);

                break;
            case 2501:
                handleSubmitFailure(msg);
                break;
            case 2502:
                handleLoadSuccess(msg);
                break;
            case 2503:
                handleLoadFailure(msg);
                break;
        }
    }

    @Override
    public void onItemSelected(int parentId, CommonKvInfo result) {
        // The key goes into electronicInfo for id type and certificate mode; the label goes in for
        // gender and user type.
        String value = result.getKey();
        String label = result.getValue();

        switch (parentId) {
            case R.id.item_gender:
                electronicInfo.setUserSex(label);
                genderView.setText(label);
                break;
            case R.id.electronic_card_type:
                electronicInfo.setIdType(value);
                cardTypeView.setText(label);
                // Changing the type clears the number already entered. Only the first type keeps
                // the 18-character limit; the others get 1000.
                idCardView.setText("");

                if (label.equals(idTypeOptions[0].getValue())) {
                    idCardView.setMaxLength(18);
                } else {
                    idCardView.setMaxLength(1000);
                }
                break;
            case R.id.item_certificate_mode:
                electronicInfo.setCertificateMode(value);
                certificateModeView.setText(label);
                break;
            case R.id.item_user_type:
                electronicInfo.setUserType(label);
                userTypeView.setText(label);
                break;
        }
    }
}
