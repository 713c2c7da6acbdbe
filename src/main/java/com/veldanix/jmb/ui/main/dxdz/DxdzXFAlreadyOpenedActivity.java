/*
 * Shows a child's details and the phones already on the service so the user can pick which to
 * renew, add new numbers, and go on to payment. initData reads the child code and a DxdzSMSInfo
 * from the launching intent and gives its phone list to a PhoneListAdapter, whose checked map
 * holds the selection keyed by phone id, or by number for rows with no id. A number typed into a
 * dialog is checked locally, sent through ChildrenLogic, and appended as a checked row only when
 * the reply in dispatchMessage allows it. Pressing pay turns the checked rows into a coded string
 * and a list of numbers and starts DxdzBnPayActivity with them.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.DxdzSMSInfo;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.dxdz.view.PhoneListAdapter;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已开通业务的续费页
 */
public class DxdzXFAlreadyOpenedActivity extends BasicActivity {

    /**
     * Minimum gap in milliseconds between two accepted taps on the add-number row.
     */
    private static final int CLICK_INTERVAL = 1000;

    private MyListView phoneListView;
    private ChildrenLogic childrenLogic;
    private TextView nameText;
    private TextView codeText;
    private TextView birthText;
    private TextView errorText;
    private EditText phoneInput;
    private LinearLayout addPhoneLayout;
    private TextView goPayText;
    private PhoneListAdapter adapter;

    private DxdzSMSInfo smsInfo; // 传递过来的页面信息
    /**
     * This is replaced by the list from smsInfo in initData, and rows added by addPhoneItem are
     * appended to that list.
     */
    private List<DxdzSMSInfo.PhoneInfo> phoneList = new ArrayList<>();
    /**
     * Taken from the intent, or from the selected binder's person code when the extra is missing
     * or empty; it goes into the number check request and to the payment page.
     */
    private String childCode;

    /**
     * Rebuilt on every accepted tap of the add-number row; the latest instance is the one
     * dismissed after a successful check.
     */
    private CommonDialog addPhoneDialog;
    /**
     * Scratch list filled only while the pay button is handled, and cleared after that and in
     * onResume, so each press starts from nothing.
     */
    private List<DxdzSMSInfo.PhoneInfo> selectedPhones = new ArrayList<>();
    /**
     * Comma-joined codes of the selected phones, handed to the payment page.
     */
    private String phoneListStr = "";

