/*
 * Collects a child's name and phone number, checks them locally, and sends them to RecipientLogic
 * to authenticate the child named by the personCode extra. The answer comes back through
 * dispatchMessage. On success the local binder record is created or updated with the returned
 * check status. The "TAG" extra then decides where to go: return a result to the caller, open a
 * signature screen, or restart a listed screen with CLEAR_TOP. recipientLogic is only assigned in
 * initView, so a confirm click relies on initView having run first.
 */
package com.veldanix.jmb.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.children.model.ChildrenAuthenticationInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.ui.appointment.HandWriteActivity;
import com.veldanix.jmb.ui.bind.NewBindActivity;
import com.veldanix.jmb.ui.mine.ui.BinderListActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: <br/>
 * 儿童实名认证界面 <br/>
 */
public class ChildrenAuthenticateActivity extends BasicActivity {

    private EditText nameInput;// 姓名
    private EditText phoneInput;// 手机号
    private Button confirmButton;
    /**
     * Filled from the "personCode" extra in initData, so it becomes null if the extra is absent.
     * It keys both the authentication request and the local binder lookup.
     */
    private String personCode = "";// 儿童code
    /**
     * Taken from the "vaccine_code" extra and handed back to the caller, or passed on to
     * HandWriteActivity, after a successful check.
     */
    private String vaccineCode = "";
    /**
     * Only the value "1" sends a successful check on the notification path into HandWriteActivity.
     */
    private String isSignName = "";
    private RecipientLogic recipientLogic;

