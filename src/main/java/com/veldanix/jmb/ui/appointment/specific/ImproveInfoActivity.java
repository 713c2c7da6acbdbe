/*
 * Lets the user complete a recipient's ID card number and mobile phone and saves them through
 * RecipientLogic. The person named by the "personCode" extra is loaded first, the form is filled
 * from the reply, and fields that already hold values are locked. On submit the input is
 * validated, values are taken only from fields still editable, and saveRecipientBasic sends them.
 * Load and save results return as handler messages to dispatchMessage, and a successful save
 * closes the page.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.kproduce.roundcorners.RoundButton;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.utils.StringUtils;

public class ImproveInfoActivity extends BasicActivity {

    private EditText etName;
    private EditText etCid;
    private EditText etPhone;
    private RoundButton btnSubmit;

    /**
     * Created in initView; it must exist before loadPersonInfo or a submit click uses it.
     */
    private RecipientLogic recipientLogic;

    private String personCode;
    private String idCard;
    /**
     * idCard and mobile start as the server values from fillPersonInfo; submit overwrites them
     * only from enabled fields, so locked fields send back the loaded values.
     */
    private String mobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_info);

        initViews();
        initListeners();
        loadPersonInfo();
    }



    @Override
    protected void initView() {
        recipientLogic = new RecipientLogic();
        recipientLogic.init(getHandler(),getLifecycle());
    }


    private void initViews() {
        setTitleBar(true,getString(R.string.improve_person_info),false);
        etName = findViewById(R.id.et_name);
        etCid = findViewById(R.id.et_cid);
        etPhone = findViewById(R.id.et_phone);
        btnSubmit = findViewById(R.id.btn_submit);
        personCode = getIntent().getStringExtra("personCode");
    }

    private void initListeners() {
        btnSubmit.setOnClickListener(this);
        // Input is capped at 18 characters and letters are turned to upper case before validation
        // sees them.
        etCid.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new InputFilter.AllCaps()});
    }

    private void loadPersonInfo() {
        recipientLogic.loadList(personCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_submit:
                if(validateInput()){
                    // Example: the server returned an ID but no phone, so etCid is disabled and
                    // the loaded idCard is sent while mobile comes from the typed phone.
                    if(etCid.isEnabled()){
                        this.idCard = etCid.getText().toString();
                    }
                    if(etPhone.isEnabled()){
                        this.mobile = etPhone.getText().toString();
                    }
                    showLoadingDialog(getString(R.string.common_save_data_loading),true);
                    recipientLogic.saveRecipientBasic(personCode,mobile,idCard);
                }
                break;
            default:
                break;
        }
    }


    private boolean validateInput(){
        // Emptiness is checked for every field, but format only for enabled ones, so a locked
        // value is never format-checked.
        if (TextUtils.isEmpty(etCid.getText().toString().trim())) {
            showToast(getString(R.string.bind_id_card_empty_tip));
            return false;
        }
        if (!StringUtils.isValid(StringUtils.TYPE_ID_CARD, etCid.getText().toString().trim()) && etCid.isEnabled()) {
            showToast(getString(R.string.bind_id_card_invalid_tip));
            return false;
        }
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            showToast(getString(R.string.person_tip_input_mobile_number));
            return false;
        }
        if (!StringUtils.isValid(StringUtils.TYPE_PHONE, etPhone.getText().toString().trim()) && etPhone.isEnabled()) {
            showToast(getString(R.string.person_tip_check_input_mobile_number));
            return false;
        }
        return true;
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what){
            // From their handling, 2014 and 2015 are the person load reply and failure, 2090 and
            // 2091 the save success and failure.
            case 2014:
                PersonInfo personInfo = (PersonInfo) ((AdultModelObjectBaseInfo)msg.obj).getData();
                // A successful reply that carries no data is shown the same way as a load failure.
                if(personInfo == null){
                    showErrorTip(getErrorMessage(msg.obj, getString(R.string.tip_get_vaccinee_info_failed)));
                }else{
                    fillPersonInfo(personInfo);
                }
                break;
            case 2015:
                showErrorTip(getErrorMessage(msg.obj, getString(R.string.tip_get_vaccinee_info_failed)));
                break;
            case 2090:
                showToast(getErrorMessage(msg.obj, getString(R.string.tip_modify_success)));
                // The page closes only after a successful save; a failed save leaves the form for
                // another try.
                finish();
                break;
            case 2091:
                showToast(getErrorMessage(msg.obj, getString(R.string.tip_modify_failed)));
                break;
            default:
                break;
        }
    }

    private void fillPersonInfo(PersonInfo personInfo){
        this.idCard = personInfo.getCid();
        this.mobile = personInfo.getMobPhone();
        etName.setText(personInfo.getName());
        // The name is always locked; ID and phone are locked and greyed only when the server
        // already has a non-empty value.
        etName.setEnabled(false);
        if(!TextUtils.isEmpty(idCard)){
            etCid.setText(idCard);
            etCid.setEnabled(false);
            etCid.setTextColor(ContextCompat.getColor(this,R.color.gray_8F8F93));
        }
        if(!TextUtils.isEmpty(mobile)){
            etPhone.setText(mobile);
            etPhone.setEnabled(false);
            etPhone.setTextColor(ContextCompat.getColor(this,R.color.gray_8F8F93));
        }
    }
}