    /**
     * Time of the last accepted add-number tap; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dxdz_xf_already_opened_layout);
        // initViews must run before initData, because fillChildInfo and setAdapter use the views
        // it looks up.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initViews(){
        codeText = findViewById(R.id.tv_code);
        nameText = findViewById(R.id.tv_name);
        birthText = findViewById(R.id.tv_date);
        phoneListView = findViewById(R.id.xfinfo_listview);
        addPhoneLayout = findViewById(R.id.ll_add_newphone);
        goPayText = findViewById(R.id.btn_go_pay);
    }

    public void initData(){
        setTitleBar(true, "续费", false);

        childCode = getIntent().getStringExtra("child_code");
        if (TextUtils.isEmpty(childCode)){
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        // smsInfo must be in the intent, because fillChildInfo and the phone list below read it
        // straight away.
        smsInfo = (DxdzSMSInfo) getIntent().getSerializableExtra("DxdzSMSInfo");

        fillChildInfo();
        // The click listener, the pay handler and addPhoneItem all work on this list by position.
        phoneList = smsInfo.getPhone_list();
        adapter = new PhoneListAdapter(this, phoneList, true);
        phoneListView.setAdapter(adapter);
    }

    public void initListeners(){
        addPhoneLayout.setOnClickListener(this);
        goPayText.setOnClickListener(this);

        // 待选号码选择监听
        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Rows whose is_can_refund is anything other than "1" ignore taps and keep their
                // checked state.
                if (!"1".equals(phoneList.get(pos).getIs_can_refund())){
                    return;
                }

                // The row's holder, kept as the view's tag, gives access to the checkbox toggled
                // here.
                PhoneListAdapter.PhoneViewHolder holder = (PhoneListAdapter.PhoneViewHolder) view.getTag();
                holder.checkBox.toggle();
                // The key is the phone id, or the phone number when the id is empty, as for rows
                // added through the dialog; the pay handler reads the map with the same rule.
                if (TextUtils.isEmpty(phoneList.get(pos).getPhone_id())){
                    adapter.getCheckedMap().put(phoneList.get(pos).getPhone_num(), holder.checkBox.isChecked());

                } else {
                    adapter.getCheckedMap().put(phoneList.get(pos).getPhone_id(), holder.checkBox.isChecked());

                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drops anything left from an earlier press and reapplies the saved checked map, so
        // selections survive a trip to the payment page and back.
        selectedPhones.clear();
        adapter.setPhonesAndChecked(phoneList, adapter.getCheckedMap());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.title_right_btn:
                finish();
                break;
            case R.id.ll_add_newphone:
                // Debounce: after an accepted tap at 5000 ms, a tap at 5600 ms is dropped (600 <
                // 1000), while one at 6000 ms opens the dialog.
                if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL){
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // 弹出框
                showAddPhoneDialog();
                break;
            case R.id.btn_go_pay:
                // A row counts as selected when the checked map holds true under its id, or under
                // its number when the id is empty, matching the item click listener's key rule.
                for (int i = 0; i < adapter.getCheckedMap().size(); i++) {
                    if (TextUtils.isEmpty(phoneList.get(i).getPhone_id()) && adapter.getCheckedMap().get(phoneList.get(i).getPhone_num())){
                        selectedPhones.add(phoneList.get(i));
                    } else if (!TextUtils.isEmpty(phoneList.get(i).getPhone_id()) && adapter.getCheckedMap().get(phoneList.get(i).getPhone_id())){
                        selectedPhones.add(phoneList.get(i));

                    }
                }

                // With nothing checked, a toast asks for at least one number and no intent is
                // built.
                if (selectedPhones == null || selectedPhones.size() == 0){
                    showToast("至少选择一个续费号码");
                    return;
                }

                StringBuilder builder = new StringBuilder();
                // This local list of plain numbers hides the phoneList field for the rest of this
                // case.
                List<String> phoneList = new ArrayList<>();
                for (DxdzSMSInfo.PhoneInfo phone : selectedPhones) {
                    if (phone != null){
                        // New numbers (is_new "1") are coded by number with the prefix 2_,
                        // existing ones by id with the prefix 1_.
                        if ("1".equals(phone.getIs_new())){
                            builder.append("2_" + phone.getPhone_num() + ",");
                        } else {
                            builder.append("1_" + phone.getPhone_id() + ",");
                        }
                        phoneList.add(phone.getPhone_num());
                    }
                }
                if (builder.length() > 0){
                    // Drops the trailing comma: an existing phone with id 88 followed by a new
                    // number N builds "1_88,2_N," and stores "1_88,2_N".
                    phoneListStr = builder.toString().substring(0, builder.toString().length() -1);
                }
                // Emptied so the next press rebuilds the selection from the checked map.
                selectedPhones.clear();

                Intent intentDxdz = new Intent(this, DxdzBnPayActivity.class);
                // The payment page receives the renewal flag, the smsInfo passed in, the child
                // code, the plain numbers and the coded string.
                intentDxdz.putExtra("is_rebuy", "1");
                intentDxdz.putExtra("DxdzSMSInfo", smsInfo);
                intentDxdz.putExtra("child_code", childCode);
                intentDxdz.putStringArrayListExtra("phoneList", (ArrayList) phoneList);
                intentDxdz.putExtra("phoneListStr", phoneListStr);
                startActivity(intentDxdz);

                break;
        }
    }

    @Override
    protected void initView() {
        // Registered with this activity's handler and lifecycle; submitPhone needs it to exist
        // before the first number is submitted.
        childrenLogic = new ChildrenLogic();
        childrenLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        switch (msg.what){
            // Reply to the number check sent by submitPhone: an empty string in obj lets the
            // number be added, and any other text means it is already opened.
            case 2158:
                // 校验成功
                if (msg.obj != null){
                    if (TextUtils.isEmpty(msg.obj.toString())){
                        // errorText and phoneInput belong to the latest dialog built by
                        // showAddPhoneDialog, so this branch expects that dialog to exist.
                        errorText.setVisibility(View.INVISIBLE);
                        // 添加元素至列表
                        DxdzSMSInfo dxdzinfo = new DxdzSMSInfo();
                        // PhoneInfo is an inner class and needs an enclosing DxdzSMSInfo; the row
                        // is marked new and renewable so it can be toggled and is coded with 2_ on
                        // payment.
                        DxdzSMSInfo.PhoneInfo phone = dxdzinfo.new PhoneInfo();
                        phone.setPhone_num(phoneInput.getText().toString());
                        phone.setIs_new("1");
                        phone.setIs_can_refund("1");
                        addPhoneItem(phone);
                        if (addPhoneDialog != null && addPhoneDialog.isShowing()){
                            addPhoneDialog.dismiss();
                        }
                        hideKeyboard();
                    } else {
                        // 号码已开通
                        errorText.setText("号码已开通！");
                        errorText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2159:
                // Failure reply: shows the text carried in obj, or a generic message when there is
                // none.
                showToast(msg.obj != null ? msg.obj.toString() : "数据访问失败");
                break;
        }
    }

    private void showAddPhoneDialog(){

        addPhoneDialog = new CommonDialog(this, R.style.adult_dialog);
        addPhoneDialog.setContentLayout(R.layout.dialog_addphone_layout);
        // Keeps the keyboard hidden when the dialog opens and resizes the window once the keyboard
        // does appear.
        addPhoneDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        phoneInput = addPhoneDialog.findViewById(R.id.tv_add_phone);
        errorText = addPhoneDialog.findViewById(R.id.tv_error);
        TextView cancelText = addPhoneDialog.findViewById(R.id.tv_cancel);
        TextView reloginText = addPhoneDialog.findViewById(R.id.tv_relogin);

        // 取消事件
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhoneDialog.dismiss();
            }
        });

        // 建立输入框监听，清空错误提示
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Clearing the field hides any earlier error; other edits leave the error as it
                // is.
                if (editable.toString().length() == 0){
                    errorText.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 提交号码事件
        reloginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneInput.getText().toString();
                submitPhone(phone);
            }
        });

        addPhoneDialog.show();
    }

    // 添加号码至已开通号码列表
    private void addPhoneItem(DxdzSMSInfo.PhoneInfo phone){
        // 添加至页面列表
        phoneList.add(phoneList.size(), phone);

        // 将新增号码信息添加至adapter复选表中，默认选中
        adapter.getCheckedMap().put(phone.getPhone_num(), true);

        // The new row is keyed by number because it has no id, so the pay handler sees it as
        // checked by default; passing the list and map again makes the adapter show the appended
        // row.
        adapter.setPhonesAndChecked(phoneList, adapter.getCheckedMap());
        adapter.notifyDataSetChanged();
    }

    private void submitPhone(String phone){

        boolean flag = true;
        // Empty input, or input rejected by StringUtils.isValid, stops here with an error in the
        // dialog and no request.
        if (TextUtils.isEmpty(phone) || !StringUtils.isValid(4, phone)){
            errorText.setText("请输入正确的手机号！");
            errorText.setVisibility(View.VISIBLE);
            return;
        }

        // 校验号码是否已添加
        for (DxdzSMSInfo.PhoneInfo p : phoneList){
            // A number already on the page, whether it came from smsInfo or from this dialog, is
            // refused as a duplicate.
            if (phone.equals(p.getPhone_num())){
                // 此号码已添加
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("请勿重复添加！");
                flag = false;
                break;
            }
        }
        if (!flag){
            return;
        }

        // Only a number that passed both checks is sent, together with the child code; the dialog
        // stays open until a reply closes it.
        childrenLogic.requestChildTypeMobile(childCode, "1", phone);

    }

    // 填充儿童信息
    private void fillChildInfo(){
        // The header comes from smsInfo, not from childCode, so the code shown is the one in the
        // passed info.
        codeText.setText(smsInfo.getChild_code());
        nameText.setText(smsInfo.getChild_name());
        birthText.setText(smsInfo.getChild_birth());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