    // 服务器返回的实名认证信息
    private ChildrenAuthenticationInfo authenticationInfo = new ChildrenAuthenticationInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_authenticate_layout);
        // Views are looked up before setListeners attaches the click handler, which would
        // otherwise find confirmButton null.
        findViews();
        initData();
        setListeners();
    }

    private void setListeners() {
        confirmButton.setOnClickListener(this);
    }

    private void initData() {
        setTitleBar(true, "", false);
        personCode = getIntent().getStringExtra("personCode");
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        isSignName = getIntent().getStringExtra("is_sign_name");
        showContentView();
    }

    private void findViews() {
        nameInput = (EditText) findViewById(R.id.tv_name);
        phoneInput = (EditText) findViewById(R.id.tv_phone);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title back button reports RESULT_OK with an empty Intent, so the caller cannot
            // tell a cancel from a completed flow by result code alone.
            case R.id.title_left_btn:
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            case R.id.btn_confirm:
                String name = nameInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                // Checks run in order: name present, phone present, then phone format. The first
                // failure shows its toast and returns without sending anything.
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.authenticate_name_null_tip));
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    showToast(getString(R.string.authenticate_phone_null_tip));
                    return;
                }
                // Phone format is decided by StringUtils.isValid with rule 4.
                if (!StringUtils.isValid(4, phone)) {
                    showToast(getString(R.string.authenticate_phone_invalid_tip));
                    return;
                }
                // The request is asynchronous, and its outcome arrives later in dispatchMessage as
                // message 2200 or 2201.
                showProgressDialog(getString(R.string.common_save_data_loading));
                recipientLogic.submitAuthenticate(personCode, name, phone);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK child result ends this screen too, whatever the requestCode. vaccine_code
        // is forwarded only when the returned Intent carries a non-empty one. A null Intent
        // finishes without calling setResult here.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if(!TextUtils.isEmpty(data.getStringExtra("vaccine_code"))){
                    setResult(Activity.RESULT_OK, data);
                }else {
                    setResult(Activity.RESULT_OK, new Intent());
                }
            }
            finish();
        }
    }

    @Override
    protected void initView() {
        // The activity's handler and lifecycle are handed to the logic object, and its results are
        // consumed in dispatchMessage by their what codes.
        recipientLogic = new RecipientLogic();
        recipientLogic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // 2200 carries a LogicResult whose object wraps the ChildrenAuthenticationInfo.
            // authenticationInfo is replaced on every such message, possibly with null, which
            // skips the binder update.
            case 2200:
                LogicResult logicResult = (LogicResult) msg.obj;
                AdultModelObjectBaseInfo obj = (AdultModelObjectBaseInfo) logicResult.getObject();
                authenticationInfo = (ChildrenAuthenticationInfo) obj.getData();
                if (authenticationInfo != null) {
                    // 根据personCode更新认证状态
                    BinderDBInfo binderDBInfo = BinderInfoDao.getInstance().queryBinder(AppDroid.getInstance().getUserInfo(), personCode);
                    List<BinderDBInfo> binderDBInfoList = new ArrayList<>();
                    if (binderDBInfo == null) {// 本地不存在绑定信息时新建
                        binderDBInfo = new BinderDBInfo();
                        binderDBInfo.setIsCheck(authenticationInfo.getIs_check());
                        // 儿童code
                        binderDBInfo.setPersonCode(personCode);
                        // A new record takes the city code selected in shared preferences and the
                        // name from the logged-in user's info.
                        binderDBInfo.setCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
                        binderDBInfo.setName(AppDroid.getInstance().getUserInfo().getName());
                    } else {
                        binderDBInfo.setIsCheck(authenticationInfo.getIs_check());
                    }
                    binderDBInfoList.add(binderDBInfo);
                    // The single record is wrapped in a list because saveBinders takes a list.
                    BinderInfoDao.getInstance().saveBinders(binderDBInfoList,true);
                }
                // This is the activity's own launch Intent. Later branches mutate and forward it,
                // so every original extra, TAG included, travels on to the next screen.
                Intent intent = getIntent();
                String tag = getIntent().getStringExtra("TAG");
                if ("InformDetailFragment".equals(tag)) {// 从内部通知过来的
                    // Only is_check equal to "2" counts as success. Any other value, or a null
                    // info, shows the server message and leaves the screen open.
                    if (authenticationInfo != null && "2".equals(authenticationInfo.getIs_check())){
                        showToast(logicResult.getMessage(), true);
                        if ("1".equals(isSignName)) {
                            intent.putExtra("child_code", personCode);
                            intent.putExtra("station_code", getIntent().getStringExtra("station_code"));
                            intent.putExtra("vaccine_code", vaccineCode);
                            intent.setClass(this, HandWriteActivity.class);
                            // Request code 1000; the signature screen's RESULT_OK is handled in
                            // onActivityResult, which then finishes this screen.
                            startActivityForResult(intent, 1000);
                        } else {
                            Intent intent1 = new Intent();
                            intent1.putExtra("vaccine_code", vaccineCode);
                            setResult(RESULT_OK, intent1);
                            finish();
                        }
                    } else {
                        showToast(logicResult.getMessage());
                    }
                }else {
                    if (authenticationInfo != null && "2".equals(authenticationInfo.getIs_check())){// 实名认证成功
                        showToast(logicResult.getMessage(), true);
                        // Each recognised TAG ends the handler with return. A success with any
                        // other TAG only shows the toast and keeps this screen open.
                        if("BasicInfoFragment".equals(tag)){
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            return;
                        }
                        if ("AuthenticateInfoFragment".equals(tag)){
                            setResult(Activity.RESULT_OK, new Intent());
                            finish();
                            return;
                        }
                        if ("MainPageUIActivity".equals(tag)) {
                            intent.setClass(this, MainPageUIActivity.class);
                            // CLEAR_TOP removes the activities above an existing instance of the
                            // target in the task, this screen included.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            return;
                        }

                        if ("BinderListActivity".equals(tag)) {
                            intent.setClass(this, BinderListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            return;
                        }

                        if ("NewBindActivity".equals(tag)) {
                            intent.setClass(this, NewBindActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            return;
                        }
                        if ("BindDirectSubmitFragment".equals(tag)) {
                            // The result Intent carries needInit set to true for the calling
                            // fragment to read.
                            setResult(RESULT_OK, new Intent().putExtra("needInit", true));
                            finish();
                            return;
                        }
                    } else {
                        showToast(logicResult.getMessage());
                    }
                }
                break;
            case 2201:
                // getErrorMessage takes the error text from msg.obj, with authenticate_failure as
                // the fallback.
                showToast(getErrorMessage(msg.obj, getString(R.string .authenticate_failure)));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported to the caller as RESULT_OK with an empty Intent, the same as the title
        // back button.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        super.onBackPressed();
    }

}
